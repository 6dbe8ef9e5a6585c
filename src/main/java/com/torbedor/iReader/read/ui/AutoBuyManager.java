/*
 * Keeps an in-memory map from book id to an auto-buy flag, reached through one lazily created
 * instance. hasRecord tells whether any flag was stored for a book, and clear drops every entry.
 */
package com.torbedor.iReader.read.ui;

import android.support.v4.util.ArrayMap;

public class AutoBuyManager {

    private static AutoBuyManager instance = null;
    private ArrayMap<Integer, Boolean> autoBuyMap = new ArrayMap<>();

    private AutoBuyManager() {

    }

    public static AutoBuyManager getInstance() {
        if (instance == null) {
            synchronized (AutoBuyManager.class) {
                if (instance == null) {
                    instance = new AutoBuyManager();
                }
            }
        }
        return instance;
    }

    public void setAutoBuy(int bookid, boolean isAuto) {
        if (autoBuyMap.containsKey(bookid)) {
            autoBuyMap.remove(bookid);
        }
        autoBuyMap.put(bookid, isAuto);
    }

    /**
     * Stores true unconditionally but stores false only for a book that already has a record, so
     * updateAutoBuy(5, false) on an empty map leaves hasRecord(5) false.
     */
    public void updateAutoBuy(int bookid, boolean isAuto) {
        if (isAuto || autoBuyMap.containsKey(bookid)) {
            autoBuyMap.put(bookid, isAuto);
        }
    }

    public boolean hasRecord(int bookid) {
        return autoBuyMap.containsKey(bookid);
    }

    /**
     * Call only when hasRecord is true: with no entry, get returns null and unboxing it throws
     * NullPointerException.
     */
    public boolean isAutoBuy(int bookid) {
        return autoBuyMap.get(bookid);
    }

    public void clear() {
        autoBuyMap.clear();
    }
}
