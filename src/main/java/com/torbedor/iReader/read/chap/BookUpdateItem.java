/*
 * Marks a start-to-end index range for an EBK3 or MAGIC update, with an integer extras map created
 * on the first put.
 */
package com.torbedor.iReader.read.chap;

import android.support.v4.util.ArrayMap;

public class BookUpdateItem {

    public int startIndex;
    public int endIndex;
    public UpdateType updateType;

    private ArrayMap<String, Integer> extras;
    public static final String MAGIC_ID_KEY = "magicId";

    public enum UpdateType {
        EBK3,
        MAGIC
    }

    public void putExtraInt(String key, Integer value) {
        if (extras == null) {
            extras = new ArrayMap<>();
        }
        extras.put(key, value);
    }

    public int getExtraInt(String key) {
        if (extras == null || extras.isEmpty()) {
            // Gives -1 while no extra has ever been stored or the map is empty.
            return -1;
        }
        return extras.get(key);
    }


}
