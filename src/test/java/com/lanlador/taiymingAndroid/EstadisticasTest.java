/*
 * Drives MainActivity's statistics tab against a local ServidorNube and checks the HTML report
 * loaded into the WebView, the date range fields, the totals table, the PRO email option, the
 * offline error page and the options button. Each test seeds the server through envia before
 * abre(), so the tab opens with that data. informe() taps download and returns the last HTML
 * loaded. The server is closed after a test only if one was started, because the offline test
 * never starts one.
 */
package com.lanlador.taiymingAndroid;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.OpcionesAct;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EstadisticasTest {

    /**
     * Stays null in tests that run without a server, which is why para() checks it.
     */
    private ServidorNube nube;
    private MainActivity activity;

    @After
    public void para() {
        if (nube != null) nube.cierra();
    }

    /**
     * An account must exist before MainActivity starts. The tab click is followed by idle() so the
     * fragment's work runs before any view is read.
     */
    private void abre() {
        conCuenta();
        activity = arrancaMain();
        activity.findViewById(R.id.navegacion_estadisticas).performClick();
        idle();
    }

    private String informe() {
        activity.findViewById(R.id.ButtonDescargar).performClick();
        idle();
        // The latest dialog must already be closed, which shows the download has finished before
        // the page is read.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((WebView) activity.findViewById(R.id.WebViewEstadisticas)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void elInformeDelPeriodoSeMuestra() throws Exception {
        nube = nube(USUARIO);
        // Two marks for today, 08:00 with type 0 and 09:30 with type 1, separated by ";;".
        envia("/ImportaFichajes", "user=" + USUARIO + "&cadena=" + hoy() + ",,08:00,,0,,;;" + hoy() + ",,09:30,,1,,;;");
        abre();
        Calendar hoy = Calendar.getInstance();
        // The default range is the current month: the first eight characters of hoy() with day 01,
        // and the same prefix with the month's last day, for example 30 in a 30-day month. Both
        // fields end with a space.
        assertEquals(hoy().substring(0, 8) + "01 ", ((TextView) activity.findViewById(R.id.fechaIni)).getText().toString());
        assertEquals(hoy().substring(0, 8) + hoy.getActualMaximum(Calendar.DAY_OF_MONTH) + " ", ((TextView) activity.findViewById(R.id.fechaFin)).getText().toString());

        activity.findViewById(R.id.fechaIni).performClick();
        idle();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picking today as the start makes fechaIni hoy() plus its trailing space.
        fecha.updateDate(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(hoy() + " ", ((TextView) activity.findViewById(R.id.fechaIni)).getText().toString());

        String informe = informe();
        // From 08:00 to 09:30 gives 01:30, shown as an E and S pair in the row and again as the
        // period total.
        assertTrue(informe.contains("08:00 E 09:30 S </td><td>01:30</td>"));
        assertTrue(informe.contains("<td>Total</td><td></td><td>01:30</td>"));
        assertFalse(informe.contains("email"));
    }

    @Test
    public void losDatosDelDiaQuePideElRelojLlenanLaTabla() throws Exception {
        nube = nube(USUARIO);
        envia("/ImportaFichajes", "user=" + USUARIO + "&cadena=" + hoy() + ",,08:00,,0,,;;");
        abre();
        activity.findViewById(R.id.navegacion_reloj).performClick();
        idle();
        // The table is looked up in the "estadisticas" fragment after switching to the clock tab,
        // because the clock's request for the day fills that fragment's table.
        TableLayout tabla = activity.getSupportFragmentManager().findFragmentByTag("estadisticas").getView().findViewById(R.id.tableLayoutDatosTotales);
        assertTrue(textos(tabla).contains(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()) + " 08:00 "));
    }

    @Test
    public void conProElInformeSeEnviaPorEmail() throws Exception {
        nube = nube(USUARIO);
        // The preferences file is named with the decimal text of the resource id, not the string
        // it refers to, so the test writes under that same name.
        app().getSharedPreferences(String.valueOf(R.string.sharedPreferencesParaSuscripcion), Context.MODE_PRIVATE)
                .edit().putBoolean("esPRO", true).apply();
        abre();
        activity.findViewById(R.id.checkBoxEnviarPorEmail).performClick();
        assertTrue(informe().contains("se habría enviado a " + USUARIO));
    }

    @Test
    public void sinNubeSeMuestraLaPaginaDeError() {
        abre();
        String pagina = informe();
        // Searching only from "</STYLE>" onward makes the match come from the page body rather
        // than its style block.
        assertTrue(pagina.substring(pagina.indexOf("</STYLE>")).contains(activity.getString(R.string.sTextoErrorConectividad)));
    }

    @Test
    public void elBotonDeOpcionesAbreLasOpciones() {
        abre();
        activity.findViewById(R.id.BotonOpciones).performClick();
        assertEquals(OpcionesAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
