/*
 * Shows a status banner in a TextView that slides in from the end edge, coloured either as an
 * error or as a normal message.
 */
package com.lanlador.taiymingAndroid.CAPA_NEGOCIO;

import android.content.Context;
import android.support.transition.Slide;
import android.support.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.taiymingAndroid.R;

public class CartelDeEstado {

    private Context context;
    private View view;
    private TextView cartel;
    private Slide slide;

    public CartelDeEstado(Context context,View view,TextView cartel) {
        this.context=context;
        this.view=view;
        this.cartel=cartel;
        slide=new Slide();
        slide.setSlideEdge(Gravity.END);
    }

    // si es tipo 1 se marca como de error
    public void setTexto(String s,int tipo){
        // añade texto al cartel para que salga por la derecha desliz
        cartel.setVisibility(View.INVISIBLE);
        cartel.setText(s);
        // Type 1 uses the accent colour, and any other value, for example 0, gets the non-error
        // colour.
        if (tipo==1){
            cartel.setBackgroundColor(context.getResources().getColor(R.color.accent));
        }else{
            cartel.setBackgroundColor(context.getResources().getColor(R.color.cartel_no_error));
        }
        // Starting the transition on the parent while the banner is invisible, then making it
        // visible, lets the Slide animate its entry. The view must be a ViewGroup or this cast
        // throws.
        TransitionManager.beginDelayedTransition((ViewGroup) view,slide);
        cartel.setVisibility(View.VISIBLE);

    }
}
