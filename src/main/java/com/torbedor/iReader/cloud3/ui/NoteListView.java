/*
 * Draws a pinned date header over a ListView whose adapter is a NoteListAdapter. After the normal
 * draw, dispatchDraw finds the first visible child tagged as a label row and uses its height as
 * the header height. It then fills the header's date from the first visible item and draws the
 * header at the top, shifted up as the next label row pushes into it.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * @Description 笔记头部分类显示
 * 
 */
public class NoteListView extends ListView{

	private LayoutInflater inflater = null;
	private View headerView;
	private int headerHeight = -1;
	private int top;
	private int right;
	private int bottom;
	private int left;
	private int scrollOffset; 
	private int headerTop;
	private NoteListAdapter adapter;
	private TextView dateView;
	private LocalIdeaBean currentBean;	
	
	public NoteListView(Context context) {
		super(context);
		initHeader(context);
	}

	public NoteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	public NoteListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHeader(context);
	}
	
	@SuppressLint("InflateParams")
	private void initHeader(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.cloud_note_book_list_item_label, null);
		dateView = (TextView) headerView.findViewById(R.id.cloudnoteDate);
		Drawable drawable = context.getResources().getDrawable(R.drawable.note_tittle);
		drawable.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color2),
				PorterDuff.Mode.SRC_ATOP);
		dateView.setBackgroundDrawable(drawable);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = getChildCount();
		if (count> 1) {
			try {
				View mTempView = null;
				adapter = (NoteListAdapter) getAdapter();
				int postion = getFirstVisiblePosition();				
				currentBean = (LocalIdeaBean) adapter.getItem(postion);

				for (int i = 0; i < count; i++) {
					View child = getChildAt(i);
					if (child.getTag() instanceof NoteListAdapter.NoteLabelHolder) {
						mTempView = child;
						// headerHeight is a field, so when no label row is in view it keeps the
						// height from an earlier frame.
						headerHeight = child.getMeasuredHeight();
						break;
					}
				}
				left = getLeft() + getLeftPaddingOffset();
				top = getTop() + getTopPaddingOffset();
				right = getRight() - getRightPaddingOffset();
				bottom = top + headerHeight;
				scrollOffset = 0;
				headerTop = 0;
				if (mTempView != null) {
					headerTop = mTempView.getTop();
				}
				// Only a label row partly inside the header band moves the header. With
				// headerHeight 60 and the row's top at 40, scrollOffset is -20 and the header is
				// drawn 20 px higher. A top of 0, or of 60 or more, leaves the header in place.
				if (headerTop > 0 && headerTop < headerHeight) {
					scrollOffset = headerTop - headerHeight;
				}
				if(null != currentBean)
					dateView.setText(Util.getyyyy_MM_dd(currentBean.style));
				// At the start of the list, with the first label row below the top edge, no pinned
				// header is drawn.
				if (postion == 0 && headerTop > 0) {
					return;
				}

				headerView.measure(right - left, headerHeight);
				headerView.layout(left, top, right, bottom);
				canvas.save();
				canvas.translate(0, scrollOffset);
				headerView.draw(canvas);
				canvas.restore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
