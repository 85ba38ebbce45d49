package com.ixravio.falloutchat.editfield;

import com.android.volley.Response;

import java.io.File;
import java.util.Locale;

public class GifResponseListener<T> implements Response.Listener<T> {

    final GifFragment gifFragment;

    public GifResponseListener(GifFragment gifFragment) {
        this.gifFragment = gifFragment;
    }

    @Override
    public void onResponse(T fileObject) {
        if (fileObject != null) {
            // The response is cast to File, so this listener only suits requests that deliver a
            // File.
            String fileSrc = "file://" + ((File) fileObject).getPath();
            String fileId = fileSrc.substring(fileSrc.lastIndexOf('/') + 1, fileSrc.length());
            // GifFragment.onDestroyView may null mWebView, and a download that finishes after that
            // is dropped here.
            if (gifFragment.mWebView != null) {
                gifFragment.mWebView.loadUrl("javaScript:displayDownloadedGif('" + toJsStringContent(fileId)
                        + "','" + toJsStringContent(fileSrc) + "')");
            }
        }
    }

    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-' || c == '/' || c == ':') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

}
