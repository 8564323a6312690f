/*
 * Tests the family picker in the header. It covers the list the session holds after sign-in, its
 * order, the extra row for adding a member, and what picking a row selects. It also covers where
 * the picker may open and the fallback when the family request hangs. names reads the session
 * list, and openList taps the header.
 */
package com.alralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import club.StartApp;

import com.psapp_wellsportclub.R;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import core.AppSession;
import model.FamilyMember;

public class FamilyTest extends ClubCase {
    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (FamilyMember familyMember : AppSession.getFamilies()) names.add(familyMember.name);
        return names;
    }

    static RecyclerView openList(Activity menu) {
        menu.findViewById(R.id.familiaresactual).performClick();
        return menu.findViewById(R.id.familiaresRV);
    }

    @Test
    public void menuListsFamilySortedAndPickingMemberSelectsIt() throws Exception {
        Activity menu = signIn("ana");
        assertEquals("Ana García", text(menu, R.id.nombreActual));
        RecyclerView list = openList(menu);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The lower-case name sorts before the capitalised one, so ordering ignores case. The
        // add-member row comes last because this client type allows new members.
        assertEquals(Arrays.asList("Ana García", "carla García", "Lucas García", "Nuevo Familiar"), names());

        // Row 2 is the third member. Picking it must change the header's name and icon, and the
        // bono screen then lists that member's bonos, so the selection reaches later requests.
        row(list, 2).performClick();
        assertEquals("Lucas García", text(menu, R.id.nombreActual));
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) menu.findViewById(R.id.iconoActual)).getDrawable();
        // The icon is checked by the colour of its pixel at 24,24.
        assertEquals(0xFFFF5722, icon.getBitmap().getPixel(24, 24));
        ((MenuCenterActivity) menu).abrirBonos(null);
        BonosActivity bonos = (BonosActivity) StartApp.launch(StartApp.started());
        StartApp.await(() -> bonos.listLoaded);
        assertEquals("Natación", bonos.ownBonos.get(0).name);
    }

    @Test
    public void nuevoFamiliarOpensWebAndKeepsFamilyHead() throws Exception {
        Activity menu = signIn("ana");
        // Row 3 is the add-member row. It opens a web screen on a sign-in address that returns to
        // the new-member page, and the family head stays selected.
        row(openList(menu), 3).performClick();
        Intent web = StartApp.started();
        String url = "https://localhost:18443/web/AccesosExternos/LoginExternoAsync?ReturnUrl=%2fMisFamiliares%2fNuevo%3fintegration%3dtrue&integration=true";
        assertEquals(url, web.getStringExtra("ir"));
        assertEquals("Ana García", text(menu, R.id.nombreActual));
        assertEquals(1, AppSession.getSelectedFamilyId());
        // The web screen must load exactly the address passed in its ir extra.
        WebView page = StartApp.launch(web).findViewById(R.id.web);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void headerOutsideMenuShowsNotAllowed() throws Exception {
        signIn("ana");
        Activity settings = launch(SettingsActivity.class);
        // Outside the menu, the header leaves the list hidden and shows the not-allowed toast
        // instead.
        assertEquals(View.GONE, openList(settings).getVisibility());
        assertEquals(settings.getString(R.string.NoPermitidoCambiarFamiliar), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuStartsWhileServerHangsThenFallsBackToClient() throws Exception {
        signIn("ana");
        // The club server is stopped so that this test can bind its port to a socket that accepts
        // and never answers.
        server.stop();
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean closed = new AtomicBoolean();
        try (ServerSocket held = new ServerSocket(18443)) {
            new Thread(() -> {
                // The accepted connection stays open for up to five seconds or until release, so
                // the app's family request waits meanwhile.
                try (Socket connection = held.accept()) {
                    release.await(5, TimeUnit.SECONDS);
                    closed.set(true);
                } catch (Exception ignored) { }
            }).start();
            Activity menu = launch(MenuCenterActivity.class);
            // closed is still false, so the menu was built while the request was waiting and its
            // start did not block on it.
            assertFalse(closed.get());
            assertEquals("Ana García", text(menu, R.id.nombreActual));
            // Releasing closes the connection. The request then fails, and the family must fall
            // back to the signed-in client plus the add-member row, two entries.
            release.countDown();
            StartApp.await(() -> names().size() == 2);
        }
        assertEquals(Arrays.asList("Ana García", "Nuevo Familiar"), names());
    }

    @Test
    public void clientTypeWithoutNewFamilyHasNoNuevoFamiliar() throws Exception {
        // This user's client type forbids new members and the family has no one else, so the list
        // holds only the user.
        signIn("luis");
        assertEquals(Arrays.asList("Luis Pérez"), names());
    }
}
