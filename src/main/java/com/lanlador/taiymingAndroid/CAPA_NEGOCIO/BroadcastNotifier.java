/*
 * Sends in-process broadcasts that report the results of clock and cloud operations. Each method
 * builds an Intent with its own action constant, puts the result values in as extras and hands it
 * to the LocalBroadcastManager obtained once in the constructor. Receivers tell operations apart
 * by action, because several actions share extra keys: the add-clock, change-type and last-clock
 * broadcasts share the date-time and type keys, and the period result and code keys also carry the
 * day and Gson results. Every intent carries CATEGORY_DEFAULT, so a receiver's IntentFilter must
 * list that category to match.
 */
package com.lanlador.taiymingAndroid.CAPA_NEGOCIO;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;

public class BroadcastNotifier{
    private LocalBroadcastManager mBroadcaster;
    // construtor de la clase. Obtiene el device BroadcastManager
    public BroadcastNotifier(Context context){
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        mBroadcaster = LocalBroadcastManager.getInstance(context);
    }
    // envia difusion con el resultado de la exportacion
    public void broadcastIntentConResultadoExportacion(int resultado, boolean manual){
        Intent intento = new Intent();
        // The manual flag selects between two actions, so manual and automatic exports can have
        // separate receivers while sharing the same result extra.
        if(manual) {
            intento.setAction(Constants.BROADCAST_RESULTADO_EXPORTACION_MANUAL);
        }else{
            intento.setAction(Constants.BROADCAST_RESULTADO_EXPORTACION_AUTOMATICA);
        }
        intento.putExtra(Constants.EXTRA_RESULTADO_EXPORTACION,resultado);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }

    /**
     * Sends the outcome code together with the clocked date-time and type, so a receiver can show
     * which record was affected.
     */
    public void broadcastIntentConResultadoDeAñadeFichaje(int resultado, String fechaHora, String tipo){
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_RESULTADO_DE_AÑADE_FICHAJE);
        intento.putExtra(Constants.EXTRA_RESULTADO_DE_AÑADE_FICHAJE,resultado);
        intento.putExtra(Constants.EXTRA_RESULTADO_FECHAHORA,fechaHora);
        intento.putExtra(Constants.EXTRA_RESULTADO_TIPO,tipo);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }

    public void broadcastIntentConResultadoDeUPDATE_DELETE(int resultado){
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_RESULTADO_DE_UPDATE_DELETE_NUBE);
        intento.putExtra(Constants.EXTRA_RESULTADO_DE_UPDATE_DELETE_NUBE,resultado);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }

    /**
     * Carries only the type string, under the same type key that the add-clock broadcast uses.
     */
    public void broadcastIntentConResultadoDeCambiaTipoFichaje(String resultado){
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_RESULTADO_DE_CAMBIA_TIPO_FICHAJE);
        intento.putExtra(Constants.EXTRA_RESULTADO_TIPO,resultado);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }

    /**
     * Puts the date under the date-time key, the same key that add-clock sends.
     */
    public void broadcastIntentDatosUltimoFichaje(String fecha, String tipo){
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_OBTENIDOS_DATOS_ULTIMO_FICHAJE);
        intento.putExtra(Constants.EXTRA_RESULTADO_FECHAHORA,fecha);
        intento.putExtra(Constants.EXTRA_RESULTADO_TIPO,tipo);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }

    public void broadcastIntentCadenaFichajes(String cadena) {
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_OBTENIDO_CADENA_FICHAJES);
        intento.putExtra(Constants.EXTRA_RESULTADO_CADENA_FICHAJES_FORMATEADA,cadena);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }
    public void broadcastIntentConResultadoDeRecibeCadenaFichajesPeriodo(String resultado, int codigo) {
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_OBTENIDA_CADENA_FICHAJES_PERIODO_NUBE);
        intento.putExtra(Constants.EXTRA_RESULTADO_CADENA_FICHAJES_PERIODO_NUBE,resultado);
        intento.putExtra(Constants.EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE,codigo);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }

    /**
     * Uses the period extra keys for the day's result, so a receiver reads the same keys for both
     * actions and tells them apart only by action.
     */
    public void broadcastIntentConResultadoDeRecibeCadenaFichajesDelDia(String resultado, int codigo) {
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_OBTENIDA_CADENA_FICHAJES_DELDIA_NUBE);
        intento.putExtra(Constants.EXTRA_RESULTADO_CADENA_FICHAJES_PERIODO_NUBE,resultado);
        intento.putExtra(Constants.EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE,codigo);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }

    /**
     * The payload string goes under its own key, while the result code reuses the period code key.
     */
    public void broadcastIntentConResultadoDeRecibeTodosDatosPeriodoGson(String resultado, int codigo) {
        Intent intento = new Intent();
        intento.setAction(Constants.BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE);
        intento.putExtra(Constants.EXTRA_RESULTADO_TODOS_DATOS_PERIODO_GSON_NUBE,resultado);
        intento.putExtra(Constants.EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE,codigo);
        intento.addCategory(Intent.CATEGORY_DEFAULT);
        mBroadcaster.sendBroadcast(intento);
    }


}
