/*
 * Imports one book, long-presses the first visible grid cell to turn on edit mode, taps bottom-bar
 * tag 5, then tag 11 in the dialog that opens. The last broadcast the application sent must carry
 * "Home" as EXTRA_SHORTCUT_NAME, and the latest toast must be the svc_shortcut_added text.
 */
package com.torbedor.iReader;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;

import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * "Send to desktop" in the shelf's edit mode: the launcher's shortcut broadcast, which the app
 * hears and confirms. The Application registers that receiver when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfDesktopTest {

    @Test
    public void sendToDesktopBroadcastsShortcut() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityBookShelf main = MainScreen.start();
        assertTrue(LocalFileOperator.importBook(ShelfBooksTest.writeBook("Home.txt").getAbsolutePath()));
        BookShelfFragment shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        shelf.refreshShelf();
        LocalBookImportTest.settle();
        AbsListView grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
        // Long-presses the first visible cell, which should be the book the shortcut is expected
        // to name.
        grid.getChildAt(0).performLongClick();
        LocalBookImportTest.settle();
        LocalBookImportTest.findTag((View) ReflectionHelpers.getField(shelf, "bottomLayout"), 5).performClick();
        LocalBookImportTest.settle();
        // The settle before this line lets the dialog opened by tag 5 appear, so getLatestDialog
        // finds it.
        LocalBookImportTest.findTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 11).performClick();
        LocalBookImportTest.settle();
        // Only the last broadcast is checked, so earlier broadcasts by the app do not matter; an
        // empty list throws at get(-1).
        List<Intent> sent = Shadows.shadowOf(main.getApplication()).getBroadcastIntents();
        assertEquals("Home", sent.get(sent.size() - 1).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The toast is compared against the string resource, so the check holds in any locale.
        assertEquals(main.getString(R.string.svc_shortcut_added), ShadowToast.getTextOfLatestToast());
    }
}
