/*
 * Drives Wi-Fi send end to end: openWifiSend goes from the shelf's menu to WifiSendActivity and
 * types the local server's address, check ticks files in the local scan list, and the add button
 * starts the upload. WifiReceiveApi holds the upload back when asked and stores the bytes that
 * arrive. Private views are reached with ReflectionHelpers by field name. ApiServer.start runs
 * before MainScreen.start so the app's requests reach the local server, and mounted storage is set
 * before the scan. WifiSendPresenter.UPLOAD_LIST is a static list, which the first test empties at
 * its end through the clear action.
 */
package com.torbedor.iReader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.WifiSendActivity;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;
import com.torbedor.iReader.widget.BottomNavigationLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.WifiReceiveApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Wi-Fi send from the shelf's add menu: the files go to the receiver, a tap on the sending bar
 * opens the transfer list with each file's progress and state, and clear empties it; any file
 * reaches the receiver byte for byte.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSendListTest {

    @Test
    public void sendingBarOpensListWithStatesAndClearEmptiesIt() throws Exception {
        ApiServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityBookShelf main = MainScreen.start();
        File sent = ShelfBooksTest.writeBook("Wifi/Sent.txt");
        File lost = ShelfBooksTest.writeBook("Wifi/Lost.txt");
        // 40 << 20 is 41,943,040 bytes, which the row shows as 40.0M; the file is large enough
        // that a held receiver stops it part-way.
        byte[] large = new byte[40 << 20];
        Arrays.fill(large, (byte) 'a');
        Files.write(new File(sent.getParentFile(), "Big.txt").toPath(), large);
        WifiSendActivity wifi = openWifiSend(main);
        LocalBookFragment local = (LocalBookFragment) wifi.getCoverFragmentManager().getTopFragment();
        ListView scanList = ReflectionHelpers.getField(local, "indexList");
        check(scanList, "Big.txt");
        check(scanList, "Sent.txt");
        check(scanList, "Lost.txt");
        // Lost.txt is ticked while it still exists and is deleted before the send starts, so its
        // row must end as 传输失败.
        assertTrue(lost.delete());
        // The receiver reads nothing for now: the first file stops part-way, and its row shows how far it got.
        WifiReceiveApi receiver = ApiServer.get().api(WifiReceiveApi.class);
        receiver.hold();
        ((BottomNavigationLayout) ReflectionHelpers.getField(local, "bottomNav")).getAddButton().performClick();
        LocalBookImportTest.settle();
        ((View) ReflectionHelpers.getField(local, "wifiSendingView")).performClick();
        MainScreen.idle(500);
        WifiSendlistFragment list = (WifiSendlistFragment) wifi.getCoverFragmentManager().getTopFragment();
        RecyclerView rows = ReflectionHelpers.getField(list, "sendRecycleView");
        // UPLOAD_LIST is static and shared with the app; its first entry is taken to be Big.txt,
        // the first file ticked.
        FileIndexItem big = WifiSendPresenter.UPLOAD_LIST.get(0);
        String partial = "";
        // Polls up to 100 times, each pass a 50 ms sleep plus 100 ms of looper time, until the
        // row's text equals the item's current uploaded size over /40.0M. mUploadSize is reread on
        // each pass, so the loop ends once the row and the item agree.
        for (int i = 0; i < 100 && !partial.equals(Util.getFileSizeFormatStr(big.mUploadSize) + "/40.0M"); i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
            partial = progressOf(rows, "Big.txt");
        }
        assertEquals(Util.getFileSizeFormatStr(big.mUploadSize) + "/40.0M", partial);
        // The size must lie strictly between zero and the full 41,943,040 bytes, showing the
        // upload stalled rather than finishing or never starting.
        assertTrue(big.mUploadSize > 0 && big.mUploadSize < large.length);

        receiver.release();
        // After release, waits up to about five seconds (100 × 50 ms) for Sent.txt to be stored,
        // then settles before comparing contents.
        for (int i = 0; i < 100 && receiver.file("Sent.txt") == null; i++) {
            Thread.sleep(50);
        }
        LocalBookImportTest.settle();
        assertArrayEquals(large, receiver.file("Big.txt"));
        assertArrayEquals(Files.readAllBytes(sent.toPath()), receiver.file("Sent.txt"));
        // The failed Lost.txt still has a row, so all three files are counted.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("传输成功", progressOf(rows, "Big.txt"));
        assertEquals("传输成功", progressOf(rows, "Sent.txt"));
        assertEquals("传输失败", progressOf(rows, "Lost.txt"));

        Toolbar toolbar = ReflectionHelpers.getField(list, "mToolbar");
        // The toolbar's clear action asks for confirmation, and the latest dialog's OK button
        // gives it. After that the list is empty, the rows are hidden and the empty view shows.
        toolbar.getMenu().performIdentifierAction(R.id.menu_wifisend_id, 0);
        MainScreen.idle(300);
        Views.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.btn_ok)).performClick();
        MainScreen.idle(300);
        assertTrue(WifiSendPresenter.UPLOAD_LIST.isEmpty());
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, ((View) ReflectionHelpers.getField(list, "emptyView")).getVisibility());
    }

    @Test
    public void anyFileReachesReceiverByteForByte() throws Exception {
        ApiServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityBookShelf main = MainScreen.start();
        byte[] epub = new byte[1024];
        // The cast wraps each index to a byte, so the 1024 bytes run through all 256 values four
        // times, including bytes that are not valid text.
        for (int i = 0; i < epub.length; i++) {
            epub[i] = (byte) i;
        }
        // URL and form encoding treat % and & specially, so this text checks that the body goes
        // through unchanged.
        byte[] text = "Today only: 50% off & more".getBytes("UTF-8");
        File folder = new File(Environment.getExternalStorageDirectory(), "Any");
        folder.mkdirs();
        Files.write(new File(folder, "Bytes.epub").toPath(), epub);
        Files.write(new File(folder, "Off.txt").toPath(), text);
        LocalBookFragment local = (LocalBookFragment) openWifiSend(main).getCoverFragmentManager().getTopFragment();
        ListView scanList = ReflectionHelpers.getField(local, "indexList");
        check(scanList, "Bytes.epub");
        check(scanList, "Off.txt");
        ((BottomNavigationLayout) ReflectionHelpers.getField(local, "bottomNav")).getAddButton().performClick();
        final WifiReceiveApi receiver = ApiServer.get().api(WifiReceiveApi.class);
        // Polls until Off.txt, the last file ticked, has been stored.
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return receiver.file("Off.txt") != null;
            }
        });
        assertArrayEquals(epub, receiver.file("Bytes.epub"));
        assertArrayEquals(text, receiver.file("Off.txt"));
    }

    /** The shelf's add menu, its Wi-Fi send entry (tag 8), and the receiver's address typed in. */
    private static WifiSendActivity openWifiSend(ActivityBookShelf main) throws Exception {
        // The main activity's top fragment is the tab holder, whose current tab is the shelf;
        // onMenuOpened shows the add menu as a dialog.
        BookShelfFragment shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        shelf.onMenuOpened();
        MainScreen.idle(300);
        LocalBookImportTest.findTag(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 8).performClick();
        MainScreen.idle(300);
        // Robolectric records the started intent without launching it, so the activity is built
        // from that intent and taken through setup to visible by hand.
        WifiSendActivity wifi = Robolectric.buildActivity(WifiSendActivity.class, Shadows.shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
        AlertDialog address = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.find(address.getWindow().getDecorView(), EditText.class).setText("127.0.0.1/books");
        address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBookImportTest.settle();
        return wifi;
    }

    /**
     * Finds the item in the adapter by file name, then clicks the second child of its row.
     * ListView keeps views only for visible rows, so the child index is the position minus the
     * first visible position, and a row scrolled out of view can't be reached. Throws
     * AssertionError when no item has that name.
     */
    private static void check(ListView list, String name) throws Exception {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileIndexItem) list.getAdapter().getItem(i)).mFileName)) {
                ((ViewGroup) list.getChildAt(i - list.getFirstVisiblePosition())).getChildAt(1).performClick();
                MainScreen.idle(200);
                return;
            }
        }
        throw new AssertionError(name + " is not in the scan list");
    }

    /**
     * Searches only the rows currently attached to the RecyclerView. Each row's tag is its
     * FileIndexItem, and its progress view reads either sent size over total or a final state such
     * as 传输成功.
     */
    private static String progressOf(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((FileIndexItem) row.getTag()).mFileName)) {
                return ((TextView) row.findViewById(R.id.progress)).getText().toString();
            }
        }
        throw new AssertionError(name + " is not in the transfer list");
    }
}
