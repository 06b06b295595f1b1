/*
 * Drives the in/out widget under Robolectric. Each test sets up state through Escenario, sends
 * what the widget or the system would send, and runs queued work with idle(). It then reads back
 * the stored fichaje rows, the vibration length and the button's icon.
 */
package com.lanlador.taiymingAndroid;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.lanlador.taiymingAndroid.CAPA_DATOS.EventDataSQLHelper;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.widgets.InOutWidget;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own freshly created widget
     * id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
    private final int id = widgets.createWidget(InOutWidget.class, R.layout.inout_widget);

    @Test
    public void pulsarElWidgetFichaConLaHoraActualYElTipoContrario() {
        conCuenta();
        preferencias().put(Key.AUTO_EXPORTAR, false);
        // The last type is "0", so the press must record a row of type " 1 " and leave the
        // ic_timer icon on the button.
        preferencias().put(Key.TIPO_ULTIMO_FICHAJE, "0");

        // lo que envía el botón del widget al pulsarlo
        app().sendBroadcast(new Intent(Constants.INOUT_PULSADO).setClass(app(), InOutWidget.class));
        idle();

        assertTrue(filas(new EventDataSQLHelper(app())).get(0).contains(" 1 "));
        assertEquals(500, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(R.drawable.ic_timer_black_24dp, FicharTest.icono(widgets.getViewFor(id).findViewById(R.id.inoutImageButton)));
    }

    @Test
    public void conDosWidgetsElPrimeroTambienFicha() {
        conCuenta();
        preferencias().put(Key.AUTO_EXPORTAR, false);
        // A second widget now exists, yet clicking the first one's button must still store exactly
        // one row, not one per widget.
        widgets.createWidget(InOutWidget.class, R.layout.inout_widget);
        widgets.getViewFor(id).findViewById(R.id.inoutImageButton).performClick();
        idle();
        assertEquals(1, filas(new EventDataSQLHelper(app())).size());
    }

    @Test
    public void unaActualizacionMuestraElIconoDelUltimoTipo() {
        // With the last type "0" and no press, the redrawn button must show ic_timer_off rather
        // than ic_timer.
        preferencias().put(Key.TIPO_ULTIMO_FICHAJE, "0");
        // Only this widget's id is listed, as the system does when it asks a provider to redraw
        // particular widgets.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app(), InOutWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        assertEquals(R.drawable.ic_timer_off_black_24dp, FicharTest.icono(widgets.getViewFor(id).findViewById(R.id.inoutImageButton)));
    }
}
