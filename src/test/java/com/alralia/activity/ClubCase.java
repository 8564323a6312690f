/*
 * Base for the activity tests. Robolectric runs each test with the static session cleared and a
 * new club server on its fixed port holding STATE, so purchases and sign-outs never carry over
 * between tests. The helpers launch screens, sign in from the launcher, and lay out list rows so
 * they can be clicked.
 */
package com.alralia.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.ClubServer;
import club.StartApp;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.AppSession;

/** Each test starts signed out, with a fresh club server stand-in holding the state below. */
@RunWith(RobolectricTestRunner.class)
public abstract class ClubCase {
    /**
     * Keys and most strings are unquoted, which the lenient org.json parser accepts. There are two
     * families: one whose head has credit 20 and may add members, and one whose head has neither.
     * The three buyable bonos cost 12.5, 25 and 0 at the positions 0 to 2 the tests pick.
     */
    static final String STATE = "{personas: ["
            + "{idPersona: 1, usuario: ana, password: ana1, secretKey: ka, familia: 1, nombre: Ana, apellidos: García, esCabezaDeFamilia: true, idTipoDeCliente: 1, permitirNuevoFamiliar: true, credito: 20},"
            + "{idPersona: 2, familia: 1, nombre: Lucas, apellidos: García, esCabezaDeFamilia: false, idTipoDeCliente: 2},"
            + "{idPersona: 3, familia: 1, nombre: carla, apellidos: García, esCabezaDeFamilia: false, idTipoDeCliente: 2},"
            + "{idPersona: 4, usuario: luis, password: luis1, secretKey: kl, familia: 2, nombre: Luis, apellidos: Pérez, esCabezaDeFamilia: true, idTipoDeCliente: 3, permitirNuevoFamiliar: false, credito: 0}],"
            + "bonos: [{idPersona: 1, Nombre: Diez, Descripcion: '7 sesiones', Activo: true}, {idPersona: 1, Nombre: Mensual, Descripcion: Caducado, Activo: false},"
            + "{idPersona: 2, Nombre: Natación, Descripcion: '4 sesiones', Activo: true}],"
            + "tienda: {PermitirComprar: true, PermitirPagarTPV: true, PermitirPagarPaypal: true, PermitirPagarCredito: true},"
            + "comprables: [{IdBono: 10, IdAlternativo: 0, IdTipoDeActividad: 1, Precio: 12.5, Nombre: Diez, Descripcion: '10 sesiones'},"
            + "{IdBono: 11, IdAlternativo: 0, IdTipoDeActividad: 1, Precio: 25, Nombre: Trimestral, Descripcion: '3 meses'},"
            + "{IdBono: 12, IdAlternativo: 0, IdTipoDeActividad: 1, Precio: 0, Nombre: Prueba, Descripcion: '1 sesión'}]}";
    /**
     * A new one is made in startClub, and a test that stops it may assign another, which stopClub
     * then stops.
     */
    ClubServer server;

    @Before
    public void startClub() throws Exception {
        // These static session fields outlive a test, so they are reset before each one.
        AppSession.center = null;
        AppSession.client = null;
        AppSession.setFamilies(new ArrayList<>());
        AppSession.setSelectedFamily(null);
        // Creating the server throws if the port is still bound, so stopClub must free it after
        // every test.
        server = new ClubServer(STATE);
    }

    @After
    public void stopClub() {
        server.stop();
    }

    static Activity launch(Class<? extends Activity> screen) throws Exception {
        // Launches a screen from an explicit intent built on the Robolectric application.
        return StartApp.launch(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Signs in from the launcher and waits for the family list; the password is the user name and 1. */
    static Activity signIn(String user) throws Exception {
        Activity screen = StartApp.signIn(launch(UnificadaActivity.class), user, user + "1");
        // The family list arrives after sign-in, so tests wait for at least one member before
        // using the menu.
        StartApp.await(() -> !AppSession.getFamilies().isEmpty());
        return screen;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Row i of a list, laid out as on screen. */
    static TextView row(RecyclerView list, int i) {
        // Until it is measured and laid out, a RecyclerView binds no holders and
        // findViewHolderForAdapterPosition gives null. A 320 by 2000 pixel layout binds the rows
        // the tests use.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        // Rows must carry their text in an android.R.id.text1 TextView.
        return (TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(android.R.id.text1);
    }
}
