/*
 * Hosts three tabs that the bottom navigation bar switches between: the clock, statistics and
 * export. Each tab is a support fragment kept under its tag; it is created the first time it is
 * chosen and only hidden or shown after that. The options menu opens the settings fragment, the
 * about and help dialogs, and the login screen. Two methods read and store the Pro subscription
 * flag in their own preferences file, with a constant that can force the answer.
 */
package com.lanlador.taiymingAndroid;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lanlador.taiymingAndroid.CAPA_DATOS.SettingsFragment;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.AboutDialogBuilder;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.EstadisticasFragment;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.ExportarFragment;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.LoginActivity;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.MainFragment;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.LocaleUtils;

import billing.PlayStoreBilling;

/**
 * Pantalla principal: el reloj (MainFragment), Estadísticas y Exportar, que se cambian con la
 * barra de navegación inferior mostrando uno y ocultando los demás.
 */
public class MainActivity extends AppCompatActivity implements MainFragment.OnFragmentInteractionListener,
        EstadisticasFragment.OnFragmentInteractionListener, ExportarFragment.OnFragmentInteractionListener {

    /**
     * The index into this array is the position passed to muestraFragment: 0 is the clock, 1 is
     * statistics, 2 is export.
     */
    private static final String[] TAGS = {"reloj", "estadisticas", "exportar"};

    /**
     * Applies the stored language before the activity's resources are first used, which is why
     * this runs in the constructor and not in onCreate. If no language has been set, LocaleUtils
     * leaves the configuration untouched.
     */
    public MainActivity() {
        LocaleUtils.updateConfig(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar_main));

        BottomNavigationView navegacion = findViewById(R.id.navegacion);
        // Every branch returns true so that the tapped item is drawn as selected. Any item other
        // than statistics or export, including the clock item, goes to position 0.
        navegacion.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navegacion_estadisticas:
                        muestraFragment(1);
                        return true;
                    case R.id.navegacion_exportar:
                        muestraFragment(2);
                        return true;
                    default:
                        muestraFragment(0);
                        return true;
                }
            }
        });
        // Runs only on first creation. After a recreation the fragment manager restores the
        // fragments it already holds, together with their hidden state, and adding them again
        // would stack a duplicate.
        if (savedInstanceState == null) muestraFragment(0);
    }

    // Cada fragmento se crea la primera vez que se elige; después solo se muestra u oculta
    private void muestraFragment(int posicion) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hides whichever tabs are currently visible, so that the chosen one ends up as the only
        // fragment shown in the container.
        for (String tag : TAGS) {
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null && !fragment.isHidden()) ft.hide(fragment);
        }
        // For example, going from the clock to export for the first time hides the "reloj"
        // fragment, finds no fragment tagged "exportar", and adds a new ExportarFragment under
        // that tag. A later return to the clock only shows the existing "reloj" fragment again.
        Fragment elegido = fm.findFragmentByTag(TAGS[posicion]);
        if (elegido != null) {
            ft.show(elegido);
        } else if (posicion == 1) {
            ft.add(R.id.contenedor, EstadisticasFragment.newInstance(null), TAGS[posicion]);
        } else if (posicion == 2) {
            ft.add(R.id.contenedor, ExportarFragment.newInstance(null), TAGS[posicion]);
        } else {
            ft.add(R.id.contenedor, MainFragment.newInstance(null), TAGS[posicion]);
        }
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ajustes:
                // Settings live in a framework fragment, not a support one, and go into a separate
                // container. Adding the transaction to the back stack lets Back remove them. The
                // tests reach this fragment through getFragmentManager().
                getFragmentManager().beginTransaction()
                        .replace(R.id.contenedor_ajustes, new SettingsFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.acercaDe:
                // If the package info cannot be found, the exception is only printed and no dialog
                // appears, but the menu item still counts as handled.
                try {
                    AboutDialogBuilder.create(this).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            case R.id.ayuda:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.sAyuda)
                        .setMessage(R.string.ayuda_mensaje)
                        .setPositiveButton(R.string.ayuda_ok, null)
                        .show();
                return true;
            case R.id.google:
                abreLoginActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void abreLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    public void cerrarApp() {
        finish();
    }

    public boolean leerSuscripcionLocalmente() {
        // SI forces Pro on and NO forces it off. Any other value falls back to the flag that
        // botonDeSuscripcionPulsado last stored, which is false until the first store.
        switch (Constants.FORZAR_PREMIUM) {
            case SI:
                return true;
            case NO:
                return false;
            default:
                return getSharedPreferences(String.valueOf(R.string.sharedPreferencesParaSuscripcion), MODE_PRIVATE)
                        .getBoolean("esPRO", false);
        }
    }

    // Pregunta a la tienda por la suscripción Pro y guarda su respuesta donde la lee la app
    public void botonDeSuscripcionPulsado() {
        // Stores the store's answer under "esPRO" in the same file and key that
        // leerSuscripcionLocalmente reads, so that reader reflects the most recent check.
        boolean esPRO = PlayStoreBilling.estaSuscrito(this, Constants.VERSION_PRO);
        getSharedPreferences(String.valueOf(R.string.sharedPreferencesParaSuscripcion), MODE_PRIVATE)
                .edit().putBoolean("esPRO", esPRO).apply();
    }
}
