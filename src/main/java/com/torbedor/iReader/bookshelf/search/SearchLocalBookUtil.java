package com.torbedor.iReader.bookshelf.search;

import com.torbedor.iReader.JNI.core;

/**
 * Search keys of book names.
 */
public class SearchLocalBookUtil {

    /** The initials of the words of the name's pinyin, e.g. "san guo yan yi" gives "sgyy". */
    public static String getPinYin(String name) {
        StringBuilder sb = new StringBuilder();
        for (String word : core.getPinYinStr(name).trim().split("\\s+")) {
            if (word.length() > 0) {
                sb.append(word.charAt(0));
            }
        }
        return sb.toString();
    }
}
