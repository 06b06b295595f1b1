package com.lanlador.taiymingAndroid.CAPA_PRESENTACION.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;

import com.lanlador.taiymingAndroid.CAPA_DATOS.Exportacion_Servicio;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.R;

/**
 * Implementation of App Widget functionality.
 */
public class InOutWidget extends AppWidgetProvider {

    /**
     * Every broadcast, including the system's widget updates, is forwarded to InOutService. Only
     * INOUT_PULSADO counts as a button press.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("widget", "onReceive");
        Intent i = new Intent(context, InOutService.class);

        if (intent.getAction().equals(Constants.INOUT_PULSADO)){
            Log.d("widget", "onReceive-->botón pursaooo");
            i.putExtra("pulsadoFichaje", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            Log.d("widget", "onReceive-->botón NO pursaooo");
            i.putExtra("pulsadoFichaje", false);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        InOutService.enqueueWork(context, i);
        // The base class still dispatches to onUpdate(), so a system update both enqueues the icon
        // refresh and rebinds the click.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        Log.d("widget", "onUpdate");

        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Draws the default timer icon and binds the click. The icon for the stored state is set later
     * by InOutService.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.d("widget", "onUpdateAppWidget");

        //Cargamos RemoteView para acceder al botón
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.inout_widget);
        //Asociar un icono, ya que a lo mejor no es correcto el que no se había guardado
        views.setImageViewResource(R.id.inoutImageButton, R.drawable.ic_timer_black_24dp);

        // CONFIGURAMOS EL INTENT de llamar a onReceive() cuando el usuario pulse el botón
        Intent intent = new Intent(context, InOutWidget.class);
        intent.setAction(Constants.INOUT_PULSADO);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Request code 0 and an identical action give every widget the same PendingIntent.
        // FLAG_UPDATE_CURRENT keeps it valid for the widgets bound before, and the app widget id
        // extra holds the last one bound.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.inoutImageButton, pendingIntent);

        // Y lo actualiza
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }


    public static class InOutService extends JobIntentService {

        /**
         * JobIntentService requires the same job id on every enqueueWork() call for this service.
         */
        final static int JOB_ID = 1000;

        /**
         * Convenience method for enqueuing work in to this service.
         */
        public static void enqueueWork(Context context, Intent work) {
            enqueueWork(context, InOutService.class, JOB_ID, work);
        }

        //Esto sería el onhandleIntent, vamos, el que ejecuta un servicio, o sea, un enqueued Job
        @Override
        public void onHandleWork(Intent intent) {
            Log.d("widget_InOutService", "onHandleIntent");

            
            // Actualizar los datos de los widgets
            ComponentName watchWidget = new ComponentName(this, InOutWidget.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);


            // Comprobamos si se ha pulsado el botón del widget
            boolean esIntentoPulsado = intent.getBooleanExtra("pulsadoFichaje", false);

            //Obtenemos el estado anterior (el último que se tenía).
            String strTipoDeUltimoFichaje = MySharedPreferences.getInstance(this).getString(MySharedPreferences.Key.TIPO_ULTIMO_FICHAJE, Constants.FICHADO_SALIDA);

            // A press only starts the punch-and-export action. The icon is not changed on this
            // path.
            if (esIntentoPulsado)
            {
                //si ha sido un intento de fichaje desde aquí, fichamos y exportamos con la fecha y hora actual
                Exportacion_Servicio.startActionFichayExportaConFechaHoraActual(this);

            }
            else
            {
                Log.d("widget_InOutService", " No pulsadoFichaje");
                //si ha sido una ejecución automática, asociamos directamente el estado que tengamos en ese momento para la persistencia ya guardada
                RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.inout_widget);
                // FICHADO_ENTRADA shows the timer-off icon. Anything else, including the
                // FICHADO_SALIDA default when nothing is stored, shows the running timer.
                if (strTipoDeUltimoFichaje.equalsIgnoreCase(Constants.FICHADO_ENTRADA)) {
                    updateViews.setImageViewResource(R.id.inoutImageButton, R.drawable.ic_timer_off_black_24dp);
                } else {
                    updateViews.setImageViewResource(R.id.inoutImageButton, R.drawable.ic_timer_black_24dp);
                }
                // Updating by ComponentName changes every instance of this widget at once.
                appWidgetManager.updateAppWidget(watchWidget, updateViews);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
