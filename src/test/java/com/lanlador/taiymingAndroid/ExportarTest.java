/*
 * Tests the export tab, which sends punches still pending in EventDataSQLHelper to a local
 * ServidorNube or deletes them. Every test starts from one pending punch made with auto-export
 * off, so nothing leaves before the test acts. The ActivityController is kept so tests can pause,
 * resume and recreate the activity while an export is in flight. lista() opens the tab and returns
 * its text. exporta() taps export and returns the dialog message.
 */
package com.lanlador.taiymingAndroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_DATOS.EventDataSQLHelper;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExportarTest {

    private ServidorNube nube;
    /**
     * Held so tests can drive the lifecycle with pause(), resume() and recreate() after setup.
     */
    private ActivityController<MainActivity> pantalla;
    private MainActivity activity;

    @Before
    public void unFichajePendiente() {
        conCuenta();
        // Auto-export off keeps the punch made below pending instead of being sent straight away.
        preferencias().put(Key.AUTO_EXPORTAR, false);
        pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        activity = pantalla.get();
        idle();
        activity.findViewById(R.id.bFichar).performClick();
        idle();
    }

    @After
    public void para() {
        if (nube != null) nube.cierra();
    }

    private String lista() {
        activity.findViewById(R.id.navegacion_exportar).performClick();
        idle();
        return ((TextView) activity.findViewById(R.id.output)).getText().toString();
    }

    private String exporta() {
        activity.findViewById(R.id.exportar).performClick();
        idle();
        return mensaje();
    }

    @Test
    public void exportarEnviaLosPendientesYVaciaLaTabla() throws Exception {
        nube = nube(USUARIO);
        // The pending list begins with the pending label, the entry text, a space and today's
        // date.
        assertTrue(lista().startsWith(activity.getString(R.string.sPendienteExportar) + activity.getString(R.string.sTextoEntrada) + " " + hoy()));

        assertEquals(activity.getString(R.string.sTextoEnviadoConExito), exporta());
        assertTrue(filas(new EventDataSQLHelper(app())).isEmpty());
        assertEquals(activity.getString(R.string.sTodoSincronizado), ((TextView) activity.findViewById(R.id.output)).getText().toString());
        // Asking the server's monthly endpoint for today confirms it received the punch as an
        // entry.
        assertTrue(envia("/MovilEstadMensual", "author=" + USUARIO + "&fechaIni=" + hoy() + "&fechaFin=" + hoy() + "&devolverComoTexto=solo_fichajes").contains(" E "));
    }

    @Test
    public void conAutoExportarLosPendientesSeExportanSolos() throws Exception {
        nube = nube(USUARIO);
        // Turning auto-export on after setup means just opening the tab sends the pending punch,
        // without the export button.
        preferencias().put(Key.AUTO_EXPORTAR, true);
        lista();
        assertEquals(activity.getString(R.string.sTextoEnviadoConExito), mensaje());
        assertTrue(filas(new EventDataSQLHelper(app())).isEmpty());
    }

    @Test
    public void unUsuarioDesconocidoOSinNubeNoSeExporta() throws Exception {
        // nube is still null here, so the first export hits the connectivity error. A server for a
        // different user then gives the invalid-user error. The punch survives both failures.
        lista();
        assertEquals(activity.getString(R.string.sTextoErrorConectividad), exporta());
        nube = nube("otro@ejemplo.es");
        assertEquals(activity.getString(R.string.sTextoUsuarioNoValido), exporta());
        assertEquals(1, filas(new EventDataSQLHelper(app())).size());
    }

    @Test
    public void volverTrasOcultarYPausarNoDuplicaLosResultados() throws Exception {
        nube = nube(USUARIO);
        lista();
        activity.findViewById(R.id.navegacion_reloj).performClick();
        idle();
        pantalla.pause().resume();
        lista();
        int dialogos = ShadowDialog.getShownDialogs().size();
        exporta();
        // One export adds exactly two dialogs. A duplicated result after the hide, pause and
        // resume would add more.
        assertEquals(dialogos + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laEsperaNoQuedaAbiertaSiElResultadoLlegaEnPausaOTrasRecrear() throws Exception {
        // The export starts without a server, and the pause comes before idle(), so the failure
        // arrives while paused. After resume the waiting dialog must already be closed.
        lista();
        activity.findViewById(R.id.exportar).performClick();
        Dialog espera = ShadowDialog.getLatestDialog();
        pantalla.pause();
        idle();
        pantalla.resume();
        assertFalse(espera.isShowing());

        nube = nube(USUARIO);
        activity.findViewById(R.id.exportar).performClick();
        // The activity is recreated before the result runs, and the new instance must still show
        // the success message.
        activity = pantalla.recreate().get();
        idle();
        assertEquals(activity.getString(R.string.sTextoEnviadoConExito), mensaje());
    }

    @Test
    public void borrarLosFichajesLocales() {
        lista();
        activity.findViewById(R.id.borrar).performClick();
        // Deleting asks for confirmation first, and nothing is removed until the positive button
        // is tapped.
        assertEquals(activity.getString(R.string.sTextoEstaSeguroBorrar), mensaje());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.sTextoBorradosFichajes), mensaje());
        assertTrue(filas(new EventDataSQLHelper(app())).isEmpty());
        assertEquals(activity.getString(R.string.sTodoSincronizado), ((TextView) activity.findViewById(R.id.output)).getText().toString());
    }
}
