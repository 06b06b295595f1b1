/*
 * Sends one clock record to the cloud service by HTTP POST and turns the outcome into a message
 * for the user.
 */
package com.lanlador.taiymingAndroid.CAPA_NEGOCIO;

import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

// error id:
// ERROR01 -> usuario no válido

public class EnviaFichaje {
	
	/**
	 * Returns the error message plus the exception text if anything throws while building, sending
	 * or reading. Otherwise, a reply starting with ERROR01 gives the invalid-user message, and any
	 * other reply, even an empty one, gives the success message.
	 */
	public static String  realizaFichaje(String userTaiyming,String fecha,String hora,String tipo,String comentario){
		String respuestaNube="";
		String respuesta=null;
		boolean errorEnConexion=false;
				
		try {
			//Construct data
			String data = URLEncoder.encode("user", "UTF-8") + "=" + URLEncoder.encode(userTaiyming, "UTF-8");
			// The record travels as one encoded value: date, time, type and comment joined by the
			// field separator and ended by the record separator.
			data += "&" + URLEncoder.encode("cadena", "UTF-8") + "=" + URLEncoder.encode(fecha+Constants.separadorCampos+hora+Constants.separadorCampos+tipo+Constants.separadorCampos+comentario+Constants.separadorFichajes , "UTF-8");

			// Send data
			URL url = new URL(Constants.UrlBase + "/ImportaFichajes");
			URLConnection conn = url.openConnection();
			// setDoOutput lets the connection send the written form body, which turns the request
			// into a POST.
			conn.setDoOutput(true);
			OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(data);
			wr.flush();

			// Get the response
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				respuestaNube=respuestaNube.concat(line);
			}
			wr.close();
			rd.close();
			errorEnConexion=false;
		} catch (Exception e) {
			respuesta=e.toString();
			errorEnConexion=true;
		}
		// manejo de la respuesta obtenida
		if(errorEnConexion) return "Error en el env\ufffdo.\n"+respuesta;
		if(respuestaNube.startsWith("ERROR01")){
			return "Error en el env\ufffdo.\n"+"Usuario no v\ufffdlido. Identif\ufffdquese en www.fichajes-servicio.example al menos una vez y pruebe de nuevo.";
		}else{
			//mensaje a mostrar
			return "Env\ufffdo realizado con \ufffdxito.";

		}
	}
}
