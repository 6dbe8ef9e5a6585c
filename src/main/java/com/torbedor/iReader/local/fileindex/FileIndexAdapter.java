/*
 * Shows the device scan rows, both file rows and gray group-title rows, each with a checkbox, and
 * keeps the selection on the rows' own mSelect flags. Which rows may be picked depends on the
 * presenter's mode: in Wi-Fi mode, files not yet sent or whose sending failed; otherwise, files
 * not on the shelf. Sorting rebuilds the shared list in place and refresh rereads the shelf state.
 * Every selection change redraws the rows and sends 8160 to the handler without a count, so the
 * selection has to be read back through getSelectedItems.
 */
package com.torbedor.iReader.local.fileindex;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.local.filelocal.LocalBookPresenter;
import com.torbedor.iReader.local.filelocal.LocalFileOperator;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rows of the device scan and of its search results. A change of the selection is sent to the
 * handler as 8160 (arg2 0).
 */
public class FileIndexAdapter extends BaseAdapter {

    private final Context mContext;
    private final Handler mHandler;
    private final LocalBookPresenter mPresenter;
    /**
     * The list shown. sort(int) reorders this very list in place, so anyone holding the same list
     * sees the new order.
     */
    private ArrayList<FileIndexItem> mItems;
    /**
     * Text marked red in each name. A null or empty keyword marks nothing.
     */
    private String mKeyword;

    public FileIndexAdapter(Context context, ArrayList<FileIndexItem> items, Handler handler, int mode,
                            LocalBookPresenter presenter) {
        mContext = context;
        mItems = items;
        mHandler = handler;
        mPresenter = presenter;
    }

    /**
     * Orders the rows in place: 1 newest first, 2 by name in groups under title rows, 3 largest
     * first.
     */
    public static void sort(ArrayList<FileIndexItem> items, final int type) {
        if (items == null) {
            return;
        }
        // Title rows are dropped first and rebuilt below, so sorting again never doubles them.
        ArrayList<FileIndexItem> files = new ArrayList<FileIndexItem>();
        for (FileIndexItem item : items) {
            if (!item.isTitle()) {
                files.add(item);
            }
        }
        // Types 1 and 3 compare mTime and mSize with b before a, which gives descending order. Any
        // other type compares mPY, where a null key sorts as the text "null".
        Collections.sort(files, new Comparator<FileIndexItem>() {
            @Override
            public int compare(FileIndexItem a, FileIndexItem b) {
                if (type == 1) {
                    return Long.compare(b.mTime, a.mTime);
                } else if (type == 3) {
                    return Long.compare(b.mSize, a.mSize);
                }
                return String.valueOf(a.mPY).compareTo(String.valueOf(b.mPY));
            }
        });
        items.clear();
        String last = null;
        // Only type 2 adds titles: a title row goes in whenever a file's title differs from the
        // one before, e.g. files titled A, A, B give A, a1, a2, B, b1.
        for (FileIndexItem item : files) {
            String title = LocalFileOperator.titleOf(item.mFileName);
            if (type == 2 && !title.equals(last)) {
                items.add(new FileIndexItem(title));
                last = title;
            }
            items.add(item);
        }
    }

    public void setItems(ArrayList<FileIndexItem> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public FileIndexItem getIndexItem(int position) {
        return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    /**
     * Title rows are never selectable. In Wi-Fi mode a row needs status 0 or 4 (not sent or
     * failed); otherwise it must be a file not yet on the shelf. Without a presenter the shelf
     * rule applies.
     */
    private boolean isSelectable(FileIndexItem item) {
        if (item.isTitle()) {
            return false;
        }
        return mPresenter != null && mPresenter.isWifiMode()
                ? item.mUploadStatus == 0 || item.mUploadStatus == 4 : !item.mIsImport;
    }

    public int getSelectableCount() {
        int count = 0;
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            count += isSelectable(mItems.get(i)) ? 1 : 0;
        }
        return count;
    }

    public ArrayList<FileIndexItem> getSelectedItems() {
        ArrayList<FileIndexItem> selected = new ArrayList<FileIndexItem>();
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            // Title rows are skipped even if their flag is set.
            if (mItems.get(i).mSelect && !mItems.get(i).isTitle()) {
                selected.add(mItems.get(i));
            }
        }
        return selected;
    }

    /** The selected rows still to send; they are queued (status 1). */
    public ArrayList<FileIndexItem> getUploadItems() {
        ArrayList<FileIndexItem> upload = new ArrayList<FileIndexItem>();
        for (FileIndexItem item : getSelectedItems()) {
            // Only unsent or failed rows are queued. Marking them 1 here means a second call no
            // longer returns them, and rows already queued, sending or sent are left out.
            if (item.mUploadStatus == 0 || item.mUploadStatus == 4) {
                item.mUploadStatus = 1;
                upload.add(item);
            }
        }
        return upload;
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void cancelSelectAll() {
        setAllSelected(false);
    }

    private void setAllSelected(boolean selected) {
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            FileIndexItem item = mItems.get(i);
            // Selecting marks only selectable rows, while clearing clears every row, unselectable
            // ones too.
            item.mSelect = selected && isSelectable(item);
        }
        selectionChanged();
    }

    /** The fragment counts the selection itself; the rows are redrawn. */
    public void reduceSelectCount(int count) {
        notifyDataSetChanged();
    }

    public void removeItem(FileIndexItem item) {
        if (mItems != null) {
            mItems.remove(item);
        }
    }

    /** Asks the shelf again which files are on it. */
    public void refresh() {
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            FileIndexItem item = mItems.get(i);
            if (!item.isTitle()) {
                // Each file is looked up by path in the shelf database; a file found there counts
                // as imported and loses its selection. No 8160 is sent here.
                item.mIsImport = DBAdapter.getInstance().queryBook(item.mFilePath) != null;
                item.mSelect = item.mSelect && !item.mIsImport;
            }
        }
        notifyDataSetChanged();
    }

    public void onItemMoved(FileIndexItem item, String dst) {
        // Both the path and the shown name follow the new location, and the row keeps its place in
        // the list.
        item.mFilePath = dst;
        item.mFileName = new File(dst).getName();
        notifyDataSetChanged();
    }

    /** Kept as the scan list's sort type ("fileIndexSortType"). */
    public void sort(int type) {
        // The type is saved before sorting, even when the list is null.
        SPHelper.getInstance().setInt("fileIndexSortType", type);
        sort(mItems, type);
        notifyDataSetChanged();
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (mHandler != null) {
            mHandler.obtainMessage(8160, 0, 0).sendToTarget();
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public FileIndexItem getItem(int position) {
        return getIndexItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and its children are found by index: 0 is the name
        // and 1 the checkbox.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Util.dipToPixel2(mContext, 14);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            CheckBox check = new CheckBox(mContext);
            check.setFocusable(false);
            // Width 0 with weight 1 lets the name take the width left beside the checkbox; -2 is
            // wrap-content height.
            row.addView(new TextView(mContext), new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(check);
        }
        final FileIndexItem item = getIndexItem(position);
        TextView name = (TextView) row.getChildAt(0);
        CheckBox check = (CheckBox) row.getChildAt(1);
        CharSequence text = item.mFileName;
        // Only the first, case-sensitive match of the keyword is marked, e.g. keyword "bc" in
        // "abcabc" colors characters 1 to 3.
        int start = TextUtils.isEmpty(mKeyword) || item.mFileName == null ? -1 : item.mFileName.indexOf(mKeyword);
        if (start >= 0) {
            SpannableString span = new SpannableString(item.mFileName);
            span.setSpan(new ForegroundColorSpan(Color.RED), start, start + mKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = span;
        }
        name.setText(text);
        name.setTextColor(item.isTitle() ? Color.GRAY : Color.BLACK);
        // The old listener is removed first, so setting the state of a reused row does not change
        // the flag of the row it showed before.
        check.setOnCheckedChangeListener(null);
        check.setVisibility(item.isTitle() ? View.INVISIBLE : View.VISIBLE);
        check.setEnabled(isSelectable(item));
        // A row that can't be picked (already imported, or in Wi-Fi mode already queued, sending
        // or sent) shows checked and disabled.
        check.setChecked(item.mSelect || !isSelectable(item));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The flag is the selection's only store; the change then redraws all rows and
                // reports 8160.
                item.mSelect = checked;
                selectionChanged();
            }
        });
        return row;
    }
}
