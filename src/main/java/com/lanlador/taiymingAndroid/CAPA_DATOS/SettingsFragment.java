package com.lanlador.taiymingAndroid.CAPA_DATOS;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.R;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // nueva forma sobreescrita de método por defecto, para un fragmento de PreferenceFragment
        getPreferenceManager().setSharedPreferencesName(Constants.DEFAULT_SHARED_PREFERENCES_NAME);
        addPreferencesFromResource(R.xml.preferences);
    }
}
