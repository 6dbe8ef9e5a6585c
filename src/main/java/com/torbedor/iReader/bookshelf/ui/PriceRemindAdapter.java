/*
 * Shows price-alert books in a RecyclerView whose rows are built in code rather than inflated.
 * onCreateViewHolder builds a row of three children in a fixed order, and onBindViewHolder finds
 * them again by index; taps and long taps go to the PriceRemindPresenter with the bound book.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import priceremind.PriceRemindPresenter;

/** Rows of the price alerts: cover, name and author, price; a tap opens the book's page. */
public class PriceRemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final PriceRemindPresenter mPresenter;
    private List<PriceRemindBook> mData = new ArrayList<PriceRemindBook>();

    public PriceRemindAdapter(Context context, PriceRemindPresenter presenter) {
        mContext = context;
        mPresenter = presenter;
    }

    /**
     * Replaces the list reference without notifying, so the caller must refresh the adapter
     * afterwards; a null list shows no rows.
     */
    public void setData(List<PriceRemindBook> data) {
        mData = data;
    }

    public List<PriceRemindBook> getData() {
        return mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = Util.dipToPixel(mContext, 16);
        // Horizontal padding is 16dp and vertical padding half of it, 8dp, both converted to
        // pixels.
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView cover = new ImageView(mContext);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(cover, new LinearLayout.LayoutParams(Util.dipToPixel(mContext, 45), Util.dipToPixel(mContext, 60)));
        TextView text = new TextView(mContext);
        text.setPadding(padding, 0, padding, 0);
        text.setTextColor(mContext.getResources().getColor(R.color.color_222222));
        // Width 0 with weight 1 lets the text take whatever space the 45x60dp cover and the price
        // leave.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView price = new TextView(mContext);
        price.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        price.setTextColor(mContext.getResources().getColor(R.color.theme_red_font_color));
        row.addView(price);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PriceRemindBook book = mData.get(position);
        ViewGroup row = (ViewGroup) holder.itemView;
        ImageView cover = (ImageView) row.getChildAt(0);
        // Clearing first keeps a recycled row from showing the previous book's cover while the new
        // one loads.
        cover.setImageDrawable(null);
        Util.setCover(cover, book.coverUrl);
        // Name on the first line, author on the second (blank when null); an asset book gets a
        // third line saying it is downloaded.
        String text = book.bookName + "\n" + (book.author == null ? "" : book.author);
        ((TextView) row.getChildAt(1)).setText(book.isAsset ? text + "\n" + mContext.getString(R.string.price_remind_downloaded) : text);
        ((TextView) row.getChildAt(2)).setText(book.price);
        // Listeners are set on every bind so they capture this position's book, not the one the
        // row held before.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onItemClick(book);
            }
        });
        row.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mPresenter.onItemLongClick(book);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }
}
