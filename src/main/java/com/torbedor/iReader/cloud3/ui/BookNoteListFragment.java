/*
 * Shows a book's notes, both highlights and percent ideas, in a list backed by NoteListAdapter,
 * with the presenter holding the book and cloud book data. Row actions from the adapter arrive
 * through noteChangeListener: delete goes to the presenter, edit opens a plugin editor page whose
 * result handleEditResult writes back, and share builds a MessageReqNote. animateItemRemoval plays
 * a slide-out and possibly a shift-up, and the animation chosen to end it removes the item, lowers
 * the book's note counts and finishes the fragment once the list is empty. The toolbar menu opens
 * a dialog that exports every note to a text file or shares it as plain text. editingPosition
 * links an edit launch to its later result.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.cloud3.vo.NoteChangeListener;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import cloud.BookMarkManager;
import cloud.BookUniqueHelper;
import behavior.BehaviorTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * description ：笔记列表
 */
public class BookNoteListFragment extends BaseFragment<BookNotePresenter> {

    /**
     * Page type passed first to logNoteEvent by every row action in this fragment.
     */
    public static final String NOTE_LIST_PAGE = "note_list";
    public static final String PAGE_TYPE_KEY = "page_type";
    /**
     * Keys of the analytics map built by logNoteEvent.
     */
    public static final String PAGE_NAME_KEY = "page_name";
    public static final String PAGE_KEY_KEY = "page_key";
    public static final String CLI_RES_TYPE_KEY = "cli_res_type";
    public static final String CLI_RES_ID_KEY = "cli_res_id";
    /**
     * Action names passed as cliResType to logNoteEvent; the row handlers here send delete, edit
     * and share.
     */
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_BOOK = "bk";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_SHARE = "share";

    protected View rootView;
    private ListView listView;
    private NoteListAdapter adapter;
    /**
     * Adapter index of the note whose editor was last launched, read back by handleEditResult;
     * only one pending edit is tracked at a time.
     */
    private int editingPosition;

    /**
     * Shared by the slide-out and shift-up animations so that both finish together.
     */
    private static final int ANIMATION_DURATION_MS = 300;

    /**
     * The presenter is created here because every lifecycle method and row handler below reads
     * mPresenter.
     */
    public BookNoteListFragment() {
        setPresenter(new BookNotePresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cloud_note_book_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.cloudNoteBookList);
        View shadowView = rootView.findViewById(R.id.top_shadow_view);
        // The shadow's background and height both come from the current theme; the height is
        // written into the view's existing layout params object.
        shadowView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        ViewGroup.LayoutParams lp = shadowView.getLayoutParams();
        lp.height = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);
        // Must run after listView is found, since setupAdapter attaches the adapter to it.
        setupAdapter();
        return rootView;
    }

    @Override
    public void finish() {
        // The presenter is released both here and in onDestroy, so it is released whichever of
        // these paths ends the fragment.
        mPresenter.release();
        super.finish();
    }

    @Override
    public void onDestroy() {
        mPresenter.release();
        super.onDestroy();
    }

    @Override
    public boolean onBackPress() {
        // Finishing first releases the presenter before the base class handles the back press.
        finish();
        return super.onBackPress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the activity path and the fragment path both go to the same handler.
        handleEditResult(resultCode, data);
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        handleEditResult(resultCode, data);
    }

    /**
     * Acts only when resultCode is 8455, the same value given as the request code when the editor
     * is launched, and the intent has extras. An empty remark is ignored, so the stored note is
     * left untouched in that case.
     */
    private void handleEditResult(int resultCode, Intent data) {
        if (resultCode == 8455) {
            if (data != null) {
                if (data.getExtras() != null) {
                    String modifyNote = data.getExtras().getString("remark");
                    // getBoolean returns false when the extra is missing, which maps to noteType 2
                    // below.
                    boolean isPrivate = data.getExtras().getBoolean("noteType");
                    if (!TextUtils.isEmpty(modifyNote)) {
                        // The note is found by the index saved at launch, so the list must not
                        // have shifted in between.
                        LocalIdeaBean light = (LocalIdeaBean) adapter.getItem(editingPosition);
                        // Private notes get noteType 1 and the rest get 2. Highlights store it on
                        // mIdea only when mIdea exists, while percent ideas store it on
                        // themselves.
                        if (light instanceof BookHighLight) {
                            if (((BookHighLight) light).mIdea != null) {
                                ((BookHighLight) light).mIdea.noteType = isPrivate ? 1 : 2;
                            }
                        } else if (light instanceof PercentIdeaBean) {
                            ((PercentIdeaBean) light).noteType = isPrivate ? 1 : 2;
                        }
                        // style holds a millisecond timestamp, which buildNotesText uses for
                        // sorting and for the printed date, so an edit moves the note's date to
                        // now.
                        light.style = System.currentTimeMillis();
                        light.remark = modifyNote;
                        adapter.replaceItem(editingPosition, light);
                        adapter.notifyDataSetChanged();
                        // Scrolls back to the edited row after the redraw.
                        listView.setSelection(editingPosition);
                        // 同步修改
                        if (light instanceof BookHighLight) {
                            BookHighLight highLight = (BookHighLight) light;
                            if (highLight.mIdea != null) {
                                // notesId is fetched again from the database by the start and end
                                // positions before the highlight row is updated.
                                highLight.mIdea.notesId = DBAdapter.getInstance().queryNoteIdByUnique(highLight.positionS, highLight.positionE);
                            }
                            DBAdapter.getInstance().updateHighLightByPostion(highLight, false);
                        } else {
                            // Percent ideas are saved through BehaviorTracker rather than the
                            // highlight table.
                            BehaviorTracker.getInstance().updatePercentIdea((PercentIdeaBean) light);
                        }
                        // The device tag is brand and model joined with no separator.
                        BookMarkManager.getInstance().syncIdea(mPresenter.book, light, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
                    }
                }
            }
        }
    }

    private void setupAdapter() {
        // The adapter starts with no data and is filled later by updateNotes.
        adapter = new NoteListAdapter(getContext(), null);
        listView.setAdapter(adapter);
        // Routes row delete, edit and share events to noteChangeListener.
        adapter.setNoteChangeListener(noteChangeListener);
    }

    /**
     * Handles event type 1 as delete, 2 as edit and 3 as share, and ignores any other type. The
     * logged id for a highlight is built from the cloud book key and its start and end positions,
     * while other notes use their own unique.
     */
    private NoteChangeListener noteChangeListener = new NoteChangeListener() {
        @Override
        public void onNoteEvent(LocalIdeaBean highLight, int eventType) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", mPresenter.book.mUnique);
            map.put("name", mPresenter.book.mBookName);
            String unique;
            if (highLight instanceof BookHighLight) {
                unique = BookUniqueHelper.getMarkUnique(mPresenter.cloudBook.bookKey, highLight.positionS, highLight.positionE);
            } else {
                unique = highLight.getUnique();
            }
            switch (eventType) {
                case 1:
                    // Only the presenter is asked to delete; the list row is removed separately by
                    // the removal animation.
                    mPresenter.deleteNote(highLight);
                    logNoteEvent(NOTE_LIST_PAGE, mPresenter.book.mBookName, mPresenter.book.mUnique, ACTION_DELETE, unique);
                    break;
                case 2:
                    // Saved before launch so that the result can find the same row.
                    editingPosition = adapter.indexOf(highLight);
                    Bundle bundle = new Bundle();
                    // Passes the note's formatted remark and unique to the editor page, along with
                    // entrance value 4 and a count value of 500.
                    bundle.putInt("supportEntrance", 4);
                    bundle.putInt("maxCount", 500);
                    bundle.putCharSequence("remark", highLight.remarkFormat);
                    bundle.putString("unique", highLight.unique);
                    // 8455 is the value handleEditResult checks for.
                    DynamicPluginLauncher.startForResult(getActivity(),
                            DynamicPluginLauncher.getPluginUrl("pluginwebdiff_freebookdetail") + "/BookCommentFragmentNew",
                            bundle, 8455, false);
                    logNoteEvent(NOTE_LIST_PAGE, mPresenter.book.mBookName, mPresenter.book.mUnique, ACTION_EDIT, unique);
                    break;
                case 3:
                    // A network type of -1 is treated as offline, and return leaves the listener,
                    // so no share is made and no event is logged.
                    if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                        APP.showToast(R.string.share_note_network_disconnect_tips);
                        return;
                    }
                    // The cover image path, made from the cover directory, the book name and .jpg,
                    // becomes the share card icon.
                    String fileapth = PATH.getCoverDir() + mPresenter.book.mBookName + ".jpg";
                    // A failure building this analytics event is swallowed so that sharing still
                    // goes ahead.
                    try {
                        JSONObject posJson = new JSONObject();
                        posJson.put("pos", ShareUtil.getPosCloudnote());
                        BEvent.event("share", posJson.toString());
                    } catch (Exception e) {
                    }
                    // The card carries a fixed title string, the note's original text (summary)
                    // and the user's remark.
                    MessageReqNote note = new MessageReqNote(
                            getString(R.string.share_note_remark),
                            highLight.summary,
                            highLight.remark,
                            ShareUtil.getPosCloudnote(),
                            ShareUtil.getTypeNote(), ""
                    );
                    note.mIconPath = fileapth;
                    note.isHideEdit = false;
                    note.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
                    note.mBookName = mPresenter.book.mBookName;
                    note.mBookId = mPresenter.bookId;
                    // Only highlights that have an mIdea pass their note type; percent ideas keep
                    // MessageReqNote's default.
                    if (highLight instanceof BookHighLight) {
                        BookHighLight bookHighLight = (BookHighLight) highLight;
                        if (bookHighLight.mIdea != null) {
                            note.mNoteType = bookHighLight.mIdea.noteType;
                        }
                    }
                    // Extra JSON has the book unique as id and remark set to true when the note
                    // has text; an error here is swallowed and the share goes ahead without it.
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("id", String.valueOf(mPresenter.book.mUnique));
                        obj.put("remark", !StringUtil.isEmpty(highLight.remark));
                        note.add(obj.toString());
                    } catch (Exception e) {
                    }
                    Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, note, new ShareStatus());
                    logNoteEvent(NOTE_LIST_PAGE, mPresenter.book.mBookName, mPresenter.book.mUnique, ACTION_SHARE, unique);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Posted to the fragment's handler, so the scan runs as a later message. Only visible children
     * are scanned, so indices are row positions on screen, not adapter positions. A match needs
     * equals plus equal start and end positions; if no row matches, index stays 0 and the first
     * visible row is animated.
     */
    public void animateItemRemoval(final LocalIdeaBean bookHighLight) {
        getHandler().post(new Runnable() {
            @Override public void run() {

                int size = listView.getChildCount();
                int index = 0;
                for (int i = 0; i < size; i++) {
                    final Object obj = listView.getChildAt(i).getTag();
                    if (obj instanceof NoteListAdapter.NoteViewHolder) {
                        NoteListAdapter.NoteViewHolder holder = (NoteListAdapter.NoteViewHolder) obj;
                        if (holder.note.equals(bookHighLight) && holder.note.positionS.equals(bookHighLight.positionS)
                                && holder.note.positionE.equals(bookHighLight.positionE)) {
                            index = i;
                            break;
                        }
                    }
                }

                // Exactly one of the two animations removes the item. If no visible row follows,
                // or only a date label does, the slide-out removes it when it ends. Otherwise the
                // shift-up of the following rows does.
                final View tagView = listView.getChildAt(index);
                // Null when the removed row is the last visible child.
                final View nextView = listView.getChildAt(index + 1);
                View preView = null;
                // True means the slide-out's end does the removal, as the comment above describes.
                boolean shiftUpRemove = false;
                // Example: with visible rows [A, label, B], removing A finds a label next and B at
                // index+2, so B and the label shift up. Removing B, the last row, finds no next
                // row, so the slide-out removes it.
                if (nextView == null || (nextView.getTag() instanceof NoteListAdapter.NoteLabelHolder
                        && listView.getChildAt(index + 2) == null)) {
                    shiftUpRemove = true;
                }
                animateRemoveTag(tagView, shiftUpRemove, bookHighLight);
                if (!shiftUpRemove) {
                    // When the next row is a date label, the label is shifted together with the
                    // row after it; only the row's animation carries the removal listener.
                    if (nextView.getTag() instanceof NoteListAdapter.NoteLabelHolder) {
                        preView = nextView;
                        final View nNextView = listView.getChildAt(index + 2);
                        // The removed row's measured height is the shift distance.
                        animateShiftViews(nNextView, preView, tagView.getMeasuredHeight(), bookHighLight);
                    } else {
                        animateShiftViews(nextView, preView, tagView.getMeasuredHeight(), bookHighLight);
                    }
                }
            }
        });
    }

    /**
     * Slides the row right by its own width. The listener that removes the item is attached only
     * when isRemove is true, so otherwise this is visual only.
     */
    private void animateRemoveTag(final View tagView, final boolean isRemove, final LocalIdeaBean bookHighLight) {
        if (null != tagView) {
            TranslateAnimation translateAnimation = new TranslateAnimation(0, tagView.getMeasuredWidth(), 0, 0);
            translateAnimation.setInterpolator(getContext(), R.anim.interpolator_decelerate);
            translateAnimation.setDuration(ANIMATION_DURATION_MS);
            tagView.startAnimation(translateAnimation);
            if (isRemove) {
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removes the item, lowers the counts and redraws, then finishes the
                        // fragment once no items remain.
                        adapter.removeItem(bookHighLight);
                        decreaseNoteCount(bookHighLight);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Highlights lower mNotenums and other notes lower mScaleNotenums. Only the total is clamped:
     * a total of 0 goes to -1 and is then set back to 0, while the per-type counters are not
     * clamped.
     */
    private void decreaseNoteCount(LocalIdeaBean bookHighLight) {
        if (bookHighLight instanceof BookHighLight) {
            mPresenter.book.mNotenums--;
        } else {
            mPresenter.book.mScaleNotenums--;
        }
        mPresenter.book.mTotalNoteNum--;
        if (mPresenter.book.mTotalNoteNum < 0) {
            mPresenter.book.mTotalNoteNum = 0;
        }
    }

    /**
     * Moves tagView, and the label above it when one is given, up by preViewHei. Nothing happens
     * when tagView is null, and that includes the removal.
     */
    private void animateShiftViews(final View tagView, final View holderLabelView, final int preViewHei, final LocalIdeaBean bookHighLight) {
        if (null != tagView) {
            if (null != holderLabelView) {
                TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, -preViewHei);
                animation2.setInterpolator(getContext(), R.anim.interpolator_decelerate);
                animation2.setDuration(ANIMATION_DURATION_MS);
                holderLabelView.startAnimation(animation2);
            }

            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -preViewHei);
            animation.setInterpolator(getContext(), R.anim.interpolator_decelerate);
            animation.setDuration(ANIMATION_DURATION_MS);
            tagView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }

                // Unlike the slide-out path, this redraws only when items remain; otherwise it
                // finishes right away.
                @Override public void onAnimationEnd(Animation animation) {
                    adapter.removeItem(bookHighLight);
                    decreaseNoteCount(bookHighLight);
                    if (adapter.getCount() == 0) {
                        finish();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * The dialog is offered only when the cloud book has at least one highlight or percent idea;
     * otherwise a toast says there are no notes. LinkedHashMap keeps the export option before the
     * share option, and the click id is matched against keys 5 and 6.
     */
    private void showExportDialog(final CloudBook2 rsp) {
        if (rsp != null && ((rsp.highLights != null && rsp.highLights.size() != 0) || (rsp.percentIdeas != null && rsp.percentIdeas.size() != 0))) {
            final Map<Integer, String> data = new LinkedHashMap<>();
            data.put(5, APP.getResources().getString(R.string.cloud_my_notebook_daochu_local));
            data.put(6, APP.getResources().getString(R.string.cloud_my_notebook_daochu_other));
            // Kept in a field so the click listener can mark the chosen row.
            mListDialogHelper = new ListDialogHelper(getActivity(), data);
            OnZYItemClickListener listener = new OnZYItemClickListener() {
                @Override
                public void onItemClick(ZYDialog zyDialog, AdapterView<?> adapterView, View view, int position, long id) {
                    mListDialogHelper.updateView(position);
                    switch ((int) id) {
                        case 5:
                            //export file
                            exportNotesToFile(rsp);
                            break;
                        case 6:
                            //Share
                            shareNotes(rsp);
                            break;
                    }
                }
            };
            mListDialogHelper.buildDialogSys(getActivity(), listener).show();
        } else {
            APP.showToast(R.string.cloud_tip_note_none);
        }
    }

    /**
     * Checks again that there are notes, then writes the notes text as UTF-8 to the note book
     * directory, creating that directory when needed. The file name is the book name, a dash and a
     * localized suffix, plus .txt. A FileOutputStream truncates the file, so a repeat export
     * overwrites it. Any exception is swallowed, so on failure no success dialog appears; the
     * stream is always closed in finally.
     */
    private void exportNotesToFile(final CloudBook2 rsp) {
        FileOutputStream fos = null;
        try {
            if (rsp == null || ((rsp.highLights == null || rsp.highLights.size() == 0) && (rsp.percentIdeas == null || rsp.percentIdeas.size() == 0))) {
                return;
            }

            String filePath = PATH.getNoteBook();
            if (!FILE.isDirExist(filePath)) {
                FILE.createDir(filePath);
            }
            String fileName = rsp.bookName + "-" + APP.getString(R.string.read_bz);
            filePath = filePath + fileName + ".txt";
            File file = new File(filePath);
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] buffer = buildNotesText(rsp).getBytes("UTF-8");
            fos.write(buffer);
            final String tip = String.format(APP.getString(R.string.cloud_my_notebook_Export_SUC), filePath);
            APP.showDialog_OK(APP.getString(R.string.cloud_my_notebook_edit_daochu), tip, null, null);
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void shareNotes(final CloudBook2 rsp) {
        // rsp is not null-checked here; the only shown caller is the dialog, which checked it
        // first.
        String fileName = rsp.bookName + "-" + APP.getString(R.string.read_bz);
        shareText(fileName, buildNotesText(rsp));
    }

    /**
     * Merges highlights and percent ideas, sorts them by style in descending order, then walks the
     * list backwards, so the output is oldest first. Example: styles 300, 100, 200 sort to 300,
     * 200, 100 and are written as 100, 200, 300. An exception returns whatever text was built so
     * far.
     */
    private String buildNotesText(final CloudBook2 rsp) {
        StringBuilder sb = new StringBuilder();
        try {
            if (rsp == null || ((rsp.highLights == null || rsp.highLights.size() == 0) && (rsp.percentIdeas == null || rsp.percentIdeas.size() == 0))) {
                return sb.toString();
            }
            ArrayList<LocalIdeaBean> list = new ArrayList<LocalIdeaBean>();
            if (rsp.highLights != null)
                list.addAll(rsp.highLights);
            if (rsp.percentIdeas != null)
                list.addAll(rsp.percentIdeas);

            Collections.sort(list, new Comparator<LocalIdeaBean>() {
                @Override
                public int compare(LocalIdeaBean lhs, LocalIdeaBean rhs) {
                    return lhs.style > rhs.style ? -1 : (lhs.style < rhs.style ? 1 : 0);
                }
            });

            int size = list.size();
            for (int i = size - 1; i >= 0; i--) {
                LocalIdeaBean idea = list.get(i);
                // The remark is converted with only emoticon markup handled from HTML; this
                // happens before the skip check.
                String remarkIdea = ZyEditorHelper.fromHtmlOnlyHandleEmot(idea.remark);
                // Notes with no start position are left out of the text.
                if (StringUtil.isEmptyNull(idea.positionS)) {
                    continue;
                }
                // style is read as epoch milliseconds and printed as a year-month-day date.
                String date = (String) DateFormat.format("yyyy-MM-dd", idea.style);
                // Each note becomes a date line, an original text line, a remark line and a blank
                // line, all ending in CRLF.
                sb.append(date);
                sb.append("\r\n");
                sb.append("原文：");
                sb.append(idea.summary);
                sb.append("\r\n");
                sb.append("想法：");
                sb.append(StringUtil.isEmptyNull(remarkIdea) ? "" : remarkIdea);
                sb.append("\r\n");
                sb.append("\r\n");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * Empty text shares nothing. Otherwise a plain text send intent goes through a chooser started
     * from the app's current activity, and any error is only printed.
     */
    private void shareText(String title, String result) {
        if (!StringUtil.isEmptyNull(result)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, result);
            if (title != null) {
                share.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            try {
                APP.getCurrActivity().startActivity(Intent.createChooser(share, APP.getString(R.string.choose_title)));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void assembleToolbar() {
        // Uses the presenter's title when it has one, and a default string otherwise.
        if (TextUtils.isEmpty(mPresenter.title)) {
            mToolbar.setTitle(R.string.high_line_note);
        } else {
            mToolbar.setTitle(mPresenter.title);
        }
        mToolbar.inflateMenu(R.menu.menu_booknote);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // The clicked item is not inspected, so every item in this toolbar menu opens the export
        // dialog for the cloud book.
        showExportDialog(mPresenter.cloudBook);
        return super.onToolMenuItemClick(item);
    }

    /**
     * Page type is always put into the map; each other argument is left out when it is null.
     */
    public static void logNoteEvent(String pageType, String pageName, String pageKey, String cliResType, String cliResId) {
        ArrayMap<String, String> eventMap = new ArrayMap<>();
        eventMap.put(PAGE_TYPE_KEY, pageType);
        if (pageName != null) {
            eventMap.put(PAGE_NAME_KEY, pageName);
        }
        if (pageKey != null) {
            eventMap.put(PAGE_KEY_KEY, pageKey);
        }
        if (cliResType != null) {
            eventMap.put(CLI_RES_TYPE_KEY, cliResType);
        }
        if (cliResId != null) {
            eventMap.put(CLI_RES_ID_KEY, cliResId);
        }
        PluginRely.clickEvent(eventMap, true, null);
    }

    /**
     * Replaces the adapter's data with the given cloud book and redraws the list.
     */
    public void updateNotes(CloudBook2 cRestoreRsp) {
        adapter.setData(cRestoreRsp);
        adapter.notifyDataSetChanged();
    }
}
