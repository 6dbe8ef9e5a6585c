/*
 * Shows a guide overlay that points at an icon and removes itself on a timer or on touch. The
 * constructor inflates the guide layout and offsets the icon below the status bar when
 * hasFullscreen is true. It also stores the flag "guide_epub_font" as true through SPHelperTemp.
 * show() scales and fades the icon in, starts an endless small nudge 100 ms later, and queues
 * message 1 for 3 s later. dismiss() runs when that message arrives, when the guide is touched, or
 * when a caller invokes it. It sets the dismissed flag, cancels the pending message, shrinks and
 * fades the icon, and removes the guide view 200 ms later.
 */
package com.torbedor.iReader.ui.view.widget.base;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.guide.BaseGuidePopup;
import com.torbedor.iReader.tools.Util;

public class EpubFontGuide {
    /**
     * Set only by dismiss and never reset; it stops the delayed nudge from starting and stops
     * touches from calling dismiss again.
     */
    private boolean dismissed;
    private View guideView;
    private View iconView;
    /**
     * Used only as the auto-dismiss timer: message 1 triggers dismiss.
     */
    private Handler handler;
    public EpubFontGuide(Context context, boolean hasFullscreen) {
        //初始化引导view
        initView(context, hasFullscreen);
    }

    public void show() {
        // 播放动画
        ScaleAnimation sa = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setInterpolator(new AccelerateInterpolator());
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(alpha);
        as.addAnimation(sa);
        as.setDuration(300);
        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The nudge starts 100 ms after the entry animation on the application handler.
                // The guide may be dismissed or detached by then, so the state is checked again
                // when the runnable runs.
                IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isGuideAttached() && !dismissed) {
                            // Slides between 0 and 2% of the icon's own width to the left. REVERSE
                            // with repeat count -1 rocks it back and forth forever, until dismiss
                            // calls clearAnimation.
                            TranslateAnimation ta = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.02f,
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                            ta.setDuration(400);
                            ta.setRepeatMode(Animation.REVERSE);
                            ta.setRepeatCount(-1);
                            iconView.startAnimation(ta);

                        }
                    }
                }, 100);
            }
        });
        iconView.startAnimation(as);
        // Auto-dismisses after 3000 ms unless dismiss removes message 1 first.
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    private boolean isGuideAttached() {
        return guideView.getParent() != null;
    }

    public void dismiss() {
        dismissed = true;
        // Without this, a manual dismiss would be followed by a second dismiss when the timer
        // fired.
        handler.removeMessages(1);
        // Stops the infinite nudge so that the exit animation takes its place.
        iconView.clearAnimation();
        ScaleAnimation sa = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        AnimationSet as = new AnimationSet(true);
        as.addAnimation(alpha);
        as.addAnimation(sa);
        as.setInterpolator(new AccelerateInterpolator());
        as.setDuration(200);
        iconView.startAnimation(as);
        // Uses the same 200 ms as the exit animation, so the view is removed once the icon has
        // shrunk away.
        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                BookSHUtil.removeView(guideView);
            }
        }, 200);
    }

    private void initView(Context context, boolean hasFullscreen) {
        guideView = BaseGuidePopup.inflateView(context, R.layout.guide_epub_font);
        guideView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that arrive while the exit animation is running fail this check, so
                // dismiss is not restarted.
                if (guideView.getParent() != null && !dismissed) {
                    dismiss();
                }
                // Returning false leaves the event unconsumed, so the guide view's normal touch
                // handling still runs.
                return false;
            }
        });
        iconView = guideView.findViewById(R.id.iv_epub_font);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        if (hasFullscreen) {
            // With hasFullscreen, the status bar height is added so the icon sits 9 dp below the
            // status bar instead of 9 dp from the top of the screen.
            lp.topMargin = Util.getStatusBarHeight() + Util.dipToPixel2(IreaderApplication.getInstance(), 9);
        } else {
            lp.topMargin = Util.dipToPixel2(IreaderApplication.getInstance(), 9);
        }
        // Marks the guide as shown as soon as it is built, even if show() is never called.
        SPHelperTemp.getInstance().setBoolean("guide_epub_font", true);
        // A Handler created with no Looper argument binds to the current thread's Looper, so this
        // constructor must run on a thread that has one, such as the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismiss();
            }
        };
    }

    public View getGuideView() {
        return guideView;
    }
}
