package com.torbedor.iReader.thirdplatform.barcode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title of the scanner pages' top bar.
 */
public class TitleTextView extends TextView {

	public TitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
