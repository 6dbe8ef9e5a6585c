/*
 * Draws a horizontal tab row with a colored indicator line beneath it that slides to the tapped
 * tab. buildTabs and buildTabsWithIndex each inflate one weighted item per Aliquot, tag it with
 * its index and add the row, followed by an indicator one tab wide. buildTabs also adds a
 * full-width divider. Taps go through tabClickListener to switchTab, which animates the indicator,
 * and then to the ListenerSwitchTab. One of the build methods must run before switchTab, because
 * switchTab uses the indicator they create.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.LineSwitchHLinearLayout;

import java.util.ArrayList;

public class HLineSwitchAnimation extends LinearLayout {

    /**
     * Height in pixels of the indicator and the divider. Field initializers run after the
     * LinearLayout constructor, so getContext is available here. setLineHeight must be called
     * before building for a new height to take effect.
     */
    private int lineHeight = Util.dipToPixel(getContext(), 2); //默认2dp

    /**
     * Tab the indicator was last animated to.
     */
    private int selectedIndex;
    /**
     * Tab at which the indicator sits in the layout. Only buildTabsWithIndex sets it, and
     * switchTab measures its animation offsets from it.
     */
    private int lastIndex;
    private ImageView indicator;
    private LineSwitchHLinearLayout.ListenerSwitchTab tabListener;

    public HLineSwitchAnimation(Context context) {
        super(context);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public HLineSwitchAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }
    public void buildTabs(ArrayList<Aliquot> aliquots, int indicatorColor, boolean isScreenPortrait) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Every tab shares these params, 50dp tall with weight 1, so the tabs split the width
        // equally.
        LayoutParams lContent = new LayoutParams(
        		LayoutParams.FILL_PARENT, Util.dipToPixel(getContext(), 50));

        final LinearLayout smallContainer = new LinearLayout(getContext());
        lContent.weight = 1;
        lContent.gravity = Gravity.CENTER;
        smallContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A null or empty list adds no tabs, and the indicator-width division below then throws
        // ArithmeticException.
        final int size = (aliquots == null ? 0 : aliquots.size());
        for (int i = 0; i < size; i++) {
            Aliquot aliquot = aliquots.get(i);
            FrameLayout itemContainer = (FrameLayout) inflater.inflate(R.layout.h_scroll_animation, null);
            TextView itemText = (TextView) itemContainer.findViewById(R.id.scroll_h_item);

            // Empty content, a zero background or a zero color leaves the inflated layout's
            // default.
            if(!TextUtils.isEmpty(aliquot.mContent)) {
            	itemText.setText(aliquot.mContent);
            }
            if(aliquot.mBackgroundId != 0) {
            	itemText.setBackgroundResource(aliquot.mBackgroundId);
            }
            if(aliquot.mAliquotColor != 0) {
            	itemText.setTextColor(aliquot.mAliquotColor);
            }

            // The tag holds the index that tabClickListener passes to switchTab.
            itemContainer.setTag(i);
            itemContainer.setOnClickListener(tabClickListener);
            smallContainer.addView(itemContainer, lContent);
        }

        LayoutParams lHTabs = new LayoutParams(
        		LayoutParams.FILL_PARENT,
        		LayoutParams.WRAP_CONTENT);
        addView(smallContainer, lHTabs);

        indicator = new ImageView(getContext());

        // Indicator width is the screen width divided by the tab count, so 1080 pixels and 4 tabs
        // give 270. The indicator starts over tab 0, matching selectedIndex and lastIndex, which
        // keep their default 0 here.
        int screenWidth = DeviceInfor.DisplayWidth(APP.getAppContext());
        LinearLayout.LayoutParams lIndicator = new LinearLayout.LayoutParams(
                screenWidth / size, lineHeight);
        //负边距使指示线上移，与标签区域重叠
        lIndicator.topMargin = -Util.dipToPixel(getContext(), 2);
        indicator.setLayoutParams(lIndicator);
        indicator.setBackgroundColor(indicatorColor);
        addView(indicator, lIndicator);
        //全局分割线

        addDivider(screenWidth);
    }

    /**
     * Added last, so it sits below the indicator, which overlaps the tab row through its negative
     * top margin.
     */
    private void addDivider(int screenWidth){
        //此时dpi 转像素不再转
        LayoutParams lDivide = new LayoutParams(
                screenWidth, lineHeight);
        View baseLine = new View(getContext());
        baseLine.setBackgroundColor(getResources().getColor(R.color.menu_setting_divider));
        baseLine.setLayoutParams(lDivide);
        addView(baseLine,lDivide);
    }

    public void buildTabsWithIndex(ArrayList<Aliquot> aliquots, int indicatorColor, int initIndex) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Unlike buildTabs, tab height wraps its content, the width comes from display metrics,
        // and no divider is added.
        LayoutParams lContent = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);

        final LinearLayout smallContainer = new LinearLayout(getContext());
        lContent.weight = 1;
        lContent.gravity = Gravity.CENTER;
        smallContainer.setOrientation(LinearLayout.HORIZONTAL);

        final int size = (aliquots == null ? 0 : aliquots.size());
        for (int i = 0; i < size; i++) {
            Aliquot aliquot = aliquots.get(i);
            FrameLayout itemContainer = (FrameLayout) inflater.inflate(R.layout.h_scroll_animation, null);
            TextView itemText = (TextView) itemContainer.findViewById(R.id.scroll_h_item);

            if(!TextUtils.isEmpty(aliquot.mContent)) {
                itemText.setText(aliquot.mContent);
            }
            if(aliquot.mBackgroundId != 0) {
                itemText.setBackgroundResource(aliquot.mBackgroundId);
            }
            if(aliquot.mAliquotColor != 0) {
                itemText.setTextColor(aliquot.mAliquotColor);
            }

            itemContainer.setTag(i);
            itemContainer.setOnClickListener(tabClickListener);
            smallContainer.addView(itemContainer, lContent);
        }

        LayoutParams lHTabs = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(smallContainer, lHTabs);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        indicator = new ImageView(getContext());
        LinearLayout.LayoutParams lIndicator = new LinearLayout.LayoutParams(
        		dm.widthPixels / size, lineHeight);
        lIndicator.topMargin = -Util.dipToPixel(getContext(), 2);
        
        // An index past the end is clamped to the last tab; a negative index is not clamped.
        initIndex = initIndex >= size ? size - 1 : initIndex;
        // Places the indicator over the initial tab in the layout: 1080 pixels, 4 tabs and index 2
        // give 270 * 2 = 540.
        lIndicator.leftMargin = dm.widthPixels / size * initIndex;
        // Both start at initIndex, so the first switchTab animates from the indicator's laid-out
        // position.
        selectedIndex = lastIndex = initIndex;
        indicator.setLayoutParams(lIndicator);
        indicator.setBackgroundColor(indicatorColor);
        addView(indicator, lIndicator);

    }

    private OnClickListener tabClickListener = new OnClickListener() {
        {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public void onClick(View v) {
            // switchTab runs first so that the listener receives the updated selectedIndex.
            switchTab((Integer) v.getTag());
            if (tabListener != null) {
                tabListener.onSwitchTab(selectedIndex);
            }
        }
    };

    public void setListenerSwitchTab(LineSwitchHLinearLayout.ListenerSwitchTab tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * Moves the indicator with a TranslateAnimation instead of changing its layout, so offsets are
     * relative to lastIndex. With a width of 270 and lastIndex 0, going from tab 1 to tab 3
     * animates x from 270 to 810.
     */
    public synchronized void switchTab(int selectedIndex) {

        // The measured width is zero before the first layout pass, and the animation then moves
        // nothing.
        int imageViewWidth = indicator.getMeasuredWidth();
        Animation animaIn = new TranslateAnimation(
                (this.selectedIndex - lastIndex)* imageViewWidth,
                (selectedIndex - lastIndex)* imageViewWidth, 0, 0);
        // Updated only after the animation bounds are computed, because the start offset needs the
        // previous selection.
        this.selectedIndex = selectedIndex;
        // Keeps the indicator at its end position after the 300 ms run; without this, the view
        // would return to its layout position.
        animaIn.setFillAfter(true);
        animaIn.setDuration(300);
        indicator.startAnimation(animaIn);
    }
}
