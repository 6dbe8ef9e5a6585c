package com.torbedor.iReader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import apiserver.ApiServer;
import apiserver.PriceRemindApi;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Price alerts: the page opened by its page:// link lists the alerts from the server, and a long
 * press removes one there.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceRemindTest {

    @Test
    public void priceAlertsFromServerAndRemoveOne() throws Exception {
        // The alerts are put on the server before the main screen starts, so they are there when
        // the page asks for them.
        PriceRemindApi alerts = ApiServer.start().api(PriceRemindApi.class);
        alerts.addAlert(101, "Moby Dick", "Melville", "2.00");
        alerts.addAlert(102, "Emma", "Austen", "1.50");
        ActivityBookShelf main = MainScreen.start();

        UrlRouter.openUrl(main, "page://PriceRemindFragment");
        // The intent started through UrlRouter.openUrl is taken from the main activity and built
        // by hand. visible() attaches the window so the list can show rows.
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().visible().get();
        PriceRemindFragment page = (PriceRemindFragment) online.getCoverFragmentManager().getTopFragment();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        waitForRows(list, "Moby Dick", true);
        assertTrue(Views.text(list, "Emma") != null);

        ((View) Views.text(list, "Moby Dick").getParent()).performLongClick();
        MainScreen.idle(200);
        Views.confirmDialog();
        waitForRows(list, "Moby Dick", false);
        assertTrue(Views.text(list, "Emma") != null);
        // A row leaving the list only shows the screen changed; the server's count going from 2 to
        // 1 shows that the delete request was made.
        assertEquals(1, alerts.count());

        // A quick second long press shows the dialog again over the first; its confirm still removes.
        View emma = (View) Views.text(list, "Emma").getParent();
        // Two long presses before any idle stack two dialogs. Confirming the one on top must still
        // delete, leaving the server with 0.
        emma.performLongClick();
        emma.performLongClick();
        MainScreen.idle(200);
        Views.confirmDialog();
        waitForRows(list, "Emma", false);
        assertEquals(0, alerts.count());
    }

    @Test
    public void pageShownAgainKeepsOneHintAndOneTitleBarMenu() throws Exception {
        PriceRemindApi alerts = ApiServer.start().api(PriceRemindApi.class);
        alerts.addAlert(103, "Ivanhoe", "Scott", "3.00");
        ActivityBookShelf main = MainScreen.start();

        UrlRouter.openUrl(main, "page://PriceRemindFragment");
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().visible().get();
        PriceRemindFragment page = (PriceRemindFragment) online.getCoverFragmentManager().getTopFragment();
        waitForRows((RecyclerView) page.getView().findViewById(R.id.recyclerView), "Ivanhoe", true);
        // its view destroyed and made again, as on a return from the back stack
        online.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        // Detach then attach with commitNow destroys and recreates the view at once, so the
        // lookups below hit the new view.
        online.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        MainScreen.idle(200);

        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        waitForRows(list, "Ivanhoe", true);
        // The hint must appear exactly once among the list's texts; a copy added again on
        // recreation would count 2.
        assertEquals(1, Collections.frequency(Texts.of(list), online.getString(R.string.price_remind_hint)));
        ViewGroup titleBar = (ViewGroup) page.getView().findViewById(R.id.title_bar);
        int menus = 0;
        // Counts the PlayTrendsView children of the title bar; the menu view added again on
        // recreation would make this 2.
        for (int i = 0; i < titleBar.getChildCount(); i++) {
            menus += titleBar.getChildAt(i) instanceof PlayTrendsView ? 1 : 0;
        }
        assertEquals(1, menus);

        ((View) Views.text(list, "Ivanhoe").getParent()).performLongClick();
        MainScreen.idle(200);
        Views.confirmDialog();
        waitForRows(list, "Ivanhoe", false);
    }

    /**
     * Polls up to 200 rounds, each a 50 ms sleep and an idle, until the book's row is shown or
     * gone as asked. It then asserts, so a timeout fails with the wrong state.
     */
    private static void waitForRows(RecyclerView list, String book, boolean shown) throws InterruptedException {
        for (int i = 0; i < 200 && (Views.text(list, book) != null) != shown; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
            // Measuring and laying out the list at a fixed 360 by 640 each round makes the
            // RecyclerView bind rows for data that arrived meanwhile.
            list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 360, 640);
        }
        assertEquals(shown, Views.text(list, book) != null);
    }
}
