package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.torbedor.iReader.R;

/** The delete bar under a list in manage mode; it shows how many entries are checked. */
public class DeleteView extends TextView {

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(getResources().getColor(R.color.theme_red_font_color));
        setDeleteCount(0);
    }

    /** With nothing checked the bar takes no taps. */
    public void setDeleteCount(int count) {
        setText(getResources().getString(R.string.download_delete_count, count));
        setEnabled(count > 0);
        setAlpha(count > 0 ? 1f : 0.5f);
    }
}
