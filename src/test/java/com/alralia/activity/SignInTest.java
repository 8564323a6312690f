/*
 * Tests sign-in from the launcher, the menu's colours, title and toolbar actions, and sign-out
 * clearing the stored key. It also tests the title rule between chain mode and a centre list, and
 * which start screens show the family header.
 */
package com.alralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import club.StartApp;

import com.alralia.gestores.PreferenceStore;
import com.psapp_wellsportclub.R;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import core.AppSession;

public class SignInTest extends ClubCase {
    @Test
    public void wrongPasswordShowsToastAndStays() throws Exception {
        // A wrong password keeps the login screen, shows the failure toast and leaves no client in
        // the session.
        Activity login = StartApp.signIn(launch(UnificadaActivity.class), "ana", "mal");
        assertTrue(login instanceof LoginActivity);
        assertEquals(login.getString(R.string.login_incorrecto), ShadowToast.getTextOfLatestToast());
        assertNull(AppSession.client);
    }

    @Test
    public void signInReachesMenuInCentreColoursAndLogoutSignsOut() throws Exception {
        Activity menu = signIn("ana");
        assertTrue(menu instanceof MenuCenterActivity);
        // After sign-in, the app bar must take the centre's colour and the title must show the
        // centre's name.
        assertEquals(0xFF0D47A1, ((ColorDrawable) menu.findViewById(R.id.app_bar).getBackground()).getColor());
        assertEquals("Well Sport Club Centro", text(menu, R.id.text_title));
        // Sign-in stores the client's secret key in centre-scoped preferences under person id 1.
        PreferenceStore store = new PreferenceStore(PreferenceStore.StoreScope.EspecificaCentro, menu);
        assertEquals("ka", store.getSecretKey(1));

        // Sign-out must clear the session client and blank the stored key, and later launches from
        // the launcher then start at the login screen.
        shadowOf(menu).clickMenuItem(R.id.desconectar);
        assertTrue(StartApp.launch(StartApp.started()) instanceof LoginActivity);
        assertNull(AppSession.client);
        assertEquals("", store.getSecretKey(1));
        assertTrue(launch(UnificadaActivity.class) instanceof LoginActivity);
    }

    @Test
    public void opcionesOpensSettingsWithoutOptionsMenu() throws Exception {
        Activity menu = signIn("ana");
        assertTrue(((Toolbar) menu.findViewById(R.id.app_bar)).getMenu().size() > 0);
        // The menu has options, but the settings screen they open shows an empty toolbar menu.
        shadowOf(menu).clickMenuItem(R.id.opciones);
        Activity settings = StartApp.launch(StartApp.started());
        assertTrue(settings instanceof SettingsActivity);
        assertEquals(0, ((Toolbar) settings.findViewById(R.id.app_bar)).getMenu().size());
    }

    @Test
    public void titleIsAppNameWithCentreListThenChainNameInChainMode() throws Exception {
        // init sets up the session from the launcher without signing in. In chain mode with no
        // centre list, the title is the chain's name; a list of one centre switches it to the
        // app's name.
        AppSession.init(launch(UnificadaActivity.class));
        AppSession.chainMode = true;
        assertEquals("Cadena Well Sport", text(launch(SettingsActivity.class), R.id.text_title));
        AppSession.centers = Collections.singletonList(AppSession.center);
        assertEquals("Well Sport Club", text(launch(SettingsActivity.class), R.id.text_title));
    }

    @Test
    public void genericScreensShowNoFamilyList() throws Exception {
        signIn("ana");
        // Only the ordinary start screen shows the family header. The generic start screen and the
        // general group activities screen hide it.
        assertEquals(View.VISIBLE, launch(InicialActivity.class).findViewById(R.id.familiaresactual).getVisibility());
        assertEquals(View.GONE, launch(InicialActivity.ProvisportGenericaActivity.class).findViewById(R.id.familiaresactual).getVisibility());
        assertEquals(View.GONE, launch(ActividadesColectivasActivityGeneral.class).findViewById(R.id.familiaresactual).getVisibility());
    }
}
