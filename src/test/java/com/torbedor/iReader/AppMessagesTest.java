/*
 * Checks that APP's static message helpers reach the UI. Each test calls an APP method, idles the
 * main looper 100 ms so that the current activity handles the posted message, and then reads the
 * toast or dialog Robolectric recorded. The @Before step starts the main screen so that an
 * activity is there to show them.
 */
package com.torbedor.iReader;

import android.app.Dialog;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * APP.showToast / showDialog / showProgressDialog send messages that the current activity draws.
 */
@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    @Before
    public void startApp() throws Exception {
        MainScreen.start();
    }

    @Test
    public void toastMessageIsShown() {
        APP.showToast("Saved to shelf");
        MainScreen.idle(100);
        assertEquals("Saved to shelf", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherMessagesReachThePageOfTheCurrentTab() {
        // 123: the shelf tab tells that a book download has completed.
        APP.sendMessage(123, "/sdcard/Books/Alpha.txt");
        MainScreen.idle(100);
        // The toast joins the file name, without folder or extension, with the download-complete
        // string, so Alpha.txt gives "Alpha" followed by that text.
        assertEquals("Alpha" + APP.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogMessageShowsTextAndReportsTheButton() {
        final Object[] event = new Object[2];
        APP.showDialog("Title", "Delete this book?", new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object extInfo) {
                event[0] = which;
                event[1] = extInfo;
            }
        }, "book-7");
        MainScreen.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertNotNull(Views.withText(root, "Delete this book?"));

        Views.withText(root, APP.getString(R.string.btn_ok)).performClick();
        MainScreen.idle(100);
        // The OK button reports 11 as which, and the extra object given to showDialog comes back
        // unchanged.
        assertEquals(11, event[0]);
        assertEquals("book-7", event[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void progressDialogShowsAndHides() {
        APP.showProgressDialog("Loading books");
        MainScreen.idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(Views.withText(dialog.getWindow().getDecorView(), "Loading books"));

        // Hiding must dismiss the same dialog that was shown, not merely a later one.
        APP.hideProgressDialog();
        MainScreen.idle(100);
        assertFalse(dialog.isShowing());
    }
}
