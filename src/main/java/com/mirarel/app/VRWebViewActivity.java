package com.mirarel.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * A web page (extra "url") under its title (extra "title").
 */
public class VRWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.text_title)).setText(getIntent().getStringExtra("title"));
        // A missing url leaves the page blank.
        loadPage((WebView) findViewById(R.id.web_view), getIntent().getStringExtra("url"));
    }

    /** Loads url in the WebView, following links inside it. */
    static void loadPage(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open inside this WebView instead of being handed to another
        // app.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
