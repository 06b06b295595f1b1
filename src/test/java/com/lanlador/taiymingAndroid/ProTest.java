/*
 * Checks how the stored PRO flag changes MainActivity: whether an ad banner is added, whether the
 * upgrade button is visible, and whether the statistics email box can be ticked. Only the second
 * test writes the flag into preferences, so the first runs as a non-paying user.
 */
package com.lanlador.taiymingAndroid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tappx.sdk.android.TappxBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProTest {

    /**
     * Opens the statistics tab, taps the email box and returns it, so the caller can check whether
     * the tap ticked it.
     */
    private static CheckBox cajaEmail(MainActivity activity) {
        activity.findViewById(R.id.navegacion_estadisticas).performClick();
        idle();
        CheckBox email = activity.findViewById(R.id.checkBoxEnviarPorEmail);
        email.performClick();
        return email;
    }

    @Test
    public void sinProHayAnunciosYLaTiendaContestaQueNoSeHaPagado() {
        conCuenta();
        MainActivity activity = arrancaMain();
        assertTrue(((ViewGroup) activity.findViewById(R.id.banner_container)).getChildAt(0) instanceof TappxBanner);

        activity.findViewById(R.id.hazteVersionPro).performClick();
        // In the test environment the store never confirms a purchase, so the subscription stays
        // unpaid and the button stays visible.
        assertFalse(activity.leerSuscripcionLocalmente());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hazteVersionPro).getVisibility());

        assertFalse(cajaEmail(activity).isChecked());
        // Without PRO the box stays unticked and a subscription-only message is shown instead.
        assertEquals(activity.getString(R.string.suscriptionOnly), mensaje());
    }

    @Test
    public void conProGuardadoNoHayAnunciosYSePuedeEnviarPorEmail() {
        conCuenta();
        // solo una prueba marca la suscripción como pagada
        app().getSharedPreferences(String.valueOf(R.string.sharedPreferencesParaSuscripcion), Context.MODE_PRIVATE)
                .edit().putBoolean("esPRO", true).apply();
        MainActivity activity = arrancaMain();
        // With the flag stored before launch, no banner is added and the upgrade button is hidden.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.banner_container)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.hazteVersionPro).getVisibility());
        assertTrue(cajaEmail(activity).isChecked());
    }
}
