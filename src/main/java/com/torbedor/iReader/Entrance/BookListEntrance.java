/*
 * Starts the user's book list activity from the given activity and applies the left-push slide
 * animation to that transition.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.R;
import com.torbedor.iReader.online.ui.booklist.ActivityMyBookList;
import com.torbedor.iReader.tools.Util;

/**
 * 我的书单
 */
public class BookListEntrance {

    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityMyBookList.class));
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
    }
}
