/*
 * Builds a settings row that pairs a title label with a toggle switch and passes switch changes to
 * an optional ListenerCheck. The layout is inflated into the row, then the label and switch are
 * picked up by child position. setTitle or setTitleId must run before the row reacts to taps,
 * because only they attach the background, the row click that flips the switch, and the switch
 * listener that forwards changes. The base view's subject colour is applied to the label at init
 * and again whenever setSubjectColor is called.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.View.box.listener.ListenerCheck;
import com.torbedor.iReader.ui.extension.view.SwitchButton;
import styles.PluginStyles.SeekbarStyleable;

public class Line_CheckBox extends ABSPluginView {

    private TextView textView;
    private SwitchButton switchButton;
    private ListenerCheck checkListener;

    /**
     * Makes the whole row a tap target: a tap anywhere inverts the switch's current state.
     */
    private OnClickListener toggleClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switchButton.setChecked(!switchButton.isChecked(), true);
        }
    };

    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes are dropped while no listener is set. The row itself, not the inner switch,
            // is passed so that one handler can tell several rows apart.
            if (checkListener != null) {
                checkListener.onCheck(Line_CheckBox.this, isChecked);
            }
        }
    };

    public Line_CheckBox(Context context) {
        this(context, null);
    }

    public Line_CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        // The layout is attached to this row before the base init runs, and the lookups below
        // depend on its order: child 0 must be the TextView and child 1 the SwitchButton, or the
        // casts fail.
        APP.getLayoutInflater(context).inflate(R.layout.plugin_view_check_line, this, true);

        super.init(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, SeekbarStyleable.pluginAttrs);

        textView = (TextView) getChildAt(0);
        switchButton = (SwitchButton) getChildAt(1);
        // A colour of 0 means none was configured, so the label keeps the colour from its layout.
        if (mSubjectColor != 0) {
            textView.setTextColor(mSubjectColor);
        }

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        typedArray.recycle();

    }

    public void setTitle(String titls) {
        // Binding happens here rather than in init, so a row whose label is only set through
        // setText or setTextId never gets the click toggle, the switch listener or the background.
        bindListeners();
        textView.setText(titls);
    }

    public void setTitleId(int titleId) {
        bindListeners();
        textView.setText(titleId);
    }

    private void bindListeners() {

        // A background id of 0 leaves the current background in place.
        if (mBackgroundId != 0) {
            setBackgroundResource(mBackgroundId);
        }

        switchButton.setOnCheckedChangeListener(checkChangeListener);
        setOnClickListener(toggleClickListener);
    }

    public void setIcon(int resId) {
        // An id of 0 leaves any existing icon. Otherwise the bitmap is loaded through VolleyLoader
        // and given bounds equal to its own pixel size, which setCompoundDrawables needs because
        // it does not size the drawable itself.
        if (resId != 0) {
            Bitmap bitmap = VolleyLoader.getInstance().get(getContext(), resId);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            textView.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextId(int id) {
        textView.setText(id);
    }

    public void setChecked(boolean isOn) {
        switchButton.setChecked(isOn);
    }

    public void setCheckBackground(int resId) {
    }

    public void setListenerCheck(ListenerCheck click) {
        checkListener = click;
    }

    @Override
    public void setSubjectColor(int color) {
        // The base call may change mSubjectColor, and the label is recoloured only when the result
        // is non-zero.
        super.setSubjectColor(color);
        if (mSubjectColor != 0) {
            textView.setTextColor(mSubjectColor);
        }

    }

    public boolean isChecked() {
        return switchButton.isChecked();
    }

}
