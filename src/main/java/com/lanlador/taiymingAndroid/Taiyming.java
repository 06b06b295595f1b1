/*
 * Application subclass that, at startup, applies the saved language to the app configuration,
 * relaxes the main thread's StrictMode policy and seeds the preference defaults.
 */
package com.lanlador.taiymingAndroid;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.StrictMode;
import android.preference.PreferenceManager;

import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.LocaleUtils;

import java.util.Locale;

public class Taiyming extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // guardamos el idioma en LocaleUtils
        String idioma=MySharedPreferences.getInstance(this).getString(MySharedPreferences.Key.IDIOMA,"default");
        // The stored value "default", in any letter case, means follow the device locale. Anything
        // else is used as a language code, for example "es".
        if (idioma.equalsIgnoreCase("default")){
            LocaleUtils.setLocale(Locale.getDefault());
        }else{
            LocaleUtils.setLocale(new Locale(idioma));
        }
        LocaleUtils.updateConfig(this,getBaseContext().getResources().getConfiguration());

        if (Build.VERSION.SDK_INT > 9) {
            // permitAll turns off every StrictMode check on this thread, so blocking calls such as
            // network I/O are not flagged here.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            System.out.println("*** My thread is now configured to allow connection");
        }

        // With readAgain false, defaults are written only once and never overwrite values the user
        // has already set. They go to the file that MySharedPreferences reads.
        PreferenceManager.setDefaultValues(this, Constants.DEFAULT_SHARED_PREFERENCES_NAME, MODE_PRIVATE, R.xml.preferences, false);

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored locale to each new configuration the system delivers.
        LocaleUtils.updateConfig(this,newConfig);
    }

}
