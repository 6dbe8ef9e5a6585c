/*
 * Adds a tappable accent-coloured text at the end of the settings row. setAttr fills the row's
 * right-side description and sets the button's text and click handler.
 */
package com.torbedor.iReader.ui.view.mine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

/**
 * 账户行：余额描述和右侧按钮（充值）
 */
public class AccountLineView extends ItemLineView {

    private TextView mButton;

    public AccountLineView(Context context) {
        this(context, null);
    }

    public AccountLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButton = new TextView(context);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mButton.setPadding(padding, 0, 0, 0);
        addView(mButton);
        onThemeChanged(true);
    }

    public void setAttr(String desc, String buttonText, View.OnClickListener buttonListener) {
        setRightText(desc);
        mButton.setText(buttonText);
        mButton.setOnClickListener(buttonListener);
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        super.onThemeChanged(isChanged);
        // The row's constructor calls onThemeChanged before this subclass creates mButton, so the
        // button is still null on that first call. This constructor calls it again once the button
        // exists.
        if (mButton != null) {
            mButton.setTextColor(ThemeManager.getInstance().getColor(R.color.color_common_text_accent));
        }
    }
}
