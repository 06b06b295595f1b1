/*
 * Builds one of four dialogs, chosen by the dialog_id argument: a date picker, a time picker, a
 * Fichaje editor or a Dia editor. The two pickers report to the target fragment, which must
 * implement the matching listener. Each editor receives its object as a string argument and
 * rebuilds it with utiles.FromGson. The user changes it through the editor's own Guardar and
 * Cancelar buttons, plus Borrar for a Fichaje. The editor then reports through the
 * OnMyDialogResult given to setDialogResult and dismisses itself.
 */
package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Dia;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.Fichaje;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.utiles;
import com.lanlador.taiymingAndroid.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CustomDialogFragment extends DialogFragment {

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
    /**
     * Values of the dialog_id argument read in onCreateDialog. Any other id gives an empty plain
     * Dialog.
     */
    final static int DATE_DIALOG_ID = 0;
    final static int HORA_DIALOG_ID = 1;
    final static int EDITA_FICHAJE_DIALOG_ID = 2;
    final static int EDITA_DIA_DIALOG_ID = 3;

    /**
     * When this is null, the editors' buttons only dismiss the dialog. It is a plain field, so it
     * is lost if the system recreates the fragment.
     */
    OnMyDialogResult mDialogResult; // the callback
    public void setDialogResult(OnMyDialogResult dialogResult){
        mDialogResult = dialogResult;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown. If the dialog_id key is missing,
        // getInt returns 0, which selects the date picker.
        Bundle args = getArguments();
        switch (args.getInt("dialog_id")) {
            // month is passed through unchanged, so the caller must store it 0-based, as
            // DatePickerDialog expects. The cast fails unless the target fragment implements
            // OnDateSetListener.
            case DATE_DIALOG_ID:

                // the callback received when the user "sets" the Date in the
                // DatePickerDialog
                return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getTargetFragment(), args.getInt("year"), args
                        .getInt("month"), args.getInt("day"));

            case HORA_DIALOG_ID:
                // The final true selects a 24-hour clock.
                return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getTargetFragment(), args.getInt("hour"), args.getInt("minute"), true);

            case EDITA_FICHAJE_DIALOG_ID:
                Fichaje fichajeOriginal = (Fichaje) utiles.FromGson(args.getString("fichaje"), Fichaje.class);
                // calDelRelojActual supplies the date that a new fichaje starts with.
                Calendar calDelRelojActual=(Calendar)utiles.FromGson(args.getString("calDelRelojActual"), Calendar.class);

                return crearDialogoEditarFichaje(fichajeOriginal, calDelRelojActual);

            case EDITA_DIA_DIALOG_ID:
                Dia dia = (Dia) utiles.FromGson(args.getString("dia"), Dia.class);

                return crearDialogoEditarDia(dia);

            default:
                return new Dialog(getActivity());
        }
    }

    /**
     * Spinner positions are the stored values: position i of each list is the i-th enum constant.
     * dia.getTipoDeDia() and dia.getPlantilla() must therefore follow the order of TIPOS_DE_DIAS
     * and TIPOS_DE_PLANTILLAS.
     */
    public AlertDialog crearDialogoEditarDia(final Dia dia){
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_edita_dia, null);
        dialogView.setBackground(getResources().getDrawable(R.drawable.fondo_main));

        final TextView tvFecha=dialogView.findViewById(R.id.tvFecha);
        final EditText comentarios = dialogView.findViewById(R.id.etComentarios);
        Button Guardar = dialogView.findViewById(R.id.Guardar);
        Button Cancelar = dialogView.findViewById(R.id.Cancelar);

        final Spinner spinnerTipoDeDia = dialogView.findViewById(R.id.spTipoDeDia);
        final Spinner spinnerPlantilla = dialogView.findViewById(R.id.spPlantilla);


        //LATEX: Establezco los valores actuales del dia en los controles:
        tvFecha.setText(dia.getFecha());
        comentarios.setText(dia.getComentarios());

        //Listado tipos de días
        List<String> listadoDiasDeLaSemana = new ArrayList<>();
        for (Constants.DIAS_DE_LA_SEMANA dia_semana: Constants.DIAS_DE_LA_SEMANA.values())
            listadoDiasDeLaSemana.add(getString(dia_semana.getIdRecurso()));

        List<String> listado = new ArrayList<>();
        for (Constants.TIPOS_DE_DIAS tipo_dia: Constants.TIPOS_DE_DIAS.values())
            listado.add(getString(tipo_dia.getIdRecurso()));

        // The first day type is shown with the dia's weekday name instead of its own label. For
        // example, a getDiaSemana() of 2 shows the third DIAS_DE_LA_SEMANA label. The value must
        // be a valid index into that enum.
        listado.set(0,listadoDiasDeLaSemana.get(dia.getDiaSemana()));

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, listado);

        // attaching data adapter to spinner
        spinnerTipoDeDia.setAdapter(dataAdapter);
        // Passing false sets the selection without animation.
        spinnerTipoDeDia.setSelection(dia.getTipoDeDia(), false);


        //Listado plantillas
        List<String> listado2 = new ArrayList<>();
        for (Constants.TIPOS_DE_PLANTILLAS plantilla: Constants.TIPOS_DE_PLANTILLAS.values())
            listado2.add(getString(plantilla.getIdRecurso()));

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, listado2);

        // attaching data adapter to spinner
        spinnerPlantilla.setAdapter(dataAdapter2);
        spinnerPlantilla.setSelection(dia.getPlantilla(), false);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setView(dialogView);

        //listener de cada boton de la barra inferior del dialogo
        Guardar.setOnClickListener(new View.OnClickListener() {
            // Copies the spinner positions and the comment text into dia and passes it to
            // finish(Dia). The buttons live in the inflated layout rather than on the builder, so
            // the fragment must dismiss itself.
            public void onClick(View v) {
                dia.setTipoDeDia(spinnerTipoDeDia.getSelectedItemPosition());
                dia.setPlantilla(spinnerPlantilla.getSelectedItemPosition());
                dia.setComentarios(comentarios.getText().toString());
                if(mDialogResult != null){
                    mDialogResult.finish(dia);
                }
                CustomDialogFragment.this.dismiss();
            }
        });

        Cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mDialogResult != null){
                    // The cancel result is the string canceled, the same value the fichaje editor
                    // sends.
                    mDialogResult.finish("canceled");
                }
                CustomDialogFragment.this.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }

    /**
     * A fichaje whose key equals Constants.SIN_ENCODEDKEY, the value a newly constructed Fichaje
     * gets, is treated as new. It has no Borrar button and takes its date from calDelRelojActual.
     */
    public AlertDialog crearDialogoEditarFichaje(final Fichaje fichajeOriginal, final Calendar calDelRelojActual){
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_edita_fichaje, null);

        dialogView.setBackground(getResources().getDrawable(R.drawable.fondo_main));

        final TextView tvFecha=dialogView.findViewById(R.id.tvFecha);
        final TextView tvHora=dialogView.findViewById(R.id.tvHora);
        final EditText comentarios = dialogView.findViewById(R.id.etComentarios);
        final RadioGroup rdEntradaSalida = dialogView.findViewById(R.id.rdEntradaSalida);
        Button borrar = dialogView.findViewById(R.id.Borrar);
        Button Guardar = dialogView.findViewById(R.id.Guardar);
        Button Cancelar = dialogView.findViewById(R.id.Cancelar);

        //Si es un fichaje nuevo...
        if (fichajeOriginal.getKey().equals(Constants.SIN_ENCODEDKEY)){
            borrar.setVisibility(View.GONE);
            fichajeOriginal.setDate(calDelRelojActual.getTime());
        }
        //LATEX: Establezco los valores actuales del fichaje en los controles:
        tvFecha.setText(fichajeOriginal.getFecha());
        tvHora.setText(fichajeOriginal.getHora());
        comentarios.setText(fichajeOriginal.getComentarios());
        // A tipo that matches neither constant leaves both radio buttons unchecked, and Guardar
        // then stores FICHADO_SALIDA. A null tipo makes this switch throw.
        switch (fichajeOriginal.getTipo()){
            case Constants.FICHADO_ENTRADA:
                rdEntradaSalida.check(R.id.rdEntrada);
                break;
            case Constants.FICHADO_SALIDA:
                rdEntradaSalida.check(R.id.rdSalida);
                break;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setView(dialogView);

        tvHora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Display Selected horaSalida
                        tvHora.setText(dame_sHora(hourOfDay, minute));
                    }
                };

                // The picker opens at the time stored in the fichaje, not at the text shown, and
                // its result only changes tvHora. The fichaje itself changes only on Guardar.
                new TimePickerDialog(getActivity(), myTimeListener, fichajeOriginal.getCalendar().get(Calendar.HOUR_OF_DAY), fichajeOriginal.getCalendar().get(Calendar.MINUTE), true).show();
            }
        });

        tvFecha.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // Display Selected date in textbox
                        tvFecha.setText(dame_sFecha(year, monthOfYear, dayOfMonth));
                    }
                };
                // Like the time picker, it starts from the stored date and only updates tvFecha.
                new DatePickerDialog(getActivity(), myDateListener, fichajeOriginal.getCalendar().get(Calendar.YEAR), fichajeOriginal.getCalendar().get(Calendar.MONTH), fichajeOriginal.getCalendar().get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        //listener de cada boton de la barra inferior del dialogo
        borrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mDialogResult != null){
                    // Borrar reports through the one-argument finish(Fichaje), which lets the
                    // callback tell it apart from a save.
                    mDialogResult.finish(fichajeOriginal);
                }
                CustomDialogFragment.this.dismiss();
            }
        });

        Guardar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // tvFecha and tvHora hold yyyy/MM/dd and HH:mm, so the joined text has 16
                // characters. setDateFromFechaHora appends :00 to reach the 19-character pattern
                // before parsing, so a time of 09:05 is parsed as 09:05:00.
                boolean sePuedeGuardar = fichajeOriginal.setDateFromFechaHora(tvFecha.getText() + " " + tvHora.getText());

                // The comment and tipo are written even when parsing failed. In that case no
                // callback runs and the dialog simply closes.
                fichajeOriginal.setComentarios(comentarios.getText().toString());

                int opcionSeleccionada = rdEntradaSalida.getCheckedRadioButtonId();
                // Anything other than the Entrada button, including no selection at all, counts as
                // FICHADO_SALIDA.
                if (opcionSeleccionada == R.id.rdEntrada)
                    fichajeOriginal.setTipo(Constants.FICHADO_ENTRADA);
                else
                    fichajeOriginal.setTipo(Constants.FICHADO_SALIDA);

                //Si se puede guardar (el setDateFromFechaHora() no ha informado de error) y hay callback
                if (sePuedeGuardar && mDialogResult != null) {
                    // Both arguments are the same, already edited object.
                    mDialogResult.finish(fichajeOriginal,fichajeOriginal);
                }
                CustomDialogFragment.this.dismiss();
            }
        });

        Cancelar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mDialogResult != null) {
                    mDialogResult.finish("canceled");
                }
                CustomDialogFragment.this.dismiss();
            }
        });
        return alertDialogBuilder.create();
    }

    /**
     * month arrives 0-based from DatePicker and is shifted up by one. Month and day are padded to
     * two digits, the year is not: month 0 and day 7 give .../01/07.
     */
    public String dame_sFecha(int year, int month, int day){
        String sYear=String.valueOf(year);
        month+=1;
        String sMonth=String.valueOf(month);
        String sDay=String.valueOf(day);

        sMonth=(month<10)?"0"+sMonth:sMonth;
        sDay=(day<10)?"0"+sDay:sDay;

        return sYear+"/"+sMonth+"/"+sDay;
    }

    /**
     * Pads both parts to two digits, matching Fichaje.getHora(): hour 9 and minute 5 give 09:05.
     */
    public String dame_sHora(int hour, int minute){
        String sHour=String.valueOf(hour);
        String sMinute=String.valueOf(minute);

        sHour=(hour<10)?"0"+sHour:sHour;
        sMinute=(minute<10)?"0"+sMinute:sMinute;

        return sHour+":"+sMinute;
    }

    // here I'm defining how many different results I can exchange with
    // the dialog, in this case there are 4
    public interface OnMyDialogResult {
        /**
         * Sent by the fichaje editor's Guardar, only when the date text parsed.
         */
        void finish(Fichaje fichajeEditado, Fichaje fichajeOriginal);
        /**
         * Sent by the day editor's Guardar with the updated Dia.
         */
        void finish(Dia diaEditado);
        /**
         * Sent by Borrar with the fichaje as it was rebuilt, without the dialog's pending edits.
         */
        void finish(Fichaje fichajeOriginal);
        /**
         * Sent by both Cancelar buttons with the text canceled.
         */
        void finish(String result);
    }
}
