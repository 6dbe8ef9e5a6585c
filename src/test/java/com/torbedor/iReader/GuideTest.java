/*
 * Follows a first launch from WelcomeActivity. The welcome screen starts two activities, the guide
 * and then the main screen. The test builds main first and then the guide over it. On the guide's
 * second pager page, it touches the image of the cell labelled 出版 with raw touch events. The
 * preference this saves must appear both in UserPrefs and on the fake server before btn_start
 * closes the guide. find walks the view tree to locate the pager and the labelled cell.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.UserPrefs;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.ui.activity.SelectBook.UpdateUserGuideActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;
import apiserver.PreferApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A first launch: the guide over the bookshelf, its reading-preference page saved through the
 * server, and OK leaves it for the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GuideTest {

    @Test
    public void firstLaunchGuideSavesPreferenceAndLeadsToMainScreen() throws Exception {
        PreferApi prefer = ApiServer.start().api(PreferApi.class);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent guideIntent = null;
        // Polls up to 600 times, sleeping 50 ms and idling 100 ms each time, for the welcome
        // screen's first started activity.
        for (int i = 0; i < 600 && guideIntent == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
            guideIntent = Shadows.shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(UpdateUserGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The second recorded intent is the main screen. It is built before the guide, so the
        // guide's finish leaves main with its tab fragment on top.
        Intent mainIntent = Shadows.shadowOf(welcome).getNextStartedActivity();
        ActivityBookShelf main = Robolectric.buildActivity(ActivityBookShelf.class, mainIntent).setup().visible().get();
        Activity guide = Robolectric.buildActivity(UpdateUserGuideActivity.class, guideIntent).setup().visible().get();
        MainScreen.idle(1000);

        ViewPager pager = (ViewPager) find(guide.getWindow().getDecorView(), ViewPager.class, null);
        // Page 1 is the reading preference page. Jumping there without smooth scrolling and then
        // idling lays out its cells before they are searched.
        pager.setCurrentItem(1, false);
        MainScreen.idle(500);
        View cell = (View) find(pager, TextView.class, "出版").getParent();
        View image = ((ViewGroup) cell).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share the time t and the image's centre point, which amounts to one tap.
        // Each event is recycled after it is dispatched.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, image.getWidth() / 2, image.getHeight() / 2, 0);
            image.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue(image.isSelected());
        // The preference is saved asynchronously; UserPrefs.preferences stays null until then.
        for (int i = 0; i < 100 && UserPrefs.preferences == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertArrayEquals(new String[]{"4"}, UserPrefs.preferences);
        // The server stores the same choice under the current account's user name.
        assertEquals("4", prefer.preferences(String.valueOf(Account.getInstance().getUserName())));

        guide.findViewById(R.id.btn_start).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(main.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);
    }

    /**
     * Depth-first search that returns the first view matching type, and also text when text is
     * given. A text match casts to TextView, so a text should only be passed with TextView types.
     */
    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
