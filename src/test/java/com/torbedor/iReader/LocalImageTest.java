/*
 * Drives the custom page background end to end: a PNG is written to mounted external storage, the
 * reader's menus are walked to the local image picker, and the picker's list is clicked through to
 * apply the image. The applied path and flag are checked in the shared user config. The picker's
 * result is then fed back to the reader, whose core must hold the same path and draw the picture
 * behind the page. The second test cancels the picker instead and checks that taps and a volume
 * key still turn pages. pick performs the menu taps both tests share, and rowOf maps a file name
 * to its adapter position.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.ui.ActivityLocalImage;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The reader's custom background picture: the local image screen lists the device's folders and
 * images, and the image applied becomes the page background; back from the picker, the page
 * answers taps and keys again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LocalImageTest {

    @Test
    public void imageAppliedFromTheListBecomesThePageBackground() throws Exception {
        // Storage is reported mounted before anything is written, so the external storage
        // directory the image goes into is treated as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainScreen.start();
        File image = new File(Environment.getExternalStorageDirectory(), "Pictures/sky.png");
        image.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(image);
        // An 8 by 8 bitmap filled with one colour, so the pixel sampled from the page later can
        // only match if this image was applied; PNG is lossless and ignores the quality of 100.
        Bitmap sky = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        sky.eraseColor(0xFF336699);
        sky.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Reader reader = Reader.open(Reader.writeBook("sky.txt"));
        // pick returns the launch the reader made for a result; its component must be the local
        // image screen.
        ShadowActivity.IntentForResult pick = pick(reader);
        assertEquals(ActivityLocalImage.class.getName(), pick.intent.getComponent().getClassName());

        // The picker is built from that same intent so it starts as the reader asked; visible()
        // attaches it to a window so the list lays out real rows.
        ActivityLocalImage images = Robolectric.buildActivity(ActivityLocalImage.class, pick.intent).setup().visible().get();
        // The list is taken as the first child of the content frame, so this relies on the
        // screen's root view being a ListView.
        ListView list = (ListView) ((android.view.ViewGroup) images.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the folder's row by its adapter position opens it, after which the list holds
        // the folder's files.
        int folder = rowOf(list, "Pictures");
        list.performItemClick(null, folder, folder);
        // Runs the main looper for 300 ms of simulated time so the posted reload of the list
        // finishes before it is read.
        MainScreen.idle(300);
        // getChildAt takes an on-screen index, so the adapter position is shifted by the first
        // visible one: sky.png at position 3 with position 0 on top is child 3.
        View row = list.getChildAt(rowOf(list, "sky.png") - list.getFirstVisiblePosition());
        row.findViewById(R.id.defualt_compoundButton).performClick();
        MainScreen.idle(300);
        // The applied image is checked where ConfigMgr's user store keeps it: the absolute path
        // and the flag that turns it on.
        assertEquals(image.getAbsolutePath(), ConfigMgr.getInstance().getConfig_UserStore().bgImage);
        assertTrue(ConfigMgr.getInstance().getConfig_UserStore().useBgImage);

        // The first back is spent leaving the opened folder; only the second finishes the picker,
        // which must then report RESULT_OK.
        images.onBackPressed();
        images.onBackPressed();
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(images).getResultCode());
        // The result is handed to the reader by hand with the original request intent, since the
        // separately built activities don't pass it on.
        Shadows.shadowOf(reader.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        MainScreen.idle(300);
        // The core's private fields are read by reflection and must hold what the picker saved.
        assertEquals(image.getAbsolutePath(), ReflectionHelpers.getField(reader.core(), "mBgImgPath"));
        assertTrue((Boolean) ReflectionHelpers.getField(reader.core(), "mUseBgImg"));
        // A pixel near the left edge halfway down must carry the colour painted into the source,
        // showing the drawn background is this image.
        Bitmap page = ((BitmapDrawable) reader.bookView().getBackground()).getBitmap();
        assertEquals(0xFF336699, page.getPixel(2, page.getHeight() / 2));
    }

    @Test
    public void tapsAndKeysTurnPagesAfterThePickerIsLeft() throws Exception {
        MainScreen.start();
        Reader reader = Reader.open(Reader.writeBook("dusk.txt"));
        // Cancelling returns with null data; the reader must still take the result and be left
        // with its menus open.
        Shadows.shadowOf(reader.activity).receiveResult(pick(reader).intent, Activity.RESULT_CANCELED, null);
        MainScreen.idle(300);
        // a tap beside each window closes it: the custom theme's, then the font window
        reader.tapLeft();
        reader.tapLeft();
        // With both windows closed, a right tap turns one page, to index 1.
        reader.tapRight();
        assertEquals(1, reader.core().getPageIndexCur());
        // Only the key-down event is sent; volume down moves on one more page, from 1 to 2.
        reader.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        MainScreen.idle(300);
        assertEquals(2, reader.core().getPageIndexCur());
    }

    /** Font, Custom, Picture: the picker the reader asks for. */
    private static ShadowActivity.IntentForResult pick(Reader reader) {
        // Each click relies on the one before having opened its window: the centre tap shows the
        // menu, then the font item, its tab, the custom theme and its image entry.
        reader.tapCentre();
        reader.click(R.string.base_menu_font);
        reader.click(R.string.readui_tab_font);
        reader.click(R.string.theme_user);
        reader.click(R.string.readui_custom_image);
        // Takes the most recent launch recorded for a result on the reader's activity.
        return Shadows.shadowOf(reader.activity).getNextStartedActivityForResult();
    }

    /**
     * Walks the adapter rather than the views, so rows scrolled off screen are found too; the
     * first match wins and an absent name fails the test instead of returning a position.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileItem) list.getAdapter().getItem(i)).mFileName)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not in the list");
    }
}
