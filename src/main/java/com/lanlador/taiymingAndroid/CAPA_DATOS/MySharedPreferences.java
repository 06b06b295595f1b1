/*
 * Wraps one private SharedPreferences file so the app reads and writes its settings by enum
 * constant. Every getter and put passes key.name() as the stored key, so a get finds exactly what
 * a matching put, or the settings screen, wrote under that name.
 */
package com.lanlador.taiymingAndroid.CAPA_DATOS;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;

/**
 * Preferencias de la aplicación, en el fichero que escribe SettingsFragment
 * (Constants.DEFAULT_SHARED_PREFERENCES_NAME); cada clave se guarda con el nombre de su Key.
 */
public class MySharedPreferences {

    /**
     * The constant names are the stored key strings, and the settings screen uses the same strings
     * (AjustesTest looks them up as "AUTO_EXPORTAR", "IDIOMA" and so on). Renaming a constant
     * leaves any value stored under the old name unread.
     */
    public enum Key {
        IDIOMA,
        CUENTA,
        LOGUEADOAHORA,
        AUTO_EXPORTAR,
        CERRAR_AL_FICHAR,
        MOSTRAR_AYUDAS,
        MINUTOS_DESCANSO,
        MS_DESCANSO,
        YA_SONO_FIN_DESAYUNO,
        TIPO_ULTIMO_FICHAJE,
        DATE_ULTIMO_FICHAJE
    }

    private final SharedPreferences preferences;

    private MySharedPreferences(Context context) {
        preferences = context.getSharedPreferences(Constants.DEFAULT_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on every call, with nothing cached here. Each wrapper opens the same
     * named file, so a value written through one wrapper is read back through another.
     */
    public static MySharedPreferences getInstance(Context context) {
        return new MySharedPreferences(context);
    }

    public String getString(Key key, String defValue) {
        return preferences.getString(key.name(), defValue);
    }

    public boolean getBoolean(Key key, boolean defValue) {
        return preferences.getBoolean(key.name(), defValue);
    }

    public long getLong(Key key, long defValue) {
        return preferences.getLong(key.name(), defValue);
    }

    // Un valor null borra la clave
    public void put(Key key, String value) {
        // apply() writes to disk in the background, but the in-memory map is updated at once, so a
        // get straight after a put already returns the new value.
        preferences.edit().putString(key.name(), value).apply();
    }

    public void put(Key key, boolean value) {
        preferences.edit().putBoolean(key.name(), value).apply();
    }

    public void put(Key key, long value) {
        preferences.edit().putLong(key.name(), value).apply();
    }
}
