/*
 * Shows the selected family member's active bonos and lets them buy new ones. onCreate styles the
 * views from the center's colours and loads the owned list through LoadBonosTask. The buy button
 * fetches the purchasable list and the payment permissions, then shows an overlay with that list.
 * Choosing a bono leads either to a confirmation when it is free or to a payment-method chooser.
 * Both paths set tipoPago, call buildPurchaseRequest from a BackgroundTask and pass the reply to
 * handlePurchaseResponse. The flags buyRequested, buyListLoaded, dialogVisible and paymentPending
 * carry state between button taps, replies and the back key.
 */
package com.alralia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alralia.gestores.PreferenceStore;
import com.psapp_wellsportclub.R;

import app.family.FamilyManagementActivity;

import core.AppSession;
import core.DrawableUtils;

import java.util.ArrayList;
import java.util.List;

import adapters.BonosListAdapter;
import adapters.ComprarBonosAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import model.Bono;
import model.BonoComprable;
import model.TpvOperacionRemota;
import model.TpvUrlProvider;

import payment.TpvOperacionLocal;
import network.HttpClient;
import tasks.BackgroundTask;

public class BonosActivity extends FamilyManagementActivity implements ComprarBonosAdapter.OnBonoSelectedListener {
    public Context context;
    TextView noBonosTextView;
    TextView bonosMainTextView;
    TextView titleTextView;
    Button buyButton;
    RecyclerView ownBonosRecycler;
    RecyclerView buyBonosRecycler;
    RelativeLayout dialogLayout;
    ProgressBar loadingBar;
    ProgressBar paymentProgressBar;
    List<Bono> ownBonos;
    List<BonoComprable> buyBonos;
    public boolean permitirComprar;
    public boolean permitirPagarTpv;
    public boolean permitirPagarPaypal;
    public boolean permitirPagarCredito;
    public boolean permitirPagosPendientes;
    public String mensaje;
    /**
     * Credit balance read from the "Credito" key; onBonoSelected offers credit payment only when
     * it covers the price.
     */
    private double credito;
    /**
     * Payment code that handlePurchaseResponse branches on. PaymentMethodListener sets it from the
     * chosen label (0 card, 1 PayPal, 2 credit, -1 when no label matches), and
     * ConfirmPurchaseListener sets 5 for a free bono.
     */
    int tipoPago;
    public int lowPercent = 25;
    public int midPercent = 55;
    public int highPercent = 75;
    /**
     * True only after parseOwnBonos read the whole array; each fetch or post clears it first.
     */
    public boolean listLoaded = false;
    /**
     * Set only when parseBuyBonos finishes without an exception; comprarBonos checks it before
     * reading buyBonos.
     */
    public boolean buyListLoaded = false;
    /**
     * Set on the first buy tap and cleared only when the buy request gets no usable answer, so one
     * load serves every later tap.
     */
    public boolean buyRequested = false;
    public boolean paymentPending = false;
    public boolean dialogVisible = false;
    boolean tpvStarted = false;

    /**
     * Builds a GET request for the person's owned bonos with the installation id and the secret
     * key kept in the center-scoped store. LoadBonosTask's constructor shows the loading bar
     * before the request starts.
     */
    private void loadAvailableBonos() {
        PreferenceStore store = new PreferenceStore(PreferenceStore.StoreScope.EspecificaCentro, this);
        String secretKey = store.getSecretKey(AppSession.installationId);
        String url = "https://" + AppSession.center.getBaseUrl() + getString(R.string.ruta_generica) + "Bonos/GetBonosDisponiblesPersona?idPersona=" + AppSession.getSelectedFamilyId() + "&idInstalacion=" + AppSession.installationId + "&secretKey=" + secretKey;
        new LoadBonosTask().execute(url);
    }

    /**
     * Same request shape as loadAvailableBonos plus the client type id. The raw reply, or null,
     * goes to onBuyBonosLoaded.
     */
    private void loadBonosToBuy() {
        PreferenceStore store = new PreferenceStore(PreferenceStore.StoreScope.EspecificaCentro, this);
        String secretKey = store.getSecretKey(AppSession.installationId);
        String url = "https://" + AppSession.center.getBaseUrl() + getString(R.string.ruta_generica) + "Bonos/GetBonosParaComprar?idPersona=" + AppSession.getSelectedFamilyId() + "&idInstalacion=" + AppSession.installationId + "&idTipoCliente=" + AppSession.clientTypeId() + "&secretKey=" + secretKey;
        new BackgroundTask(this) {
            String result;
            @Override
            public void runInBackground() {
                result = fetchBuyBonosJson(url);
            }
            @Override
            public void handleResult() {
                onBuyBonosLoaded(result);
            }
        }.execute();
    }

    /**
     * The list and the "no bonos" text are always switched together, so exactly one of them is
     * visible.
     */
    private void showOwnBonos() {
        ownBonosRecycler.setVisibility(View.VISIBLE);
        noBonosTextView.setVisibility(View.GONE);
    }

    private void showNoBonos() {
        ownBonosRecycler.setVisibility(View.GONE);
        noBonosTextView.setVisibility(View.VISIBLE);
    }

    private void setupOwnBonosAdapter() {
        BonosListAdapter adapter = new BonosListAdapter(this, ownBonos);
        ownBonosRecycler.setAdapter(adapter);
    }

    private void setupBuyAdapter() {
        // The activity registers itself as the listener, so a tap on a row reaches onBonoSelected.
        ComprarBonosAdapter adapter = new ComprarBonosAdapter(this, buyBonos);
        adapter.setOnBonoSelectedListener(this);
        buyBonosRecycler.setAdapter(adapter);
    }

    /**
     * The first tap only starts loading. onBuyBonosLoaded opens the dialog itself when the list
     * arrives, and later taps reopen it if the list is non-empty. A tap while it loads is told so,
     * and a load that got no answer lets the next tap load again. buyListLoaded is tested first,
     * so buyBonos is never read before parseBuyBonos has created it.
     */
    public void comprarBonos(final View view) {
        if (buyListLoaded && buyRequested && buyBonos.size() > 0) {
            showBuyDialog();
        } else if (!buyRequested) {
            buyRequested = true;
            loadBonosToBuy();
        } else if (buyBonos != null && buyBonos.size() <= 0) {
            Toast.makeText(this, getString(R.string.bonos_no_diponibles_compra), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.cargando_datos), Toast.LENGTH_SHORT).show();
        }
    }

    private void showBuyDialog() {
        dialogVisible = true;
        dialogLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the raw response body or null. onBuyBonosLoaded treats null as no connection and the
     * literal text "null" as a bad reply.
     */
    public String fetchBuyBonosJson(String url) {
        listLoaded = false;
        return HttpClient.get(url);
    }

    @Override
    public void onBonoSelected(BonoComprable bono) {
        // A free bono skips the payment-method chooser and goes straight to a confirmation that
        // buys it as tipoPago 5.
        if (bono.price == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.confirmar_compra))
                    .setPositiveButton(getString(R.string.aceptar), new ConfirmPurchaseListener(this, bono))
                    .setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
            return;
        }
        // Offers card, PayPal and credit in that order, each only if the server allowed it. Credit
        // also needs the balance to cover the price: with credito 10.0 and a price of 12.5 it is
        // left out.
        List<String> list = new ArrayList<>();
        if (permitirPagarTpv) list.add(getString(R.string.PagarTarjeta));
        if (permitirPagarPaypal) list.add(getString(R.string.PagarPaypal));
        if (permitirPagarCredito && credito >= bono.price) list.add(getString(R.string.PagarCredito));
        // The same array backs the adapter and PaymentMethodListener, so the clicked index maps
        // straight to its label. If no method is allowed, the array is empty and the dialog shows
        // no rows.
        final String[] methods = list.toArray(new String[list.size()]);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, methods);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.ElijeMetodoDePago))
                .setAdapter(adapter, new PaymentMethodListener(this, methods, bono))
                .create();
        dialog.show();
        dialog.getListView().setSelection(0);
    }

    public void onBuyBonosLoaded(String json) {
        // Hides the bar on every outcome, including failures.
        loadingBar.setVisibility(View.INVISIBLE);
        // Clearing buyRequested lets the next buy tap start a fresh load instead of reporting that
        // data is still loading.
        if (json == null) {
            buyRequested = false;
            Toast.makeText(this, R.string.SinConexionAlCentro, Toast.LENGTH_LONG).show();
            return;
        }
        if (json.equalsIgnoreCase("null")) {
            buyRequested = false;
            Toast.makeText(this, R.string.problemaRespuestaServidor, Toast.LENGTH_LONG).show();
            return;
        }
        // parseBuyBonos creates buyBonos before its try block, so the size check below is safe
        // even after a parse error. In that case the list is empty and the toast branch runs.
        parseBuyBonos(json);
        if (buyBonos.size() < 1 || !permitirComprar) {
            // When buying is allowed but the list is empty, the server's own message is shown;
            // otherwise a generic "not available" text appears.
            if (permitirComprar) {
                Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.bonos_no_diponibles_compra, Toast.LENGTH_SHORT).show();
            }
        } else {
            setupBuyAdapter();
            showBuyDialog();
        }
    }

    /**
     * Every parameter travels in the query string, so the POST carries no body. Returns the
     * response text or null.
     */
    public String postPurchase(String url) {
        listLoaded = false;
        return HttpClient.post(url);
    }

    public String buildPurchaseRequest(BonoComprable bono) {
        PreferenceStore store = new PreferenceStore(PreferenceStore.StoreScope.EspecificaCentro, this);
        String secretKey = store.getSecretKey(AppSession.installationId);
        int bonoId = bono.id;
        // activity type 220 uses the bono's alternative id
        if (bono.activityType == 220) bonoId = bono.alternativeId;
        // A free purchase (tipoPago 5) is sent as tipoDePago=0, while handlePurchaseResponse still
        // sees 5 locally. Card sends 0, PayPal 1 and credit 2 unchanged.
        String tpvUrl = new TpvUrlProvider(getApplicationContext()).getUrl() + "?idInstalacion=" + AppSession.installationId + "&idPersona=" + AppSession.getSelectedFamilyId() + "&idTipoDeActividad=" + bono.activityType + "&idBono=" + bonoId + "&importe=" + bono.price + "&tipoDePago=" + ((tipoPago == 5) ? 0 : tipoPago) + "&secretKey=" + secretKey;
        return postPurchase(tpvUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 is the TPVActivity payment started in handlePurchaseResponse. Only
        // RESULT_OK closes the overlay at once and clears paymentPending.
        switch (requestCode) {
            case 1001:
                if (resultCode != RESULT_OK) {
                    break;
                }
                dialogLayout.setVisibility(View.INVISIBLE);
                paymentPending = false;
                loadAvailableBonos();
                break;
        }
        // Runs for every request and result code, so a successful payment also reloads here after
        // the reload above. Three seconds later the overlay is closed.
        loadAvailableBonos();
        dialogLayout.postDelayed(() -> {
            dialogVisible = false;
            dialogLayout.setVisibility(View.INVISIBLE);
        }, 3000L);
    }

    @Override
    public void onBackPressed() {
        // Back first closes a pending-payment overlay, then an open buy overlay, and only then
        // leaves the screen.
        if (paymentPending) {
            dialogLayout.setVisibility(View.GONE);
            paymentPending = false;
        } else if (dialogVisible) {
            dialogLayout.setVisibility(View.INVISIBLE);
            dialogVisible = false;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonos);
        context = this;
        refresh();
        setTitle(AppSession.center.getCenterName());
        noBonosTextView = findViewById(R.id.noBonosDisponiblesTV);
        bonosMainTextView = findViewById(R.id.bonosMainTV);
        titleTextView = findViewById(R.id.titulo);
        buyButton = findViewById(R.id.comprarBonoBT);
        ownBonosRecycler = findViewById(R.id.recycler_view);
        buyBonosRecycler = findViewById(R.id.recycler_view_comprar);
        dialogLayout = findViewById(R.id.anadirBonoDialog);
        loadingBar = findViewById(R.id.pb1);
        paymentProgressBar = findViewById(R.id.pb2);
        // Both lists need a layout manager before their adapters are set later.
        ownBonosRecycler.setLayoutManager(new LinearLayoutManager(this));
        buyBonosRecycler.setLayoutManager(new LinearLayoutManager(this));
        // With custom texts on, these literal labels replace the layout's strings for bonos and
        // tickets.
        if (AppSession.useCustomTexts) {
            bonosMainTextView.setText("Mis Bonos / Entradas");
            titleTextView.setText("Selecciona el bono o entrada que desea comprar");
            noBonosTextView.setText("No hay ningún bono o entrada disponible, puedes comprar uno pulsando en el botón de comprar");
            buyButton.setText("Comprar bono o entrada");
        }

        findViewById(R.id.relay).setBackground(DrawableUtils.createBackground(17, getResources(), getApplicationContext()));
        findViewById(R.id.relay2).setBackground(DrawableUtils.createBackground(18, getResources(), getApplicationContext()));

        buyButton.setTextColor(AppSession.center.getTextColor());
        buyButton.setBackgroundColor(AppSession.center.getPrimaryColor());
        bonosMainTextView.setTextColor(AppSession.center.getPrimaryColor());
        bonosMainTextView.setBackgroundColor(AppSession.center.getTextColor());
        titleTextView.setTextColor(AppSession.center.getPrimaryColor());
        titleTextView.setBackgroundColor(AppSession.center.getTextColor());
        dialogLayout.setBackground(DrawableUtils.createBackground(15, getResources(), getApplicationContext()));
        // Tints the transparent frame with the center's primary colour and makes it the button
        // background, replacing the background colour set just above.
        Drawable background = getResources().getDrawable(R.drawable.marco_transparente);
        background.setColorFilter(AppSession.center.getPrimaryColor(), PorterDuff.Mode.DST_ATOP);
        buyButton.setBackground(background);
        Drawable drawable = getResources().getDrawable(R.drawable.mas_blanco);
        drawable.setColorFilter(AppSession.center.getTextColor(), PorterDuff.Mode.MULTIPLY);
        // getCompoundDrawables returns left, top, right and bottom. Only the left icon is replaced
        // with the tinted plus; the other three are kept.
        Drawable[] compoundDrawables = buyButton.getCompoundDrawables();
        buyButton.setCompoundDrawablesWithIntrinsicBounds(drawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);

        // Runs last, after every view it touches has been found and styled.
        loadAvailableBonos();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppSession.registerActivity(this);
    }

    public void handlePurchaseResponse(String json) {
        // Hides the payment bar before any branch, so it also disappears on errors.
        paymentProgressBar.setVisibility(View.INVISIBLE);
        if (json == null) {
            Toast.makeText(this, R.string.SinConexionAlCentro, Toast.LENGTH_LONG).show();
        } else if (json.equalsIgnoreCase("null") || json.equalsIgnoreCase("KO")) {
            Toast.makeText(this, R.string.problemaRespuestaServidor, Toast.LENGTH_LONG).show();
        } else if (tipoPago == 0) {
            Log.e("RECILAR", json);
            Intent intent = new Intent(this, TPVActivity.class);
            intent.putExtra("tipoDePago", 0);
            intent.putExtra("pagoViene", 1);
            tpvStarted = true;
            // The operation object handed to TPVActivity is remote when the center has a TPV mode
            // above -1 or the demo string is non-empty. Otherwise it is local. Both are built from
            // the same reply.
            if (AppSession.center.getTpvMode() > -1 || !getString(R.string.demo).isEmpty()) {
                intent.putExtra("TPVOperacion", new TpvOperacionRemota(json));
            } else {
                intent.putExtra("TPVOperacion", new TpvOperacionLocal(json));
            }
            // The result returns to onActivityResult under request code 1001.
            startActivityForResult(intent, 1001);
        } else if (tipoPago == 5) {
            Intent intent = new Intent(this, TPVActivity.class);
            intent.putExtra("tipoDePago", 5);
            intent.putExtra("pagoViene", 1);
            tpvStarted = true;
            if (AppSession.center.getTpvMode() > -1 || !getString(R.string.demo).isEmpty()) {
                intent.putExtra("TPVOperacion", new TpvOperacionRemota(json));
            } else {
                intent.putExtra("TPVOperacion", new TpvOperacionLocal(json));
            }
            startActivityForResult(intent, 1001);
        } else {
            // Any other code expects an object with compraBonoRealizada and mensaje. Closing the
            // dialog hides the overlay and reloads the owned list. A parse error is only printed,
            // so the overlay stays open.
            try {
                JSONObject obj = new JSONObject(json);
                String title;
                if (obj.getBoolean("compraBonoRealizada")) {
                    title = "Bono comprado correctamente";
                } else {
                    title = "No se ha podido comprar el bono";
                }
                String msg = obj.getString("mensaje");
                new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setNegativeButton(getString(R.string.aceptar), (dialog, which) -> onPaymentDialogDone(dialog, which)).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onPaymentDialogDone(DialogInterface dialog, int which) {
        dialogLayout.setVisibility(View.INVISIBLE);
        loadAvailableBonos();
    }

    public void parseOwnBonos(String json) {
        // Replaced on each call. On a parse error it keeps the bonos read so far and stays
        // non-null, so onPostExecute's size check is still safe.
        ownBonos = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Bono bono = new Bono();
                bono.fromJson(item);
                // Inactive bonos are dropped, so a reply that holds only inactive ones shows the
                // "no bonos" text.
                if (bono.active) {
                    ownBonos.add(bono);
                }
            }
            listLoaded = true;
        } catch (Exception e) {
            Toast.makeText(this, R.string.problemasTecnicos, Toast.LENGTH_LONG).show();
        }
    }

    public void parseBuyBonos(String json) {
        // Built before the try, so callers always get a list, empty when ListaBonos is missing or
        // null.
        buyBonos = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(json);
            // Each setting is overwritten only when its key is present and not null. A missing key
            // keeps the value from an earlier load, or the field default (false, 0 or null) on the
            // first load.
            if (!obj.isNull("PermitirComprar")) {
                permitirComprar = obj.getBoolean("PermitirComprar");
            }
            if (!obj.isNull("PermitirPagarTPV")) {
                permitirPagarTpv = obj.getBoolean("PermitirPagarTPV");
            }
            if (!obj.isNull("PermitirPagarPaypal")) {
                permitirPagarPaypal = obj.getBoolean("PermitirPagarPaypal");
            }
            if (!obj.isNull("PermitirPagarCredito")) {
                permitirPagarCredito = obj.getBoolean("PermitirPagarCredito");
            }
            if (!obj.isNull("PermitirPagosPendientes")) {
                permitirPagosPendientes = obj.getBoolean("PermitirPagosPendientes");
            }
            if (!obj.isNull("Credito")) {
                credito = obj.getDouble("Credito");
            }
            if (!obj.isNull("Mensaje")) {
                mensaje = obj.getString("Mensaje");
            }
            JSONArray array = null;
            if (!obj.isNull("ListaBonos")) {
                array = obj.getJSONArray("ListaBonos");
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    BonoComprable bono = new BonoComprable();
                    bono.fromJson(item);
                    buyBonos.add(bono);
                }
            }
            buyListLoaded = true;
        } catch (Exception e) {
            Toast.makeText(this, R.string.problemasTecnicos, Toast.LENGTH_LONG).show();
        }
    }

    public void irTPV(View view) {}

    class LoadBonosTask extends AsyncTask<String, String, String> {
        /**
         * Runs on the thread that creates the task, so the bar shows before the request begins.
         */
        public LoadBonosTask() {
            loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            listLoaded = false;
            return HttpClient.get(params[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            loadingBar.setVisibility(View.INVISIBLE);
            if (json == null) {
                Toast.makeText(BonosActivity.this, R.string.SinConexionAlCentro, Toast.LENGTH_LONG).show();
                return;
            }
            if (json.equalsIgnoreCase("null")) {
                Toast.makeText(BonosActivity.this, R.string.problemaRespuestaServidor, Toast.LENGTH_LONG).show();
                return;
            }
            parseOwnBonos(json);
            if (ownBonos.size() < 1) {
                showNoBonos();
                return;
            }
            setupOwnBonosAdapter();
            showOwnBonos();
        }
    }

}
