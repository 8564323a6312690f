/*
 * Routes the app at launch. It loads the centre settings first, because the installation id used
 * to clear the stored key comes from them. It then forwards to a single screen and finishes, so it
 * does not stay on the back stack.
 */
package com.alralia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alralia.gestores.PreferenceStore;

import core.AppSession;

/**
 * The launcher. With the extra "logout" it signs out first; then it opens the menu for a signed-in
 * client, else the sign-in.
 */
public class UnificadaActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSession.init(this);
        if (getIntent().getBooleanExtra("logout", false)) {
            AppSession.client = null;
            new PreferenceStore(PreferenceStore.StoreScope.EspecificaCentro, this).setSecretKey(AppSession.installationId, null);
        }
        // After a logout the client is null, so the sign-in screen opens.
        startActivity(new Intent(this, AppSession.client != null ? MenuCenterActivity.class : LoginActivity.class));
        finish();
    }
}
