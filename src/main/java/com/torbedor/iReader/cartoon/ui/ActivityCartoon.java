package com.torbedor.iReader.cartoon.ui;

import android.os.Bundle;

import com.torbedor.iReader.JNI.runtime.cartcore;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;

/** Reads a comic with the comic engine; a comic it cannot open is reported and closed. */
public class ActivityCartoon extends ActivityBase {

    public static final String BOOK_ID = "bookId";

    private cartcore mCore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String bookId = String.valueOf(getIntent().getIntExtra(BOOK_ID, 0));
        cartcore core = new cartcore(PATH.getPaintPath(bookId, "1"));
        if (!core.havaEpub() || core.openBook() != 0) {
            core.closeCart();
            APP.showToast(R.string.tip_openbook_fail);
            finish();
        } else {
            mCore = core;
        }
    }

    @Override
    protected void onDestroy() {
        if (mCore != null) {
            mCore.closeCart();
            mCore = null;
        }
        super.onDestroy();
    }
}
