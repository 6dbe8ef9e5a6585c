package com.torbedor.iReader.core.serializedEpub;

public class SerializedEpubHelper {

    /** The key of the book's chapter download task. */
    public static String getTaskKey(String bookId) {
        return SerializedEpubKeys.getDownloadTaskKey(bookId);
    }
}
