/*
 * Downloads a file (a GIF or an emoji image) with Volley: the response body is written to the
 * given file, and that file is delivered to the listener.
 */
package com.ixravio.falloutchat.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GifRequest extends Request<File> {

    private final File mFile;
    private final Response.Listener<File> mListener;

    public GifRequest(String url, File file, Response.Listener<File> listener,
                      Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mFile = file;
        mListener = listener;
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        try {
            FileOutputStream outputStream = new FileOutputStream(mFile);
            outputStream.write(response.data);
            outputStream.close();
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
        return Response.success(mFile, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(File file) {
        mListener.onResponse(file);
    }
}
