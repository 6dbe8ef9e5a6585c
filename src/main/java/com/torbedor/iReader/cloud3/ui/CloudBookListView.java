/*
 * A ListView that holds a separately inflated label view and passes taps on it to a LabelCallback.
 * setListenerLabelCall stores the callback and, on its first call, attaches a gesture detector to
 * the label view. The detector's GestureClickListener calls onLabelClick for single taps inside
 * the label's height while the adapter has items. The draw, touch-dispatch and intercept overrides
 * only defer to ListView.
 */
package com.torbedor.iReader.cloud3.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import app.bookfile.LabelCallback;
import com.torbedor.iReader.R;
import com.torbedor.iReader.cloud3.vo.CloudItem;

public class CloudBookListView extends ListView {
	private CloudItem bookCollection;

	private LayoutInflater inflater = null;

	public LabelCallback labelCallback; // 事件监听

	private View labelView;

	private TextView labelText;	

	private int labelLeft;
	private int labelTop;
	private int labelRight;
	private int labelBottom;

	private int labelOffset;
	private int labelHeight;
	private TouchGestureDetector gestureDetector;

	private int labelTouchY = -1;	

	private Rect bounds = new Rect();

	public CloudBookListView(Context context) {
		super(context);
		initLabel(context);
	}

	public CloudBookListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabel(context);
	}

	public CloudBookListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLabel(context);
	}
	
	@SuppressLint("InflateParams")
	private void initLabel(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The label is inflated with no parent, so it is not a child of this list. Its events
		// arrive only through the touch listener attached in setListenerLabelCall.
		labelView = inflater.inflate(R.layout.file_browser_label_listview_layout, null);
		labelText = (TextView) labelView.findViewById(R.id.file_list_label_text);		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	/**
	 * 设置事件
	 * 
	 * @param listLabelCall
	 */
	public void setListenerLabelCall(LabelCallback listLabelCall) {
		labelCallback = listLabelCall;
			// The detector and touch listener are created only once. Later calls just replace
			// labelCallback, which the listener reads at tap time.
			if (gestureDetector == null) {
				gestureDetector = new TouchGestureDetector(new GestureClickListener());
				labelView.setClickable(true);
				labelView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						gestureDetector.onTouchEvent(ev);
						// Returning true consumes every touch on the label, so the label view's
						// own click handling receives none of them.
						return true;
					}
				});
			}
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
			return super.onTouchEvent(ev);
		}
	}

	class GestureClickListener extends GestureDetector.SimpleOnGestureListener {
		GestureClickListener() {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			boolean ret;
			final Adapter adapter = getAdapter();
			// The tap's y is relative to the label view, so a tap counts when it lies above the
			// label's current height. For example, with a 48 px label, y = 30 triggers
			// onLabelClick and y = 50 falls back to the default.
			labelTouchY = labelView.getHeight();
			if (e.getY() < labelTouchY && labelCallback != null
					&& adapter != null && adapter.getCount() > 0) {
				labelCallback.onLabelClick();
				ret = true;
			} else {
				ret = super.onSingleTapUp(e);
			}
			return ret;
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
}
