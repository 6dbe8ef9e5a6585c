package com.torbedor.iReader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the Application from the manifest, the launcher, then the main screen. Prints the
 * main screen's visible texts and draws it to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherLeadsToMainScreenWithTabs() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        assertTrue(main.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);
        assertEquals(MainTabConfig.TAB_SHELF, MainTabConfig.currentTab);

        View root = main.getWindow().getDecorView();
        List<String> texts = Texts.of(root);
        System.out.println("Main screen texts: " + texts);
        for (MainTabConfig.BookStoreBottomTab tab : MainTabConfig.getTabs()) {
            assertTrue(texts.contains(main.getString(tab.tabName)));
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/main-screen.png");
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
