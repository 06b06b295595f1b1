/*
 * Writes an NFC tag that launches this app, and reacts when such a tag is read.
 * displayNfcTypeDialog arms foreground dispatch so the next tag touched is delivered to
 * NfcActivity with an nfcMessage extra. onCreate sees that extra and calls writeTag, which stores
 * the app's package name as the tag's single record. A tag read without that extra arrives as an
 * NDEF discovery: it starts Exportacion_Servicio's action with the current date and time, and
 * onResume then closes the activity. Results and problems are shown as dialogs, and the error
 * dialogs finish the activity they were shown on.
 */
package com.lanlador.taiymingAndroid.CAPA_NEGOCIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanlador.taiymingAndroid.CAPA_DATOS.Exportacion_Servicio;
import com.lanlador.taiymingAndroid.R;

import java.io.IOException;

public class NfcActivity extends AppCompatActivity{

    /**
     * Set in onCreate once a write has been attempted. It keeps onResume from finishing the
     * activity, so the result dialog stays visible.
     */
    boolean writedTag=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // The tag is present only when the activity was started by an NFC dispatch. The nfcMessage
        // extra is put there by the PendingIntent built in displayNfcTypeDialog, and that is how
        // the write path is told apart from a plain read.
        Tag tag=intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String msg=intent.getStringExtra("nfcMessage");

        if(msg!=null){
            NfcActivity.writeTag(NfcActivity.this, tag, msg);
            writedTag =true;
        }else
            if (intent!=null && NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())){
                // A tag read outside write mode does nothing here beyond starting this service
                // action. The activity itself is closed in onResume.
                Exportacion_Servicio.startActionFichayExportaConFechaHoraActual(NfcActivity.this);
            }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With FLAG_ACTIVITY_SINGLE_TOP, a running instance receives new dispatches here instead
        // of through onCreate. Storing the intent makes later getIntent calls see the newest tag.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a write there is nothing to show, so the activity closes right after its first
        // resume. During a write it stays open until the error dialog's button finishes it.
        if(!writedTag)
            finish();
    }

    /**
     * Shows the help text and, on confirmation, turns on write mode. The context must be an
     * Activity, both for the cast below and because foreground dispatch is tied to that activity.
     */
    public static void displayNfcTypeDialog(final Context context){
        new AlertDialog.Builder(context).setTitle(
                R.string.createNFC
        ).setMessage(R.string.aboutNFC).setIcon(R.drawable.ic_help_black_24dp)
        .setPositiveButton(R.string.gotIt,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // getDefaultAdapter returns null on devices without NFC. hasNfcSupport
                        // rejects that case, as well as a disabled adapter, so it belongs before
                        // this call.
                        NfcAdapter nfc=NfcAdapter.getDefaultAdapter(context);
                        Intent intent=new Intent(context,NfcActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("nfcMessage","writingNFC");

                        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent
                        // with request code 0, so the dispatched intent carries the nfcMessage
                        // extra set just above.
                        final PendingIntent nfcPending=PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

                        // The only filter is ACTION_TAG_DISCOVERED and there are no tech lists.
                        // Any tag touched while this activity is in front is therefore routed to
                        // NfcActivity instead of going through normal dispatch.
                        nfc.enableForegroundDispatch((Activity)context,nfcPending,new IntentFilter[]{filter},null);
                    }
                }).setNegativeButton(R.string.sCancelar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // nada
            }
        }).show();

    }

    /**
     * Comprobamos que el dispositivo tenga NFC soportado y en funcionamiento
     * @param context
     * @return
     */
    public static boolean hasNfcSupport(Context context){
        // Each failed check shows an error dialog before returning false. That dialog's OK button
        // finishes the Activity passed as context.
        NfcAdapter adapter = ((NfcManager) context.getSystemService(NFC_SERVICE)).getDefaultAdapter();

        // Si nfcAdapter es null, es porque el dispositivo no soporta NFC
        if (adapter==null) {
            NfcActivity.displayErrorDialog(context, R.string.nfcNotSupportedErrorTitle, R.string.nfcNotSupportedError);
            return false;
        }

        // Comprobamos si está activado o no
        boolean enabled=adapter.isEnabled();
        if (!enabled) {
            NfcActivity.displayErrorDialog(context, R.string.nfcDisabledErrorTitle, R.string.nfcDisabledError);
            return false;
        }

        return true;
    }

    /**
     * Escribimos en la etiqueta un registro con el paquete de la aplicación
     * @param context
     * @param tag
     * @param mensaje
     * @return si se ha escrito o no
     */
    public static boolean writeTag(Context context, Tag tag, String mensaje){
        //Record with taiyming app as the first record
        NdefRecord appRecord = NdefRecord.createApplicationRecord(context.getPackageName());
        // Entire NDEF message
        NdefMessage message = new NdefMessage(new NdefRecord[] {
        appRecord
        });

        // The message holds one Android Application Record for this package, so reading the tag
        // opens this app. An exception not handled by the inner catches, such as a failed
        // ndef.connect(), falls to the outer catch and yields false.
        try {
            // If the tag is already formatted, just write the message to it
            Ndef ndef = Ndef.get(tag);
            if(ndef != null) {
                ndef.connect();

                // Make sure the tag is writable
                if(!ndef.isWritable()) {
                    NfcActivity.displayErrorDialog(context,R.string.nfcReadOnlyErrorTitle, R.string.nfcReadOnlyError);
                    return false;
                }

                // Check if there's enough space on the tag for the message
                int size = message.toByteArray().length;
                // The serialized message size is compared with the tag's capacity before writing.
                // An oversize message is rejected with a dialog instead of failing on the tag.
                if(ndef.getMaxSize() < size) {
                    NfcActivity.displayErrorDialog(context, R.string.nfcBadSpaceErrorTitle, R.string.nfcBadSpaceError);
                    return false;
                }

                try {
                    ndef.writeNdefMessage(message);
                    NfcActivity.displayInfoDialog(context, R.string.nfcWrittenTitle, R.string.nfcWritten);
                    return true;
                } catch (TagLostException e) {
                    NfcActivity.displayErrorDialog(context, R.string.nfcTagLostErrorTitle, R.string.nfcTagLostError);
                    return false;
                } catch (IOException | FormatException e) {
                    NfcActivity.displayErrorDialog(context, R.string.nfcFormattingErrorTitle, R.string.nfcFormattingError);
                    return false;
                }

                // If the tag is not formatted, format it with the message
            } else {
                // A tag that is not yet NDEF-formatted but can be is formatted and written in one
                // step with the same message.
                NdefFormatable format = NdefFormatable.get(tag);
                if(format != null) {
                    try {
                        format.connect();
                        format.format(message);
                        NfcActivity.displayInfoDialog(context, R.string.nfcWrittenTitle, R.string.nfcWritten);
                        return true;
                    } catch (TagLostException e) {
                        NfcActivity.displayErrorDialog(context, R.string.nfcTagLostErrorTitle, R.string.nfcTagLostError);
                        return false;
                    } catch (IOException | FormatException e) {
                        NfcActivity.displayErrorDialog(context, R.string.nfcFormattingErrorTitle, R.string.nfcFormattingError);
                        return false;
                    }
                } else {
                    // The tag supports neither Ndef nor NdefFormatable, so nothing can be written
                    // to it.
                    NfcActivity.displayErrorDialog(context, R.string.nfcNoNdefErrorTitle, R.string.nfcNoNdefError);
                    return false;
                }
            }
        } catch(Exception e) {
            NfcActivity.displayErrorDialog(context, R.string.nfcUnknownErrorTitle, R.string.nfcUnknownError);
        }

        // Reached only after the outer catch, since every other branch returns.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////


    public static void displayErrorDialog(final Context context, final int title, final int message) {
        displayErrorDialog(context, context.getString(title), context.getString(message));
    }

    /**
     * The context must be an Activity because the OK button finishes it; after a failed write this
     * is what closes NfcActivity.
     */
    public static void displayErrorDialog(final Context context, final String title, final String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setIcon(R.drawable.ic_help_black_24dp)
                .setPositiveButton(R.string.ayuda_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                });
        dialog.show();
    }

    public static void displayInfoDialog(final Context context, final int title, final int message) {
        displayInfoDialog(context, context.getString(title), context.getString(message));
    }

    /**
     * Its button only closes the dialog, unlike the error dialog's button, which also finishes the
     * activity.
     */
    public static void displayInfoDialog(final Context context, final String title, final String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setIcon(R.drawable.ic_help_black_24dp)
                .setPositiveButton(R.string.ayuda_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.show();
    }
}
