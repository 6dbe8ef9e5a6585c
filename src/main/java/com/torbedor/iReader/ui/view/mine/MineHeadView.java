/*
 * Builds the profile header as a centred vertical stack: a 64dp avatar, a name line and a hidden
 * time line. Taps are reported to an OnMeHeadViewListener. mLoggedIn, set by showUserInfo and
 * cleared by showLoggedOut, decides what a tap means. While logged out, tapping the avatar or the
 * name asks for login. While logged in, only avatar taps are reported. The view starts logged out,
 * and reset returns it there and hides the time.
 */
package com.torbedor.iReader.ui.view.mine;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

import mine.MineInfo;

/**
 * “我的”页头部：头像、昵称（未登录时为登录入口）、刷新时间
 */
public class MineHeadView extends LinearLayout {

    private MultiShapeView mAvatarView;
    private TextView mNameView;
    private TextView mTimeView;
    private boolean mLoggedIn;
    private OnMeHeadViewListener mListener;

    public interface OnMeHeadViewListener {
        void onHeadLoginClick();

        void onHeadAvatarClick();

        void onHeadRefresh();
    }

    public MineHeadView(Context context) {
        this(context, null);
    }

    public MineHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        mAvatarView = new MultiShapeView(context);
        addView(mAvatarView, new LayoutParams(size, size));
        mNameView = new TextView(context);
        mNameView.setGravity(Gravity.CENTER);
        addView(mNameView);
        mTimeView = new TextView(context);
        mTimeView.setVisibility(GONE);
        addView(mTimeView);
        // Shared by the avatar and the name. A logged-in tap on the name matches neither branch
        // and is dropped.
        OnClickListener click = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                if (mLoggedIn && v == mAvatarView) {
                    mListener.onHeadAvatarClick();
                } else if (!mLoggedIn) {
                    mListener.onHeadLoginClick();
                }
            }
        };
        mAvatarView.setOnClickListener(click);
        mNameView.setOnClickListener(click);
        showLoggedOut();
        applyTheme();
    }

    public void setOnMeHeadViewListener(OnMeHeadViewListener listener) {
        mListener = listener;
    }

    public void showUserInfo(MineInfo.UserInfo info) {
        mLoggedIn = true;
        // An empty nick gives an empty name even when a level exists. Otherwise the level follows
        // two spaces: nick "Reader" with level 3 shows "Reader  LV3", and level 0 shows only
        // "Reader".
        mNameView.setText(TextUtils.isEmpty(info.nick) ? "" : info.nick + (info.level > 0 ? "  LV" + info.level : ""));
        // With no avatar the previous image stays, such as the default set by showLoggedOut.
        if (!TextUtils.isEmpty(info.avatar)) {
            Util.setCover(mAvatarView, info.avatar);
        }
    }

    public void showLoggedOut() {
        mLoggedIn = false;
        mAvatarView.setImageResource(R.drawable.profile_default_avatar);
        mNameView.setText(R.string.login);
    }

    /**
     * @param showRefreshTime 大于0时显示刷新时间
     */
    public void updateTime(int showRefreshTime) {
        // The text is set on every call, even while hidden, to the current hour and minute, e.g.
        // 09:05.
        mTimeView.setVisibility(showRefreshTime > 0 ? VISIBLE : GONE);
        mTimeView.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
    }

    public void startAnimation() {
        mAvatarView.setScaleX(0.8f);
        mAvatarView.setScaleY(0.8f);
        // Grows the avatar from 80% to full size over 300 ms. release cancels this animation.
        mAvatarView.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    public void reset() {
        showLoggedOut();
        mTimeView.setVisibility(GONE);
    }

    public void refresh() {
        if (mListener != null) {
            mListener.onHeadRefresh();
        }
    }

    public void applyTheme() {
        mNameView.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        mTimeView.setTextColor(ThemeManager.getInstance().getColor(R.color.color_dark_text_secondary));
    }

    public void release() {
        mAvatarView.animate().cancel();
    }
}
