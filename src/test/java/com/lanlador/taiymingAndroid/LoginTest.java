/*
 * Tests LoginActivity's Google and Facebook sign-in flows, sign-out, the back button, and the
 * redirects to login from screens that need an account. Each test starts from a signed-out
 * Firebase session and a fresh activity. responde() taps a sign-in button, checks the action of
 * the screen it launches, then feeds that screen's result back with the account name as an extra.
 * vuelveAMain() checks that the stored account, the just-logged-in flag, the start of MainActivity
 * and the finishing of the login screen all happened.
 */
package com.lanlador.taiymingAndroid;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences.Key;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.LoginActivity;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.OpcionesAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LoginActivity login;

    @Before
    public void abreLogin() {
        // Signing out first keeps a session from an earlier test from making the activity skip
        // straight to main.
        FirebaseAuth.getInstance().signOut();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps the button and answers its sign-in screen with that result. */
    private void responde(int boton, String accion, int resultado, String cuenta) {
        login.findViewById(boton).performClick();
        // The intent action tells which provider's screen was opened, since both buttons launch a
        // screen for a result.
        ShadowActivity.IntentForResult pantalla = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(accion, pantalla.intent.getAction());
        // The account name goes back as the AccountManager extra, and null stands for no account
        // in the cancelled cases.
        shadowOf(login).receiveResult(pantalla.intent, resultado, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, cuenta));
        idle();
    }

    private void vuelveAMain() {
        assertEquals(USUARIO, preferencias().getString(Key.CUENTA, null));
        assertTrue(preferencias().getBoolean(Key.LOGUEADOAHORA, false));
        // Login hands control back by starting MainActivity and finishing itself.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    private String cuenta() {
        return ((TextView) login.findViewById(R.id.textViewCuenta)).getText().toString();
    }

    @Test
    public void entrarConGoogle() {
        responde(R.id.sign_in_button, "com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK, USUARIO);
        vuelveAMain();
    }

    @Test
    public void unFalloAlEntrarConGoogleSeMuestra() {
        // A cancelled Google result writes the error into the account text view rather than a
        // toast.
        responde(R.id.sign_in_button, "com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.sErrorEnLogueo), cuenta());

        // la cuenta elegida no es válida para Firebase
        responde(R.id.sign_in_button, "com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK, "sin-correo");
        assertEquals(login.getString(R.string.sErrorEnLogueo), ShadowToast.getTextOfLatestToast());
        // After a failed sign-in, no account is stored and the login screen stays open.
        assertNull(preferencias().getString(Key.CUENTA, null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void entrarConFacebook() {
        responde(R.id.login_FB_button, "com.facebook.LOGIN", Activity.RESULT_OK, USUARIO);
        vuelveAMain();
    }

    @Test
    public void cancelarFacebookDejaElLoginAbierto() {
        responde(R.id.login_FB_button, "com.facebook.LOGIN", Activity.RESULT_CANCELED, null);
        assertNull(preferencias().getString(Key.CUENTA, null));
        assertFalse(login.isFinishing());
    }

    @Test
    public void desconectarCierraLaSesion() {
        // USUARIO is passed as the Google ID token, and the view then shows it as the signed-in
        // account.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(USUARIO, null));
        idle();
        assertEquals(USUARIO, cuenta());

        // Disconnecting Google shows the signed-out text and clears both the stored account and
        // the just-logged-in flag.
        login.findViewById(R.id.disconnectGoogle).performClick();
        assertEquals(login.getString(R.string.sEstadoSignedOut), cuenta());
        assertNull(preferencias().getString(Key.CUENTA, null));
        assertFalse(preferencias().getBoolean(Key.LOGUEADOAHORA, true));

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(USUARIO, null));
        idle();
        // The Facebook disconnect button also clears the stored account after a new session is
        // made.
        login.findViewById(R.id.disconnectFacebook).performClick();
        assertNull(preferencias().getString(Key.CUENTA, null));
    }

    @Test
    public void atrasSinCuentaCierraYConCuentaVuelveAMain() {
        // Back without a session finishes the screen and starts nothing.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(USUARIO, null));
        idle();
        // A new activity is built after signing in, so its setup sees the session and must not
        // close by itself.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        vuelveAMain();
    }

    @Test
    public void sinCuentaElLoginSeAbreDesdeEstadisticasExportarYOpciones() {
        // Discards anything the login screen started, so later checks only see what MainActivity
        // starts.
        shadowOf(login).getNextStartedActivity();
        MainActivity activity = arrancaMain();
        // Discards what MainActivity starts on launch without an account, so the next check
        // reflects the tab tap.
        shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.navegacion_estadisticas).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.navegacion_exportar).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Options opened without an account finish straight away.
        assertTrue(Robolectric.buildActivity(OpcionesAct.class).setup().get().isFinishing());
    }
}
