package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/** Holder of a row of the chapter selection list; the subclass builds the row into itemView. */
abstract class LinearItemHolder<T> {
    final LinearLayout itemView;

    LinearItemHolder(LinearLayout itemView, Context context) {
        this.itemView = itemView;
        itemView.setOrientation(LinearLayout.VERTICAL);
    }

    abstract void bind(LinearItemHolder holder, T bean);

    /** The chapter can be downloaded: bought or free. */
    abstract boolean isAccessible(T bean);
}
