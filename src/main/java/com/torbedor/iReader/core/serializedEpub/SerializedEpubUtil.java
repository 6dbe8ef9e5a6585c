package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.app.PATH;

import java.io.File;

public class SerializedEpubUtil {

    /** Whether the public resources (fonts, styles) of the book are on the device. */
    public static boolean hasPublicRes(int bookId) {
        String[] files = new File(PATH.getSerializedEpubBookResDir(bookId)).list();
        return files != null && files.length > 0;
    }
}
