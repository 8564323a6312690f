/*
 * Base activity that gives its subclasses a themed toolbar and a switcher for the family member
 * the app acts for. A subclass calls one of the refresh methods after setting its layout.
 * updateViews then binds the view fields, picks a title and tints the toolbar. It shows the cached
 * family list or starts FamilyLoadTask, which fetches, parses and sorts the members and updates
 * the header once the request returns. The selected member, the cached list, the client and the
 * center all live in AppSession, and the task and click handlers depend on updateViews having
 * bound the views first.
 */
package app.family;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alralia.activity.ActividadesColectivasActivityGeneral;
import com.alralia.activity.InicialActivity.ProvisportGenericaActivity;
import com.alralia.activity.LoginActivity;
import com.alralia.activity.MenuCenterActivity;
import com.alralia.activity.SettingsActivity;
import com.alralia.activity.UnificadaActivity;
import com.alralia.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import adapter.FamilyAdapter;
import core.AppSession;
import core.DrawableUtils;
import model.FamilyMember;
import network.HttpClient;
import ui.ResourceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener so that taps on rows of the family list reach
 * onFamilySelected.
 */
public class FamilyManagementActivity
        extends AppCompatActivity
        implements FamilyAdapter.OnFamilyClickListener
{
    /**
     * Static, so it is shared by every instance; onCreate overwrites it with the base context's
     * package name.
     */
    public static String appPackage;
    /**
     * Read by onCreateOptionsMenu. It stays false, so no menu is inflated, until updateViews sets
     * it to the inverse of flagMenu.
     */
    private boolean showMenu;
    /**
     * These view fields stay null until updateViews looks them up; onPostExecute and
     * onCurrentFamilyClick use them without checking.
     */
    RecyclerView familyList;
    RelativeLayout familyLayout;
    TextView nameText;
    ImageView iconView;
    /**
     * The reference is replaced by updateViews, which takes AppSession's cached list, and by
     * logout; the load task clears and fills whatever list it points to when it posts.
     */
    private List<FamilyMember> families = new ArrayList<>();

    /**
     * Only the main menu subclass can expand the list from the header; every other screen shows a
     * "not allowed" toast string instead.
     */
    private void onCurrentFamilyClick(View view)
    {
        if (this instanceof MenuCenterActivity)
        {
            familyLayout.setVisibility(View.GONE);
            familyList.setVisibility(View.VISIBLE);
        }
        else
        {
            Toast.makeText(this, com.psapp_wellsportclub.R.string.NoPermitidoCambiarFamiliar, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The HTTP GET runs on a background thread; the response string is parsed and applied to the
     * views on the main thread.
     */
    class FamilyLoadTask extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            // The query uses the installation id and the logged-in client's id, so
            // AppSession.client must be set; updateViews only starts the task when it is.
            return HttpClient.get("https://" + getString(com.psapp_wellsportclub.R.string.url_apibase) +
                    "/api/person/family/management?" +
                    "installationID=" + AppSession.installationId +
                    "&clientID=" + AppSession.client.getId());
        }

        @Override
        protected void onPostExecute(String retorno)
        {
            // Clearing first means a repeated load replaces the entries instead of appending
            // duplicates.
            families.clear();
            if (retorno == null || retorno.isEmpty())
            {
                // No cargamos lista de familiares
            }
            else
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(retorno);
                    // Members are read only when "message" equals "success", ignoring case; any
                    // other reply leaves the list empty, so the fallback entry below is used.
                    if (jsonObject.getString("message").equalsIgnoreCase("success"))
                    {
                        JSONArray jsonFamilies = jsonObject.getJSONArray("result");

                        for (int i = 0; i < jsonFamilies.length(); i++)
                        {
                            JSONObject jsonData = jsonFamilies.getJSONObject(i);

                            FamilyMember familyMember = new FamilyMember();
                            // Every entry needs these four keys. A missing key throws
                            // JSONException and stops the loop, which keeps the entries parsed so
                            // far but skips saving them to AppSession.
                            familyMember.id = jsonData.getInt("idPersona");
                            familyMember.clientTypeId = jsonData.getInt("idTipoDeCliente");
                            // The display name is the first name, one space and the surnames, e.g.
                            // "Ana" and "Ruiz Gil" give "Ana Ruiz Gil".
                            familyMember.name = jsonData.getString("nombre") + " " + jsonData.getString("apellidos");
                            familyMember.isFamilyHead = jsonData.getBoolean("esCabezaDeFamilia");

                            families.add(familyMember);
                        }
                        // The session cache is updated only after every entry parsed without
                        // error.
                        AppSession.setFamilies(families);
                    }
                }
                catch (JSONException e)
                {
                    // Parse errors are only logged, and the fallback, sorting and header steps
                    // below still run.
                    e.printStackTrace();
                }
            }

            // Si no hay familiares añadimos manualmente al usuario actual
            if (families.size() <= 0)
            {
                // The client is marked as family head, so selectFamily's new-member path can still
                // find a head when the server returned nothing.
                FamilyMember familyMember = new FamilyMember();
                familyMember.id = AppSession.client.getId();
                familyMember.clientTypeId = AppSession.client.getClientType().getId();
                familyMember.name = AppSession.client.getFirstName() + " " + AppSession.client.getLastName();
                familyMember.isFamilyHead = true;
                families.add(familyMember);
            }

            // Ordenar la lista de familiares por nombre
            Collections.sort(families, (person1, person2) -> compareByName(person1, person2));


            // Solo mostrar opción de añadir familiar en caso de estar activado nuevo familiar
            if (AppSession.client.getClientType().allowsNewFamily())
            {
                // The placeholder is added after sorting so it always stays last. For example,
                // "luis" and "Ana" sort to Ana, luis, then Nuevo Familiar. The id -1 is what
                // selectFamily treats as a request to add a member.
                FamilyMember familyMember = new FamilyMember();
                familyMember.name = "Nuevo Familiar";
                familyMember.id = -1;
                familyMember.isFamilyHead = false;

                families.add(familyMember);
            }

            // The header shows the entry whose id matches the stored selection; if none matches,
            // the header's visibility and text are left as they were.
            for (FamilyMember familyMember : families)
            {
                if (familyMember.id == AppSession.getSelectedFamilyId())
                {
                    familyLayout.setVisibility(View.VISIBLE);
                    familyLayout.setBackgroundColor(AppSession.center.getSecondaryColor());
                    nameText.setTextColor(AppSession.center.getTextColor());
                    Drawable icon = ResourceUtils.getDrawable(getApplicationContext(), com.psapp_wellsportclub.R.drawable.person_crop_circle);
                    iconView.setImageDrawable(icon);

                    nameText.setText(familyMember.name);
                }
            }
            // notify must be called while holding the list's monitor, otherwise it throws
            // IllegalMonitorStateException. It wakes one thread waiting on this same list object,
            // if any.
            synchronized (families)
            {
                families.notify();
            }

        }

        /**
         * Case-insensitive ordering, so "ana" sorts before "Bea" even though lowercase letters
         * come after uppercase in plain compareTo.
         */
        private static int compareByName(FamilyMember person1, FamilyMember person2)
        {
            return person1.name.compareToIgnoreCase(person2.name);
        }
    }

    /**
     * The three refresh helpers fill in defaults: an empty title means pick one automatically, and
     * flagMenu false keeps the options menu.
     */
    public void refresh()
    {
        refreshWithTitle("");
    }

    public void refreshWithTitle(String titulo)
    {
        refreshWithTitleFlag(titulo, false);
    }

    public void refreshWithTitleFlag(String titulo, boolean flagMenu)
    {
        // Whether to show the family switcher comes from the current center, so AppSession.center
        // must be non-null here.
        updateViews(titulo, flagMenu, AppSession.center.isFamilyEnabled());
    }

    /**
     * Only collapses the list back to the header and toasts the name; it does not change the
     * stored selection, which is what selectFamily does.
     */
    @Override
    public void onFamilySelected(FamilyMember familyMember)
    {
        findViewById(com.psapp_wellsportclub.R.id.familiaresactual)
                .setVisibility(View.VISIBLE);
        findViewById(com.psapp_wellsportclub.R.id.familiaresRV)
                .setVisibility(View.GONE);

        Toast.makeText(getApplicationContext(), familyMember.name, Toast.LENGTH_LONG).show();
    }

    /**
     * Must run after the layout holding these ids has been set, since every view is looked up here
     * and cached in the fields.
     */
    public void updateViews(String titulo, boolean flagMenu, boolean getNewList)
    {
        showMenu = !flagMenu;

        final Toolbar toolbar = findViewById(com.psapp_wellsportclub.R.id.app_bar);
        final TextView title = findViewById(com.psapp_wellsportclub.R.id.text_title);
        familyList = findViewById(com.psapp_wellsportclub.R.id.familiaresRV);
        familyLayout = findViewById(com.psapp_wellsportclub.R.id.familiaresactual);
        nameText = findViewById(com.psapp_wellsportclub.R.id.nombreActual);
        iconView = findViewById(com.psapp_wellsportclub.R.id.iconoActual);

        // Title precedence: app name when a center list exists, then chain name in chain mode,
        // then chain name for a chain center not yet marked as first-time seen, then the center
        // name, then the app name.
        if (titulo.isEmpty())
        {
            if (AppSession.center != null)
            {
                final SharedPreferences prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE);
                if (AppSession.centers != null && AppSession.centers.size() > 0)
                {
                    title.setText(getString(com.psapp_wellsportclub.R.string.app_name));
                }
                else if (AppSession.chainMode)
                {
                    title.setText(AppSession.center.getChainName());
                }
                else if (AppSession.center.getChainId() > 0 && !prefs.getBoolean("PRIMERAVEZCADENA" +
                        AppSession.center.getChainId(), false) && Integer
                        .parseInt(getString(com.psapp_wellsportclub.R.string.EsAppIndependienteCadena)) > 0)
                {
                    title.setText(AppSession.center.getChainName());
                }
                else if (AppSession.center.getCenterName() != null)
                {
                    title.setText(AppSession.center.getCenterName());
                }
                else
                {
                    title.setText(getText(com.psapp_wellsportclub.R.string.app_name));
                }
            }
            else
            {
                // With no center, only the toolbar colors are set and the title text is left
                // unchanged.
                toolbar.setBackgroundColor(Color.WHITE);
                toolbar.setTitleTextColor(Color.BLACK);
            }
        }
        else
        {
            title.setText(titulo);
        }

        // Obtener el listado de familiares, si se quiere refrescar la lista, o si aun no se ha inicializado
        // pero no solicitar la lista de familiares a cada cargarse la actividad
        if (AppSession.client == null)
        {
            // sin cliente conectado no se muestra la lista de familiares
            getNewList = false;
        }
        else if (this instanceof LoginActivity || this instanceof ProvisportGenericaActivity ||
                this instanceof ActividadesColectivasActivityGeneral)
        {
            // en estas pantallas no se muestra la lista de familiares
            getNewList = false;
        }

        // By this point getNewList is false when no client is logged in or on the three excluded
        // screens, whatever the center flag said.
        if (getNewList)
        {
            families = AppSession.getFamilies();
            // An empty or missing cached list triggers a reload, and MenuCenterActivity always
            // reloads. The request runs in the background; onPostExecute runs on the main thread
            // after this method returns and updates the header itself.
            if (families == null || families.size() == 0 || this instanceof MenuCenterActivity)
            {
                // Tenemos que ejecutar el servicio porque no tenemos la lista de familiares
                // o estamos en el menú principal
                try
                {
                    // The task is fire-and-forget; any exception thrown while starting it is only
                    // logged.
                    new FamilyLoadTask().execute();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The header is filled from the cached list right away; if a load was started,
            // onPostExecute fills it again when the response arrives.
            for (FamilyMember familyMember : families)
            {
                if (familyMember.id == AppSession.getSelectedFamilyId())
                {
                    familyLayout.setVisibility(View.VISIBLE);
                    familyLayout.setBackgroundColor(AppSession.center.getSecondaryColor());
                    nameText.setTextColor(AppSession.center.getTextColor());
                    Drawable icon = ResourceUtils.getDrawable(getApplicationContext(), com.psapp_wellsportclub.R.drawable.person_crop_circle);
                    iconView.setImageDrawable(icon);
                    nameText.setText(familyMember.name);
                }
            }

            // The list opens collapsed behind the header, and the adapter receives the current
            // list reference with this activity as its listener.
            familyLayout.setOnClickListener(view -> onCurrentFamilyClick(view));
            familyList.setVisibility(View.GONE);
            familyLayout.setVisibility(View.VISIBLE);
            familyList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            FamilyAdapter adapter = new FamilyAdapter(getApplicationContext(), families, null);
            adapter.setOnFamilyClickListener(this);
            familyList.setAdapter(adapter);
        }
        else
        {
            // Both the header and the list are hidden when the switcher is off for this screen.
            familyList.setVisibility(View.GONE);
            familyLayout.setVisibility(View.GONE);
        }

        if (toolbar != null)
        {
            // The up arrow is enabled before the navigation icon is read; without it the icon
            // could be null and requireNonNull would throw NullPointerException.
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            Drawable arrow = toolbar.getNavigationIcon();
            Objects.requireNonNull(arrow)
                    .setColorFilter(AppSession.center.getTextColor(), PorterDuff.Mode.SRC_ATOP);

            final ImageView logo = findViewById(com.psapp_wellsportclub.R.id.logo_image);
            Drawable iconLogo = DrawableUtils.getLogo(0, getResources(), getApplicationContext());
            logo.setImageDrawable(iconLogo);
            // The toolbar colors always read AppSession.center, so this block needs a center even
            // though the title logic above tolerates a null one.
            toolbar.setBackgroundColor(AppSession.center.getPrimaryColor());
            title.setTextColor(AppSession.center.getTextColor());

            // The overflow icon gets the same text-color tint as the up arrow so both stand out
            // against the primary color.
            Drawable overflowIcon = toolbar.getOverflowIcon();
            Objects.requireNonNull(overflowIcon)
                    .setColorFilter(AppSession.center.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Keeps the automatic title but lets the caller hide the options menu.
     */
    public void refreshWithFlag(boolean flagMenu)
    {
        refreshWithTitleFlag("", flagMenu);
    }

    /**
     * An id below zero means the "Nuevo Familiar" placeholder; any other id selects a real member.
     */
    public void selectFamily(FamilyMember familyMember)
    {
        findViewById(com.psapp_wellsportclub.R.id.familiaresactual)
                .setVisibility(View.VISIBLE);
        findViewById(com.psapp_wellsportclub.R.id.familiaresRV)
                .setVisibility(View.GONE);

        Drawable icon;
        if (familyMember.id < 0)
        {
            //Nuevo Familiar

            FamilyMember cabeza = null;
            // If more than one entry is a family head, the last one in the list wins; if none is,
            // null is stored as the selection.
            for (FamilyMember familiar : AppSession.families)
            {
                if (familiar.isFamilyHead)
                {
                    cabeza = familiar;
                }
            }
            AppSession.setSelectedFamily(cabeza);
            // The ReturnUrl value is percent-encoded so that its own query string stays inside the
            // single ReturnUrl parameter.
            String url = AppSession.center.getWebUrl() +
                    "/AccesosExternos/LoginExternoAsync?" +
                    "ReturnUrl=%2fMisFamiliares%2fNuevo%3fintegration%3dtrue&" +
                    "integration=true";

            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            // These extras are the keys and values the web view screen reads to decide how to open
            // the page.
            intent.putExtra("tipoRedireccion", 2);
            intent.putExtra("ir", url);
            startActivity(intent);
        }
        else
        {
            // The comparison runs before setSelectedFamily, so switching from stored id 12 to
            // member 15 shows the badge icon and then stores 15, while tapping 12 again shows the
            // plain icon.
            if (familyMember.id != AppSession.getSelectedFamilyId())
            {
                icon = ResourceUtils.getDrawable(getApplicationContext(), com.psapp_wellsportclub.R.drawable.person_crop_circle_badge_exclam);
            }
            else
            {
                icon = ResourceUtils.getDrawable(getApplicationContext(), com.psapp_wellsportclub.R.drawable.person_crop_circle);
            }
            final ImageView userIcono = findViewById(com.psapp_wellsportclub.R.id.iconoActual);
            userIcono.setImageDrawable(icon);

            final TextView userName = findViewById(com.psapp_wellsportclub.R.id.nombreActual);
            userName.setText(familyMember.name);
            AppSession.setSelectedFamily(familyMember);
        }

		// The progress view is hidden on both branches.
		findViewById(com.psapp_wellsportclub.R.id.pb1).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The session is initialised before subclasses call any refresh method, since those read
        // AppSession fields.
        AppSession.init(this);
        appPackage = getBaseContext().getPackageName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true still shows a menu, but with no inflated items it stays empty when
        // showMenu is false.
        if (showMenu)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(com.psapp_wellsportclub.R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case com.psapp_wellsportclub.R.id.opciones:
            {
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            }
            case com.psapp_wellsportclub.R.id.desconectar:
            {
                // Logout clears the cached families and selection, then starts the entry screen
                // with the new-task and clear-task flags so that no earlier screen stays on the
                // back stack.
                AppSession.setFamilies(new ArrayList<>());
                AppSession.setSelectedFamily(null);
                families = new ArrayList<>();

                Intent intent = new Intent(this, UnificadaActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("logout", true);
                startActivity(intent);

                finish();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
