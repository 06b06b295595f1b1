/*
 * Holds one day's data for an author: its date, a day type, a template number and comments. It
 * derives a formatted date string and a weekday number from the stored Date.
 */
package com.lanlador.taiymingAndroid.CAPA_NEGOCIO;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Dia {
    private String author;
    private Date date;
    private int tipoDeDia;
    private int plantilla;
    private String comentarios;
    private String encodedKey;

    public Dia(String author, Date date, int tipoDeDia, int plantilla, String comentarios) {
        this.author = author;
        this.date = date;
        this.tipoDeDia = tipoDeDia;
        this.plantilla = plantilla;
        this.comentarios = comentarios;
    }

    public String getAuthor() {
        return author;
    }

    public int getTipoDeDia() {
        return tipoDeDia;
    }

    public int getPlantilla() {
        return plantilla;
    }

    public String getComentarios() {
        return comentarios;
    }

    public String getFecha() {
        // Months and days are zero-padded, so month 2, day 3 ends in "/02/03".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    public Date getDate() {
        return date;
    }

    // 0 -> dom, 1 -> lun, etc...
    public int getDiaSemana() {
        // Uses the default time zone and locale. Calendar numbers Sunday as 1 through Saturday as
        // 7, so subtracting one maps Sunday to 0 and Saturday to 6.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTipoDeDia(int tipoDeDia) {
        this.tipoDeDia = tipoDeDia;
    }

    public void setPlantilla(int plantilla) {
        this.plantilla = plantilla;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public void setDate(Date date){
        this.date = date;
    }
}
