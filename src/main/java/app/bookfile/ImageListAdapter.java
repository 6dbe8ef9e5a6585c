/*
 * Lists image files and folders, reusing the parent's item list, label rows and handler but
 * skipping its mode check. Each file row shows its size in KB or MB, a thumbnail loaded from its
 * path, and an apply button; folder rows show a folder icon and an item count instead. Pressing
 * the button toggles the item, clears the first other selected item, and posts message 808 with
 * the item's path, or an empty string when it was deselected.
 */
package app.bookfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.ui.LocalIconImageView;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.extension.view.CompoundButton_EX;

import java.util.ArrayList;

public class ImageListAdapter extends FileListAdapter {


    public ImageListAdapter(Context context, Handler handler, ArrayList<FileItem> items, int _mode) {
        super(context, handler, items, _mode);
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

    /*************************************图像浏览*********************************************/

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (items != null && items.size() > 0 && position < items.size()) {
            FileItem item = items.get(position);
            // 标签显示
            if (item.isLabel()) {
                convertView = getLabelView(position, convertView, parent);
            } else {
                // R here is the support library's R, so a recycled view is reused only if it
                // contains that library's icon id; otherwise the image row layout is inflated.
                if (convertView == null || convertView.findViewById(R.id.icon) == null) {
                    convertView = inflater.inflate(com.torbedor.iReader.R.layout.file_browser_item_image, null);
                }

                bindImageItem(convertView, item);

                convertView.setTag(item);
            }
        }
        return convertView;
    }

    @SuppressLint({"DefaultLocale", "SetTextI18n"})
    private void bindImageItem(View convertView, final FileItem item) {
        LocalIconImageView mIcon = (LocalIconImageView) convertView.findViewById(com.torbedor.iReader.R.id.local_icon);
        final CompoundButton_EX compoundButton = (CompoundButton_EX) convertView.findViewById(com.torbedor.iReader.R.id.defualt_compoundButton);
        TextView mNameTextView = (TextView) convertView.findViewById(com.torbedor.iReader.R.id.image_name_t);
        TextView mTypeTextView = (TextView) convertView.findViewById(com.torbedor.iReader.R.id.image_type);
        mNameTextView.setText(item.mFileName);

        // Bytes become KB here: 512 bytes gives "0.50KB", while 1,572,864 bytes gives 1536 KB,
        // which is not below 1024, so the row shows "1.50MB".
        double size = (item.mFile.length()) / (double) 1024;
        if (item.isDirectory()) {
            mIcon.setSrcBitmap(com.torbedor.iReader.R.drawable.file_type_folder);
            compoundButton.setVisibility(View.INVISIBLE);
            // A folder shows mFileSize as a whole number followed by the item string, not the byte
            // size computed above, and its button stays hidden.
            mTypeTextView.setText(String.format("%d", item.mFileSize) + APP.getString(com.torbedor.iReader.R.string.item));
        } else {
            if (size < 1024) {
                mTypeTextView.setText(String.format("%.2fKB", size));
            } else {
                mTypeTextView.setText(String.format("%.2fMB", size / (double) 1024));
            }
            compoundButton.setVisibility(View.VISIBLE);

            mIcon.setSrcBitmapPath(item.getFullPath());

            compoundButton.setChecked(item.mSelected);

            // The button text follows the selection state on every bind, so a recycled row never
            // shows the label of its previous item.
            if (item.mSelected) {
                compoundButton.setText(APP.getResources().getString(com.torbedor.iReader.R.string.btn_apply_ed));
            } else {
                compoundButton.setText(APP.getResources().getString(com.torbedor.iReader.R.string.btn_apply));
            }
            compoundButton.setColorStateList();
            compoundButton.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(com.torbedor.iReader.R.drawable.default_btn_selector_c));
            // Keeping the button unfocusable keeps it from taking focus away from the list row
            // that contains it.
            compoundButton.setFocusable(false);
            compoundButton.setOnClickListener(new View.OnClickListener() {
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
                    // Unlike the parent's checkbox, this listener leaves selectedCount alone, and
                    // its message puts the button id in arg2 and the path in obj, where
                    // notifySelectionChanged puts the count in arg1 and the mode in obj.
                    item.mSelected = !item.mSelected;
                    // 切换文本
                    compoundButton.setChecked(item.mSelected);
                    if (item.mSelected) {
                        compoundButton.setText(APP.getResources().getString(com.torbedor.iReader.R.string.btn_apply_ed));
                    } else {
                        compoundButton.setText(APP.getResources().getString(com.torbedor.iReader.R.string.btn_apply));
                    }
                    // Clearing the other selection sets the count to 0 and resets that item's
                    // flag, but sends no data-set notification, so that row's button is not
                    // redrawn until the list binds it again.
                    clearSelectionExcept(item.getFullPath());
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = 808;
                        msg.arg2 = com.torbedor.iReader.R.id.defualt_compoundButton;
                        msg.obj = item.mSelected ? item.getFullPath() : "";
                        handler.sendMessage(msg);
                    }
                }
            });
        }
    }

}
