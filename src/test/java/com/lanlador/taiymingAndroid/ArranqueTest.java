/*
 * Checks what the main screen does at startup with no stored account and with one. Without an
 * account the clock shows and the login activity is started on top of it, and the defaults from
 * preferences.xml land in the file the app reads. With an account and no cloud server running,
 * only the clock shows, along with its connectivity warnings.
 */
package com.lanlador.taiymingAndroid;

import android.content.Intent;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

    @Test
    public void sinCuentaElRelojSeMuestraConElLoginEncima() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main looper so that posted work, such as starting the login screen, has run
        // before the checks.
        shadowOf(getMainLooper()).idle();

        // The clock is expected to read two digits, a colon, two digits and a trailing space, for
        // example "09:41 ".
        assertTrue(((TextView) activity.findViewById(R.id.hora)).getText().toString().matches("\\d\\d:\\d\\d "));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Los valores por defecto de preferences.xml van al fichero que lee la app
        assertTrue(MySharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getBoolean(MySharedPreferences.Key.AUTO_EXPORTAR, false));
    }

    @Test
    public void conCuentaSoloSeMuestraElRelojQueAvisaSiNoLlegaALaNube() {
        Escenario.conCuenta();
        MainActivity activity = Escenario.arrancaMain();
        assertTrue(activity.findViewById(R.id.bFichar).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.sErrorConectividadCorto), ((TextView) activity.findViewById(R.id.tvEstado)).getText().toString());
        assertTrue(Escenario.textos(activity.findViewById(android.R.id.content)).contains(activity.getString(R.string.sTextoErrorConectividad)));
    }
}
