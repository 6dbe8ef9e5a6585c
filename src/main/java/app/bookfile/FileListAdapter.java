/*
 * Backs a list view whose rows are file entries mixed with group label rows, all held in one
 * ArrayList of FileItem that is stored by reference, so the caller and the adapter share it.
 * getView builds a label row for label items and a file row for other items only when mode is 1. A
 * running selected count is changed by checkbox clicks, removals and clears, and each change is
 * posted to the handler as message 808 carrying the mode and the count. removeItem also drops a
 * label row whose group it empties.
 */
package app.bookfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.bookshelf.item.FileItem;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    // 列表数据
    protected ArrayList<FileItem> items;
    // 列表显示类型
    private int mode = 2;
    /**
     * Created in the constructor from the context; getFileView and getLabelView both inflate rows
     * with it.
     */
    protected LayoutInflater inflater = null;
    // activity环境
    protected Context context;
    protected Handler handler;
    /**
     * Changed step by step rather than recounted from the items' mSelected flags, so it matches
     * those flags only while every change goes through this adapter.
     */
    private int selectedCount;

    public FileListAdapter(Context context, Handler handler, ArrayList<FileItem> items, int _mode) {
        super();
        this.items = items;
        this.mode = _mode;
        this.context = context;
        this.handler = handler;
        // The context must be non-null here, because the inflater is fetched from it at
        // construction.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Only the list reference is swapped; selectedCount keeps its old value.
     */
    public void setItems(ArrayList<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<FileItem> getItems() {
        return items;
    }

    /**
     * 减少选择数目，最小为0
     *
     * @param per 减少的数目
     */
    public void reduceSelectedCount(int per) {
        selectedCount -= per;
        // Clamps at zero: a count of 2 reduced by 3 becomes -1 and then 0.
        selectedCount = selectedCount <= 0 ? 0 : selectedCount;
        notifySelectionChanged();
    }

    /**
     * 删除一项，同时删除前面的分隔项,同时处理选择计数
     *
     * @param cur 要删除的项
     */
    public void removeItem(FileItem cur) {
        // An empty or null list returns without sending any notification.
        if (items == null || items.size() <= 0) {
            return;
        }
        removeItemWithLabel(cur);
        // Only a removed item that was selected lowers the count, and this path does not clamp at
        // zero the way reduceSelectedCount does.
        if (cur.mSelected) {
            // 删除的项已选中时减少计数
            selectedCount--;
            notifySelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * 返回文件数目
     *
     * @return 未导入的文件数目（不含分组和目录）
     */
    public int countFiles() {
        int count = 0;
        if (items == null) {
            return count;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            FileItem item = items.get(i);
            // Label rows, directories and items already marked mImport are all left out of the
            // count.
            if (!item.isLabel() && !item.isDirectory() && !item.mImport) {
                count++;
            }
        }
        return count;
    }

    private void removeItemWithLabel(FileItem cur) {
        // Example with [L1, a, L2, b]: removing b, the last item after label L2, removes b and L2;
        // removing a, which sits between L1 and L2, removes a and L1, leaving [L2, b].
        int curIndex = items.indexOf(cur);
        // 队尾删除
        if (curIndex == items.size() - 1) {
            int preIndex = curIndex - 1;
            if (preIndex >= 0) {
                FileItem pre = items.get(preIndex);
                // 如果前一项是分组则删除
                if (pre.isLabel()) {
                    // The higher index is removed first so that preIndex still points at the
                    // label; the reverse order would shift cur down onto preIndex.
                    items.remove(curIndex);
                    items.remove(preIndex);
                } else {
                    items.remove(curIndex);
                }
            } else {
                items.remove(curIndex);
            }// 中间删除
        } else {
            int preIndex = curIndex - 1;
            int nextIndex = curIndex + 1;
            // When cur is first in the list, preIndex is -1, so only cur is removed and no label
            // is checked.
            if (preIndex >= 0 && nextIndex <= items.size() - 1) {
                FileItem pre = items.get(preIndex);
                FileItem next = items.get(nextIndex);
                // 如果前后都是分隔项则删除中间项，并删除前分隔项
                if (pre.isLabel() && next.isLabel()) {
                    items.remove(curIndex);
                    items.remove(preIndex);
                } else {// 否则只删除中间项
                    items.remove(curIndex);
                }
            } else {
                items.remove(curIndex);
            }
        }
    }

    /**
     * 重命名选项
     *
     * @param cur 要重命名的项
     * @param target 新路径
     */
    public void updateItemPath(FileItem cur, String target) {
        if (items == null || items.size() <= 0) {
            return;
        }
        // The match is found by comparing full paths, but setFile is called on cur itself, not on
        // the list element that matched.
        for (int i = 0; i < items.size(); i++) {
            if (cur.getFullPath().equals(items.get(i).getFullPath())) {
                cur.setFile(new File(target), null);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Creates the list when needed, but sends no data-set notification, unlike setItems and
     * removeItem.
     */
    public void addItem(FileItem item) {
        if (items == null) {
            items = new ArrayList<FileItem>();
        }
        items.add(item);
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        if (items != null && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For an out-of-range position the convertView passed in is returned unchanged.
        if (items != null && items.size() > 0 && position < items.size()) {
            FileItem item = items.get(position);
            // 标签显示
            if (item.isLabel()) {
                convertView = getLabelView(position, convertView, parent);
            } else {
                // Only mode 1 builds a file row; in any other mode a non-label item gets back the
                // convertView it came with, which may be null.
                switch (mode) {
                    case 1:
                        convertView = getFileView(position, convertView, parent);
                        break;
                    default:
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * 查找指定item 的标签
     *
     * @param item 要查找的项
     * @return 该项所在的分组标签，没有则返回null
     */
    public FileItem findLabelOf(FileItem item) {
        // Searches backwards starting at the item itself, so a label returns itself; an item not
        // in the list gives index -1, the loop never runs, and the result is null.
        if (items != null) {
            int startIndex = items.indexOf(item);
            // 向前搜索分组
            for (int i = startIndex; i >= 0; i--) {
                FileItem temp = items.get(i);
                if (temp.isLabel()) {
                    return temp;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Does nothing without a handler; otherwise it posts what 808, the mode boxed in obj, and the
     * current count in arg1.
     */
    private void notifySelectionChanged() {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 808;
            msg.obj = mode;
            msg.arg1 = selectedCount;
            handler.sendMessage(msg);
        }
    }

    /**
     * Clears every flag and resets the count, then tells both the handler and the list view, the
     * latter through notifyDataSetInvalidated rather than notifyDataSetChanged.
     */
    public void clearSelection() {
        selectedCount = 0;
        if (items != null && items.size() > 0) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                FileItem item = items.get(i);
                if (item.mSelected) {
                    item.mSelected = false;
                }
            }
        }

        notifySelectionChanged();
        notifyDataSetInvalidated();
    }

    /**
     * 重置选择计数，并取消第一个其它选中项的选择
     *
     * @param fullPath 保留选择的项的路径
     */
    public void clearSelectionExcept(String fullPath) {
        // Sends neither a handler message nor a data-set notification; ImageListAdapter's click
        // listener posts its own message after calling this.
        selectedCount = 0;
        if (items != null && items.size() > 0) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                FileItem item = items.get(i);
                if (item.getFullPath().equals(fullPath)) {
                    continue;
                }
                if (item.mSelected) {
                    item.mSelected = false;
                    break;
                }
            }
        }
    }

    /**
     * 删除label
     */
    public void removeLabels() {
        // The index advances only when nothing was removed, since remove shifts the next item into
        // slot i; [L, a, L, b] becomes [a, b], and no notification is sent.
        if (items != null) {
            int i = 0;
            while (items != null && i < items.size()) {
                FileItem temp = items.get(i);
                if (temp.isLabel()) {
                    items.remove(i);
                } else {
                    i++;
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    protected View getFileView(int position, View convertView, ViewGroup parent) {

        final FileItem item = (FileItem) getItem(position);

        // Any exception while inflating or binding is printed and swallowed, and the view is
        // returned as it then stands.
        try {

            // A recycled view is reused only if it has the select box, which tells a file row
            // apart from a label row built by getLabelView.
            if (convertView == null || convertView.findViewById(R.id.selectBox) == null) {
                convertView = inflater.inflate(R.layout.file_browser_edititem, null);
            }

            bindFileView(position, convertView, item);

            // The row's tag holds its item so code holding only the view can reach the item.
            convertView.setTag(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void bindFileView(int position, View convertView, final FileItem item) {
        ImageView mIcon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);

        TextView view = (TextView) convertView.findViewById(R.id.item_size);
        CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.selectBox);
        TextView mItemName = (TextView) convertView.findViewById(android.support.v4.R.id.text);
        TextView mItemType = (TextView) convertView.findViewById(R.id.item_type);
        View mImport = convertView.findViewById(R.id.tvinclude);

        // Visibility of the type, checkbox and import marker is set only in mode 1, the only mode
        // in which getView reaches this method.
        if (mode == 1) {

            // An importable item shows its lower-cased type; if it is already imported, the import
            // marker replaces the checkbox, and items that cannot be imported hide all three
            // views.
            if (item.canImport()) {
                mItemType.setVisibility(View.VISIBLE);
                mCheckBox.setChecked(item.mSelected);
                mItemType.setText(item.mStrType.toLowerCase());
                if (item.mImport) {
                    mImport.setVisibility(View.VISIBLE);
                    mCheckBox.setVisibility(View.INVISIBLE);
                } else {
                    mImport.setVisibility(View.INVISIBLE);
                    mCheckBox.setVisibility(View.VISIBLE);
                }
            } else {
                mImport.setVisibility(View.INVISIBLE);
                mItemType.setVisibility(View.GONE);
                mCheckBox.setVisibility(View.INVISIBLE);
            }
        }

        // Types 8 and 9 share one icon, types 4 and 6 keep resId at 0, and any type not listed
        // falls back to the txt icon.
        int resId = 0;
        switch (item.mBookType) {
            case 2:
                resId = R.drawable.file_type_umd;
                break;
            case 3:
                resId = R.drawable.file_type_chm;
                break;
            case 4:
            case 6:
                break;
            case 5:
                resId = R.drawable.file_type_epub;
                break;
            case 8:
            case 9:
                resId = R.drawable.file_type_ebk;
                break;
            case 12:
                resId = R.drawable.file_type_pdf;
                break;
            case 14:
                resId = R.drawable.file_type_doc;
                break;
            case 15:
                resId = R.drawable.file_type_docx;
                break;
            case 16:
                resId = R.drawable.file_type_wps;
                break;
            case 17:
                resId = R.drawable.file_type_xls;
                break;
            case 18:
                resId = R.drawable.file_type_xlsx;
                break;
            case 19:
                resId = R.drawable.file_type_et;
                break;
            case 20:
                resId = R.drawable.file_type_ppt;
                break;
            case 21:
                resId = R.drawable.file_type_pptx;
                break;
            case 22:
                resId = R.drawable.file_type_dps;
                break;
            default:
                resId = R.drawable.file_type_txt;
                break;
        }
        mIcon.setImageResource(resId);
        mItemName.setText(item.mFileName);

        // A new listener is attached on every bind and captures the item just bound, so a recycled
        // row toggles its current item, not an earlier one.
        if (mCheckBox != null) {
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                {
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                    if (Boolean.FALSE) {
                        System.out.println(Predicate.class);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Each click flips the flag and moves the count by one: with two items
                    // checked, unchecking one leaves 1.
                    item.mSelected = !item.mSelected;
                    if (item.mSelected) {
                        selectedCount++;
                    } else {
                        selectedCount--;
                    }
                    notifySelectionChanged();
                }
            });
        }
    }

    @SuppressLint("InflateParams")
    protected View getLabelView(int position, View convertView, ViewGroup parent) {
        // A position outside the list returns null instead of a view.
        if (position >= getCount() || position < 0) {
            return null;
        }
        FileItem item = (FileItem) getItem(position);
        // Label layout is reused only when the recycled view already has the label text view.
        if (convertView == null || convertView.findViewById(R.id.file_list_label_text) == null) {
            convertView = inflater.inflate(R.layout.file_browser_label_listview_layout, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.file_list_label_text);
        textView.setText(item.mFileName);
        convertView.setTag(item);
        return convertView;
    }

}
