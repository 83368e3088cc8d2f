/*
 * Stand-in for the unavailable library com.github.lzyzsd:jsbridge, written from its callers
 * (F2FPayActivity, SignatureActivity). They use it only as a WebView (no bridge handlers are
 * registered), so this is a WebView set up the way the library sets up its own: JavaScript on,
 * and pages and links open inside the view rather than in a browser.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebView extends WebView {

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
    }
}
