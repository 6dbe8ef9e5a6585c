/*
 * Shows the folder list's rows (labels, folders and files), with a checkbox only on files. Unlike
 * the scan adapter, it keeps a running selectCount beside each item's mSelected flag, so every
 * place that changes a flag changes the count too, and the count goes out in the 808 message. The
 * file named mBookName is shown in red. Sorting replaces the content of the same list object and
 * regroups it by name for type 2.
 */
package com.torbedor.iReader.local.filelocal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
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
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Rows of the local folder list. A change of the selection is sent to the handler as 808 with the
 * selected count in arg1.
 */
public class FileLocalAdapter extends BaseAdapter {

    /** The tag of every row. */
    public static class ItemHolder {
        TextView name;
        CheckBox check;
    }

    /**
     * Changed by setAllSelected, the checkbox listener, refreshImportState and reduceSelectCount;
     * setFileItems resets it to 0.
     */
    public int selectCount;

    private final Context mContext;
    private final Handler mHandler;
    private ArrayList<FileItem> mItems;
    /**
     * Name of the file to show in red; null colors none.
     */
    private String mBookName;

    public FileLocalAdapter(Context context, Handler handler, ArrayList<FileItem> items, String bookName) {
        mContext = context;
        mHandler = handler;
        mItems = items;
        mBookName = bookName;
    }

    public void setFileItems(ArrayList<FileItem> items) {
        mItems = items;
        selectCount = 0;
        notifyDataSetChanged();
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
        notifyDataSetChanged();
    }

    public FileItem getFileItem(int position) {
        return mItems != null && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    private static boolean isSelectable(FileItem item) {
        // Labels, folders and files already on the shelf can't be picked.
        return !item.isLabel() && !item.isDirectory() && !item.mImport;
    }

    public int getSelectableCount() {
        int count = 0;
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            count += isSelectable(mItems.get(i)) ? 1 : 0;
        }
        return count;
    }

    public ArrayList<FileItem> getSelectedItems() {
        ArrayList<FileItem> selected = new ArrayList<FileItem>();
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            // No label check is needed here: setAllSelected flags only selectable rows, and the
            // checkbox is shown only on files and enabled only when they are not imported.
            if (mItems.get(i).mSelected) {
                selected.add(mItems.get(i));
            }
        }
        return selected;
    }

    public void selectAll() {
        setAllSelected(true);
    }

    public void cancelSelectAll() {
        setAllSelected(false);
    }

    private void setAllSelected(boolean selected) {
        // The count is rebuilt from zero, so after the pass it matches the flags whatever it was
        // before.
        selectCount = 0;
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            FileItem item = mItems.get(i);
            item.mSelected = selected && isSelectable(item);
            selectCount += item.mSelected ? 1 : 0;
        }
        selectionChanged();
    }

    public void reduceSelectCount(int count) {
        // Clamped at 0, e.g. a count of 2 reduced by 3 gives 0. No redraw or message follows.
        selectCount = Math.max(0, selectCount - count);
    }

    public void removeItem(FileItem item) {
        if (mItems != null) {
            mItems.remove(item);
        }
    }

    /** Asks the shelf again which files are on it. */
    public void refreshImportState() {
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            FileItem item = mItems.get(i);
            // Only files are looked up; labels and folders are left as they are.
            if (item.isFile()) {
                item.mImport = DBAdapter.getInstance().queryBook(item.getFullPath()) != null;
                // A selected file that is now on the shelf is deselected and counted off, e.g. 3
                // selected with one now imported leaves 2.
                if (item.mImport && item.mSelected) {
                    item.mSelected = false;
                    selectCount--;
                }
            }
        }
        // Sent even when nothing changed, so the receiver always gets the current count.
        selectionChanged();
    }

    public void onItemMoved(FileItem item, String dst) {
        // The row points at the new file and shows its name, in the same place in the list.
        item.mFile = new File(dst);
        item.mFileName = item.mFile.getName();
        notifyDataSetChanged();
    }

    /** 1 newest first, 2 by name in groups, 3 largest first; kept as "fileSortType". */
    public void sort(int type) {
        // Saved first, even when the list is null.
        SPHelper.getInstance().setInt("fileSortType", type);
        if (mItems == null) {
            return;
        }
        ArrayList<FileItem> files = new ArrayList<FileItem>();
        for (FileItem item : mItems) {
            // Old labels are dropped so that regrouping doesn't repeat them. Only type 2 is
            // grouped, so types 1 and 3 end with no labels.
            if (!item.isLabel()) {
                files.add(item);
            }
        }
        Collections.sort(files, FileSortComparator.getComparator(type, false));
        if (type == 2) {
            LocalFileOperator.getInstance().groupByName(files);
        }
        // clear and addAll keep the same list object, so anyone holding it sees the new order.
        mItems.clear();
        mItems.addAll(files);
        notifyDataSetChanged();
    }

    private void selectionChanged() {
        notifyDataSetChanged();
        if (mHandler != null) {
            mHandler.obtainMessage(808, selectCount, 0).sendToTarget();
        }
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public FileItem getItem(int position) {
        return getFileItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = Util.dipToPixel2(mContext, 14);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            holder = new ItemHolder();
            holder.name = new TextView(mContext);
            holder.check = new CheckBox(mContext);
            holder.check.setFocusable(false);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, -2, 1));
            row.addView(holder.check);
            row.setTag(holder);
            convertView = row;
        } else {
            // A recycled row brings its holder as its tag.
            holder = (ItemHolder) convertView.getTag();
        }
        final FileItem item = getFileItem(position);
        holder.name.setText(item.isLabel() ? item.mTitle : item.mFileName);
        // Labels are gray, the file named mBookName red, and all others black.
        holder.name.setTextColor(item.isLabel() ? Color.GRAY
                : (mBookName != null && mBookName.equals(item.mFileName) ? Color.RED : Color.BLACK));
        // The old listener is removed first, so restoring a reused row's state does not change the
        // previous row's flag or the count.
        holder.check.setOnCheckedChangeListener(null);
        // Labels and folders get an invisible box, which still takes its space in the row.
        holder.check.setVisibility(item.isFile() ? View.VISIBLE : View.INVISIBLE);
        holder.check.setEnabled(!item.mImport);
        // Imported files show checked and disabled.
        holder.check.setChecked(item.mSelected || item.mImport);
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                item.mSelected = checked;
                // Each toggle moves the count by exactly one. Only files not on the shelf can
                // reach here, since the box is hidden on labels and folders and disabled on
                // imported files.
                selectCount += checked ? 1 : -1;
                selectionChanged();
            }
        });
        return convertView;
    }
}
