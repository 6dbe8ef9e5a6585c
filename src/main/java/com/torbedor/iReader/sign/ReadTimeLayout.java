/*
 * A text view whose text is a string resource formatted with today's reading minutes.
 */
package com.torbedor.iReader.sign;

import android.content.Context;
import android.widget.TextView;

/**
 * Today's reading time in the bookshelf toolbar.
 */
public class ReadTimeLayout extends TextView {

	public ReadTimeLayout(Context context) {
		super(context);
	}

	public void setReadTimeText(int minutes) {
		// The minutes fill the format argument, and the whole text is replaced each time.
		setText(getResources().getString(com.torbedor.iReader.R.string.svc_read_time_today, minutes));
	}
}
