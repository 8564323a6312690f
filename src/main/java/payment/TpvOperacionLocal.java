/*
 * Parses the same reply as its parent, but open posts the parameters' bytes to urlPago as the
 * request body instead of appending them as a query.
 */
package payment;

import android.webkit.WebView;

import model.TpvOperacionRemota;

/** A card payment the app sends itself: it posts the operation's parameters to the payment page. */
public class TpvOperacionLocal extends TpvOperacionRemota {
    public TpvOperacionLocal(String json) {
        super(json);
    }

    @Override
    public void open(WebView webView) {
        webView.postUrl(urlPago, parametros.getBytes());
    }
}
