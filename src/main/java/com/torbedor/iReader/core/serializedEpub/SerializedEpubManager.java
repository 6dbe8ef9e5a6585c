package com.torbedor.iReader.core.serializedEpub;

/** Serialized epub books being read. */
public class SerializedEpubManager {

    /** This reader keeps no state per serialized book (its engine opens none), so nothing is freed. */
    public static void onBookClose(int bookId) {
    }
}
