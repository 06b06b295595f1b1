package com.lanlador.taiymingAndroid;

import com.lanlador.taiymingAndroid.CAPA_NEGOCIO.EnviaFichaje;

import org.junit.Test;

import nube.ServidorNube;

import static com.lanlador.taiymingAndroid.Escenario.*;
import static org.junit.Assert.*;

public class EnviaFichajeTest {

    @Test
    public void realizaFichajeDiceComoHaIdo() throws Exception {
        assertTrue(EnviaFichaje.realizaFichaje(USUARIO, "2024/03/05", "08:00", "0", "").startsWith("Error en el env\ufffdo.\njava.net.ConnectException"));
        ServidorNube nube = nube(USUARIO);
        try {
            assertEquals("Env\ufffdo realizado con \ufffdxito.", EnviaFichaje.realizaFichaje(USUARIO, "2024/03/05", "08:00", "0", "entrada"));
            assertTrue(EnviaFichaje.realizaFichaje("otro@ejemplo.es", "2024/03/05", "09:00", "1", "").contains("Usuario no v\ufffdlido"));
            // Asking for one day as plain punches returns the 08:00 entry as "E".
            assertEquals("05/03/2024: 08:00 E \n", envia("/MovilEstadMensual", "author=" + USUARIO + "&fechaIni=2024/03/05&fechaFin=2024/03/05&devolverComoTexto=solo_fichajes"));
        } finally {
            nube.cierra();
        }
    }
}
