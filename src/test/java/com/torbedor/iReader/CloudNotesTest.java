package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.ui.ActivityMyCloudNoteList;
import com.torbedor.iReader.cloud3.ui.BookNoteListFragment;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import apiserver.ApiServer;
import apiserver.CloudNoteApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Cloud notes: the notebooks of the server and of the device's highlights, a book's notes, edit,
 * export to a TXT file, share as text and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudNotesTest {

    @Test
    public void notebooksFromServerAndDevice() throws Exception {
        CloudNoteApi cloud = ApiServer.start().api(CloudNoteApi.class);
        cloud.addNote("reader1", "k1", "501", "Cloud Book", 1, "n1", "p1", "p2", "To be or not", "Think", 1000L);
        cloud.addNote("reader1", "k1", "501", "Cloud Book", 2, "n2", "p3", "p4", "That is the question", "", 2000L);
        MainScreen.start();
        Account.getInstance().changeUser("session1", "reader1", "7", "Reader", null, null);
        // A local book with a highlight made in the reader.
        File txt = new File(PATH.getCacheDir(), "local.txt");
        Files.write(txt.toPath(), "Call me Ishmael.".getBytes(StandardCharsets.UTF_8));
        BookItem item = new BookItem(txt.getAbsolutePath());
        item.mName = "Local Book";
        long row = DBAdapter.getInstance().insertBook(item);
        BookHighLight light = new BookHighLight();
        light.bookId = (int) -row;
        light.positionS = "s";
        light.positionE = "e";
        light.summary = "Call me Ishmael";
        light.style = 3000L;
        long lightId = DBAdapter.getInstance().insertHighLight(light);

        Activity notebooks = Robolectric.buildActivity(ActivityMyCloudNoteList.class).setup().visible().get();
        ListView books = (ListView) notebooks.findViewById(R.id.cloudNoteBookList);
        waitForRows(books, 2);
        assertEquals("Cloud Book  (2)", ((TextView) row(books, 0)).getText().toString());
        assertEquals("Local Book  (1)", ((TextView) row(books, 1)).getText().toString());
        // Cloud Book is a store book on the device too, its page note n2 kept on its page.
        BookItem store = new BookItem(new File(PATH.getCacheDir(), "cloud.txt").getAbsolutePath());
        store.mName = "Cloud Book";
        store.mBookID = 501;
        long storeRow = DBAdapter.getInstance().insertBook(store);
        PercentIdeaBean pageNote = new PercentIdeaBean();
        pageNote.unique = "n2";
        pageNote.bookId = storeRow;
        pageNote.summary = "That is the question";
        pageNote.noteType = 1;
        DBAdapter.getInstance().saveNote(pageNote);

        row(books, 0).performClick();
        ActivityOnline page = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(notebooks).getNextStartedActivity()).setup().visible().get();
        BookNoteListFragment notes = (BookNoteListFragment) page.getCoverFragmentManager().getTopFragment();
        ListView list = (ListView) notes.getView().findViewById(R.id.cloudNoteBookList);
        // A day label, then the newest note first.
        waitForRows(list, 3);

        // Edit: the editor is a page of the book detail plugin, not installed here, so its
        // missing path shows; the editor would answer with the new remark, which the server keeps.
        Views.text(note(list, "To be or not"), "Edit").performClick();
        MainScreen.idle(100);
        assertEquals(page.getString(R.string.svc_plugin_not_installed), ShadowToast.getTextOfLatestToast());
        Intent edited = new Intent().putExtra("remark", "Think again").putExtra("noteType", true);
        notes.onActivityResult(8455, 8455, edited);
        for (int i = 0; i < 100 && !"Think again".equals(cloud.remark("n1")); i++) {
            Thread.sleep(50);
        }
        assertEquals("Think again", cloud.remark("n1"));
        // An edited page note stays on its book's page on the device, with its new text and type.
        Views.text(note(list, "That is the question"), "Edit").performClick();
        notes.onActivityResult(8455, 8455, new Intent().putExtra("remark", "Ask it").putExtra("noteType", false));
        PercentIdeaBean kept = DBAdapter.getInstance().queryNotes(storeRow).get(0);
        assertEquals("Ask it", kept.remark);
        assertEquals(2, kept.noteType);

        // Export to a TXT file, then share as text.
        notes.onToolMenuItemClick(null);
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 5);
        String text = new String(Files.readAllBytes(new File(PATH.getNoteBook() + "Cloud Book-reading notes.txt").toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("原文：To be or not\r\n想法：Think again"));
        notes.onToolMenuItemClick(null);
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 6);
        Intent chooser = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Delete a note: the server no longer has it.
        Views.text(note(list, "That is the question"), "Delete").performClick();
        for (int i = 0; i < 100 && cloud.remark("n2") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(cloud.remark("n2"));

        // The device's notebook lists its highlight, and deleting it removes it from the device.
        row(books, 1).performClick();
        page = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(notebooks).getNextStartedActivity()).setup().visible().get();
        notes = (BookNoteListFragment) page.getCoverFragmentManager().getTopFragment();
        list = (ListView) notes.getView().findViewById(R.id.cloudNoteBookList);
        waitForRows(list, 2);
        Views.text(note(list, "Call me Ishmael"), "Delete").performClick();
        assertNull(DBAdapter.getInstance().queryHighLightByKeyID(lightId));
    }

    static void waitForRows(ListView list, int rows) throws InterruptedException {
        for (int i = 0; i < 200 && list.getAdapter().getCount() < rows; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertEquals(rows, list.getAdapter().getCount());
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of the note with the summary. */
    static View note(ListView list, String summary) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (list.getAdapter().getItemViewType(i) == 1 && Views.text(row, summary) != null) {
                return row;
            }
        }
        return null;
    }
}
