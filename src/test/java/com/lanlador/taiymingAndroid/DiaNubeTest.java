package com.lanlador.taiymingAndroid;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DiaNubeTest {

    private ServidorNube nube;
    private MainActivity activity;

    @Before
    public void diaConDosFichajes() throws Exception {
        nube = nube(USUARIO);
        // Two punches for today, separated by ";;": 08:00 with type 0 and 12:30 with type 1,
        // matching the Entrada and Salida columns.
        envia("/ImportaFichajes", "user=" + USUARIO + "&cadena=" + hoy() + ",,08:00,,0,,,,;;" + hoy() + ",,12:30,,1,,;;");
        // The configuration is a form nested in a form and encoded twice. %3D is "=", %253A
        // becomes ":" once both layers are decoded, and %26 is "&". This sets Hora<dd>_0 to 04:00
        // and ValorHora<dd>_0 to 10 for today's weekday, template 0.
        envia("/MovilGuardarConf", "author=" + USUARIO + "&cadena=Hora" + diaDeHoy() + "_0%3D04%253A00%26ValorHora" + diaDeHoy() + "_0%3D10");
        conCuenta();
        preferencias().put(Key.AUTO_EXPORTAR, true);
        activity = arrancaMain();
    }

    @After
    public void para() {
        nube.cierra();
    }

    private String fichajes() {
        return textos(activity.findViewById(R.id.tableLayoutFichajes));
    }

    private String datos() {
        return textos(activity.findViewById(R.id.tableLayoutDatosTotales));
    }

    private TextView celda(String texto) {
        // Child 0 is the header row, so child 1 holds the four punch cells.
        ViewGroup fila = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tableLayoutFichajes)).getChildAt(1);
        for (int i = 0; i < fila.getChildCount(); i++) {
            if (((TextView) fila.getChildAt(i)).getText().toString().equals(texto)) return (TextView) fila.getChildAt(i);
        }
        throw new AssertionError(texto + " not in " + fichajes());
    }

    private Dialog abre(View celda) {
        celda.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the time picker from the punch dialog, sets the time and confirms it. It then drains
     * the looper so the dialog shows the new time.
     */
    private static void cambiaHora(Dialog dialogo, int hora, int minuto) {
        dialogo.findViewById(R.id.tvHora).performClick();
        TimePickerDialog reloj = (TimePickerDialog) ShadowDialog.getLatestDialog();
        reloj.updateTime(hora, minuto);
        reloj.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void elDiaDeLaNubeSeMuestraEnElReloj() {
        // Turns yyyy/MM/dd into dd/MM/yyyy. For example, "2024/03/05" becomes "05/03/2024".
        String dia = hoy().substring(8) + "/" + hoy().substring(5, 7) + "/" + hoy().substring(0, 4);
        // DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 gives a zero-based index into the
        // enum's values.
        String diaSemana = activity.getString(Constants.DIAS_DE_LA_SEMANA.values()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1].getIdRecurso());
        // día, horas, tipo de día, extras, plantilla, ganancias
        assertEquals(activity.getString(R.string.sDia) + " " + dia + "  " + activity.getString(R.string.sHoras) + "  04:30 "
                + activity.getString(R.string.sTipoDia) + " " + diaSemana + "  " + activity.getString(R.string.sExtras) + "  00:30 "
                + activity.getString(R.string.sPlantilla) + " " + activity.getString(R.string.TablaPlantilla0) + "  "
                + activity.getString(R.string.sGanancias) + "  45.0 ", datos());
        // Unused cells show "__:__".
        assertEquals("Entrada Salida Entrada Salida 08:00 12:30 __:__ __:__ ", fichajes());
        assertEquals(activity.getString(R.string.sSincronizadoConExito), ((TextView) activity.findViewById(R.id.tvEstado)).getText().toString());
    }

    @Test
    public void editarUnFichajeCambiaLaNube() {
        Dialog dialogo = abre(celda("08:00"));
        cambiaHora(dialogo, 7, 45);
        ((EditText) dialogo.findViewById(R.id.etComentarios)).setText("médico");
        dialogo.findViewById(R.id.Guardar).performClick();
        idle();
        // An edited punch is expected to show with a blue background.
        assertEquals(Color.BLUE, ((ColorDrawable) celda("07:45").getBackground()).getColor());
        // From 07:45 to 12:30 is 04:45 worked.
        assertTrue(datos().contains(" 04:45 "));
    }

    @Test
    public void borrarUnFichaje() {
        abre(celda("12:30")).findViewById(R.id.Borrar).performClick();
        idle();
        assertEquals("Entrada Salida Entrada Salida 08:00 __:__ __:__ __:__ ", fichajes());
    }

    @Test
    public void unaCeldaVaciaCreaUnFichaje() {
        Dialog dialogo = abre(celda("__:__"));
        assertEquals(View.GONE, dialogo.findViewById(R.id.Borrar).getVisibility());
        cambiaHora(dialogo, 17, 0);
        dialogo.findViewById(R.id.Guardar).performClick();
        idle();
        // The new punch fills the first empty cell, after 08:00 and 12:30.
        assertTrue(fichajes().contains(" 08:00 12:30 17:00 __:__ "));
    }

    @Test
    public void editarElDia() {
        Dialog dialogo = abre(activity.findViewById(R.id.editarTipoDeDia));
        ((Spinner) dialogo.findViewById(R.id.spTipoDeDia)).setSelection(1);
        ((Spinner) dialogo.findViewById(R.id.spPlantilla)).setSelection(2);
        // Index 1 of the day-type spinner is expected to show as ConfFestivo, and index 2 of the
        // template spinner as TablaPlantilla2.
        dialogo.findViewById(R.id.Guardar).performClick();
        idle();
        assertTrue(datos().contains(activity.getString(R.string.ConfFestivo)));
        assertTrue(datos().contains(activity.getString(R.string.TablaPlantilla2)));
        // en un día que no es normal no hay horas previstas: todo es extra
        assertTrue(datos().contains(activity.getString(R.string.sExtras) + "  04:30 "));
    }

    @Test
    public void sinNubeOConUnFichajeQueYaNoEstaSeAvisa() throws Exception {
        Dialog dialogo = abre(celda("08:00"));
        nube.cierra();
        dialogo.findViewById(R.id.Guardar).performClick();
        idle();
        assertTrue(textos(activity.findViewById(android.R.id.content)).contains(activity.getString(R.string.sTextoErrorConectividad)));
        assertEquals(activity.getString(R.string.sErrorConectividadCorto), ((TextView) activity.findViewById(R.id.tvEstado)).getText().toString());

        nube = nube(USUARIO);
        abre(celda("08:00")).findViewById(R.id.Guardar).performClick();
        idle();
        assertEquals(activity.getString(R.string.sErrorIndefinido), ((TextView) activity.findViewById(R.id.tvEstado)).getText().toString());
    }
}
