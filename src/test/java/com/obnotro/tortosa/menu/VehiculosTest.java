package com.obnotro.tortosa.menu;

import com.obnotro.tortosa.AppTestBase;
import com.obnotro.tortosa.R;
import com.obnotro.tortosa.fragments.menu.menu_vehiculos.FragMenuVehiculos;
import com.suke.widget.SwitchButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Mi perfil, Vehículos: the list, add, change, delete and the switches, against the server. */
public class VehiculosTest extends AppTestBase {

    @Test
    public void losVehiculosSeAnadenCambianYBorranEnElServidor() throws Exception {
        String email = "vehiculos@correo.example";
        entrarValidado(email, "1111BBB");
        // Another phone of the same user adds a motorbike: the list shows it after the next change.
        post("/set_vehiculo", "email", email, "password", CLAVE, "vehiculo_id", "0", "vehiculo_descripcion", "Moto",
                "vehiculo_matricula", "3333DDD", "vehiculo_defecto", "0", "vehiculo_electrico", "0");
        menu("Mi perfil");
        elegir(lista(R.id.ListMiPerfil), cadena(R.string.vehiculos));
        // Only the account's first car is listed yet; the motorbike appears after the next save.
        assertEquals(1, lista(R.id.ListVehiculos).getCount());

        pulsar(R.id.VehiculosAñadir);
        escribir(R.id.VehiculoDescripcion, "Furgoneta");
        // The plate is saved upper-cased, as 2222CCC.
        escribir(R.id.VehiculoMatricula, "2222ccc");
        // Making the van the default shows "Predeterminado" on it alone, and the other rows get an
        // empty third line.
        tocar(R.id.SwitchVehiculoDefecto);
        tocar(R.id.SwitchVehiculoElectrico);
        pulsar(R.id.VehiculoGuardar);
        assertTrue(pantalla() instanceof FragMenuVehiculos);
        assertEquals("Mi coche\n1111BBB\n\nMoto\n3333DDD\n\nFurgoneta\n2222CCC\nPredeterminado\n",
                filas(R.id.ListVehiculos));
        assertTrue(vehiculos(email).contains("\"Furgoneta\",\"matricula_vehiculo\":\"2222CCC\",\"defecto\":1,\"electrico\":1"));

        // The parking switch is sent at once; the car-park camera then lets the van in.
        elegir(lista(R.id.ListVehiculos), "2222CCC");
        escribir(R.id.VehiculoDescripcion, "Furgoneta blanca");
        tocar(R.id.SwitchVehiculoParking);
        pulsar(R.id.VehiculoGuardar);
        // The camera lets the van in only because the parking switch reached the server.
        assertTrue(servidor.entradaParking("2222CCC", 101));

        elegir(lista(R.id.ListVehiculos), "3333DDD");
        pulsar(R.id.VehiculoEliminar);
        pulsar(R.id.dialogButtonSI);
        // Deleting removes the motorbike from both the list and the server.
        assertEquals("Mi coche\n1111BBB\n\nFurgoneta blanca\n2222CCC\nPredeterminado\n", filas(R.id.ListVehiculos));
        assertFalse(vehiculos(email).contains("3333DDD"));
    }

    @Test
    public void unaMatriculaErroneaTieneSuErrorYElAccesoAParkingsVuelveAtras() throws Exception {
        entrarValidado("matricula@correo.example", "1111BBB");
        menu("Mi perfil");
        elegir(lista(R.id.ListMiPerfil), cadena(R.string.vehiculos));
        pulsar(R.id.VehiculosAñadir);
        escribir(R.id.VehiculoDescripcion, "Furgoneta");
        // This plate is rejected and nothing is saved.
        escribir(R.id.VehiculoMatricula, "22-22");
        pulsar(R.id.VehiculoGuardar);
        assertEquals(cadena(R.string.errorMatriculaIncorrecta), texto(R.id.alert_text));
        pulsar(R.id.dialogButtonOK);

        // Parking access for a car the server does not have yet: the switch goes back off once,
        // with the server's reason, and the screen is free again.
        tocar(R.id.SwitchVehiculoParking);
        // Gives the server's answer time to arrive and the switch time to reset.
        pasar(2000);
        assertFalse(((SwitchButton) vista(R.id.SwitchVehiculoParking)).isChecked());
        // Counts the message: splitting on it gives one more piece than it has occurrences, so 1
        // means it was shown exactly once.
        assertEquals(1, textos().split("El vehiculo no existe").length - 1);
        // No saving progress text is left on screen.
        assertFalse(textos().contains(cadena(R.string.guardandoDatos)));
    }

    private static String vehiculos(String email) throws Exception {
        return post("/get_vehiculos", "email", email, "password", CLAVE).getJSONArray("vehiculos").toString();
    }
}
