/*
 * Keeps the same fichajes schema as the main clock helper, but in a separate SQLite file,
 * taiymingUltimoFichaje.db, with its own version counter. onCreate builds the table on first open,
 * and onUpgrade runs only once DATABASE_VERSION is raised above the stored version.
 */
package com.lanlador.taiymingAndroid.CAPA_DATOS;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class EventDataSQLHelper_UltimoFichaje extends SQLiteOpenHelper {
    /**
     * At 1, a freshly created file is already current, so onUpgrade is not invoked until this
     * number is increased.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "taiymingUltimoFichaje.db";
    public static final String TABLE = "fichajes";
    //defino los campos
    public static final String FECHA = "fecha";
    public static final String HORA = "hora";
    public static final String TIPO = "tipo";
    public static final String EXPORTADO = "exportado";
    public static final String COMENTARIOS = "comentarios";
    public static final String AUTHOR = "author";


    public EventDataSQLHelper_UltimoFichaje(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //defino el string -> puedo añadir o quitar fields mas facilmente
        String query = "create table " + TABLE + "( " + "_id integer primary key autoincrement, " +
            AUTHOR + " text not null, " +
            FECHA + " text not null, " +
            HORA + " text not null, " +
            TIPO + " text not null, " +
            COMENTARIOS + " text, " + // puede ser null
            EXPORTADO + " text not null" +
        ");";
        Log.d("EventsData", "onCreate: " + query);
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //todas los casos, una vez ejecutados deben avanzar
        if(oldVersion >= newVersion){
            return;
        }

        String sql = null;

        // caso actual 1 -> 2
        if(oldVersion == 1) {
            sql = "";
        }

        if(oldVersion == 2) {
            sql = "";
        }

        Log.d("EventsData", "onUpgrade\t: " + sql);

        if(sql != null){
            db.execSQL(sql);
        }
    }

}
