package com.torbedor.iReader;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.online.ui.ActivityOnline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import apiserver.PriceRemindApi;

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
        PriceRemindApi alerts = ApiServer.start().api(PriceRemindApi.class);
        alerts.addAlert(101, "Moby Dick", "Melville", "2.00");
        alerts.addAlert(102, "Emma", "Austen", "1.50");
        ActivityBookShelf main = MainScreen.start();

        UrlRouter.openUrl(main, "page://PriceRemindFragment");
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().visible().get();
        PriceRemindFragment page = (PriceRemindFragment) online.getCoverFragmentManager().getTopFragment();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        waitForRows(list, "Moby Dick", true);
        assertTrue(texts(list).toString().contains("Emma"));

        find(list, "Moby Dick").performLongClick();
        MainScreen.idle(200);
        // The dialog's right button deletes.
        List<TextView> buttons = new ArrayList<TextView>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
        buttons.get(buttons.size() - 1).performClick();
        waitForRows(list, "Moby Dick", false);
        assertTrue(texts(list).toString().contains("Emma"));
        assertEquals(1, alerts.count());
    }

    private static void waitForRows(RecyclerView list, String book, boolean shown) throws InterruptedException {
        for (int i = 0; i < 200 && (find(list, book) != null) != shown; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
            list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 360, 640);
        }
        assertEquals(shown, find(list, book) != null);
    }

    /** The row whose text starts with the book's name. */
    private static View find(View view, String book) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(book)) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), book);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<TextView> views = new ArrayList<TextView>();
        collect(view, views);
        List<String> texts = new ArrayList<String>();
        for (TextView text : views) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
