/*
 * Follows a quote from a store-downloaded book into a share card. The test registers a solid red
 * 60x80 PNG as cover "7001" on the local ApiServer, places a text file at the server's
 * book/download/Quote.txt, downloads it through the store page's JavaScript command, opens it in
 * the reader, selects a line and taps share. It then checks the first page of the UIShareCard
 * dialog: the quote equals the core's highlight, the book image's centre is red, and the decoded
 * QR text starts with the share base plus "/share/7001?". Last, it draws the whole dialog window
 * and counts pixels of one fixed colour inside the quote's bounds.
 */
package com.torbedor.iReader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;
import apiserver.CoverApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Sharing a quote of a book downloaded from the store as a card, from the reader's selection: the
 * book's cover comes from the server, the QR code carries the book's link, and the first-time guide
 * leaves the quote readable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareCardTest {

    @Test
    public void quoteOfDownloadedBookShowsServerCoverAndBookLink() throws Exception {
        Bitmap cover = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The id 7001 given here is the one the QR link must contain further down.
        ApiServer.start().api(CoverApi.class).addCover("7001", png.toByteArray());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityBookShelf main = MainScreen.start();
        // The file goes under the server's files as book/download/Quote.txt, and "Quote" is the
        // name the download command asks for two lines below.
        File served = new File(ApiServer.get().files(), "book/download/Quote.txt");
        served.getParentFile().mkdirs();
        Files.copy(new File(Reader.writeBook("quote.txt")).toPath(), served.toPath());
        OnlineBookDownloadTest.storePage(main).do_command(OnlineBookDownloadTest.command("download", "Quote"));

        Reader reader = Reader.open(OnlineBookDownloadTest.arrived("Quote").getPath());
        // The press runs along y 190 from x 200 to x 620 to make the selection, and the core then
        // reports its text as the expected quote.
        reader.press(200, 190, 620, 190);
        String quote = reader.core().getHighlightContent(-1, 0);
        reader.click(R.string.readui_hl_share);
        // Real sleeps let work outside the main looper make progress, and idle runs whatever it
        // posted; 20 rounds of 50 ms give at least one second of wall time before the dialog is
        // read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
        }
        UIShareCard card = (UIShareCard) ShadowDialog.getLatestDialog();
        SharePageView page = (SharePageView) card.getPages().get(0);
        assertEquals(quote, page.digestView.getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.id_book)).getDrawable()).getBitmap();
        // Only the centre pixel is compared, so any scaling of the 60x80 cover passes as long as
        // red fills the middle.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.id_iv_qr_code)).getDrawable()).getBitmap();
        // The ARGB pixels feed RGBLuminanceSource directly and HybridBinarizer thresholds them; if
        // no code is found, decode throws and the test fails.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded link is the failure message, so a wrong prefix shows the actual text.
        assertTrue(link, link.startsWith(URL.URL_SHARE_BASE + "/share/7001?"));

        View root = card.getWindow().getDecorView();
        // The decor view is drawn into an offscreen bitmap of its own size; the NATIVE graphics
        // mode on the class makes this drawing produce real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        View text = page.digestView;
        int[] at = new int[2];
        // The location in the window is in the decor view's coordinates, so x and y index the
        // screenshot directly.
        text.getLocationInWindow(at);
        int hidden = 0;
        for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
                // This is an exact ARGB match, so only pixels of precisely this colour count and
                // blended edge pixels do not.
                if (shot.getPixel(x, y) == 0xFF3D8BD9) {
                    hidden++;
                }
            }
        }
        assertEquals(0, hidden);
    }
}
