/*
 * Walks the app lock through its whole life in one test. The settings switch starts the
 * set-password screen. A simulated minute in the background sets APP.appIsLock, so the next
 * activity opens AppLockActivity. The change-password row checks the old password before a new one
 * is set, and turning the switch off demands the current password. The helpers find password
 * fields by their position in the content layout, so they depend on its child order.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.ui.activity.AppLockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app lock from account and safety: turned on with a password typed twice, the gate after a
 * minute in the background lets only that password through, the password is changed, and the lock
 * is turned off behind the password.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    @Test
    public void appLockOnGateChangeOff() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        SignIn.byCode(main, "13300000000");
        Activity settings = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        Views.withText(settings.getWindow().getDecorView(), "账号与安全").performClick();
        MainScreen.idle(1000);
        View lock = settings.findViewById(R.id.switch_app_lock);

        lock.performClick();
        Activity set = SignIn.start(settings);
        // Too short or mismatched entries get the same refusal toast and leave the screen open;
        // only the third try matches.
        assertEquals("两次输入的密码不一致或少于4位", setPassword(set, "123", "123"));
        assertEquals("两次输入的密码不一致或少于4位", setPassword(set, "1234", "1243"));
        setPassword(set, "1234", "1234");
        assertTrue(set.isFinishing());
        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock);

        // a minute in the background locks the app: the next page opens behind the gate
        APP.sIsFontground = false;
        APP.addAppLockRunnable();
        // 61000 ms of idle runs the looper just past one minute, so the posted lock runs and sets
        // appIsLock.
        MainScreen.idle(61000);
        assertTrue(APP.appIsLock);
        // An activity created while the app is locked starts the gate, which is then taken as its
        // next started activity.
        Activity page = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        MainScreen.idle(100);
        Activity gate = SignIn.start(page);
        assertEquals(AppLockActivity.class, gate.getClass());
        // A wrong password keeps the gate open and the app locked.
        unlock(gate, "0000");
        assertFalse(gate.isFinishing());
        assertTrue(APP.appIsLock);
        unlock(gate, "1234");
        assertTrue(gate.isFinishing());
        assertFalse(APP.appIsLock);

        ((View) Views.withText(settings.getWindow().getDecorView(), "修改密码锁密码").getParent()).performClick();
        // Changing the password first starts a check screen for the old one; once it passes, that
        // screen starts the set screen.
        Activity check = SignIn.start(settings);
        unlock(check, "1234");
        setPassword(SignIn.start(check), "5678", "5678");
        // The stored value is the MD5 of the new password, not the password itself.
        assertEquals(MD5.getMD5("5678"), SPHelper.getInstance().getString(CONSTANT.KEY_APP_LOCK_PASSWORD, ""));
        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock);

        lock.performClick();
        // Turning the lock off starts the check screen with close_app_lock set; peek leaves the
        // intent queued for SignIn.start.
        Intent next = Shadows.shadowOf(settings).peekNextStartedActivity();
        assertTrue(next.getBooleanExtra("close_app_lock", false));
        Activity off = SignIn.start(settings);
        unlock(off, "1234");
        // The old password no longer works; only the new one turns the lock off.
        assertTrue(ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock);
        unlock(off, "5678");
        assertTrue(off.isFinishing());
        assertFalse(ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock);
    }

    /**
     * Fills both fields and returns the toast text that SignIn.toast gives for the OK button,
     * which is the refusal message on bad input.
     */
    private static String setPassword(Activity set, String password, String again) throws InterruptedException {
        field(set, 0).setText(password);
        field(set, 1).setText(again);
        return SignIn.toast(Views.withText(set.getWindow().getDecorView(), "OK"));
    }

    private static void unlock(Activity gate, String password) {
        field(gate, 0).setText(password);
        Views.withText(gate.getWindow().getDecorView(), "OK").performClick();
        MainScreen.idle(100);
    }

    /**
     * The index is a child position in the first view under android.R.id.content; if another kind
     * of view sat at that position, the cast would fail.
     */
    private static EditText field(Activity activity, int index) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (EditText) layout.getChildAt(index);
    }
}
