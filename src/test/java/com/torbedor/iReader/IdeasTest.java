package com.torbedor.iReader;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.online.ui.ActivityOnline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.AccountApi;
import apiserver.ApiServer;
import apiserver.CloudNoteApi;
import apiserver.IdeaApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two accounts read the same store book: the ideas one makes public reach the other's idea popup
 * through the server, with their author's nick and likes; a private or deleted one does not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IdeasTest {

    /** The server keeps what each test posts: each reads a store book of its own. */
    private static int sBookId = 700;
    private String path, ann, bob, bookId;

    @Before
    public void setUp() throws Exception {
        AccountApi accounts = ApiServer.start().api(AccountApi.class);
        ann = accounts.addUser("13800000001", "pw1", "Ann");
        bob = accounts.addUser("13800000002", "pw2", "Bob");
        MainScreen.start();
        path = Reader.writeBook("hill.txt");
        bookId = String.valueOf(++sBookId);
        assertTrue(LocalFileOperator.importBook(path, sBookId));
    }

    private Reader openAs(String user) {
        Account.getInstance().changeUser("s-" + user, user, "1", null, null, null);
        return Reader.open(path);
    }

    /** Leaves the book; the next account reads as on another device, without this one's notes. */
    private static void leave(Reader reader) {
        reader.back();
        reader.controller.pause().stop().destroy();
        DBAdapter.getInstance().open().execSQL("delete from note");
        DBAdapter.getInstance().open().execSQL("delete from highlight");
    }

    private static void waitFor(final Reader reader, final String text) throws Exception {
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Reader.find(reader.root(), text, false) != null;
            }
        });
        assertTrue("no " + text, Reader.find(reader.root(), text, false) != null);
    }

    /** The row of the popup's list that shows text. */
    private static View row(Reader reader, String text) {
        View row = Reader.find(reader.root(), text, false);
        while (row.getId() != R.id.layoutRoot) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Saves the note dialog shown with the only-me box ticked. */
    private static void saveOnlyForMe(Reader reader, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.withText(dialog.getWindow().getDecorView(), reader.activity.getString(R.string.booklist_detail_for_self)).performClick();
        Reader.saveNote(text);
    }

    private static String pageCount(Reader reader) {
        return reader.fragment.onLoadInformationIdeaCountEvent(reader.core().getPageMinChapterIndex(), reader.core().getPageMinPercentInChapter(),
                reader.core().getPageMaxChapterIndex(), reader.core().getPageMaxPercentInChapter());
    }

    @Test
    public void anotherReaderSeesAPublicPageNoteWithItsCountAuthorAndPageButNotAPrivateOrDeletedOne() throws Exception {
        Reader reader = openAs(ann);
        reader.tapRight();
        reader.tapCentre();
        reader.click(R.string.idea_list_bottom_tip);
        saveOnlyForMe(reader, "a secret road");
        reader.tapLeft();
        reader.writeNote("a quiet road");
        reader.tapRight();
        reader.writeNote("a gone road");
        reader.openNotes();
        ReaderJobsTest.longClickNote(reader, "a gone road", 0);
        reader.back();
        leave(reader);

        final Reader bobs = openAs(bob);
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(pageCount(bobs));
            }
        });
        assertEquals("1", pageCount(bobs));
        bobs.tapRight();
        assertEquals("0", pageCount(bobs));
        bobs.tapLeft();
        // a device's network answers after the popup is drawn
        IdeaApi ideas = ApiServer.get().api(IdeaApi.class);
        ideas.hold();
        bobs.tapIdeaCount();
        ideas.release();
        waitFor(bobs, "a quiet road");
        MainScreen.idle(500);
        // the popup has grown to the idea's row, shown whole
        View text = Reader.find(bobs.root(), "a quiet road", false);
        Rect shown = new Rect();
        assertTrue(text.getGlobalVisibleRect(shown) && shown.height() == text.getHeight());
        View row = row(bobs, "a quiet road");
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_user)).getText().toString());

        row.performClick();
        Intent next = Shadows.shadowOf(bobs.activity).getNextStartedActivity();
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, next).setup().get();
        MainScreen.idle(500);
        InputStream in = new java.net.URL(Shadows.shadowOf(OnlinePage.webView(online)).getLastLoadedUrl()).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains("a quiet road") && page.contains("Ann"));
    }

    @Test
    public void theThumbLikesAnotherReadersIdeaOnAHighlightedParagraphAndASecondTapTakesItBack() throws Exception {
        Reader reader = openAs(ann);
        reader.press(200, 190, 620, 190);
        reader.click(R.string.readui_hl_note);
        Reader.saveNote("a far walk");
        leave(reader);

        reader = openAs(bob);
        reader.press(200, 190, 620, 190);
        reader.click(R.string.readui_hl_note);
        saveOnlyForMe(reader, "a walk of mine");
        reader.tap(660, 190);
        // the list shows one row, the own idea, and scrolls to the others'
        final ListView list = (ListView) reader.root().findViewById(R.id.idea_dialog_listView);
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getFooterViewsCount() == 2;
            }
        });
        list.setSelection(1);
        MainScreen.idle(500);
        waitFor(reader, "a far walk");
        View row = row(reader, "a far walk");
        TextView count = (TextView) row.findViewById(R.id.tv_up);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_user)).getText().toString());
        assertEquals("0", count.getText().toString());
        IdeaApi ideas = ApiServer.get().api(IdeaApi.class);
        String topic = ApiServer.get().api(CloudNoteApi.class).ideas(bookId, bob).get(0).getString("unique");

        row.findViewById(R.id.iv_up).performClick();
        waitLikes(ideas, topic, 1);
        assertEquals("1", count.getText().toString());
        row.findViewById(R.id.iv_up).performClick();
        waitLikes(ideas, topic, 0);
        assertEquals("0", count.getText().toString());
    }

    private static void waitLikes(final IdeaApi ideas, final String topic, final int likes) throws Exception {
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ideas.likes(topic) == likes;
            }
        });
        MainScreen.idle(500);
        assertEquals(likes, ideas.likes(topic));
    }
}
