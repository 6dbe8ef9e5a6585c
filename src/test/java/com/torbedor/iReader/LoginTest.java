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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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
        List<EditText> fields = new ArrayList<EditText>();
        collectEdits(root, fields);
        EditText phone = null;
        EditText password = null;
        for (EditText field : fields) {
            if (field.isShown() && "手机号".equals(String.valueOf(field.getHint()))) {
                phone = field;
            } else if (field.isShown() && "密码".equals(String.valueOf(field.getHint()))) {
                password = field;
            }
        }
        phone.setText("13800000000");
        password.setText("secret");
        ShadowToast.reset();
        View submit = null;
        for (View v : findAll(root, "登录")) {
            if (v.isShown()) {
                submit = v;
            }
        }
        submit.performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(Account.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
        assertNotEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
    }

    private static View find(View view, String text) {
        List<View> all = findAll(view, text);
        return all.isEmpty() ? null : all.get(0);
    }

    private static List<View> findAll(View view, String text) {
        List<View> found = new ArrayList<View>();
        collect(view, text, found);
        return found;
    }

    private static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static void collectEdits(View view, List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEdits(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
