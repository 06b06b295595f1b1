/*
 * Tests NFC tag writing from OpcionesAct and tag reading through NfcActivity, with Robolectric's
 * NFC shadows. Setup starts a ServidorNube for USUARIO, creates an account, turns auto-export off
 * so punches stay readable in the pending table, and declares the NFC system feature. Each test
 * then adjusts the adapter, hardware present or enabled, before tapping the save-tag button. The
 * server is closed after every test.
 */
package com.lanlador.taiymingAndroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import com.lanlador.taiymingAndroid.CAPA_DATOS.EventDataSQLHelper;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.NfcActivity;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.OpcionesAct;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NfcTest {

    private ServidorNube nube;

    @Before
    public void arranca() throws Exception {
        nube = nube(USUARIO);
        conCuenta();
        preferencias().put(Key.AUTO_EXPORTAR, false);
        // Declares the NFC feature so the options screen goes on to check the adapter.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void para() {
        nube.cierra();
    }

    private OpcionesAct guardarEtiqueta() {
        OpcionesAct opciones = Robolectric.buildActivity(OpcionesAct.class).setup().get();
        opciones.findViewById(R.id.saveNfcTag).performClick();
        return opciones;
    }

    @Test
    public void sinNfcSeAvisaYSeCierra() {
        // With no NFC hardware, the options screen warns and finishes once the dialog is accepted.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        OpcionesAct opciones = guardarEtiqueta();
        assertEquals(opciones.getString(R.string.nfcNotSupportedError), mensaje());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(opciones.isFinishing());
    }

    @Test
    public void conNfcApagadoSeAvisa() {
        shadowOf(NfcAdapter.getDefaultAdapter(app())).setEnabled(false);
        guardarEtiqueta();
        assertEquals(app().getString(R.string.nfcDisabledError), mensaje());
    }

    @Test
    public void grabarEtiquetaConNfcActivo() throws Exception {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app());
        shadowOf(nfc).setEnabled(true);
        OpcionesAct opciones = guardarEtiqueta();
        assertEquals(opciones.getString(R.string.aboutNFC), mensaje());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the explanation makes the options screen the adapter's foreground-dispatch
        // activity.
        assertSame(opciones, shadowOf(nfc).getEnabledActivity());

        // Robolectric's tag has no NDEF technology: the writer says so
        shadowOf(nfc).getIntent().send(app(), 0, new Intent().putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        // Delivering a tag to options starts NfcActivity with nfcMessage set to "writingNFC",
        // which puts it in write mode.
        Intent escritura = shadowOf(opciones).getNextStartedActivity();
        assertEquals("writingNFC", escritura.getStringExtra("nfcMessage"));
        NfcActivity escritor = Robolectric.buildActivity(NfcActivity.class, escritura).setup().get();
        assertEquals(escritor.getString(R.string.nfcNoNdefError), mensaje());
        // The error dialog leaves the writer open, so another tag can be tried.
        assertFalse(escritor.isFinishing());
    }

    @Test
    public void laEtiquetaGrabadaAbreNfcActivityQueFichaAlLeerla() {
        // The intent's data is the URI form of an Android application record for this package.
        // Resolving it checks that the manifest routes such tags to NfcActivity.
        Intent leida = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, NdefRecord.createApplicationRecord(app().getPackageName()).toUri());
        ResolveInfo destino = app().getPackageManager().resolveActivity(leida, 0);
        assertEquals(NfcActivity.class.getName(), destino.activityInfo.name);

        // With the last type set to "0", reading the tag records a type 1 punch and then
        // NfcActivity closes.
        preferencias().put(Key.TIPO_ULTIMO_FICHAJE, "0");
        NfcActivity activity = Robolectric.buildActivity(NfcActivity.class, leida).setup().get();
        idle();
        assertTrue(filas(new EventDataSQLHelper(app())).get(0).contains(" 1 "));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sinCuentaLeerLaEtiquetaNoFicha() {
        // Clearing the account makes a tag read record nothing.
        preferencias().put(Key.CUENTA, null);
        Robolectric.buildActivity(NfcActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)).setup();
        idle();
        assertTrue(filas(new EventDataSQLHelper(app())).isEmpty());
    }
}
