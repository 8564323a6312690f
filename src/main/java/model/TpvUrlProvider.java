/*
 * Joins https, the session centre's base URL and a string resource path. AppSession.center must be
 * set before getUrl runs, or the call throws a NullPointerException.
 */
package model;

import android.content.Context;

import com.psapp_wellsportclub.R;

import core.AppSession;

/** The address that takes bono purchases, on the centre's server. */
public class TpvUrlProvider {
    private final Context context;

    public TpvUrlProvider(Context context) {
        this.context = context;
    }

    public String getUrl() {
        return "https://" + AppSession.center.getBaseUrl() + context.getString(R.string.ruta_generica) + "Bonos/ComprarBono";
    }
}
