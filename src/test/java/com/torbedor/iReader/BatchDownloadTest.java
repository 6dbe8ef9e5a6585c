package com.torbedor.iReader;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.batch.adapter.DownloadTab;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.batch.ui.DownloadFragment;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import apiserver.ApiServer;
import apiserver.ChapterListApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Batch downloads: the page opened by its page:// link lists the downloaded books, a book's
 * chapters are named from the server's chapter list, and a book is deleted from the manage mode.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {

    @Test
    public void downloadedBooksChaptersAndDelete() throws Exception {
        // Only book 501 has chapters on the server; book 502 exists only as a folder on disk.
        ChapterListApi chapters = ApiServer.start().api(ChapterListApi.class);
        chapters.addChapter("501", 1, "Opening");
        chapters.addChapter("501", 2, "Storm");
        ActivityBookShelf main = MainScreen.start();
        // Two files under 501 and one under 502 make two book folders, which gives the count of 2
        // asserted below.
        for (String file : new String[] {"501/c_1.mp3", "501/c_2.mp3", "502/c_1.mp3"}) {
            // getBookDir(26, "") is the root folder that all books sit under; the relative path
            // adds the book id and the file name.
            File chapter = new File(DownloadPresenter.getBookDir(26, "") + file);
            chapter.getParentFile().mkdirs();
            assertTrue(chapter.createNewFile());
        }

        UrlRouter.openUrl(main, "page://DownloadFragment");
        // The router only records a started intent, so the test builds the started activity itself
        // from that intent.
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().visible().get();
        DownloadFragment downloads = (DownloadFragment) online.getCoverFragmentManager().getTopFragment();
        MainScreen.idle(500);
        // Reads the fragment's private tabs field by reflection.
        List<DownloadTab> tabs = ReflectionHelpers.getField(downloads, "tabs");
        assertEquals("已下载", tabs.get(0).getTitle());
        assertEquals(2, tabs.get(0).getRecyclerView().getAdapter().getItemCount());
        assertEquals(0, tabs.get(1).getRecyclerView().getAdapter().getItemCount());

        // A book opens its chapters, named as the server lists them.
        row(tabs.get(0).getRecyclerView(), "501").itemView.performClick();
        MainScreen.idle(200);
        DownloadDetailFragment detail = (DownloadDetailFragment) online.getCoverFragmentManager().getTopFragment();
        RecyclerView chapterList = (RecyclerView) detail.getView().findViewById(R.id.recycler_view_album_detail);
        // Polls up to 200 rounds, about ten seconds of sleep in total, until both chapter rows are
        // bound, because the names arrive from the server later.
        for (int i = 0; i < 200 && (chapterList.getAdapter().getItemCount() < 2 || row(chapterList, "Storm") == null); i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertTrue(row(chapterList, "Opening") != null && row(chapterList, "Storm") != null);
        detail.onBackPress();
        MainScreen.idle(500);

        // Manage, select all, delete: the books' folders go.
        ViewGroup manage = tabs.get(0).getManageView();
        // The manage bar's children are clicked by index, so changing the order of that layout
        // changes what these clicks do.
        manage.getChildAt(4).performClick();
        manage.getChildAt(1).performClick();
        tabs.get(0).getDeleteView().performClick();
        File books = new File(DownloadPresenter.getBookDir(26, ""));
        // Waits, for at most about ten seconds, until the root download folder holds no entries.
        for (int i = 0; i < 200 && books.list().length > 0; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertFalse(new File(DownloadPresenter.getBookDir(26, "501")).exists());
        assertFalse(new File(DownloadPresenter.getBookDir(26, "502")).exists());
        MainScreen.idle(500);
        // Once the books are gone, the downloaded tab shows its empty view.
        assertEquals(android.view.View.VISIBLE, tabs.get(0).getEmptyView().getVisibility());
    }

    /** The row of the list with a text that starts with the text, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static RecyclerView.ViewHolder row(RecyclerView list, String text) {
        // Binds every position into a freshly created holder instead of reading the children on
        // screen, so rows outside the visible area are checked too. It returns null when no row
        // matches.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            if (Views.text(holder.itemView, text) != null) {
                return holder;
            }
        }
        return null;
    }
}
