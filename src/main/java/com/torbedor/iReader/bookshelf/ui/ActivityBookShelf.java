package com.torbedor.iReader.bookshelf.ui;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

/**
 * Main screen: the tabs (shelf, store, discover, mine) at the bottom of its cover stack.
 */
public class ActivityBookShelf extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APP.isStartBookShelf = true;
        SPHelper.getInstance().setBoolean(CONSTANT.HAS_STARTED_APP, true);
        mFragmentManager.startFragment(new MainTabFragment());
    }

    /**
     * APP.onAppExit comes back here with isExit when another page asked to leave the app.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mHasNewIntent = true;
        if (intent.getBooleanExtra("isExit", false)) {
            APP.onAppExit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            APP.onAppExit(true);
        }
    }
}
