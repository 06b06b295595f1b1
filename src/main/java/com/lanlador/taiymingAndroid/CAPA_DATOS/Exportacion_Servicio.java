/*
 * Queues clock-in and clock-out work and runs it on the background thread of a JobIntentService.
 * Each static start method packs its arguments into an Intent as an action string plus extras and
 * enqueues it under one job id. onHandleWork matches the action and calls a private handler.
 * Handlers either change two local SQLite tables and shared preferences, or POST URL-encoded form
 * data to endpoints under Constants.UrlBase and read the whole reply. Results go out as
 * BroadcastNotifier broadcasts, not return values. Adding a record can chain straight into an
 * export, and an export the server confirms empties the local table.
 */
package com.lanlador.taiymingAndroid.CAPA_DATOS;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.BroadcastNotifier;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Dia;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Fichaje;
import com.lanlador.taiymingAndroid.CAPA_PRESENTACION.widgets.InOutWidget;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.utiles;
import com.lanlador.taiymingAndroid.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

/**
 * {@link JobIntentService} que atiende en segundo plano las peticiones de fichaje,
 * la base de datos local y la comunicación con la nube.
 * <p>
 * helper methods.
 */
public class Exportacion_Servicio extends JobIntentService {
    // Acciones que puede realizar el servicio
    private static final String ACTION_EXPORTACION = "com.lanlador.taiymingAndroid.services.action.EXPORTACION";
    /**
     * Each action string is matched with equals in onHandleWork. An Intent whose action matches
     * none of them is ignored without any broadcast.
     */
    private static final String ACTION_BORRADO_TABLA_FICHAJES_LOCAL = "com.lanlador.taiymingAndroid.services.action.BORRADO_TABLA_FICHAJES_LOCAL";
    private static final String ACTION_AÑADE_FICHAJE = "com.lanlador.taiymingAndroid.services.action.AÑADE_FICHAJE";
    private static final String ACTION_CAMBIA_TIPO_FICHAJE = "com.lanlador.taiymingAndroid.services.action.CAMBIA_TIPO_FICHAJE";
    private static final String ACTION_OBTEN_DATOS_ULTIMO_FICHAJE = "com.lanlador.taiymingAndroid.services.action.OBTEN_DATOS_ULTIMO_FICHAJE";
    /**
     * The NUBE actions below only talk to the server. Of the actions above, only EXPORTACION does,
     * and AÑADE_FICHAJE when it chains into an export.
     */
    private static final String ACTION_NUBE_UPDATE_DIA = "com.lanlador.taiymingAndroid.services.action.ACTION_NUBE_UPDATE_DIA";
    private static final String ACTION_NUBE_UPDATE_FICHAJE = "com.lanlador.taiymingAndroid.services.action.ACTION_NUBE_UPDATE_FICHAJE";
    private static final String ACTION_NUBE_DELETE_FICHAJE = "com.lanlador.taiymingAndroid.services.action.ACTION_NUBE_DELETE_FICHAJE";
    private static final String ACTION_OBTEN_CADENA_TABLA_FICHAJES = "com.lanlador.taiymingAndroid.services.action.OBTEN_CADENA_TABLA_FICHAJES";
    private static final String ACTION_NUBE_OBTEN_CADENA_FICHAJES_PERIODO = "com.lanlador.taiymingAndroid.services.action.NUBE_OBTEN_CADENA_FICHAJES_PERIODO";
    private static final String ACTION_NUBE_TODOS_DATOS_PERIODO_GSON_NUBE = "com.lanlador.taiymingAndroid.services.action.ACTION_NUBE_TODOS_DATOS_PERIODO_GSON_NUBE";

    // Extra parameters, available through intent.getExtra()
    private static final String EXTRA_tablaFichajesLocal = "com.lanlador.taiymingAndroid.services.extra.tablaFichajesLocal";
    /**
     * The extra keys are shared between the start methods that write them and onHandleWork that
     * reads them. For example, EXTRA_sUsuario is used by several actions, so renaming one key
     * means changing both sides.
     */
    private static final String EXTRA_sUsuario = "com.lanlador.taiymingAndroid.services.extra.sUsuario";
    private static final String EXTRA_sFechaNormalizada = "com.lanlador.taiymingAndroid.services.extra.sFechaNormalizada";
    private static final String EXTRA_sHoraNormalizada = "com.lanlador.taiymingAndroid.services.extra.sHoraNormalizada";
    private static final String EXTRA_sTipoFichaje = "com.lanlador.taiymingAndroid.services.extra.sTipoFichaje";
    private static final String EXTRA_sComentarios = "com.lanlador.taiymingAndroid.services.extra.sComentarios";
    private static final String EXTRA_sYaExportado = "com.lanlador.taiymingAndroid.services.extra.sYaExportado";
    /**
     * This is the only boolean extra. onHandleWork reads it with a default of false, so an Intent
     * without it never triggers an export.
     */
    private static final String EXTRA_bExportarAhora = "com.lanlador.taiymingAndroid.services.extra.bExportarAhora";
    private static final String EXTRA_sCadena = "com.lanlador.taiymingAndroid.services.extra.sCadena";

    private static final String EXTRA_sFechaIni = "com.lanlador.taiymingAndroid.services.extra.sFechaIni";
    private static final String EXTRA_sFechaFin = "com.lanlador.taiymingAndroid.services.extra.sFechaFin";
    private static final String EXTRA_sFechaHora = "com.lanlador.taiymingAndroid.services.extra.sFechaHora";
    private static final String EXTRA_sEnviarPorEmail = "com.lanlador.taiymingAndroid.services.extra.sEnviarPorEmail";
    /**
     * The handler compares this value with FORMATO_RESPUESTA_SOLO_FICHAJES to choose which of two
     * broadcasts carries the server reply.
     */
    private static final String EXTRA_sFormatoRespuesta = "com.lanlador.taiymingAndroid.services.extra.sFormatoRespuesta";

    private static final String EXTRA_sHoraIni = "com.lanlador.taiymingAndroid.services.extra.sHoraIni";
    private static final String EXTRA_sDistribucion = "com.lanlador.taiymingAndroid.services.extra.sDistribucion";
    /**
     * The Gson extras hold the strings produced by utiles.ToGson. The handlers forward them to the
     * server without parsing them.
     */
    private static final String EXTRA_sGsonFichajeOriginal = "com.lanlador.taiymingAndroid.services.extra.sGsonFichajeOriginal";
    private static final String EXTRA_sGsonFichajeFinal = "com.lanlador.taiymingAndroid.services.extra.sGsonFichajeFinal";
    private static final String EXTRA_sGsonDia = "com.lanlador.taiymingAndroid.services.extra.sGsonDia";
    /**
     * JobIntentService expects the same job id for all work enqueued for one service class, so
     * every start method reaches the framework through enqueueWork below with this value.
     */
    static final int JOB_ID = 1001;

    /**
     * All start methods funnel through here. JobIntentService handles queued work one item at a
     * time on a background thread, so the handlers in this class never overlap each other.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, Exportacion_Servicio.class, JOB_ID, work);
    }

    /**
     * Starts this service to perform action ExportacionALaWeb with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startActionExportacion(Context context, String sUsuario) {
        // Only the user goes with this request. onHandleWork runs the export with notifications
        // turned on.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_EXPORTACION);
        intent.putExtra(EXTRA_sUsuario, sUsuario);
        enqueueWork(context, intent);
    }

    /**
     * Starts this service to perform action BORRADO_TABLA_FICHAJES_LOCAL with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startActionBorradoTablaLocal(Context context, String tablaFichajesLocal) {
        // The value is a table name, and the handler passes it unchanged to deleteAll.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_BORRADO_TABLA_FICHAJES_LOCAL);
        intent.putExtra(EXTRA_tablaFichajesLocal, tablaFichajesLocal);
        enqueueWork(context, intent);
    }

    /**
     * Starts this service to perform action CAMBIA_TIPO_FICHAJE with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startActionCambiaTipoFichaje(Context context, String sTipoFichaje) {
        // Touches only preferences and the broadcast; the database is not changed for this action.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_CAMBIA_TIPO_FICHAJE);
        intent.putExtra(EXTRA_sTipoFichaje, sTipoFichaje);
        enqueueWork(context, intent);
    }

    /**
     * Starts this service to perform action OBTEN_DATOS_ULTIMO_FICHAJE_LOCAL with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startActionObtenDatosUltimoFichajeLocal(Context context) {
        // Takes no extras; the handler reads the single-row last-record table.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_OBTEN_DATOS_ULTIMO_FICHAJE);
        enqueueWork(context, intent);
    }

    /**
     * Starts this service to perform action OBTEN_CADENA_DE_FICHAJES_LOCAL with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void startActionObtenCadenaDeFichajesLocal(Context context) {
        // Takes no extras; the handler broadcasts the readable form of the local table.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_OBTEN_CADENA_TABLA_FICHAJES);
        enqueueWork(context, intent);
    }


    /**
     * Starts this service to perform action AÑADE_FICHAJE with the given parameters. If
     * the service is already performing a task this action will be queued.
     *
     * @see JobIntentService
     */
    public static void  startActionAñadeFichajeLocalmenteYExportaSegunConfiguracion(Context context,
                                                                                    String sUsuario,
                                                                                    String sFechaNormalizada,
                                                                                    String sHoraNormalizada,
                                                                                    String sTipoFichaje,
                                                                                    String sComentarios,
                                                                                    String sYaExportado,
                                                                                    boolean bExportarAhora) {
        // sYaExportado is stored unchanged in the EXPORTADO column. bExportarAhora decides whether
        // an export follows the insert within the same job.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_AÑADE_FICHAJE);
        intent.putExtra(EXTRA_sUsuario, sUsuario);
        intent.putExtra(EXTRA_sFechaNormalizada, sFechaNormalizada);
        intent.putExtra(EXTRA_sHoraNormalizada, sHoraNormalizada);
        intent.putExtra(EXTRA_sTipoFichaje, sTipoFichaje);
        intent.putExtra(EXTRA_sComentarios, sComentarios);
        intent.putExtra(EXTRA_sYaExportado, sYaExportado);
        intent.putExtra(EXTRA_bExportarAhora, bExportarAhora);
        enqueueWork(context, intent);
    }


    /**
     * Ficha con la fecha y hora actuales, con el tipo contrario al del último fichaje,
     * y exporta según la configuración.
     * @param context
     */
    public static void startActionFichayExportaConFechaHoraActual(Context context) {
        // Unlike the other start methods, this one does work on the caller's thread (preferences,
        // clock, vibration) before queueing the add.
        MySharedPreferences mySharedPreferences = MySharedPreferences.getInstance(context);
        String sTipoUltimoFichaje = mySharedPreferences.getString(MySharedPreferences.Key.TIPO_ULTIMO_FICHAJE, Constants.FICHADO_SALIDA); //si en preferencias no existe fichaje porque nunca has fichado --> "1" (salida)

        Log.d("servicio", "startActionFichayExportaConFechaHoraActual");
        // The Calendar uses the device's default time zone, so the stored time is local wall-clock
        // time.
        Calendar calendario = Calendar.getInstance();
        int year, month, day, hour, minute;
        year = calendario.get(Calendar.YEAR);
        month = calendario.get(Calendar.MONTH);
        day = calendario.get(Calendar.DAY_OF_MONTH);
        hour = calendario.get(Calendar.HOUR_OF_DAY);
        minute = calendario.get(Calendar.MINUTE);
        String sYear, sMonth, sDay, sHour, sMinute;
        sYear = String.valueOf(year);
        // Calendar.MONTH counts from 0, so March comes back as 2 and becomes "03" after adding one
        // and padding.
        sMonth = String.valueOf(month+1);
        sDay = String.valueOf(day);
        sHour = String.valueOf(hour);
        sMinute = String.valueOf(minute);
        // Each field is zero-padded to two digits so the strings keep a fixed width. For example,
        // hour 7 and minute 5 give "07:05".
        if (month+1 < 10) sMonth = "0" + sMonth;
        if (day < 10) sDay = "0" + sDay;
        if (hour < 10) sHour = "0" + sHour;
        if (minute < 10) sMinute = "0" + sMinute;
        // The date is built as year/month/day with slashes, and the time as 24-hour hours:minutes.
        String fechaNormalizada = sYear + "/" + sMonth + "/" + sDay;
        String strHora = sHour + ":" + sMinute;

        //El tipo de fichaje se invierte respecto al valor del último ("0" entrada, "1" salida)
        if (sTipoUltimoFichaje.equalsIgnoreCase(Constants.FICHADO_ENTRADA)) sTipoUltimoFichaje = Constants.FICHADO_SALIDA;
        else sTipoUltimoFichaje = Constants.FICHADO_ENTRADA;

        //Querremos pillar el usuario que esté logueado
        String sCuenta = mySharedPreferences.getString(MySharedPreferences.Key.CUENTA, null);
        // Returning here skips both the enqueue and the vibration, so the user gets no record and
        // no feedback.
        if (sCuenta == null) {
            //No has definido tu cuenta en Preferencias
            return;
        }
        // A record made this way always has an empty comment and is marked as not exported.
        // AUTO_EXPORTAR defaults to true, so with no preference set it exports right away.
        startActionAñadeFichajeLocalmenteYExportaSegunConfiguracion(context,
                sCuenta, fechaNormalizada, strHora,
                sTipoUltimoFichaje, "", Constants.YA_EXPORTADO_FALSO,
                mySharedPreferences.getBoolean(MySharedPreferences.Key.AUTO_EXPORTAR, true));

        // The 500 ms vibration runs as soon as the work is queued, before the insert happens. It
        // confirms the request, not that the record was stored.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    }


    /**
     * Pide a la nube la cadena de fichajes del periodo indicado.
     */

    public static void startAction_NUBE_RecibeCadenaFichajesPeriodo(Context context, String sUsuario, String sFechaIni, String sFechaFin, String sEnviarPorEmail, String sFormatoRespuesta) {
        // The period bounds, email flag and response format are forwarded as strings. The handler
        // URL-encodes each one as a form field.
        Intent intent = new Intent(context, Exportacion_Servicio.class);

        intent.setAction(ACTION_NUBE_OBTEN_CADENA_FICHAJES_PERIODO);
        intent.putExtra(EXTRA_sUsuario,sUsuario);
        intent.putExtra(EXTRA_sFechaIni, sFechaIni);
        intent.putExtra(EXTRA_sFechaFin, sFechaFin);
        intent.putExtra(EXTRA_sEnviarPorEmail, sEnviarPorEmail);
        intent.putExtra(EXTRA_sFormatoRespuesta, sFormatoRespuesta);
        enqueueWork(context, intent);
    }


    /**
     * Pide a la nube todos los datos del periodo indicado en formato Gson.
     */

    public static void startAction_NUBE_RecibeTodosDatosPeriodoGson(Context context, String sUsuario, String sFechaIni, String sFechaFin, String sHoraIni, String sEnviarPorEmail) {
        // Same as the request above, plus a start time. There is no response-format extra, because
        // this reply always goes out on a single broadcast.
        Intent intent = new Intent(context, Exportacion_Servicio.class);

        intent.setAction(ACTION_NUBE_TODOS_DATOS_PERIODO_GSON_NUBE);
        intent.putExtra(EXTRA_sUsuario,sUsuario);
        intent.putExtra(EXTRA_sFechaIni, sFechaIni);
        intent.putExtra(EXTRA_sFechaFin, sFechaFin);
        intent.putExtra(EXTRA_sHoraIni, sHoraIni);
        intent.putExtra(EXTRA_sEnviarPorEmail, sEnviarPorEmail);
        enqueueWork(context, intent);

    }

    /**
     * Starts this service to perform action ACTION_NUBE_UPDATE_FICHAJE con los parametros pasados
     *
     * @see JobIntentService
     */
    public static void startActionNUBE_Update_Fichaje(Context context, Fichaje fichajeOriginal, Fichaje fichajeFinal) {
        // Both records are serialised here on the caller's thread, so the Intent carries only
        // strings.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_NUBE_UPDATE_FICHAJE);

        intent.putExtra(EXTRA_sGsonFichajeOriginal, utiles.ToGson(fichajeOriginal));
        intent.putExtra(EXTRA_sGsonFichajeFinal, utiles.ToGson(fichajeFinal));
        enqueueWork(context, intent);
    }

    /**
     * Starts this service to perform action ACTION_NUBE_DELETE_FICHAJE con los parametros pasados
     *
     * @see JobIntentService
     */
    public static void startActionNUBE_Delete_Fichaje(Context context, Fichaje fichajeOriginal) {
        // Only the original record is sent; the server is expected to find it from that data.
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_NUBE_DELETE_FICHAJE);

        intent.putExtra(EXTRA_sGsonFichajeOriginal, utiles.ToGson(fichajeOriginal));
        enqueueWork(context, intent);
    }



    /**
     * Starts this service to perform action ACTION_NUBE_UPDATE_DIA con los parametros pasados
     * @see JobIntentService
     */
    public static void startActionNUBE_Update_Dia(Context context, Dia diaOriginal) {
        // The day object is serialised on the caller's thread and sent as the single form field
        // "dia".
        Intent intent = new Intent(context, Exportacion_Servicio.class);
        intent.setAction(ACTION_NUBE_UPDATE_DIA);
        intent.putExtra(EXTRA_sGsonDia, utiles.ToGson(diaOriginal));
        enqueueWork(context, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A null Intent or an unknown action ends the job without doing anything.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_EXPORTACION.equals(action)) {
                final String sUsuario = intent.getStringExtra(EXTRA_sUsuario);
                // A direct export request shows notifications. When handleActionAñadeFichaje
                // chains into an export, it passes false instead.
                handleActionExportacion(sUsuario, true);
            } else if (ACTION_BORRADO_TABLA_FICHAJES_LOCAL.equals(action)) {
                final String tablaFichajesLocal = intent.getStringExtra(EXTRA_tablaFichajesLocal);
                // A direct delete request always broadcasts its own result.
                handleActionBorradoTablaLocal(tablaFichajesLocal, true);
            }  else if (ACTION_AÑADE_FICHAJE.equals(action)) {
                final String sUsuario = intent.getStringExtra(EXTRA_sUsuario);
                final String sFechaNormalizada = intent.getStringExtra(EXTRA_sFechaNormalizada);
                final String sHoraNormalizada = intent.getStringExtra(EXTRA_sHoraNormalizada);
                final String sTipoFichaje = intent.getStringExtra(EXTRA_sTipoFichaje);
                final String sComentarios = intent.getStringExtra(EXTRA_sComentarios);
                final String sYaExportado = intent.getStringExtra(EXTRA_sYaExportado);
                // A missing extra counts as false, so no export follows the insert.
                boolean bExportarAhora = intent.getBooleanExtra(EXTRA_bExportarAhora, false);
                handleActionAñadeFichaje(sUsuario, sFechaNormalizada, sHoraNormalizada, sTipoFichaje, sComentarios, sYaExportado, bExportarAhora);
            } else if (ACTION_CAMBIA_TIPO_FICHAJE.equals(action)) {
                final String sTipoFichaje = intent.getStringExtra(EXTRA_sTipoFichaje);
                handleActionCambiaTipoFichaje(sTipoFichaje);
            } else if (ACTION_OBTEN_DATOS_ULTIMO_FICHAJE.equals(action)) {
                handleActionObtenDatosUltimoFichaje();
            } else if (ACTION_OBTEN_CADENA_TABLA_FICHAJES.equals(action)) {
                handleActionObtenCadenaTablaFichajes();
            } else if (ACTION_NUBE_OBTEN_CADENA_FICHAJES_PERIODO.equals(action)) {
                final String sUsuario = intent.getStringExtra(EXTRA_sUsuario);
                final String sFechaIni = intent.getStringExtra(EXTRA_sFechaIni);
                final String sFechaFin = intent.getStringExtra(EXTRA_sFechaFin);
                final String sEnviarPorEmail = intent.getStringExtra(EXTRA_sEnviarPorEmail);
                final String sFormatoRespuesta = intent.getStringExtra(EXTRA_sFormatoRespuesta);
                handleNUBE_RecibeCadenaFichajesPeriodo(sUsuario, sFechaIni, sFechaFin, sEnviarPorEmail, sFormatoRespuesta);
            } else if (ACTION_NUBE_TODOS_DATOS_PERIODO_GSON_NUBE.equals(action)){
                final String sUsuario = intent.getStringExtra(EXTRA_sUsuario);
                final String sFechaIni = intent.getStringExtra(EXTRA_sFechaIni);
                final String sFechaFin = intent.getStringExtra(EXTRA_sFechaFin);
                final String sHoraIni = intent.getStringExtra(EXTRA_sHoraIni);
                final String sEnviarPorEmail = intent.getStringExtra(EXTRA_sEnviarPorEmail);
                handleNUBE_RecibeTodosDatosPeriodoGson(sUsuario, sFechaIni, sFechaFin, sHoraIni, sEnviarPorEmail);

            } else if (ACTION_NUBE_DELETE_FICHAJE.equals(action)){
                final String sGsonFichajeOriginal = intent.getStringExtra(EXTRA_sGsonFichajeOriginal);
                handleNUBE_Delete_Fichaje(sGsonFichajeOriginal);

            } else if (ACTION_NUBE_UPDATE_FICHAJE.equals(action)){
                final String sGsonFichajeOriginal = intent.getStringExtra(EXTRA_sGsonFichajeOriginal);
                final String sGsonFichajeFinal = intent.getStringExtra(EXTRA_sGsonFichajeFinal);
                handleNUBE_Update_Fichaje(sGsonFichajeOriginal, sGsonFichajeFinal);
            } else if (ACTION_NUBE_UPDATE_DIA.equals(action)){
                final String sGsonDiaFinal = intent.getStringExtra(EXTRA_sGsonDia);
                handleNUBE_Update_Dia(sGsonDiaFinal);
            }
        }
    }



    /**
     * Envía a la nube los fichajes de la tabla local; si el servidor responde EXPORTADO_OK
     * se borra la tabla local.
     */
    private void handleActionExportacion(String sUsuario, boolean bMostrarNotificaciones) {
        // The distribution label depends on the esPRO flag in this preferences file:
        // Android_premium when it is true, Android_lite when it is false or absent.
        SharedPreferences shared = getSharedPreferences(String.valueOf(R.string.sharedPreferencesParaSuscripcion),MODE_PRIVATE);
        boolean esPROSubscrito = shared.getBoolean("esPRO",false);
        String sDistribucion = "Android_lite";
        if (esPROSubscrito) sDistribucion = "Android_premium";

        // This starts as undefined and stays that way when the server answers with a prefix not
        // checked below.
        int iErrorMostrarNotificaciones = Constants.RESULTADO_ERROR_INDEFINIDO;
        // The whole local table is sent in export format, so every row is sent on each export, not
        // just the ones marked as not exported.
        String sCadenaFichajes = ObtenCadenaTablaFichajes(true); //Esa cadena es la que llega al servidor

        String respuesta = "";
        try {
            // Every key and value is URL-encoded as UTF-8. If sUsuario is null, URLEncoder.encode
            // throws, and the catch below reports it as a connection error.
            String data = URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(sUsuario, "UTF-8");
            data += "&" + URLEncoder.encode("pin", "UTF-8") + "=" + URLEncoder.encode("$$logueado$$", "UTF-8");
            data += "&" + URLEncoder.encode("sistema", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            data += "&" + URLEncoder.encode("distribucion", "UTF-8") + "=" + URLEncoder.encode(sDistribucion, "UTF-8");
            data += "&" + URLEncoder.encode("cadena", "UTF-8") + "=" + URLEncoder.encode(sCadenaFichajes, "UTF-8");

            // setDoOutput(true) makes the HTTP connection send a POST with the form body that is
            // written next.
            URL url = new URL(Constants.UrlBase + "/ImportaFichajes");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            // Short timeouts keep a slow server from holding up the queue. Later jobs wait until
            // this one finishes.
            conn.setConnectTimeout(Constants.CONNECT_TIMEOUT_SHORT);
            conn.setReadTimeout(Constants.CONNECT_READ_TIMEOUT_SHORT);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            // The writer uses the platform charset, but the body is pure ASCII after URL encoding,
            // so the bytes are the same either way.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write( data );
            wr.flush();
            // getInputStream sends the request and waits for the reply. An HTTP error status makes
            // it throw, which ends in the connection-error branch.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            // readLine drops line breaks and the lines are joined with no separator. Only the
            // start of the joined reply is checked below.
            while ((line = reader.readLine()) != null) {
                respuesta = respuesta.concat(line);
            }
            wr.close();
            reader.close();
        } catch (Exception e) {
            // Any exception, including a timeout or a bad URL, replaces the reply with the
            // exception text and marks a connection error.
            respuesta = e.toString();
            iErrorMostrarNotificaciones = Constants.RESULTADO_ERROR_CONEXION;
        }

        // The connection error is checked first and this branch is empty on purpose, so exception
        // text is never matched against the server prefixes below.
        if (iErrorMostrarNotificaciones == Constants.RESULTADO_ERROR_CONEXION) { //error de conexión: se notifica tal cual

        } else if (respuesta.startsWith("EXPORTADO_OK")) {
            iErrorMostrarNotificaciones = Constants.RESULTADO_EXITO;
            // The local table is cleared only after the server confirms. The flag false means the
            // deletion broadcasts nothing, and only the export result below goes out.
            handleActionBorradoTablaLocal(EventDataSQLHelper.TABLE, false);
        } else if (respuesta.startsWith("ERROR01") || respuesta.startsWith("ERROR02")) {
            iErrorMostrarNotificaciones = Constants.RESULTADO_ERROR_USUARIO_NO_VALIDO;
        }
        BroadcastNotifier bn = new BroadcastNotifier(this);
        // The export result is always broadcast. The flag only controls whether the receiver
        // should show a notification.
        bn.broadcastIntentConResultadoExportacion(iErrorMostrarNotificaciones, bMostrarNotificaciones);
    }

    private void handleActionBorradoTablaLocal(String tableName, boolean mostrarNotificacion) {
        // This starts as a delete error and switches to success only if deleteAll returns
        // normally. Exceptions are swallowed, so failure shows up only in this code.
        int iErrorMostrarNotificaciones = Constants.RESULTADO_ERROR_BORRADO_FICHAJES;
        try {
            EventDataSQLHelper eventDataSQLHelper = new EventDataSQLHelper(this);
            eventDataSQLHelper.deleteAll(tableName);
            iErrorMostrarNotificaciones = Constants.RESULTADO_EXITO_BORRADO_FICHAJES; //significa que se ha borrado bien de la tabla local
        } catch (Exception e) {
        }
        // When called from the export path this is false, so a successful export produces one
        // broadcast instead of two.
        if (mostrarNotificacion){
            BroadcastNotifier bn = new BroadcastNotifier(this);
            bn.broadcastIntentConResultadoExportacion(iErrorMostrarNotificaciones, true);
        }
    }

    /**
     * Difunde la fecha y hora del último fichaje ("fecha hora") y su tipo.
     * Si no existe envía los valores para que la función de broadcast ponga el texto
     * de "sin registro previo"
     */
    private void handleActionObtenDatosUltimoFichaje() {
        EventDataSQLHelper_UltimoFichaje ultimoFicha = new EventDataSQLHelper_UltimoFichaje(this);
        SQLiteDatabase mDatabase = ultimoFicha.getReadableDatabase();
        // A query with no selection reads all rows. After an add, this table holds just one row,
        // because the add clears it before inserting.
        Cursor cursor = mDatabase.query(EventDataSQLHelper_UltimoFichaje.TABLE,null,null,null,null,null,null);

        String sStrDatoVisible = null, sTipoFichaje = null, sFecha = null, sHora = null;
        // With several rows, the last one read wins. Columns are read by position (2 for date, 3
        // for time, 4 for type), so this depends on the table's column order.
        while (cursor.moveToNext()) {
            sFecha = cursor.getString(2);
            sHora = cursor.getString(3);

            sTipoFichaje = cursor.getString(4);
        }
        cursor.close();
        mDatabase.close();

        // With no rows, the fields stay null and this would build "null null". The check below
        // replaces it whenever the type is null.
        sStrDatoVisible = sFecha + " " + sHora;
        // A row whose type column is null is also treated as "no previous record", even if it has
        // a date and time.
        if (sTipoFichaje == null) {
            sStrDatoVisible = Constants.VALOR_SIN_DEFINIR;
            sTipoFichaje = Constants.VALOR_SIN_DEFINIR;
        }

        BroadcastNotifier bn = new BroadcastNotifier(this);
        bn.broadcastIntentDatosUltimoFichaje(sStrDatoVisible, sTipoFichaje); //lo envío como strings, lo compararemos en el receptor
    }


    /**
     * Difunde la tabla de fichajes local en formato legible
     */
    private void handleActionObtenCadenaTablaFichajes() {
        BroadcastNotifier bn = new BroadcastNotifier(this);
        // Passing false makes the same builder return the readable form instead of the export
        // form.
        bn.broadcastIntentCadenaFichajes(ObtenCadenaTablaFichajes(false));
    }

    /**
     * Generamos la cadena de la tabla de fichajes: para el servidor si bParaExportar, si no en texto legible
     */
    private String ObtenCadenaTablaFichajes(boolean bParaExportar) {
        // The chosen language is applied to the resources so that getText below returns entry and
        // exit labels in that language. The value "default" keeps the current locale.
        String idioma = MySharedPreferences.getInstance(this).getString(MySharedPreferences.Key.IDIOMA, "default");
        Locale locale =null;
        if (idioma.equalsIgnoreCase("default")) locale = Locale.getDefault();
        else locale = new Locale(idioma);
        // Locale.setDefault changes the default for the whole process. The NUBE handlers later
        // read Locale.getDefault, so after this call they send the language chosen here.
        Locale.setDefault(locale);
        Resources resources = getResources();
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        EventDataSQLHelper eventDataSQLHelper = new EventDataSQLHelper(this);
        SQLiteDatabase mDatabase = eventDataSQLHelper.getWritableDatabase();
        Cursor cursor = mDatabase.query(EventDataSQLHelper.TABLE,null,null,null,null,null,null);
        // Both forms are built in one pass over the cursor, and only the one the caller asked for
        // is returned.
        StringBuilder strBuff = new StringBuilder("");
        StringBuilder strNegocio = new StringBuilder("");
        while (cursor.moveToNext()) {
            String sFecha = cursor.getString(2);
            String sHora = cursor.getString(3);
            String sTipo = cursor.getString(4);
            String sComentario = cursor.getString(5);
            // Each of the four fields is followed by separadorCampos, and each record ends with
            // separadorFichajes. So a record ends with a field separator immediately followed by
            // the record separator.
            strBuff.append(sFecha);  strBuff.append(Constants.separadorCampos);
            strBuff.append(sHora); strBuff.append(Constants.separadorCampos);
            strBuff.append(sTipo); strBuff.append(Constants.separadorCampos);
            strBuff.append(sComentario); strBuff.append(Constants.separadorCampos);
            strBuff.append(Constants.separadorFichajes);

            // The type is compared ignoring case, and any value other than FICHADO_ENTRADA is
            // labelled as an exit. A null type column would throw here.
            if (sTipo.equalsIgnoreCase(Constants.FICHADO_ENTRADA)) strNegocio.append(getText(R.string.sTextoEntrada)); else strNegocio.append(getText(R.string.sTextoSalida));
            // Each readable line comes out as label, space, date, time and comment, each followed
            // by ", ", then a newline. So the comment is always followed by a trailing ", ".
            strNegocio.append(" "); strNegocio.append(sFecha);
            strNegocio.append(", ");
            strNegocio.append(sHora);
            strNegocio.append(", ");
            strNegocio.append(sComentario);
            strNegocio.append(", ");
            strNegocio.append("\n");
        }
        cursor.close();
        mDatabase.close();
        eventDataSQLHelper.close();

        // An empty table gives an empty string in both formats. An export then sends an empty
        // cadena field.
        if (bParaExportar) return strBuff.toString();
        return strNegocio.toString();
    }

    private void handleActionAñadeFichaje(String sUsuario, String sFechaNormalizada, String sHoraNormalizada, String sTipoFichaje, String sComentarios, String sYaExportado, boolean bExportarAhora) {
        EventDataSQLHelper eventDataSQLHelper = new EventDataSQLHelper(this);
        EventDataSQLHelper_UltimoFichaje eventDataSQLHelperUltimoFichaje = new EventDataSQLHelper_UltimoFichaje(this);

        // Both databases are opened before the insert so the last-record table can be replaced
        // right after the main insert succeeds.
        SQLiteDatabase db = eventDataSQLHelper.getWritableDatabase();
        SQLiteDatabase dbUltimo = eventDataSQLHelperUltimoFichaje.getWritableDatabase();

        // The same ContentValues is inserted into both tables, so the last-record table must
        // accept the same column names as the main table.
        ContentValues values = new ContentValues();
        values.put(EventDataSQLHelper.AUTHOR, sUsuario);
        values.put(EventDataSQLHelper.FECHA, sFechaNormalizada);
        values.put(EventDataSQLHelper.HORA, sHoraNormalizada);
        values.put(EventDataSQLHelper.TIPO, sTipoFichaje);
        values.put(EventDataSQLHelper.COMENTARIOS, sComentarios);
        values.put(EventDataSQLHelper.EXPORTADO, sYaExportado);

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that value drives
        // the branch below.
        long newRowId = db.insert(EventDataSQLHelper.TABLE, null, values);
        db.close();
        eventDataSQLHelper.close();

        int resultadoDeAñadir = Constants.RESULTADO_ERROR_INDEFINIDO;
        if (newRowId != -1) {
            // The preferences are updated only after the main insert succeeds. DATE_ULTIMO_FICHAJE
            // holds date and time joined by one space, the same shape the last-record broadcast
            // uses.
            MySharedPreferences.getInstance(this).put(MySharedPreferences.Key.TIPO_ULTIMO_FICHAJE, sTipoFichaje);
            MySharedPreferences.getInstance(this).put(MySharedPreferences.Key.DATE_ULTIMO_FICHAJE, sFechaNormalizada + " " + sHoraNormalizada);

            //En la tabla del último fichaje solo se guarda el fichaje recién añadido
            dbUltimo.delete(EventDataSQLHelper_UltimoFichaje.TABLE, null, null);

            // Success needs both inserts. If the main insert works but this one fails, the row and
            // preferences are already saved, yet the broadcast reports an undefined error.
            newRowId = dbUltimo.insert(EventDataSQLHelper_UltimoFichaje.TABLE, null, values);
            if (newRowId != -1) {
                resultadoDeAñadir = Constants.RESULTADO_EXITO;
            }
        } else {
            // On failure, the broadcast carries VALOR_SIN_DEFINIR in place of the date and type.
            // The receiver can tell from that, as well as from the result code.
            sFechaNormalizada = Constants.VALOR_SIN_DEFINIR;
            sTipoFichaje = Constants.VALOR_SIN_DEFINIR;
        }
        dbUltimo.close();
        eventDataSQLHelperUltimoFichaje.close();

        BroadcastNotifier bn = new BroadcastNotifier(this);
        // Only the date goes with this broadcast, not the time.
        bn.broadcastIntentConResultadoDeAñadeFichaje(resultadoDeAñadir, sFechaNormalizada, sTipoFichaje);
        // Widgets are refreshed whether or not the insert worked, so they re-read the state in
        // either case.
        actualizarWidgets(this);
        // The export runs inside this same job after the insert, so the exported string already
        // includes the new row. Notifications are off for this chained call.
        if (bExportarAhora) handleActionExportacion(sUsuario, false);
    }

    private void handleActionCambiaTipoFichaje(String sTipoFichaje) {
        // The value is stored without any check. Because
        // startActionFichayExportaConFechaHoraActual inverts this preference, it decides the type
        // of the next quick record.
        MySharedPreferences.getInstance(this).put(MySharedPreferences.Key.TIPO_ULTIMO_FICHAJE, sTipoFichaje);

        BroadcastNotifier bn = new BroadcastNotifier(this);
        bn.broadcastIntentConResultadoDeCambiaTipoFichaje(sTipoFichaje); //ya queda escrito el dato, ahora hay que mandarlo a actualizar en la pantalla graficamente

        actualizarWidgets(this);
    }

    /**
     * Queues work on the widget's own service with pulsadoFichaje set to false. Both handlers
     * above call it with the service itself as the context.
     */
    public void actualizarWidgets(Context context) {
        Intent intent = new Intent(context, InOutWidget.InOutService.class);
        intent.putExtra("pulsadoFichaje", false);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        InOutWidget.InOutService.enqueueWork(context, intent);
    }



    /*
     * Pide a la nube la cadena de fichajes del periodo y la difunde
     * según el formato de respuesta pedido.
     */
    private void handleNUBE_RecibeCadenaFichajesPeriodo(String sUsuario, String sFechaIni, String sFechaFin, String sEnviarPorEmail, String sFormatoRespuesta) {
        String respuesta = "";
        String versionCode = utiles.getVersionCode(this);
        // This starts as a connection error and becomes success only after the whole reply has
        // been read without an exception.
        int iErrorMostrarNotificaciones = Constants.RESULTADO_ERROR_CONEXION;
        try {
            String data = URLEncoder.encode("author", "UTF-8") + "=" + URLEncoder.encode(sUsuario, "UTF-8");
            data += "&" + URLEncoder.encode("pin", "UTF-8") + "=" + URLEncoder.encode("$$logueado$$", "UTF-8");
            data += "&" + URLEncoder.encode("sistema", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            // The distribution label here comes from a string resource, not from the esPRO flag
            // that the export uses.
            data += "&" + URLEncoder.encode("distribucion", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.distribucion), "UTF-8");

            // This reads the process default, which ObtenCadenaTablaFichajes may already have
            // changed to the language set in the app's preferences.
            Locale locale = Locale.getDefault();
            data += "&" + URLEncoder.encode("locale", "UTF-8") + "=" + URLEncoder.encode(locale.toString(), "UTF-8");

            data += "&" + URLEncoder.encode("fechaIni", "UTF-8") + "=" + URLEncoder.encode(sFechaIni, "UTF-8");
            data += "&" + URLEncoder.encode("fechaFin", "UTF-8") + "=" + URLEncoder.encode(sFechaFin, "UTF-8");
            data += "&" + URLEncoder.encode("versionCode", "UTF-8") + "=" + URLEncoder.encode(versionCode, "UTF-8");
            data += "&" + URLEncoder.encode("enviarComoEmail", "UTF-8") + "=" + URLEncoder.encode(sEnviarPorEmail, "UTF-8");
            data += "&" + URLEncoder.encode("devolverComoTexto", "UTF-8") + "=" + URLEncoder.encode(sFormatoRespuesta, "UTF-8");

            // Long timeouts are used for this request only; the other requests use the short ones.
            URL url = new URL(Constants.UrlBase + "/MovilEstadMensual");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(Constants.CONNECT_TIMEOUT_LONG);
            conn.setReadTimeout(Constants.CONNECT_READ_TIMEOUT_LONG);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Unlike the other requests, the lines are kept separate with "\n". The trailing
                // one is cut below, so a reply read as "a\nb\n" becomes "a\nb".
                respuesta = respuesta.concat(line + "\n");
            }
            wr.close();
            reader.close();
            iErrorMostrarNotificaciones = Constants.RESULTADO_EXITO;
        } catch (Exception e) {
            // On any failure, receivers get the literal "ERROR" together with the connection-error
            // code.
            respuesta = "ERROR";
        }

        if (respuesta.endsWith("\n")) {
            respuesta = respuesta.substring(0, respuesta.length() - 1);
        }
        BroadcastNotifier bn = new BroadcastNotifier(this);
        // The requested format only chooses which broadcast carries the reply; the reply itself is
        // not parsed here.
        if (sFormatoRespuesta.equalsIgnoreCase(Constants.FORMATO_RESPUESTA_SOLO_FICHAJES)) {
            bn.broadcastIntentConResultadoDeRecibeCadenaFichajesDelDia (respuesta, iErrorMostrarNotificaciones);
        } else {
            bn.broadcastIntentConResultadoDeRecibeCadenaFichajesPeriodo(respuesta, iErrorMostrarNotificaciones);
        }
    }


    /*
     * Pide a la nube todos los datos del periodo en formato Gson y los difunde.
     */
    private void handleNUBE_RecibeTodosDatosPeriodoGson(String sUsuario, String sFechaIni, String sFechaFin, String sHoraIni, String sEnviarPorEmail) {
        String respuesta = "";
        String versionCode = utiles.getVersionCode(this);
        // This starts as success and changes only on an exception. The reply content is never
        // checked, so any complete reply counts as success.
        int iError = Constants.RESULTADO_EXITO;
        try {
            // Unlike the other period request, no pin field is sent, and a start time is added.
            String data = URLEncoder.encode("author", "UTF-8") + "=" + URLEncoder.encode(sUsuario, "UTF-8");
            data += "&" + URLEncoder.encode("sistema", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            data += "&" + URLEncoder.encode("distribucion", "UTF-8") + "=" + URLEncoder.encode(getString(R.string.distribucion), "UTF-8");

            Locale locale = Locale.getDefault();
            data += "&" + URLEncoder.encode("locale", "UTF-8") + "=" + URLEncoder.encode(locale.toString(), "UTF-8");

            data += "&" + URLEncoder.encode("fechaIni", "UTF-8") + "=" + URLEncoder.encode(sFechaIni, "UTF-8");
            data += "&" + URLEncoder.encode("fechaFin", "UTF-8") + "=" + URLEncoder.encode(sFechaFin, "UTF-8");
            data += "&" + URLEncoder.encode("horaIni", "UTF-8") + "=" + URLEncoder.encode(sHoraIni, "UTF-8");
            data += "&" + URLEncoder.encode("versionCode", "UTF-8") + "=" + URLEncoder.encode(versionCode, "UTF-8");
            data += "&" + URLEncoder.encode("enviarComoEmail", "UTF-8") + "=" + URLEncoder.encode(sEnviarPorEmail, "UTF-8");


            URL url = new URL(Constants.UrlBase + "/MovilTodosDatosPeriodoGson");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(Constants.CONNECT_TIMEOUT_SHORT);
            conn.setReadTimeout(Constants.CONNECT_READ_TIMEOUT_SHORT);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                respuesta = respuesta.concat(line);
            }
            wr.close();
            reader.close();
        } catch (Exception e) {
            // After a failure, respuesta keeps whatever was joined before the exception, which may
            // be empty or partial, and is broadcast with the error code.
            iError = Constants.RESULTADO_ERROR_CONEXION;
        }


        BroadcastNotifier bn = new BroadcastNotifier(this);
        bn.broadcastIntentConResultadoDeRecibeTodosDatosPeriodoGson(respuesta, iError);
    }

    /**
     * Update, delete and day-update share one pattern: a completed read gives undefined, an
     * exception gives connection error, and only a reply starting with the remote success prefix
     * gives success.
     */
    private void handleNUBE_Update_Fichaje(String sGsonFichajeOriginal, String sGsonFichajeFinal) {
        String respuesta = "";
        int resultado;

        try {
            // The two serialised records are sent as separate form fields, so the server receives
            // both the old and the new version.
            String data = URLEncoder.encode("fichajeOriginal", "UTF-8") + "=" + URLEncoder.encode(sGsonFichajeOriginal, "UTF-8");
            data += "&" + URLEncoder.encode("fichajeFinal", "UTF-8") + "=" + URLEncoder.encode(sGsonFichajeFinal, "UTF-8");

            URL url = new URL(Constants.UrlBase + "/UpdateFichaje");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(Constants.CONNECT_TIMEOUT_SHORT);
            conn.setReadTimeout(Constants.CONNECT_READ_TIMEOUT_SHORT);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                respuesta = respuesta.concat(line);
            }
            wr.close();
            reader.close();
            // A completed read alone is not success; the reply prefix below decides.
            resultado = Constants.RESULTADO_ERROR_INDEFINIDO;
        } catch (Exception e) {
            respuesta = e.toString();
            resultado = Constants.RESULTADO_ERROR_CONEXION;
        }

        // This check also runs on exception text. The text would have to start with one of these
        // prefixes to change the connection-error code.
        if (respuesta.startsWith(Constants.RESULTADO_OPERACION_BBDD_REMOTA_EXITO)) {
            resultado = Constants.RESULTADO_EXITO;
        } else if (respuesta.startsWith(Constants.RESULTADO_OPERACION_BBDD_REMOTA_ERROR)) {
            resultado = Constants.RESULTADO_ERROR_INDEFINIDO;
        }
        BroadcastNotifier bn = new BroadcastNotifier(this);
        // Update and delete share this broadcast, so the receiver cannot tell from it which
        // operation produced the result.
        bn.broadcastIntentConResultadoDeUPDATE_DELETE(resultado);

    }

    private void handleNUBE_Delete_Fichaje(String sGsonFichajeOriginal) {
        String respuesta = "";
        int resultado;

        try {
            // Only the original record is sent, as the single form field "fichaje".
            String data = URLEncoder.encode("fichaje", "UTF-8") + "=" + URLEncoder.encode(sGsonFichajeOriginal, "UTF-8");

            URL url = new URL(Constants.UrlBase + "/DeleteFichaje");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(Constants.CONNECT_TIMEOUT_SHORT);
            conn.setReadTimeout(Constants.CONNECT_READ_TIMEOUT_SHORT);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                respuesta = respuesta.concat(line);
            }
            wr.close();
            reader.close();
            // As in the update, reading the reply only sets undefined; success depends on the
            // prefix check below.
            resultado = Constants.RESULTADO_ERROR_INDEFINIDO;
        } catch (Exception e) {
            respuesta = e.toString();
            resultado = Constants.RESULTADO_ERROR_CONEXION;
        }

        if (respuesta.startsWith(Constants.RESULTADO_OPERACION_BBDD_REMOTA_EXITO)) {
            resultado = Constants.RESULTADO_EXITO;
        } else if (respuesta.startsWith(Constants.RESULTADO_OPERACION_BBDD_REMOTA_ERROR)) {
            resultado = Constants.RESULTADO_ERROR_INDEFINIDO;
        }
        BroadcastNotifier bn = new BroadcastNotifier(this);
        // This uses the same broadcast as the record update, so a delete result looks the same to
        // receivers.
        bn.broadcastIntentConResultadoDeUPDATE_DELETE(resultado);
    }

    private void handleNUBE_Update_Dia(String sGsonDiaFinal) {
        String respuesta = "";
        int resultado;
        try {
            // The day is sent as the single form field "dia" to the UpdateDia endpoint, with no
            // user or version fields.
            String data = URLEncoder.encode("dia", "UTF-8") + "=" + URLEncoder.encode(sGsonDiaFinal, "UTF-8");

            URL url = new URL(Constants.UrlBase + "/UpdateDia");
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(Constants.CONNECT_TIMEOUT_SHORT);
            conn.setReadTimeout(Constants.CONNECT_READ_TIMEOUT_SHORT);
            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                respuesta = respuesta.concat(line);
            }
            wr.close();
            reader.close();
            resultado = Constants.RESULTADO_ERROR_INDEFINIDO;
        } catch (Exception e) {
            respuesta = e.toString();
            resultado = Constants.RESULTADO_ERROR_CONEXION;
        }

        if (respuesta.startsWith(Constants.RESULTADO_OPERACION_BBDD_REMOTA_EXITO)) {
            resultado = Constants.RESULTADO_EXITO;
        } else if (respuesta.startsWith(Constants.RESULTADO_OPERACION_BBDD_REMOTA_ERROR)) {
            resultado = Constants.RESULTADO_ERROR_INDEFINIDO;
        }
        BroadcastNotifier bn = new BroadcastNotifier(this);
        // Day updates report through the same UPDATE_DELETE broadcast as record updates and
        // deletes.
        bn.broadcastIntentConResultadoDeUPDATE_DELETE(resultado);
    }

    /**
     *
     * @param context
     * @return quién está logueado; null si no se ha definido la cuenta en preferencias
     *         o si no hay sesión iniciada
     */
    public static String QuienEstaLogueado(Context context) {
        // The account is returned only when LOGUEADOAHORA is true. That flag defaults to false, so
        // a saved account with the flag absent still gives null.
        String sQuienLogueado = MySharedPreferences.getInstance(context).getString(MySharedPreferences.Key.CUENTA, null);
        if (sQuienLogueado == null || (MySharedPreferences.getInstance(context).getBoolean(MySharedPreferences.Key.LOGUEADOAHORA, false) == false)) sQuienLogueado = null;
        return sQuienLogueado;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
