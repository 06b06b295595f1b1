/*
 * Android screen that loads, shows and saves one user's settings, which are kept on a remote
 * server: an end-of-day time, a monthly-summary checkbox, and three tabs each with seven
 * time/value rows. onCreate binds the views and, when Exportacion_Servicio reports a logged-in
 * user, starts a background thread that runs recibeCadenaConfiguracion and posts the reply to
 * handler; handler either fills the views or shows an error and closes the screen. The save button
 * sends every field through enviaCadenaConfiguracion on another thread, and handlerRespuestaEnvio
 * turns that reply into a toast. Tapping a time label opens a TimePickerDialog, and
 * idHoraEstamosCambiando records which label the picked time goes back to. A Firebase auth
 * listener, registered between onStart and onStop, copies the sign-in state into
 * MySharedPreferences.
 */
package com.lanlador.taiymingAndroid.CAPA_PRESENTACION;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lanlador.taiymingAndroid.CAPA_DATOS.Exportacion_Servicio;
import com.lanlador.taiymingAndroid.CAPA_DATOS.MySharedPreferences;
import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.NfcActivity;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.LocaleUtils;
import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.utiles;
import com.lanlador.taiymingAndroid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OpcionesAct extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * View id of the time label whose picker is open; onClick sets it and mTimeSetListener reads
	 * it. One field serves all 22 labels, so only the most recently tapped label gets the picked
	 * time.
	 */
	int idHoraEstamosCambiando;

	static final String TAG = "TaiymingOpciones";
	/**
	 * Created in onCreate, added to mAuth in onStart and removed in onStop, so it only fires while
	 * the screen is visible.
	 */
	private FirebaseAuth.AuthStateListener mAuthListener;
	private FirebaseAuth mAuth;

	Button btnCancelar;
	Button btnGrabar;
	Button btnSaveNfcTag;
	
	/**
	 * End-of-day time, shown as HH:mm text and edited through the same picker as the row labels.
	 */
	TextView horaFinJornada;
	CheckBox EnviarResumenMensual;
	/**
	 * Row fields follow the pattern HoraNN_t / ValorHoraNN_t: t (0, 1, 2) is the tab
	 * (tab_0..tab_2) and NN (01..07) is the row. Each field name is also the map key used when
	 * sending and loading, so a renamed field must keep its key in both places.
	 */
	TextView Hora01_0;
	TextView Hora02_0;
	TextView Hora03_0;
	TextView Hora04_0;
	TextView Hora05_0;
	TextView Hora06_0;
	TextView Hora07_0;

	EditText ValorHora01_0;
	EditText ValorHora02_0;
	EditText ValorHora03_0;
	EditText ValorHora04_0;
	EditText ValorHora05_0;
	EditText ValorHora06_0;
	EditText ValorHora07_0;
	
	TextView Hora01_1;
	TextView Hora02_1;
	TextView Hora03_1;
	TextView Hora04_1;
	TextView Hora05_1;
	TextView Hora06_1;
	TextView Hora07_1;

	EditText ValorHora01_1;
	EditText ValorHora02_1;
	EditText ValorHora03_1;
	EditText ValorHora04_1;
	EditText ValorHora05_1;
	EditText ValorHora06_1;
	EditText ValorHora07_1;
	
	TextView Hora01_2;
	TextView Hora02_2;
	TextView Hora03_2;
	TextView Hora04_2;
	TextView Hora05_2;
	TextView Hora06_2;
	TextView Hora07_2;

	EditText ValorHora01_2;
	EditText ValorHora02_2;
	EditText ValorHora03_2;
	EditText ValorHora04_2;
	EditText ValorHora05_2;
	EditText ValorHora06_2;
	EditText ValorHora07_2;

	TextView VisitaWeb;
		
	/**
	 * When true, the auth listener also shows a toast on each sign-in or sign-out; otherwise it
	 * only logs.
	 */
	private boolean logdebug = false;
	
	SharedPreferences preferences;
    
    private String sPIN;
    Handler    handlerTextView;
    /**
     * One progress dialog shared by the load and the save; it is assigned before each worker
     * thread starts, and the matching handler dismisses it.
     */
    ProgressDialog dialog = null;
    
    /**
     * Passes the activity to LocaleUtils.updateConfig when the object is constructed, which is
     * before onCreate and setContentView run.
     */
    public OpcionesAct() {  
        LocaleUtils.updateConfig(this);
    };  
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opcionesact);
        
        setSupportActionBar(findViewById(R.id.toolbar_opciones));

		// Initialize Firebase Auth
		mAuth = FirebaseAuth.getInstance();

		// Stores true or false under LOGUEADOAHORA each time Firebase reports a change, so other
		// screens can read the current Firebase sign-in state from MySharedPreferences.
		mAuthListener = new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
				FirebaseUser user = firebaseAuth.getCurrentUser();
				if (user != null) {
					// User is signed in
					MySharedPreferences.getInstance(OpcionesAct.this).put(MySharedPreferences.Key.LOGUEADOAHORA,true);
					if (logdebug){
						Toast.makeText(OpcionesAct.this, "onAuthStateChanged firebase signed IN", Toast.LENGTH_SHORT).show();
					}
					Log.d(TAG, "onAuthStateChanged:signed_in:" + user.getUid());
				} else {
					// User is signed out
					MySharedPreferences.getInstance(OpcionesAct.this).put(MySharedPreferences.Key.LOGUEADOAHORA,false);
					if (logdebug){
						Toast.makeText(OpcionesAct.this, "onAuthStateChanged firebase signed OUT", Toast.LENGTH_SHORT).show();
					}
					Log.d(TAG, "onAuthStateChanged:signed_out");
				}
			}
		};
		
		// A TabHost found with findViewById must have setup() called before addTab; the three
		// specs map the layout containers tab_0, tab_1 and tab_2 onto tabs labelled with the
		// _Plantilla0..2 strings.
		TabHost tabs = findViewById(android.R.id.tabhost);
		tabs.setup();
		
		TabHost.TabSpec spec = tabs.newTabSpec("mitab0");  
		spec.setContent(R.id.tab_0);  
		spec.setIndicator(getText(R.string._Plantilla0));  
		tabs.addTab(spec);  
		
		spec = tabs.newTabSpec("mitab1");  
		spec.setContent(R.id.tab_1);  
		spec.setIndicator(getText(R.string._Plantilla1));  
		tabs.addTab(spec);  
		
		spec = tabs.newTabSpec("mitab2");  
        spec.setContent(R.id.tab_2);
        spec.setIndicator(getText(R.string._Plantilla2));
        tabs.addTab(spec);
		
		tabs.setCurrentTab(0);
		
		btnGrabar = findViewById(R.id.Grabar);
		btnCancelar = findViewById(R.id.Cancelar);
		btnSaveNfcTag = findViewById(R.id.saveNfcTag);
		
		horaFinJornada = findViewById(R.id.TextViewHora);
		// This activity is the click listener for the end-of-day label and for all 21 row labels;
		// onClick sends them all to the time picker.
		horaFinJornada.setOnClickListener(this);

		EnviarResumenMensual = findViewById(R.id.CheckBoxEnvioResumenMensual);
		Hora01_0 = findViewById(R.id.TVHora01_0); 
		Hora01_0.setOnClickListener(this);	
		Hora02_0 = findViewById(R.id.TVHora02_0); 
		Hora02_0.setOnClickListener(this);
		Hora03_0 = findViewById(R.id.TVHora03_0); 
		Hora03_0.setOnClickListener(this);
		Hora04_0 = findViewById(R.id.TVHora04_0); 
		Hora04_0.setOnClickListener(this);
		Hora05_0 = findViewById(R.id.TVHora05_0); 
		Hora05_0.setOnClickListener(this);
		Hora06_0 = findViewById(R.id.TVHora06_0); 
		Hora06_0.setOnClickListener(this);
		Hora07_0 = findViewById(R.id.TVHora07_0); 
		Hora07_0.setOnClickListener(this);
		
		ValorHora01_0 = findViewById(R.id.EditTextValorHora01_0);
		ValorHora02_0 = findViewById(R.id.EditTextValorHora02_0);
		ValorHora03_0 = findViewById(R.id.EditTextValorHora03_0);
		ValorHora04_0 = findViewById(R.id.EditTextValorHora04_0);
		ValorHora05_0 = findViewById(R.id.EditTextValorHora05_0);
		ValorHora06_0 = findViewById(R.id.EditTextValorHora06_0);
		ValorHora07_0 = findViewById(R.id.EditTextValorHora07_0);
		
		Hora01_1 = findViewById(R.id.TVHora01_1); 
		Hora01_1.setOnClickListener(this);	
		Hora02_1 = findViewById(R.id.TVHora02_1); 
		Hora02_1.setOnClickListener(this);
		Hora03_1 = findViewById(R.id.TVHora03_1); 
		Hora03_1.setOnClickListener(this);
		Hora04_1 = findViewById(R.id.TVHora04_1); 
		Hora04_1.setOnClickListener(this);
		Hora05_1 = findViewById(R.id.TVHora05_1); 
		Hora05_1.setOnClickListener(this);
		Hora06_1 = findViewById(R.id.TVHora06_1); 
		Hora06_1.setOnClickListener(this);
		Hora07_1 = findViewById(R.id.TVHora07_1); 
		Hora07_1.setOnClickListener(this);
		
		ValorHora01_1 = findViewById(R.id.EditTextValorHora01_1);
		ValorHora02_1 = findViewById(R.id.EditTextValorHora02_1);
		ValorHora03_1 = findViewById(R.id.EditTextValorHora03_1);
		ValorHora04_1 = findViewById(R.id.EditTextValorHora04_1);
		ValorHora05_1 = findViewById(R.id.EditTextValorHora05_1);
		ValorHora06_1 = findViewById(R.id.EditTextValorHora06_1);
		ValorHora07_1 = findViewById(R.id.EditTextValorHora07_1);		
		
		Hora01_2 = findViewById(R.id.TVHora01_2); 
		Hora01_2.setOnClickListener(this);	
		Hora02_2 = findViewById(R.id.TVHora02_2); 
		Hora02_2.setOnClickListener(this);
		Hora03_2 = findViewById(R.id.TVHora03_2); 
		Hora03_2.setOnClickListener(this);
		Hora04_2 = findViewById(R.id.TVHora04_2); 
		Hora04_2.setOnClickListener(this);
		Hora05_2 = findViewById(R.id.TVHora05_2); 
		Hora05_2.setOnClickListener(this);
		Hora06_2 = findViewById(R.id.TVHora06_2); 
		Hora06_2.setOnClickListener(this);
		Hora07_2 = findViewById(R.id.TVHora07_2); 
		Hora07_2.setOnClickListener(this);
		
		ValorHora01_2 = findViewById(R.id.EditTextValorHora01_2);
		ValorHora02_2 = findViewById(R.id.EditTextValorHora02_2);
		ValorHora03_2 = findViewById(R.id.EditTextValorHora03_2);
		ValorHora04_2 = findViewById(R.id.EditTextValorHora04_2);
		ValorHora05_2 = findViewById(R.id.EditTextValorHora05_2);
		ValorHora06_2 = findViewById(R.id.EditTextValorHora06_2);
		ValorHora07_2 = findViewById(R.id.EditTextValorHora07_2);
		
		VisitaWeb = findViewById(R.id.TextViewVisitaWeb);
		// LinkMovementMethod makes links in this TextView respond to taps.
		VisitaWeb.setMovementMethod(LinkMovementMethod.getInstance());
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Saving does nothing unless someone is logged in. The network call runs on a new thread
		// because Android does not allow network access on the main thread. The reply travels as
		// message.obj to handlerRespuestaEnvio, which runs on the main thread.
		btnGrabar.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
				if (Exportacion_Servicio.QuienEstaLogueado(OpcionesAct.this)!=null){
					dialog = ProgressDialog.show(OpcionesAct.this, "",OpcionesAct.this.getText(R.string.sGuardandoEspere), true);
			    	new Thread(new Runnable() {
			            public void run() {
			            	Message message = new Message();			
			       			String author = Exportacion_Servicio.QuienEstaLogueado(OpcionesAct.this);
			       			// Both the save and the load send this fixed string as the pin
			       			// parameter instead of a PIN typed by the user.
			       			String pin = "$$logueado$$";
			       			message.obj = OpcionesAct.this.enviaCadenaConfiguracion(author,pin,OpcionesAct.this);
			       			handlerRespuestaEnvio.sendMessage(message);
			            }
			        }).start();
				}
	        }
	    });
		
		btnCancelar.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	        	OpcionesAct.this.finish();
	        }
	    });
		
		// Gives the save button the initial focus, so no EditText holds focus when the screen
		// opens.
		btnGrabar.setFocusableInTouchMode(true);
		btnGrabar.requestFocus();
		
		//si hay alguien registrado obtenemos la configuración
		if (Exportacion_Servicio.QuienEstaLogueado(OpcionesAct.this)!=null){
			dialog = ProgressDialog.show(OpcionesAct.this, "",OpcionesAct.this.getText(R.string.sObteniendoDatosEspere), true);
			
	    	new Thread(new Runnable() {
	            public void run() {
	            	Message message = new Message();			
	       			String author = Exportacion_Servicio.QuienEstaLogueado(OpcionesAct.this);
	       			String pin = "$$logueado$$";
	       			// The result string, either the server body or ERROR00, goes to handler, which
	       			// decides between filling the views and closing the screen.
	       			message.obj = OpcionesAct.this.recibeCadenaConfiguracion(author,pin,OpcionesAct.this);
	       			handler.sendMessage(message);
	            }
	        }).start();				
		} else {
			OpcionesAct.this.finish();
		}
		
		btnSaveNfcTag.setOnClickListener(new View.OnClickListener() {
			
			@Override 
			public void onClick(View arg0) {
				 // The NFC type dialog opens only if NfcActivity reports NFC support; otherwise
				 // the tap does nothing.
				 if (NfcActivity.hasNfcSupport(OpcionesAct.this))
					 NfcActivity.displayNfcTypeDialog(OpcionesAct.this);
			}
			
		});
	}
    
    //inner listener
    TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener(){
	  @Override
	   public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		     // Pads hour and minute to two digits, e.g. 9 and 5 become "09:05". onClick depends on
		     // this fixed HH:mm layout when it reads the text back.
		     String hora = String.valueOf(hourOfDay);
		     if (hora.length()!=2){
		    	 hora="0"+hora;
		     }
		     String minuto = String.valueOf(minute);
		     if (minuto.length()!=2){
		    	 minuto="0"+minuto;
		     }
		     // Writes into the label recorded by onClick; the picker has no other record of which
		     // label opened it.
		     TextView textView = findViewById(idHoraEstamosCambiando);
		     textView.setText(hora+":"+minuto);
		  }
    };
	
    @Override
    public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.TextViewHora: 
		case R.id.TVHora01_0:
		case R.id.TVHora02_0:
		case R.id.TVHora03_0:
		case R.id.TVHora04_0:
		case R.id.TVHora05_0:
		case R.id.TVHora06_0:
		case R.id.TVHora07_0:   
		case R.id.TVHora01_1:
		case R.id.TVHora02_1:
		case R.id.TVHora03_1:
		case R.id.TVHora04_1:
		case R.id.TVHora05_1:
		case R.id.TVHora06_1:
		case R.id.TVHora07_1:	
		case R.id.TVHora01_2:
		case R.id.TVHora02_2:
		case R.id.TVHora03_2:
		case R.id.TVHora04_2:
		case R.id.TVHora05_2:
		case R.id.TVHora06_2:
		case R.id.TVHora07_2:			
			// Reads the label's current text so the picker opens at that value, e.g. "07:30" gives
			// hora 7 (chars 0-2) and minuto 30 (chars 3-5). Text shorter than five characters, or
			// without digits in those places, makes substring or parseInt throw.
			this.idHoraEstamosCambiando = v.getId();
			int hora = Integer.parseInt(((TextView)findViewById(this.idHoraEstamosCambiando)).getText().toString().substring(0,2));
			int minuto = Integer.parseInt(((TextView)findViewById(this.idHoraEstamosCambiando)).getText().toString().substring(3,5));			
			// The final true makes the picker use 24-hour mode, matching the 00-23 hours written
			// back by onTimeSet.
			TimePickerDialog tpdHora = new TimePickerDialog(this, mTimeSetListener, hora, minuto, true);
			tpdHora.show();
			break;		
		}
    }
    
    /**
     * Collects every field into a map, serializes it with utiles.mapToString, and POSTs it as the
     * form field cadena to UrlBase/MovilGuardarConf, together with author, pin, OS release and the
     * distribucion string. The body is returned only on HTTP 200. Any other status or exception,
     * including the two caught inside without assignment, leaves respuesta at "ERROR00". It reads
     * the views from the worker thread that calls it.
     */
    public String enviaCadenaConfiguracion(String author, String pin, Context context){
    	String respuesta = "ERROR00";
    	HttpClient httpClient; 
    	String cadenaUrl;
    	
    	
    	// Keys match the field names and the keys that handler reads back; sEnviarResumenMensual
    	// is stored as the text "true" or "false".
    	Map<String,String> opciones = new HashMap<String,String>();
    	opciones.put("horaFinJornada",horaFinJornada.getText().toString());
    	opciones.put("sEnviarResumenMensual",String.valueOf(EnviarResumenMensual.isChecked()));
    	opciones.put("Hora01_0",Hora01_0.getText().toString());
    	opciones.put("Hora02_0",Hora02_0.getText().toString());
    	opciones.put("Hora03_0",Hora03_0.getText().toString());
    	opciones.put("Hora04_0",Hora04_0.getText().toString());
    	opciones.put("Hora05_0",Hora05_0.getText().toString());
    	opciones.put("Hora06_0",Hora06_0.getText().toString());
    	opciones.put("Hora07_0",Hora07_0.getText().toString());
    	opciones.put("ValorHora01_0",ValorHora01_0.getText().toString());
    	opciones.put("ValorHora02_0",ValorHora02_0.getText().toString());
    	opciones.put("ValorHora03_0",ValorHora03_0.getText().toString());
    	opciones.put("ValorHora04_0",ValorHora04_0.getText().toString());
    	opciones.put("ValorHora05_0",ValorHora05_0.getText().toString());
    	opciones.put("ValorHora06_0",ValorHora06_0.getText().toString());
    	opciones.put("ValorHora07_0",ValorHora07_0.getText().toString());
    	opciones.put("Hora01_1",Hora01_1.getText().toString());
    	opciones.put("Hora02_1",Hora02_1.getText().toString());
    	opciones.put("Hora03_1",Hora03_1.getText().toString());
    	opciones.put("Hora04_1",Hora04_1.getText().toString());
    	opciones.put("Hora05_1",Hora05_1.getText().toString());
    	opciones.put("Hora06_1",Hora06_1.getText().toString());
    	opciones.put("Hora07_1",Hora07_1.getText().toString());
    	opciones.put("ValorHora01_1",ValorHora01_1.getText().toString());
    	opciones.put("ValorHora02_1",ValorHora02_1.getText().toString());
    	opciones.put("ValorHora03_1",ValorHora03_1.getText().toString());
    	opciones.put("ValorHora04_1",ValorHora04_1.getText().toString());
    	opciones.put("ValorHora05_1",ValorHora05_1.getText().toString());
    	opciones.put("ValorHora06_1",ValorHora06_1.getText().toString());
    	opciones.put("ValorHora07_1",ValorHora07_1.getText().toString());
    	opciones.put("Hora01_2",Hora01_2.getText().toString());
    	opciones.put("Hora02_2",Hora02_2.getText().toString());
    	opciones.put("Hora03_2",Hora03_2.getText().toString());
    	opciones.put("Hora04_2",Hora04_2.getText().toString());
    	opciones.put("Hora05_2",Hora05_2.getText().toString());
    	opciones.put("Hora06_2",Hora06_2.getText().toString());
    	opciones.put("Hora07_2",Hora07_2.getText().toString());
    	opciones.put("ValorHora01_2",ValorHora01_2.getText().toString());
    	opciones.put("ValorHora02_2",ValorHora02_2.getText().toString());
    	opciones.put("ValorHora03_2",ValorHora03_2.getText().toString());
    	opciones.put("ValorHora04_2",ValorHora04_2.getText().toString());
    	opciones.put("ValorHora05_2",ValorHora05_2.getText().toString());
    	opciones.put("ValorHora06_2",ValorHora06_2.getText().toString());
    	opciones.put("ValorHora07_2",ValorHora07_2.getText().toString());    	
    	
    	String cadena = utiles.mapToString(opciones);
    	
    	try {
            httpClient = new DefaultHttpClient(); 
            cadenaUrl = Constants.UrlBase + "/MovilGuardarConf";
            HttpPost httpPost = new HttpPost(cadenaUrl);
            try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	            nameValuePairs.add(new BasicNameValuePair("author", author));  
	            nameValuePairs.add(new BasicNameValuePair("pin", pin));
	            nameValuePairs.add(new BasicNameValuePair("sistema", "android"));
	            nameValuePairs.add(new BasicNameValuePair("version", Build.VERSION.RELEASE ));
				nameValuePairs.add(new BasicNameValuePair("distribucion", context.getString(R.string.distribucion) ));
				nameValuePairs.add(new BasicNameValuePair("cadena", cadena));
	            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            HttpResponse response = httpClient.execute(httpPost);
				// Any non-200 status is reported the same way as a connection failure, so the
				// caller cannot tell the two apart.
				if(200 == response.getStatusLine().getStatusCode()) {
					respuesta = EntityUtils.toString(response.getEntity());
				} else {
					respuesta = "ERROR00";
				}
			} catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
        } catch (Exception e) {
        	respuesta = "ERROR00";
        }
    	return respuesta;
	}
    
    /**
     * Fetches the stored settings by POSTing author, pin, sistema, version and distribucion, each
     * URL-encoded as UTF-8, to UrlBase/MovilObtenerConf. It returns the reply body, or "ERROR00"
     * on any exception, including a timeout. An empty body returns "", which handler then tries to
     * parse as a map.
     */
    public String recibeCadenaConfiguracion(String author, String pin, Context context){
    	String respuesta = "";
    	URL url;
    	String cadenaUrl;
    	
    	try {
            cadenaUrl = Constants.UrlBase + "/MovilObtenerConf";
            String data = URLEncoder.encode("author", "UTF-8") + "=" + URLEncoder.encode(author, "UTF-8");
            data += "&" + URLEncoder.encode("pin", "UTF-8") + "=" + URLEncoder.encode(pin, "UTF-8");
            data += "&" + URLEncoder.encode("sistema", "UTF-8") + "=" + URLEncoder.encode("android", "UTF-8");
            data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"); 
			data += "&" + URLEncoder.encode("distribucion", "UTF-8") + "=" + URLEncoder.encode(context.getString(R.string.distribucion) , "UTF-8"); 
            url = new URL(cadenaUrl);
            URLConnection conn;
            
            conn = url.openConnection();
            // Enabling output makes the URL connection send a request body, which for HTTP means a
            // POST.
            conn.setDoOutput(true);
            // Each of the connect and read limits is 20 000 ms. When either is exceeded, an
            // exception is thrown and the catch below turns it into ERROR00.
            conn.setConnectTimeout(20000); //20 segundos máximo en conectar
            conn.setReadTimeout(20000);	//20 segundos máximo en envio de datos (ya deberian estar allí)
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write( data );
            wr.flush();
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
			// readLine drops line breaks, so a multi-line reply reaches utiles.stringToMap as one
			// joined string.
			while ((line = rd.readLine()) != null) {  
            	respuesta += line;         	
            }
            wr.close();
            rd.close();
        } catch (Exception e) {
        	respuesta = "ERROR00";
        }
        return respuesta;
	}
    
    /**
     * Runs on the main thread with the load result. ERROR00 to ERROR04 become localized messages
     * and mark an error; any other text is parsed as the settings map and copied into the views. A
     * key missing from the map gives null, which Boolean.parseBoolean treats as false for the
     * checkbox.
     */
    private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message message) {
	    	String respuesta = (String) message.obj;
	    	boolean error = false;
	    	// Keeps the raw reply, because respuesta is replaced below by the message text and the
	    	// ERROR04 check at the end needs the original code.
	    	String codigo = (String) message.obj;
	    	// Codes are compared ignoring case, so "error01" is treated the same as "ERROR01".
	    	if (respuesta.equalsIgnoreCase("ERROR00")){ 
	    		error=true;
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoErrorConectividad);
			} else if (respuesta.equalsIgnoreCase("ERROR01")){ 
				error=true;
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoUsuarioNoValido);
			}else if (respuesta.equalsIgnoreCase("ERROR02")){ 
				error=true;
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoErrorPIN);
			}else if (respuesta.equalsIgnoreCase("ERROR03")){ 
				error=true;
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoErrorPINvacio);
			}else if (respuesta.equalsIgnoreCase("ERROR04")){ 
				error=true;
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoUsuarioNoDefinido);
			} else {
				//se trata la información para mostrarla por pantalla
				try {
 				Map<String,String> opciones = utiles.stringToMap(respuesta);
				horaFinJornada.setText(opciones.get("horaFinJornada"));
				EnviarResumenMensual.setChecked(Boolean.parseBoolean(opciones.get("sEnviarResumenMensual")));
				Hora01_0.setText(opciones.get("Hora01_0"));
		    	Hora02_0.setText(opciones.get("Hora02_0"));
				Hora03_0.setText(opciones.get("Hora03_0"));
				Hora04_0.setText(opciones.get("Hora04_0"));
				Hora05_0.setText(opciones.get("Hora05_0"));
				Hora06_0.setText(opciones.get("Hora06_0"));
				Hora07_0.setText(opciones.get("Hora07_0"));
				ValorHora01_0.setText(opciones.get("ValorHora01_0"));
				ValorHora02_0.setText(opciones.get("ValorHora02_0"));
				ValorHora03_0.setText(opciones.get("ValorHora03_0"));
				ValorHora04_0.setText(opciones.get("ValorHora04_0"));
				ValorHora05_0.setText(opciones.get("ValorHora05_0"));
				ValorHora06_0.setText(opciones.get("ValorHora06_0"));
				ValorHora07_0.setText(opciones.get("ValorHora07_0"));
				Hora01_1.setText(opciones.get("Hora01_1"));
				Hora02_1.setText(opciones.get("Hora02_1"));
				Hora03_1.setText(opciones.get("Hora03_1"));
				Hora04_1.setText(opciones.get("Hora04_1"));
				Hora05_1.setText(opciones.get("Hora05_1"));
				Hora06_1.setText(opciones.get("Hora06_1"));
				Hora07_1.setText(opciones.get("Hora07_1"));
				ValorHora01_1.setText(opciones.get("ValorHora01_1"));
				ValorHora02_1.setText(opciones.get("ValorHora02_1"));
				ValorHora03_1.setText(opciones.get("ValorHora03_1"));
				ValorHora04_1.setText(opciones.get("ValorHora04_1"));
				ValorHora05_1.setText(opciones.get("ValorHora05_1"));
				ValorHora06_1.setText(opciones.get("ValorHora06_1"));
				ValorHora07_1.setText(opciones.get("ValorHora07_1"));
				Hora01_2.setText(opciones.get("Hora01_2"));
	    		Hora02_2.setText(opciones.get("Hora02_2"));
				Hora03_2.setText(opciones.get("Hora03_2"));
				Hora04_2.setText(opciones.get("Hora04_2"));
				Hora05_2.setText(opciones.get("Hora05_2"));
				Hora06_2.setText(opciones.get("Hora06_2"));
				Hora07_2.setText(opciones.get("Hora07_2"));
				ValorHora01_2.setText(opciones.get("ValorHora01_2"));
				ValorHora02_2.setText(opciones.get("ValorHora02_2"));
				ValorHora03_2.setText(opciones.get("ValorHora03_2"));
				ValorHora04_2.setText(opciones.get("ValorHora04_2"));
				ValorHora05_2.setText(opciones.get("ValorHora05_2"));
				ValorHora06_2.setText(opciones.get("ValorHora06_2"));
				ValorHora07_2.setText(opciones.get("ValorHora07_2"));
				} catch (Exception e) {
					error=true;
					e.printStackTrace();
				}				
			}
	    	// The dialog is dismissed on every path, before any toast or navigation.
	    	dialog.dismiss();
	    	// ERROR04 sends the user to LoginActivity. Any other error shows a long toast and
	    	// closes the screen, so the settings stay editable only after a successful load.
	    	if ((codigo.equalsIgnoreCase("ERROR04"))){
				Intent intent = new Intent(OpcionesAct.this, LoginActivity.class);
				startActivity(intent);	
				OpcionesAct.this.finish();
	    	} else if (error) {
	    		Toast.makeText(OpcionesAct.this,  respuesta, Toast.LENGTH_LONG).show();
	    		OpcionesAct.this.finish();
			}
	    }
	};
	
	/**
	 * Runs on the main thread with the save result. It maps ERROR00 to ERROR05 and the success
	 * constant to localized texts, and any other reply to the undefined-error text. In every case
	 * it only shows a toast and leaves the screen open for further edits.
	 */
	private Handler handlerRespuestaEnvio = new Handler() {
	    @Override
	    public void handleMessage(Message message) {
	    	String respuesta = (String) message.obj;
	    	String codigo = (String) message.obj;
	    	if (respuesta.equalsIgnoreCase("ERROR00")){ 
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoErrorConectividad);
			} else if (respuesta.equalsIgnoreCase("ERROR01")){ 
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoUsuarioNoValido);
			}else if (respuesta.equalsIgnoreCase("ERROR02")){ 
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoErrorPIN);
			}else if (respuesta.equalsIgnoreCase("ERROR03")){ 
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoErrorPINvacio);
			}else if (respuesta.equalsIgnoreCase("ERROR04")){ 
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoUsuarioNoDefinido);
			} else if (respuesta.equalsIgnoreCase("ERROR05")){ 
				respuesta = (String) OpcionesAct.this.getText(R.string.sTextoErrorTipoDatos);
			} else if (respuesta.equalsIgnoreCase(Constants.RESULTADO_OPERACION_BBDD_REMOTA_EXITO)){ 
				respuesta = (String) OpcionesAct.this.getText(R.string.sGuardadoConExito);
			} else {
				respuesta = (String) OpcionesAct.this.getText(R.string.sErrorIndefinido);
			}
			dialog.dismiss();
			Toast.makeText(OpcionesAct.this,  respuesta, Toast.LENGTH_LONG).show();
	    }
	};

	
	@Override
	public void onStart() {
		super.onStart();
		// Pairs with the removal in onStop, so the listener is never registered twice.
		mAuth.addAuthStateListener(mAuthListener);
	}

	@Override
	public void onStop() {
		super.onStop();
		mAuth.removeAuthStateListener(mAuthListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Uses the shared menu resource but hides the grupoIconosMain group on this screen.
		menu.setGroupVisible(R.id.grupoIconosMain,false);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Switch cases are matched by value, so the google case placed after default is still
		// reached for its id; default handles only unmatched ids.
		switch (item.getItemId())
		{
		case R.id.ayuda:
			new AlertDialog.Builder(this)
			.setTitle(R.string.sAyuda)
			.setMessage(R.string.ayuda_mensaje_opciones)
			.setPositiveButton(R.string.ayuda_ok, new DialogInterface.OnClickListener() {
					// The empty handler just lets the OK button close the help dialog.
					public void onClick(DialogInterface dialog, int whichButton) {}
			}).show();
			return true;
			default:
			// If we got here, the user's action was not recognized.
			// Invoke the superclass to handle it.
				return super.onOptionsItemSelected(item);
			case R.id.google:
				abreLoginActivity();
				return true;
		}
	}
	
	/**
	 * Opens the login screen and finishes this one, so pressing back does not return to settings
	 * that may belong to another account.
	 */
	private void abreLoginActivity(){
		Intent intent = new Intent(OpcionesAct.this, LoginActivity.class);
		startActivity(intent);	
		OpcionesAct.this.finish();
	}
	
}
