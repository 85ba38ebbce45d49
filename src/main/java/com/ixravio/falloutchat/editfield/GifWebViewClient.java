/*
 * Web view client for GifFragment's HTML grid. Each time a page finishes loading, it clears any
 * view animation and the web view's cache, including disk files.
 */
package com.ixravio.falloutchat.editfield;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GifWebViewClient extends WebViewClient {

    final GifFragment gifFragment;

    public GifWebViewClient(GifFragment gifFragment) {
        this.gifFragment = gifFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.clearAnimation();
        view.clearCache(true);
    }
}
