package com.torbedor.iReader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import apiserver.ApiServer;
import apiserver.CoverApi;

import static org.junit.Assert.assertEquals;

/**
 * Sharing a quote as a card, as the reader does: the book's cover comes from the server, and the
 * first-time guide leaves the quote readable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareCardTest {

    @Test
    public void cardShowsQuoteAndServerCover() throws Exception {
        Bitmap cover = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        cover.compress(Bitmap.CompressFormat.PNG, 100, png);
        ApiServer.start().api(CoverApi.class).addCover("4711", png.toByteArray());
        ActivityBookShelf main = MainScreen.start();

        MessageReqNote note = new MessageReqNote("Note", "A quote worth keeping, long enough to fill a line or two of the card.",
                "", ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
        note.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
        note.mBookName = "Book";
        note.mAuthor = "Author";
        note.mBookId = "4711";
        note.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + "4711");
        Share.getInstance().onShare(main, ShareEnum.NOTE, note, new ShareStatus());
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            MainScreen.idle(100);
        }
        UIShareCard card = (UIShareCard) ShadowDialog.getLatestDialog();
        SharePageView page = (SharePageView) card.getPages().get(0);
        assertEquals(note.mContent, page.digestView.getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.id_book)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

        View root = card.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        View text = page.digestView;
        int[] at = new int[2];
        text.getLocationInWindow(at);
        int hidden = 0;
        for (int y = at[1]; y < at[1] + text.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + text.getWidth(); x++) {
                if (shot.getPixel(x, y) == 0xFF3D8BD9) {
                    hidden++;
                }
            }
        }
        assertEquals(0, hidden);
    }
}
