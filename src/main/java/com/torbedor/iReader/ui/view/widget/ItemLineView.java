/*
 * Builds the row in code from left to right: an optional icon, a title, a hidden red dot, and
 * right-aligned text that takes the remaining width. The icon and title come from the layout's
 * Android src and text attributes. setChecked adds a switch at the end on first use. Row clicks
 * and user toggles of that switch both go to one OnItemListener. Text colours come from
 * ThemeManager and are reapplied through onThemeChanged.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * “我的”页的一行：图标、标题、红点、右侧文字，设置选中状态后右侧是开关。
 * 标题与图标取布局中的android:text、android:src
 */
public class ItemLineView extends LinearLayout implements OnThemeChangedListener {

    /**
     * The standard Android attribute namespace, so the row can read src and text from layout XML
     * without declaring attributes of its own.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    protected TextView mTitleView;
    protected TextView mRightView;
    private View mRedPoint;
    private Switch mSwitch;
    private OnItemListener mListener;

    public interface OnItemListener extends View.OnClickListener {
        void onItemCheckedChanged(View view, boolean isChecked);
    }

    public ItemLineView(Context context) {
        this(context, null);
    }

    public ItemLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Without attributes or a src, no icon view is added.
        int icon = attrs == null ? 0 : attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (icon != 0) {
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icon);
            // The icon is one and a half times the 16 dp padding, i.e. 24 dp square. The dot below
            // is 8 dp.
            addView(iconView, new LayoutParams(padding * 3 / 2, padding * 3 / 2));
        }
        mTitleView = new TextView(context);
        mTitleView.setPadding(padding / 2, 0, padding / 2, 0);
        if (attrs != null) {
            int text = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            // A resource id is resolved to its string. Otherwise the literal value is used, which
            // is null when the attribute is absent.
            mTitleView.setText(text != 0 ? context.getString(text) : attrs.getAttributeValue(ANDROID_NS, "text"));
        }
        addView(mTitleView);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE8554D);
        mRedPoint = new View(context);
        mRedPoint.setBackgroundDrawable(dot);
        mRedPoint.setVisibility(GONE);
        addView(mRedPoint, new LayoutParams(padding / 2, padding / 2));
        mRightView = new TextView(context);
        mRightView.setGravity(Gravity.RIGHT);
        // Zero width with weight 1 makes the right text take the leftover width. This pushes the
        // switch, added later, to the row's end.
        addView(mRightView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        onThemeChanged(true);
    }

    public void setOnItemListener(OnItemListener listener) {
        mListener = listener;
        // OnItemListener extends OnClickListener, so the same object also receives clicks on the
        // whole row.
        setOnClickListener(listener);
    }

    public void setRedPoint(boolean show) {
        mRedPoint.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightText(String text) {
        mRightView.setText(text);
    }

    /**
     * 第一次调用时在行尾加上开关
     */
    public void setChecked(boolean checked, boolean anim) {
        if (mSwitch == null) {
            mSwitch = new Switch(getContext());
            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed separates a user's toggle from setChecked calls made in code, so
                    // changes made by code are not reported back.
                    if (mListener != null && buttonView.isPressed()) {
                        mListener.onItemCheckedChanged(ItemLineView.this, isChecked);
                    }
                }
            });
            addView(mSwitch);
        }
        mSwitch.setChecked(checked);
        if (!anim) {
            // Jumps straight to the new state without the thumb's slide.
            mSwitch.jumpDrawablesToCurrentState();
        }
    }

    /**
     * 回到初始状态：不显示红点
     */
    public void resetState() {
        setRedPoint(false);
    }

    /**
     * 点击后红点消失
     */
    public void onItemClicked() {
        setRedPoint(false);
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        mTitleView.setTextColor(ThemeManager.getInstance().getColor(R.color.color_common_text_primary));
        mRightView.setTextColor(ThemeManager.getInstance().getColor(R.color.color_dark_text_secondary));
    }
}
