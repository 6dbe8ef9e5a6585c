package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;

import java.io.File;

public class CartoonPathHelper {

    /** The shelf keeps the comic type where other books keep their size. */
    public static boolean isCartoonType(int type) {
        return type == CONSTANT.BOOKTYPE_CARTOON;
    }

    public static boolean isCartoon(int totalSize) {
        return isCartoonType(totalSize);
    }

    public static boolean isCartoonFileExist(int bookId) {
        String[] files = new File(PATH.getCartoonDir(String.valueOf(bookId))).list();
        return files != null && files.length > 0;
    }

    /** Comics are drawn for the screen they are read on. */
    public static int[] getResolution(String md5) {
        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String getShareImagePath(String readPosition) {
        return PATH.getBookCartoonDir() + "share_" + Math.abs(String.valueOf(readPosition).hashCode()) + ".jpg";
    }

    /** The server took the change of the book's update reminder: it is kept for offline use. */
    public static void handleHeadResult(CartoonHeadResult result) {
        CartoonHelper.saveUpdateNotifyState(result.bookId, result.notify);
    }

    public static void openCartoon(int bookId, int width, int height, int requestCode) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) return;
        Intent intent = new Intent(activity, ActivityCartoon.class);
        intent.putExtra(ActivityCartoon.BOOK_ID, bookId);
        activity.startActivityForResult(intent, requestCode);
    }
}
