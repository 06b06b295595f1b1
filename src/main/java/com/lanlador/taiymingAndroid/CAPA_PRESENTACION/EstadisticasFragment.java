package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanlador.taiymingAndroid.CAPA_DATOS.Exportacion_Servicio;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Dia;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Fichaje;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.utiles;
import com.lanlador.taiymingAndroid.MainActivity;
import com.lanlador.taiymingAndroid.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Só permite obter lista de fichaxes dun periodo ou presentarna na propia app.
 */

public class EstadisticasFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private TextView fechaIni;
    private TextView fechaFin;
    private TextView output;
    private TextView outputGson; //Vista que mostra os datos obtidos en GSON

    private CheckBox enviaEmail;
    ArrayAdapter<CharSequence> adapterMes;
    ArrayAdapter<CharSequence> adapterAño;
    private WebView webView;

    View view;

    private BottomNavigationView bottomNavigationView;
    static final String TAG = "TaiymingEstadisticasFragment";

    int iniYear, iniMonth, iniDay; //Data de inicio do periodo
    int finYear, finMonth, finDay; //Data de fin do periodo

    SharedPreferences preferences; //Acceso ao xerenciador de preferencias compartidas

    private IntentFilter resultadoRecibeCadenaFichajesNube;
    private IntentFilter resultadoRecibeTodosDatosPeriodoGson;
    private ServicioReceiver mServicioReceiver;
    private View viewDatePickerPulsado; // View do campo de data que se acabou de pulsar (Fecha Inicial ou final do periodo).
    public ProgressDialog dialog = null;
    private TableLayout tblLayout;

    boolean mSubscribedToPRO = true;

    ArrayList<CharSequence> contenidoSpinner;

    /**
     * Null args leave the fragment without arguments.
     */
    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new EstadisticasFragment();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    public EstadisticasFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Crea primeiro a layout para este fragment
        view = inflater.inflate(R.layout.fragment_estadisticas, container, false);

        // Acceso ao xerenciador de preferencias compartidas
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Requires the host to be MainActivity. The subscription is read once per view creation,
        // and the email checkbox listener uses that value.
        mSubscribedToPRO = ((MainActivity) getActivity()).leerSuscripcionLocalmente();

        //Filtro para a cadea cos fichaxes do periodo
        resultadoRecibeCadenaFichajesNube = new IntentFilter(Constants.BROADCAST_OBTENIDA_CADENA_FICHAJES_PERIODO_NUBE);
        // The action string must match the one compared in ServicioReceiver.onReceive.
        resultadoRecibeCadenaFichajesNube.addCategory(Intent.CATEGORY_DEFAULT);

        //Filtro para todos os datos do periodo en GSON
        resultadoRecibeTodosDatosPeriodoGson = new IntentFilter(Constants.BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE);
        resultadoRecibeTodosDatosPeriodoGson.addCategory(Intent.CATEGORY_DEFAULT);

        //Creo BroadcastReceiver
        mServicioReceiver = new ServicioReceiver();

        fechaIni = view.findViewById(R.id.fechaIni);
        fechaFin = view.findViewById(R.id.fechaFin);
        enviaEmail = view.findViewById(R.id.checkBoxEnviarPorEmail);
        tblLayout = view.findViewById(R.id.tableLayoutDatosTotales);
        webView = view.findViewById(R.id.WebViewEstadisticas);
        webView.setBackgroundColor(getResources().getColor(R.color.primary));
        webView.setWebViewClient(new WebViewClient());
        output = view.findViewById(R.id.TextViewOutput);
        output.setMovementMethod(new ScrollingMovementMethod());
        output.setClickable(false);
        output.setLongClickable(false);
        ImageButton btnDescargar = view.findViewById(R.id.ButtonDescargar);
        ImageButton btnOpciones = view.findViewById(R.id.BotonOpciones);
        output.setText("");


        //Detector de pulsación para Fecha inicio periodo (Selector de fecha)
        fechaIni.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both date fields open the picker with dialog_id 0, so this stored view is the
                // only thing that tells onDateSet which field to update.
                viewDatePickerPulsado = v; //Gardo a view que chamou o DatepickerDialog
                CustomDialogFragment dpDialog = new CustomDialogFragment();
                Bundle datoEnviado = new Bundle();
                datoEnviado.putInt("dialog_id", CustomDialogFragment.DATE_DIALOG_ID);
                datoEnviado.putInt("year", iniYear);
                datoEnviado.putInt("month", iniMonth);
                datoEnviado.putInt("day", iniDay);
                dpDialog.setArguments(datoEnviado);
                // The picker targets this fragment. onDateSet below depends on
                // viewDatePickerPulsado having been set just above.
                dpDialog.setTargetFragment(EstadisticasFragment.this, 0);
                dpDialog.show(getFragmentManager(), "datePicker");
            }
        });

        //Detector de pulsación para Fecha fin periodo (Selector de fecha)
        fechaFin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewDatePickerPulsado = v; //Gardo a view que chamou o DatepickerDialog
                CustomDialogFragment dpDialog = new CustomDialogFragment();
                Bundle datoEnviado = new Bundle();
                datoEnviado.putInt("dialog_id", CustomDialogFragment.DATE_DIALOG_ID);
                datoEnviado.putInt("year", finYear);
                datoEnviado.putInt("month", finMonth);
                datoEnviado.putInt("day", finDay);
                dpDialog.setArguments(datoEnviado);
                dpDialog.setTargetFragment(EstadisticasFragment.this, 0);
                dpDialog.show(getFragmentManager(), "datePicker");
            }
        });


        // Obteño data actual
        final Calendar c = Calendar.getInstance();
        c.setTime(new Date()); //Usando a data do sistema
        // The default period is the whole current month. In February of a non-leap year, for
        // example, it runs from day 1 to day 28. Calendar.MONTH is zero-based, so month values
        // here run 0–11.
        iniYear = finYear = c.get(Calendar.YEAR);
        iniMonth = finMonth = c.get(Calendar.MONTH);
        iniDay = 1; //Día 1
        finDay = c.getActualMaximum(Calendar.DAY_OF_MONTH); //Último día do mes actual

        //Poño fecha do sistema nos campos de fecha
        ponFechaEnView(fechaIni, iniYear, iniMonth, iniDay);
        ponFechaEnView(fechaFin, finYear, finMonth, finDay);

        //Rexistro o 'click' para o botón descargar
        btnDescargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Primeiro obteño o login
                String cuentaLogueada = Exportacion_Servicio.QuienEstaLogueado(getActivity());
                // With no logged-in user the request is not sent, and the login activity opens
                // instead.
                if (cuentaLogueada == null) {
                    ((MainActivity) getActivity()).abreLoginActivity();
                } else {
                    // This dialog stays up until cierraDialogo runs, either from the receiver or
                    // from onPause.
                    dialog = ProgressDialog.show(getActivity(), "", getText(R.string.sObteniendoDatosEspere), true);
                    //Chamada al IntentService con parametros mínimos
                    Exportacion_Servicio.startAction_NUBE_RecibeCadenaFichajesPeriodo(getActivity(),
                            cuentaLogueada,
                            fechaIni.getText().toString(),
                            fechaFin.getText().toString(),
                            (enviaEmail.isChecked()) ? Constants.SI_ENVIAR_POR_EMAIL : Constants.NO_ENVIAR_POR_EMAIL,
                            Constants.FORMATO_RESPUESTA_COMPLETO);
                }
            }
        });

        //Rexistro o 'click' para abrir actividade Opcions de Taiyming
        btnOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OpcionesAct.class);
                startActivity(intent);

            }
        });

        //Sen licenza PRO a opción de enviar por email resulta inaccesible
        enviaEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-PRO user sees the notice, and the box is unchecked again, so it can never
                // stay checked.
                if (mSubscribedToPRO == false) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.suscriptionOnlyTitle)
                            .setMessage(R.string.suscriptionOnly)
                            .setNeutralButton(R.string.ayuda_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Si pincha no botón case non fago nada.
                                }
                            }).show();
                    enviaEmail.setChecked(false);
                }
            }
        });


        //Se non hai ningún usuario logueado abro o login
        if (Exportacion_Servicio.QuienEstaLogueado(getActivity()) == null) ((MainActivity) getActivity()).abreLoginActivity();

        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    //Métodos para esixir implementación de OnFragmentInteractionListener
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, or attaching throws.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //Métodos para obter e mostrar o DatepickerDialog
    @Override
    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
        // Que View foi a que chamou o diálogo de selección da data
        switch (viewDatePickerPulsado.getId()) { //O id de QUE campo de fecha se acaba de pulsar
            // Only these two ids update the period. A click from any other view changes nothing.
            case R.id.fechaIni:
                iniYear = year;
                iniMonth = monthOfYear;
                iniDay = dayOfMonth;
                ponFechaEnView(view.findViewById(R.id.fechaIni), year, monthOfYear, dayOfMonth);
                break;
            case R.id.fechaFin:
                finYear = year;
                finMonth = monthOfYear;
                finDay = dayOfMonth;
                ponFechaEnView(view.findViewById(R.id.fechaFin), year, monthOfYear, dayOfMonth);
                break;
        }
    }

    /**
     * Expects a zero-based month and writes "yyyy/MM/dd " with a trailing space. For example,
     * (2017, 3, 6) becomes "2017/04/06 ". The download sends this text as the period bounds.
     */
    private void ponFechaEnView(View view, int year, int monthOfYear, int dayOfMonth) {
        String year2fechaview = String.valueOf(year);
        String monthOfYear2fechaview = String.valueOf(monthOfYear + 1);
        String dayOfMonth2fechaview = String.valueOf(dayOfMonth);
        monthOfYear2fechaview = (monthOfYear + 1 < 10) ? "0" + monthOfYear2fechaview : monthOfYear2fechaview;
        dayOfMonth2fechaview = (dayOfMonth < 10) ? "0" + dayOfMonth2fechaview : dayOfMonth2fechaview;
        String data = new StringBuilder().append(year2fechaview).append("/").append(monthOfYear2fechaview).append("/").append(dayOfMonth2fechaview).append(" ").toString();
        //Enviar a cadea ao campo de texto a data escollida convenientemente formateada
        ((TextView) view).setText(data);
    }

    /**
     * Cierra o diálogo de progreso.
     */
    public void cierraDialogo() {
        // Does nothing when no dialog was ever shown or it is already gone.
        if (dialog != null) {
            if (dialog.isShowing()) dialog.dismiss();
        }
    }

    /**
     * Permite des-rexistrar o receiver que recibe a cadea cos fichaxes do período.
     */
    private void DesregistrarBroadCastReceiver() {
        Log.d("EstadisticasFragment", "Des-registrar");
        if (Constants.logdebug)
            Toast.makeText(getActivity(), "Des-registrado Broadcast EstadisticasFragment", Toast.LENGTH_SHORT).show();
        // The null check lets this run twice without a second unregister. Nulling the field hands
        // the next registration a fresh receiver.
        if (mServicioReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mServicioReceiver);
            mServicioReceiver = null; //Anulo o obxeto BroadcastReceiver
        }
    }


    /**
     * Permite rexistrar o receiver que recibe a cadea cos fichaxes do período.
     */
    private void RegistrarBroadCastReceiver() {
        Log.d("EstadisticasFragment", "Registrar");
        if (Constants.logdebug)
            Toast.makeText(getActivity(), "Registrado Broadcast EstadisticasFragment", Toast.LENGTH_SHORT).show();
        mServicioReceiver = new ServicioReceiver();
        // Paired with the unregister in onPause, so this receiver only listens while the fragment
        // is resumed. A new ServicioReceiver is created each time because the unregister step
        // nulls the field. One unregister drops both filters.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoRecibeCadenaFichajesNube);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver, resultadoRecibeTodosDatosPeriodoGson);

    }

    /**
     * Método cando se perde o foco
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("EstadisticasFragment", "onPause");
        // Unregisters before closing the dialog. A result that arrives while paused is not
        // delivered, so the progress dialog is closed here rather than left open.
        DesregistrarBroadCastReceiver();
        if (Constants.logdebug)
            Toast.makeText(getActivity(), "onPauseEstadisticasFragment", Toast.LENGTH_SHORT).show();
        cierraDialogo();
    }

    /**
     * Método que se chama cando o fragment recupera o foco
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("EstadisticasFragment", "onResume");
        if (Constants.logdebug)
            Toast.makeText(getActivity(), "onResumeEstadisticasFragment", Toast.LENGTH_SHORT).show();
        RegistrarBroadCastReceiver();

    }

    /**
     * Método cando se destrúe o Fragment
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("EstadisticasFragment", "onDestroy");
        if (Constants.logdebug)
            Toast.makeText(getActivity(), "onDestroyEstadisticasFragment", Toast.LENGTH_SHORT).show();

    }


    /**
     * Método que mostra na táboa os datos obtidos en GSON
     *
     * @param cadea É a cadea GSON que obtemos do servidor
     */
    private void muestraDatosEnPantallaGson(String cadea) {
        // The input must hold at least four parts separated by the marker, in this order: day to
        // list of Fichaje, day to Dia, the totals map, and the period list. With fewer parts,
        // indexing trozos throws, the catch below swallows it, and the previous table stays on
        // screen, because removeAllViews only runs after all four parts parse.
        try {
            String[] trozos = cadea.split(Constants.SEPARADOR_CADENAS_GSON); //Marcador que separa as partes da cadea recibida do servidor
            // Dates in the Gson input must use this exact pattern.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").create(); //Así "2018-02-06 12:00:00.000"
            gson.serializeNulls();
            Type tipo1 = new TypeToken<Map<String, List<Fichaje>>>() {
            }.getType();
            Map<String, List<Fichaje>> datosFichaxesGson = gson.fromJson(trozos[0], tipo1);
            Type tipo2 = new TypeToken<Map<String, Dia>>() {
            }.getType();
            Map<String, Dia> datosDiaGson = gson.fromJson(trozos[1], tipo2);
            Type tipo3 = new TypeToken<Map<String, List<Double>>>() {
            }.getType();
            Map<String, List<Double>> datosDatosTotales = gson.fromJson(trozos[2], tipo3);
            Type tipo4 = new TypeToken<List<Double>>() {
            }.getType();
            List<Double> datosDatosPeriodo = gson.fromJson(trozos[3], tipo4);


            // Obtemos clave principal e datos secundarios deste obxeto Map
            String cadeaMostrarPantalla = "";
            Set<Map.Entry<String, List<Fichaje>>> conjuntoEntradas = datosFichaxesGson.entrySet();
            Iterator itConjuntoEntradas = conjuntoEntradas.iterator();

            //Obtemos o número de datos para ver cantas columnas engadir
            int COLUMNAS_CORRECTAS = (Constants.CABECERA_TABLA_DATOS.values()).length;
            int MAX_FICHAJES = (Constants.CABECERA_TABLA_DATOS.values()).length;
            // Cleared only after all four parts parsed.
            tblLayout.removeAllViews();

            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);

            //Montamos cabecera segundo **** CABECERA_TABLA_DATOS ****
            TableRow tableRow = new TableRow(getContext());
            tableRow.setLayoutParams(rowParams);
            for (Constants.CABECERA_TABLA_DATOS cabecera : Constants.CABECERA_TABLA_DATOS.values()) {
                tableRow.addView(creaCelda(getContext(), getString(cabecera.getIdRecurso())));
            }

            tblLayout.addView(tableRow); //Añadimos a cabecera

            // Unha fila por cada día
            while (itConjuntoEntradas.hasNext()) {
                Map.Entry entrada = (Map.Entry) itConjuntoEntradas.next();
                String clave = (String) entrada.getKey(); //Obtemos un string tipo 16/04/2017
                TableRow filaDatos = new TableRow(getContext());
                filaDatos.setClickable(true);
                filaDatos.setLayoutParams(rowParams);

                // Each key of the fichaxes map is looked up in the Dia map. A key with no Dia
                // makes getTipoDeDia throw, which ends the loop: rows already added stay, and the
                // header never gets its extra entrada/salida columns.
                Dia dia = datosDiaGson.get(clave);
                //Permitirá pulsar e ver o día
                TextView columna = (TextView) creaCelda(getContext(), String.valueOf(dia.getTipoDeDia())); //Columna tipo de día
                // A Dia tag marks the cell as a day cell. onClick uses the tag type to tell day
                // cells from fichaxe cells.
                columna.setTag(dia);
                filaDatos.addView(columna);
                columna = (TextView) creaCelda(getContext(), String.valueOf(dia.getTipoDeDia()));
                columna.setTag(dia);
                filaDatos.addView(columna);
                //Creo columna coa data
                columna = (TextView) creaCelda(getContext(), clave);
                columna.setTag(dia);
                filaDatos.addView(columna);

                // Acumulo a data na cadea de texto
                cadeaMostrarPantalla += clave + ":  ";
                //Obtemos a lista de fichaxes e na volta do bucle iñse concatenando os datos
                ArrayList<Fichaje> lista = (ArrayList) entrada.getValue();
                // Worked example: with 5 header constants and a day list of 6, 6 + 5 - 3 = 8 > 5, so
                // MAX_FICHAJES becomes 8. That leaves 8 - 5 = 3 to pass to
                // cabeceraAñadeColumnasDeFichajes. A shorter day later never lowers it.
                if ((lista.size() + COLUMNAS_CORRECTAS - 3) > MAX_FICHAJES) MAX_FICHAJES = lista.size() + COLUMNAS_CORRECTAS - 3;
                int contador = 1;
                // Starts at index 1, so element 0 of each day's list gets no cell and no text.
                // Null entries are skipped without leaving a gap.
                while (contador < lista.size()) {
                    Fichaje elemento = lista.get(contador);
                    if (elemento != null) {
                        String hora = elemento.getHora();
                        View col = creaCelda(getContext(), hora);
                        // A Fichaje tag makes this cell open the time editor when clicked.
                        col.setTag(elemento);
                        // Os fichaxes con comentarios márcanse en azul
                        if (!elemento.getComentarios().equals("")) {
                            col.setBackgroundColor(Color.BLUE);
                        }
                        filaDatos.addView(col);
                        cadeaMostrarPantalla += hora + ",";
                    }
                    contador++;
                }

                // Add the TableRow to the TableLayout
                tblLayout.addView(filaDatos);
                cadeaMostrarPantalla += "\n";
            }
            //Engado á cabeceira as columnas de entrada/saída que faltan
            cabeceraAñadeColumnasDeFichajes(tableRow, MAX_FICHAJES - COLUMNAS_CORRECTAS);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Método que se usa para crear celda
     *
     * @return View coa celda pulsable que contén a cadea
     */
    private View creaCelda(Context ctx, String cadea) {
        TextView columna = new TextView(ctx);
        columna.setText(cadea);
        columna.setGravity(Gravity.CENTER);
        columna.setPadding(4, 4, 4, 4);
        //Establece que as celdas son "pulsables"
        columna.setClickable(true);
        //Para que se puedan pulsar cada unha das columnas é preciso que haxa un listener
        columna.setOnClickListener(this);

        return columna;
    }

    /**
     * Engade á cabeceira pares de columnas de entrada e saída
     */
    private void cabeceraAñadeColumnasDeFichajes(TableRow tableRow, int columnasFaltantes) {
        // Columns are added in entrada/salida pairs, so an odd count rounds up. For example, 3
        // gives i = 0 and 2, which is two pairs and four cells. Zero or a negative count adds
        // nothing.
        for (int i = 0; i < columnasFaltantes; i += 2) {
            tableRow.addView(creaCelda(getContext(), getString(Constants.CABECERA_TABLA_DATOS.ENTRADA.getIdRecurso())));
            tableRow.addView(creaCelda(getContext(), getString(Constants.CABECERA_TABLA_DATOS.SALIDA.getIdRecurso())));
        }
    }

    /**
     * Xestiona a pulsación dunha celda da táboa
     *
     * @param view será un elemento que se termina de pulsar
     */
    @Override
    public void onClick(View view) {
        System.out.print("clicked");
        Object fichajePulsado = view.getTag();
        if (fichajePulsado instanceof Fichaje) {
            Toast.makeText(getActivity(), "Pulsado fichaje: " + ((Fichaje) fichajePulsado).getHora(), Toast.LENGTH_SHORT).show();
            view.setBackgroundColor(getResources().getColor(R.color.accent));

            // Abre o diálogo de edición do fichaxe
            CustomDialogFragment dpDialog = new CustomDialogFragment();
            Bundle datoEnviado = new Bundle();
            // dialog_id 2 opens the edit dialog. The Fichaje travels in the bundle as a Gson
            // string.
            datoEnviado.putInt("dialog_id", CustomDialogFragment.EDITA_FICHAJE_DIALOG_ID);
            datoEnviado.putString("fichaje", utiles.ToGson(fichajePulsado));
            dpDialog.setArguments(datoEnviado);
            dpDialog.setTargetFragment(EstadisticasFragment.this, 0);
            dpDialog.show(getFragmentManager(), "editarHora");
        } else if (fichajePulsado instanceof Dia) {
            Toast.makeText(getActivity(), "Pulsado Día: " + ((Dia) fichajePulsado).getFecha(), Toast.LENGTH_SHORT).show();
            view.setBackgroundColor(getResources().getColor(R.color.accent));
        }
    }

    /**
     * Handles results from Exportacion_Servicio. It tells them apart by action string, then by the
     * code extra.
     */
    private class ServicioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.BROADCAST_OBTENIDA_CADENA_FICHAJES_PERIODO_NUBE)) {
                // -2 is returned when the extra is absent, which falls to the default branch and
                // shows the undefined-error text. 1 means success and 3 means a connectivity
                // error.
                int codigo = intent.getIntExtra(Constants.EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE, Constants.RESULTADO_ERROR_INDEFINIDO);
                switch (codigo) {
                    case Constants.RESULTADO_EXITO:
                        //Resultados ao HTML
                        webView.loadDataWithBaseURL(null, intent.getStringExtra(Constants.EXTRA_RESULTADO_CADENA_FICHAJES_PERIODO_NUBE), "text/html", "UTF-8", null);
                        Log.d("EstadisticasFragment", intent.getStringExtra(Constants.EXTRA_RESULTADO_CADENA_FICHAJES_PERIODO_NUBE));
                        break;
                    case Constants.RESULTADO_ERROR_CONEXION:
                        webView.loadDataWithBaseURL(null, utiles.stringToHTML((String) getText(R.string.sTextoErrorConectividad), context), "text/html", "UTF-8", null);
                        break;
                    default:
                        webView.loadDataWithBaseURL(null, utiles.stringToHTML((String) getText(R.string.sErrorIndefinido), context), "text/html", "UTF-8", null);
                        break;
                }
                // Whatever the code, the web view is shown and the email box is cleared. A later
                // download therefore does not send an email again unless the box is re-checked.
                // The progress dialog is closed as well.
                webView.setVisibility(View.VISIBLE);
                enviaEmail.setChecked(false);
                cierraDialogo();
            } else if (intent.getAction().equals(Constants.BROADCAST_OBTENIDO_TODOS_DATOS_PERIODO_GSON_NUBE)) {
                // Reads the same code extra as the period-string branch. Only code 1 renders the
                // table. Any other code is ignored here and does not close the progress dialog.
                int codigo = intent.getIntExtra(Constants.EXTRA_RESULTADO_CODIGO_FICHAJES_PERIODO_NUBE, Constants.RESULTADO_ERROR_INDEFINIDO);
                if (codigo == Constants.RESULTADO_EXITO) {
                    String listaFichajesTextoGson = intent.getStringExtra(Constants.EXTRA_RESULTADO_TODOS_DATOS_PERIODO_GSON_NUBE);
                    muestraDatosEnPantallaGson(listaFichajesTextoGson);
                }

            }

        }
    }
}
