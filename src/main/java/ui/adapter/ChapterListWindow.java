/*
 * Builds a window over the reader with a row of three tab labels above one ListView whose adapter
 * is swapped per tab: chapters, bookmarks, or highlights plus stored notes. The chosen tab and the
 * scroll places of the bookmark and note lists live in static fields, so they outlive any one
 * instance; keepPlace writes them and showTab reads them. show must come first, since it creates
 * the views and sets the book that the handlers and update use. Row clicks and long clicks go to
 * the ChapterListListener, which may call back into the handle methods.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.R;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.IdeaUploader;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;
import java.util.List;

import behavior.BehaviorTracker;
import cloud.BookMarkManager;
import cloud.BookUniqueHelper;
import catalog.NoteListAdapter;
import notes.NoteManager;
import download.PresetSDK;
import taskobserver.ReadStyleManager;
import taskobserver.TaskObservable;

/**
 * The catalog of the book shown over the reader (window 900000001): its contents, bookmarks and
 * notes in three tabs. A long click deletes a bookmark, or deletes or edits a note. The tab and
 * the place in the bookmark and note lists are kept for the next opening.
 */
public class ChapterListWindow {
    public static final int CHAPTER_INDEX = 0;
    public static final int MARK_INDEX = 1;
    public static final int NOTES_INDEX = 2;
    /**
     * Static, so the last tab chosen is reopened by any later window; starts at the contents tab.
     */
    public static int gTabIndex = CHAPTER_INDEX;
    /**
     * First visible row and its top offset in pixels for the bookmark and note lists, restored
     * with setSelectionFromTop; the contents tab keeps none, as it jumps to the current chapter.
     */
    public static int gMarkLastIndex;
    public static int gMarkLastOffset;
    public static int gNotesLastIndex;
    public static int gNotesLastOffset;
    /**
     * Id under which WindowControl shows this window.
     */
    private static final int WINDOW_ID = 900000001;
    private final Activity mActivity;
    /**
     * Created once per window; getFeeConfig hands out this same object each time.
     */
    private final PresetSDK.Config mFeeConfig = new PresetSDK.Config();
    private IdeaManager mIdeaManager;
    private ListenerWindowStatus mWindowStatus;
    private ChapterListListener mListener;
    private ReadBook mBook;
    private LayoutCore mCore;
    private int mColor;
    private WindowBase mWindow;
    private ListView mList;
    private LinearLayout mTabs;
    /**
     * Adapter of the tab now shown; replaced by each showTab and set to null by release.
     */
    private ColorListAdapter mAdapter;

    public ChapterListWindow(Activity activity) {
        mActivity = activity;
    }

    public void setIdeaManager(IdeaManager ideaManager) {
        mIdeaManager = ideaManager;
    }

    public void setListenerWindowStatus(ListenerWindowStatus listener) {
        mWindowStatus = listener;
        // The window exists only after show, which applies a listener set earlier.
        if (mWindow != null) {
            mWindow.setListenerWindowStatus(listener);
        }
    }

    public void setChapterListListener(ChapterListListener listener) {
        mListener = listener;
    }

    /** Fee settings of chapter packs bought from the catalog. */
    public PresetSDK.Config getFeeConfig() {
        return mFeeConfig;
    }

    /** Observer of a chapter pack order: the contents are shown again when it ends. */
    public ReadStyleManager getDataSource() {
        // A new observer on each call; the refresh is posted with runOnUiThread, so the adapter is
        // touched only on the UI thread, whichever thread ends the task.
        return new ReadStyleManager() {
            @Override
            public void onTaskUpdate(TaskObservable observable, boolean taskFinish, Object data) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onTimeTick();
                    }
                });
            }
        };
    }

    public void show(WindowControl control, ReadBook book, LayoutCore core, RenderConfig config, int width, int height) {
        mBook = book;
        mCore = core;
        mColor = config.getFontColor();
        // build reads mTabs and mList when it runs, so both must exist before the window is built;
        // they are created below, before control.show.
        mWindow = new WindowBase(mActivity) {
            @Override
            public void build(int flags) {
                super.build(flags);
                enableAnimation();
                addButtom(mTabs);
                addButtom(mList);
            }
        };
        mWindow.setListenerWindowStatus(mWindowStatus);
        // Translucent black backdrop behind the panel: alpha 0x66 of 0xFF, about 40 percent.
        mWindow.setBackgroundColor(0x66000000);
        mTabs = new LinearLayout(mActivity);
        mTabs.setBackgroundColor(config.getBgColor());
        int[] names = {R.string.readui_tab_chapters, R.string.readui_tab_marks, R.string.readui_tab_notes};
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local so each click listener keeps its own tab index; the loop
            // variable cannot be captured.
            final int tab = i;
            TextView view = new TextView(mActivity);
            view.setText(names[i]);
            view.setTextColor(mColor);
            view.setGravity(Gravity.CENTER);
            view.setPadding(8, 24, 8, 24);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The place of the tab being left is saved before showTab swaps the adapter
                    // and moves the scroll.
                    keepPlace();
                    showTab(tab);
                }
            });
            // Zero width with weight 1 gives the three labels equal shares of the row.
            mTabs.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        mList = new ListView(mActivity);
        mList.setBackgroundColor(config.getBgColor());
        // The list takes two thirds of the given height, e.g. 1920 gives 1280; a zero or negative
        // height falls back to 800 pixels.
        mList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height > 0 ? height * 2 / 3 : 800));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The position indexes the current adapter, so the item belongs to the tab now
                    // shown.
                    mListener.onItemClick(mAdapter.getItem(position), mAdapter, position);
                }
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.onItemLongClick(mAdapter.getItem(position), mAdapter, position);
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        // Opens on the last tab used, by this window or an earlier one.
        showTab(gTabIndex);
        control.show(WINDOW_ID, mWindow);
    }

    /** Shows the book again in the open window. */
    public void update(WindowControl control, ReadBook book, LayoutCore core, RenderConfig config, int width, int height) {
        mBook = book;
        mCore = core;
        // Before show there are no views, so only the book and core are stored.
        if (mWindow != null) {
            showTab(gTabIndex);
        }
    }

    private void showTab(int tab) {
        // Stored first so later keepPlace and update calls act on this tab.
        gTabIndex = tab;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == tab);
        }
        if (tab == MARK_INDEX) {
            mAdapter = new BookmarkListAdapter(mBook.getBookMarkList(), mColor);
        } else if (tab == NOTES_INDEX) {
            // Highlights come first, then the notes stored for the book's id; the list mixes both
            // kinds, so deleteNote checks each type.
            ArrayList<Object> notes = new ArrayList<Object>(mBook.getHighLights());
            notes.addAll(NoteManager.getInstance().queryNotes(mBook.getBookItem().mID));
            mAdapter = new NoteListAdapter(notes, mColor);
        } else {
            List<ChapterItem> chapters = mBook.getChapterList(false);
            int current = mCore.getChapIndexCur();
            // selected is null when there is no chapter list or the core's index is out of range,
            // e.g. -1 or an index past the end.
            ChapterItem selected = chapters != null && current >= 0 && current < chapters.size() ? chapters.get(current) : null;
            mAdapter = new ChapterListAdapter(chapters, selected, mColor, mBook);
        }
        mList.setAdapter(mAdapter);
        // Bookmark and note lists return to their saved place; the contents list jumps to the
        // current chapter, with a negative index clamped to 0.
        if (tab == MARK_INDEX) {
            mList.setSelectionFromTop(gMarkLastIndex, gMarkLastOffset);
        } else if (tab == NOTES_INDEX) {
            mList.setSelectionFromTop(gNotesLastIndex, gNotesLastOffset);
        } else {
            mList.setSelection(Math.max(0, mCore.getChapIndexCur()));
        }
    }

    private void keepPlace() {
        // The first child's top is its pixel offset from the list's top, zero or negative when
        // scrolled part way; an empty list saves offset 0.
        View first = mList.getChildAt(0);
        int offset = first == null ? 0 : first.getTop();
        // Only the bookmark and note tabs keep a place; leaving the contents tab saves nothing.
        if (gTabIndex == MARK_INDEX) {
            gMarkLastIndex = mList.getFirstVisiblePosition();
            gMarkLastOffset = offset;
        } else if (gTabIndex == NOTES_INDEX) {
            gNotesLastIndex = mList.getFirstVisiblePosition();
            gNotesLastOffset = offset;
        }
    }

    public void handleBookmarkLongClick(FragmentActivity activity, Object bookmark) {
        // deleteBookMarks takes a list, so the single mark is wrapped; the row leaves the adapter
        // only when the book reports the deletion succeeded.
        ArrayList<BookMark> marks = new ArrayList<BookMark>();
        marks.add((BookMark) bookmark);
        if (mBook.deleteBookMarks(marks)) {
            mAdapter.removeItem(bookmark);
            mAdapter.notifyDataSetChanged();
        }
    }

    public void handleNoteLongClick(final FragmentActivity activity, final Object note, int position) {
        // Index 0 is delete and 1 is edit, matching the which test in the click handler below.
        String[] items = {activity.getString(R.string.w2c_note_delete), activity.getString(R.string.w2c_note_edit)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    deleteNote(note);
                } else {
                    editNote(activity, (LocalIdeaBean) note);
                }
            }
        }).show();
    }

    /** The note's text in the idea dialog; what is saved is kept with the note. */
    private void editNote(FragmentActivity activity, final LocalIdeaBean note) {
        // Book and adapter are captured now, so a save that lands after a tab change or release
        // still updates the objects the note came from.
        final ReadBook book = mBook;
        final ColorListAdapter adapter = mAdapter;
        new IdeaDialog(activity, new IdeaDialog.IdeaClickCallback() {
            @Override
            public void onSave(String idea, String summary, boolean isPrivate) {
                book.saveIdeaRemark(note, idea);
                // The remark is saved through the book for every note; only percent-position ideas
                // also go to the idea manager.
                if (note instanceof PercentIdeaBean) {
                    mIdeaManager.updateIdea(note, false, null);
                }
                adapter.notifyDataSetChanged();
            }
        }, IdeaDialog.buildArgs(note.summary, note.remark, true, false)).show();
    }

    /**
     * Highlights are removed from the book and their deletion is synced under a key built from the
     * book's unique id and the highlight's start and end positions; percent ideas are dropped from
     * the behaviour record and their deletion uploaded.
     */
    private void deleteNote(Object note) {
        if (note instanceof BookHighLight) {
            BookHighLight highlight = (BookHighLight) note;
            mBook.removeHighlight(highlight);
            String unique = BookUniqueHelper.getBookUnique(mBook.getBookItem());
            ArrayList<String> uniques = new ArrayList<String>();
            uniques.add(BookUniqueHelper.getMarkUnique(unique, highlight.positionS, highlight.positionE));
            BookMarkManager.getInstance().syncDelete(2, unique, uniques);
        } else if (note instanceof PercentIdeaBean) {
            BehaviorTracker.getInstance().deletePercentIdea((PercentIdeaBean) note);
            new IdeaUploader(mBook.getBookItem()).uploadDeletion((PercentIdeaBean) note, null);
        }
        // Either kind then leaves the idea manager and the list shown.
        mIdeaManager.removeIdea((LocalIdeaBean) note);
        mAdapter.removeItem(note);
        mAdapter.notifyDataSetChanged();
    }

    /** Shows the lists again, e.g. when chapters were fetched meanwhile. */
    public void onTimeTick() {
        // Does nothing before show or after release, when there is no adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only lays the open window out again; the list height fixed in show is not recomputed.
        if (mWindow != null) {
            mWindow.requestLayout();
        }
    }

    /** Keeps the place in the list and drops the book. */
    public void release() {
        // keepPlace needs the list; the views stay, and only the book, core and adapter are
        // dropped.
        if (mList != null) {
            keepPlace();
        }
        mBook = null;
        mCore = null;
        mAdapter = null;
    }
}
