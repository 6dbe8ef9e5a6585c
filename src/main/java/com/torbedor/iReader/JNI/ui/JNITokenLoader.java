/*
 * Returns token bytes for a given book id and chapter id.
 */
package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader {
    byte[] loadToken(int bookId, int chapterId);
}
