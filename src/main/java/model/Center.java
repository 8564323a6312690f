/*
 * Holds one centre's settings, which fromJson fills from an entry of the app's centro.json and
 * which are then read only through getters. AppSession.init uses it to build both the main centre
 * and the list of other centres.
 */
package model;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sports centre as the app's settings describe it: names, chain, colours, web and server
 * addresses, and what it enables.
 */
public class Center {
    private int id;
    private String centerName;
    private int chainId;
    private String chainName;
    private int primaryColor;
    private int secondaryColor;
    private int textColor;
    private String webUrl;
    private String baseUrl;
    private boolean familyEnabled;
    private int tpvMode;
    private boolean customTexts;

    public void fromJson(JSONObject json) throws JSONException {
        id = json.getInt("id");
        // The name is the only optional key: optString with a null fallback gives null when
        // "nombre" is absent, while any other missing key throws JSONException.
        centerName = json.optString("nombre", null);
        chainId = json.getInt("idCadena");
        chainName = json.getString("nombreCadena");
        // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and returns the packed
        // ARGB int, so "#FF0000" becomes 0xFFFF0000. A malformed string throws
        // IllegalArgumentException, not JSONException.
        primaryColor = Color.parseColor(json.getString("colorPrimario"));
        secondaryColor = Color.parseColor(json.getString("colorSecundario"));
        textColor = Color.parseColor(json.getString("colorTexto"));
        webUrl = json.getString("urlWeb");
        baseUrl = json.getString("urlBase");
        familyEnabled = json.getBoolean("familiaActivada");
        tpvMode = json.getInt("modoTpv");
        customTexts = json.getBoolean("textosPersonalizados");
    }

    public int getId() {
        return id;
    }

    public String getCenterName() {
        return centerName;
    }

    public int getChainId() {
        return chainId;
    }

    public String getChainName() {
        return chainName;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /** The host of the centre's server. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public boolean isFamilyEnabled() {
        return familyEnabled;
    }

    public int getTpvMode() {
        return tpvMode;
    }

    public boolean hasCustomTexts() {
        return customTexts;
    }
}
