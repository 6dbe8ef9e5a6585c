/*
 * Covers two ways into payment pages. A store page's Pay command opens ActivityReFee on the fee
 * address. FeeManager.startFee then opens ActivityFee, which replaces the pay page and shows the
 * HTML the test wrote into the fake server's files under the address's path. Closing that page
 * must cancel the fee in every place the test can see: the result code, FeeManager's state and the
 * last broadcast. The second test sends recharge commands through an online page's bridge and
 * checks what the page and toast report back.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Fees: the fee page that FeeManager asks the server for, and the pay page a store page opens;
 * closing the fee page leaves the fee unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class FeeTest {

    /**
     * The path after the host, fee/chapter12.html, is the same file the test writes under
     * ApiServer's files, so the fee page shows that HTML.
     */
    private static final String FEE_URL = "https://free.bookapp.example/fee/chapter12.html";

    @Test
    public void feePagesOpenAndAFeeClosedUnpaidIsCancelled() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        String html = "<html><body>Chapter 12 costs 30 coins</body></html>";
        File page = new File(ApiServer.get().files(), "fee/chapter12.html");
        page.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(page);
        out.write(html.getBytes("UTF-8"));
        out.close();

        // A store page's Pay opens the pay page with its address.
        WebView store = MainScreen.store((MainTabFragment) main.getCoverFragmentManager().getTopFragment());
        JavascriptAction js = (JavascriptAction) Shadows.shadowOf(store).getJavascriptInterface("TorbeDorJS");
        js.do_command(new JSONObject().put("Action", "Pay").put("Data", new JSONObject().put("Url", FEE_URL)).toString());
        MainScreen.idle(500);
        // The loop skips started intents that have no component and stops at the first explicit
        // one, which must be the pay page.
        Intent next;
        do {
            next = Shadows.shadowOf(main).getNextStartedActivity();
        } while (next.getComponent() == null);
        assertEquals(ActivityReFee.class.getName(), next.getComponent().getClassName());
        ActivityReFee pay = Robolectric.buildActivity(ActivityReFee.class, next).setup().get();
        MainScreen.idle(500);
        // startsWith allows the loaded address to carry extra text after FEE_URL.
        assertTrue(Shadows.shadowOf(webView(pay)).getLastLoadedUrl().startsWith(FEE_URL));
        assertFalse(pay.isFinishing());

        // startFee works asynchronously, so the pay activity is polled up to 100 times, sleeping
        // and idling each time, until it starts the fee page.
        FeeManager.getInstance().startFee(FEE_URL, null, 1);
        next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
            next = Shadows.shadowOf(pay).getNextStartedActivity();
        }
        assertEquals(ActivityFee.class.getName(), next.getComponent().getClassName());
        ActivityController<ActivityFee> fee = Robolectric.buildActivity(ActivityFee.class, next).setup();
        // Only the newest fee page stays open.
        assertTrue(pay.isFinishing());
        ShadowWebView.LoadDataWithBaseURL shown = Shadows.shadowOf(webView(fee.get())).getLastLoadDataWithBaseURL();
        // The page is shown with loadDataWithBaseURL. Its data is exactly the file's HTML, and its
        // base URL begins with the fee address.
        assertEquals(html, shown.data);
        assertTrue(shown.baseUrl.startsWith(FEE_URL));

        // The close button must finish the page with RESULT_CANCELED and leave FeeManager with no
        // current task and no pending fee.
        fee.get().findViewById(R.id.online_fee_x).performClick();
        MainScreen.idle(500);
        assertTrue(fee.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(fee.get()).getResultCode());
        assertNull(FeeManager.getInstance().getCurrentTask());
        assertFalse(FeeManager.getInstance().hasPendingFee());
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("action_fee", broadcast.getAction());
        // The default passed here is true, so the check only passes if the last action_fee
        // broadcast carries isFee set to false.
        assertFalse(broadcast.getBooleanExtra("isFee", true));
    }

    @Test
    public void rechargeFromAnOnlinePageEndsUnpaid() throws Exception {
        ApiServer.start();
        // Opens the online page behind the me tab's account item. The bridge reaches that page's
        // JavascriptAction.
        ActivityOnline online = OnlinePage.openFromMeTab(MainScreen.start(), R.id.me_list_item_account);
        OnlinePage.bridge(online).do_command(new JSONObject().put("Action", "recharge").put("Data", new JSONObject()
                .put("ChargingType", "alipay").put("Charging", "out_trade_no=7&total_fee=30")).toString());
        final ShadowWebView page = Shadows.shadowOf(OnlinePage.webView(online));
        // The Alipay answer arrives asynchronously. Loading a javascript: URL marks the moment the
        // callback reaches the page.
        OnlinePage.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.getLastLoadedUrl().startsWith("javascript:");
            }
        });
        // The Alipay stand-in answers unpaid; the page is told so.
        assertEquals("javascript:alipay_status(false,{\"code\":-8000})", page.getLastLoadedUrl());

        // A weixin recharge shows the can_not_support_wx_pay2 toast.
        OnlinePage.bridge(online).do_command(new JSONObject().put("Action", "recharge").put("Data", new JSONObject()
                .put("ChargingType", "weixin").put("Charging", "https://pay.example/wx")).toString());
        MainScreen.idle(100);
        assertEquals(online.getString(R.string.can_not_support_wx_pay2), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Searches the activity's decor view for its WebView, using the shared helper.
     */
    private static WebView webView(Activity activity) {
        return MainScreen.webView(activity.getWindow().getDecorView());
    }
}
