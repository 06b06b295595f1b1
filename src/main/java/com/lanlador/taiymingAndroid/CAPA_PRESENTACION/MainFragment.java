/*
 * Runs a clock screen for clocking in and out: a Handler re-posts a Runnable that repaints the
 * date and time, and picking a date or time stops it so that a past moment can be recorded.
 * Clock-in, type changes and edits go to Exportacion_Servicio as requests. The results come back
 * as local broadcasts to ServicioReceiver, which updates the status banner and calls updateDisplay
 * with a reason code. That reason decides whether the clock is reloaded, whether the day's data is
 * requested from the cloud, and whether the last clock-in is re-read from preferences. A cloud
 * reply holds three Gson maps, and muestraDatosEnPantallaGson turns them into the totals table and
 * the clock-in table, whose cells open edit dialogs through onClick. onCreateView must build the
 * filters and the Handler before onResume registers the receiver and starts the clock; onPause
 * stops both.
 */
package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanlador.taiymingAndroid.CAPA_DATOS.Exportacion_Servicio;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.CartelDeEstado;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Dia;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Fichaje;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.utiles;
import com.lanlador.taiymingAndroid.MainActivity;
import com.lanlador.taiymingAndroid.R;
import com.tappx.sdk.android.TappxBanner;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MainFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link MainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainFragment extends Fragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    static final String TAG = "TaiymingMainFragment";

    /**
     * Set in onAttach and cleared in onDetach; onButtonPressed is its only user here.
     */
    private OnFragmentInteractionListener mListener;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * The container and ad banner are only filled when no local subscription is found; onDestroy
     * destroys the banner if it exists.
     */
    ViewGroup bannerContainer;
    TappxBanner banner;

    //region Variables Privadas
    private Handler mHandlerTimer;
    private ImageButton desayuno;
    private ImageButton editarOpciones;
    private ImageButton editarTipoDeDia;
    private EditText comentarios;
    private TextView hora;
    private TextView fecha_año_mes;
    private TextView fecha_dia;
    private FloatingActionButton bFichar;
    private ImageButton bCambiaTipoFichaje;
    private TextView contador;
    private TextView vTiempoDesdeUltimoFichaje;
    /**
     * Replaced by a fresh Calendar on each running repaint and overwritten field by field with
     * picked values in stopped mode; onClick serializes it for the punch editor.
     */
    private Calendar calDelRelojActual;
    /**
     * Hour (0-23) and minute shown on screen; the running clock overwrites them, and the time
     * picker sets them.
     */
    private int mHoras, mMinutos;
    /**
     * mMonth is zero-based like Calendar.MONTH; updateDisplay adds 1 before showing it.
     */
    private int mDay, mYear, mMonth;

    /**
     * tblLayoutDatos holds the day totals rows and tblLayoutFichajes the header plus the punch
     * cells; both are cleared and rebuilt on every cloud reply.
     */
    private TableLayout tblLayoutDatos;
    private TableLayout tblLayoutFichajes;

    /**
     * Zero-padded "yyyy/MM/dd" and "HH:mm" strings built by updateDisplay; they are what bFichar
     * and the cloud request send, so they match what is on screen.
     */
    private String sFechaNormalizada, sHoraNormalizada;
    private String sTipo;

    /**
     * Parses DATE_ULTIMO_FICHAJE from preferences; Locale.US keeps the digit parsing independent
     * of the device language.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);

    /**
     * Status banner; the code passes 0 to setTexto with success messages and 1 with error
     * messages.
     */
    private CartelDeEstado mCartelDeEstado;

    private ProgressDialog dialog = null;
    /**
     * Set only when the app is closed right after a successful clock-in; onDestroy then ends the
     * process with System.exit(0).
     */
    private boolean cierreBrusco = false;

    // Filtros de los broadcasts del servicio
    private IntentFilter resultadoAñadeFichaje_IntentFilter;
    /**
     * Each filter matches one action broadcast by the service; onResume registers the same
     * receiver for all seven.
     */
    private IntentFilter resultadoCambiaTipoFichaje_IntentFilter;
    private IntentFilter resultadoObtenUltimoFichaje_IntentFilter;
    private IntentFilter resultadoExportacion_IntentFilter;
    private IntentFilter resultadoRecibeCadenaFichajesNube_IntentFilter;
    private IntentFilter resultado_Update_Delete_Fichaje_IntentFilter;
    private IntentFilter resultadoRecibeTodosDatosPeriodoGson_IntentFilter;
    /**
     * Recreated on every registration and set to null on unregistration, so a second unregister
     * call is skipped.
     */
    private ServicioReceiver mServicioReceiver;
    /**
     * Last clock-in date and type; bFichar and bCambiaTipoFichaje send the opposite type, so any
     * value other than FICHADO_ENTRADA, including VALOR_SIN_DEFINIR, leads to an entry.
     */
    private String sDateUltimoFichaje = Constants.VALOR_SIN_DEFINIR;
    private String sTipoUltimoFichaje = Constants.VALOR_SIN_DEFINIR;
    /**
     * Set true after a successful add and consumed once by updateDisplay, which then clears the
     * comments box.
     */
    private boolean actualizarInterfazTrasFichar;
    /**
     * Created when a break starts, either from the button or from a non-zero stored MS_DESCANSO;
     * the button calls finDesayuno(true) on it to end the break.
     */
    private desayuno thDesayuno = null;
    private TextView tvCartelDeEstado;
    /**
     * The inflated root, kept so that bFichar's listener can find the comments field.
     */
    View view;

    // Tarea que refresca la pantalla en el hilo principal y se vuelve a programar a sí misma.
    private Runnable mUpdateTimeTask = new Runnable() {
        // Runs on the Handler built in onCreateView; each run repaints from the system clock and
        // then posts itself again, so removeCallbacks in ActivaODesactivaActualizaciónPantalla is
        // what ends the chain.
        public void run() {
            updateDisplay(Constants.MOTIVO_RELOJ_EN_MARCHA);
            // Reposting after each repaint keeps a steady interval of Constants.msUpdateDisplay
            // between ticks.
            mHandlerTimer.postDelayed(this, Constants.msUpdateDisplay);
        }
    };
    //endregion

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment MainFragment.
     */
    public static Fragment newInstance(Bundle bundle) {

        // Arguments are only attached when a bundle is given; a null bundle leaves the fragment
        // without arguments.
        Fragment mainFragment  = new MainFragment();
        if (bundle != null)
            mainFragment.setArguments(bundle);

        return mainFragment;
    }

    //region onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflamos el layout del fragment
        view = inflater.inflate(R.layout.fragment_main, container, false);

        //region Funcionalidad del servicio. Declaración
        // Guardaremos las intenciones en las variables globales declaradas
        actualizarInterfazTrasFichar = true;
        // Each pair of lines builds the filter for one service result action.
        resultadoAñadeFichaje_IntentFilter = new IntentFilter(Constants.BROADCAST_RESULTADO_DE_AÑADE_FICHAJE);
        resultadoAñadeFichaje_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        resultadoCambiaTipoFichaje_IntentFilter = new IntentFilter(Constants.BROADCAST_RESULTADO_DE_CAMBIA_TIPO_FICHAJE);
        resultadoCambiaTipoFichaje_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        resultadoObtenUltimoFichaje_IntentFilter = new IntentFilter(Constants.BROADCAST_OBTENIDOS_DATOS_ULTIMO_FICHAJE);
        resultadoObtenUltimoFichaje_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        resultadoExportacion_IntentFilter = new IntentFilter(Constants.BROADCAST_RESULTADO_EXPORTACION_AUTOMATICA);
        resultadoExportacion_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        resultadoRecibeCadenaFichajesNube_IntentFilter = new IntentFilter(Constants.BROADCAST_OBTENIDA_CADENA_FICHAJES_DELDIA_NUBE);
        resultadoRecibeCadenaFichajesNube_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        resultadoRecibeTodosDatosPeriodoGson_IntentFilter = new IntentFilter(Constants.BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE);
        resultadoRecibeTodosDatosPeriodoGson_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        resultado_Update_Delete_Fichaje_IntentFilter = new IntentFilter(Constants.BROADCAST_RESULTADO_DE_UPDATE_DELETE_NUBE);
        resultado_Update_Delete_Fichaje_IntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // RegistrarBroadCastReceiver builds its own receiver, so this instance is replaced at the
        // first onResume.
        mServicioReceiver = new ServicioReceiver();


        //endregion
        // Texto para ofrecer la versión Pro.
        TextView hazteVersionPro = view.findViewById(R.id.hazteVersionPro);

        cierreBrusco = false;

        //region Objetos en pantalla
        tvCartelDeEstado = view.findViewById(R.id.tvEstado);
        // The banner is empty while auto-export is on (the default when unset) and shows the
        // offline-mode text otherwise.
        mCartelDeEstado = new CartelDeEstado(getContext(), view ,tvCartelDeEstado);
        boolean bExportarAutomatico = MySharedPreferences.getInstance(getActivity()).getBoolean(MySharedPreferences.Key.AUTO_EXPORTAR, true);
        String sCartelMarcadoExportarManual = bExportarAutomatico ? "" : getString(R.string.sModoDesconectado);
        mCartelDeEstado.setTexto(sCartelMarcadoExportarManual, 0);
        fecha_año_mes   = view.findViewById(R.id.fecha_año_mes);
        fecha_dia       = view.findViewById(R.id.fecha_dia);
        bFichar         = view.findViewById(R.id.bFichar);
        bCambiaTipoFichaje = view.findViewById(R.id.bCambiaTipoFichaje);
        hora            = view.findViewById(R.id.hora);
        desayuno        = view.findViewById(R.id.desayuno);
        editarOpciones        = view.findViewById(R.id.editarOpciones);
        editarTipoDeDia        = view.findViewById(R.id.editarTipoDeDia);
        comentarios     = view.findViewById(R.id.comentarios);
        contador        = view.findViewById(R.id.contador);
        vTiempoDesdeUltimoFichaje = view.findViewById(R.id.tvHHMMUltimaEntrada);
        tblLayoutDatos = view.findViewById(R.id.tableLayoutDatosTotales);
        tblLayoutFichajes = view.findViewById(R.id.tableLayoutFichajes);
        //endregion

        //region Selección de fecha y hora
        fecha_año_mes.setOnClickListener(new View.OnClickListener() {
            // Opens the date dialog seeded with the date currently on screen; as target fragment,
            // this fragment (which implements the date and time set listeners) can be reached by
            // the dialog.
            @Override
            public void onClick(View v) {

                // 0 para fecha
                CustomDialogFragment newFragment = new CustomDialogFragment();

                // Aqui le pasamos datos al diálogo
                Bundle args = new Bundle();
                args.putInt("dialog_id", CustomDialogFragment.DATE_DIALOG_ID);
                args.putInt("year", mYear);
                args.putInt("month", mMonth);
                args.putInt("day", mDay);

                newFragment.setArguments(args);
                newFragment.setTargetFragment(MainFragment.this, 0);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // The day text opens the same date dialog as the year/month text.
        fecha_dia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 0 para fecha
                CustomDialogFragment newFragment = new CustomDialogFragment();

                // Aqui le pasamos datos al diálogo
                Bundle args = new Bundle();
                args.putInt("dialog_id", CustomDialogFragment.DATE_DIALOG_ID);
                args.putInt("year", mYear);
                args.putInt("month", mMonth);
                args.putInt("day", mDay);

                newFragment.setArguments(args);
                newFragment.setTargetFragment(MainFragment.this, 0);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // Opens the time dialog seeded with the displayed hour and minute; its result arrives in
        // onTimeSet.
        hora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1 para hora
                CustomDialogFragment newFragment = new CustomDialogFragment();

                // Aqui le pasamos datos al diálogo
                Bundle args = new Bundle();
                args.putInt("dialog_id", CustomDialogFragment.HORA_DIALOG_ID);
                args.putInt("hour", mHoras);
                args.putInt("minute", mMinutos);

                newFragment.setArguments(args);
                newFragment.setTargetFragment(MainFragment.this, 0);
                newFragment.show(getFragmentManager(), "timePicker");


            }
        });

        // Sends the opposite of the last type: after FICHADO_ENTRADA comes FICHADO_SALIDA, and
        // after anything else comes FICHADO_ENTRADA. Without a stored CUENTA the press does
        // nothing.
        bFichar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String sNuevoTipo = sTipoUltimoFichaje.equalsIgnoreCase(Constants.FICHADO_ENTRADA) ? Constants.FICHADO_SALIDA : Constants.FICHADO_ENTRADA;

                // The same widget as the comments field, looked up again from the root view.
                final EditText etComentario = view.findViewById(R.id.comentarios);

                String sCuentaGoogleMasUsada = MySharedPreferences.getInstance(getActivity()).getString(MySharedPreferences.Key.CUENTA , null);
                if (sCuentaGoogleMasUsada != null) {
                    // Disabled so that repeated presses don't queue duplicate clock-ins;
                    // ServicioReceiver enables it again when the add result arrives, whether it
                    // succeeded or not.
                    bFichar.setEnabled(false);
                    // Defendemos de NULL solamente.
                    boolean estadoAutoExportar = MySharedPreferences.getInstance(getActivity()).getBoolean(MySharedPreferences.Key.AUTO_EXPORTAR, true);
                    // An unset AUTO_EXPORTAR counts as on here, as on screen. The date and time are the
                    // normalized strings from the last updateDisplay, so a picked date or time is
                    // used as shown on screen.
                    Exportacion_Servicio.startActionAñadeFichajeLocalmenteYExportaSegunConfiguracion(getActivity(),
                            sCuentaGoogleMasUsada ,sFechaNormalizada, sHoraNormalizada, sNuevoTipo,
                            etComentario.getText().toString(), Constants.YA_EXPORTADO_FALSO, estadoAutoExportar);
                }
            }
        });

        // Asks the service to flip the stored type; its broadcast triggers updateDisplay with
        // MOTIVO_CAMBIO_TIPO_PROXIMO_FICHAJE, which re-reads TIPO_ULTIMO_FICHAJE from preferences.
        bCambiaTipoFichaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String sNuevoTipo = sTipoUltimoFichaje.equalsIgnoreCase(Constants.FICHADO_ENTRADA) ? Constants.FICHADO_SALIDA : Constants.FICHADO_ENTRADA;
                Exportacion_Servicio.startActionCambiaTipoFichaje(getActivity(), sNuevoTipo);
            }
        });

        // The counter's visibility is the break state: INVISIBLE means no break is running, so a
        // press starts one; otherwise the press ends it.
        desayuno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si el contador no está visible, empezamos el desayuno.
                if (contador.getVisibility() == View.INVISIBLE) {
                    // Comprobación de preferencia de Ayudas
                    boolean mostrarAyudas = MySharedPreferences.getInstance(getActivity()).getBoolean(MySharedPreferences.Key.MOSTRAR_AYUDAS, false);
                    // Help toasts only appear when MOSTRAR_AYUDAS is set; unset counts as off.
                    if (mostrarAyudas) {
                        Toast.makeText(getActivity(), R.string.toast_finDesayuno, Toast.LENGTH_LONG).show();
                    }
                    // Preparamos y lanzamos la cuenta atrás haciendo al contador visible
                    contador.setVisibility(View.VISIBLE);
                    desayuno.setImageResource(R.drawable.ic_free_breakfast_off_black_24dp);
                    thDesayuno = new desayuno(getActivity(), contador);
                    // run() is invoked directly, so its body executes on the main thread inside
                    // this click.
                    thDesayuno.run();

                } else {
                    // Vamos a finalizar el desayuno.
                    contador.setVisibility(View.INVISIBLE);
                    // Ending the break hides the counter and restores the break icon.
                    thDesayuno.finDesayuno(true);
                    desayuno.setImageResource(R.drawable.ic_free_breakfast_black_24dp);
                }
            }
        });

        editarOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ir a opciones
                Intent intentOpciones = new Intent(getActivity(), OpcionesAct.class);
                // Opens the options activity; the new settings are read the next time they are
                // looked up.
                startActivity(intentOpciones);
            }
        });

        comentarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the comments box only shows a help toast, and only with MOSTRAR_AYUDAS
                // on.
                boolean mostrarAyudas = MySharedPreferences.getInstance(getActivity()).getBoolean(MySharedPreferences.Key.MOSTRAR_AYUDAS, false);
                if (mostrarAyudas) {
                    Toast.makeText(getActivity(), R.string.toast_comentarios, Toast.LENGTH_LONG).show();
                }
            }
        });

        // Miramos si en las preferencias de usuario está en marcha el desayuno... entonces creamos el Hilo y lo volvemos visible.
        Long lCuentaDescanso = null;
        // A stored non-zero MS_DESCANSO means a break was running when the view was last built;
        // any exception while reading it falls back to 30, which also counts as a running break.
        try {
            lCuentaDescanso = MySharedPreferences.getInstance(getActivity()).
                    getLong(MySharedPreferences.Key.MS_DESCANSO, 0L);
        } catch (NumberFormatException nfe) {
            // Caso Number Format Exception
            lCuentaDescanso =30L;
            nfe.printStackTrace();
        } catch (Exception e) {
            lCuentaDescanso =30L;
            e.printStackTrace();
        }
        // Long unboxes for the comparison, so 0 (the default when unset) skips the restart and any
        // other value shows the counter and starts a new desayuno on it.
        if (lCuentaDescanso != 0) {
            contador.setVisibility(View.VISIBLE);
            desayuno.setImageResource(R.drawable.ic_free_breakfast_off_black_24dp);
            thDesayuno = new desayuno(getActivity(), contador);
            thDesayuno.run();
        }

        //endregion


        // Si hacemos click, ofrecemos la versión Pro.
        hazteVersionPro.setOnClickListener(new View.OnClickListener() {
            // Hands the subscription flow to MainActivity, then repaints from the live clock.
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).botonDeSuscripcionPulsado();
                // Actualizamos la vista
                updateDisplay(Constants.MOTIVO_RELOJ_EN_MARCHA);

            }
        });

        // Sin suscripción mostramos el banner de anuncios.
        boolean prueba = ((MainActivity)getActivity()).leerSuscripcionLocalmente();
        // Without a local subscription the ad banner is created, added and loaded; with one, the
        // upgrade text is hidden instead.
        if (prueba == false) {
            bannerContainer = view.findViewById(R.id.banner_container);
            banner = new TappxBanner(getContext(), "YOUR_TAPPX_APP_KEY");
            banner.setAdSize(TappxBanner.AdSize.SMART_BANNER);
            bannerContainer.addView(banner);
            banner.loadAd();
        } else {
            // Si es la versión que no tiene anuncios quitamos el boton para quitar anuncios.
            hazteVersionPro.setVisibility(View.GONE);
        }

        // With nobody logged in the login activity is opened, but the view is still built and
        // returned.
        if (Exportacion_Servicio.QuienEstaLogueado(getActivity()) == null) {

            ((MainActivity)getActivity()).abreLoginActivity();

        }

        // instantiate handler
        mHandlerTimer = new Handler();

        // The Handler is created before the view is returned, so it exists when onResume first
        // posts the clock task.
        return view;
    }
    //endregion

    public void onButtonPressed(Uri uri) {
        // Forwards to the host only while attached.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        // The receiver is registered before the clock starts because the first repaint
        // (MOTIVO_RELOJ_RECIEN_ARRANCADO) asks the cloud for the day's data, and that reply must
        // find a receiver.
        super.onResume();

        Log.d("MainFragment", "onResume");
        if (Constants.logdebug) {
            Toast.makeText(getActivity(), "onResumeMainFragment", Toast.LENGTH_SHORT).show();
        }

        // Registro de los receptores del servicio.
        RegistrarBroadCastReceiver();
        // Activamos para que se actualice la pantalla.
        ActivaODesactivaActualizaciónPantalla(Constants.ACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA, Constants.MOTIVO_RELOJ_RECIEN_ARRANCADO);
    }

    @Override
    public void onPause() {
        // Stops the clock without repainting (MOTIVO_POR_CIERRE), then unregisters, so no
        // broadcast updates the paused view.
        super.onPause();
        Log.d("MainFragment", "onPause");
        if (Constants.logdebug) {
            Toast.makeText(getActivity(), "onPauseMainFragment", Toast.LENGTH_SHORT).show();
        }
        ActivaODesactivaActualizaciónPantalla(Constants.DESACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA, Constants.MOTIVO_POR_CIERRE);
        // Des-Registrar.
        DesregistrarBroadCastReceiver();
    }

    @Override
    public void onDestroy() {
        // Destroys the ad banner if one was made; after a close-on-clock-in the whole process is
        // ended.
        super.onDestroy();
        Log.d("MainFragment", "onDestroy");
        if(Constants.logdebug) {
            Toast.makeText(getActivity(), "onDestroy", Toast.LENGTH_SHORT).show();
        }

        // destruye el banner
        if (banner!=null) {
            banner.destroy();
        }

        if(cierreBrusco) {
            System.exit(0);
        }
    }

    /**
     * Only logs the visibility hint; it does not start or stop the clock.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("MainFragment", "setUserVisibleHint");
        if (Constants.logdebug) {
            Toast.makeText(getActivity(), "setUserVisibleHint", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Showing the fragment restarts the live clock as if freshly started, dropping any picked date
     * or time and reloading the day; hiding it stops the clock.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Log.d("MainFragment", "OnHiddenChanged: " + Boolean.toString(hidden));
        if (!hidden) {
            ActivaODesactivaActualizaciónPantalla(Constants.ACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA, Constants.MOTIVO_RELOJ_RECIEN_ARRANCADO);
        } else {
            ActivaODesactivaActualizaciónPantalla(Constants.DESACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA, Constants.MOTIVO_POR_CIERRE);
        }
    }

    //region ActivaDesactivaActualizaciónPantalla
    // Comprobación para saber si debemos actualizar la pantalla.
    private void ActivaODesactivaActualizaciónPantalla(boolean value, int fuente) {

        // On: paints at once, then schedules the first tick, which keeps reposting itself. Off:
        // removes the pending tick; only MOTIVO_RELOJ_PARADO repaints, so that a picked date or
        // time shows in accent colors.
        Log.d("MainFragment", "ActivaODesactivaActualizaci\u00f3nPantalla: " + Boolean.toString(value));
        //Encendido
        if (value) {
            updateDisplay (fuente);
            mHandlerTimer.postDelayed(mUpdateTimeTask, Constants.msUpdateDisplay);
        } else {
            //Apagado
            mHandlerTimer.removeCallbacks(mUpdateTimeTask);
            if (fuente == Constants.MOTIVO_RELOJ_PARADO) {
                updateDisplay (fuente);
            }

        }
    }
    //endregion

    //region Des-registrar
    private void DesregistrarBroadCastReceiver() {
        // Unregisters the one receiver from all seven filters and drops it.
        if (Constants.logdebug) {
            Toast.makeText(getActivity(), "Des-registrado Broadcast MainFragment", Toast.LENGTH_SHORT).show();
        }
        Log.d("MainFragment", "Des-registrar");
        if (mServicioReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mServicioReceiver);
            mServicioReceiver = null;
        }
    }
    //endregion

    //region Registrar
    private void RegistrarBroadCastReceiver() {
        Log.d("MainFragment", "Registrar");
        if (Constants.logdebug) {
            Toast.makeText(getActivity(), "Registrado Broadcast MainFragment", Toast.LENGTH_SHORT).show();
        }

        // A new receiver each time, since unregistering sets the field to null.
        mServicioReceiver = new ServicioReceiver();

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoAñadeFichaje_IntentFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoCambiaTipoFichaje_IntentFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoObtenUltimoFichaje_IntentFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoExportacion_IntentFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoRecibeCadenaFichajesNube_IntentFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoRecibeTodosDatosPeriodoGson_IntentFilter);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultado_Update_Delete_Fichaje_IntentFilter);
    }
    //endregion

    //region En el datepickerdialog, hemos seleccionado nueva fecha...
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Stores the picked date, stops the clock and repaints in stopped mode, which also
        // requests that day's data; the picked values stay until the clock restarts.
        mYear = year;
        mMonth = month;
        mDay = day;
        ActivaODesactivaActualizaciónPantalla(Constants.DESACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA, Constants.MOTIVO_RELOJ_PARADO);

    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Same as onDateSet for the hour and minute; the date already shown is kept.
        mHoras = hourOfDay;
        mMinutos = minute;
        ActivaODesactivaActualizaciónPantalla(Constants.DESACTIVAR_ACTUALIZACION_AUTOMATICA_PANTALLA, Constants.MOTIVO_RELOJ_PARADO);
    }
    //endregion

    //region updateDisplay
    private void updateDisplay(int fuente) {

        // The reason code picks the steps: EN_MARCHA and RECIEN_ARRANCADO reload the fields from
        // the system clock; PARADO pushes the fields into calDelRelojActual. All other reasons
        // repaint from the fields as they are, then each reason triggers its own extra steps
        // below.
        Log.d("MainFragment", "onUpdate");
        if (Constants.logdebug) {
            Toast.makeText(getActivity(), "updateDisplay", Toast.LENGTH_SHORT).show();
        }

        // MOTIVO_POR_CIERRE leaves the screen and all fields untouched.
        if (fuente != Constants.MOTIVO_POR_CIERRE) {
            if ((fuente == Constants.MOTIVO_RELOJ_EN_MARCHA) || (fuente == Constants.MOTIVO_RELOJ_RECIEN_ARRANCADO)) {
                // Esto es en el temporizador o en el onresume: tomamos la hora actual del reloj
                calDelRelojActual = Calendar.getInstance();
                mYear = calDelRelojActual.get(Calendar.YEAR);
                mMonth = calDelRelojActual.get(Calendar.MONTH);
                mDay = calDelRelojActual.get(Calendar.DAY_OF_MONTH);
                mHoras = calDelRelojActual.get(Calendar.HOUR_OF_DAY);
                mMinutos = calDelRelojActual.get(Calendar.MINUTE);


                // Normal colors mark the live clock; the accent colors below mark a picked,
                // stopped moment.
                hora.setTextColor(getResources().getColor(R.color.icons));
                fecha_año_mes.setTextColor(getResources().getColor(R.color.icons));
                fecha_dia.setTextColor(getResources().getColor(R.color.icons));
            } else if (fuente == Constants.MOTIVO_RELOJ_PARADO) {
                // Esto es en el datepicker o el timepicker.
                // Pintamos los datos en el color de acento, para indicar que estamos en modo retroceso.
                fecha_año_mes.setTextColor(getResources().getColor(R.color.accent_light));
                fecha_dia.setTextColor(getResources().getColor(R.color.accent_light));
                hora.setTextColor(getResources().getColor(R.color.accent_light));

                // Insertamos un valor nuevo al calendario actual
                calDelRelojActual.set(Calendar.YEAR, mYear);
                calDelRelojActual.set(Calendar.MONTH, mMonth);
                calDelRelojActual.set(Calendar.DAY_OF_MONTH, mDay);
                calDelRelojActual.set(Calendar.HOUR_OF_DAY, mHoras);
                calDelRelojActual.set(Calendar.MINUTE, mMinutos);
            }
            // Establecemos el texto
            String sMostrarAño = String.valueOf(mYear);
            // Calendar months run 0-11, so month index 2 is shown as 3.
            String sMostrarMes = String.valueOf(mMonth+1);
            String sMostrarDay = String.valueOf(mDay);
            String sMostrarHoras = String.valueOf(mHoras);
            String sMostrarMin = String.valueOf(mMinutos);

            // Normalizacion datos.
            if (mMonth + 1 < 10)
                sMostrarMes = "0" + sMostrarMes;

            if (mDay < 10)
                sMostrarDay = "0" + sMostrarDay;

            if (mHoras < 10)
                sMostrarHoras = "0" + sMostrarHoras;

            if (mMinutos < 10)
                sMostrarMin = "0" + sMostrarMin;

            fecha_año_mes.setText(new StringBuilder()
                    .append(sMostrarAño).append("/")
                    .append(sMostrarMes));
            fecha_dia.setText(sMostrarDay);
            hora.setText(new StringBuilder()
                    .append(sMostrarHoras).append(":")
                    .append(sMostrarMin).append(" "));

            // Guardamos los datos normalizados de la fecha yy/mm/dd y de la hora
            sFechaNormalizada = sMostrarAño + "/" + sMostrarMes + "/" + sMostrarDay;
            sHoraNormalizada = sMostrarHoras + ":" + sMostrarMin;

            // The day's data is requested from the cloud after a pick, on a fresh start and after
            // an export or edit, but not on ordinary clock ticks.
            if ((fuente == Constants.MOTIVO_RELOJ_PARADO) || (fuente == Constants.MOTIVO_RELOJ_RECIEN_ARRANCADO) || (fuente == Constants.MOTIVO_EXPORTADO_UPDATE)) {
                // Obtenemos la cadena de la fecha y pedimos los fichajes al servicio
                RecibeCadenaFichajesDelDiaDeLaFechaDelReloj();
            }

            // The comments box is cleared only after a local clock-in, and only once per success,
            // because the flag is reset here.
            if ((fuente == Constants.MOTIVO_FICHADO_LOCALMENTE) || (fuente == Constants.MOTIVO_EXPORTADO_UPDATE)) {
                //Rutina de limpiar la caja de texto si acabamos de fichar.
                if ((actualizarInterfazTrasFichar) && (fuente == Constants.MOTIVO_FICHADO_LOCALMENTE)) {
                    comentarios.setText("");
                    actualizarInterfazTrasFichar = false;
                }
            }

            // Esta rutina es para cargar los datos persistentes.
            if ((fuente == Constants.MOTIVO_FICHADO_LOCALMENTE) || (fuente == Constants.MOTIVO_CAMBIO_TIPO_PROXIMO_FICHAJE) || (fuente == Constants.MOTIVO_RELOJ_RECIEN_ARRANCADO)) {
                sTipoUltimoFichaje = MySharedPreferences.getInstance(getContext()).getString(MySharedPreferences.Key.TIPO_ULTIMO_FICHAJE, Constants.FICHADO_SALIDA);
                sDateUltimoFichaje = MySharedPreferences.getInstance(getContext()).getString(MySharedPreferences.Key.DATE_ULTIMO_FICHAJE, Constants.VALOR_SIN_DEFINIR);
                if (!sDateUltimoFichaje.equalsIgnoreCase(Constants.VALOR_SIN_DEFINIR)) {
                    Date now = new Date();
                    Date dateUltimoFichaje;
                    try {
                        // If parsing fails, the date falls back to now, so the elapsed time is
                        // computed between two equal dates.
                        dateUltimoFichaje = formatter.parse(sDateUltimoFichaje);
                    } catch (ParseException e) {
                        dateUltimoFichaje = now;
                    }

                    String sResultado = utiles.horasEntreDosFechas(dateUltimoFichaje, now);
                    vTiempoDesdeUltimoFichaje.setText(sResultado);

                    // After an entry the button shows the timer-off icon, otherwise the timer
                    // icon, matching the next type it will send.
                    if ( sTipoUltimoFichaje.equalsIgnoreCase(Constants.FICHADO_ENTRADA))
                        bFichar.setImageResource(R.drawable.ic_timer_off_black_24dp);
                    else
                        bFichar.setImageResource(R.drawable.ic_timer_black_24dp);

                } else {
                    // With no recorded clock-in the elapsed-time text is blanked.
                    vTiempoDesdeUltimoFichaje.setText(" ");

                }

            }


        }
    }
    //endregion

    //region Pedimos al servicio los datos del día de la fecha en el reloj para la cuenta logueada.
    private void RecibeCadenaFichajesDelDiaDeLaFechaDelReloj() {

        // Requests one day only, passing the same normalized date as both start and end of the
        // period; nothing is requested when nobody is logged in or auto-export is off. The reply
        // arrives as BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE and is drawn by
        // muestraDatosEnPantallaGson.
        Log.d("MainFragment", "RecibeCadenaFichajesDelDiaDeLaFechaDelReloj");

        // Esta función lo que hace es pedir al servicio que nos devuelva los datos de la
        // fecha seleccionada en el reloj.
        // Enviamos la cuenta que estamos utilizando y los datos de la fecha.
        // Primero verificamos si tenemos una cuenta logeada ya... no querremos buscar fichajes si no estamos logueados.

        String cuentaActual = Exportacion_Servicio.QuienEstaLogueado(getActivity());

        if (cuentaActual != null) {
            // Comprobacion de preferencias de exportacion.
            boolean estadoAutoExportar = MySharedPreferences.getInstance(getActivity()).getBoolean(MySharedPreferences.Key.AUTO_EXPORTAR, true);
            if (estadoAutoExportar) {
                Exportacion_Servicio.startAction_NUBE_RecibeTodosDatosPeriodoGson(getActivity(), cuentaActual, sFechaNormalizada, sFechaNormalizada, sHoraNormalizada, Constants.NO_ENVIAR_POR_EMAIL);
            }
        }
    }
    //endregion

    //region Funcion snackbar para saltar
    public void muestraSnackBar(String mensaje, int length){
        // The snackbar is anchored on the activity's layout_main view, so it needs the fragment to
        // be attached.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.layout_main), mensaje, length);
        snackbar.show();
    }
    //endregion

    //region Funcion para cargar datos en el GUI partiendo de la cadena Gson de los datos de los fichajes.
    private void muestraDatosEnPantallaGson(String cadenaFichajesGson){

        // Part 0 maps each date key to its list of Fichaje, part 1 maps the date to its Dia, and
        // part 2 maps the date to a list of numbers (hours, extras, earnings). Any failure, such
        // as fewer than three parts or a missing key, is caught and printed, leaving the tables as
        // far as they got.
        try {
            // La cadena trae tres mapas Gson separados: fichajes, días y horas
            String[] mapas = cadenaFichajesGson.split(Constants.SEPARADOR_CADENAS_GSON);

            // The date pattern must match how the service serialized the Fichaje dates, or parsing
            // throws into the catch below.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").create();
            gson.serializeNulls();


            Type typeFichajes = new TypeToken<Map<String, List<Fichaje>>>(){}.getType();
            Map<String, List<Fichaje>> mapFichajesGson = gson.fromJson(mapas[0], typeFichajes);

            Type typeDias = new TypeToken<Map<String, Dia>>(){}.getType();
            Map<String, Dia> mapDiasGson = gson.fromJson(mapas[1], typeDias);

            Type typeHoras = new TypeToken<Map<String, List<Double>>>(){}.getType();
            Map<String, List<Double>> mapHorasGson = gson.fromJson(mapas[2], typeHoras);

            Iterator it = mapFichajesGson.entrySet().iterator();

            // Both start as the header cell count; tamañoTotal then grows to the header plus one
            // column per punch slot, and the difference is turned into ENTRADA/SALIDA header pairs
            // at the end.
            int tamañoCabecera = Constants.CABECERA_TABLA_DATOS.values().length;
            int tamañoTotal = Constants.CABECERA_TABLA_DATOS.values().length;

            // Both tables are cleared before the account check, so without an account they are
            // left empty.
            tblLayoutDatos.removeAllViews();
            tblLayoutFichajes.removeAllViews();

            // Creamos el parametro con el que agregaremos las filas
            TableRow.LayoutParams paramentros = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT);

            // La primera fila es la cabecera con el resto de entradas y salidas
            TableRow trCabecera = new TableRow(getContext());
            trCabecera.setLayoutParams(paramentros);

            // Rellenamos las celdas de la cabecera
            for(Constants.CABECERA_TABLA_DATOS cab : Constants.CABECERA_TABLA_DATOS.values()) {
                trCabecera.addView(creaCelda(getContext(), getString(cab.getIdRecurso()), Constants.CELDA_TIPO_CABECERA_FICHAJES, null));
            }

            // Without a stored CUENTA there is nothing to draw and no account to place in blank
            // punches.
            String nombre_cuenta_google = MySharedPreferences.getInstance(getActivity()).getString(MySharedPreferences.Key.CUENTA, null);
            if (nombre_cuenta_google == null) {
                return;
            }

            // One pass per date key; the day and numbers lists are looked up by the same key.
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();

                String fecha = (String) pair.getKey();
                Dia dia = mapDiasGson.get(fecha);
                ArrayList<Double> datosPorDia = (ArrayList<Double>) mapHorasGson.get(fecha);
                // The day-type button gets the Dia tag and routes to onClick; with several dates
                // the last one wins.
                editarTipoDeDia.setTag(dia);
                editarTipoDeDia.setOnClickListener(this);
                editarTipoDeDia.setBackgroundColor(0);

                // Y creamos una fila por dato del día con los datos traidos a través del broadcast
                TableRow trDatosDelDia = new TableRow(getContext());
                trDatosDelDia.setClickable(true);
                trDatosDelDia.setLayoutParams(paramentros);
                // Each totals row has four cells: a day label and value tagged with the Dia
                // (clickable into the day editor), then a totals label and value with no tag.
                trDatosDelDia.addView(creaCelda(getContext(), getString(R.string.sDia), Constants.CELDA_TIPO_DIA, dia));
                trDatosDelDia.addView(creaCelda(getContext(), fecha, Constants.CELDA_TIPO_DIA, dia));
                trDatosDelDia.addView(creaCelda(getContext(), getString(R.string.sHoras), Constants.CELDA_TIPO_TOTALES, null));
                // Values 0 and 1 of the day's list are formatted with
                // utiles.milisegundos_a_HHMMSS, and value 2 is shown as a plain double.
                trDatosDelDia.addView(creaCelda(getContext(), utiles.milisegundos_a_HHMMSS(datosPorDia.get(0), 1), Constants.CELDA_TIPO_TOTALES, null));
                tblLayoutDatos.addView(trDatosDelDia);

                trDatosDelDia = new TableRow(getContext());
                trDatosDelDia.setClickable(true);
                trDatosDelDia.setLayoutParams(paramentros);
                trDatosDelDia.addView(creaCelda(getContext(), getString(R.string.sTipoDia), Constants.CELDA_TIPO_DIA, dia));
                trDatosDelDia.addView(creaCelda(getContext(), textoTipoDeDia(dia), Constants.CELDA_TIPO_DIA, dia));
                trDatosDelDia.addView(creaCelda(getContext(), getString(R.string.sExtras), Constants.CELDA_TIPO_TOTALES, null));
                trDatosDelDia.addView(creaCelda(getContext(), utiles.milisegundos_a_HHMMSS(datosPorDia.get(1), 1), Constants.CELDA_TIPO_TOTALES, null));
                tblLayoutDatos.addView(trDatosDelDia);

                trDatosDelDia = new TableRow(getContext());
                trDatosDelDia.setClickable(true);
                trDatosDelDia.setLayoutParams(paramentros);
                trDatosDelDia.addView(creaCelda(getContext(), getString(R.string.sPlantilla), Constants.CELDA_TIPO_DIA, dia));
                trDatosDelDia.addView(creaCelda(getContext(), textoTipoDePlantilla(dia.getPlantilla()), Constants.CELDA_TIPO_DIA, dia));
                trDatosDelDia.addView(creaCelda(getContext(), getString(R.string.sGanancias), Constants.CELDA_TIPO_TOTALES, null));
                trDatosDelDia.addView(creaCelda(getContext(), Double.toString(datosPorDia.get(2)), Constants.CELDA_TIPO_TOTALES, null));
                tblLayoutDatos.addView(trDatosDelDia);

                // Ahora vamos con la fila de los fichajes
                trDatosDelDia = new TableRow(getContext());
                trDatosDelDia.setClickable(true);
                trDatosDelDia.setLayoutParams(paramentros);

                tblLayoutFichajes.addView(trCabecera);

                // Slot 0 of the list is skipped by the loop below, so n entries give n - 1 punch
                // cells.
                ArrayList<Fichaje> fichajesDelDia = (ArrayList<Fichaje>) pair.getValue();
                // Sets tamañoTotal to the header plus n - 1; for example 5 entries give 4 extra
                // header columns, which become 2 ENTRADA/SALIDA pairs.
                if (tamañoCabecera + fichajesDelDia.size() >= tamañoTotal) {
                    tamañoTotal = tamañoCabecera + fichajesDelDia.size() - 1;
                }

                int contadorfichajes = 0;
                // Real punches show their time; null slots become blank cells holding a new empty
                // Fichaje, whose type alternates with the running count so that the blanks keep
                // the entry/exit order.
                for (int j=1; j < fichajesDelDia.size(); j++)  {
                    contadorfichajes++;
                    Fichaje fichaje = fichajesDelDia.get(j);
                    if (fichaje != null) {
                        String sHora = fichaje.getHora();
                        TextView t = (TextView)creaCelda(getContext(), sHora, Constants.CELDA_TIPO_FICHAJE, fichaje);
                        // Los fichajes con comentarios se marcan en azul
                        if (fichaje.getComentarios().equals("") == false) {
                            t.setBackgroundColor(Color.BLUE);
                        }
                        trDatosDelDia.addView(t);
                    } else {
                        // Creación de fichaje en blanco
                        String nuevotipoFichaje = Constants.FICHADO_ENTRADA;
                        if (utiles.esPar(contadorfichajes) == true) {
                            nuevotipoFichaje = Constants.FICHADO_SALIDA;
                        }

                        Fichaje fichajeVacio = creaFichajeVacio(nombre_cuenta_google, nuevotipoFichaje);
                        trDatosDelDia.addView(creaCelda(getContext(), null, Constants.CELDA_TIPO_FICHAJE, fichajeVacio));
                    }

                }
                //Rellena fichajes vacios hasta final de la tabla
                int contadorFichajesVacios = 3;
                if (utiles.esPar(contadorfichajes) == true) {
                    // Con un número par de fichajes añadimos una celda vacía menos
                    contadorFichajesVacios = 2;
                }

                for (int indice=1;indice<=contadorFichajesVacios;indice++) {

                    contadorfichajes++;
                    String tipoFichaje = Constants.FICHADO_ENTRADA;
                    if (utiles.esPar(contadorfichajes) == true) {
                        tipoFichaje = Constants.FICHADO_SALIDA;
                    }
                    Fichaje fichajeVacio = creaFichajeVacio(nombre_cuenta_google, tipoFichaje);
                    trDatosDelDia.addView(creaCelda(getContext(), null, Constants.CELDA_TIPO_FICHAJE, fichajeVacio));
                }

                tblLayoutFichajes.addView(trDatosDelDia);

                // Se va hacia el siguiente par clave valor del iterador

            }
            // Adds the header pairs that the punch columns need beyond the fixed header cells.
            cabeceraAñadeColumnasDeFichajes(trCabecera,tamañoTotal - tamañoCabecera);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    //endregion

    //region Creación de celdas para la tabla de fichajes.
    private View creaCelda(Context contexto, String cadena, int TIPO_TAG, Object objetoDato) {

        TextView columna = new TextView(contexto);

        // Cambios esteticos
        columna.setPadding(4, 0, 12, 0);
        columna.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        columna.setClickable(true);
        columna.setOnClickListener(this);
        if (cadena == null) {
            cadena = "__:__";
        }

        //"Textsize","Align","Color","Background"
        switch (TIPO_TAG) {
            // Punch cells carry their Fichaje, real or empty, as tag so that tapping opens the
            // punch editor.
            case Constants.CELDA_TIPO_FICHAJE:
                // Celda de la lista de fichajes
                columna.setTextColor(getResources().getColor(R.color.texto_sobre_background));
                columna.setGravity(Gravity.CENTER);
                columna.setBackgroundColor(getResources().getColor(R.color.primary));
                columna.setTextSize(TypedValue.COMPLEX_UNIT_SP , 16);
                columna.setTag(objetoDato);
                break;
            case Constants.CELDA_TIPO_NO_FICHAJE:
                columna.setTextColor(getResources().getColor(R.color.texto_sobre_background));
                columna.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                columna.setGravity(Gravity.START);
                break;
            case Constants.CELDA_TIPO_CABECERA_FICHAJES:
                // Título de la cabecera
                columna.setGravity(Gravity.CENTER);
                columna.setTextColor(getResources().getColor(R.color.texto_sobre_background));
                columna.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                columna.setTextSize(TypedValue.COMPLEX_UNIT_SP , 16);
                break;
            // Totals starting with "-" turn yellow; others get a leading space so that they line
            // up with the minus sign and turn green. For example "-01:30" and " 01:30" have the
            // same width.
            case Constants.CELDA_TIPO_TOTALES:
                // Tiempos del día: en amarillo si son negativos, en verde si no
                columna.setGravity(Gravity.START);
                columna.setBackgroundColor(getResources().getColor(R.color.primary));
                if (cadena.startsWith("-")) {
                    columna.setTextColor(Color.YELLOW);
                } else {
                    cadena = " " + cadena;
                    columna.setTextColor(Color.GREEN);
                }
                break;
            // Day cells carry the Dia tag so that tapping opens the day editor.
            case Constants.CELDA_TIPO_DIA:
                // Datos del día, editables
                columna.setGravity(Gravity.START);
                columna.setTextColor(getResources().getColor(R.color.texto_sobre_background));
                columna.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                columna.setTag(objetoDato);
                break;
        }

        columna.setText(cadena);
        return columna;

    }
    //endregion
    private String textoTipoDeDia(Dia dia){

        // A tipoDeDia of 0 shows the weekday name, indexed by getDiaSemana in DIAS_DE_LA_SEMANA
        // order; any other value indexes TIPOS_DE_DIAS directly. An index out of range throws, and
        // the caller's catch ends the table build.
        String texto = "";

        int tipoDeDia = dia.getTipoDeDia();
        ArrayList<String> nombres = new ArrayList<>();

        if(tipoDeDia == 0){
            for (Constants.DIAS_DE_LA_SEMANA diaDeLaSemana : Constants.DIAS_DE_LA_SEMANA.values()) {
                nombres.add(getString(diaDeLaSemana.getIdRecurso()));
            }

            texto = nombres.get(dia.getDiaSemana());

        } else {

            for (Constants.TIPOS_DE_DIAS tipo : Constants.TIPOS_DE_DIAS.values()) {
                nombres.add(getString(tipo.getIdRecurso()));
            }
            texto = nombres.get(tipoDeDia);
        }
        return texto;
    }

    /**
     * The plantilla number indexes the names of TIPOS_DE_PLANTILLAS in enum order.
     */
    private String textoTipoDePlantilla(int plantilla){
        // La plantilla es más facil
        ArrayList<String> nombres = new ArrayList<>();

        for (Constants.TIPOS_DE_PLANTILLAS tipo : Constants.TIPOS_DE_PLANTILLAS.values()) {
            nombres.add(getString(tipo.getIdRecurso()));
        }

        return nombres.get(plantilla);
    }

    /**
     * A blank punch with the account, the current time, the given type and an empty comment; it
     * only serves as a cell tag so that tapping a blank cell opens the editor.
     */
    private Fichaje creaFichajeVacio(String cuenta, String tipo) {

        return new Fichaje(
                cuenta,
                new Date(),
                tipo,
                "");

    }

    private void cabeceraAñadeColumnasDeFichajes(TableRow trCabecera, int contador) {
        // Adds one ENTRADA and one SALIDA header per two columns, rounding up: a count of 3 loops
        // at 0 and 2 and adds 4 cells.
        for(int indice=0;indice<contador;indice+=2) {
            trCabecera.addView(creaCelda(getContext(), getString(Constants.CABECERA_TABLA_DATOS.ENTRADA.getIdRecurso()), Constants.CELDA_TIPO_CABECERA_FICHAJES, null));
            trCabecera.addView(creaCelda(getContext(), getString(Constants.CABECERA_TABLA_DATOS.SALIDA.getIdRecurso()), Constants.CELDA_TIPO_CABECERA_FICHAJES, null));
        }
    }

    @Override
    public void onClick(final View v) {
        // Only a Fichaje or Dia tag does anything; other cells are clickable but ignored.
        Object obj = v.getTag();

        if (obj instanceof Fichaje) {
            // Rutina para editar una hora en la lista de fichajes. Resaltamos la celda
            v.setBackgroundColor(getResources().getColor(R.color.accent));
            CustomDialogFragment newFragment = new CustomDialogFragment();
            Bundle args = new Bundle();
            args.putInt("dialog_id", CustomDialogFragment.EDITA_FICHAJE_DIALOG_ID);
            // The punch and the clock calendar go to the dialog as Gson strings.
            args.putString("fichaje", utiles.ToGson(obj));
            args.putString("calDelRelojActual", utiles.ToGson(calDelRelojActual));
            newFragment.setArguments(args);
            newFragment.setTargetFragment(MainFragment.this, 0);
            newFragment.setDialogResult(new CustomDialogFragment.OnMyDialogResult() {
                @Override
                public void finish(String cancelar) {
                    v.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                }

                @Override
                public void finish(Fichaje input) {
                    // Delete and update are sent to the service; their
                    // BROADCAST_RESULTADO_DE_UPDATE_DELETE_NUBE reply refreshes the tables on
                    // success.
                    Exportacion_Servicio.startActionNUBE_Delete_Fichaje(getActivity(), input);
                }

                @Override
                public void finish(Dia input) {
                }

                @Override
                public void finish(Fichaje viejo, Fichaje nuevo) {
                    Exportacion_Servicio.startActionNUBE_Update_Fichaje(getActivity(), viejo, nuevo);
                }
            });
            newFragment.show(getFragmentManager(), "editarHora");
        } else if (obj instanceof  Dia) {
            // Rutina para editar un día en la lista de fichajes
            v.setBackgroundColor(getResources().getColor(R.color.accent));
            CustomDialogFragment newFragment = new CustomDialogFragment();
            Bundle args = new Bundle();
            args.putInt("dialog_id", CustomDialogFragment.EDITA_DIA_DIALOG_ID);
            args.putString("dia", utiles.ToGson(obj));
            newFragment.setArguments(args);
            newFragment.setTargetFragment(MainFragment.this, 0);
            newFragment.setDialogResult(new CustomDialogFragment.OnMyDialogResult() {
                @Override
                public void finish(String cancelar) {
                    v.setBackgroundColor(getResources().getColor(R.color.primary_dark));
                }

                @Override
                public void finish(Fichaje viejo, Fichaje nuevo) {

                }

                @Override
                public void finish(Fichaje input) {

                }

                @Override
                public void finish(Dia input) {
                    // The updated Dia goes to the service, which answers through the same
                    // update/delete broadcast.
                    Exportacion_Servicio.startActionNUBE_Update_Dia(getActivity(), input);
                }
            });
            newFragment.show(getFragmentManager(), "editarDia");
        }
    }

    //region Receptor de los broadcasts del servicio.
    private class ServicioReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the broadcast action, and each branch ends with the status banner, a
         * snackbar or a repaint with its matching reason code.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MainFragment_servicio", "onReceive");
            // Observamos qué resultado nos envía el servicio para modificar los datos.
            if (intent.getAction().equals(Constants.BROADCAST_RESULTADO_DE_AÑADE_FICHAJE)) {
                // A missing result extra counts as RESULTADO_ERROR_INDEFINIDO, so anything but
                // RESULTADO_EXITO shows the generic error dialog.
                int resultado = intent.getIntExtra(Constants.EXTRA_RESULTADO_DE_AÑADE_FICHAJE, Constants.RESULTADO_ERROR_INDEFINIDO);
                if(resultado != Constants.RESULTADO_EXITO) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getText(R.string.sErrorIndefinido))
                            .setCancelable(true)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                    builder.create().show();
                } else {
                    mCartelDeEstado.setTexto(getText(R.string.sGuardadoConExito).toString(), 0);
                    boolean cerrarAlFichar = MySharedPreferences.getInstance(context).getBoolean(MySharedPreferences.Key.CERRAR_AL_FICHAR, false);
                    if (cerrarAlFichar) {
                        // Marks the close as abrupt before asking MainActivity to close, so
                        // onDestroy ends the process.
                        cierreBrusco = true;
                        ((MainActivity) getActivity()).cerrarApp();
                    } else {
                        actualizarInterfazTrasFichar = true;
                        // These intent values are replaced by updateDisplay's re-read of
                        // preferences for MOTIVO_FICHADO_LOCALMENTE just below.
                        sDateUltimoFichaje = intent.getStringExtra(Constants.EXTRA_RESULTADO_FECHAHORA);
                        sTipoUltimoFichaje = intent.getStringExtra(Constants.EXTRA_RESULTADO_TIPO);
                    }


                }
                // The button is enabled again on every add result, success or error.
                bFichar.setEnabled(true);
                updateDisplay(Constants.MOTIVO_FICHADO_LOCALMENTE);
            } else if (intent.getAction().equals(Constants.BROADCAST_RESULTADO_EXPORTACION_AUTOMATICA)) {
                // Each export result updates the banner, errors also show a snackbar, and then
                // MOTIVO_EXPORTADO_UPDATE requests the day's data again.
                int resultado = intent.getIntExtra(Constants.EXTRA_RESULTADO_EXPORTACION, Constants.RESULTADO_ERROR_INDEFINIDO);
                switch (resultado) {
                    case Constants.RESULTADO_EXITO:
                        // Enviado a la nube!
                        mCartelDeEstado.setTexto(getText(R.string.sTextoEnviadoConExito).toString(), 0);
                        break;
                    case Constants.RESULTADO_ERROR_USUARIO_NO_VALIDO:
                        // Usuario no válido
                        muestraSnackBar(getText(R.string.sTextoUsuarioNoValido).toString(), Snackbar.LENGTH_LONG);
                        mCartelDeEstado.setTexto(getText(R.string.sTextoUsuarioNoValido).toString(), 1);
                        break;
                    case Constants.RESULTADO_ERROR_CONEXION:
                        // Error de conectividad
                        muestraSnackBar(getText(R.string.sTextoErrorConectividad).toString(), Snackbar.LENGTH_LONG);
                        mCartelDeEstado.setTexto(getText(R.string.sErrorConectividadCorto).toString(), 1);
                        break;
                    default:
                        muestraSnackBar(getText(R.string.sErrorIndefinido).toString(), Snackbar.LENGTH_LONG);
                        mCartelDeEstado.setTexto(getText(R.string.sErrorIndefinido).toString(), 1);
                        break;
                }
                updateDisplay(Constants.MOTIVO_EXPORTADO_UPDATE);
            } else if (intent.getAction().equals(Constants.BROADCAST_RESULTADO_DE_CAMBIA_TIPO_FICHAJE)) {
                updateDisplay(Constants.MOTIVO_CAMBIO_TIPO_PROXIMO_FICHAJE);

            } else if (intent.getAction().equals(Constants.BROADCAST_OBTENIDOS_DATOS_ULTIMO_FICHAJE)) {

                // Takes the last clock-in from the intent and repaints in stopped mode, which
                // reloads the day's data but does not re-read preferences; if the clock task is
                // still posted, its next tick returns to live colors.
                sDateUltimoFichaje = intent.getStringExtra(Constants.EXTRA_RESULTADO_FECHAHORA);
                sTipoUltimoFichaje = intent.getStringExtra(Constants.EXTRA_RESULTADO_TIPO);
                updateDisplay(Constants.MOTIVO_RELOJ_PARADO);

            } else if (intent.getAction().equals(Constants.BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE)) {

                // Comprobamos si no ha habido un fallo de conectividad.
                int codigoResultado = intent.getIntExtra(Constants.EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE, Constants.RESULTADO_ERROR_INDEFINIDO);
                // Only RESULTADO_EXITO carries data to draw; the error codes only report through
                // the snackbar and banner.
                switch (codigoResultado) {
                    case Constants.RESULTADO_EXITO:
                        // Datos recibidos de la nube
                        String cadenaGsonAll = intent.getStringExtra(Constants.EXTRA_RESULTADO_TODOS_DATOS_PERIODO_GSON_NUBE);
                        muestraDatosEnPantallaGson(cadenaGsonAll);
                        mCartelDeEstado.setTexto(getText(R.string.sSincronizadoConExito).toString(), 0);
                        break;
                    case Constants.RESULTADO_ERROR_CONEXION:
                        muestraSnackBar(getText(R.string.sTextoErrorConectividad).toString(), Snackbar.LENGTH_LONG);
                        mCartelDeEstado.setTexto(getText(R.string.sErrorConectividadCorto).toString(), 1);
                        break;
                    default:
                        muestraSnackBar(getText(R.string.sErrorIndefinido).toString(), Snackbar.LENGTH_LONG);
                        mCartelDeEstado.setTexto(getText(R.string.sErrorIndefinido).toString(), 1);
                        break;
                }
            } else if (intent.getAction().equals(Constants.BROADCAST_RESULTADO_DE_UPDATE_DELETE_NUBE)) {
                int codigoResultado = intent.getIntExtra(Constants.EXTRA_RESULTADO_DE_UPDATE_DELETE_NUBE, Constants.RESULTADO_ERROR_INDEFINIDO);
                // Only a successful update or delete triggers a refresh of the day's data; errors
                // leave the tables as they were.
                switch (codigoResultado) {
                    case Constants.RESULTADO_EXITO:
                        // Cambio guardado en la nube
                        mCartelDeEstado.setTexto(getText(R.string.sSincronizadoConExito).toString(), 0);
                        updateDisplay(Constants.MOTIVO_EXPORTADO_UPDATE);
                        break;
                    case Constants.RESULTADO_ERROR_CONEXION:
                        muestraSnackBar(getText(R.string.sTextoErrorConectividad).toString(), Snackbar.LENGTH_LONG);
                        mCartelDeEstado.setTexto(getText(R.string.sErrorConectividadCorto).toString(), 1);
                        break;
                    default:
                        muestraSnackBar(getText(R.string.sErrorIndefinido).toString(), Snackbar.LENGTH_LONG);
                        mCartelDeEstado.setTexto(getText(R.string.sErrorIndefinido).toString(), 1);
                        break;
                }
            }



        }
    }
    //endregion

    public interface OnFragmentInteractionListener {
        /**
         * The host activity implements this; onAttach checks it and onButtonPressed calls it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
