/*
 * TextView that, when a left compound drawable is set, shifts all of its drawing so that icon and
 * text sit centered together; without one it draws normally.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 左侧图标和文字一起居中的TextView
 */
public class ViewCenterDrawableTV extends TextView {

    public ViewCenterDrawableTV(Context context) {
        super(context);
    }

    public ViewCenterDrawableTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        if (left != null) {
            // Content width is the text width plus the icon width plus the gap between them.
            float width = getPaint().measureText(getText().toString()) + left.getIntrinsicWidth() + getCompoundDrawablePadding();
            canvas.save();
            // E.g. a 300px view with 120px of content and paddingLeft 20 shifts by (300-120)/2-20
            // = 70px, since the stock draw already starts at the left padding.
            canvas.translate((getWidth() - width) / 2 - getPaddingLeft(), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
