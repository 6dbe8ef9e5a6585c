package com.torbedor.iReader;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.online.ui.ActivityOnline;

import org.json.JSONArray;
import org.json.JSONObject;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import apiserver.AccountApi;
import apiserver.ApiServer;
import apiserver.CloudNoteApi;
import apiserver.IdeaApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two accounts read the same store book: the ideas one makes public reach the other's idea popup
 * through the server, with their author's nick and likes, as many listed as counted on a page; a
 * private or deleted one does not, also when deleted on its page with the book open. Ideas turned
 * back on from the menu count the ones kept meanwhile on the page.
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

    /** Leaves the book; the next account reads as on another device, from the start, without this one's notes. */
    private static void leave(Reader reader) {
        reader.back();
        reader.controller.pause().stop().destroy();
        DBAdapter.getInstance().open().execSQL("update booklist set readposition = null");
        DBAdapter.getInstance().open().execSQL("delete from note");
        DBAdapter.getInstance().open().execSQL("delete from highlight");
    }

    private static void waitFor(final Reader reader, final String text) throws Exception {
        assertTrue("no " + text, shown(reader, text));
    }

    /** Whether the text shows on the screen within the wait. */
    private static boolean shown(final Reader reader, final String text) throws Exception {
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Reader.find(reader.root(), text, false) != null;
            }
        });
        return Reader.find(reader.root(), text, false) != null;
    }

    /** The row of the popup's list that shows text. */
    private static View row(Reader reader, String text) {
        View row = Reader.find(reader.root(), text, false);
        while (row.getId() != R.id.layoutRoot) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Saves the note dialog shown after a tap on its only-me box: a new note private, a private one's edit public. */
    private static void saveTappingOnlyMe(Reader reader, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Views.withText(dialog.getWindow().getDecorView(), reader.activity.getString(R.string.booklist_detail_for_self)).performClick();
        Reader.saveNote(text);
    }

    /** The idea's page, opened from its row in the popup. */
    private static ActivityOnline ideaPage(Reader reader, String text) {
        row(reader, text).performClick();
        Intent next = Shadows.shadowOf(reader.activity).getNextStartedActivity();
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, next).setup().get();
        MainScreen.idle(500);
        return online;
    }

    /** Turns to the next page whose end percent's text is below the percent, so it parses below its own notes'. */
    private static float turnToPageEndingAboveItsText(Reader reader) {
        float end;
        do {
            reader.tapRight();
            end = reader.core().getPageMaxPercentInChapter();
        } while (Double.parseDouble(String.valueOf(end)) >= end);
        return end;
    }

    /** Waits for the page's idea count, which the server's answer sets, and checks it. */
    private static void waitForCount(final Reader reader, final String count) throws Exception {
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count.equals(pageCount(reader));
            }
        });
        assertEquals(count, pageCount(reader));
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
        saveTappingOnlyMe(reader, "a secret road");
        reader.tapLeft();
        reader.writeNote("a quiet road");
        reader.tapRight();
        reader.writeNote("a road gone by its page");
        reader.tapIdeaCount();
        ActivityOnline mine = ideaPage(reader, "a road gone by its page");
        String unique = Uri.parse(Shadows.shadowOf(OnlinePage.webView(mine)).getLastLoadedUrl()).getQueryParameter("uuid");
        OnlinePage.bridge(mine).do_command(new JSONObject().put("Action", "deleteIdea").put("Data", new JSONObject()
                .put("type", false).put("bookid", sBookId).put("uniquechek", unique)).toString());
        MainScreen.idle(500);
        assertEquals("1", pageCount(reader));
        for (PercentIdeaBean note : DBAdapter.getInstance().queryNotes(reader.book().getBookItem().mID)) {
            assertNotEquals(unique, note.unique);
        }
        ReaderJobsTest.key(reader, KeyEvent.KEYCODE_BACK);
        reader.writeNote("a gone road");
        reader.openNotes();
        ReaderJobsTest.longClickNote(reader, "a gone road", 0);
        reader.back();
        leave(reader);

        final Reader bobs = openAs(bob);
        waitForCount(bobs, "1");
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

        ActivityOnline online = ideaPage(bobs, "a quiet road");
        InputStream in = new java.net.URL(Shadows.shadowOf(OnlinePage.webView(online)).getLastLoadedUrl()).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains("a quiet road") && page.contains("Ann"));
    }

    @Test
    public void aPageNoteMadePublicInThePopupsEditIsListedToAnotherReaderAsCountedAtThePageEnd() throws Exception {
        Reader reader = openAs(ann);
        final float end = turnToPageEndingAboveItsText(reader);
        reader.writeNote("a near road");
        reader.tapCentre();
        reader.click(R.string.idea_list_bottom_tip);
        saveTappingOnlyMe(reader, "a road made public");
        reader.tapIdeaCount();
        row(reader, "a road made public").performClick();
        MainScreen.idle(500);
        saveTappingOnlyMe(reader, "a road made public");
        leave(reader);

        final Reader bobs = openAs(bob);
        while (bobs.core().getPageMaxPercentInChapter() < end) {
            bobs.tapRight();
        }
        waitForCount(bobs, "2");
        bobs.tapIdeaCount();
        if (!shown(bobs, "a road made public")) {
            // once, on a 2-core run, it had not shown after 5 s (cause not found): the popup opened again asks again
            ReaderJobsTest.key(bobs, KeyEvent.KEYCODE_BACK);
            bobs.tapIdeaCount();
        }
        waitFor(bobs, "a road made public");
        waitFor(bobs, "a near road");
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
        saveTappingOnlyMe(reader, "a walk of mine");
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

    @Test
    public void ideasShownAgainFromTheMenuCountTheOnesAnotherReaderKeptOnThePageMeanwhile() throws Exception {
        Reader bobs = openAs(bob);
        assertEquals("0", pageCount(bobs));
        // meanwhile Ann's device keeps a public idea on this page
        float percent = (bobs.core().getPageMinPercentInChapter() + bobs.core().getPageMaxPercentInChapter()) / 2;
        JSONObject idea = new JSONObject().put("unique", "ann-road").put("bookId", bookId).put("type", 2).put("noteType", 2)
                .put("chapterId", bobs.core().getPageMinChapterIndex() + 1).put("percent", percent).put("summary", "山里的人")
                .put("remark", "a road kept meanwhile").put("time", 1);
        Map<String, String> upload = new HashMap<String, String>();
        upload.put("usr", ann);
        upload.put("bookId", bookId);
        upload.put("bookName", "hill");
        upload.put("readTime", "1");
        upload.put("readPosition", "");
        upload.put("device", "Ann's");
        upload.put("marks", new JSONArray().put(idea).toString());
        ApiServer.get().api(CloudNoteApi.class).upload(upload);
        bobs.tapCentre();
        bobs.click(R.string.readui_more);
        bobs.click(R.string.base_menu_hide_idea);
        bobs.tapCentre();
        bobs.click(R.string.readui_more);
        bobs.click(R.string.base_menu_show_idea);
        waitForCount(bobs, "1");
        leave(bobs);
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
