/*
 * Tests OpcionesAct's hourly settings, which load from and save to a local ServidorNube. abre()
 * creates an account, builds the screen and waits until its loading dialog closes, so values are
 * read only after the server answered. graba() taps save, waits for the progress dialog to close
 * and returns the last toast. Reopening the screen after saving shows whether the values really
 * came back from the server, and not just from the old activity.
 */
package com.lanlador.taiymingAndroid;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.LoginActivity;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.OpcionesAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpcionesNubeTest {

    private ServidorNube nube;

    @After
    public void para() {
        if (nube != null) nube.cierra();
    }

    /** Opens the options and waits until the configuration has been asked for. */
    private static OpcionesAct abre() throws Exception {
        conCuenta();
        OpcionesAct opciones = Robolectric.buildActivity(OpcionesAct.class).setup().get();
        // espera polls the lambda, and the loading dialog being hidden means the configuration
        // request has finished.
        espera(() -> !ShadowDialog.getLatestDialog().isShowing());
        return opciones;
    }

    private static String graba(OpcionesAct opciones) throws Exception {
        opciones.findViewById(R.id.Grabar).performClick();
        // The save button shows a ProgressDialog. Reading the toast before it closes could return
        // an earlier message.
        ProgressDialog guardando = (ProgressDialog) ShadowDialog.getLatestDialog();
        espera(() -> !guardando.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void laConfiguracionSeCargaSeCambiaYSeGraba() throws Exception {
        nube = nube(USUARIO);
        OpcionesAct opciones = abre();
        TextView hora = opciones.findViewById(R.id.TVHora03_1);
        // A fresh account starts with time 00:00 and value 0 in this slot.
        assertEquals("00:00", hora.getText().toString());
        assertEquals("0", ((EditText) opciones.findViewById(R.id.EditTextValorHora03_1)).getText().toString());

        hora.performClick();
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(7, 30);
        reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("07:30", hora.getText().toString());
        ((EditText) opciones.findViewById(R.id.EditTextValorHora03_1)).setText("12.5");
        assertEquals(opciones.getString(R.string.sGuardadoConExito), graba(opciones));

        // A new OpcionesAct loads again from the server, so the 07:30 and 12.5 values prove they
        // were stored there.
        opciones = abre();
        assertEquals("07:30", ((TextView) opciones.findViewById(R.id.TVHora03_1)).getText().toString());
        assertEquals("12.5", ((EditText) opciones.findViewById(R.id.EditTextValorHora03_1)).getText().toString());
    }

    @Test
    public void unValorQueNoEsNumeroNoSeGraba() throws Exception {
        nube = nube(USUARIO);
        OpcionesAct opciones = abre();
        ((EditText) opciones.findViewById(R.id.EditTextValorHora01_0)).setText("mucho");
        assertEquals(opciones.getString(R.string.sTextoErrorTipoDatos), graba(opciones));
    }

    @Test
    public void sinNubeOConUnUsuarioDesconocidoSeAvisaYSeCierra() throws Exception {
        // Without a server the screen shows the connectivity toast and finishes. A server for
        // another user gives the invalid-user toast.
        OpcionesAct opciones = abre();
        assertEquals(opciones.getString(R.string.sTextoErrorConectividad), ShadowToast.getTextOfLatestToast());
        assertTrue(opciones.isFinishing());

        nube = nube("otro@ejemplo.es");
        opciones = abre();
        assertEquals(opciones.getString(R.string.sTextoUsuarioNoValido), ShadowToast.getTextOfLatestToast());
        assertTrue(opciones.isFinishing());
    }

    @Test
    public void lasOpcionesSiguenLaSesionDeFirebase() throws Exception {
        nube = nube(USUARIO);
        abre();
        // Signing out of Firebase while options are open clears the just-logged-in flag.
        FirebaseAuth.getInstance().signOut();
        assertFalse(preferencias().getBoolean(Key.LOGUEADOAHORA, true));
    }

    @Test
    public void elMenuDaAyudaYAbreElLogin() throws Exception {
        nube = nube(USUARIO);
        OpcionesAct opciones = abre();
        shadowOf(opciones).clickMenuItem(R.id.ayuda);
        assertEquals(opciones.getString(R.string.ayuda_mensaje_opciones), mensaje());

        // The google menu item opens LoginActivity and finishes the options screen.
        shadowOf(opciones).clickMenuItem(R.id.google);
        assertEquals(LoginActivity.class.getName(), shadowOf(opciones).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opciones.isFinishing());
    }
}
