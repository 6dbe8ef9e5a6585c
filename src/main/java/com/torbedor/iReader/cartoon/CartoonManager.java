package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import java.io.File;

/** The comics kept on the device, each in its own folder. */
public class CartoonManager {

    private static final CartoonManager sInstance = new CartoonManager();

    public static CartoonManager getInstance() {
        return sInstance;
    }

    public void removeBook(String bookId) {
        FILE.deleteDirectory(new File(PATH.getCartoonDir(bookId)));
    }
}
