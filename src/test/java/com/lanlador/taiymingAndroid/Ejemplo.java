package com.lanlador.taiymingAndroid;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.EnviaFichaje;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start example, not a test. Android's part is played by Robolectric, which creates
 * the Taiyming application and the launcher activity named in AndroidManifest.xml. The cloud
 * stand-in runs on this machine with one user, who has clocked in at 08:00 today; with no account
 * stored the login screen opens on top, the user signs in with Google through the stand-ins, and
 * the clock screen shows that day. Run it with: mvn test -Dtest=Ejemplo
 */
@RunWith(RobolectricTestRunner.class)
public class Ejemplo {

    @Test
    public void arranca() throws Exception {
        ServidorNube nube = nube(USUARIO);
        try {
            System.out.println(EnviaFichaje.realizaFichaje(USUARIO, hoy(), "08:00", "0", ""));
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            Intent encima = imprime(main);

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, encima).setup().get();
            login.findViewById(R.id.sign_in_button).performClick();
            ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
            shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, USUARIO));
            idle();
            Intent vuelta = imprime(login);

            main = Robolectric.buildActivity(MainActivity.class, vuelta).setup().get();
            idle();
            imprime(main);
        } finally {
            nube.cierra();
        }
    }

    /** Prints what the screen shows and returns what opened on top of it. */
    static Intent imprime(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        imprime(activity.findViewById(android.R.id.content), "");
        Intent encima = shadowOf(activity).getNextStartedActivity();
        if (encima == null || encima.getComponent() == null) return null;
        System.out.println("== opens: " + encima.getComponent().getShortClassName());
        return encima;
    }

    static void imprime(View view, String sangria) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(sangria + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprime(((ViewGroup) view).getChildAt(i), sangria + "  ");
        }
    }
}
