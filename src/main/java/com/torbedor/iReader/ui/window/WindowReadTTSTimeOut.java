package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.ui.extension.view.listener.ListenerTTSTimeout;

/**
 * Timer of read aloud: a choice closes the panel and is told in minutes (0 is off).
 */
public class WindowReadTTSTimeOut extends WindowBase {
    private static final int[] MINUTES = {0, 15, 30, 60, 90};
    private int mTimeout;
    private ListenerTTSTimeout mListener;

    public WindowReadTTSTimeOut(Context context) {
        super(context);
    }

    public void init(int timeout) {
        mTimeout = timeout;
    }

    public void setListener(ListenerTTSTimeout listener) {
        mListener = listener;
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        LinearLayout row = new LinearLayout(getContext());
        for (final int minutes : MINUTES) {
            TextView item = new TextView(getContext());
            item.setText(minutes == 0 ? getContext().getString(R.string.readui_off)
                    : getContext().getString(R.string.readui_minutes, minutes));
            item.setGravity(Gravity.CENTER);
            item.setPadding(8, 24, 8, 24);
            item.setSelected(minutes == mTimeout);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onChangeTTSTimeout(minutes);
                    }
                    close();
                }
            });
            row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addButtom(row);
    }
}
