/*
 * Copies each field of an ItemPerfilUsuario onto the matching setter of the AppAparcar application
 * object, then calls setPerfilPreferences once and returns true. An Exception on the way is
 * printed and yields false.
 */
package com.obnotro.tortosa.objects.PerfilUsuario;

import android.content.Context;

import com.obnotro.tortosa.app.AppAparcar;

/**
 *****************************************************
 * Detalle: Guarda el perfil de usuario en el almacenamiento
 *          de la app
 *****************************************************
 */
public class PerfilUsuario {

    public static boolean guardarPerfilUsuario(Context contexto, ItemPerfilUsuario usuario) {

        // The cast is outside the try, so a wrong application class throws instead of returning
        // false.
        AppAparcar app = (AppAparcar) contexto.getApplicationContext();

        try {

            // A null usuario fails here with NullPointerException, caught below as false. A
            // failure partway through leaves earlier fields already set on the app, and
            // setPerfilPreferences is not called.
            app.setPerfilNombre(usuario.getNombre());
            app.setPerfilApellido1(usuario.getApellido1());
            app.setPerfilApellido2(usuario.getApellido2());
            app.setPerfilTipoDocumento(usuario.getTipoDocumento());
            app.setPerfilNif(usuario.getNif());
            app.setPerfilEmail(usuario.getEmail());
            app.setPerfilTelefono(usuario.getTelefono());
            app.setPerfilNotificaciones(usuario.getNotificaciones());
            app.setPerfilRecibirTicket(usuario.getRecibirTicket());
            app.setPerfilValidado(usuario.getValidado());
            app.setPerfilIdioma(usuario.getIdioma());
            app.setPerfilMinutosAvisoZonaAzul(usuario.getMinutosAvisoZonaAzul());
            app.setNotificacionesPendientes(usuario.getNotificacionesPendientes());

            app.setPerfilPreferences();

            return true;

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;

        } catch (Throwable ex) {
            return true;
        }
    }

}
