package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.MineFragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import apiserver.AccountApi;
import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The sign-in screen as a user works it, against the replacement server's sign-in stand-in.
 */
final class SignIn {

    private SignIn() {
    }

    static MineFragment meTab(ActivityBookShelf main) {
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);
        return (MineFragment) tabs.getCurrentFragment();
    }

    /** Opens the sign-in screen from the Me tab's head. */
    static Activity open(ActivityBookShelf main) {
        Views.withText(meTab(main).getView(), "Sign in").performClick();
        return start(main);
    }

    /** Builds the activity that from started last. */
    static <T extends Activity> T start(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, next).setup().get();
            MainScreen.idle(500);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone and SMS code form of the sign-in screen. */
    static View codeForm(Activity login) {
        return (View) edit(login.getWindow().getDecorView(), "验证码").getParent().getParent();
    }

    /** Asks for a code on the code form and returns the one the server "sent". */
    static String requestCode(View form, String phone) throws InterruptedException {
        edit(form, "手机号").setText(phone);
        Views.withText(form, "获取验证码").performClick();
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(10);
            code = ApiServer.get().api(AccountApi.class).code(phone);
        }
        assertNotNull(code);
        return code;
    }

    /** Signs in by SMS code from the Me tab; the screen ends with RESULT_OK. */
    static void byCode(ActivityBookShelf main, String phone) throws InterruptedException {
        Activity login = open(main);
        View form = codeForm(login);
        edit(form, "验证码").setText(requestCode(form, phone));
        Views.withText(form, "登录").performClick();
        waitFor(login);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
    }

    static void waitFor(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
    }

    /** The next toast's text, after click. */
    static String toast(View click) throws InterruptedException {
        ShadowToast.reset();
        click.performClick();
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The last field with the hint. */
    static EditText edit(View view, String hint) {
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
