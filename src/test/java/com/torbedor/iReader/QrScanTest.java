/*
 * Drives the scanner from the store tab's scan button to the result screen, feeding CameraManager
 * bitmaps built by scene. A plain grey frame must start nothing within 10 tries, while the
 * viewfinder paints its corner colour at the framing rectangle. Once the frame holds a QR code,
 * waitForStart finds the ResultActivity intent, which is built to check that it shows the encoded
 * text.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.thirdplatform.barcode.ui.CaptureActivity;
import com.torbedor.iReader.thirdplatform.barcode.ui.ResultActivity;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import camera.CameraManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The store's scan button opens the scanner; the camera's frames are decoded until one holds a QR
 * code, whose text the result screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QrScanTest {

    @Test
    public void scanButtonDecodesCameraFrameIntoResult() throws Exception {
        ActivityBookShelf main = MainScreen.start();
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_STORE);
        // The idle lets the store tab's fragment create its view before the scan button is looked
        // up in it.
        MainScreen.idle(1000);
        tabs.getCurrentFragment().getView().findViewById(R.id.iv_search_scan).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());

        // A blank scene: frames come and are decoded, but nothing is found.
        CameraManager.getInstance().setFrame(scene(null));
        // The blank frame is set before the activity starts, so the first frames it decodes are
        // blank.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().visible().get();
        assertNull(waitForStart(capture, 10));

        View root = capture.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        Rect frame = CameraManager.getInstance().getFramingRect();
        // Draws the whole window into a bitmap and reads the pixel 2 px inside the framing
        // rectangle's top-left corner, where the corner mark must be painted.
        assertEquals(capture.getResources().getColor(R.color.barcode_corner_color), shot.getPixel(frame.left + 2, frame.top + 2));

        CameraManager.getInstance().setFrame(scene("https://example.org/book/42"));
        // Ten times the tries of the blank check are allowed here for a frame with the code to be
        // decoded.
        Intent result = waitForStart(capture, 100);
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("https://example.org/book/42", ((TextView) shown.findViewById(R.id.tv_qr_content)).getText().toString());
    }

    /**
     * Each try sleeps 50 ms, idles and pops the next started intent. getNextStartedActivity
     * removes the intent from the queue, so one without a component is dropped for good and the
     * loop goes on. Returns null when the tries run out.
     */
    private static Intent waitForStart(Activity activity, int tries) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < tries && next == null; i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
            next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                next = null; // the permission request of the screen's start
            }
        }
        return next;
    }

    /** A grey camera scene, with the code of text in it when text is given. */
    private static Bitmap scene(String text) throws Exception {
        int width = 480;
        int height = 360;
        int[] pixels = new int[width * height];
        // The 240 by 240 code sits centred in the 480 by 360 scene: its offsets are (480 - 240) /
        // 2 = 120 and (360 - 240) / 2 = 60, so scene pixel (130, 70) reads code bit (10, 10).
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = code != null && x >= 120 && x < 360 && y >= 60 && y < 300 && code.get(x - 120, y - 60);
                // Pixels are row-major, so x 5, y 2 lands at 2 * 480 + 5 = 965. Outside the code,
                // or with no text given, every pixel is light grey.
                pixels[y * width + x] = dark ? Color.BLACK : Color.LTGRAY;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
