package com.lanlador.taiymingAndroid.CAPA_NEGOCIO;

import com.lanlador.taiymingAndroid.CAPA_TRANSVERSAL.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Whether the instance is new is signalled by encodedKey keeping its default; getTipo() holds "0"
 * for entrada and "1" for salida, as strings.
 */
public class Fichaje {
    private Date date;
    private String author;
    private String encodedKey;
    private String tipo; //0 Entrada  1 Salida
    private String comentarios;
    private boolean pertenezcoJornadaAnterior=false;


    public Fichaje(String author, Date date, String tipo, String comentarios) {
        this.date = date;
        this.author = author;
        this.tipo = tipo;
        this.comentarios = comentarios;
        this.encodedKey=Constants.SIN_ENCODEDKEY;
    }

    public String getKey() {return encodedKey; }

    public String getAuthor() {
        return author;
    }

    public String getTipo() {
        return tipo;
    }

    public String getComentarios() {
        return comentarios;
    }

    /**
     * Gives the same "yyyy/MM/dd" text that setDateFromFechaHora expects, so the shown date can be
     * parsed back.
     */
    public String getFecha(){
        return new SimpleDateFormat("yyyy/MM/dd").format(this.date);
    }

    public String getHora(){
        return new SimpleDateFormat("HH:mm").format(this.date);
    }

    public Date getDate() {
        return date;
    }

    public Calendar getCalendar(){
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        return c;
    }

    /**
     * Devuelve true si el fichaje está marcado como perteneciente a la jornada anterior
     */
    public boolean pertenezcoJornadaAnterior() {
        return pertenezcoJornadaAnterior;
    }

    //SETTER
    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Establecemos la fecha del fichaje partiendo de una cadena de fecha y hora.
     * Si la cadena no trae segundos se le añaden ":00".
     * @param fechaHora
     * @return Devuelve true si se ha podido establecer la fecha correctamente
     */
    public boolean setDateFromFechaHora(String fechaHora) {
        Date fecha=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        // The full pattern has 19 characters, so 16-character "yyyy/MM/dd HH:mm" text gets ":00"
        // and parses with zero seconds. Any other length also gets the suffix.
        if (fechaHora.length()!=sdf.toPattern().length())
            fechaHora+=":00";

        try {
            fecha=sdf.parse(fechaHora);
            // Only a successful parse replaces the date; on failure the previous date is kept.
            this.date=fecha;
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setPertenezcoJornadaAnterior(boolean val) {
        this.pertenezcoJornadaAnterior = val;
    }

}
