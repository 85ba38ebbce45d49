/*
 * Plain GET requests on the shared Volley queue; the body is delivered as a string.
 */
package com.ixravio.falloutchat.network;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class HttpRequests {

    public static void requestGetMethod(String url, Response.Listener<String> listener,
                                        Response.ErrorListener errorListener) {
        VolleyManager.getRequestQueue().add(new StringRequest(Request.Method.GET, url, listener, errorListener));
    }
}
