/*
 * Builds a ViewPager page for each book as a plain padded TextView, created on demand and removed
 * when the pager drops it. OnCloseListener is declared here for the view that hosts the pager.
 */
package com.torbedor.iReader.bookshelf.ui.bookDetail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.tools.Util;

import java.util.List;

/**
 * One page per book: its name, author and file.
 */
public class BookDetailPagerAdapter extends PagerAdapter {

    public interface OnCloseListener {
        void onClose();
    }

    private final Context mContext;
    private final List<BookShelfItem> mBooks;

    public BookDetailPagerAdapter(Context context, List<BookShelfItem> books) {
        mContext = context;
        mBooks = books;
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BookShelfItem book = mBooks.get(position);
        TextView page = new TextView(mContext);
        int padding = Util.dipToPixel2(mContext, 16);
        page.setPadding(padding, padding, padding, padding);
        // Three lines: name, author (blank when null), file path.
        page.setText(book.name + "\n" + (book.author == null ? "" : book.author) + "\n" + book.filePath);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem added, keeping the container in step with the
        // pager.
        container.removeView((View) object);
    }
}
