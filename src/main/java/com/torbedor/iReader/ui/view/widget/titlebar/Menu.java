/*
 * Holds what every title-bar menu item shares: margins, padding, a click listener, a weak
 * reference to a context and the cached view built by a subclass. Subclasses set margins through
 * the constructors, fill the padding fields themselves and build mView in getMenuView using
 * mContextRef. resetMenuRightMargin is a static helper that enforces a minimum right margin on a
 * view already placed in a TitleBar.
 */
package com.torbedor.iReader.ui.view.widget.titlebar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

import java.lang.ref.WeakReference;

public abstract class Menu<T extends View>{

    public static final int DEFAULT_PADDING = 13;
    public static final int DEFAULT_MARGIN = 3;

    protected int mLeftMargin;
    protected int mRightMargin;
    protected int mTopMargin;
    protected int mBottomMargin;

    protected int mPaddingLeft;
    protected int mPaddingRight;
    protected int mPaddingTop;
    protected int mPaddingBottom;

    protected OnMenuItemListener mOnMenuItemListener;
    /**
     * Held weakly so a menu does not keep its context alive; subclasses build views only while it
     * still resolves.
     */
    protected WeakReference<Context> mContextRef;
    protected T mView;

    public void setContextRef(Context context){
        mContextRef = new WeakReference<Context>(context);
    }

    public Menu(){

    }

    /**
     * Shorthand that leaves top and bottom margins at 0; note the five-argument form takes left,
     * top, right, bottom.
     */
    public Menu(OnMenuItemListener onMenuItemListener, int leftMargin, int rightMargin){
        this(onMenuItemListener, leftMargin, 0,
                rightMargin, 0);
    }

    public Menu(OnMenuItemListener onMenuItemListener, int leftMargin, int topMargin, int rightMargin, int bottomMargin){
        mOnMenuItemListener = onMenuItemListener;

        mLeftMargin = leftMargin;
        mRightMargin = rightMargin;
        mTopMargin = topMargin;
        mBottomMargin = bottomMargin;
    }

    public abstract T getMenuView();

    public int getLeftMargin(){

        return mLeftMargin;
    }
    public int getRightMargin(){

        return mRightMargin;
    }
    public int getTopMargin(){
        return mTopMargin;
    }
    public int getBottomMargin(){
    	return mBottomMargin;
    }

    /**
     * True when any one side of padding is non-zero.
     */
    public boolean hasPadding() {
		return mPaddingLeft != 0 || mPaddingTop != 0 || mPaddingRight != 0 || mPaddingBottom != 0;
	}

    /**
     * Raises the right margin to at least the pixel value of DEFAULT_MARGIN dp and leaves larger
     * margins untouched; views without TitleBar.LayoutParams or with no view are ignored.
     */
    public static void resetMenuRightMargin(View view) {
    	if (view == null) {
			return;
		}

    	final Class<TitleBar.LayoutParams> params = TitleBar.LayoutParams.class;
    	final ViewGroup.LayoutParams temp = view.getLayoutParams();
		if (params.isInstance(temp)) {
			TitleBar.LayoutParams para = (TitleBar.LayoutParams) temp;
			para.rightMargin = Math.max(para.rightMargin, Util.dipToPixel(APP.getAppContext(), DEFAULT_MARGIN));
			// Setting the params again makes the view pick up the changed margin.
			view.setLayoutParams(para);
		}

    }

    public interface OnMenuItemListener {

        public void onMenuItemClick(View view);
    }

}
