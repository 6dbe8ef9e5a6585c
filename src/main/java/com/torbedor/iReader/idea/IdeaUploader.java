package com.torbedor.iReader.idea;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import cloud.BookUniqueHelper;

/** Tells the cloud about the reader's idea changes of one book. */
public class IdeaUploader {

    private final BookItem mBookItem;

    public IdeaUploader(BookItem bookItem) {
        mBookItem = bookItem;
    }

    public void uploadDeletion(LocalIdeaBean idea, Object callback) {
        new HttpChannel().getUrlString(URL.appendURLParam(URL.URL_CLOUD_DEL + "?bookId=" + mBookItem.mBookID
                + "&uniques=" + android.net.Uri.encode(idea.unique)));
    }

    /**
     * Keeps the idea among the book's cloud notes, as the shelf's sync sends them: a highlight's (type
     * 1) with its paragraph, a page's (type 2) with its percent, and its note type (2 public).
     */
    public void upload(LocalIdeaBean idea) {
        JSONObject note;
        try {
            note = note(idea, String.valueOf(mBookItem.mBookID));
        } catch (JSONException e) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", BookUniqueHelper.getBookUnique(mBookItem));
        params.put("bookName", mBookItem.mName);
        params.put("idea", note.toString());
        new HttpChannel().send(URL.appendURLParam(URL.URL_BACKUP), params);
    }

    /** The idea as a cloud note of the book whose notes the device keeps under bookId. */
    public static JSONObject note(LocalIdeaBean idea, String bookId) throws JSONException {
        JSONObject note = new JSONObject().put("unique", idea.unique).put("bookId", bookId).put("positionS", idea.positionS)
                .put("positionE", idea.positionE).put("summary", idea.summary).put("remark", idea.remark).put("time", idea.style);
        if (idea instanceof PercentIdeaBean) {
            PercentIdeaBean page = (PercentIdeaBean) idea;
            return note.put("type", 2).put("noteType", page.noteType).put("chapterId", page.chapterId)
                    .put("chapterName", page.chapterName).put("percent", Float.valueOf(page.percent));
        }
        BookHighLight light = (BookHighLight) idea;
        return note.put("type", 1).put("noteType", light.mIdea.noteType).put("chapterId", light.mIdea.chapterId)
                .put("chapterName", light.mIdea.chapterName).put("groupId", light.getGroupId()).put("color", light.color);
    }
}
