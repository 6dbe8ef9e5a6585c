package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;

/**
 * Page turn panel: the turn effects (tagged with their effect value) and the reading tools
 * (tagged "TTS", "AUTO", "SCREEN", "PROTECT_EYES", "FULL_SCREEN_FLIP", "SETTING").
 */
public class WindowReadType extends WindowBase {
    private static final int[] EFFECTS = {0, 1, 5, 3};
    private static final int[] EFFECT_NAMES = {R.string.readui_effect_none, R.string.readui_effect_slide,
            R.string.readui_effect_page, R.string.readui_effect_scroll};
    private LinearLayout mEffectRow;
    private LinearLayout mToolRow;
    private LinearLayout mToolRow2;
    private TextView mScreenItem;
    private TextView mEyeItem;
    private TextView mFlipItem;
    private View.OnClickListener mReadTypeListener;
    private View.OnClickListener mToolListener;
    private View.OnLongClickListener mLongClickListener;

    public WindowReadType(Context context) {
        super(context);
        mEffectRow = new LinearLayout(context);
        for (int i = 0; i < EFFECTS.length; i++) {
            TextView item = item(mEffectRow, context.getString(EFFECT_NAMES[i]), Integer.valueOf(EFFECTS[i]));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mReadTypeListener != null) {
                        mReadTypeListener.onClick(v);
                    }
                }
            });
        }
        mToolRow = new LinearLayout(context);
        mToolRow2 = new LinearLayout(context);
        item(mToolRow, context.getString(R.string.readui_tts), "TTS");
        item(mToolRow, context.getString(R.string.readui_auto_scroll), "AUTO");
        mScreenItem = item(mToolRow, "", "SCREEN");
        mEyeItem = item(mToolRow2, context.getString(R.string.readui_eye_protect), "PROTECT_EYES");
        mFlipItem = item(mToolRow2, context.getString(R.string.readui_full_screen_flip), "FULL_SCREEN_FLIP");
        item(mToolRow2, context.getString(R.string.op_go_to_settings), "SETTING");
        for (int i = 0; i < 6; i++) {
            View tool = (i < 3 ? mToolRow : mToolRow2).getChildAt(i % 3);
            tool.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mToolListener != null) {
                        mToolListener.onClick(v);
                    }
                }
            });
            tool.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mLongClickListener != null && mLongClickListener.onLongClick(v);
                }
            });
        }
    }

    private TextView item(LinearLayout row, String text, Object tag) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTag(tag);
        item.setGravity(Gravity.CENTER);
        item.setPadding(8, 24, 8, 24);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.setCompoundDrawablePadding(4);
        row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        addContent(mButtomLayout);
    }

    /** Puts the panel's rows into parent, for a window that shows this panel inside its own. */
    void addContent(LinearLayout parent) {
        if (mEffectRow.getParent() == null) {
            parent.addView(mEffectRow);
            parent.addView(mToolRow);
            parent.addView(mToolRow2);
        }
    }

    public void setOnReadTypeClickListener(View.OnClickListener listener) {
        mReadTypeListener = listener;
    }

    /** Listener of the tool items. */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mToolListener = listener;
    }

    public void setOnViewLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setPageItemSelector(View selected) {
        for (int i = 0; i < mEffectRow.getChildCount(); i++) {
            View item = mEffectRow.getChildAt(i);
            item.setSelected(item == selected);
        }
    }

    public void setPageItemSelector(int effect) {
        setPageItemSelector(mEffectRow.findViewWithTag(Integer.valueOf(effect)));
    }

    public void setEyeProctectBg(int resId) {
        mEyeItem.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void setFullScreenNextPage(int resId) {
        mFlipItem.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    /** The screen item offers the other orientation: its icon and text. */
    public void setAdjustScreenStatus(boolean isPortrait, int iconRes, String text) {
        mScreenItem.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        mScreenItem.setText(text);
    }
}
