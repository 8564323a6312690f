/*
 * Signs a client in. entrar reads the user and password from the form, builds the login address on
 * the centre's server and fetches it on a background task; onSignIn then parses the reply. A reply
 * whose message is success produces a Client, which is stored in AppSession. Its secretKey is
 * saved for this installation in the centre preferences, and the menu replaces this screen. No
 * reply at all shows the no-connection message; any other reply, or malformed JSON, shows the
 * wrong-login message.
 */
package com.alralia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alralia.gestores.PreferenceStore;
import com.psapp_wellsportclub.R;

import app.family.FamilyManagementActivity;

import org.json.JSONException;
import org.json.JSONObject;

import core.AppSession;
import model.Client;
import network.HttpClient;
import tasks.BackgroundTask;

/** Signs the client in against the club's server and opens the centre's menu. */
public class LoginActivity extends FamilyManagementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        refresh();
    }

    public void entrar(View view) {
        String user = ((EditText) findViewById(R.id.usuario)).getText().toString();
        String password = ((EditText) findViewById(R.id.contrasena)).getText().toString();
        // Uri.encode percent-escapes the credentials so that characters such as & or spaces cannot
        // break the query. The installation id is the one AppSession.init read from the centre
        // settings.
        String url = "https://" + getString(R.string.url_apibase) + "/api/person/login?installationID=" + AppSession.installationId
                + "&user=" + Uri.encode(user) + "&password=" + Uri.encode(password);
        new BackgroundTask(this) {
            // Written in runInBackground and read in handleResult. onSignIn treats null as no
            // connection to the centre.
            String result;
            @Override
            public void runInBackground() {
                result = HttpClient.get(url);
            }
            @Override
            public void handleResult() {
                onSignIn(result);
            }
        }.execute();
    }

    private void onSignIn(String json) {
        if (json == null) {
            Toast.makeText(this, R.string.SinConexionAlCentro, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject obj = new JSONObject(json);
            if (obj.getString("message").equalsIgnoreCase("success")) {
                JSONObject result = obj.getJSONObject("result");
                Client client = new Client();
                client.fromJson(result);
                new PreferenceStore(PreferenceStore.StoreScope.EspecificaCentro, this).setSecretKey(AppSession.installationId, result.getString("secretKey"));
                AppSession.client = client;
                startActivity(new Intent(this, MenuCenterActivity.class));
                // finish() takes the login off the back stack, so Back from the menu does not
                // return here.
                finish();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, R.string.login_incorrecto, Toast.LENGTH_LONG).show();
    }
}
