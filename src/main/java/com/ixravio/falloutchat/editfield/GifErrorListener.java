/*
 * Volley error listener for GIF downloads requested by GifFragment. A failed download is only
 * logged; nothing is retried or shown to the user.
 */
package com.ixravio.falloutchat.editfield;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixravio.falloutchat.util.Logger;

class GifErrorListener implements Response.ErrorListener {

    final GifFragment gifFragment;

    GifErrorListener(GifFragment gifFragment) {
        this.gifFragment = gifFragment;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logger.e("", "Failed to load the file");
    }

}
