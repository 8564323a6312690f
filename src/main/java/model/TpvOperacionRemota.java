/*
 * Parses a JSON payment reply into four public strings, then opens the payment page in a WebView.
 * The constructor needs all four keys. A missing key or malformed text becomes an
 * IllegalArgumentException that carries the whole input. Subclasses override open to send the
 * parameters some other way.
 */
package model;

import android.webkit.WebView;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card payment whose page the centre's server serves: the payment page with the operation's
 * parameters, and the addresses the page ends on when the payment succeeds or fails.
 */
public class TpvOperacionRemota implements Serializable {
    public String urlPago;
    public String parametros;
    public String urlOk;
    public String urlKo;

    public TpvOperacionRemota(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            urlPago = obj.getString("urlPago");
            parametros = obj.getString("parametros");
            urlOk = obj.getString("urlOk");
            urlKo = obj.getString("urlKo");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a payment operation: " + json, e);
        }
    }

    /** Opens the payment page. */
    public void open(WebView webView) {
        // parametros is appended after a question mark exactly as received, with no encoding
        // added. For example, a reply with parametros operacion=0 loads urlPago?operacion=0.
        webView.loadUrl(urlPago + "?" + parametros);
    }
}
