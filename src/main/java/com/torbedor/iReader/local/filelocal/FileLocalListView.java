/*
 * A ListView that, when the sort type is 2, draws a sticky label across its top showing the title
 * of the first visible item. A single tap inside the label's height then fires a LabelCallback.
 * dispatchDraw takes the label height from the first child tagged with a
 * FileLocalAdapter.ItemHolder, and uses that child's top to push the label up as the child nears
 * it. setListenerLabelCall installs a gesture detector that records the coordinates of each touch,
 * which getDownX and getRawDownY expose. Drawing the label expects the adapter to be a
 * FileLocalAdapter.
 */
package com.torbedor.iReader.local.filelocal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.tools.LOG;

import app.bookfile.LabelCallback;

public class FileLocalListView extends ListView{
	private FileLocalAdapter adapter;
	private FileItem currentItem; //首个可见项对应的条目
	public LabelCallback labelCall;
	private TouchGestureDetector gestureDetector;
	private LayoutInflater inflater = null;
	private View labelView;
	private TextView labelText;
	private int downX;
	private int downY;
	private int rawDownY;
	/**
	 * Stays -1 until dispatchDraw finds an ItemHolder-tagged child, then keeps the last measured
	 * height; onSingleTapUp also reads it for the tap band.
	 */
	private int labelHeight = -1;
	private int labelTop; //标注顶部的位置
	private int labelLeft; //标注左侧的位置
	private int labelRight; //标注右侧的位置
	private int labelBottom; //标注底部的位置
	private int labelOffset; //标注移动的距离
	private int stickyTop; //首个标题项的顶部，小于标注高度时标注会向上移动
	/**
	 * Only 2 enables label drawing and the label tap; the default 0 leaves a plain list.
	 */
	private int sortType;

	public FileLocalListView(Context context) {
		super(context);
		initView(context);
	}

	public FileLocalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FileLocalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and never added to the hierarchy; it is measured, laid out and
		// drawn by hand in dispatchDraw.
		labelView = inflater.inflate(R.layout.file_browser_label_listview_layout, null);
		labelText = (TextView) labelView.findViewById(R.id.file_list_label_text);
	}
	
	public int getDownX() {
		return downX;
	}

	public int getRawDownY() {
		return rawDownY;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawing after super puts the label on top of the rows; nothing is drawn in other sort
		// modes or with no children.
		if (sortType != 2 || getChildCount() <= 0) {
			return;
		}

		// Any exception, such as a failed adapter cast, is printed and the frame is left without a
		// label.
		try {
		View mTempView = null;
		adapter = (FileLocalAdapter) getAdapter();
		int postion = getFirstVisiblePosition();//获取首个可见项索引
		currentItem = adapter.getFileItem(postion);//获得子项
		int count = getChildCount();
		// Only the first ItemHolder-tagged child counts; its height becomes the label height and
		// its top becomes stickyTop.
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getTag() instanceof FileLocalAdapter.ItemHolder) {
				mTempView = child;
				labelHeight = child.getMeasuredHeight();
				break;
			}
		}
		labelLeft = getLeft() + getLeftPaddingOffset();
		labelTop = getTop() + getTopPaddingOffset();
		labelRight = getRight() - getRightPaddingOffset();
		labelBottom = labelTop + labelHeight;
		labelOffset = 0;
		
		stickyTop = 0;
		if (null != mTempView)
			stickyTop = mTempView.getTop();
		// 下一个标题项顶到固定标注时，把标注向上推开
		if (stickyTop > 0 && stickyTop < labelHeight) {
			// With labelHeight 60 and stickyTop 20, the offset is -40, so the label is drawn 40 px
			// higher and its bottom meets the incoming header's top.
			labelOffset = stickyTop - labelHeight;
		}

		if (currentItem != null)
			labelText.setText(currentItem.mTitle);

		// At position 0 with the header still below the top edge, the real header is visible, so
		// no copy is drawn.
		if (postion == 0 && stickyTop > 0) {
			return;
		}
		labelView.measure(labelRight - labelLeft, labelHeight);
		labelView.layout(labelLeft, labelTop, labelRight, labelBottom);

		// save and restore keep the translation from affecting later drawing on this canvas.
		canvas.save();
		canvas.translate(0, labelOffset);
		labelView.draw(canvas);
		canvas.restore();
		
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void setListenerLabelCall(LabelCallback listLabelCall) {
		this.labelCall = listLabelCall;
		// Each call builds a new detector. When the detector reports an event as handled, the
		// listener returns true, so the ListView's own touch handling does not get that event.
		gestureDetector = new TouchGestureDetector(new TapListener());
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	class TouchGestureDetector extends GestureDetector {
		public TouchGestureDetector(OnGestureListener listener) {
			super(listener);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			// These are overwritten by every event passed in, not only ACTION_DOWN, so the getters
			// return the latest event's position.
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			rawDownY = (int) ev.getRawY();
			LOG.I("onTouchEvent", "onTouchEvent mDownY:" + downY + " mRawY:" + rawDownY);
			return super.onTouchEvent(ev);
		}
	}
	
	class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean afterHandle;
			Adapter mAdapter = getAdapter();
			// A tap counts only in the top labelHeight pixels, with a callback, a non-empty
			// adapter and sort type 2; with labelHeight 60, a tap at y 45 fires the callback.
			if (e.getY() < labelHeight && labelCall != null && mAdapter != null && mAdapter.getCount() > 0  && sortType == 2) {
				labelCall.onLabelClick();
				afterHandle = true;
			} else {
				afterHandle = super.onSingleTapUp(e);
			}
			return afterHandle;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	public void setSortType(int type) {
		this.sortType = type;
	}
	
	public int getSortType() {
		return sortType;
	}

}
