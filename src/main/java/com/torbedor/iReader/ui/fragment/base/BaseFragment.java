/*
 * Base for pages in an activity's cover stack. It forwards each lifecycle callback to a presenter
 * set through setPresenter, and it offers the hooks that CoverFragmentManager calls: back, key and
 * touch dispatch, the animation flag and the result fields. Messages posted to its handler go
 * first to the presenter, then to the activity. It finds and wires its toolbar once its view
 * exists. It also keeps a list of views whose background, bottom padding or text color come from
 * theme resources, and reapplies them on each theme change until the view is destroyed.
 */
package com.torbedor.iReader.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarFactory;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.BaseView;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;

import java.util.ArrayList;

/**
 * Fragment of the cover stack. The presenter follows its lifecycle and gets its messages.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements BaseView<P>, Handler.Callback,
        IToolbar, OnThemeChangedListener, GlobalObserver.NightChangeObserver {
    /**
     * May be null; every forwarding call checks it first.
     */
    protected P mPresenter;
    protected ZYToolbar mToolbar;
    /**
     * Set only when the fragment is attached to an ActivityBase.
     */
    protected WindowControl mControl;
    protected ListDialogHelper mListDialogHelper;
    /**
     * Made on the first getHandler call and ended in onDestroy.
     */
    private HandlerMessageHelper<BaseFragment> mHandlerMessageHelper;
    /**
     * Read by CoverFragmentManager.finishFragment; a code of 0 with no data means no result is
     * delivered.
     */
    int mResultCode;
    Intent mResultData;
    /**
     * Written only by CoverFragmentManager.setAnimating while this fragment's cover enters or
     * leaves.
     */
    boolean mAnimating;
    // view, attribute name ("background", "paddingBottom" or "textColor"), resource id
    private ArrayList<Object[]> mThemeViews = new ArrayList<Object[]>();

    @Override
    public void setPresenter(P presenter) {
        mPresenter = presenter;
    }

    /**
     * APP's toast, dialog and progress messages are shown on the activity; the others go to
     * handleMessage.
     */
    public Handler getHandler() {
        // The helper is built at most once, with the context available at that time: the activity,
        // or the application context when the fragment is not attached yet.
        if (mHandlerMessageHelper == null) {
            mHandlerMessageHelper = onCreateHandlerMessager();
        }
        return mHandlerMessageHelper.getHandler();
    }

    protected HandlerMessageHelper onCreateHandlerMessager() {
        return new HandlerMessageHelper<BaseFragment>(this,
                getActivity() != null ? getActivity() : APP.getAppContext(), this);
    }

    /** What the presenter leaves goes on to the activity, whose handler this one stands for. */
    @Override
    public boolean handleMessage(Message msg) {
        // A message handled by neither the presenter nor an activity that is a Handler.Callback
        // makes this return false.
        if (mPresenter != null && mPresenter.handleMessage(msg)) {
            return true;
        }
        return getActivity() instanceof Handler.Callback && ((Handler.Callback) getActivity()).handleMessage(msg);
    }

    public CoverFragmentManager getCoverFragmentManager() {
        Activity activity = getActivity();
        return activity instanceof ActivityBase ? ((ActivityBase) activity).getCoverFragmentManager() : null;
    }

    public boolean getIsImmersive() {
        // True only for an ActivityBase that allows a transparent status bar; any other host gives
        // false.
        return getActivity() instanceof ActivityBase && ((ActivityBase) getActivity()).isTransparentStatusBarAble();
    }

    public boolean isTranslucentStatus() {
        return false;
    }

    public boolean needsetFitsSystemWindows() {
        // CoverFragmentManager.startFragment uses this for the cover's fitsSystemWindows. With
        // isTranslucentStatus left at false, every cover fits the system windows.
        return !isTranslucentStatus();
    }

    /**
     * Subclasses return false to block the edge-swipe close in
     * CoverFragmentManager.dispatchTouchEvent.
     */
    protected boolean enableGesture() {
        return true;
    }

    /**
     * Returning false skips initToolbar in onViewCreated.
     */
    protected boolean isUseToolbar() {
        return true;
    }

    /**
     * Animation resource for entering (show) or leaving the cover stack.
     */
    protected int onCreateAnimation(boolean show) {
        // Only the page entering or leaving is animated. A value that is not an animation resource
        // makes CoverFragmentManager skip the animation.
        return show ? R.anim.push_left_in : R.anim.push_right_out;
    }

    /**
     * Called by the cover stack when this fragment's enter or exit animation starts and ends.
     */
    public void onAnimation(boolean isAnimating) {
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public boolean isShowing() {
        // A page counts as shown only when it is resumed and not hidden, and when every
        // BaseFragment parent is shown too. Child pages defer to their parent, so only the
        // outermost page checks that it is the top of the cover stack, or that there is no stack.
        if (!isResumed() || isHidden()) {
            return false;
        }
        Fragment parent = getParentFragment();
        if (parent instanceof BaseFragment) {
            return ((BaseFragment) parent).isShowing();
        }
        return getCoverFragmentManager() == null || getCoverFragmentManager().getTopFragment() == this;
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public boolean isStoped() {
        // A host that is not an ActivityBase counts as stopped.
        return !(getActivity() instanceof ActivityBase) || ((ActivityBase) getActivity()).isStoped();
    }

    public void showProgressDialog(String message, APP.CancelListener listener, Object param) {
        // Progress dialogs only work on an ActivityBase host; otherwise this and
        // hideProgressDialog do nothing.
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).showProgressDialog(message, listener, param);
        }
    }

    public void hideProgressDialog() {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).hideProgressDialog();
        }
    }

    public View findViewById(int id) {
        // Returns null while the fragment has no view.
        return getView() == null ? null : getView().findViewById(id);
    }

    public void finish() {
        // Inside a cover stack the page leaves with its exit animation; otherwise the whole
        // activity finishes, and with no activity nothing happens.
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().finishFragmentWithAnimation(this);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The result goes to the fragment below when this one leaves the cover stack.
     */
    public void setResult(int resultCode, Intent data) {
        // Both values are kept until the fragment is removed; calling again replaces them.
        mResultCode = resultCode;
        mResultData = data;
    }

    /**
     * CoverFragmentManager.finishFragment calls this on the page below, always with request code
     * -1, when the top page leaves with a result set.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called when a fragment hosted by this one has been swapped for another.
     */
    public void replaceFragment(BaseFragment oldFragment, BaseFragment newFragment) {
    }

    public void onSmoothScrollToTop() {
    }

    public boolean canRecyle() {
        return false;
    }

    public boolean onBackPress() {
        return false;
    }

    public boolean onMenuOpened() {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key acts on release and counts as handled only if onMenuOpened returns true;
        // all other keys are left unhandled.
        return keyCode == KeyEvent.KEYCODE_MENU && onMenuOpened();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Results come back through the activity and the cover stack, not the fragment host.
        if (getActivity() != null) {
            // With no activity the request is dropped. The result later reaches only the top page
            // of the cover stack, through CoverFragmentManager.onActivityResult.
            getActivity().startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The window control comes only from an ActivityBase, while the presenter is told of any
        // activity host.
        if (context instanceof ActivityBase) {
            mControl = ((ActivityBase) context).getWindowControl();
        }
        if (mPresenter != null && context instanceof Activity) {
            mPresenter.onAttach((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the observer entry lasts exactly as
        // long as the fragment, with or without a view.
        GlobalObserver.getInstance().registerNightChangeObserver(this);
        if (mPresenter != null) {
            mPresenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mToolbar is cleared in onDestroyView, so a recreated view gets its toolbar found again.
        // The toolbar is wired before the presenter sees the view.
        if (isUseToolbar() && mToolbar == null) {
            initToolbar(view);
        }
        if (mPresenter != null) {
            mPresenter.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Finds the page's toolbar (id titlebar_stub) in view and wires it to this fragment.
     */
    protected void initToolbar(View view) {
        // When no toolbar is found nothing is wired and mToolbar stays null, so the next view
        // created gets another try. The toolbar joins the theme list with no attribute, so on
        // theme changes only its own OnThemeChangedListener handling runs, if it implements that.
        ToolbarFactory factory = new ToolbarFactory();
        mToolbar = factory.createToolbar(view, this);
        if (mToolbar != null) {
            assembleToolbar();
            factory.setTranslucentStatusBar(getIsImmersive());
            addThemeView(mToolbar);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mPresenter != null) {
            mPresenter.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPresenter != null) {
            mPresenter.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The themed views belong to the destroyed tree, so their entries and the toolbar
        // reference are dropped here.
        mThemeViews.clear();
        mToolbar = null;
        if (mPresenter != null) {
            mPresenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        // Order on destroy: the night observer is removed, the handler helper is ended if it was
        // made, then the presenter is told.
        if (mHandlerMessageHelper != null) {
            mHandlerMessageHelper.onDestroy();
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mPresenter != null) {
            mPresenter.onDetach();
        }
    }

    @Override
    public void onNightChanged() {
    }

    public void addThemeView(View view) {
        addThemeView(view, null, 0);
    }

    public void addThemeView(View view, String attr, int resId) {
        // A null view is ignored. The style is applied at once and again on every onThemeChanged.
        // Adding the same view twice keeps two entries.
        if (view == null) {
            return;
        }
        mThemeViews.add(new Object[]{view, attr, resId});
        applyTheme(view, attr, resId);
    }

    private void applyTheme(View view, String attr, int resId) {
        // Only the three attribute names have an effect. Any other name, or null, leaves the view
        // as it is, and textColor is ignored for views that are not TextViews. For paddingBottom
        // the other three paddings are kept.
        if ("background".equals(attr)) {
            view.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(resId));
        } else if ("paddingBottom".equals(attr)) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    ThemeManager.getInstance().getDimensionPixelSize(resId));
        } else if ("textColor".equals(attr) && view instanceof TextView) {
            ((TextView) view).setTextColor(ThemeManager.getInstance().getColor(resId));
        }
    }

    @Override
    public void onThemeChanged(boolean isChanged) {
        // Each entry's own listener runs before its attribute is reapplied, so for that attribute
        // the theme resource set here wins over what the view set itself.
        for (Object[] item : mThemeViews) {
            View view = (View) item[0];
            if (view instanceof OnThemeChangedListener) {
                ((OnThemeChangedListener) view).onThemeChanged(isChanged);
            }
            applyTheme(view, (String) item[1], (Integer) item[2]);
        }
    }

    @Override
    public void assembleToolbar() {
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onNavigationClick(View navigate) {
        // The toolbar's back icon closes the page in the same way as finish.
        finish();
    }
}
