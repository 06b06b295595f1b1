/*
 * Drives the break timer behind the breakfast button through the looper's fake clock. The timer
 * starts from MINUTOS_DESCANSO and records its start in MS_DESCANSO. It counts down, then runs
 * negative in red and plays a sound. A second tap stops it, hides the counter and clears
 * MS_DESCANSO. The tests also cover recreating the screen, a four-hour wait and a non-numeric
 * minutes setting.
 */
package com.lanlador.taiymingAndroid;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DesayunoTest {

    @Before
    public void sonido() {
        // Gives every media source a 1000 ms duration and no preparation delay, so the sound can
        // start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void elDescansoCuentaAtrasSuenaAlAcabarYSePara() throws Exception {
        // The minutes are stored as text, as the settings screen stores them, and "1" shows as
        // "01:00" on the counter.
        preferencias().put(Key.MINUTOS_DESCANSO, "1");
        MainActivity activity = arrancaMain();
        TextView contador = activity.findViewById(R.id.contador);

        activity.findViewById(R.id.desayuno).performClick();
        idle();
        assertEquals(View.VISIBLE, contador.getVisibility());
        assertEquals("01:00", contador.getText().toString());
        assertEquals(activity.getString(R.string.toast_finDesayuno), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_free_breakfast_off_black_24dp, FicharTest.icono(activity.findViewById(R.id.desayuno)));
        // A nonzero MS_DESCANSO marks a break in progress. Stopping the break sets it back to 0,
        // as the check further down expects.
        assertNotEquals(0L, preferencias().getLong(Key.MS_DESCANSO, 0L));

        // Sixty-one seconds is one second past the one-minute break, so the counter has gone
        // negative, for example "-00:01", and the sound is playing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(contador.getText().toString().startsWith("-00:0"));
        assertEquals(Color.RED, contador.getCurrentTextColor());
        // Reads the static player field of the desayuno class by reflection to check whether it is
        // playing.
        MediaPlayer sonido = ReflectionHelpers.getStaticField(Class.forName("com.lanlador.taiymingAndroid.CAPA_PRESENTACION.desayuno"), "mp");
        assertTrue(sonido.isPlaying());

        activity.findViewById(R.id.desayuno).performClick();
        assertEquals(View.INVISIBLE, contador.getVisibility());
        assertFalse(sonido.isPlaying());
        assertEquals(0L, preferencias().getLong(Key.MS_DESCANSO, -1L));
        assertEquals(R.drawable.ic_free_breakfast_black_24dp, FicharTest.icono(activity.findViewById(R.id.desayuno)));
    }

    @Test
    public void elDescansoSigueAlRecrearLaPantalla() {
        preferencias().put(Key.MINUTOS_DESCANSO, "10");
        arrancaMain().findViewById(R.id.desayuno).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));

        TextView contador = arrancaMain().findViewById(R.id.contador);
        assertEquals(View.VISIBLE, contador.getVisibility());
        // After 60 seconds of a 10-minute break the new screen shows nine minutes left. It is
        // "08:59" or "09:00" depending on where the last tick fell.
        assertTrue(contador.getText().toString().matches("08:59|09:00"));
    }

    @Test
    public void pasadoSuFinElDescansoSigueEnRojoAlRecrearLaPantallaSinVolverASonar() throws Exception {
        preferencias().put(Key.MINUTOS_DESCANSO, "1");
        ActivityController<MainActivity> pantalla = Robolectric.buildActivity(MainActivity.class).setup();
        pantalla.get().findViewById(R.id.desayuno).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));

        // Recreating after the end has passed must keep the counter red and negative without
        // starting the sound again.
        TextView contador = pantalla.recreate().get().findViewById(R.id.contador);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(contador.getText().toString().startsWith("-00:0"));
        assertEquals(Color.RED, contador.getCurrentTextColor());
        MediaPlayer sonido = ReflectionHelpers.getStaticField(Class.forName("com.lanlador.taiymingAndroid.CAPA_PRESENTACION.desayuno"), "mp");
        assertFalse(sonido.isPlaying());
    }

    @Test
    public void pararElDescansoTrasLasCuatroHorasDelTemporizador() {
        MainActivity activity = arrancaMain();
        activity.findViewById(R.id.desayuno).performClick();
        // Waits one second past four hours with the default minutes, then checks that a tap still
        // stops the break.
        shadowOf(getMainLooper()).idleFor(Duration.ofHours(4).plusSeconds(1));
        activity.findViewById(R.id.desayuno).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.contador).getVisibility());
    }

    @Test
    public void unosMinutosQueNoSonNumeroValen25() {
        // A value that is not a number gives a 25-minute break.
        preferencias().put(Key.MINUTOS_DESCANSO, "diez");
        MainActivity activity = arrancaMain();
        activity.findViewById(R.id.desayuno).performClick();
        idle();
        assertEquals("25:00", ((TextView) activity.findViewById(R.id.contador)).getText().toString());
    }
}
