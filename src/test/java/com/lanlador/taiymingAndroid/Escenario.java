package com.lanlador.taiymingAndroid;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import nube.ServidorNube;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the signed-in user, the cloud stand-in on the port that Constants.UrlBase
 * names, the local tables.
 */
class Escenario {

    static final String USUARIO = "ana@ejemplo.es";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MySharedPreferences preferencias() {
        return MySharedPreferences.getInstance(app());
    }

    /** The state a sign-in leaves: the Firebase user, CUENTA and LOGUEADOAHORA. */
    static void conCuenta() {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(USUARIO, null));
        idle();
        preferencias().put(MySharedPreferences.Key.CUENTA, USUARIO);
        preferencias().put(MySharedPreferences.Key.LOGUEADOAHORA, true);
    }

    static ServidorNube nube(String... usuarios) throws Exception {
        return new ServidorNube(URI.create(System.getProperty("taiyming.url")).getPort(), usuarios);
    }

    /** Seeds the cloud stand-in as the app would: a form post, the answer as text. */
    static String envia(String ruta, String formulario) throws Exception {
        HttpURLConnection conexion = (HttpURLConnection) new URL(System.getProperty("taiyming.url") + ruta).openConnection();
        conexion.setDoOutput(true);
        conexion.getOutputStream().write(formulario.getBytes(StandardCharsets.UTF_8));
        return new String(conexion.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Today as the app writes it, yyyy/MM/dd, and the template suffix of today's weekday (01 Monday). */
    static String hoy() {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date());
    }

    static String diaDeHoy() {
        return "0" + ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
    }

    /** Waits for a screen's own thread, letting the main looper run. */
    static void espera(BooleanSupplier hecho) throws InterruptedException {
        for (int i = 0; i < 200 && !hecho.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(hecho.getAsBoolean());
    }

    static MainActivity arrancaMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The message of the dialog shown last. */
    static String mensaje() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of every TextView under a view, joined by spaces. */
    static String textos(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder textos = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) textos.append(textos(((ViewGroup) view).getChildAt(i)));
        }
        return textos.toString();
    }

    /** Rows of a local table as "fecha hora tipo comentarios exportado". */
    static List<String> filas(SQLiteOpenHelper helper) {
        List<String> filas = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query("fichajes", null, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            filas.add(cursor.getString(2) + " " + cursor.getString(3) + " " + cursor.getString(4) + " " + cursor.getString(5) + " " + cursor.getString(6));
        }
        cursor.close();
        helper.close();
        return filas;
    }
}
