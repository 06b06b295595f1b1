/*
 * Builds the credits dialog. The title joins the credits text with the app name. The message shows
 * the installed version name followed by the license text, with its links turned into spans. The
 * caller gets the dialog unshown and must handle NameNotFoundException from the package lookup.
 */
package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.lanlador.taiymingAndroid.R;

public class AboutDialogBuilder {

    public static AlertDialog create(Context context) throws PackageManager.NameNotFoundException  {
        // Get app version
        PackageManager manager = context.getPackageManager();
        PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String version = info.versionName;

        // Use a Spannablestring to be able to make the link clickable
        String strTitle=String.format(context.getText(R.string.creditos)+"... %s", context.getString(R.string.app_name));
        String strMessage=String.format(context.getText(R.string.version)+": %s",version) + "\n\n" +
                context.getString(R.string.licencia);
        // Linkify.ALL marks web addresses, email addresses and phone numbers in the text. It works
        // on a Spannable, hence the SpannableString.
        final SpannableString stringMessage=new SpannableString(strMessage);

        // Autolink the links in the message
        Linkify.addLinks(stringMessage, Linkify.ALL);

        return new AlertDialog.Builder(context, R.style.MiTemaParaDialogos)
                .setMessage(stringMessage)
                .setTitle(strTitle)
                .setCancelable(true)
                .setIcon(R.drawable.icon)
                .setPositiveButton(context.getString(android.R.string.ok), null)
                .create();
    }
}
