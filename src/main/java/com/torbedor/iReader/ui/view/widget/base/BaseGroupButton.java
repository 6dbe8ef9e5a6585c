/*
 * Base for a row whose buttons sit in buttonLayout and are created by a subclass in show. The
 * shared click listener calls selectChild to check the tapped CompoundButton and uncheck the rest.
 * It then stores the index in selectedIndex and reports the item text, the index and the value
 * bound by setItemValue.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.torbedor.iReader.ui.extension.view.listener.OnEventListener;

/**
 * Row of buttons built from a string array; a click checks that button only and reports it with
 * the value bound to it.
 */
public abstract class BaseGroupButton extends LinearLayout {
    protected LinearLayout buttonLayout;
    protected CharSequence[] itemTexts;
    protected int selectedIndex;
    protected OnEventListener listener;
    private Object[] itemValues;

    protected View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view that is not a child of buttonLayout gets -1 and changes nothing.
            int index = selectChild(v);
            if (index >= 0) {
                selectedIndex = index;
                if (listener != null) {
                    // itemTexts is indexed by child position, so texts and children must line up
                    // one to one.
                    listener.onGroupItemClick(BaseGroupButton.this, itemTexts[index], index, getCallbackData());
                }
            }
        }
    };

    public BaseGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void show(int ids);

    public void setBackgroundResourceId(int resId) {
        setBackgroundResource(resId);
    }

    public void setItemValue(Object[] values) {
        itemValues = values;
    }

    public void setCompoundChangeListener(OnEventListener listener) {
        this.listener = listener;
    }

    protected Object getCallbackData() {
        // Null when no values are set or the index falls outside them. For example, three buttons
        // with two values give null for the third.
        return itemValues != null && selectedIndex >= 0 && selectedIndex < itemValues.length ? itemValues[selectedIndex] : null;
    }

    /**
     * Checks v and unchecks the others; -1 when v is not a button of the row.
     */
    protected int selectChild(View v) {
        int index = -1;
        for (int i = 0; i < buttonLayout.getChildCount(); i++) {
            View child = buttonLayout.getChildAt(i);
            if (child == v) {
                index = i;
            }
            // A child that is not a CompoundButton can still be matched and reported, but it is
            // never checked.
            if (child instanceof CompoundButton) {
                ((CompoundButton) child).setChecked(child == v);
            }
        }
        return index;
    }
}
