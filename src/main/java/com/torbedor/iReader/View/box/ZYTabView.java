/*
 * Builds a horizontal row of text tabs from string resource ids and draws an optional bottom
 * divider plus a sliding indicator strip beneath them. buildTab creates the TextViews with
 * whatever colors and text size were set beforehand. onLayout gives each tab an equal share of the
 * width, and setIndexSelected recolors the old and new tab. The indicator's position lives
 * separately in selectedPosition and selectOffset, which updateSelectDive sets and dispatchDraw
 * turns into a strip blended between a tab and its right neighbour. Click handlers are attached by
 * setOnTabClickedListener and report the tapped tab's index.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingBarInterpolator;

/**
 * 头部Tab切换
 */
public class ZYTabView extends FrameLayout {

    // 当前选中index
    private int selectedIndex = 0;
    // 封装的view
    private TextView[] tabViews;
    // 数量
    private int tabCount = 0;
    // 选择文字大小
    private float tabTextSize = 15;
    // 位选择文字颜色
    private int unSelectedTabColor = APP.getResources().getColor(R.color.color_common_text_primary);
    // 选择文字颜色
    private int selectedTabColor = Util.getNightColor(APP.getResources().getColor(R.color.color_common_text_accent));
    // 设置分割线颜色
    private int divColor = 0;
    // 画笔
    private Paint divPaint;
    // 选中分割画笔
    private Paint selectPaint;
    // 分割线长度
    private int divLength = 1;
    //选中线的宽度
    private int selectDivWidth = APP.getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_line_width);
    //选中线的高度
    private int stripHeight = Util.dipToPixel(APP.getAppContext(),2);

    //选中线的偏移
    private float selectOffset = 1f;

    private SlidingBarInterpolator interpolator;
    /**
     * Tab the indicator starts from in dispatchDraw. Only updateSelectDive moves it, separately
     * from selectedIndex, which drives the text colors.
     */
    private int selectedPosition = 0;
    /**
     * Reused on every draw so dispatchDraw allocates no RectF per frame.
     */
    private RectF indicatorRect;

    public interface OnHeadTabClickedListener {
        void onTabClicked(int index, View view);
    }

    /**
     * Read at click time rather than captured by each handler, so the current listener is the one
     * notified.
     */
    private OnHeadTabClickedListener tabClickListener;

    public ZYTabView(Context context) {
        super(context);
        initPaint(context);
        indicatorRect = new RectF();
        interpolator = new SlidingBarInterpolator.AccelerateDecelerateSlidingInterpolator();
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


    public ZYTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
        indicatorRect = new RectF();
        interpolator = new SlidingBarInterpolator.AccelerateDecelerateSlidingInterpolator();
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

    public ZYTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
        indicatorRect = new RectF();
        interpolator = new SlidingBarInterpolator.AccelerateDecelerateSlidingInterpolator();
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

    /**
     * 初始化画笔
     *
     * @param context 上下文
     */
    private void initPaint(Context context) {
        // Runs after the field initializers, so the indicator paint takes the initial
        // selectedTabColor; later setSelectedTabColor calls do not recolor it.
        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(selectedTabColor);
    }

    /**
     * 刷新选中线
     *
     * @param index         子图index
     * @param selectOffsetf 子图的偏移
     */
    public void updateSelectDive(int index, float selectOffsetf) {
        // With offset 0 the indicator sits under tab index, and with 1 under index + 1;
        // dispatchDraw blends between the two.
        selectedPosition = index;
        selectOffset = selectOffsetf;
        // Schedules a redraw on the next animation frame rather than drawing now, so several
        // updates within one frame lead to one draw.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 创建所有子控件
     *
     * @param showTextResourceId 子控件显示的字符串集合
     */
    public void buildTab(int[] showTextResourceId) {
        // Null or empty input returns early and leaves any existing tabs and tabCount untouched.
        if (showTextResourceId == null || showTextResourceId.length == 0)
            return;
        tabCount = showTextResourceId.length;
        tabViews = new TextView[tabCount];
        Context mContext = getContext();
        // Colors and text size are read here as each tab is created, so their setters must run
        // before buildTab to affect these tabs.
        for (int i = 0; i < tabCount; i++) {
            tabViews[i] = new TextView(mContext);
            tabViews[i].setText(showTextResourceId[i]);
            tabViews[i].setTextSize(tabTextSize);
            // Only the tab at selectedIndex starts in the selected color; the others start
            // unselected.
            if (selectedIndex == i) {
                tabViews[i].setTextColor(selectedTabColor);
            } else {
                tabViews[i].setTextColor(unSelectedTabColor);
            }
            // Caps the width at six ems, so long labels reach the middle ellipsis below instead of
            // growing.
            tabViews[i].setMaxEms(6);
            tabViews[i].setSingleLine();
            //设置字符串在中间省略
            tabViews[i].setEllipsize(TextUtils.TruncateAt.MIDDLE);
            tabViews[i].setGravity(Gravity.CENTER);
            tabViews[i].setBackgroundResource(R.drawable.bg_water_wave_rectangle);
            // Children are added in tab order, so child index equals tab index, which dispatchDraw
            // relies on through getChildAt.
            addView(tabViews[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setSelectedTabColor(int color) {
        // Used only by later buildTab and setIndexSelected calls; existing tab colors and the
        // indicator paint keep their current color.
        selectedTabColor = color;
    }

    /**
     * 设置选中线的n颜色
     *
     * @param color
     */
    public void setSelectPaintColor(int color) {
        selectPaint.setColor(color);
    }

    /**
     * 设置tab字体大小
     *
     * @param textSize 字体大小
     */
    public void setTabTextSize(int textSize) {
        // Affects only tabs created by a later buildTab call.
        tabTextSize = textSize;
    }

    /**
     * 没有选中时候的颜色
     *
     * @param color
     */
    public void setUnSelectedTabColor(int color) {
        // Used only when a later buildTab or setIndexSelected colors a tab.
        unSelectedTabColor = color;
    }

    /**
     * 设置点中线的宽度
     *
     * @param width
     */
    public void setSelectDivWith(int width) {
        // Read on each draw; a wider strip starts further left, so it stays centered on the tab.
        this.selectDivWidth = width;
    }

    /**
     * 设置tab点击回调
     *
     * @param listener
     */
    public void setOnTabClickedListener(OnHeadTabClickedListener listener) {
        tabClickListener = listener;
        // Must run after buildTab: before that there are no tabs, and only the listener field is
        // stored with no click handlers attached.
        if (tabViews == null)
            return;
        for (int i = 0; i < tabCount; i++) {
            // Each tab carries its own index in a tag, so every tab can use the same kind of
            // handler.
            tabViews[i].setTag(R.id.tag_key, i);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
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

                    // Unboxes the index stored in the tag when the handlers were attached.
                    int index = (Integer) v.getTag(R.id.tag_key);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClicked(index, v);
                    }
                }
            });
        }
    }

    /**
     * 设置分割线颜色
     *
     * @param color int
     */
    public void setDivColor(int color) {
        divColor = color;
        // A color of 0 means no divider: the paint is only created for a nonzero color, and
        // dispatchDraw skips the divider while divColor is 0.
        if (divColor != 0) {
            divPaint = new Paint();
            divPaint.setColor(color);
        }
    }

    public void setIndexSelected(int index) {
        // Passing the current index changes nothing. The index must lie within the built tabs,
        // since both array accesses are unchecked. Only text colors change; the indicator stays
        // where updateSelectDive last put it.
        if (selectedIndex != index) {
            tabViews[selectedIndex].setTextColor(unSelectedTabColor);
            selectedIndex = index;
            tabViews[selectedIndex].setTextColor(selectedTabColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the divider and the indicator appear on top of the tab
        // backgrounds.
        super.dispatchDraw(canvas);
        // 绘制最下面的分割线
        if (divColor != 0) {
            if (divPaint == null) {
                divPaint = new Paint();
                divPaint.setColor(divColor);
            }
            // Full-width bar divLength pixels tall along the bottom edge.
            canvas.drawRect(0, getMeasuredHeight() - divLength, getWidth(), getMeasuredHeight(), divPaint);
        }

        //左右view
        View curView = getChildAt(selectedPosition);
        // Moves the left edge so a strip selectDivWidth wide is centered on the tab, e.g. left 0,
        // width 100, strip 40 gives 0 - (40 - 100) / 2 = 30. At least one child must exist, since
        // getChildAt returns null for a missing index.
        int leftCurView = curView.getLeft() - (selectDivWidth - curView.getWidth()) / 2;
        int leftLastView = leftCurView;
        // The last tab has no right neighbour, so there the indicator stays under it whatever the
        // offset.
        if (selectedPosition < getChildCount() - 1) {
            View rightView = getChildAt(selectedPosition + 1);
            leftLastView = rightView.getLeft() - (selectDivWidth - rightView.getWidth()) / 2;
        }

        int wl = leftCurView;
        if (selectedPosition < getChildCount() - 1) {
            // Linear blend between the two centered positions, e.g. neighbour left 130, current
            // 30, offset 0.5 gives 0.5 * (130 - 30) + 30 = 80, so wr = 120.
            wl = (int) (selectOffset * (leftLastView - leftCurView) + leftCurView);

        }
        int wr = wl + selectDivWidth;
        // The strip occupies the bottom stripHeight pixels and is drawn over the divider.
        indicatorRect.set(wl, getMeasuredHeight() - stripHeight, wr, getMeasuredHeight());
        canvas.drawRoundRect(indicatorRect, 3, 3, selectPaint);
    }

    /**
     * 设置线的长度
     *
     * @param length 线的长度
     */
    public void setDivLenght(int length) {
        // Read on the next draw; it sets the divider's height in pixels, because dispatchDraw uses
        // it as the distance up from the bottom edge.
        divLength = length;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ignores the children's measured widths and splits the width evenly. tabCount must be
        // nonzero and tabViews built, so buildTab must have added tabs before layout.
        int x = 0;
        //控件高度
        int divHeight = getMeasuredHeight();
        //单个view宽度
        int everyWidth = getMeasuredWidth() / tabCount;
        for (int i = 0; i < tabCount; i++) {
            // Top is set from the tab's measured height to center it; the bottom always reaches
            // the full view height.
            tabViews[i].layout(x, (divHeight - tabViews[i].getMeasuredHeight()) / 2, x + everyWidth, divHeight);
            x += everyWidth;
        }
    }
}
