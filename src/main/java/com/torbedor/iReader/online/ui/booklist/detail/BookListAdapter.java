/*
 * Builds each list row by hand: createBookRow lays out cover, name and author, and getView adds
 * the recommendation line and a click handler. Taps are ignored while setUpdating(true) holds. On
 * the edit activity in edit mode they open the intro editor, and otherwise they route to the
 * online book detail page. createBookRow and openBook are package-level so ReplenishAdapter reuses
 * them.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.MultiShapeView;

import java.util.ArrayList;

/**
 * 书单书目：封面、书名、作者、推荐语。编辑页点击编辑推荐语，否则打开书籍详情
 */
public class BookListAdapter extends BaseAdapter {

    private ArrayList<AbsBeanDetail> mBooks;
    private Activity mActivity;
    private boolean mIsEdit;
    private boolean mUpdating;
    private int mType;

    public BookListAdapter(CoverFragmentManager coverFragmentManager, ArrayList<AbsBeanDetail> books, Activity activity, boolean isEdit, String bookListId) {
        // A null list becomes an empty one so getCount and appendBooks work; a non-null list is
        // kept by reference, so later changes to it appear after notifyDataSetChanged.
        mBooks = books == null ? new ArrayList<AbsBeanDetail>() : books;
        mActivity = activity;
        mIsEdit = isEdit;
    }

    /**
     * @param type 2 为求书单，显示每本书的推荐数
     */
    public void setType(int type) {
        // Read on every getView, so a change needs notifyDataSetChanged to show.
        mType = type;
    }

    public void appendBooks(ArrayList books) {
        // Adds the next page at the end; elements must be AbsBeanDetail, since getView reads them
        // as such, and the caller still has to call notifyDataSetChanged.
        mBooks.addAll(books);
    }

    public void setUpdating(boolean updating) {
        mUpdating = updating;
    }

    @Override
    public int getCount() {
        return mBooks.size();
    }

    @Override
    public Object getItem(int position) {
        return mBooks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AbsBeanDetail book = mBooks.get(position);
        // convertView is not reused; a fresh row is built on every call.
        View view = createBookRow(parent.getContext(), book);
        // The intro goes into child 1 of the row, the vertical info column from createBookRow,
        // below name and author; for entries that are not BeanDetailBook it stays blank.
        TextView intro = new TextView(parent.getContext());
        if (book instanceof BeanDetailBook) {
            BeanDetailBook detailBook = (BeanDetailBook) book;
            // An edited, unsent text replaces the server text. For a wish list (type 2) the like
            // count is appended, e.g. text "Great" with 7 likes shows "Great  +7".
            intro.setText((detailBook.temp.edited ? detailBook.temp.description : detailBook.mBookIntruduce)
                    + (mType == 2 ? "  +" + detailBook.mLikeNum : ""));
        }
        ((ViewGroup) ((ViewGroup) view).getChildAt(1)).addView(intro);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While setUpdating(true) holds, taps are swallowed.
                if (mUpdating) {
                    return;
                }
                // All three conditions are needed for the editor; otherwise, including the plain
                // AbsBeanDetail supplement entries, the tap opens the book detail page.
                if (mIsEdit && mActivity instanceof ActivityDetailEdit && book instanceof BeanDetailBook) {
                    ((ActivityDetailEdit) mActivity).showBookIntroEdit((BeanDetailBook) book);
                } else {
                    openBook(mActivity, book);
                }
            }
        });
        return view;
    }

    static View createBookRow(Context context, AbsBeanDetail book) {
        // 12dp in pixels; every size in the row derives from it. E.g. at density 2.0 the padding
        // is 24px and the cover 96 by 132px, that is 4 and 5.5 paddings.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(padding, padding, padding, padding);
        MultiShapeView cover = new MultiShapeView(context);
        // A null or empty cover URL leaves the cover view without an image.
        if (!TextUtils.isEmpty(book.mBookCoverUrl)) {
            Util.setCover(cover, book.mBookCoverUrl);
        }
        row.addView(cover, new LinearLayout.LayoutParams(padding * 4, padding * 11 / 2));
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(padding, 0, 0, 0);
        TextView name = new TextView(context);
        name.setText(book.mBookName);
        info.addView(name);
        TextView author = new TextView(context);
        author.setText(book.mAuthor);
        info.addView(author);
        // Width 0 with weight 1 gives the info column the rest of the row after the cover.
        row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    static void openBook(Activity activity, AbsBeanDetail book) {
        // The book id goes into the bid parameter of the detail URL, which passes through
        // URL.appendURLParam before UrlRouter opens it.
        UrlRouter.openUrl(activity, URL.appendURLParam(URL.URL_BOOK_ONLINE_DETAIL + "&bid=" + book.mBookId));
    }
}
