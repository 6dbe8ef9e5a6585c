/*
 * Builds the page in code instead of inflating a layout: a title, then the presenter's categories
 * laid out in rows, each cell an image over the name. The item object holds the selected state and
 * the image only mirrors it, and savePreferences runs after every tap. The base fragment's toolbar
 * is turned off, and a show event is tracked once the view exists.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.vellelor.iReader.ui.activity.SelectBook.preference.CategoryItem;
import com.vellelor.iReader.ui.activity.SelectBook.preference.CatgImageView;
import com.vellelor.iReader.ui.activity.SelectBook.preference.ReadPreferTracker;
import com.vellelor.iReader.ui.activity.SelectBook.preference.SelectBookConfig;

/**
 * The guide's reading-preference page: the categories of SelectBookConfig. A tap picks or drops
 * one, and the presenter saves the choice.
 */
public class SelectBookFreeFragment extends BaseFragment<SelectBookFreePresenter> {

    public SelectBookFreeFragment() {
        setPresenter(new SelectBookFreePresenter(this));
    }

    @Override
    protected boolean isUseToolbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sizes are computed first, because the padding and the cell sizes below read
        // SelectBookConfig's fields.
        SelectBookConfig.initSizes();
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(0, SelectBookConfig.statusBarSpace, 0, 0);
        TextView title = new TextView(getActivity());
        title.setText(R.string.read_prefer_title);
        title.setTextSize(20);
        root.addView(title);
        // row stays null until the first item, so an empty category list yields only the title.
        LinearLayout row = null;
        for (final CategoryItem item : mPresenter.getCategories()) {
            // three categories a row
            if (row == null || row.getChildCount() == 3) {
                // A new row starts on the first item and after every third, so seven items give
                // rows of 3, 3 and 1.
                row = new LinearLayout(getActivity());
                root.addView(row);
            }
            LinearLayout cell = new LinearLayout(getActivity());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            final CatgImageView image = new CatgImageView(getActivity());
            image.setImageResource(R.drawable.select_book_category);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is flipped first and the image reads the new value back, so both
                    // agree after every tap.
                    item.setSelected(!item.isSelected());
                    image.setSelected(item.isSelected());
                    mPresenter.savePreferences();
                }
            });
            cell.addView(image, new LinearLayout.LayoutParams(SelectBookConfig.itemSizeLarge, SelectBookConfig.itemSizeLarge));
            TextView name = new TextView(getActivity());
            name.setText(item.getName());
            name.setTextSize(16);
            cell.addView(name);
            row.addView(cell);
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ReadPreferTracker.trackShowEvent("guide");
    }
}
