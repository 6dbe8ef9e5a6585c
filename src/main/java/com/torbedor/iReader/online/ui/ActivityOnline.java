/*
 * Hosts one cover fragment chosen from the launch intent: a BookListDetailFragment when
 * "bookListId" is present, otherwise a plugin fragment for "url" or a WebFragment. beforeOnCreate
 * builds the fragment and a fallback WebFragment. onCreate creates the container through the
 * overridable initContainer, then starts the fragment and switches to the fallback if starting
 * throws. onNewIntent repeats this for new intents. finish reads flags kept from the intent extras
 * and returns book-list counts as the result.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.booklist.detail.BookListDetailFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.WrapNoSaveStateFrameLayout;

public class ActivityOnline extends ActivityOnlineBase {
    protected ViewGroup coverContainer;
    /**
     * Built in beforeOnCreate and started in onCreate.
     */
    BaseFragment initialFragment;
    /**
     * A WebFragment made from the same arguments, kept only until a start succeeds and then set
     * back to null.
     */
    private BaseFragment fallbackFragment = null;
    /**
     * Set by subclasses (ActivityFee.onStart) so their content loads only once.
     */
    protected boolean isLoaded;
    /**
     * The extras of the last intent passed to createFragment. finish reads "backfrom" and
     * "closeback" from it.
     */
    private Bundle bundleArgs;
    public static boolean sIsSkipAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContainer();

        try {
            getCoverFragmentManager().startFragment(initialFragment, coverContainer);
            fallbackFragment = null;
        } catch (Exception e) {
            // Reports the failure through CrashHandler, then shows the WebFragment fallback
            // instead.
            CrashHandler.throwCustomCrash(e);
            getCoverFragmentManager().startFragment(fallbackFragment, coverContainer);
        }
        // The page is created at once: a fee page sets up its web view right after this.
        getSupportFragmentManager().executePendingTransactions();
        if (getCoverFragmentManager().getFragmentByIndex(0) instanceof WebFragment) {
            webView = ((WebFragment) getCoverFragmentManager().getFragmentByIndex(0)).getWebView();
        }
    }

    @Override
    protected void beforeOnCreate() {
        Intent intent = getIntent();
        initialFragment = createFragment(intent);
        // A null intent yields no fragment, so the activity finishes right away.
        if (initialFragment == null) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        BaseFragment fragment = createFragment(intent);
        if (fragment != null) {
            try {
                getCoverFragmentManager().startFragment(fragment);
                fallbackFragment = null;
            } catch (Exception e) {
                CrashHandler.throwCustomCrash(e);
                getCoverFragmentManager().startFragment(fallbackFragment);
            }
        }
    }

    public void initContainer() {
        coverContainer = new WrapNoSaveStateFrameLayout(this);
        coverContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(coverContainer);
    }

    private BaseFragment createFragment(Intent intent) {
        if (intent == null) {
            return null;
        } else {
            Bundle args = intent.getExtras();
            if (args == null) {
                // A missing extras bundle is replaced with an empty one, so the flags in finish
                // read as false.
                args = new Bundle();
            }

            bundleArgs = args;

            String bookListId = intent.getStringExtra("bookListId");
            if (!StringUtil.isEmpty(bookListId)) {
                // In this branch the fallback gets the extras unchanged, without the url entries
                // added below.
                fallbackFragment = WebFragment.newInstance(args);
                return BookListDetailFragment.newInstance(bookListId);
            } else {
                String url = intent.getStringExtra("url");
                args.putString("url", url);
                args.putString("rightStr", intent.getStringExtra("rightStr"));
                args.putBoolean("hideRightIcon", true);
                fallbackFragment = WebFragment.newInstance(args);
                // A fragment from DynamicPluginLauncher for the url takes precedence, and a
                // WebFragment is created when it returns null.
                BaseFragment fragment = DynamicPluginLauncher.loadFragment(url, args);
                if (fragment == null) {
                    fragment = WebFragment.newInstance(args);
                }
                return fragment;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // mControl sees each key event first and can consume it.
        if (mControl != null) {
            if (mControl.dispathKey(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void finish() {
        if (bundleArgs != null) {
            boolean backfrom = bundleArgs.getBoolean("backfrom", false);
            // With "backfrom" set, the flag is reset and the task moves to the background instead
            // of finishing. The next finish call then proceeds normally.
            if (backfrom) {
                bundleArgs.putBoolean("backfrom", false);
                moveTaskToBack(true);
                return;
            } else {
                boolean closeback = bundleArgs.getBoolean("closeback", false);
                if (closeback) {
                    // "closeback" calls APP.onAppExit and then continues finishing.
                    APP.onAppExit();
                }
            }
        }
        // A book list detail page returns its favourite and like counts as an OK result.
        if (getCoverFragmentManager().getFragmentByIndex(0) instanceof BookListDetailFragment) {
            BookListDetailFragment fragment = (BookListDetailFragment) getCoverFragmentManager()
                    .getFragmentByIndex(0);
            if (fragment != null && fragment.getDetailBean() != null) {
                Intent intent = new Intent();
                intent.putExtra("collect", fragment.getDetailBean().mFavNum);
                intent.putExtra("doLike", fragment.getDetailBean().mLikeNum);
                setResult(Activity.RESULT_OK, intent);
            }
        }

        // Throwables from finishing or from the transition are caught and printed.
        try {
            super.finish();
            // mIsDisableExitAnim skips the exit animation. Otherwise the push-right animation
            // plays.
            if (mIsDisableExitAnim) {
                Util.overridePendingTransition(this, 0, 0);
            } else {
                Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setGestureEnabled(boolean enable) {
        setGuestureEnable(enable);
    }
}
