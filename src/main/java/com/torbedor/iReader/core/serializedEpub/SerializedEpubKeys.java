package com.torbedor.iReader.core.serializedEpub;

/** Keys of the download manager's tasks for a serialized epub book. */
public class SerializedEpubKeys {

    public static String getDownloadTaskKey(String bookId) {
        return "ChapPackDownloadTask_" + bookId;
    }

    public static String getFeeTaskKey(String bookId) {
        return "ChapPackFeeTask_" + bookId;
    }
}
