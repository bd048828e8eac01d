package com.lormerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the app's HTML5 pages: JavaScript and DOM storage are on from the start.
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);
        init();
    }

    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
