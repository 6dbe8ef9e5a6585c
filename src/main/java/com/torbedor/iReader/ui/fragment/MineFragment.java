/*
 * The "mine" page: it inflates its layout once and keeps it across view recreations, wires the
 * rows and head view back to itself, and forwards clicks, the night-mode switch and head events to
 * a MinePresenter made in the constructor. The presenter drives the page in turn through public
 * methods that show account data, a logged-out or reset state, the message red point, head time
 * and night-mode switch. The isResumed flag, set in onResume and cleared in onPause, gates clicks,
 * login and avatar taps, the wave restart after a theme change, and whether the one-time guide is
 * shown or only marked.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MinePresenter;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.mine.AccountLineView;
import com.torbedor.iReader.ui.view.mine.MineHeadView;
import com.torbedor.iReader.ui.view.widget.ItemLineView;

import mine.MineInfo;

/**
 * 我的View层
 */
public class MineFragment extends BaseFragment<MinePresenter> implements View.OnClickListener, OnThemeChangedListener,
        MineHeadView.OnMeHeadViewListener, ItemLineView.OnItemListener {

    private View rootView;
    private ScrollView scrollView;
    private ItemLineView msgItem;
    private AccountLineView accountItem;
    private ItemLineView vouchersItem;
    private ItemLineView vipItem;
    private ItemLineView myBooksItem;
    private ItemLineView settingItem;
    private ItemLineView likeItem;
    private ItemLineView nightModeItem;
    private ItemLineView helpItem;
    private ItemLineView satisfactionItem;
    private MineHeadView headView;

    private GuideHelper guideHelper;

    /**
     * The presenter is created with the fragment, before any view exists, so it is ready when the
     * first view callback arrives.
     */
    public MineFragment() {
        MinePresenter presenter = new MinePresenter(this);
        setPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, lookups and wiring run only the first time; later calls return the same
        // rootView, while the head background is refreshed on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_me, container, false);

            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
            msgItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_msg);
            accountItem = (AccountLineView) rootView.findViewById(R.id.me_list_item_account);
            vouchersItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_vouchers);
            vipItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_vip);
            myBooksItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_mybooks);
            settingItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_setting);
            likeItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_like);
            nightModeItem = (ItemLineView) rootView.findViewById(R.id.me_list_item__nightmode);
            helpItem = (ItemLineView) rootView.findViewById(R.id.me_list_item_help);
            headView = (MineHeadView) rootView.findViewById(R.id.me_head_view);
            satisfactionItem = (ItemLineView) rootView.findViewById(R.id.mine_satisfaction);

            msgItem.setOnItemListener(this);
            // The account row takes a plain click listener; the other rows report through the item
            // listener, which also carries the night-mode checked change.
            accountItem.setOnClickListener(this);
            vouchersItem.setOnItemListener(this);
            vipItem.setOnItemListener(this);
            myBooksItem.setOnItemListener(this);
            settingItem.setOnItemListener(this);
            likeItem.setOnItemListener(this);
            nightModeItem.setOnItemListener(this);
            helpItem.setOnItemListener(this);
            satisfactionItem.setOnItemListener(this);
            headView.setOnMeHeadViewListener(this);

            // 内容区域按内边距裁剪
            ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.scroll_content);
            contentView.setClipToPadding(true);
            // Under a transparent status bar the scroll view's top padding grows by the bar height
            // so the first row starts below it; this sits inside the first-inflation branch, so
            // the padding is never added twice.
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop() + Util.getStatusBarHeight(),
                        scrollView.getPaddingRight(), scrollView.getPaddingBottom());
            }
        }

        refreshHeadBackground();
        return rootView;
    }

    /**
     * Chooses the head background from the current theme: a WaveDrawable in the theme's wave color
     * when the waveAnimate flag is true, otherwise the theme's static header drawable. A new
     * drawable is made on each call, so an animated wave has to be started again through
     * startWaveAnimation.
     */
    private void refreshHeadBackground() {
        //内容区域背景色
        rootView.findViewById(R.id.scroll_content).setBackgroundDrawable(ThemeUtil.getContentBackground());

        // 头部区域背景
        Drawable bg = ThemeManager.getInstance().getBoolean(R.bool.waveAnimate) ?
                new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color)) :
                ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);

        // 低版本头部使用软件绘制
        if (Build.VERSION.SDK_INT <= 19) {
            // On API 19 and below the head view is switched to a software layer before the
            // background is attached.
            ViewCompat.setLayerType(headView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }

        headView.setBackgroundDrawable(bg);
    }

    @Override
    public void onThemeChanged(boolean isDefaultTheme) {
        // Head, backgrounds and every row are re-themed; the wave is restarted only while resumed,
        // because refreshHeadBackground just replaced the drawable, and onResume starts it later
        // otherwise.
        super.onThemeChanged(isDefaultTheme);
        headView.applyTheme();
        refreshHeadBackground();
        refreshItemsTheme();
        if (isResumed) {
            startWaveAnimation();
        }
    }

    private void refreshItemsTheme() {
        nightModeItem.onThemeChanged(true);
        vouchersItem.onThemeChanged(true);
        msgItem.onThemeChanged(true);
        vipItem.onThemeChanged(true);
        myBooksItem.onThemeChanged(true);
        settingItem.onThemeChanged(true);
        likeItem.onThemeChanged(true);
        helpItem.onThemeChanged(true);
        accountItem.onThemeChanged(true);
        satisfactionItem.onThemeChanged(true);
    }

    public void updateMsgRedPoint(boolean show) {
        msgItem.setRedPoint(show);
    }

    public void updateHeadTime(int showRefreshTime) {
        headView.updateTime(showRefreshTime);
    }

    /**
     * 显示登录后信息
     *
     * @param info
     */
    public void showAccountInfo(MineInfo info) {
        headView.showUserInfo(info.userInfo);
        // The account row joins coins and vouchers, e.g. 120 coins and 3 vouchers give
        // "120阅饼/3代金券"; the vouchers row's hint text is cleared while logged in.
        setAccountDesc(info.balance.coins + "阅饼" + "/" + info.balance.vouchers + "代金券");
        vipItem.setRightText(info.vip.desc);
        vouchersItem.setRightText("");
    }

    /**
     * 清空账户信息
     */
    public void showLoggedOutState() {
        // Same rows as resetState, but the head shows the logged-out state instead of being reset,
        // and the message red point is left as it is.
        headView.showLoggedOut();
        setAccountDesc("");
        vipItem.setRightText("");
        vouchersItem.setRightText(getString(R.string.mine_desc_vouchers));
    }

    public void startHeadAnimation() {
        headView.startAnimation();
    }

    public void resetState() {
        // Unlike showLoggedOutState, this also clears the message red point.
        headView.reset();
        setAccountDesc("");
        vipItem.setRightText("");
        vouchersItem.setRightText(getString(R.string.mine_desc_vouchers));
        msgItem.setRedPoint(false);
    }

    /**
     * 设置夜间模式开关状态
     *
     * @param value true ON, false OFF
     * @param anim  是否要动画
     */
    public void setNightModeChecked(boolean value, boolean anim) {
        nightModeItem.setChecked(value, anim);
    }

    public void scrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    private void startWaveAnimation() {
        // Only a WaveDrawable background is animated; the static theme drawable is left alone.
        if (headView.getBackground() != null && headView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) headView.getBackground()).startWave();
        }
    }

    /**
     * True only between onResume and onPause; the posted guide runnable reads it again when it
     * finally runs.
     */
    private boolean isResumed;

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        if (guideHelper != null) {
            // A guide still on screen is dismissed when the page leaves the foreground.
            guideHelper.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startWaveAnimation();
        // Set before showGuide, though the guide runnable checks it again after layout.
        isResumed = true;
        showGuide();
    }

    @Override
    public void onDestroy() {
        if (headView != null) {
            // The head view is released before the base class tears the fragment down; the null
            // check covers a fragment whose view was never created.
            headView.release();
        }
        super.onDestroy();
    }

    @Override
    public void onHeadLoginClick() {
        // Login and avatar taps are ignored while paused; the refresh callback below is not gated.
        if (isResumed) {
            mPresenter.onHeadLogin();
        }

    }

    @Override
    public void onHeadAvatarClick() {
        if (isResumed) {
            mPresenter.onHeadAvatar();
        }
    }

    @Override
    public void onHeadRefresh() {
        mPresenter.onHeadRefresh();
    }

    private void showGuide() {
        if (GuideHelper2.shouldShow("guide11", 1002)) {
            // Posted so the code runs after layout, when the account row has a window position and
            // a measured height.
            accountItem.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    accountItem.getLocationInWindow(location);
                    // The target y moves from window coordinates to below the status bar and then
                    // to the row's middle, e.g. window y 600, bar 50, height 120 gives 600 - 50 +
                    // 60 = 610.
                    location[1] -= Util.getStatusBarHeight();
                    location[1] += accountItem.getMeasuredHeight() / 2;
                    // If the page was paused before this ran, the guide key is stored as true
                    // instead of showing the guide.
                    if (!isResumed) {
                        SPHelperTemp.getInstance().setBoolean("guide11", true);
                    } else {
                        // One helper is created lazily and reused, so onPause can dismiss whatever
                        // it shows.
                        if (guideHelper == null) {
                            guideHelper = new GuideHelper();
                        }
                        guideHelper.show(getActivity(), getView(), location, "guide11");
                    }
                }
            });
        }
    }

    @Override
    public void onItemCheckedChanged(View view, boolean isChecked) {
        // Only the night-mode row's checked change reaches the presenter; other rows' changes are
        // ignored.
        if (view == nightModeItem) {
            mPresenter.onNightModeChanged(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while paused or when Util.inQuickClick(200L) reports a click inside
        // its quick-click window, which filters repeated taps.
        if (isResumed && !Util.inQuickClick(200L)) {
            if (v == msgItem) {
                mPresenter.openMessage();
                // The message row is told it was clicked after the presenter opens messages.
                msgItem.onItemClicked();
            } else if (v == accountItem) {
                mPresenter.openAccount();
            } else if (v == vouchersItem) {
                mPresenter.openVouchers();
            } else if (v == vipItem) {
                mPresenter.openVip();
            } else if (v == myBooksItem) {
                mPresenter.openMyBooks();
            } else if (v == settingItem) {
                mPresenter.openSetting();
            } else if (v == likeItem) {
                mPresenter.openLike();
            } else if (v == nightModeItem) {
                mPresenter.toggleNightMode();
            } else if (v == helpItem) {
                mPresenter.openHelp();
            } else if (v == satisfactionItem) {
                mPresenter.openSatisfaction();
            }
        }
    }


    public void refreshHeadDelayed() {
        // Posted to the fragment's handler, so headView.refresh runs in a later message-loop pass
        // rather than inside the caller.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                headView.refresh();
            }
        });
    }

    private void setAccountDesc(String desc) {
        // Each call installs a new recharge listener along with the text; a tap logs a click event
        // with page_type mine and cli_res_type recharge, then hands the recharge to the presenter.
        accountItem.setAttr(desc, "充值", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "mine");
                map.put("cli_res_type", "recharge");
                PluginRely.clickEvent(map, true, null);
                mPresenter.onRechargeClick();
            }
        });

    }

}
