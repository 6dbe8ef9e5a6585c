/*
 * Builds a two-page guide screen entirely in code, with no layout file for the frame itself. A
 * ViewPager fills the screen, and a skip label sits over its top-right corner. The second page
 * hosts SelectBookFreeFragment, which is started only after the pager has run its first pass.
 * Scrolling fades the skip label, and reaching the last page disables it. Both the skip label and
 * the start button end the screen through onClick, which calls finish; back presses are ignored.
 */
package com.vellelor.iReader.ui.activity.SelectBook;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import statusbar.StatusBarHelper;

public class UpdateUserGuideActivity extends ActivityBase implements View.OnClickListener{

    private FrameLayout contentLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window is made transparent and the decor background is cleared, so the white
        // contentLayout set below is the only backdrop.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getDecorView().setBackgroundDrawable(null);

        TextView skipView = new TextView(this);
        skipView.setBackgroundResource(R.drawable.bg_update_user_guide_skip);
        skipView.setTextColor(getResources().getColor(R.color.colorTextDark));
        skipView.setGravity(Gravity.CENTER);
        skipView.setTextSize(12);
        skipView.setText("跳过");
        // Padding is 9dp on the left and right and 5dp on the top and bottom, converted to pixels.
        skipView.setPadding(Util.dipToPixel2(IreaderApplication.getInstance(),9),Util.dipToPixel2(IreaderApplication.getInstance(),5),
                Util.dipToPixel2(IreaderApplication.getInstance(),9),Util.dipToPixel2(IreaderApplication.getInstance(),5));
        skipView.setOnClickListener(this);

        final ViewPager mViewPager = new ViewPager(this);
        ArrayList<View> mViewlist = new ArrayList<>();
        // Pages are inflated with no parent; their order in mViewlist gives their page index, so
        // the second page is index 1.
        View firstPageView = View.inflate(APP.getAppContext(),R.layout.select_book_viewpager_first,null);
        final View secondPageView = View.inflate(APP.getAppContext(),R.layout.select_book_viewpager_second,null);
        // The start button shares onClick with the skip label, so tapping it finishes the
        // activity.
        secondPageView.findViewById(R.id.btn_start).setOnClickListener(this);
        // The reading preference fills the second page once the pager has laid it out.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // Places the fragment into the fl_select_book container of the second page.
                getCoverFragmentManager().startFragment(new SelectBookFreeFragment(), (ViewGroup) secondPageView.findViewById(R.id.fl_select_book));
            }
        });
        mViewlist.add(firstPageView);
        mViewlist.add(secondPageView);
        final SelBookPagerAdapter mPagerAdapter = new SelBookPagerAdapter(mViewlist);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // positionOffset rises from 0 to 1 while moving from page position to the next
                // one. An offset of 0.25 gives alpha 0.75, so the label is nearly transparent by
                // the time the last page settles.
                if(positionOffset > 0){
                    skipView.setAlpha(1-positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {

                // With two pages the last index is 1; there the listener is removed, so taps on
                // the faded label do nothing, and it is restored on any earlier page.
                if(position == mPagerAdapter.getCount()-1){
                    skipView.setOnClickListener(null);
                }else{
                    skipView.setOnClickListener(UpdateUserGuideActivity.this);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        contentLayout = new FrameLayout(this);
        FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // The pager is added first, so the skip label and the status strip added later draw above
        // it.
        contentLayout.addView(mViewPager,rParams);
        FrameLayout.LayoutParams rParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        rParams1.gravity = Gravity.RIGHT|Gravity.TOP;
        // The label is pinned top-right with a 15dp right margin; its top margin is 38dp when
        // notchScreenType is 2 or more, and 18dp otherwise.
        rParams1.topMargin =  StatusBarHelper.notchScreenType >= 2 ? Util.dipToPixel2(IreaderApplication.getInstance(), 38) : Util.dipToPixel2(IreaderApplication.getInstance(), 18);
        rParams1.rightMargin = Util.dipToPixel2(IreaderApplication.getInstance(),15);
        contentLayout.addView(skipView,rParams1);
        //沉浸式支持
        if(StatusBarHelper.isImmersive()){
            // This strip is the status bar's height and color and is added last, so it covers the
            // top of the pager.
            FrameLayout.LayoutParams rParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,Util.getStatusBarHeight());
            final View statuscoverView = new View(this);
            statuscoverView.setBackgroundColor(StatusBarHelper.getStatusBarColor());
            contentLayout.addView(statuscoverView,rParams2);
        }
        contentLayout.setBackgroundColor(getResources().getColor(R.color.white));
        setContentView(contentLayout);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }
    /**
     * Left empty, so back does nothing; the screen closes only through onClick.
     */
    @Override
    public void onBackPressed() {

    }
    @Override
    protected boolean isSupportStartShowAd() {
        return false;
    }
    /**
     * Left empty, so the base class's version does not run for this activity.
     */
    @Override
    protected void setCurrAcvitity() {

    }
    @Override
    public void finish() {
        // Every call to finish on this activity, including the one from onClick, plays
        // push_right_out as the exit animation with no enter animation.
        super.finish();
        Util.overridePendingTransition(UpdateUserGuideActivity.this,0,R.anim.push_right_out);
    }
    @Override
    public void onClick(View v) {
        // The clicked view is ignored: the skip label and the start button both close the screen.
        finish();
    }
}
