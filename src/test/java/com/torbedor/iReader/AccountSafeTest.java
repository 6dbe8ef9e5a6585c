/*
 * Drives the account-and-safety page under Robolectric with ApiServer running: each test opens
 * ActivityMySetting, clicks the row and idles the main looper through MainScreen.idle so that
 * posted work runs. Server answers arrive on worker threads, so the tests poll with short real
 * sleeps plus idling rather than one long idle. bindPhone and finishBind fill the code form, then
 * hand the bind activity's result to the settings activity by hand, because Robolectric only
 * records started activities.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.setting.ui.ActivityMySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Account and safety: an account made by QQ sign-in can't unbind its only way to sign in; it binds
 * a phone, then unbinds and binds QQ again through the QQ stand-in, and changes the phone. The page
 * covers the settings it is opened from, and Back or its title bar's back arrow returns to them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AccountSafeTest {

    @Test
    public void bindingsComeFromTheServerAndTheLastOneStays() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        Activity login = SignIn.open(main);
        // The WeChat entry only answers with its not-installed toast, which leaves QQ as the
        // sign-in route used here.
        assertEquals("未安装微信", SignIn.toast(login.findViewById(R.id.account_block_threeplatform_weixin)));
        login.findViewById(R.id.account_block_threeplatform_tencent_qq).performClick();
        SignIn.waitFor(login);
        assertTrue(Account.getInstance().isLoggedIn());

        ActivityBase settings = Robolectric.buildActivity(ActivityMySetting.class).setup().visible().get();
        Views.withText(settings.getWindow().getDecorView(), "账号与安全").performClick();
        // Two seconds of idle let the page's cover fragment be added and laid out before its views
        // are looked up.
        MainScreen.idle(2000);
        SwitchCompat qq = (SwitchCompat) settings.findViewById(R.id.switch_qq);
        TextView qqDesc = (TextView) settings.findViewById(R.id.tv_qq_desc);
        TextView phone = (TextView) settings.findViewById(R.id.tv_phone_desc);
        // the bind list comes from the server on a worker thread
        for (int i = 0; i < 200 && !qq.isChecked(); i++) {
            // Up to 200 rounds of 50 ms sleep and 50 ms idle, about 20 seconds in all, before the
            // assertion below gives up.
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertTrue(qq.isChecked());
        assertTrue(qqDesc.getText().toString().startsWith("QQ用户"));
        assertEquals("未绑定手机号", phone.getText().toString());
        // the page covers the settings: drawn in the window, it looks as it does alone
        View page = settings.getCoverFragmentManager().getTopFragment().getView();
        assertTrue(Views.covers(page, settings.getWindow().getDecorView(), "target/account-safe.png"));

        // the only way to sign in is not unbound
        qq.setChecked(false);
        // With QQ as the only binding, turning the switch off must raise a refusal dialog instead
        // of unbinding.
        MainScreen.idle(500);
        assertNotNull(Views.withText(dialog(), "这是账号唯一的登录方式，请先绑定手机号再解除"));
        ShadowDialog.getLatestDialog().dismiss();
        MainScreen.idle(500);
        // Dismissing the dialog leaves the QQ binding on the account.
        assertFalse(Account.getInstance().getBindQQ().isEmpty());

        bindPhone(settings, "13500000000");
        // The bound phone is shown masked, with its middle four digits replaced by asterisks.
        assertEquals("135****0000", phone.getText().toString());

        // With a phone bound, the same switch now raises a confirm dialog, and its unbind button
        // reports the result in a toast.
        qq.setChecked(false);
        assertEquals("已解除绑定", SignIn.toast(Views.withText(dialog(), "解绑")));
        MainScreen.idle(500);
        assertFalse(qq.isChecked());
        assertEquals("", qqDesc.getText().toString());

        // Turning the switch on binds QQ again; the description fills in only after the server
        // answers, hence the poll below.
        assertEquals("绑定成功", SignIn.toast(qq));
        for (int i = 0; i < 100 && qqDesc.length() == 0; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertTrue(qqDesc.getText().toString().startsWith("QQ用户"));
        assertEquals("未安装微信", SignIn.toast(settings.findViewById(R.id.switch_weixin)));

        // change the phone: the bound one's code first, then the new one's
        settings.findViewById(R.id.tv_phone_bind).performClick();
        // The change flow first verifies the bound number, which the form shows already filled in.
        Activity change = SignIn.start(settings);
        View form = SignIn.codeForm(change);
        assertEquals("13500000000", SignIn.edit(form, "手机号").getText().toString());
        SignIn.edit(form, "验证码").setText(SignIn.requestCode(form, "13500000000"));
        Views.withText(form, "OK").performClick();
        // The phone field becomes enabled once the old number's code is accepted; the loop waits
        // up to about 10 seconds for that before the new number is entered.
        for (int i = 0; i < 100 && SignIn.edit(change.getWindow().getDecorView(), "手机号").isEnabled() == false; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        finishBind(settings, change, "13400000000");
        assertEquals("134****0000", phone.getText().toString());

        // Back leaves the page for the settings' rows
        settings.onBackPressed();
        // Back closes the cover fragment, not the activity: the settings stay open with no cover
        // fragments left.
        MainScreen.idle(1000);
        assertFalse(settings.isFinishing());
        assertEquals(0, settings.getCoverFragmentManager().getFragmentCount());
    }

    @Test
    public void aFailedBindLeavesItsSwitchOff() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        Activity login = SignIn.open(main);
        login.findViewById(R.id.account_block_threeplatform_tencent_qq).performClick();
        SignIn.waitFor(login);
        ActivityBase settings = Robolectric.buildActivity(ActivityMySetting.class).setup().visible().get();
        Views.withText(settings.getWindow().getDecorView(), "账号与安全").performClick();
        MainScreen.idle(2000);
        SwitchCompat weixin = (SwitchCompat) settings.findViewById(R.id.switch_weixin);
        assertEquals("未安装微信", SignIn.toast(weixin));
        MainScreen.idle(500);
        assertFalse(weixin.isChecked());
    }

    @Test
    public void theTitleBarsBackArrowReturnsToTheSettingsRows() throws Exception {
        ApiServer.start();
        MainScreen.start();
        ActivityBase settings = Robolectric.buildActivity(ActivityMySetting.class).setup().visible().get();
        Views.withText(settings.getWindow().getDecorView(), "账号与安全").performClick();
        MainScreen.idle(1000);
        // The arrow is looked up inside the title bar stub of the top cover fragment.
        View bar = settings.getCoverFragmentManager().getTopFragment().getView().findViewById(R.id.titlebar_stub);
        ImageButton arrow = Views.find(bar, ImageButton.class);
        assertNotNull("no back arrow", arrow);
        // A true result from getGlobalVisibleRect shows the arrow is actually on screen, not just
        // present in the tree.
        assertTrue(arrow.getGlobalVisibleRect(new Rect()));
        arrow.performClick();
        MainScreen.idle(1000);
        assertFalse(settings.isFinishing());
        assertEquals(0, settings.getCoverFragmentManager().getFragmentCount());
    }

    /**
     * Clicks the bind row, then completes the bind flow that the click started.
     */
    private static void bindPhone(Activity settings, String number) throws InterruptedException {
        settings.findViewById(R.id.tv_phone_bind).performClick();
        finishBind(settings, SignIn.start(settings), number);
    }

    /** Binds number on the bind form and hands the result back as the system would. */
    private static void finishBind(Activity settings, Activity bind, String number) throws InterruptedException {
        View form = SignIn.codeForm(bind);
        // The code returned by SignIn.requestCode for this number goes into the code field before
        // OK is clicked.
        SignIn.edit(form, "验证码").setText(SignIn.requestCode(form, number));
        Views.withText(form, "OK").performClick();
        SignIn.waitFor(bind);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(bind).getResultCode());
        // The bind activity's result intent is delivered to the settings activity under request
        // code 28672.
        Shadows.shadowOf(settings).callOnActivityResult(28672, Activity.RESULT_OK, Shadows.shadowOf(bind).getResultIntent());
        // A fixed two seconds (40 rounds of 50 ms sleep and 50 ms idle) let the page refresh from
        // the server, since there is no single condition to poll on here.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
    }

    /**
     * Idles so that a posted dialog can show, asserts that the latest dialog is showing, and
     * returns its decor view for text lookups.
     */
    private static View dialog() {
        MainScreen.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }
}
