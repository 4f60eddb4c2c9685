/*
 * In-memory cache of store lists for the running app: the genre lists of the movie and TV stores
 * (request 303), the products of a category (309) and the first page of a category's content list
 * (304), each kept under its category id. The store screens fill it from their replies;
 * StoreContentList shows a cached page at once while it asks for a fresh one.
 */
package com.samsung.everglades.video.common;

import android.content.Context;

import java.util.HashMap;

public class ContentDataCache {

    private static CommonStructure.ListInfo movieList;
    private static CommonStructure.ListInfo tvList;
    private static final HashMap<String, CommonStructure.SeasonInfo> categoryProducts = new HashMap<String, CommonStructure.SeasonInfo>();
    private static final HashMap<String, CommonStructure.QueryInfo> categoryContents = new HashMap<String, CommonStructure.QueryInfo>();

    public static synchronized void cacheMovieList(Context context, CommonStructure.ListInfo list) {
        movieList = list;
    }

    public static synchronized void cacheTvList(Context context, CommonStructure.ListInfo list) {
        tvList = list;
    }

    public static synchronized void put(String categoryId, CommonStructure.SeasonInfo products) {
        categoryProducts.put(categoryId, products);
    }

    public static synchronized void cacheCategory(String categoryId, CommonStructure.QueryInfo contents) {
        categoryContents.put(categoryId, contents);
    }

    /**
     * The cached genre list of the movie store (storeType 1) or of the TV store, or null.
     */
    public static synchronized CommonStructure.ListInfo loadGenreList(int storeType) {
        return storeType == 1 ? movieList : tvList;
    }

    /**
     * The cached first page of the category, or null.
     */
    public static synchronized CommonStructure.QueryInfo loadCachedCategory(String categoryId) {
        return categoryContents.get(categoryId);
    }
}
