/*
 * Follows an avatar from picture to Me tab. A red 300x400 PNG is written to the cache, and the Me
 * tab head opens ActivityOnline. That page's bridge photo command shows a choice dialog, whose
 * album choice starts ActivityUploadIcon, and the picker's result leads on to
 * ActivityUploadIconEdit, which uploads the image. Because Robolectric only records started
 * activities, each one is built by hand from its recorded intent and results are passed back
 * through result. The shown avatar is then checked by its bitmap size against ICON_SIZE, and again
 * after signing out and back in.
 */
package com.torbedor.iReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.uploadicon.ActivityUploadIcon;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;
import apiserver.AvatarApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The avatar: the account page's photo action (from the Me tab's avatar) offers the album, the picked image is cropped to a
 * square in the icon editor and uploaded, and the Me tab shows the avatar the server keeps, again
 * after a new sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    @Test
    public void pickCropUploadAndShowOnMeTab() throws Exception {
        ApiServer.start();
        ActivityBookShelf main = MainScreen.start();
        SignIn.byCode(main, "13600000000");
        File picture = new File(main.getCacheDir(), "picture.png");
        // A non-square picture makes the square crop visible: the shown avatar must be ICON_SIZE
        // on both sides.
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        // The signed-in avatar on the Me tab opens the account page; its "photo" action offers the choices.
        MainTabFragment tabs = (MainTabFragment) main.getCoverFragmentManager().getTopFragment();
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);
        ViewGroup head = (ViewGroup) tabs.getCurrentFragment().getView().findViewById(R.id.me_head_view);
        head.getChildAt(0).performClick();
        ActivityOnline online = Robolectric.buildActivity(ActivityOnline.class, Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        MainScreen.idle(500);
        // The photo command's Url is the server's upload path with the signed-in user name as the
        // usr parameter.
        OnlinePage.bridge(online).do_command("{\"Action\":\"photo\",\"Data\":{\"Url\":\"https://free.bookapp.example" + AvatarApi.UPLOAD_PATH + "?usr=" + Account.getInstance().getUserName() + "\"}}");
        ListView choices = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Position 1 of the choice list is the one the next assertion expects to start
        // ActivityUploadIcon.
        choices.performItemClick(null, 1, 2);
        ShadowActivity.IntentForResult album = Shadows.shadowOf(online).getNextStartedActivityForResult();
        assertEquals(ActivityUploadIcon.class.getName(), album.intent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(ActivityUploadIcon.class, album.intent).setup().get();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        // Each screen first asks for the permissions the app needs.
        if (!Intent.ACTION_PICK.equals(pick.intent.getAction())) {
            pick = Shadows.shadowOf(picker).getNextStartedActivityForResult();
        }
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker receives the picture file as if the system picker had returned it, and must
        // then finish with a result of its own.
        result(picker, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(picker.isFinishing());
        // That result goes to the online page under the request code it used to start the picker.
        result(online, album.requestCode, Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());

        // The online page then starts the editor with a plain start, not a start for result.
        Intent edit = Shadows.shadowOf(online).getNextStartedActivity();
        ActivityUploadIconEdit editor = Robolectric.buildActivity(ActivityUploadIconEdit.class, edit).setup().get();
        // Clicking the editor's button leads to the upload; the loop waits up to 200 rounds for
        // the account to hold an avatar URL.
        Views.find(editor.getWindow().getDecorView(), Button.class).performClick();
        for (int i = 0; i < 200 && Account.getInstance().getUserAvatar().length() == 0; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        // The URL is also the assertion message, so a failure shows what came back.
        assertTrue(Account.getInstance().getUserAvatar(), Account.getInstance().getUserAvatar().endsWith("/avatar/1.jpg"));

        // Back on the Me tab.
        backOnMeTab(tabs);
        // The head's first child is both the view clicked to open the account page and the avatar
        // image.
        ImageView avatar = (ImageView) head.getChildAt(0);
        waitForAvatar(avatar);

        // Signed out from the settings and in again, the account brings the avatar back.
        Activity settings = Robolectric.buildActivity(ActivityMySetting.class).setup().get();
        Views.withText(settings.getWindow().getDecorView(), settings.getString(R.string.setting_logout)).performClick();
        backOnMeTab(tabs);
        // After sign-out the avatar no longer has the uploaded size, so the wait that follows
        // shows the image comes back from the server.
        assertTrue(width(avatar) != ActivityUploadIconEdit.ICON_SIZE);
        SignIn.byCode(main, "13600000000");
        backOnMeTab(tabs);
        waitForAvatar(avatar);
    }

    /**
     * Leaves the Me tab and returns to it, with idles in between, so that the tab is shown anew.
     */
    private static void backOnMeTab(MainTabFragment tabs) {
        tabs.selectTab(MainTabConfig.TAB_SHELF);
        MainScreen.idle(200);
        tabs.selectTab(MainTabConfig.TAB_MINE);
        MainScreen.idle(500);
    }

    /** The square the editor cut, as the server keeps it, shows on the Me tab. */
    private static void waitForAvatar(ImageView avatar) throws InterruptedException {
        // Polls for up to 200 rounds of 50 ms sleep and 50 ms idle until the shown bitmap has the
        // editor's icon width.
        for (int i = 0; i < 200 && width(avatar) != ActivityUploadIconEdit.ICON_SIZE; i++) {
            Thread.sleep(50);
            MainScreen.idle(50);
        }
        assertEquals(ActivityUploadIconEdit.ICON_SIZE, width(avatar));
        assertEquals(ActivityUploadIconEdit.ICON_SIZE, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
    }

    /** The system hands an activity the result of the one it started. */
    private static void result(Activity activity, int requestCode, int resultCode, Intent data) {
        // onActivityResult is protected, so it is called by reflection through the Activity class.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode), ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    private static int width(ImageView view) {
        // A drawable that is not a BitmapDrawable counts as width 0, which never matches
        // ICON_SIZE.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }
}
