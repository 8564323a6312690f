/*
 * Builds a web screen. onCreate sets the layout and toolbar, enables JavaScript and a default
 * WebViewClient, and then calls open, which subclasses such as TPVActivity override to load
 * something else.
 */
package com.alralia.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.psapp_wellsportclub.R;

import app.family.FamilyManagementActivity;

/** Shows the web page in the extra "ir". */
public class WebViewActivity extends FamilyManagementActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        refresh();
        WebView webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps link navigation inside this view instead of handing it to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        open(webView);
    }

    protected void open(WebView webView) {
        webView.loadUrl(getIntent().getStringExtra("ir"));
    }
}
