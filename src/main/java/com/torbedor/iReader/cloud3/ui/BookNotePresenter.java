package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.NoteListCallback;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import behavior.BehaviorTracker;
import cloud.BookMarkManager;
import cloudnote.BookNoteRequest;

/**
 * The notes of the notebook given as "NoteBook": loads them from the cloud, deletes them, and hands
 * the notebook with its new counts back to the page that opened it (result 5).
 */
public class BookNotePresenter extends FragmentPresenter<BookNoteListFragment> {
    public NoteBook book;
    public CloudBook2 cloudBook = new CloudBook2();
    public String bookId;
    public String title;
    private BookNoteRequest mRequest;

    public BookNotePresenter(BookNoteListFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = mView.getArguments();
        book = args == null ? null : (NoteBook) args.getSerializable("NoteBook");
        if (book == null) {
            book = new NoteBook();
            return;
        }
        title = book.mBookName;
        bookId = book.mBookId;
        cloudBook.bookName = book.mBookName;
        cloudBook.bookKey = book.mUnique;
        mRequest = BookMarkManager.getInstance().loadNotes(book, new NoteListCallback() {
            @Override
            public void onLoaded(final ArrayList result) {
                mView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (Object note : result) {
                            if (note instanceof BookHighLight) {
                                cloudBook.highLights.add((BookHighLight) note);
                            } else if (note instanceof PercentIdeaBean) {
                                cloudBook.percentIdeas.add((PercentIdeaBean) note);
                            }
                        }
                        if (isViewAttached()) {
                            mView.updateNotes(cloudBook);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int result) {
                APP.showToast(R.string.tip_net_error);
            }
        });
    }

    public void deleteNote(LocalIdeaBean note) {
        ArrayList<String> uniques = new ArrayList<String>();
        uniques.add(note.unique);
        BookMarkManager.getInstance().syncDelete(2, book.mUnique, uniques);
        if (note instanceof BookHighLight && ((BookHighLight) note).id > 0) {
            DBAdapter.getInstance().deleteHighLight(((BookHighLight) note).id);
        } else if (note instanceof PercentIdeaBean) {
            BehaviorTracker.getInstance().deletePercentIdea((PercentIdeaBean) note);
        }
        cloudBook.highLights.remove(note);
        cloudBook.percentIdeas.remove(note);
        mView.animateItemRemoval(note);
    }

    /** Runs on finish and on destroy; the second run changes nothing. */
    public void release() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;
        }
        if (mView != null && mView.getActivity() != null) {
            mView.getActivity().setResult(5, new Intent().putExtra("NoteBook", book));
        }
    }
}
