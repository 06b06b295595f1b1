/*
 * Checks what tapping the clock button in MainActivity does. It stores the punch in the pending
 * and last-punch tables, records the type and time in preferences, updates the screen and the
 * home-screen widget, and closes the app when asked to. It also covers punching with a chosen date
 * and time, switching the next punch's type, auto-export to a local ServidorNube, and doing
 * nothing without an account. Tests that start a server close it in finally, because this class
 * has no @After.
 */
package com.lanlador.taiymingAndroid;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_DATOS.EventDataSQLHelper;
import com.lanlador.taiymingAndroid.CAPA_DATOS.EventDataSQLHelper_UltimoFichaje;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.widgets.InOutWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;


import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FicharTest {

    @Test
    public void ficharGuardaElFichajeYLoMuestra() {
        conCuenta();
        preferencias().put(Key.AUTO_EXPORTAR, false);
        ShadowAppWidgetManager widget = shadowOf(AppWidgetManager.getInstance(app()));
        // The widget is created before MainActivity starts so the punch can update its view.
        int idWidget = widget.createWidget(InOutWidget.class, R.layout.inout_widget);
        MainActivity activity = arrancaMain();
        ((EditText) activity.findViewById(R.id.comentarios)).setText("reunión");

        // Read before the tap, because the punch takes the date and time the screen shows at that
        // moment.
        String ahora = enPantalla(activity);
        activity.findViewById(R.id.bFichar).performClick();
        idle();

        // A first punch is stored as its time, type 0, the comment and a trailing 0, and it is the
        // only row.
        assertEquals(java.util.Collections.singletonList(ahora + " 0 reunión 0"), filas(new EventDataSQLHelper(app())));
        assertEquals(filas(new EventDataSQLHelper(app())), filas(new EventDataSQLHelper_UltimoFichaje(app())));
        assertEquals("0", preferencias().getString(Key.TIPO_ULTIMO_FICHAJE, null));
        assertEquals(ahora, preferencias().getString(Key.DATE_ULTIMO_FICHAJE, null));
        // After the punch, the status reads as saved, the comment box is emptied and the button
        // stays enabled.
        assertEquals(activity.getString(R.string.sGuardadoConExito), ((TextView) activity.findViewById(R.id.tvEstado)).getText().toString());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.tvHHMMUltimaEntrada)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.comentarios)).getText().toString());
        assertTrue(activity.findViewById(R.id.bFichar).isEnabled());
        // Both the button and the widget switch to the timer-off icon after an entry.
        assertEquals(R.drawable.ic_timer_off_black_24dp, icono(activity.findViewById(R.id.bFichar)));
        assertEquals(R.drawable.ic_timer_off_black_24dp, icono(widget.getViewFor(idWidget).findViewById(R.id.inoutImageButton)));
    }

    @Test
    public void conAutoExportarSeExportaEnElActo() throws Exception {
        ServidorNube nube = nube(USUARIO);
        try {
            conCuenta();
            MainActivity activity = arrancaMain();
            String ahora = enPantalla(activity);
            activity.findViewById(R.id.bFichar).performClick();
            idle();

            // With auto-export on, the pending table is already empty, while the last-punch table
            // keeps its one row.
            assertTrue(filas(new EventDataSQLHelper(app())).isEmpty());
            assertEquals(1, filas(new EventDataSQLHelper_UltimoFichaje(app())).size());
            // el día recargado de la nube trae el fichaje como entrada
            assertTrue(textos(activity.findViewById(R.id.tableLayoutFichajes)).contains(ahora.substring(11)));
        } finally {
            nube.cierra();
        }
    }

    @Test
    public void sinCuentaNoSeGuardaNada() {
        MainActivity activity = arrancaMain();
        activity.findViewById(R.id.bFichar).performClick();
        idle();
        assertTrue(filas(new EventDataSQLHelper(app())).isEmpty());
        assertNull(preferencias().getString(Key.TIPO_ULTIMO_FICHAJE, null));
    }

    @Test
    public void conCerrarAlFicharLaAppSeCierra() {
        conCuenta();
        preferencias().put(Key.AUTO_EXPORTAR, false);
        preferencias().put(Key.CERRAR_AL_FICHAR, true);
        MainActivity activity = arrancaMain();
        activity.findViewById(R.id.bFichar).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fichajeConFechaYHoraElegidas() throws Exception {
        ServidorNube nube = nube(USUARIO);
        try {
            conCuenta();
            MainActivity activity = arrancaMain();
            activity.findViewById(R.id.fecha_dia).performClick();
            idle();
            DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Month index 0 is January in DatePickerDialog, which is why the stored row below
            // shows month 01.
            fecha.updateDate(2024, 0, 15);
            fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            activity.findViewById(R.id.hora).performClick();
            idle();
            TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
            hora.updateTime(8, 5);
            hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The time view keeps a trailing space, which enPantalla removes with trim().
            assertEquals("08:05 ", ((TextView) activity.findViewById(R.id.hora)).getText().toString());
            // se piden los datos de ese día
            assertTrue(textos(activity.findViewById(R.id.tableLayoutDatosTotales)).contains("15/01/2024"));

            // Auto-export is turned off only now, so the punch stays in the pending table where it
            // can be read.
            preferencias().put(Key.AUTO_EXPORTAR, false);
            activity.findViewById(R.id.bFichar).performClick();
            idle();
            assertTrue(filas(new EventDataSQLHelper(app())).get(0).startsWith("2024/01/15 08:05 0"));
        } finally {
            nube.cierra();
        }
    }

    @Test
    public void cambiarElTipoDelProximoFichaje() {
        conCuenta();
        preferencias().put(Key.AUTO_EXPORTAR, false);
        MainActivity activity = arrancaMain();
        // The change-type button stores "0" as the last type, so the next punch becomes type 1.
        activity.findViewById(R.id.bCambiaTipoFichaje).performClick();
        idle();
        assertEquals("0", preferencias().getString(Key.TIPO_ULTIMO_FICHAJE, null));

        activity.findViewById(R.id.bFichar).performClick();
        idle();
        assertTrue(filas(new EventDataSQLHelper(app())).get(0).contains(" 1 "));
    }

    /** The date and time the clock screen shows, which the next fichaje takes. */
    private static String enPantalla(MainActivity activity) {
        // Joins the year-month view, a slash, the day view and the trimmed time into the text the
        // stored row starts with.
        return ((TextView) activity.findViewById(R.id.fecha_año_mes)).getText() + "/" + ((TextView) activity.findViewById(R.id.fecha_dia)).getText()
                + " " + ((TextView) activity.findViewById(R.id.hora)).getText().toString().trim();
    }

    /**
     * Returns the resource id Robolectric recorded for the ImageView's drawable, so icons can be
     * compared by id. The view must be an ImageView.
     */
    static int icono(View imagen) {
        return shadowOf(((ImageView) imagen).getDrawable()).getCreatedFromResId();
    }
}
