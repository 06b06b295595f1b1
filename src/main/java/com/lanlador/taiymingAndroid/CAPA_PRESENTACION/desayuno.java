package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.utiles;
import com.lanlador.taiymingAndroid.R;

import java.io.IOException;

/**
 * Runs one break countdown: run() takes a partial wake lock and starts a four-hour, one-second
 * CountDownTimer, and finDesayuno() ends it early.
 */
final class desayuno extends Thread {
    private long lMilisecsAlEmpezar;
    private long minDescanso;
    private long lMinDescansoEnMilisecs;
    private Context context;
    private TextView contador;
    private CountDownTimer cuentaAtras;
    /**
     * Static, so every new instance replaces (and releases) the player used by all instances.
     */
    private static MediaPlayer mp;
    private boolean yaSonado;
    private PowerManager pm;
    private PowerManager.WakeLock wl;

    //constructor
    public desayuno(Context context, TextView contador)
    {
        this.context = context;
        this.contador = contador;

        try
        {
            // The minutes are stored as text. A missing key gives 20, but a non-numeric value
            // throws and falls back to 25 below.
            minDescanso = Long.valueOf(MySharedPreferences.getInstance(context).getString(MySharedPreferences.Key.MINUTOS_DESCANSO, "20"));
            yaSonado = MySharedPreferences.getInstance(context).getBoolean(MySharedPreferences.Key.YA_SONO_FIN_DESAYUNO, false);

        }
        catch(NumberFormatException e)
        {
            minDescanso = 25; // por defecto 25 minutos de descanso
            yaSonado = false;
        }

        //elegimos sonido por defecto
        if (mp != null) mp.release();
        mp = MediaPlayer.create(context, R.raw.sound);
        try {
            mp.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        setPriority(Thread.MAX_PRIORITY);

        //mantener la CPU activa durante el descanso
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off, so ticks keep
        // arriving during the break.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");

    }

    @Override
    public void run()
    {

            wl.acquire();

            // The start instant is read back from preferences so a restarted countdown still
            // measures from the original start. The default is only used when the key is absent.
            lMilisecsAlEmpezar =  MySharedPreferences.getInstance(context).getLong(MySharedPreferences.Key.MS_DESCANSO, SystemClock.elapsedRealtime());

            // A stored 0 means no break is in progress (finDesayuno(true) writes 0L), so counting
            // starts now. elapsedRealtime counts from boot, including deep sleep.
            if (lMilisecsAlEmpezar == 0) {
                lMilisecsAlEmpezar = SystemClock.elapsedRealtime();
                //indicamos que todavía no ha sonado
                yaSonado = false;
            }

            //Recordar el instante en que empezó el descanso, por si se apaga la pantalla y se resetea
            MySharedPreferences.getInstance(context).put(MySharedPreferences.Key.MS_DESCANSO, lMilisecsAlEmpezar);
            //Finalmente pasamos los milisegundos de descanso para poder decrementar luego con los miliseg.transcurridos
            lMinDescansoEnMilisecs  =  minDescanso*60*1000;

            //definimos la cuenta atras en milisegundos (4 horas) con tic de un segundo
            cuentaAtras = new CountDownTimer(14400000, 1000){

                //Se ejecuta con cada segundo que pasa
                @Override
                public void onTick(long millisUntilFinished){

                    //Restamos lo transcurrido respecto de los minutos de descanso que queremos.
                    long msDescansoTentativos = lMinDescansoEnMilisecs - (SystemClock.elapsedRealtime() - lMilisecsAlEmpezar);

                    //Si ya ha pasado (es decir, la cuenta es negativa), sonará la alarma
                    if((msDescansoTentativos< 0) && (yaSonado== false))
                    {
                        // Setting and persisting the flag makes the alarm sound once per break.
                        // For example, 20 minutes is 1,200,000 ms, and the remaining time turns
                        // negative 1,200,001 ms after the start.
                        yaSonado = true;
                        MySharedPreferences.getInstance(context).put(MySharedPreferences.Key.YA_SONO_FIN_DESAYUNO, true);
                        // le decimos que reproduzca el sonido
                        if(!mp.isPlaying()){
                            mp.start();
                        }
                    }

                    //cambiamos el color de los segundos restantes a rojo
                    if(msDescansoTentativos< 0) contador.setTextColor(Color.RED);

                    //Actualizamos con cada segundo la pantalla
                    contador.setText(utiles.milisegundos_a_HHMM(msDescansoTentativos));

                }

                @Override
                public void onFinish(){
                    // Reached after 14,400,000 ms (4 h) or through finDesayuno(), so it may run twice.
                    // This is the only place the wake lock is released, once.
                    MySharedPreferences.getInstance(context).put(MySharedPreferences.Key.YA_SONO_FIN_DESAYUNO, false);
                    mp.stop();

                    contador.setText("");
                    contador.setTextColor(Color.WHITE);
                    //liberamos el wake lock
                    if (wl.isHeld()) wl.release();
                }

            }.start();

    }

    /**
     * true clears the stored start so the next run begins fresh. false keeps it, so a later run
     * resumes from the same instant.
     */
    public void finDesayuno(Boolean finalizarCrono)
    {
        //Borrar el instante de inicio del descanso guardado.
        if(finalizarCrono)
        {
            MySharedPreferences.getInstance(context).put(MySharedPreferences.Key.MS_DESCANSO, 0L);
        }
        // cancel() never calls onFinish(), so onFinish() is called directly first to stop the
        // sound, reset the text and release the wake lock.
        cuentaAtras.onFinish();
        cuentaAtras.cancel();
    }


}
