/*
 * Takes one user through sign-in by SMS code, sign-out from settings and sign-in by password,
 * against accounts registered on the test API server. Each form's checks are hit first with empty
 * fields and wrong values, asserting the toast text and that Account stays signed out. After each
 * change the main screen is resumed and its Me tab re-read, so the header shows either the
 * server's profile or the sign-in entry again.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.MineRely;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.AccountApi;
import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in from the Me tab against the server's sign-in stand-in: by SMS code and by password, with
 * the forms' checks; the Me tab shows the server's profile, and log out in the settings signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signInShowsProfileAndLogOutSignsOut() throws Exception {
        // The server starts and registers the password account before the app, so the account
        // exists when the login calls go out.
        ApiServer.start();
        ApiServer.get().api(AccountApi.class).addUser("13900000000", "secret1", "读者甲");
        ActivityBookShelf main = MainScreen.start();
        assertTrue(MineRely.appHasStarted());

        // With both fields empty, each button only raises its validation toast.
        Activity login = SignIn.open(main);
        View form = SignIn.codeForm(login);
        assertEquals("请输入手机号", SignIn.toast(Views.withText(form, "获取验证码")));
        assertEquals("请输入手机号和验证码", SignIn.toast(Views.withText(form, "登录")));
        // The wrong code is whichever of two six-digit strings differs from the one the server
        // issued, so it can never equal the real code.
        String code = SignIn.requestCode(form, "13800000000");
        SignIn.edit(form, "验证码").setText("000000".equals(code) ? "111111" : "000000");
        assertEquals("验证码错误", SignIn.toast(Views.withText(form, "登录")));
        // A rejected code leaves the account signed out.
        assertFalse(Account.getInstance().isLoggedIn());
        SignIn.edit(form, "验证码").setText(code);
        Views.withText(form, "登录").performClick();
        // Waits for the login screen to close, then requires it to have set RESULT_OK.
        SignIn.waitFor(login);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(login).getResultCode());
        assertTrue(Account.getInstance().isLoggedIn());

        View me = resumeMeTab(main);
        // The header shows the profile the server returned for the account made by code login, at
        // level LV1.
        assertNotNull(Views.withText(me, "用户0000  LV1"));
        me.findViewById(R.id.me_list_item_setting).performClick();
        MainScreen.idle(100);
        // SignIn.start builds the activity the settings row launched.
        Activity settings = SignIn.start(main);
        Views.withText(settings.getWindow().getDecorView(), "退出登录").performClick();
        // Logging out clears the account at once and closes settings; the Me tab then shows the
        // sign-in entry again.
        assertFalse(Account.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
        assertNotNull(Views.withText(resumeMeTab(main), "Sign in"));

        login = SignIn.open(main);
        Views.withText(login.getWindow().getDecorView(), "账号密码登录").performClick();
        MainScreen.idle(500);
        // The form is taken as the parent of the password field, so the phone field found next is
        // the one in the password form.
        form = (ViewGroup) SignIn.edit(login.getWindow().getDecorView(), "密码").getParent();
        SignIn.edit(form, "手机号").setText("13900000000");
        SignIn.edit(form, "密码").setText("secret2");
        // A wrong password is refused with a toast before the right one signs in.
        assertEquals("手机号或密码错误", SignIn.toast(Views.withText(form, "登录")));
        SignIn.edit(form, "密码").setText("secret1");
        Views.withText(form, "登录").performClick();
        SignIn.waitFor(login);
        // The nickname now comes from the registered account, and the resumed Me tab shows it.
        assertEquals("读者甲", Account.getInstance().getNickName());
        assertNotNull(Views.withText(resumeMeTab(main), "读者甲  LV1"));
    }

    /** The Me tab once the main screen is back on top. */
    private static View resumeMeTab(ActivityBookShelf main) throws InterruptedException {
        MainScreen.resume(main);
        return SignIn.meTab(main).getView();
    }
}
