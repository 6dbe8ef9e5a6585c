/*
 * Signs in by SMS code, opens account and safety from the settings activity, and changes the
 * password twice. The first change uses the bound phone's code and the second uses the old
 * password. Each form's toast is checked for a rejected entry before the accepted one. The test
 * then logs out and signs in with the latest password, which proves the second change reached the
 * server. Polling loops wait for the bound phone and the new-password field, both of which arrive
 * after the click that asks for them.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.view.View;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.setting.ui.ActivityMySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Changing the password from account and safety: by the bound phone's code, then by the old
 * password; the new one signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Test
    public void changePasswordByCodeThenByOldPassword() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        // Signing in by code makes 13600000000 the bound phone that the change page later fills
        // in.
        SignIn.byCode(main, "13600000000");
        Activity settings = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        Views.withText(settings.getWindow().getDecorView(), "账号与安全").performClick();
        MainScreen.idle(1000);
        // the page's bind list, from the server on a worker thread, brings the bound phone
        for (int i = 0; i < 200 && Account.getInstance().getBindPhone().isEmpty(); i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        ((View) Views.withText(settings.getWindow().getDecorView(), "修改登录密码").getParent()).performClick();
        // The click must ask for the change-password flow through the LauncherFor extra before the
        // activity is built.
        assertEquals(LauncherForType.CHANGE_PWD, Shadows.shadowOf(settings).peekNextStartedActivity().getSerializableExtra("LauncherFor"));
        Activity change = SignIn.start(settings);
        View root = change.getWindow().getDecorView();

        View form = SignIn.codeForm(change);
        assertEquals("13600000000", SignIn.edit(form, "手机号").getText().toString());
        // The code obtained through requestCode for that phone is typed into the code field.
        SignIn.edit(form, "验证码").setText(SignIn.requestCode(form, "13600000000"));
        Views.withText(form, "下一步").performClick();
        // Polls up to 100 rounds of 50 ms until the new-password field appears.
        for (int i = 0; i < 100 && SignIn.edit(root, "6-16位新密码") == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        // the set-password page comes in with its enter animation
        View cover = (View) ((ActivityBase) change).getCoverFragmentManager().getTopFragment().getView().getParent();
        // Exactly one animation on the cover's container, the enter animation, is expected.
        assertEquals(1, Shadows.shadowOf(cover).getAnimations().size());
        View set = Views.withText((View) SignIn.edit(root, "6-16位新密码").getParent(), "确定");
        SignIn.edit(root, "6-16位新密码").setText("12345");
        // Five characters is below the six-character minimum, so the form refuses it.
        assertEquals("密码须为6-16位", SignIn.toast(set));
        SignIn.edit(root, "6-16位新密码").setText("newpass1");
        assertEquals("密码设置成功", SignIn.toast(set));
        MainScreen.idle(1000);

        // Second route: the old-password form, tried first with a wrong old password.
        Views.withText(root, "通过验证原密码修改").performClick();
        MainScreen.idle(500);
        SignIn.edit(root, "原密码").setText("wrong12");
        SignIn.edit(root, "新密码").setText("newpass2");
        View ok = Views.withText((View) SignIn.edit(root, "原密码").getParent(), "确定");
        assertEquals("原密码错误", SignIn.toast(ok));
        SignIn.edit(root, "原密码").setText("newpass1");
        assertEquals("密码已修改", SignIn.toast(ok));
        SignIn.waitFor(change);
        // The change activity finishes with RESULT_OK after the successful change.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(change).getResultCode());

        // Logging out means that only the password from the last change can sign in again.
        APP.logout();
        Activity login = SignIn.open(main);
        Views.withText(login.getWindow().getDecorView(), "账号密码登录").performClick();
        MainScreen.idle(500);
        View passwordForm = (View) SignIn.edit(login.getWindow().getDecorView(), "密码").getParent();
        SignIn.edit(passwordForm, "手机号").setText("13600000000");
        SignIn.edit(passwordForm, "密码").setText("newpass2");
        Views.withText(passwordForm, "登录").performClick();
        SignIn.waitFor(login);
        assertTrue(Account.getInstance().isLoggedIn());
    }
}
