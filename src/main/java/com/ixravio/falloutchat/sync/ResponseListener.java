/*
 * Volley success callback. It passes the response body, together with the name of the local JSON
 * file to compare it against, to SyncManager.handleServerResponse.
 */
package com.ixravio.falloutchat.sync;

import com.android.volley.Response;
import com.ixravio.falloutchat.util.Logger;

public class ResponseListener<T> implements Response.Listener<T> {
    final SyncManager syncManager;
    private String mLocal;

    public ResponseListener(SyncManager syncManager, String local) {
        this.syncManager = syncManager;
        mLocal = local;
    }

    @Override
    public void onResponse(T data) {
        Logger.d(syncManager.TAG, "manifest data " + data);
        // Responses must be Strings; any other payload type fails this cast.
        String response = (String) data;
        syncManager.handleServerResponse(response, mLocal);
    }
}
