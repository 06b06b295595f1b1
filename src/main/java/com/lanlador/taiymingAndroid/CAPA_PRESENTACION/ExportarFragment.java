package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.taiymingAndroid.CAPA_DATOS.EventDataSQLHelper;
import com.lanlador.taiymingAndroid.CAPA_DATOS.Exportacion_Servicio;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.MainActivity;
import com.lanlador.taiymingAndroid.R;

/**
 * Pantalla donde se exportan los datos, si no esta conectado, llamará a la pantalla de login
 */
public class ExportarFragment extends Fragment {

    //////VARIABLES
    //UI
    TextView output;
    Button exportar, borrar;
    public ProgressDialog dialog = null;

    //Propias
    static final String TAG = "TaiymingExportarFragment";
    private OnFragmentInteractionListener mListener;
    View view;
    private String accion;
    String author;

    //
    private int resultado;
    private StringBuffer cadena;

    //preferencias
    SharedPreferences preferences;
    private BottomNavigationView bottomNavigationView;

    //BroadCastReceiver
    private ServicioReceiver mServicioReceiver; //Servicio
    private IntentFilter resultadoExportacionIntentFilter, cadenaFichajesIntentFilter;

    //Constructor you may want to consider required arguments.
    public ExportarFragment() {
    }

    //newInstance Constructor, this is what you call to create a new instance of the fragment, and set up any arguments required.
    public static Fragment newInstance(Bundle datosEntrada) {
        //VARIABLES
        ExportarFragment fragment = new ExportarFragment();

        //Cargar datos de entrada recibidos
        if (datosEntrada != null) {
            // Arguments are attached only when a bundle is given; with null, getArguments() on
            // this fragment returns null.
            fragment.setArguments(datosEntrada);
        }

        //Return argument
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Cargar layout del fragment
        view = inflater.inflate(R.layout.fragment_exportar, container, false);

        // Default preferences for the host activity, loaded each time the view is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //COnfigurar filthros para broadcasts
        resultadoExportacionIntentFilter = new IntentFilter(Constants.BROADCAST_RESULTADO_EXPORTACION_MANUAL);
        // An intent matches only if every category it carries is in the filter, so adding DEFAULT
        // also accepts broadcasts sent with that category.
        resultadoExportacionIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Both filters feed the same receiver, and onReceive tells them apart by action.
        cadenaFichajesIntentFilter = new IntentFilter(Constants.BROADCAST_OBTENIDO_CADENA_FICHAJES);
        cadenaFichajesIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        //Instanciar broadcast
        mServicioReceiver = new ServicioReceiver();

        //Instanciar elementos UI
        output = view.findViewById(R.id.output);
        // Lets the list of pending records scroll inside the TextView.
        output.setMovementMethod(new ScrollingMovementMethod());

        exportar = view.findViewById(R.id.exportar);
        borrar = view.findViewById(R.id.borrar);

        ////////ACCIONES DE LISTENERS de botones
        exportar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exportarSiHayAlgoPendiente();
            }
        });

        borrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Deleting needs a logged-in user; without one the login screen opens instead of
                // the confirmation.
                if (Exportacion_Servicio.QuienEstaLogueado(getActivity()) == null)
                    ((MainActivity) getActivity()).abreLoginActivity();
                else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(getText(R.string.sTextoEstaSeguroBorrar))
                            .setPositiveButton(getText(R.string.sBorrarTodo), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //Mostrar buffer
                                    ExportarFragment.this.dialog = ProgressDialog.show(getActivity(), "", getText(R.string.sTextoBorrando), true);
                                    //Borrar
                                    Exportacion_Servicio.startActionBorradoTablaLocal(getContext(), EventDataSQLHelper.TABLE);
                                }
                            })
                            .setNegativeButton(getText(R.string.sCancelar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    //Cancelado
                                }
                            })
                            .show();
                }
            }
        });

        //Mostrar o abrir dialogo de sign-in
        if (Exportacion_Servicio.QuienEstaLogueado(getActivity()) == null)
            ((MainActivity) getActivity()).abreLoginActivity();

        return view;
    }

    /**
     * Starts an export for the logged-in email and shows a progress dialog that stays until a
     * result broadcast or onPause closes it. Without a session it opens login and shows no dialog.
     */
    public void exportarSiHayAlgoPendiente() {
        String emailusuario = Exportacion_Servicio.QuienEstaLogueado(getActivity());
        if (emailusuario == null)
            ((MainActivity) getActivity()).abreLoginActivity();
        else {
            //Exportar
            Exportacion_Servicio.startActionExportacion(getContext(), emailusuario);

            //Mostrar diálogo: Esperando...
            dialog = ProgressDialog.show(getActivity(), "", getText(R.string.sTextoEnviando), true);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ExportarFragment", "onPause");
        if (Constants.logdebug) Toast.makeText(getActivity(), "onPauseExportarFragment", Toast.LENGTH_SHORT).show();

        //Detener recepcion de broadcasts
        DesregistrarBroadCastReceiver();
        // A result that arrives while paused is not delivered, so the progress dialog is closed here.
        cierraDialogo();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ExportarFragment", "onResume");
        if (Constants.logdebug) Toast.makeText(getActivity(), "onResumeExportarFragment", Toast.LENGTH_SHORT).show();

        //Registrar broadcast
        RegistrarBroadCastReceiver();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        //Obtener cadena de tramas del servicio
        Exportacion_Servicio.startActionObtenCadenaDeFichajesLocal(getActivity());
    }

    //Controlar ocultar ocultar fragment para desactivar broadcastreceivers
    @Override
    public void onHiddenChanged(boolean oculto) {
        super.onHiddenChanged(oculto);
        Log.d("ExportarFragment", "onHiddenChanged");

        // Broadcasts are missed while hidden, so showing the fragment again registers the receiver
        // and asks for the list again.
        if (oculto) DesregistrarBroadCastReceiver();
        else {
            RegistrarBroadCastReceiver();
            //Obtener cadena de tramas del servicio
            Exportacion_Servicio.startActionObtenCadenaDeFichajesLocal(getActivity());
        }
    }

    //////METODOS
    private void DesregistrarBroadCastReceiver() {
        Log.d("ExportarFragment", "Des-registrar");
        if (Constants.logdebug) Toast.makeText(getActivity(), "Des-registrado Broadcast ExportarFragment", Toast.LENGTH_SHORT).show();
        // The null check lets pause and hide both call this; only the first call unregisters.
        if (mServicioReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mServicioReceiver);

            mServicioReceiver = null;
        }
    }

    private void RegistrarBroadCastReceiver() {
        Log.d("ExportarFragment", "Registrar");
        if (Constants.logdebug) Toast.makeText(getActivity(), "Registrado Broadcast ExportarFragment", Toast.LENGTH_SHORT).show();

        // One receiver is registered under two filters; a single unregisterReceiver call drops
        // both registrations. A receiver still registered (resumed while hidden) is dropped first.
        DesregistrarBroadCastReceiver();
        mServicioReceiver = new ServicioReceiver();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver,
                resultadoExportacionIntentFilter);

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mServicioReceiver,
                cadenaFichajesIntentFilter);
    }

    public void cierraDialogo() {
        // The progress dialog shown by an export or a delete; the field starts as null.
        if (dialog != null) dialog.dismiss();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    //Broadcast
    private class ServicioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Export results and the delete result both arrive under this action.
            if (intent.getAction().equals(Constants.BROADCAST_RESULTADO_EXPORTACION_MANUAL)) {
                //Obtener respuesta sobre exportación
                boolean actualizarLista = false;
                // -2 is used when the extra is missing. It has no case below, so it shows
                // sErrorIndefinido.
                int res = intent.getIntExtra(Constants.EXTRA_RESULTADO_EXPORTACION, Constants.RESULTADO_ERROR_INDEFINIDO); //Si no recibe valor

                //Set mensaje
                String mensaje = (String) getText(R.string.sErrorIndefinido);
                // Codes: -10 undefined error, 1 sent, 2 invalid user, 3 connectivity error, 10
                // records deleted. Any other value keeps sErrorIndefinido.
                switch (res) {
                    case Constants.RESULTADO_ERROR_BORRADO_FICHAJES:
                        mensaje = (String) getText(R.string.sErrorIndefinido);
                        break;
                    case Constants.RESULTADO_EXITO:
                        mensaje = (String) getText(R.string.sTextoEnviadoConExito);
                        actualizarLista = true; //Se necesita
                        break;
                    case Constants.RESULTADO_ERROR_CONEXION:
                        mensaje = (String) getText(R.string.sTextoErrorConectividad);
                        break;
                    case Constants.RESULTADO_ERROR_USUARIO_NO_VALIDO:
                        mensaje = (String) getText(R.string.sTextoUsuarioNoValido);
                        break;
                    case Constants.RESULTADO_EXITO_BORRADO_FICHAJES:
                        mensaje = (String) getText(R.string.sTextoBorradosFichajes);
                        actualizarLista = true; //Se necesita
                        break;
                }

                //Cerrar esperando llamada...
                cierraDialogo();

                //Mostrar mensaje con botón: Vale
                new AlertDialog.Builder(getActivity())
                        .setMessage(mensaje)
                        .setCancelable(true)
                        .setNeutralButton(R.string.ayuda_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        //ok
                                    }
                                }
                        )
                        .show();

                //Actualizar cadena fichajes-pendientes de exportar
                if (actualizarLista == true)
                    Exportacion_Servicio.startActionObtenCadenaDeFichajesLocal(getActivity());

            } else if (intent.getAction().equals(Constants.BROADCAST_OBTENIDO_CADENA_FICHAJES)) {
                //Obtener cadena de tramas en bruto
                String cadenatramas = intent.getStringExtra(Constants.EXTRA_RESULTADO_CADENA_FICHAJES_FORMATEADA);

                // An empty string means nothing is pending.
                if (cadenatramas.length() > 0) {
                    output.setText(getText(R.string.sPendienteExportar) + cadenatramas);

                    //Si el usuario desea exportar símplemente con esta acción
                    if (MySharedPreferences.getInstance(getActivity()).getBoolean(MySharedPreferences.Key.AUTO_EXPORTAR, true))
                        exportarSiHayAlgoPendiente();

                } else
                    output.setText(getText(R.string.sTodoSincronizado));
            }
        }
    }
}
