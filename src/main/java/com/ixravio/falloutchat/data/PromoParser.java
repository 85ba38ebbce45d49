/*
 * Loads a promo JSON file into a PromoResponse held in a field. Unlike the emoji parser, it
 * catches any failure itself and only logs it.
 */
package com.ixravio.falloutchat.data;

import com.ixravio.falloutchat.util.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class PromoParser {

    private PromoResponse mHomePromosList;

    public PromoResponse getHomePromosList() {
        return mHomePromosList;
    }

    public void setHomePromosList(PromoResponse mHomePromosList) {
        this.mHomePromosList = mHomePromosList;
    }

    /**
     * On any exception the held response keeps its previous value, which is null if nothing was
     * parsed yet. The caller gets no signal of the failure.
     */
    public void parsePromoJson(String path) {

        try {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            final Gson gson = gsonBuilder.create();

            File file = new File(path);
            FileInputStream inputStream = new FileInputStream(file);
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8")) {
                mHomePromosList = gson.fromJson(inputStreamReader, PromoResponse.class);
            }
        }
        catch (Exception e){
            // Appending an empty string turns a null exception message into the text "null" before
            // logging.
            Logger.e("APXPromoItemsList", e.getMessage()+"");
        }
    }
}
