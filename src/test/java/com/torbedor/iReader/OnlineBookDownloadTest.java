package com.torbedor.iReader;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A store page's download: the book comes from the server into the books folder, lands on the
 * shelf, and readNow opens it in the reader; a book missing on the server says so.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookDownloadTest {

    @Test
    public void downloadedBookLandsOnShelfAndReadNowOpensIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        byte[] text = serve("Lighthouse");
        serve("港湾");
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        JavascriptAction js = storePage(main);

        js.do_command(command("download", "Lighthouse"));
        File book = arrived("Lighthouse");
        assertArrayEquals(text, Files.readAllBytes(book.toPath()));
        tabs.selectTab(MainTabConfig.TAB_SHELF);
        MainScreen.idle(500);
        assertTrue(names(main).contains("Lighthouse"));

        // A book on the shelf opens at once; one not there yet opens once downloaded.
        js.do_command(command("readNow", "Lighthouse"));
        assertEquals(book.getPath(), startedReader(main).getStringExtra("FilePath"));
        // the server finds a book of a Chinese name by its decoded path
        js.do_command(command("onlineReader", "港湾"));
        assertEquals(arrived("港湾").getPath(), startedReader(main).getStringExtra("FilePath"));

        // A book missing on the server says so, and a later download of it opens no reader.
        js.do_command(command("readNow", "Missing"));
        for (int i = 0; i < 100 && !main.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
        }
        assertEquals(main.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        serve("Missing");
        js.do_command(command("download", "Missing"));
        assertTrue(arrived("Missing").isFile());
        assertNull(startedReader(main));

        // A downloaded file that the shelf can't take says so, and a later download of it runs again.
        Files.write(new File(ApiServer.get().files(), "book/download/Atlas.cbz").toPath(), text);
        for (int n = 0; n < 2; n++) {
            ShadowToast.reset();
            js.do_command(command("download", "Atlas").replace("Atlas.txt", "Atlas.cbz"));
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(50);
                MainScreen.idle(100);
            }
            assertEquals(main.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
            assertTrue(new File(PATH.getBookDir(), "Atlas.cbz").isFile());
        }
    }

    /** The store tab's page, whose bridge a test calls as the page would. */
    static JavascriptAction storePage(ActivityBookShelf main) throws InterruptedException {
        WebView web = MainScreen.store((MainTabFragment) main.getCoverFragmentManager().getTopFragment());
        return (JavascriptAction) Shadows.shadowOf(web).getJavascriptInterface("TorbeDorJS");
    }

    static byte[] serve(String name) throws Exception {
        return serve(name, "Chapter 1\n" + name + " at dawn.\n");
    }

    static byte[] serve(String name, String content) throws Exception {
        byte[] text = content.getBytes("UTF-8");
        File served = new File(ApiServer.get().files(), "book/download/" + name + ".txt");
        served.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(served);
        out.write(text);
        out.close();
        return text;
    }

    static File arrived(String name) throws Exception {
        File book = new File(PATH.getBookDir(), name + ".txt");
        for (int i = 0; i < 100 && DBAdapter.getInstance().queryBook(book.getPath()) == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
        }
        MainScreen.idle(500);
        return book;
    }

    /** The reader started, waiting for a download thread's open; null when none starts. */
    static Intent startedReader(ActivityBookShelf main) throws Exception {
        for (int i = 0; i < 20; i++) {
            MainScreen.idle(100);
            Intent intent;
            while ((intent = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null
                        && Activity_BookBrowser_TXT.class.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** A page's command with the book's DownloadInfo, as the store sends it. */
    static String command(String action, String name) throws Exception {
        return command(action, name, 7001);
    }

    static String command(String action, String name, int fileId) throws Exception {
        JSONObject info = new JSONObject().put("Type", 1).put("FileId", fileId).put("FileName", name + ".txt")
                .put("DownloadUrl", "https://free.bookapp.example/book/download/" + Uri.encode(name) + ".txt");
        JSONObject data = new JSONObject().put("DownloadInfo", info).put("Charging", new JSONObject().put("FeeType", 0));
        return new JSONObject().put("Action", action).put("Data", data).toString();
    }

    /** The names the shelf's grid shows. */
    private static List<String> names(ActivityBookShelf main) {
        BookShelfFragment shelf = (BookShelfFragment) ((MainTabFragment) main.getCoverFragmentManager().getTopFragment()).getCurrentFragment();
        AbsListView grid = ReflectionHelpers.getField(shelf, "gridBookShelf");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((BookShelfManager.ShelfEntry) grid.getAdapter().getItem(i)).book.name);
        }
        return names;
    }
}
