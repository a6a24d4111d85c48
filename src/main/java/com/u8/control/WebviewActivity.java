/*
 * Loads the intent's url extra into a WebView with default settings that fills the activity.
 */
package com.u8.control;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows the page at the intent extra "url". */
public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
