/*
 * Signs the user in to Firebase with either Google or Facebook, and mirrors the Firebase session
 * into MySharedPreferences (CUENTA holds the email, LOGUEADOAHORA a flag) through an auth state
 * listener that is attached only between onStart and onStop. The Google path starts the Google
 * sign-in screen under RC_SIGN_IN, and onActivityResult turns the returned account's ID token into
 * a Firebase credential. The Facebook path runs through the LoginButton callback, which depends on
 * onActivityResult passing every other request code to the CallbackManager. Each successful path
 * sets cerrarActividadSiExito, and the listener then restarts MainActivity in a fresh task once it
 * sees a signed-in user.
 */
package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.LocaleUtils;
import com.lanlador.taiymingAndroid.MainActivity;
import com.lanlador.taiymingAndroid.R;

/**
 * Implements OnConnectionFailedListener because enableAutoManage(this, this) passes this activity
 * as the listener for Google API connection failures.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
    //VARIABLES
    static final String TAG = "TaiymingLoginActivity";

    //UI
    private TextView cuenta;
    /**
     * Plain text views used as clickable links that sign out of Firebase and revoke Google access.
     */
    private TextView disconnectGoogle;
    /**
     * Clickable text that signs out of Firebase and logs out of Facebook.
     */
    private TextView disconnectFacebook;
    private SignInButton sign_in_google_button;

    //Google
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from the
     * Facebook results, which go to mCallbackManager instead.
     */
    private static final int RC_SIGN_IN = 9001;

    //Firebase
    private FirebaseAuth mAuth;
    /**
     * Single place where sign-in state reaches the UI and the stored preferences; both login paths
     * end here rather than in their own completion callbacks.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;

    //Facebook
    CallbackManager mCallbackManager;

    //Realizar tareas de inicio de sesión
    private boolean cerrarActividadSiExito;


    //////METODOS
    public LoginActivity() {
        //Inicializar clase de idiomas
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        cuenta = findViewById(R.id.textViewCuenta);
        sign_in_google_button = findViewById(R.id.sign_in_button);
        disconnectGoogle = findViewById(R.id.disconnectGoogle);
        disconnectFacebook = findViewById(R.id.disconnectFacebook);

        // Starts false so that a session that already exists, reported when the listener is added
        // in onStart, only refreshes the text and preferences instead of closing the screen at
        // once.
        cerrarActividadSiExito = false;

        // [START configure_signin]
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.ID_de_cliente_del_servidor))
                .requestEmail()
                .build();
        // [END configure_signin]

        // [START build_client]
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        // [END build_client]


        // Button listeners
        sign_in_google_button.setOnClickListener((View v) -> signInGoogle());


        //Login llamada de retorno de Facebook
        // Initialize Facebook Login button
        mCallbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = findViewById(R.id.login_FB_button);
        // Facebook read permissions asked for at login; the email later read from the Firebase
        // user is what gets stored under CUENTA.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                // The Facebook access token is only an input here; Firebase sign-in happens in
                // handleFacebookAccessToken.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }

        });


        //Disconnect listener de Google
        disconnectGoogle.setOnClickListener((View v) -> {
            // Firebase sign out
            FirebaseAuth.getInstance().signOut();

            // Google revoke access
            Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        // The revoke result is ignored; the signed-out state reaches the UI
                        // through mAuthListener after the Firebase sign-out above.
                        @Override
                        public void onResult(Status status) {
                        }
                    });

        });

        // Signs out of both Firebase and Facebook, so the auth state listener resets CUENTA and
        // LOGUEADOAHORA.
        disconnectFacebook.setOnClickListener((View v) -> {
            // Firebase sign out
            FirebaseAuth.getInstance().signOut();

            //Facebook disconnect
            LoginManager.getInstance().logOut();
        });


        // [START initialize_auth]
        mAuth = FirebaseAuth.getInstance();
        // [END initialize_auth]

        // [START auth_state_listener]
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());

                    // On every signed-in notification the email is shown and stored, which also
                    // covers a session restored when the listener is first attached.
                    cuenta.setText(user.getEmail());
                    MySharedPreferences.getInstance(LoginActivity.this).put(MySharedPreferences.Key.CUENTA, user.getEmail());
                    MySharedPreferences.getInstance(LoginActivity.this).put(MySharedPreferences.Key.LOGUEADOAHORA, true);

                    //Cerrar actividad
                    if(cerrarActividadSiExito) cerrarLoginActivity();
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                    cuenta.setText(getString(R.string.sEstadoSignedOut));
                    // A null CUENTA is what onBackPressed reads as having no account, so back then
                    // closes the app screen instead of opening MainActivity.
                    MySharedPreferences.getInstance(LoginActivity.this).put(MySharedPreferences.Key.CUENTA, null);
                    MySharedPreferences.getInstance(LoginActivity.this).put(MySharedPreferences.Key.LOGUEADOAHORA, false);
                }

            }
        };
        // [END auth_state_listener]

    }

    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener makes Firebase report the current state right away, so the text and
        // preferences are synced each time the activity starts.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            // Removed in onStop so no UI or preference updates run while the activity is not
            // visible.
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

    //Sin cuenta guardada se cierra; con cuenta vuelve a la pantalla principal
    @Override
    public void onBackPressed() {
        // This local shadows the cuenta TextView field; it holds the stored email, or null when
        // signed out.
        String cuenta = MySharedPreferences.getInstance(this).getString(MySharedPreferences.Key.CUENTA, null);
        if (cuenta == null) finish();
        else cerrarLoginActivity();
    }

    private void cerrarLoginActivity() {
        Intent i = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so MainActivity becomes its root and
        // back from it cannot return to this login screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }





    ///////GOOGLE
    private void signInGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result comes back through onActivityResult with requestCode RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Only the Google ID token is used; the access token argument is null. The ID token is
        // present because the options requested it with the server client id.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithCredential_Google_:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential_Google_:failure:", task.getException());
                            // On failure the error is shown both as a toast and in the account
                            // text; on success nothing is done here because mAuthListener handles
                            // the signed-in user.
                            Toast.makeText(LoginActivity.this, getString(R.string.sErrorEnLogueo),
                                    Toast.LENGTH_LONG).show();

                            cuenta.setText(getString(R.string.sErrorEnLogueo));
                        }
                    }
                });
    }


    ///////FACEBOOK
    //Iniciar y conectar a firebase con facebook
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken");

        // Exchanges the Facebook access token for a Firebase credential; the activity closes only
        // when the listener fires after the flag below has been set.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential_Facebook_:onComplete");

                            //Cerrar actividad
                            cerrarActividadSiExito = true;

                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential_Facebook_:failure", task.getException());
                            Toast.makeText(LoginActivity.this, getString(R.string.sErrorEnLogueo),
                                    Toast.LENGTH_LONG).show();
                            cuenta.setText(getString(R.string.sErrorEnLogueo));
                        }
                    }
                });
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
// An unresolvable error has occurred and Google APIs (including Sign-In) will not
// be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        // The error is only shown in the account text; the Google button stays enabled.
        cuenta.setText(getString(R.string.sErrorEnLogueo));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (requestCode == RC_SIGN_IN) {
            // Also reached when the user backs out of the Google screen, which yields a result
            // that is not a success.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                // The Firebase sign-in is asynchronous; the flag set just after this call is
                // already true when mAuthListener reports the new user, so the screen closes then.
                firebaseAuthWithGoogle(account);

                //Cerrar actividad
                cerrarActividadSiExito = true;

            } else {
                // Google Sign In failed, update UI appropriately
                // [START_EXCLUDE]
                cuenta.setText(getString(R.string.sErrorEnLogueo));
                // [END_EXCLUDE]
            }
        }
        //Importante para recuperar la respuesta de facebook
        else mCallbackManager.onActivityResult(requestCode, resultCode, data);

        // Runs for both the Google and Facebook branches, after each has handled its own result.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
