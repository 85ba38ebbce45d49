/*
 * Gson model for promo JSON: a "cache" string and a "data" list of PromoItem, bound through their
 * SerializedName keys.
 */
package com.ixravio.falloutchat.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PromoResponse {

    @SerializedName("cache")
    private String cache;
    @SerializedName("data")
    private List<PromoItem> data = new ArrayList<>();

    public String getCache() {
        return cache;
    }

    public void setCache(String cache) {
        this.cache = cache;
    }

    public List<PromoItem> getData() {
        return data;
    }

    public void setData(List<PromoItem> data) {
        this.data = data;
    }
}
