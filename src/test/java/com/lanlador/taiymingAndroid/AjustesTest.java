/*
 * Checks three things with Robolectric. Toggling preferences on the settings screen changes the
 * values MySharedPreferences returns. A stored language reaches the default locale, the
 * application resources and a new activity. The about and help menu items show their dialogs.
 */
package com.lanlador.taiymingAndroid;

import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;
import com.lanlador.taiymingAndroid.CAPA_DATOS.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AjustesTest {

    @Test
    public void loQueGuardanLosAjustesEsLoQueLeeLaApp() {
        MainActivity activity = arrancaMain();
        // The menu click only commits a transaction. Executing pending transactions makes the
        // settings fragment findable in its container right away.
        shadowOf(activity).clickMenuItem(R.id.ajustes);
        activity.getFragmentManager().executePendingTransactions();
        SettingsFragment ajustes = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.contenedor_ajustes);

        ((CheckBoxPreference) ajustes.findPreference("AUTO_EXPORTAR")).setChecked(false);
        ((CheckBoxPreference) ajustes.findPreference("CERRAR_AL_FICHAR")).setChecked(true);
        ((CheckBoxPreference) ajustes.findPreference("MOSTRAR_AYUDAS")).setChecked(false);
        ((EditTextPreference) ajustes.findPreference("MINUTOS_DESCANSO")).setText("15");
        ((ListPreference) ajustes.findPreference("IDIOMA")).setValue("en");

        // Each default passed here is the opposite of the value set above, so each assertion can
        // only pass if the screen really wrote the value.
        assertFalse(preferencias().getBoolean(Key.AUTO_EXPORTAR, true));
        assertTrue(preferencias().getBoolean(Key.CERRAR_AL_FICHAR, false));
        assertFalse(preferencias().getBoolean(Key.MOSTRAR_AYUDAS, true));
        assertEquals("15", preferencias().getString(Key.MINUTOS_DESCANSO, null));
        assertEquals("en", preferencias().getString(Key.IDIOMA, null));
    }

    @Test
    public void elIdiomaElegidoSeAplicaAlArrancar() {
        // Stores the language first and then runs the application's onCreate again. The test
        // expects startup to read IDIOMA and apply it to the process locale, the app configuration
        // and each activity created afterwards.
        preferencias().put(Key.IDIOMA, "en");
        app().onCreate();
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("en", app().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("en", arrancaMain().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void acercaDeYAyuda() {
        MainActivity activity = arrancaMain();
        shadowOf(activity).clickMenuItem(R.id.acercaDe);
        // The about dialog's message is expected to begin with the version line.
        assertTrue(mensaje().startsWith("Versión: 1.0"));

        shadowOf(activity).clickMenuItem(R.id.ayuda);
        assertEquals(activity.getString(R.string.ayuda_mensaje), mensaje());
    }
}
