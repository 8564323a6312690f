/*
 * Robolectric tests of the bono screen against the club server from ClubCase. Each test signs in,
 * opens the screen from the menu and waits for the list. It then drives the shop overlay, the
 * payment-method list and the result dialogs as a user would. The helpers chain: bonos opens the
 * screen, pick taps a buyable row, pay taps a method, and text reads a view of a dialog. Purchases
 * change the server's state within a test, so later list loads show the bono just bought.
 */
package com.alralia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import club.ClubServer;
import club.StartApp;

import com.psapp_wellsportclub.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.AppSession;

public class BonosTest extends ClubCase {
    /**
     * Asks the menu to open bonos with a null view and launches the intent it started. The screen
     * then shows the signed-in user's own bonos.
     */
    static BonosActivity bonos(String user) throws Exception {
        ((MenuCenterActivity) signIn(user)).abrirBonos(null);
        BonosActivity bonos = (BonosActivity) StartApp.launch(StartApp.started());
        // The list is loaded asynchronously, so tests must not read ownBonos or the adapter before
        // listLoaded is set.
        StartApp.await(() -> bonos.listLoaded);
        return bonos;
    }

    /** Opens the shop and picks buyable bono i; gives the dialog that follows. */
    static AlertDialog pick(BonosActivity bonos, int i) throws Exception {
        // Taps the buy button only while the shop overlay is closed, so a second pick in the same
        // test reuses an overlay that is already open.
        if (!bonos.dialogVisible) bonos.findViewById(R.id.comprarBonoBT).performClick();
        StartApp.await(() -> bonos.dialogVisible);
        // row lays the list out first, so the view holder for position i exists before the click.
        row(bonos.buyBonosRecycler, i).performClick();
        // This is whichever dialog opened last: the payment-method list for a priced bono, or a
        // confirmation for the zero-price one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Chooses payment method m and gives the result dialog. */
    static AlertDialog pay(AlertDialog methods, int m) throws Exception {
        // Position and id are both m. In these tests 0 is card, 1 is PayPal and 2 is credit.
        methods.getListView().performItemClick(null, m, m);
        // The result comes from the server asynchronously, so this waits until a dialog other than
        // the method list is the latest.
        StartApp.await(() -> ShadowDialog.getLatestDialog() != methods);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * A dialog without that view gives null from findViewById, and the call then throws a
     * NullPointerException.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOnlyActiveBonos() throws Exception {
        // The first user owns one active and one inactive bono, so a single row proves the
        // inactive one is left out.
        BonosActivity bonos = bonos("ana");
        assertEquals(1, bonos.ownBonosRecycler.getAdapter().getItemCount());
        assertEquals("Diez", bonos.ownBonos.get(0).name);
        assertEquals(View.GONE, bonos.noBonosTextView.getVisibility());
    }

    @Test
    public void noBonosShowsText() throws Exception {
        // The second user owns no bonos in STATE.
        assertEquals(View.VISIBLE, bonos("luis").noBonosTextView.getVisibility());
    }

    @Test
    public void creditPurchaseAddsBonoAndTakesCredit() throws Exception {
        BonosActivity bonos = bonos("ana");
        AlertDialog methods = pick(bonos, 0);
        // Three methods show because the shop allows card, PayPal and credit, and credit 20 covers
        // price 12.5.
        assertEquals(3, methods.getListView().getCount());
        // Paying by credit leaves 20 - 12.5 = 7.5 on the server.
        AlertDialog result = pay(methods, 2);
        assertEquals("Bono comprado correctamente", text(result, androidx.appcompat.R.id.alertTitle));
        // Closing the result reloads the list, which must then hold the new bono as a second
        // entry.
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.await(() -> bonos.listLoaded && bonos.ownBonos.size() == 2);

        // The server refuses the same purchase again because the remaining 7.5 is below the price
        // of 12.5.
        AlertDialog again = pay(pick(bonos, 0), 2);
        assertEquals("No se ha podido comprar el bono", text(again, androidx.appcompat.R.id.alertTitle));
        assertEquals("Crédito insuficiente", text(again, android.R.id.message));
    }

    @Test
    public void creditNotOfferedWhenItDoesNotCoverThePrice() throws Exception {
        // Row 1 costs 25, more than the credit of 20, so only card and PayPal are offered.
        assertEquals(2, pick(bonos("ana"), 1).getListView().getCount());
    }

    @Test
    public void paypalIsRefusedWhileUnpaid() throws Exception {
        // billingPaid is false on every new server, so the PayPal payment is reported as not
        // completed.
        AlertDialog result = pay(pick(bonos("ana"), 0), 1);
        assertEquals("El pago con PayPal no se ha completado", text(result, android.R.id.message));
    }

    @Test
    public void cardPaysInTpvAndReturnReloads() throws Exception {
        BonosActivity bonos = bonos("ana");
        // Index 0 is card: the app fetches an operation from the server, then starts the payment
        // screen.
        pick(bonos, 0).getListView().performItemClick(null, 0, 0);
        StartApp.await(() -> bonos.tpvStarted);
        Intent intent = StartApp.started();
        // The payment screen must be started for a result, with request code 1001.
        assertEquals(1001, shadowOf(bonos).getNextStartedActivityForResult().requestCode);

        // The same intent runs twice. While billing is unpaid the screen ends cancelled. After
        // billingPaid is set it ends OK, and the server has added the bono.
        assertEquals(Activity.RESULT_CANCELED, payInTpv(intent));
        server.billingPaid = true;
        assertEquals(Activity.RESULT_OK, payInTpv(intent));
        // Delivering the OK result must reload the list with the paid bono and hide the overlay.
        shadowOf(bonos).receiveResult(intent, Activity.RESULT_OK, null);
        StartApp.await(() -> bonos.listLoaded && bonos.ownBonos.size() == 2);
        assertEquals(View.INVISIBLE, bonos.dialogLayout.getVisibility());

        pick(bonos, 0).dismiss();
        // A cancelled result must also leave the overlay closed. Idling the main looper for three
        // seconds lets any delayed work run before the checks.
        shadowOf(bonos).receiveResult(intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(bonos.dialogVisible);
        assertEquals(View.INVISIBLE, bonos.dialogLayout.getVisibility());
    }

    /** Opens TPVActivity, follows its payment page to where the stand-in sends it, and gives the result. */
    static int payInTpv(Intent intent) throws Exception {
        // The Robolectric WebView records addresses without fetching them. So this fetches the
        // page itself and hands the redirect back to the activity's WebViewClient.
        TPVActivity tpv = Robolectric.buildActivity(TPVActivity.class, intent).setup().get();
        WebView page = tpv.findViewById(R.id.web);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Turning off redirects exposes the server's 302 and its Location header instead of the
        // page it points to.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // Reporting the target as a page start must make the activity finish, with a result code
        // that tells ok from ko.
        shadowOf(page).getWebViewClient().onPageStarted(page, connection.getHeaderField("Location"), null);
        assertTrue(tpv.isFinishing());
        return shadowOf(tpv).getResultCode();
    }

    @Test
    public void zeroPriceConfirmsThenOpensTpv() throws Exception {
        BonosActivity bonos = bonos("ana");
        // Row 2 costs 0, so a purchase confirmation opens instead of the method list.
        AlertDialog confirm = pick(bonos, 2);
        assertEquals(bonos.getString(R.string.confirmar_compra), text(confirm, androidx.appcompat.R.id.alertTitle));
        // Confirming skips the method choice and still goes through the payment screen, with a
        // payment type extra of its own.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.await(() -> bonos.tpvStarted);
        Intent intent = StartApp.started();
        assertEquals(TPVActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("tipoDePago", 0));
    }

    @Test
    public void serverDownShowsNoConnectionAndNextTapLoadsAgain() throws Exception {
        BonosActivity bonos = bonos("ana");
        // With the server stopped, the tap shows the no-connection toast instead of the overlay.
        server.stop();
        bonos.findViewById(R.id.comprarBonoBT).performClick();
        StartApp.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(bonos.getString(R.string.SinConexionAlCentro), ShadowToast.getTextOfLatestToast());

        // A new server binds the same port and starts again from STATE.
        server = new ClubServer(STATE);
        bonos.findViewById(R.id.comprarBonoBT).performClick();
        // A second tap while the first load is running shows the loading toast, and the overlay
        // still opens afterwards.
        bonos.findViewById(R.id.comprarBonoBT).performClick();
        assertEquals(bonos.getString(R.string.cargando_datos), ShadowToast.getTextOfLatestToast());
        StartApp.await(() -> bonos.dialogVisible);
    }

    @Test
    public void backClosesOverlayBeforeScreen() throws Exception {
        BonosActivity bonos = bonos("ana");
        // Dismissing the method dialog leaves the shop overlay up. The first back press must hide
        // the overlay and keep the screen, and only the second finishes it.
        pick(bonos, 0).dismiss();
        bonos.onBackPressed();
        assertEquals(View.INVISIBLE, bonos.dialogLayout.getVisibility());
        assertFalse(bonos.isFinishing());
        bonos.onBackPressed();
        assertTrue(bonos.isFinishing());
    }

    @Test
    public void customTextsReplaceTheLayoutTexts() throws Exception {
        signIn("ana");
        // useCustomTexts is set after sign-in and before launch, so the button must show the
        // custom text rather than the layout's.
        AppSession.useCustomTexts = true;
        assertEquals("Comprar bono o entrada", ((TextView) launch(BonosActivity.class).findViewById(R.id.comprarBonoBT)).getText().toString());
    }
}
