/*
 * Turns WebViewActivity into a card payment. open reads the operation from the intent, installs a
 * client that checks every page start against the operation's return addresses, and lets the
 * operation load its own payment page.
 */
package com.alralia.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import model.TpvOperacionRemota;

/**
 * Card payment of the operation in the extra "TPVOperacion": shows its payment page and finishes
 * with RESULT_OK when the page reaches the success address, RESULT_CANCELED on the failure
 * address or Back.
 */
public class TPVActivity extends WebViewActivity {
    @Override
    protected void open(WebView webView) {
        TpvOperacionRemota operacion = (TpvOperacionRemota) getIntent().getSerializableExtra("TPVOperacion");
        // This client replaces the plain WebViewClient that the parent set in onCreate. Matching
        // by prefix lets the return pages carry extra path or query text.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.startsWith(operacion.urlOk)) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.startsWith(operacion.urlKo)) {
                    // setResult is not called here, so the caller gets the default
                    // RESULT_CANCELED.
                    finish();
                }
            }
        });
        operacion.open(webView);
    }
}
