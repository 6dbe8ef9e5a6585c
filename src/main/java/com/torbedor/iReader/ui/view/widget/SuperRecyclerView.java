/*
 * setAdapter wraps the given adapter so the header views take positions 0 to n-1 and the real
 * items follow, shifted by n. Each header position gets its own view type, and headers are never
 * bound. The wrapped adapter creates and binds every other item. An observer forwards its change
 * notices with positions offset by the header count.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** A RecyclerView whose list starts with header views; the adapter set is wrapped to add them. */
public class SuperRecyclerView extends RecyclerView {

    /**
     * Header view types are TYPE_HEADER plus the header's position, e.g. TYPE_HEADER + 1 for the
     * second header.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private final ArrayList<View> mHeaders = new ArrayList<View>();

    public SuperRecyclerView(Context context) {
        super(context);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        mHeaders.add(view);
        // A new header shifts every item down by one, so the whole list is refreshed.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        final Adapter<ViewHolder> wrapper = new Adapter<ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Example: with 2 headers, position 5 asks the wrapped adapter for the type of its
                // item 3.
                return position < mHeaders.size() ? TYPE_HEADER + position : adapter.getItemViewType(position - mHeaders.size());
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaders.size()) {
                    // The header view itself becomes the holder's item view.
                    return new ViewHolder(mHeaders.get(viewType - TYPE_HEADER)) {
                    };
                }
                return adapter.onCreateViewHolder(parent, viewType);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onBindViewHolder(ViewHolder holder, int position) {
                // Headers arrive already filled, so only positions past them are bound, after
                // removing the header offset.
                if (position >= mHeaders.size()) {
                    adapter.onBindViewHolder(holder, position - mHeaders.size());
                }
            }

            @Override
            public int getItemCount() {
                return mHeaders.size() + adapter.getItemCount();
            }
        };
        adapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Example: with 2 headers, a change at wrapped position 0 is reported at position
                // 2.
                wrapper.notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                wrapper.notifyItemMoved(fromPosition + mHeaders.size(), toPosition + mHeaders.size());
            }
        });
        super.setAdapter(wrapper);
    }
}
