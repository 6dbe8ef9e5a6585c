package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/**
 * Sign-in from the Me tab while the account server can't be reached: the attempt fails, says so,
 * and nobody is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signInWithoutServerFailsVisibly() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);
        MineFragment mine = (MineFragment) tabs.getCurrentFragment();
        find(mine.getView(), "Sign in").performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        MainScreen.idle(500);
        View root = login.getWindow().getDecorView();
        // Sign in with phone number and password.
        find(root, "账号密码登录").performClick();
        MainScreen.idle(500);
        ViewGroup form = (ViewGroup) edit(root, "密码").getParent();
        edit(form, "手机号").setText("13800000000");
        edit(form, "密码").setText("secret");
        ShadowToast.reset();
        find(form, "登录").performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(Account.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last field with the hint, as the password form follows the code form. */
    private static EditText edit(View view, String hint) {
        EditText found = null;
        if (view instanceof EditText && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            found = (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText child = edit(((ViewGroup) view).getChildAt(i), hint);
                if (child != null) {
                    found = child;
                }
            }
        }
        return found;
    }
}
