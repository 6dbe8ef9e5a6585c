/*
 * Builds the bookshelf edit-mode bottom toolbar by inflating its layout into itself, tagging each
 * action view with a number and sending every click through one shared listener to an
 * IBottomClickListener. A red dot on the "more" action stays visible until that action is first
 * clicked, and its hidden state is stored through SPHelper. Callers turn buttons on or off with a
 * recursive walk that sets the enabled flag on a view and all its descendants, and the walk keeps
 * the sort button enabled.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

import shelfedit.IBottomClickListener;

/**
 * 书架底部操作工具栏
 */
public class BottomRelativeLayout extends ThemeLinearLayout {
    private final String redPointKey = "key_more_red_point";
    private TextView countText;
    private View deleteLayout, moveLayout, addToBooklistLayout, detailLayout, moreLayout, redPoint, sortBookView;
    private IBottomClickListener bottomClickListener;

    /**
     * All six action views share this listener. Until setIBottomClickListener has supplied a
     * listener, clicks do nothing and the red dot is not cleared.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bottomClickListener != null) {
                bottomClickListener.onBottomClick(v);
                // 点击“更多”后隐藏红点并记录
                if (v == moreLayout && redPoint.getVisibility() == VISIBLE) {
                    redPoint.setVisibility(GONE);
                    SPHelper.getInstance().setBoolean(redPointKey, false);
                }
            }
        }
    };

    public BottomRelativeLayout(Context context) {
        super(context);
        initView(context);
    }

    public BottomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookshelf_bottom_bar_content, this);
        countText = (TextView) findViewById(R.id.tv_count);
        Util.setContentDesc(countText, "bookshelf_delete_num");

        deleteLayout = findViewById(R.id.tv_delete_layout);
        moveLayout = findViewById(R.id.tv_move_layout);
        sortBookView = findViewById(R.id.tv_sort_book);
        addToBooklistLayout = findViewById(R.id.tv_add_to_booklist_layout);
        detailLayout = findViewById(R.id.tv_detail_layout);
        moreLayout = findViewById(R.id.tv_more_layout);
        redPoint = findViewById(R.id.red_point);
        // A missing preference reads as true, so the dot shows on first run and stays hidden once
        // false has been stored.
        redPoint.setVisibility(SPHelper.getInstance().getBoolean(redPointKey, true) ? View.VISIBLE : View.GONE);

        // The listener receives the clicked view, so these tags let it tell the actions apart
        // without knowing their view ids.
        deleteLayout.setTag(1);
        moveLayout.setTag(2);
        sortBookView.setTag(12);
        addToBooklistLayout.setTag(6);
        detailLayout.setTag(3);
        moreLayout.setTag(5);

        deleteLayout.setOnClickListener(clickListener);
        moveLayout.setOnClickListener(clickListener);
        sortBookView.setOnClickListener(clickListener);
        addToBooklistLayout.setOnClickListener(clickListener);
        detailLayout.setOnClickListener(clickListener);
        moreLayout.setOnClickListener(clickListener);

        Drawable bg = APP.getResources().getDrawable(
                R.drawable.bookshelf_edit_del_bg);
        countText.setBackgroundDrawable(bg);
    }

    public void setIBottomClickListener(IBottomClickListener iBottomClickListener) {
        bottomClickListener = iBottomClickListener;
    }

    @SuppressLint("SetTextI18n")
    public void setDeleteCount(int count) {
        countText.setVisibility(GONE);
    }

    public void setViewBg(boolean isClickble) {
        setChildViewEnable(this, isClickble);
    }

    /**
     * Children are visited before the view itself is set. Reaching the sort child sets the shared
     * flag to true in this frame, so that child, any later siblings and this group are all
     * enabled. For example, setViewBg(false) still leaves the sort button usable.
     */
    public void setChildViewEnable(View view, boolean isClickble) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child.getId() == R.id.tv_sort_book)
                    isClickble = true;
                setChildViewEnable(child, isClickble);
            }
        }
        view.setEnabled(isClickble);
    }

    /**
     * Walks only the add-to-booklist subtree, so the other buttons keep their current state.
     */
    public void setBooklistEnable(boolean enable) {
        if (addToBooklistLayout != null)
            setChildViewEnable(addToBooklistLayout, enable);
    }

    /**
     * Enables the more action and everything inside it, whatever state the rest of the bar is in.
     */
    public void setMoreLayoutEnable () {
        setChildViewEnable(moreLayout, true);
    }
}
