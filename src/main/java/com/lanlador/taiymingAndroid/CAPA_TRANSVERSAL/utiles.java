/*
 * Static helpers with no shared state: parity, Gson conversion with one date pattern, e-mail
 * validation, duration and time formatting, URL query encoding to and from a map, the app's
 * version code and an HTML wrapper. Each call builds its own Gson, formatter or builder.
 * milisegundos_a_HHMM formats the countdown that desayuno refreshes every second.
 */
package com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanlador.taiymingAndroid.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public  class utiles
{
    /**
     * IEEEremainder takes the remainder from the nearest quotient, so odd inputs give 1 or -1 (3
     * gives -1, 5 gives 1) and even ones give 0 or -0.0, both equal to 0.
     */
    public static boolean esPar(int numero)
    {
        if(Math.IEEEremainder(numero, 2) == 0)
            return true;
        else
            return false;
    }

    //Para serializar y deserializar objetos con GSON
    public static String ToGson(Object obj)
    {
        // Both methods use the same date pattern, so a Date written here reads back in FromGson;
        // serializeNulls writes null fields instead of dropping them.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").serializeNulls().create();
        return gson.toJson(obj);
    }
    public static Object FromGson(String textoGson, Class classT)
    {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").serializeNulls().create();
        return gson.fromJson(textoGson,classT);
    }

    /**
     * Valida un correo electrónico
     * @param correo el correo a validar
     * @return true si el correo es válido. false en otro caso
     */
    public static boolean validar(String correo)
    {

        if (Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(correo).find())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     *
     * @param milisegundos milisegundos a formatear
     * @param modo si es 0 y no hay milisegundos se devuelve cadena vacía; en otro caso "00:00"
     * @return la cadena HH:MM, con :SS si hay segundos
     */
    public static String milisegundos_a_HHMMSS(double milisegundos, int modo)
    {
        // The cast truncates, so 999.9 ms becomes 999 and prints "00:00", since its second is 0.
        long millis = (long) milisegundos;
        String resultado = "";
        if (millis==0)
        {
            if (modo==0)
                return "";
            else
                return "00:00";
        }

        boolean bNegativo = false;
        if (millis < 0)
        {
            millis *= -1;
            bNegativo = true;

        }

        // Hours are not wrapped at 24: 3,723,000 ms gives "01:02:03" and 360,000,000 ms gives
        // "100:00".
        int hour = (int) (millis / (60 * 60 * 1000));
        int minute = (int) ((millis / (60 * 1000)) % 60);
        int second = (int) ((millis / 1000) % 60);

        if (hour < 10)
            resultado += "0";
        resultado += Integer.toString(hour);
        resultado += ":";

        if (minute < 10)
            resultado += "0";
        resultado += Integer.toString(minute);

        // Seconds appear only when nonzero, so 7,200,000 ms yields "02:00".
        if (second != 0)
        {
            resultado += ":";

            if (second < 10)
                resultado += "0";
            resultado += Integer.toString(second);
        }
        if (bNegativo)
            resultado = "-" + resultado;
        return resultado;
    }
    /**
     * Gives minutes:seconds; the modulo 60 drops hours, so 3,723,000 ms shows "02:03", and -65,000
     * ms shows "-01:05".
     */
    public static String milisegundos_a_HHMM(long milisegundos)
    {
        long millis = milisegundos;
        String resultado = "";

        boolean bNegativo = false;
        if (millis < 0)
        {
            millis *= -1;
            bNegativo = true;

        }

        int minute = (int) ((millis / (60 * 1000)) % 60);
        int second = (int) ((millis / 1000) % 60);

        if (minute < 10)
            resultado += "0";
        resultado += Integer.toString(minute);
        resultado += ":";

        if (second < 10)
            resultado += "0";
        resultado += Integer.toString(second);
        if (bNegativo)
            resultado = "-" + resultado;
        return resultado;
    }
    public static String dateToHHmm( Date fecha )
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(fecha);
    }


    public static String horasEntreDosFechas(Date fecha1, Date fecha2 )
    {
        // Seconds are cut, not rounded: 09:00:00 to 17:30:59 is 30,659,000 ms, shown as "08:30".
        long millis = fecha2.getTime()-fecha1.getTime();
        String resultado = "";

        int hour   = (int) (millis / (60 * 60 * 1000))      ;
        int minute = (int) (millis / (60 * 1000 )) % 60     ;


        if (hour < 10)
            resultado += "0";
        resultado += Integer.toString(hour);
        resultado += ":";

        if (minute < 10)
            resultado += "0";
        resultado += Integer.toString(minute);

        return resultado;


    }

    //method to convert hashmap to URL data
    public static String mapToString(Map<String, String> map)
    {
        StringBuilder stringBuilder = new StringBuilder();

        // Pairs follow the keySet order; a null key or value becomes an empty side, and encoding
        // turns "a b"→"x&y" into "a+b=x%26y", so & and = in data cannot break pairs.
        for (String key : map.keySet()) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append("&");
            }
            String value = map.get(key);
            try {
                stringBuilder.append((key != null ? URLEncoder.encode(key, "UTF-8") : ""));
                stringBuilder.append("=");
                stringBuilder.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return stringBuilder.toString();
    }

    //method to convert url data to hashmap
    public static Map<String, String> stringToMap(String input) {
        Map<String, String> map = new HashMap<String, String>();

        // A pair without = gets an empty value, a repeated key keeps its last value, and empty
        // input yields one entry with key "". Text after a second raw = is dropped: "k=a=b" gives
        // k→"a".
        String[] nameValuePairs = input.split("&");
        for (String nameValuePair : nameValuePairs) {
            String[] nameValue = nameValuePair.split("=");
            try {
                map.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(
                        nameValue[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }

        return map;
    }

    public static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.valueOf(versionCode);
    }



    /**
     * The STYLE sets the body background from the primary colour resource; Html follows as given,
     * unescaped.
     */
    public static String stringToHTML(String Html,Context c){
        String htmlText = "";
        htmlText += "<HTML>";
        htmlText += "<BODY><STYLE>body{ background-color:";
        htmlText += c.getResources().getString(R.color.primary);
        htmlText += "}</STYLE>";
        htmlText += Html;
        htmlText += "</BODY>";
        htmlText += "</HTML>";
        return htmlText;
    }
}
