/*
 * Collects the app's shared constants: field separators, preference and widget action names,
 * record types, response formats, result codes, intent extra and broadcast keys, list cell types,
 * connection timeouts and export reasons. Four enums pair each value with a string resource id,
 * which getIdRecurso returns, so a label can be looked up for the value. Every field is final
 * except logdebug and msUpdateDisplay, which are plain static fields that any code may change at
 * runtime.
 */
package com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL;

import com.lanlador.taiymingAndroid.R;

/**
 * Contrat class with all constants
 */
public final class Constants {
    /**
     * The cloud service that every remote call goes to; the JVM system property taiyming.url
     * points it elsewhere.
     */
    public static final String UrlBase=System.getProperty("taiyming.url", "https://www.fichajes.example");

    /**
     * Not initialized, so it is false until some code sets it.
     */
    public static boolean logdebug;

    /**
     * Three states rather than a boolean, so DEFECTO can stand apart from an explicit SI or NO.
     */
    public enum PREMIUM {
        SI,
        NO,
        DEFECTO
    }
    /**
     * Both separators are two characters long, so a single comma or semicolon inside a value does
     * not split it.
     */
    public static final String separadorCampos=",,";
    public static final String separadorFichajes =";;";

    public static final PREMIUM FORZAR_PREMIUM = PREMIUM.DEFECTO;

    public static final String VERSION_PRO="Android_premium";
    public static final String VERSION_LITE="Android_lite";

    ///Cuantos mili segundos se actualiza el display
    public static long msUpdateDisplay  = 5000;

    /**
     * Names the two settings for automatic screen refresh, so a call site can pass a named value
     * instead of a bare true or false.
     */
    public static final boolean ACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA = true;
    public static final boolean DESACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA = false;

    public static final String SIN_ENCODEDKEY = "SIN ENCODEDKEY";

    public static final String DEFAULT_SHARED_PREFERENCES_NAME = "com.lanlador.taiymingAndroid.SHARED_PREFERENCES_NAME";
    /**
     * InOutWidget sets this action on its button's PendingIntent and compares against it in
     * onReceive; any other action is handled as an automatic refresh, so both sides must use this
     * exact string.
     */
    public static final String INOUT_PULSADO = "com.lanlador.taiymingAndroid.INOUT_PULSADO";
    /**
     * Shares the string "0" with FICHADO_ENTRADA, so a stored "0" only has meaning together with
     * the field it came from.
     */
    public static final String YA_EXPORTADO_FALSO="0";

    public static final String SI_ENVIAR_POR_EMAIL = "si";
    public static final String NO_ENVIAR_POR_EMAIL = "no";

    /**
     * InOutWidget reads the last record type, defaulting to FICHADO_SALIDA, and shows the
     * timer-off icon only when it equals FICHADO_ENTRADA, ignoring case.
     */
    public static final String FICHADO_ENTRADA = "0";
    public static final String FICHADO_SALIDA = "1";

    // Formato de la respuesta de la consulta de fichajes en la nube
    public static final String FORMATO_RESPUESTA_COMPLETO = "si";
    /**
     * FORMATO_RESPUESTA_COMPLETO uses the same "si" as SI_ENVIAR_POR_EMAIL, so these strings are
     * only meaningful within their own parameter.
     */
    public static final String FORMATO_RESPUESTA_SOLO_FICHAJES = "solo_fichajes";
    public static final String FORMATO_RESPUESTA_MAP_DE_DATOS_GSON = "Gson";
    public static final String FORMATO_RESPUESTA_NADA = "no";

    // Errores devueltos por las funciones de acceso a bbdd
    public static final int NO_ERROR = 0;
    /**
     * ERROR is 1, the same number as RESULTADO_EXITO below, so a result code must be read against
     * the group its producer uses.
     */
    public static final int ERROR = 1;

    // Errores devueltos por las operaciones de acceso a datos remotos
    public static final int RESULTADO_ERROR_CONEXION = 3;
    /**
     * Remote codes are 3 for a connection error, 2 for an invalid user and -2 otherwise, none
     * equal to the local 0 or 1.
     */
    public static final int RESULTADO_ERROR_USUARIO_NO_VALIDO = 2;
    public static final int RESULTADO_ERROR_INDEFINIDO = -2;

    /**
     * Contains ";;" itself, so splitting a string built with it on separadorFichajes would cut it
     * apart.
     */
    public static final String SEPARADOR_CADENAS_GSON = ";;TAIYMING;;" ;

    /**
     * Package-qualified, so it does not collide with short values defined here such as "0", "1",
     * "si" or "no".
     */
    public static final String VALOR_SIN_DEFINIR = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.VALOR_SIN_DEFINIR";
    public static final String RESULTADO_OPERACION_BBDD_REMOTA_EXITO = "OK";
    public static final String RESULTADO_OPERACION_BBDD_REMOTA_ERROR = "ERROR";

    // Extras y broadcasts de resultados
    public static final String EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE";
    public static final String EXTRA_RESULTADO_CADENA_FICHAJES_PERIODO_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.EXTRA_RESULTADO_CADENA_FICHAJES_PERIODO_NUBE";
    public static final String EXTRA_RESULTADO_TODOS_DATOS_PERIODO_GSON_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.EXTRA_RESULTADO_TODOS_DATOS_PERIODO_GSON_NUBE";

    /**
     * Keys match by string value, not constant name; this value drops the EXTRA_ prefix the name
     * has.
     */
    public static final String EXTRA_RESULTADO_CADENA_FICHAJES_FORMATEADA = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.RESULTADO_CADENA_FICHAJES_FORMATEADA";

    public static final String EXTRA_RESULTADO_DE_UPDATE_DELETE_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.RESULTADO_DE_UPDATE_DELETE_NUBE";
    public static final String BROADCAST_RESULTADO_DE_UPDATE_DELETE_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_UPDATE_DELETE_NUBE";

    /**
     * The value spells ANADE without the Ñ in the name, while BROADCAST_RESULTADO_DE_AÑADE_FICHAJE
     * keeps the Ñ in its value; senders and receivers should share these constants rather than
     * retype the strings.
     */
    public static final String EXTRA_RESULTADO_DE_AÑADE_FICHAJE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.RESULTADO_DE_ANADE_FICHAJE";

    public static final String EXTRA_RESULTADO_EXPORTACION = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.RESULTADO_EXPORTACION";
    public static final String EXTRA_RESULTADO_TIPO = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.RESULTADO_TIPO";
    public static final String EXTRA_RESULTADO_FECHAHORA = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.RESULTADO_FECHAHORA";
    public static final String BROADCAST_OBTENIDA_CADENA_FICHAJES_DELDIA_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_OBTENIDA_CADENA_FICHAJES_DELDIA_NUBE";
    public static final String BROADCAST_OBTENIDOS_DATOS_ULTIMO_FICHAJE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_OBTENIDOS_DATOS_ULTIMO_FICHAJE";
    public static final String BROADCAST_RESULTADO_DE_AÑADE_FICHAJE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_RESULTADO_DE_AÑADE_FICHAJE";
    public static final String BROADCAST_RESULTADO_DE_CAMBIA_TIPO_FICHAJE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_RESULTADO_DE_CAMBIA_TIPO_FICHAJE";
    public static final String BROADCAST_RESULTADO_EXPORTACION_MANUAL = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_RESULTADO_EXPORTACION_MANUAL";
    public static final String BROADCAST_RESULTADO_EXPORTACION_AUTOMATICA = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_RESULTADO_EXPORTACION_AUTOMATICA";
    public static final String BROADCAST_OBTENIDA_CADENA_FICHAJES_PERIODO_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_OBTENIDA_CADENA_FICHAJES_PERIODO_NUBE";
    public static final String BROADCAST_OBTENIDO_CADENA_FICHAJES = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_OBTENIDO_CADENA_FICHAJES";
    public static final String BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE = "com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE";

    /**
     * Consecutive values 0 to 4, each distinct, so they can serve as separate cell type ids within
     * one list.
     */
    public static final int CELDA_TIPO_FICHAJE = 0;
    public static final int CELDA_TIPO_NO_FICHAJE = 1;
    public static final int CELDA_TIPO_CABECERA_FICHAJES = 2;
    public static final int CELDA_TIPO_TOTALES = 3;
    public static final int CELDA_TIPO_DIA = 4;

    public static final int RESULTADO_EXITO_BORRADO_FICHAJES = 10;
    public static final int RESULTADO_ERROR_BORRADO_FICHAJES = -10;

    public static final int RESULTADO_EXITO = 1;


    /**
     * The long pair is three and four times the short pair: connect 3000 against 1000, read 12000
     * against 3000.
     */
    public static final int CONNECT_TIMEOUT_LONG=3000;
    public static final int CONNECT_READ_TIMEOUT_LONG=12000;

    public static final int CONNECT_TIMEOUT_SHORT=1000;
    public static final int CONNECT_READ_TIMEOUT_SHORT=3000;


    /**
     * CONSTANTES PARA INDICAR EL MOTIVO POR EL QUE SE EXPORTA
     */
    public static final int MOTIVO_POR_CIERRE = 0;
    /**
     * Export reasons run 0 to 6 without gaps; a new reason needs a value not yet taken.
     */
    public static final int MOTIVO_RELOJ_PARADO = 1;
    public static final int MOTIVO_RELOJ_EN_MARCHA = 2;
    public static final int MOTIVO_RELOJ_RECIEN_ARRANCADO = 3;
    public static final int MOTIVO_FICHADO_LOCALMENTE = 4;
    public static final int MOTIVO_CAMBIO_TIPO_PROXIMO_FICHAJE = 5;
    public static final int MOTIVO_EXPORTADO_UPDATE = 6;


    /**
     * Declared from Domingo, so ordinal() is 0 for Domingo and 6 for Sabado; reordering the
     * constants changes every ordinal.
     */
    public enum DIAS_DE_LA_SEMANA {
        Domingo(R.string.ConfDomingo),
        Lunes (R.string.ConfLunes),
        Martes (R.string.ConfMartes),
        Miercoles (R.string.ConfMiercoles),
        Jueves (R.string.ConfJueves),
        Viernes (R.string.ConfViernes),
        Sabado (R.string.ConfSabado);

        private final int idRecurso;
        DIAS_DE_LA_SEMANA(int Idrecurso)  {
            idRecurso= Idrecurso;
        }
        public int getIdRecurso(){
            return idRecurso;
        }
    }
    
    public enum TIPOS_DE_DIAS
    {

        ConfNormal( R.string.ConfNormal),
        ConfFestivo (R.string.ConfFestivo),
        ConfEnfermedad (R.string.ConfEnfermedad),
        ConfOtros (R.string.ConfOtros),
        ConfVacaciones (R.string.ConfVacaciones),
        ConfLibreDisp (R.string.ConfLibreDisp);
        private final int idRecurso ;
        TIPOS_DE_DIAS(int  Idrecurso)  {
            this.idRecurso = Idrecurso;
        }
        public int getIdRecurso(){
            return idRecurso;
        }

    }

    public enum TIPOS_DE_PLANTILLAS {
        TablaPlantilla0(R.string.TablaPlantilla0),
        TablaPlantilla1(R.string.TablaPlantilla1),
        TablaPlantilla2(R.string.TablaPlantilla2);

        private final int idRecurso ;
        TIPOS_DE_PLANTILLAS(int Idrecurso)  {
            this.idRecurso =  Idrecurso;
        }

        public int getIdRecurso(){
            return idRecurso;
        }

    }
    public enum CABECERA_TABLA_DATOS
    {
        ENTRADA(R.string.sTextoEntrada),
        SALIDA(R.string.sTextoSalida);
        private final int idRecurso ;
        CABECERA_TABLA_DATOS(int  Idrecurso)  {
            this.idRecurso = Idrecurso;
        }
        public int getIdRecurso(){
            return idRecurso;
        }
    }
}
