/*
 * Deserializes a JSON string into a list whose element type comes from the Type given to the
 * constructor.
 */
package com.ixravio.falloutchat.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonListParser<T> {

    private final String mGifResponse;
    private final Type mGifListType;
    private ArrayList<T> mKeyBoardGifArrayList;
    private final Gson mGifGson = new GsonBuilder().create();

    public JsonListParser(Type gifType, String jsonResponse) {
        mGifListType = gifType;
        mGifResponse = jsonResponse;
    }

    /**
     * Parses the stored string again on every call and overwrites the cached field with the new
     * result.
     */
    public ArrayList getJsonList() {
        mKeyBoardGifArrayList = mGifGson.fromJson(mGifResponse, mGifListType);
        return mKeyBoardGifArrayList;
    }
}
