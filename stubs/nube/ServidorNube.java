package nube;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the cloud service, which can't be had here: a small HTTP server on this machine that
 * keeps the users' fichajes, days and configuration in memory and answers every call the app makes
 * (form posts, answers as text). Only the users given when it starts may use it; anyone else gets
 * ERROR01.
 */
public class ServidorNube {

    private static final String SIN_ENCODEDKEY = "SIN ENCODEDKEY";
    private static final String SEPARADOR_GSON = ";;TAIYMING;;";

    /** Same fields as the app's Fichaje, so that the app reads them with Gson. */
    static class Fichaje {
        Date date;
        String author;
        String encodedKey;
        String tipo;
        String comentarios;
        boolean pertenezcoJornadaAnterior;
    }

    /** Same fields as the app's Dia. */
    static class Dia {
        String author;
        Date date;
        int tipoDeDia;
        int plantilla;
        String comentarios = "";
        String encodedKey;
    }

    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss.SSS").serializeNulls().create();
    private final HttpServer server;
    private final Set<String> usuarios;
    private final Map<String, Fichaje> fichajes = new LinkedHashMap<>();
    private final Map<String, Dia> dias = new HashMap<>();
    private final Map<String, Map<String, String>> configuraciones = new HashMap<>();
    private int siguienteClave = 1;

    public ServidorNube(int puerto, String... usuarios) throws IOException {
        this.usuarios = new HashSet<>(Arrays.asList(usuarios));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        server.createContext("/", this::atiende);
        server.start();
    }

    public void cierra() {
        server.stop(0);
    }

    private synchronized void atiende(HttpExchange exchange) throws IOException {
        String respuesta;
        try {
            respuesta = responde(exchange.getRequestURI().getPath(), leeFormulario(exchange.getRequestBody()));
        } catch (RuntimeException | ParseException e) {
            respuesta = "ERROR";
        }
        byte[] bytes = respuesta.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String responde(String ruta, Map<String, String> form) throws ParseException {
        String usuario = form.containsKey("user") ? form.get("user") : form.get("author");
        switch (ruta) {
            case "/UpdateFichaje":
                return actualizaFichaje(gson.fromJson(form.get("fichajeFinal"), Fichaje.class));
            case "/DeleteFichaje":
                Fichaje borrado = gson.fromJson(form.get("fichaje"), Fichaje.class);
                return fichajes.remove(borrado.encodedKey) != null ? "OK" : "ERROR";
            case "/UpdateDia":
                Dia dia = gson.fromJson(form.get("dia"), Dia.class);
                if (!usuarios.contains(dia.author)) return "ERROR01";
                dias.put(dia.author + " " + dia(dia.date), dia);
                return "OK";
        }
        if (!usuarios.contains(usuario)) return "ERROR01";
        switch (ruta) {
            case "/ImportaFichajes":
                return importa(usuario, form.get("cadena"));
            case "/MovilTodosDatosPeriodoGson":
                return todosDatosPeriodo(usuario, form.get("fechaIni"), form.get("fechaFin"));
            case "/MovilEstadMensual":
                return informe(usuario, form.get("fechaIni"), form.get("fechaFin"), form.get("enviarComoEmail"), form.get("devolverComoTexto"));
            case "/MovilObtenerConf":
                return aTexto(configuracion(usuario));
            case "/MovilGuardarConf":
                return guardaConfiguracion(usuario, form.get("cadena"));
            default:
                return "ERROR";
        }
    }

    // cadena: entradas "fecha,,hora,,tipo,,comentario[,,]" terminadas en ";;"
    private String importa(String usuario, String cadena) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        for (String entrada : cadena.split(";;")) {
            if (entrada.isEmpty()) continue;
            String[] campos = entrada.split(",,", -1);
            Fichaje fichaje = new Fichaje();
            fichaje.author = usuario;
            fichaje.date = formato.parse(campos[0] + " " + campos[1]);
            fichaje.tipo = campos[2];
            fichaje.comentarios = campos.length > 3 ? campos[3] : "";
            fichaje.encodedKey = "F" + siguienteClave++;
            fichajes.put(fichaje.encodedKey, fichaje);
        }
        return "EXPORTADO_OK";
    }

    private String actualizaFichaje(Fichaje fichaje) {
        if (!usuarios.contains(fichaje.author)) return "ERROR01";
        if (SIN_ENCODEDKEY.equals(fichaje.encodedKey)) {
            fichaje.encodedKey = "F" + siguienteClave++;
        } else if (!fichajes.containsKey(fichaje.encodedKey)) {
            return "ERROR";
        }
        if (fichaje.comentarios == null) fichaje.comentarios = "";
        fichajes.put(fichaje.encodedKey, fichaje);
        return "OK";
    }

    /** The period's days, keyed like 16/04/2017, with their fichajes, Dia and [worked, extras, earnings]. */
    private Map<String, Object[]> periodo(String usuario, String fechaIni, String fechaFin) throws ParseException {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat clave = new SimpleDateFormat("dd/MM/yyyy");
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(formato.parse(fechaIni.trim()));
        Date fin = formato.parse(fechaFin.trim());
        Map<String, String> conf = configuracion(usuario);
        Map<String, Object[]> periodo = new LinkedHashMap<>();
        for (; !calendario.getTime().after(fin); calendario.add(Calendar.DAY_OF_MONTH, 1)) {
            Date fecha = calendario.getTime();
            Dia dia = dias.get(usuario + " " + dia(fecha));
            if (dia == null) {
                dia = new Dia();
                dia.author = usuario;
            }
            dia.date = fecha;
            TreeMap<Date, Fichaje> delDia = new TreeMap<>();
            for (Fichaje fichaje : fichajes.values()) {
                if (fichaje.author.equals(usuario) && dia(fichaje.date).equals(dia(fecha))) delDia.put(fichaje.date, fichaje);
            }
            // index 0 is never shown; entradas take the odd positions, salidas the even ones
            List<Fichaje> lista = new ArrayList<>();
            lista.add(null);
            for (Fichaje fichaje : delDia.values()) {
                boolean posicionDeEntrada = lista.size() % 2 == 1;
                if (posicionDeEntrada != "0".equals(fichaje.tipo)) lista.add(null);
                lista.add(fichaje);
            }
            double trabajado = 0;
            for (int i = 1; i + 1 < lista.size(); i += 2) {
                if (lista.get(i) != null && lista.get(i + 1) != null) {
                    trabajado += lista.get(i + 1).date.getTime() - lista.get(i).date.getTime();
                }
            }
            int diaSemana = (calendario.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // 1 lunes .. 7 domingo
            String sufijo = "0" + diaSemana + "_" + dia.plantilla;
            String[] hhmm = conf.get("Hora" + sufijo).split(":");
            double previsto = dia.tipoDeDia == 0 ? (Integer.parseInt(hhmm[0]) * 60 + Integer.parseInt(hhmm[1])) * 60000.0 : 0;
            double ganancias = trabajado / 3600000.0 * Double.parseDouble(conf.get("ValorHora" + sufijo));
            periodo.put(clave.format(fecha), new Object[]{lista, dia, Arrays.asList(trabajado, trabajado - previsto, ganancias)});
        }
        return periodo;
    }

    private String todosDatosPeriodo(String usuario, String fechaIni, String fechaFin) throws ParseException {
        Map<String, Object> porDia = new LinkedHashMap<>(), diasPeriodo = new LinkedHashMap<>(), horas = new LinkedHashMap<>();
        double[] totales = new double[3];
        for (Map.Entry<String, Object[]> dia : periodo(usuario, fechaIni, fechaFin).entrySet()) {
            porDia.put(dia.getKey(), dia.getValue()[0]);
            diasPeriodo.put(dia.getKey(), dia.getValue()[1]);
            horas.put(dia.getKey(), dia.getValue()[2]);
            suma(totales, dia.getValue()[2]);
        }
        return gson.toJson(porDia) + SEPARADOR_GSON + gson.toJson(diasPeriodo) + SEPARADOR_GSON + gson.toJson(horas)
                + SEPARADOR_GSON + gson.toJson(totales);
    }

    // devolverComoTexto: "si" an HTML report, "solo_fichajes" the fichajes as text, "no" nothing
    private String informe(String usuario, String fechaIni, String fechaFin, String email, String formato) throws ParseException {
        if ("no".equals(formato)) return "";
        SimpleDateFormat hora = new SimpleDateFormat("HH:mm");
        StringBuilder texto = new StringBuilder();
        double[] totales = new double[3];
        boolean html = "si".equals(formato);
        if (html) texto.append("<html><body><h3>").append(usuario).append(": ").append(fechaIni).append("- ").append(fechaFin)
                .append("</h3><table><tr><th>Día</th><th>Fichajes</th><th>Horas</th><th>Extras</th><th>Ganancias</th></tr>");
        for (Map.Entry<String, Object[]> dia : periodo(usuario, fechaIni, fechaFin).entrySet()) {
            StringBuilder lista = new StringBuilder();
            for (Object fichaje : (List<?>) dia.getValue()[0]) {
                if (fichaje != null) lista.append(hora.format(((Fichaje) fichaje).date)).append("0".equals(((Fichaje) fichaje).tipo) ? " E " : " S ");
            }
            List<?> horas = (List<?>) dia.getValue()[2];
            suma(totales, horas);
            if (html) {
                texto.append("<tr><td>").append(dia.getKey()).append("</td><td>").append(lista).append("</td><td>")
                        .append(hhmm((Double) horas.get(0))).append("</td><td>").append(hhmm((Double) horas.get(1)))
                        .append("</td><td>").append(String.format("%.2f", (Double) horas.get(2))).append("</td></tr>");
            } else if (lista.length() > 0) {
                texto.append(dia.getKey()).append(": ").append(lista).append("\n");
            }
        }
        if (!html) return texto.toString();
        texto.append("<tr><td>Total</td><td></td><td>").append(hhmm(totales[0])).append("</td><td>").append(hhmm(totales[1]))
                .append("</td><td>").append(String.format("%.2f", totales[2])).append("</td></tr></table>");
        if ("si".equals(email)) texto.append("<p>Este servidor no envía correo: se habría enviado a ").append(usuario).append("</p>");
        return texto.append("</body></html>").toString();
    }

    private Map<String, String> configuracion(String usuario) {
        Map<String, String> conf = configuraciones.get(usuario);
        if (conf == null) {
            conf = new TreeMap<>();
            conf.put("horaFinJornada", "00:00");
            conf.put("sEnviarResumenMensual", "false");
            for (int plantilla = 0; plantilla < 3; plantilla++) {
                for (int dia = 1; dia <= 7; dia++) {
                    conf.put("Hora0" + dia + "_" + plantilla, "00:00");
                    conf.put("ValorHora0" + dia + "_" + plantilla, "0");
                }
            }
            configuraciones.put(usuario, conf);
        }
        return conf;
    }

    private String guardaConfiguracion(String usuario, String cadena) {
        Map<String, String> nueva = leeFormulario(cadena);
        for (Map.Entry<String, String> valor : nueva.entrySet()) {
            if (valor.getKey().startsWith("ValorHora")) {
                try {
                    Double.parseDouble(valor.getValue());
                } catch (NumberFormatException e) {
                    return "ERROR05";
                }
            } else if (valor.getKey().startsWith("Hora") || valor.getKey().equals("horaFinJornada")) {
                if (!valor.getValue().matches("([01]\\d|2[0-3]):[0-5]\\d")) return "ERROR05";
            }
        }
        configuracion(usuario).putAll(nueva);
        return "OK";
    }

    private static void suma(double[] totales, Object horas) {
        for (int i = 0; i < 3; i++) totales[i] += (Double) ((List<?>) horas).get(i);
    }

    private static String dia(Date fecha) {
        return new SimpleDateFormat("yyyy/MM/dd").format(fecha);
    }

    private static String hhmm(double ms) {
        long minutos = Math.round(Math.abs(ms) / 60000);
        return (ms < 0 ? "-" : "") + String.format("%02d:%02d", minutos / 60, minutos % 60);
    }

    private static String aTexto(Map<String, String> valores) {
        StringBuilder texto = new StringBuilder();
        try {
            for (Map.Entry<String, String> valor : valores.entrySet()) {
                if (texto.length() > 0) texto.append('&');
                texto.append(URLEncoder.encode(valor.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(valor.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return texto.toString();
    }

    private static Map<String, String> leeFormulario(InputStream cuerpo) throws IOException {
        return leeFormulario(new String(cuerpo.readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> leeFormulario(String texto) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String par : texto.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) form.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }
}
