/*
 * Hosts a rich-text input bar with an emoji panel that sits where the soft keyboard appears,
 * switching between keyboard and emoji modes so the panel height follows the measured keyboard
 * height. A host must first call one of the initControlBar variants, which picks the full-screen
 * or inline bar, finds its child views and wires clicks and text watching through bindListeners;
 * until then controlBarMode stays -1 and setVisibility keeps the view GONE. Showing the view
 * focuses the text and raises the keyboard. A global layout listener then compares visible window
 * heights between layouts to derive the keyboard height, stores it through ZyEditorHelper and
 * resizes the panel, and collapses the panel or closes the editor when the keyboard goes away. The
 * host forwards onResume, onPause and multi-window changes, and submit, image and book actions
 * pass local checks before reaching the IInteractListener.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorEmotView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**************************************************************************************************
 * <li>class description :  富文本输入控件</li>
 **************************************************************************************************/
public class ZyEditorView extends FrameLayout implements View.OnClickListener {

    /**
     * Caller-supplied entrance code, passed to event reports, draft cache and the emoji view; the
     * values 1, 3, 98 and 99 select different buttons, length limits and submit text in the init
     * and bind methods.
     */
    private int entrance;
    /**
     * Last key given to updateEditTextHint; when a different or null key arrives, the text is
     * cleared.
     */
    private String cacheKey;
    private String bookId;
    private String bookName;
    /**
     * The bar chosen by initControlBar; its height is added to the panel height in full-screen
     * layout and subtracted in the show callback.
     */
    private View controlBar;
    /**
     * Present only in the inline layout; tapping it hides the whole editor.
     */
    private View adjustView;

    // 键盘、表情选择区
    private static final int MODE_EMOT = 1;
    private static final int MODE_KEYBOARD = 2;
    /**
     * Only MODE_EMOT or MODE_KEYBOARD is ever assigned; it stays 0 until the view is first shown,
     * and toggleMode treats 0 like keyboard mode.
     */
    private int mode;

    // 控制区
    private static final int LAYOUT_FULL_SCREEN = 1;
    private static final int LAYOUT_WITH_EDIT = 2;
    /**
     * Stays -1 until an initControlBar call; it decides whether height changes resize this view or
     * the bar margin, and whether back and keyboard-hide collapse the panel or close the editor.
     */
    private int controlBarMode;

    // 键盘控制相关
    private static final int SOFT_INPUT_DELAY = 400;
    /**
     * The observer the layout listener was added to; removal must use this same instance, so
     * registerLayoutListener drops the listener when the view's current observer differs.
     */
    private ViewTreeObserver treeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Last panel height applied, seeded from ZyEditorHelper; updateEmotPanelHeight overwrites it
     * with whatever it is given, so it may hold 0 or the default panel height rather than a
     * measured keyboard.
     */
    private int keyboardHeight;
    /**
     * Visible window height from the previous layout pass; 0 means no baseline, and
     * updateEmotPanelHeight resets it so the next layout records a fresh one.
     */
    private int lastWindowHeight;
    /**
     * Copy of lastWindowHeight taken on entering multi-window and written back on leaving it.
     */
    private int savedWindowHeight;
    /**
     * Navigation bar height plus 1dp; updateStatusBarOffset discards any bottom offset above this.
     */
    private int navigationHeight;
    // 底部状态栏高度
    private int bottomInset;
    private InputMethodManager inputMethodManager;
    /**
     * Set by onPause while visible; onResume acts only when it is set, and onAttachedToWindow
     * skips listener registration while it is set so onResume can register after its delay.
     */
    private boolean pendingResume;
    /**
     * Can be set from the host or from ActivityBase; while true, checkKeyboardHeight does nothing
     * and fixed panel heights are used.
     */
    private boolean inMultiWindow;

    // 相关View
    private Context context;
    private ZyEditorEmotView emotView;
    private ZyEditText editText;
    private ImageView switchButton;
    private TextView submitView;
    private int maxCount;
    /**
     * maxCountPrompt is set only for entrance 99 with a non-empty prompt; it then replaces the
     * counter view and becomes the max-length message.
     */
    @VersionCode(750)
    private String maxCountPrompt;
    private TextView countView;
    /**
     * Normal and overflow colors for the counter, switched by the text watcher when the length
     * passes maxCount.
     */
    private int countColorNormal;
    private int countColorOverflow;

    // 回调
    private ZyEditorHelper.IUIListener uiListener;
    private ZyEditorHelper.IInteractListener interactListener;

    // 填写区底部操作栏相关
    private ImageView insertImgView;
    private ImageView insertBookView;
    private View styleView;
    private ImageView boldView;
    private ImageView redView;
    private int iconTintColor;
    /**
     * Starts false for entrance 1; while false, checkInsertImg shows a toast or fetches permission
     * instead of inserting, and the image button keeps its grey tint.
     */
    private boolean insertImgAuthorized;
    private String insertImgAuthToast;
    /**
     * Created once on first request and reused; authRequesting blocks a second request until an
     * event clears it.
     */
    private HttpChannel authChannel;
    private boolean authRequesting;
    /**
     * Reset on every show so uiListener.show fires only once per showing.
     */
    private boolean panelShown;

    /**
     * All three constructors end in init, so every instance inflates the same layout.
     */
    public ZyEditorView(Context context) {
        super(context);
        init(context);
    }

    public ZyEditorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZyEditorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only inflates the layout and reads colors and heights; the bar, switch button and edit text
     * are left unset until an initControlBar call.
     */
    private void init(Context context) {
        this.context = context;
        keyboardHeight = ZyEditorHelper.getKeyboardHeight();

        countColorNormal = getResources().getColor(R.color.color_59222222);
        countColorOverflow = getResources().getColor(R.color.color_FFE8554D);
        iconTintColor = getResources().getColor(R.color.color_80FFFFFF);
        navigationHeight = ZyEditorHelper.getNavigationHeight(this.context); // 导航栏高度
        // The 1dp slack lets a bottom offset slightly above the reported navigation height still
        // count as valid.
        navigationHeight += Util.dipToPixel2(1);
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.zyeditor_layout, null);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        addView(rootView, new ViewGroup.LayoutParams(-1, -2));
        emotView = (ZyEditorEmotView) findViewById(R.id.zyeditor_emot_layout);
        pendingResume = false;
        inMultiWindow = false;

        // -1 marks that no control bar is chosen yet; setVisibility forces GONE while it holds.
        controlBarMode = -1;
    }

    /*
     * 模式设置：切换键盘、表情选择区
     */
    private void setMode(int status) {
        // Stored first because getKeyboardHeightForMode below reads the new mode.
        mode = status;
        if (MODE_EMOT == mode) {
            // In emoji mode the button shows the keyboard icon, because tapping it switches back.
            switchButton.setImageResource(LAYOUT_FULL_SCREEN == controlBarMode ? R.drawable.zyeditor_switch_keyboard_fullscreen : R.drawable.zyeditor_switch_keyboard);
            emotView.onEmotMode();
            // The keyboard is hidden after the emoji view is prepared; the panel keeps its height,
            // so the bar does not drop while the keyboard closes.
            hideSoftKeyboard();
        } else if (MODE_KEYBOARD == mode) {
            showSoftKeyboard();
            switchButton.setImageResource(LAYOUT_FULL_SCREEN == controlBarMode ? R.drawable.zyeditor_switch_emot_fullscreen : R.drawable.zyeditor_switch_emot);
            emotView.onKeyboardMode();
        }

        // 分屏状态或表情区域面板没有高度时更新从而显示
        if (isInMultiWindowMode() || (MODE_EMOT == mode && 0 == emotView.getLayoutParams().height)) {
            // In multi-window the height depends on mode (0 for keyboard, the default panel height
            // for emoji), so it is reapplied on every switch; in emoji mode a collapsed panel of
            // height 0 is reopened.
            updateEmotPanelHeight(getKeyboardHeightForMode());
        }
    }

    /*
     * 切换键盘、表情选择区
     */
    private void toggleMode() {
        // Any mode other than emoji, including the initial 0, switches to emoji, and only switches
        // into emoji are reported.
        if (MODE_EMOT == mode) {
            setMode(MODE_KEYBOARD);
        } else {
            setMode(MODE_EMOT);
            ZyEditorEventReporter.reportSwitchEmot(entrance, isIdeaInBook());
        }
    }

    /*
     * 是否为划线书评状态
     */
    public boolean isIdeaInBook() {
        // Full-screen setup without showSubmit leaves submitView null, so this returns false
        // there; inline setups always create it.
        return null != submitView && View.VISIBLE == submitView.getVisibility();
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity; the switch uses a 200 ms quick-click window, the
        // other buttons the default one.
        if (v == switchButton) {
            // 切换输入键盘、表情选择区
            if (!Util.inQuickClick(200L)) {
                toggleMode();
            }
        } else if (v == submitView) {
            if (!Util.inQuickClick()) {
                if (checkSubmit()) {
                    if (null != interactListener) {
                        // Submit runs only after checkSubmit passes and sends the formatted text,
                        // not the raw editable.
                        interactListener.submit(this, editText.getTextFormated());
                    }
                }
            }
        } else if (v == adjustView) {
            // 收起整个输入框
            setVisibility(View.INVISIBLE);
        } else if (v == insertImgView) {
            // 插入图片
            if (!Util.inQuickClick()) {
                if (checkInsertImg()) {
                    if (null != interactListener) {
                        interactListener.insertImg(this);
                    }
                }
            }
        } else if (v == insertBookView) {
            // 插入书籍
            if (!Util.inQuickClick()) {
                if (checkInsertBook()) {
                    if (null != interactListener) {
                        interactListener.insertBook(this, editText.getBookIds());
                    }
                }
            }
        } else if (v == styleView) {
            // 显示文本样式
            if (!Util.inQuickClick()) {
                showStyleButtons();
            }
        } else if (v == boldView) {
            // 文本加粗
            if (!Util.inQuickClick()) {
                toggleBold();
            }
        } else if (v == redView) {
            // 文本设置红色
            if (!Util.inQuickClick()) {
                toggleRed();
            }
        } else if (v == editText) {
            // Tapping the text reopens a collapsed panel and the keyboard; showKeyboardFromEmot
            // does nothing otherwise.
            showKeyboardFromEmot();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Before any initControlBar call every request becomes GONE, so the view cannot appear
        // without its bar and edit text.
        if (-1 == controlBarMode) {
            super.setVisibility(GONE);
        } else {
            // 控件自身visibility切换
            super.setVisibility(visibility);

            if (VISIBLE == visibility) {
                // Cleared so the next keyboard measurement reports show again for this showing.
                panelShown = false;

                ZyEditorShowObserver.onEditorShow();
                // 进入后默认显示键盘
                checkMultiWindow();
                updateStatusBarOffset();
                // Set directly before the height is computed, so getKeyboardHeightForMode sees
                // keyboard mode; in multi-window this gives 0.
                mode = MODE_KEYBOARD;
                updateEmotPanelHeight(getKeyboardHeightForMode());
                // 请求焦点
                editText.requestFocus();
                // 弹出键盘
                setMode(MODE_KEYBOARD);
                // setMode then raises the keyboard on the already focused text.
                ZyEditorEventReporter.reportShow(entrance, isIdeaInBook());
            } else {
                // 取消焦点、收起键盘
                editText.clearFocus();
                // Every non-visible request, including the INVISIBLE set by the layout check or
                // back key, hides the keyboard and notifies uiListener.hide.
                hideSoftKeyboard();
                // 对外接口
                if (null != uiListener) {
                    uiListener.hide();
                }
            }
        }
    }

    /*
     * 供调用端切换至前台时触发
     */
    public void onResume() {
        // onResume时自动弹出键盘
        if (pendingResume) {
            // Re-read because the frame offsets can differ after returning to the foreground.
            updateStatusBarOffset();
            pendingResume = false;
            int delayTime = 0;
            // Focus is restored only when shown with an open panel; in keyboard mode the keyboard
            // is re-raised after 200 ms and listener registration waits 500 ms, so it starts after
            // that request.
            if (VISIBLE == getVisibility() && emotView.getLayoutParams().height > 0) {
                if (MODE_KEYBOARD == mode) {
                    // 判断当前不为表情模式
                    delayTime = 500;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editText.requestFocus();
                            setMode(mode);
                        }
                    }, 200);
                } else {
                    editText.requestFocus();
                }
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerLayoutListener();
                }
            }, delayTime);
        }
    }

    /*
     * 供调用端切换至后台时触发
     */
    public void onPause() {
        // Nothing happens while hidden, and then onResume also does nothing because pendingResume
        // stays false.
        if (VISIBLE == getVisibility()) {
            pendingResume = true;
            // 收起键盘，取消监听
            // 切换至后台时保存草稿
            editText.saveCache(entrance);
            // Removing the listener first keeps the keyboard closing below from reaching
            // checkKeyboardHeight, which would otherwise collapse the panel or close the inline
            // editor.
            unregisterLayoutListener();
            if (MODE_KEYBOARD == mode && emotView.getLayoutParams().height > 0) {
                // 判断当前不为表情模式
                hideSoftKeyboard();
            }
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        inMultiWindow = isInMultiWindowMode;
        if (inMultiWindow) {//进入多屏模式时，保存非多屏时的高度
            // Saved before heights are recomputed, because updateEmotPanelHeight resets
            // lastWindowHeight to 0.
            savedWindowHeight = lastWindowHeight;
        }
        if (VISIBLE == getVisibility()) {
            // This local shadows the field; it is the height for the current mode, which may be -1
            // from the stored helper value.
            int keyboardHeight = getKeyboardHeightForMode();
            updateEmotPanelHeight(keyboardHeight);
            // The keyboard is re-raised when in keyboard mode with an open panel, or when the
            // height is -1 and the inline bar was pushed up by margin instead.
            if ((MODE_KEYBOARD == mode && emotView.getLayoutParams().height > 0) || -1 == keyboardHeight) {
                editText.requestFocus();
                setMode(mode);
            }
        }
        if (!inMultiWindow) {//退出多屏模式时，还原高度
            // Runs after the resize above, replacing the 0 it left with the height saved before
            // multi-window.
            lastWindowHeight = savedWindowHeight;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 横竖屏切换
        if (VISIBLE == getVisibility()) {
            // Rotating to landscape re-raises the keyboard only in keyboard mode with an open
            // panel.
            if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
                // 切换为横屏
                if (MODE_KEYBOARD == mode && emotView.getLayoutParams().height > 0) {
                    // 判断当前为键盘模式
                    showSoftKeyboard();
                }
            } else {
                // 切换为竖屏
                if (MODE_EMOT == mode && !isInMultiWindowMode()
                        && com.torbedor.iReader.ui.view.widget.editor.emot.EmotPanelConfig.defaultPanelHeight == emotView.getLayoutParams().height) {
                    // 判断当前为表情模式且面板为默认高度
                    updateEmotPanelHeight(getKeyboardHeightForMode());
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before super so the observer is still alive for the removal.
        unregisterLayoutListener();
        super.onDetachedFromWindow();
        hideSoftKeyboard();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // While a resume is pending, onResume registers the listener after its own delay.
        if (!pendingResume) {
            registerLayoutListener();
        }
    }

    /**
     * 弹出键盘
     */
    private void showSoftKeyboard() {
        // Both show and hide fetch the input method service lazily from the app context and share
        // it.
        if (null != context) {
            if (null == inputMethodManager) {
                inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            try {
                // If the first request returns false, one retry is posted after SOFT_INPUT_DELAY
                // and its result is ignored; runtime exceptions from either call are swallowed.
                boolean show = inputMethodManager.showSoftInput(editText, 0);
                if (!show) {
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inputMethodManager.showSoftInput(editText, 0);
                        }
                    }, SOFT_INPUT_DELAY);
                }
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * 强制隐藏输入法键盘
     */
    private void hideSoftKeyboard() {
        if (null != context) {
            if (null == inputMethodManager) {
                inputMethodManager = (InputMethodManager) APP.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Hiding is skipped when the input method reports not active.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * 全局布局监听回调
     * 检测软键盘的弹出及隐藏、底部虚拟按键状态
     */
    private void checkKeyboardHeight() {
        // Skipped in multi-window, where panel heights are fixed rather than measured.
        if (VISIBLE == getVisibility() && !isInMultiWindowMode()) {
            Rect rect = new Rect();
            getRootView().getWindowVisibleDisplayFrame(rect);
            int windowVisibleDisplayHeight = rect.bottom - rect.top;
            int screenHeight = getRootView().getHeight();
            int diffWindowDisplay;
            // The first pass after a reset stores a baseline and uses the whole visible height as
            // the change; with screen 2000 and visible 1800, 1800 exceeds 1600 and the pass
            // returns, but visible 1100 passes and counts as a keyboard shown.
            if (0 == lastWindowHeight) {
                lastWindowHeight = windowVisibleDisplayHeight;
                diffWindowDisplay = lastWindowHeight;
            } else {
                diffWindowDisplay = lastWindowHeight - windowVisibleDisplayHeight;
                lastWindowHeight = windowVisibleDisplayHeight;
            }

            // 0.25为键盘显示/隐藏的变化阈值，0.8为隐藏虚拟按键的变化阈值
            if (Math.abs(diffWindowDisplay) * 4 < screenHeight || diffWindowDisplay > screenHeight * 0.8) {
                return;
            }
            // A positive change means the visible window shrank, which is taken as the keyboard
            // appearing.
            if (diffWindowDisplay > 0) {
                // Screen minus visible height, e.g. 2000 - 1100 = 900 before status bar and bottom
                // offset are removed.
                int keyboardHeight = screenHeight - lastWindowHeight;
                // 增大量超过1/4屏幕高度等于键盘显示
                int statusBarHeight = 0;

                // 横屏时，显示系统栏才计算状态栏高度
                if (ZyEditorHelper.isLandscape()) {
                    // In landscape the status bar is subtracted only when the read config shows
                    // system bars.
                    if (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                        statusBarHeight = PluginRely.getStatusBarHeight();
                    }
                } else {
                    // 如果activity有透明状态栏，计算底部输入框高度需要减去状态栏高度
                    if ((null != context) && (context instanceof ActivityBase)
                            && ((ActivityBase) context).isTransparentStatusBarAble()) {
                        statusBarHeight = PluginRely.getStatusBarHeight();
                    } else {
                        try {
                            // The top of the root view's mFrameOffsets Rect, read by reflection,
                            // is used as the status bar height; any failure leaves 0.
                            Object frameOffsets = Util.getField(getRootView(), "mFrameOffsets");
                            if (null != frameOffsets && (frameOffsets instanceof Rect)) {
                                Rect r = (Rect) frameOffsets;
                                statusBarHeight = r.top;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
                // 未取得底部偏移时，补充更新一次bottomInset高度
                if (0 == bottomInset) {
                    // A missing bottom offset is re-read before it is subtracted.
                    updateStatusBarOffset();
                }
                // E.g. 900 - 60 - 0 = 840.
                keyboardHeight = keyboardHeight - statusBarHeight - bottomInset;
                // Only a changed height is stored in ZyEditorHelper and reapplied to the panel,
                // which also resets lastWindowHeight.
                if (keyboardHeight != this.keyboardHeight) {
                    this.keyboardHeight = keyboardHeight;
                    ZyEditorHelper.setKeyboardHeight(this.keyboardHeight);
                    updateEmotPanelHeight(getKeyboardHeightForMode());
                }
                // A keyboard appearing while in emoji mode switches the view back to keyboard
                // mode.
                if (MODE_KEYBOARD != mode) {//keyboard改变该属性
                    setMode(MODE_KEYBOARD);
                }
                if (!panelShown && uiListener != null) {
                    //如果未收回过键盘，则返回高度和键盘弹出高度
                    uiListener.show(windowVisibleDisplayHeight - controlBar.getHeight() + statusBarHeight, this.keyboardHeight);
                    panelShown = true;
                }
            } else {
                // The window grew; it acts only when the emoji view reports its panel hidden:
                // full-screen collapses the panel to 0, inline closes the whole editor.
                if (emotView.isEmotHidden()) {
                    //全屏模式收起表情高度，窗口模式关闭窗口
                    if (LAYOUT_FULL_SCREEN == controlBarMode) {
                        updateEmotPanelHeight(0);
                    } else {
                        setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void registerLayoutListener() {
        // A changed observer means the old one cannot remove the listener later, so it is dropped
        // before the current one is taken.
        if (null == treeObserver || getViewTreeObserver() != treeObserver) {
            unregisterLayoutListener();
            treeObserver = getViewTreeObserver();
        }
        // A non-null listener means one is already registered, so at most one is added at a time.
        if (null == layoutListener) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    checkKeyboardHeight();
                }
            };
            treeObserver.addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void unregisterLayoutListener() {
        if (null != layoutListener) {
            // Removal needs a live observer; the listener is cleared either way so the next
            // register adds a fresh one.
            if (null != treeObserver && treeObserver.isAlive()) {
                // API 16 renamed removeGlobalOnLayoutListener to removeOnGlobalLayoutListener.
                if (Build.VERSION.SDK_INT >= 16) {
                    treeObserver.removeOnGlobalLayoutListener(layoutListener);
                } else {
                    treeObserver.removeGlobalOnLayoutListener(layoutListener);
                }
            }
            layoutListener = null;
        }
    }

    private void checkMultiWindow() {
        // This can only turn the flag on; only onMultiWindowModeChanged turns it off.
        if (!inMultiWindow && null != APP.getCurrActivity() && APP.getCurrActivity() instanceof ActivityBase) {
            inMultiWindow = ((ActivityBase) APP.getCurrActivity()).isInMultiWindow();
        }
    }

    public boolean isInMultiWindowMode() {
        return inMultiWindow;
    }

    /*
     * 根据键盘、表情选择区类型返回高度
     * -1：键盘高度异常
     * 0：多屏/横屏全屏状态下的键盘模式
     * 非0：键盘高度或表情区域高度
     */
    private int getKeyboardHeightForMode() {
        // Multi-window, or landscape full-screen, gives 0 in keyboard mode and the default panel
        // height in emoji mode; otherwise the stored keyboard height, which may be -1.
        return isInMultiWindowMode() || ((LAYOUT_FULL_SCREEN == controlBarMode) && ZyEditorHelper.isLandscape()) ?
                (MODE_KEYBOARD == mode ? 0 : com.torbedor.iReader.ui.view.widget.editor.emot.EmotPanelConfig.defaultPanelHeight)
                : ZyEditorHelper.getKeyboardHeight();
    }

    private void updateStatusBarOffset() {
        // Reset first so a failed read or a skipped case leaves 0.
        bottomInset = 0;
        // Read only in portrait, outside multi-window and with an Activity context.
        if (!ZyEditorHelper.isLandscape() && !isInMultiWindowMode() && context instanceof Activity) {
            try {
                Object frameOffsets = Util.getField(getRootView(), "mFrameOffsets");
                if (null != frameOffsets && (frameOffsets instanceof Rect)) {
                    Rect r = (Rect) frameOffsets;
                    bottomInset = r.bottom;
                    // 超过导航栏高度时视为无效
                    if (bottomInset > navigationHeight) {
                        bottomInset = 0;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /*
     * 设置控件高度，-1不展开
     */
    private void updateEmotPanelHeight(int keyboardHeight) {
        // 清除一次历史值
        lastWindowHeight = 0;
        // For -1 the panel is left as is; only the inline bar is lifted by a 400dp bottom margin,
        // and full-screen layout does nothing.
        if (-1 == keyboardHeight) {
            if (LAYOUT_WITH_EDIT == controlBarMode) {
                ((LinearLayout.LayoutParams) controlBar.getLayoutParams()).bottomMargin = Util.dipToPixel2(APP.getAppContext(), 400);
            }
        } else {
            // The field takes the requested height, even 0 or the default panel height.
            this.keyboardHeight = keyboardHeight;

            int paddingBottom = 0;
            // Extra bottom padding equal to the bottom offset is added only in ActivityCartoon
            // with immersive mode on; any padding left from that case is removed otherwise.
            if (bottomInset > 0 && null != APP.getCurrActivity() && APP.getCurrActivity() instanceof ActivityCartoon
                    && ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive) {
                paddingBottom = bottomInset; // 漫画界面托底
                emotView.setPadding(0, 0, 0, paddingBottom);
            } else if (0 < emotView.getPaddingBottom()) {
                emotView.setPadding(0, 0, 0, 0);
            }
            // E.g. 840 + 0 = 840.
            int height = keyboardHeight + paddingBottom;

            // An unchanged height skips all layout work.
            if (emotView.getLayoutParams().height != height) {
                emotView.getLayoutParams().height = height;
                if (LAYOUT_FULL_SCREEN == controlBarMode) {
                    // Full-screen: this view's own height becomes bar height plus panel height,
                    // e.g. 120 + 840 = 960.
                    getLayoutParams().height = controlBar.getLayoutParams().height + height;
                } else {
                    // Inline: a margin left by the -1 case is cleared once a real height arrives.
                    LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) controlBar.getLayoutParams());
                    if (0 < lp.bottomMargin) {
                        lp.bottomMargin = 0;
                    }
                }
                // A visible panel refreshes its content; a collapsed one only needs a layout pass.
                if (0 < height) {
                    emotView.refreshLayout();
                } else {
                    requestLayout();
                }
            }
        }
    }

    /**
     * 表情控件代理
     */
    public void clickEmot(EmotPackInfo packInfo, EmotInfo emotInfo) {
        // Every click is reported, but only items accepted by checkItemClick are inserted.
        ZyEditorEventReporter.reportEmotClick(entrance, isIdeaInBook(), emotInfo);
        if (ZyEditorHelper.checkItemClick(packInfo, emotInfo, bookId, bookName, entrance)) {
            ZyEditorHelper.EmotSaveFormat emot = new ZyEditorHelper.EmotSaveFormat();
            emot.emotId = emotInfo.id;
            emot.packId = packInfo.id;
            emot.name = emotInfo.name;
            emot.width = packInfo.show_width;
            emot.height = packInfo.show_height;
            emot.type = packInfo.type;
            emot.strChar = emotInfo.sticker_str;
            // The second argument is true only when entrance is 3.
            editText.inputEmot(emot, 3 == entrance);
        }
    }

    public void delEmot() {
        editText.delEmot();
    }

    /**
     * 插入书籍角标
     */
    public void inputBookItem(int bookId, String bookName, String author, String coverUrl) {
        // Wraps the book fields into a BookInsertInfo for the edit text to render as an insert.
        BookInsertInfo info = new BookInsertInfo();
        info.bookId = bookId;
        info.bookName = bookName;
        info.author = author;
        info.pic = coverUrl;
        editText.inputBookItem(info);
    }

    /**
     * 插入图片
     */
    public void inputImg(String localPath, String circleId) {
        editText.inputImg(localPath, circleId);
    }

    /**
     * 调用端初始化：书籍信息与入口
     */
    public void initBEvent(String bookId, String bookName, int entrance) {
        // Stored here and passed on to the emoji view, which uses them when an item is clicked.
        this.bookId = bookId;
        this.bookName = bookName;
        this.entrance = entrance;
        emotView.initBEvent(bookId, bookName, entrance);
    }

    /*
     * 初始化输入框控件，全屏输入框使用
     */
    public void initControlBar(int entrance, ZyEditText editText, int maxCount, TextView countView, ZyEditorHelper.IInteractListener listener, boolean showSubmit) {
        // Full-screen mode uses the caller's edit text and counter, not views from this layout.
        controlBarMode = LAYOUT_FULL_SCREEN;
        this.entrance = entrance;
        this.maxCount = maxCount;
        interactListener = listener;

        // 初始化控件，事件处理
        this.editText = editText;
        controlBar = (View) findViewById(R.id.zyeditor_controlbar_fullscreen);
        controlBar.setVisibility(VISIBLE);
        switchButton = (ImageView) findViewById(R.id.zyeditor_iv_switch_fullscreen);
        // Without showSubmit, submitView stays null, so isIdeaInBook is false and the text watcher
        // skips the submit state.
        if (showSubmit) {
            submitView = (TextView) findViewById(R.id.zyeditor_tv_submit_fullscreen);
            findViewById(R.id.zyeditor_stub_submit).setVisibility(VISIBLE);
            submitView.setVisibility(VISIBLE);
        }
        this.countView = countView;
        // The counter starts with the default format filled with maxCount.
        countView.setText(String.format(getResources().getString(R.string.editor_count_default), String.valueOf(maxCount)));

        // 插入图片按钮
        if (1 == entrance) {
            // Entrance 1 shows image, book and style buttons; the image button starts tinted and
            // unauthorized until initAuthInsertImg or the auth response.
            insertImgView = (ImageView) findViewById(R.id.zyeditor_iv_insert_img);
            insertImgView.setVisibility(VISIBLE);
            insertImgView.setColorFilter(iconTintColor);
            insertImgAuthorized = false;

            // 插入书籍
            insertBookView = (ImageView) findViewById(R.id.zyeditor_iv_insert_book);
            insertBookView.setVisibility(VISIBLE);

            // 样式
            styleView = findViewById(R.id.zyeditor_iv_style);
            styleView.setVisibility(VISIBLE);
            boldView = (ImageView) findViewById(R.id.zyeditor_iv_style_bold);
            redView = (ImageView) findViewById(R.id.zyeditor_iv_style_red);

            // The edit text reports count overflow and cursor style changes here, so button tints
            // and selections follow the content.
            editText.setZyUIUpdateListener(new ZyEditText.ZyUIUpdateListener() {
                @Override
                public void onInsertImgOverflow(boolean isExceed) {
                    updateInsertImgTint(isExceed);
                }

                @Override
                public void onInsertBookOverflow(boolean isExceed) {
                    updateInsertBookTint(isExceed);
                }

                @Override
                public void onBoldChanged(boolean isBold) {
                    updateBoldState(isBold);
                }

                @Override
                public void onRedChanged(boolean isRed) {
                    updateRedState(isRed);
                }
            });

            // 初始化光标默认颜色，按钮颜色
            editText.updateCursor(false);
        } else if (98 == entrance) {
            // Entrance 98 shows only the book button; the other callbacks do nothing.
            insertBookView = (ImageView) findViewById(R.id.zyeditor_iv_insert_book);
            insertBookView.setVisibility(VISIBLE);
            editText.setZyUIUpdateListener(new ZyEditText.ZyUIUpdateListener() {
                @Override
                public void onInsertBookOverflow(boolean isExceed) {
                    updateInsertBookTint(isExceed);
                }

                @Override
                public void onBoldChanged(boolean isBold) {

                }

                @Override
                public void onRedChanged(boolean isRed) {

                }

                @Override
                public void onInsertImgOverflow(boolean isExceed) {

                }
            });
        }

        // Must run after the views above are set, since it registers clicks on them.
        bindListeners();
    }

    /**
     * 设置插入图片按钮的允许插入及toast
     */
    public void initAuthInsertImg(boolean isAuthed, String text) {
        // Does nothing unless the image button exists, which is only for entrance 1 in full-screen
        // mode.
        if (null != insertImgView) {
            insertImgAuthorized = isAuthed;
            if (insertImgAuthorized) {
                insertImgView.clearColorFilter();
            } else {
                // An empty text triggers a server check; a non-empty text is kept as the toast
                // shown when the button is tapped.
                if (StringUtil.isEmpty(text)) {
                    requestAuthInsertImg();
                } else {
                    insertImgAuthorized = false;
                    insertImgAuthToast = text;
                }
            }
        }
    }

    /**
     * 插入图片权限接口请求
     */
    private void requestAuthInsertImg() {
        // The channel and its listener are built once and reused by later requests.
        if (null == authChannel) {
            authChannel = new HttpChannel();
            authChannel.setHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(AbsHttpChannel channel, int eventType, Object data) {
                    // Both handled events update state on the UI thread: type 0 only clears the
                    // in-flight flag, type 5 parses the response.
                    switch (eventType) {
                        case 0:
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    authRequesting = false;
                                }
                            });
                            break;
                        case 5:
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jo = new JSONObject(String.valueOf(data));
                                        JSONObject body = jo.getJSONObject("body");
                                        // Missing fields read as false and empty, so a body
                                        // without them leaves insertion blocked.
                                        insertImgAuthorized = body.optBoolean("caUpImg");
                                        insertImgAuthToast = body.optString("upImgToast");
                                        // An unauthorized response without a message falls back to
                                        // the default text.
                                        if (!insertImgAuthorized && StringUtil.isEmpty(insertImgAuthToast)) {
                                            insertImgAuthToast = APP.getString(R.string.editor_insertimg_auth_default);
                                        }
                                    } catch (JSONException ignored) {
                                        // On parse failure the toast is empty, so the next image
                                        // tap requests permission again.
                                        insertImgAuthorized = false;
                                        insertImgAuthToast = "";
                                    }
                                    // Only a granted permission removes the tint; a denial leaves
                                    // it as it was.
                                    if (insertImgAuthorized) {
                                        insertImgView.clearColorFilter();
                                    }
                                    authRequesting = false;
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // A request in flight blocks new ones; otherwise any earlier request is cancelled before
        // the new one starts.
        if (!authRequesting) {
            // 请求前先取消之前的请求
            authChannel.cancel();
            authRequesting = true;
            authChannel.requestUrl(URL.appendURLParam(URL.URL_EDITOR_TOPIC_AUTH));
        }
    }

    /*
     * 初始化输入框控件，非全屏输入框使用
     */
    public void initControlBar(int entrance, int maxCount, ZyEditorHelper.IInteractListener listener) {
        // Inline mode takes the edit text, switch and submit button from this layout.
        controlBarMode = LAYOUT_WITH_EDIT;
        this.entrance = entrance;
        this.maxCount = maxCount;
        interactListener = listener;

        // 初始化控件，事件处理
        controlBar = (View) findViewById(R.id.zyeditor_controlbar_withedit);
        adjustView = (View) findViewById(R.id.zyeditor_stubview_adjust);
        controlBar.setVisibility(VISIBLE);
        adjustView.setVisibility(VISIBLE);
        editText = (ZyEditText) findViewById(R.id.zyeditor_et_input);
        // 禁用键盘Enter键
        editText.disableKeyEventEnter();

        switchButton = (ImageView) findViewById(R.id.zyeditor_iv_switch_withedit);
        submitView = (TextView) findViewById(R.id.zyeditor_tv_submit_withedit);

        // Every entrance except 3 gets a counter and the default submit text; entrance 3 has no
        // counter, so the watcher skips counting and bindListeners sets a max length instead.
        if (3 != entrance) {
            countView = (TextView) findViewById(R.id.zyeditor_tv_count_withedit);
            submitView.setText(getResources().getString(R.string.editor_submit));
        } else {
            // 弹幕入口
            submitView.setText(getResources().getString(R.string.editor_danmu_submit));
        }

        bindListeners();
    }

    /*
     * 初始化输入框控件，非全屏输入框使用
     */
    @VersionCode(750)
    public void initControlBarNotFullScreen(int entrance, int maxCount, boolean needEmot, String submitText, String maxCountPrompt, ZyEditorHelper.IInteractListener listener) {
        // Any entrance other than 99 uses the plain inline setup and ignores the extra options.
        if (99 != entrance) {
            initControlBar(entrance, maxCount, listener);
        } else {
            controlBarMode = LAYOUT_WITH_EDIT;
            this.entrance = entrance;
            this.maxCount = maxCount;
            interactListener = listener;

            // 初始化控件，事件处理
            controlBar = (View) findViewById(R.id.zyeditor_controlbar_withedit);
            adjustView = (View) findViewById(R.id.zyeditor_stubview_adjust);
            controlBar.setVisibility(VISIBLE);
            adjustView.setVisibility(VISIBLE);
            editText = (ZyEditText) findViewById(R.id.zyeditor_et_input);
            // 禁用键盘Enter键
            editText.disableKeyEventEnter();

            switchButton = (ImageView) findViewById(R.id.zyeditor_iv_switch_withedit);
            if (!needEmot) {
                // With the switch hidden, the right padding is set to the left padding.
                switchButton.setVisibility(GONE);
                editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingLeft(), editText.getPaddingBottom());
            }
            submitView = (TextView) findViewById(R.id.zyeditor_tv_submit_withedit);
            // An empty submitText keeps the default label.
            if (StringUtil.isEmpty(submitText)) {
                submitView.setText(getResources().getString(R.string.editor_submit));
            } else {
                submitView.setText(submitText);
            }

            // Without a prompt the counter view is used; with one there is no counter, and
            // bindListeners turns the prompt into the max-length message.
            if (StringUtil.isEmpty(maxCountPrompt)) {
                countView = (TextView) findViewById(R.id.zyeditor_tv_count_withedit);
            } else {
                this.maxCountPrompt = maxCountPrompt;
            }
            bindListeners();
        }
    }

    /**
     * 获取输入框控件
     */
    @VersionCode(750)
    public ZyEditText getViewEditText() {
        return editText;
    }

    @VersionCode(790)
    public int getControlBarHeight() {
        // Returns 0 before an initControlBar call or before the bar has been laid out.
        return (null != controlBar) ? controlBar.getHeight() : 0;
    }

    /*
     * 是否为全屏模式
     */
    public boolean isModeFullScreen() {
        return LAYOUT_FULL_SCREEN == controlBarMode;
    }

    /**
     * 缺省提示，切换缓存key时清空输入
     */
    public void updateEditTextHint(String cacheKey, String inputHint) {
        // Text is cleared and the hint set when the key changes or either key is null; e.g. "a" to
        // "a" keeps both, "a" to "b" or to null clears.
        if (null != editText) {
            if (null == this.cacheKey || null == cacheKey
                    || !cacheKey.equals(this.cacheKey)) {
                this.cacheKey = cacheKey;
                editText.setText("");
                editText.setHint(inputHint);
            }
        }
    }

    /*
     * 全屏、半屏回调
     */
    public void setUIListener(ZyEditorHelper.IUIListener listener) {
        uiListener = listener;
    }

    /*
     * 提交、插入图片回调
     */
    @VersionCode(742)
    public void setInteractListener(ZyEditorHelper.IInteractListener listener) {
        interactListener = listener;
    }

    /**
     * Needs switchButton and editText set by an initControlBar; optional buttons are wired only if
     * that setup found them.
     */
    private void bindListeners() {
        // 切换表情文字
        switchButton.setOnClickListener(this);

        // 提交书评
        if (null != submitView) {
            submitView.setOnClickListener(this);
            // Submit starts disabled and the text watcher enables it once non-blank text appears.
            submitView.setEnabled(false);
        }

        // 收起层级
        if (null != adjustView) {
            adjustView.setOnClickListener(this);
        }

        // 插入图片
        if (null != insertImgView) {
            insertImgView.setOnClickListener(this);
        }

        // 插入书籍
        if (null != insertBookView) {
            insertBookView.setOnClickListener(this);
        }

        // 样式
        if (null != styleView) {
            styleView.setOnClickListener(this);
        }
        if (null != boldView) {
            boldView.setOnClickListener(this);
        }
        if (null != redView) {
            redView.setOnClickListener(this);
        }

        // 表情控件委托
        emotView.setEntrance(entrance);

        // 弹幕输入长度限制
        if (3 == entrance) {
            // Entrance 3 limits length with its own message; entrance 99 does so only when a
            // prompt was given.
            editText.setMaxLength(maxCount, getResources().getString(R.string.editor_danmu_input_limits));
        } else if (99 == entrance && !StringUtil.isEmpty(maxCountPrompt)) {
            editText.setMaxLength(maxCount, maxCountPrompt);
        }

        // 点击输入框
        editText.setOnClickListener(this);

        editText.setZyOnLongClickListener(new ZyEditText.ZyOnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showKeyboardFromEmot();
                // Returning false leaves the long click to the edit text's default handling.
                return false;
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handle = false;
                // Back in emoji mode with an open panel: full-screen collapses the panel and
                // returns to keyboard mode without raising the keyboard; inline closes the editor.
                // The event is consumed only in this case.
                if (KeyEvent.ACTION_DOWN == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode && MODE_EMOT == mode && emotView.getLayoutParams().height > 0) {
                    //按返回键时，收起表情区域
                    if (isModeFullScreen()) {
                        updateEmotPanelHeight(0);
                        mode = MODE_KEYBOARD;
                        switchButton.setImageResource(isModeFullScreen() ? R.drawable.zyeditor_switch_emot_fullscreen : R.drawable.zyeditor_switch_emot);
                        emotView.onKeyboardMode();
                    } else {
                        //半屏关闭窗口
                        setVisibility(View.INVISIBLE);
                    }
                    handle = true;
                }
                return handle;
            }
        });


        // 输入框文字变化监听
        editText.setZyTextWatcher(new ZyEditText.ZyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (null != submitView) {
                    // Whitespace-only text keeps submit disabled.
                    if (0 == s.toString().trim().length()) {
                        submitView.setEnabled(false);
                    } else {
                        submitView.setEnabled(true);
                    }
                }

                if (null != countView) {
                    int lenInput = editText.getLengthFormated();
                    if (LAYOUT_FULL_SCREEN == controlBarMode) {
                        // Full-screen shows used over max, e.g. 120/100 in the overflow color.
                        String strCount = lenInput + "/" + maxCount;
                        countView.setText(strCount);
                        if (lenInput > maxCount) {
                            countView.setTextColor(countColorOverflow);
                        } else {
                            countView.setTextColor(countColorNormal);
                        }
                    } else {
                        // Inline shows what is left: max 100 and length 95 show 5, 150 shows -50
                        // in the overflow color, 250 shows -99+, and 80 hides the counter.
                        int leftInput = maxCount - lenInput;
                        if (leftInput < 11 && 0 <= leftInput) {
                            countView.setVisibility(VISIBLE);
                            countView.setText(String.valueOf(leftInput));
                            countView.setTextColor(countColorNormal);
                        } else if (0 > leftInput) {
                            countView.setVisibility(VISIBLE);
                            countView.setText((leftInput >= -99) ? String.valueOf(leftInput) : "-99+");
                            countView.setTextColor(countColorOverflow);
                        } else {
                            countView.setVisibility(GONE);
                        }

                        // 保证输入框高度足够容纳计数与切换按钮
                        if (VISIBLE == countView.getVisibility() && (0 == countView.getHeight() || editText.getHeight() < countView.getHeight() + switchButton.getHeight())) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    int minHeight = countView.getHeight() + switchButton.getHeight();
                                    if (editText.getHeight() < minHeight) {
                                        editText.setMinHeight(minHeight);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /*
     * 收起输入框控件，接口使用
     */
    public void disapear() {
        // Hides, then clears focus and text; clearing runs the text watcher and disables submit.
        setVisibility(INVISIBLE);
        editText.clearFocus();
        editText.setText("");
    }

    /*
     * 提交书评成功后，删除缓存
     */
    public void submitSuccess() {
        // Drops the draft saved under this entrance, such as the one onPause writes.
        editText.deleteCache(entrance);
    }

    private void showStyleButtons() {
        ZyEditorEventReporter.reportStyleClick();
        // The style button is replaced by bold and red buttons, whose state is set from the cursor
        // before they animate in.
        styleView.setVisibility(GONE);
        boldView.setVisibility(VISIBLE);
        redView.setVisibility(VISIBLE);

        updateBoldState(editText.isCurCursorBold());
        updateRedState(editText.isCurCursorRed());

        // Bold slides 7dp and red 14dp in from the left while fading in over 400 ms.
        int distanceBold = Util.dipToPixel2(7);
        int distanceRed = Util.dipToPixel2(14);

        ObjectAnimator boldAlpha = ObjectAnimator.ofFloat(boldView, "alpha", 0, 1);
        ObjectAnimator boldTranslation = ObjectAnimator.ofFloat(boldView, "translationX", -distanceBold, 0);
        ObjectAnimator redAlpha = ObjectAnimator.ofFloat(redView, "alpha", 0, 1);
        ObjectAnimator redTranslation = ObjectAnimator.ofFloat(redView, "translationX", -distanceRed, 0);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(400);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(boldAlpha).with(boldTranslation).with(redAlpha).with(redTranslation);
        set.start();
    }

    private void updateInsertBookTint(boolean isExceed) {
        if (View.VISIBLE == insertBookView.getVisibility()) {
            // The tag holds the last overflow flag, with no tag read as false, so the tint changes
            // only on a transition.
            boolean old = (null != insertBookView.getTag()) ? ((boolean) insertBookView.getTag()) : false;
            if (old != isExceed) {
                if (isExceed) {
                    insertBookView.setColorFilter(iconTintColor);
                } else {
                    insertBookView.clearColorFilter();
                }
                insertBookView.setTag(isExceed);
            }
        }
    }

    private void updateInsertImgTint(boolean isExceed) {
        // Ignored while unauthorized, so the permission tint is not cleared by count changes.
        if (View.VISIBLE == insertImgView.getVisibility() && insertImgAuthorized) {
            boolean old = (null != insertImgView.getTag()) ? ((boolean) insertImgView.getTag()) : false;
            if (old != isExceed) {
                if (isExceed) {
                    insertImgView.setColorFilter(iconTintColor);
                } else {
                    insertImgView.clearColorFilter();
                }
                insertImgView.setTag(isExceed);
            }
        }
    }

    private void updateBoldState(boolean selected) {
        // A missing tag forces the first update; afterwards only a changed selection redraws.
        if (View.VISIBLE == boldView.getVisibility() && (null == boldView.getTag() || ((boolean) boldView.getTag()) != selected)) {
            boldView.setImageResource(selected ? R.drawable.zyeditor_style_bold_selected : R.drawable.zyeditor_style_bold);
            boldView.setBackgroundResource(selected ? R.drawable.shape_zyeditor_controlbar_btn_selected : R.drawable.select_zyeditor_controlbar_btn);
            boldView.setTag(selected);
        }
    }

    private void updateRedState(boolean selected) {
        if (View.VISIBLE == redView.getVisibility() && (null == redView.getTag() || ((boolean) redView.getTag()) != selected)) {
            redView.setImageResource(selected ? R.drawable.zyeditor_style_red_selected : R.drawable.zyeditor_style_red);
            redView.setBackgroundResource(selected ? R.drawable.shape_zyeditor_controlbar_btn_selected : R.drawable.select_zyeditor_controlbar_btn);
            redView.setTag(selected);
        }
    }

    /**
     * 切换加粗
     */
    private void toggleBold() {
        ZyEditorEventReporter.reportBoldClick();
        // A true tag means bold is active, so the tap clears it; otherwise it applies bold.
        if (null != boldView.getTag() && (boolean) boldView.getTag()) {
            editText.clearStyleBold();
            updateBoldState(false);
        } else {
            editText.setStyleBold();
            updateBoldState(true);
        }
    }

    /**
     * 切换红色
     */
    private void toggleRed() {
        ZyEditorEventReporter.reportRedClick();
        // Same flip as bold, driven by the red button's tag.
        if (null != redView.getTag() && (boolean) redView.getTag()) {
            editText.clearStyleColorRed();
            updateRedState(false);
        } else {
            editText.setStyleColorRed();
            updateRedState(true);
        }
    }

    private boolean checkInsertBook() {
        ZyEditorEventReporter.reportInsertBookClick();
        boolean handled = true;
        // Blocked only when the tag records overflow; the limit message is formatted with 3.
        if (null != insertBookView.getTag() && ((boolean) insertBookView.getTag())) {
            handled = false;
            APP.showToast(String.format(getResources().getString(R.string.editor_insert_book_limits), String.valueOf(3)));
        }
        return handled;
    }

    private boolean checkInsertImg() {
        ZyEditorEventReporter.reportInsertImgClick();
        // Checked in order: unauthorized with a message shows it; unauthorized without one shows a
        // notice and requests permission if online; authorized but over the limit shows the limit
        // message with 9; otherwise insertion proceeds.
        boolean handled = false;
        if (!insertImgAuthorized && !StringUtil.isEmpty(insertImgAuthToast)) {
            APP.showToast(insertImgAuthToast);
        } else if (!insertImgAuthorized) {
            if (ZyEditorHelper.checkNet()) {
                APP.showToast(R.string.editor_insertimg_auth_request);
                requestAuthInsertImg();
            }
        } else if (null != insertImgView.getTag() && ((boolean) insertImgView.getTag())) {
            APP.showToast(String.format(getResources().getString(R.string.editor_insert_img_limits), String.valueOf(9)));
        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * 调用方提交内容前调用
     */
    public boolean checkSubmit() {
        boolean handled = false;

        // 划线书评不检查网络
        ZyEditorEventReporter.reportSubmit(entrance, isIdeaInBook());
        // The submit is reported before any check; the network check is skipped when isIdeaInBook,
        // then length and, for entrance 1, image validity are checked.
        if (isIdeaInBook() || ZyEditorHelper.checkNet()) {
            if (editText.getLengthFormated() > maxCount) {
                APP.showToast(String.format(getResources().getString(R.string.editor_input_limits), String.valueOf(maxCount)));
            } else if ((1 == entrance) && !editText.checkImgSpanValid()) {
                APP.showToast(R.string.editor_submit_imgfail);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    /*
     * 键盘模式下表情区域无高度时，恢复高度并弹出键盘
     */
    private void showKeyboardFromEmot() {
        // Acts only in keyboard mode with a collapsed panel, for example after the back key
        // collapsed it in full-screen mode.
        if (MODE_KEYBOARD == mode && null != emotView.getLayoutParams() && 0 == emotView.getLayoutParams().height) {
            updateEmotPanelHeight(getKeyboardHeightForMode());
            showSoftKeyboard();
        }
    }


}
