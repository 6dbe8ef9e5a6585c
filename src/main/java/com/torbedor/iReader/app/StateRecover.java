/*
 * Keeps a recovery state type in memory and copies every change to SPHelperTemp under RECOVER_KEY.
 * getState falls back to the stored value while the in-memory value is 0, as it is before any
 * setState in this process. startActivityWithRecover marks state 1 when the launched intent
 * carries a data URI. findRecoveredBook looks up a stored book id and returns the book only where
 * the context allows recovery.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;

public class StateRecover {
    public static final String RECOVER_KEY = "state_recover";
    public static final String RECOVER_KEY_ID = "state_recover_key_id";
    public static final String RECOVER_TIME_KEY = "state_recover_time";
    public static final long RECOVER_TIMEOUT_MS = 60 * 1000;

    public static final String DAY_OF_MONTH_KEY = "key_to_store_day_of_month";
    public static final int STATE_TYPE_0 = 0;
    public static final int STATE_TYPE_1 = 1;
    public static final int STATE_TYPE_2 = 2;
    public static final int STATE_TYPE_3 = 3;
    public static final int STATE_TYPE_4 = 4;
    public static final int STATE_TYPE_5 = 5;

    private static int currentState;

    public static void setState(int type) {
        // The preference write is skipped when the type is unchanged, so repeated calls with the
        // same type cost nothing.
        if (currentState != type) {
            currentState = type;
            SPHelperTemp.getInstance().setInt(RECOVER_KEY, currentState);
        }
    }

    public static int getState() {
        return currentState == 0 ? SPHelperTemp.getInstance().getInt(RECOVER_KEY, STATE_TYPE_0) : currentState;
    }

    public static void startActivityWithRecover(Activity fromActivity, Intent intent) {
        if (intent == null || fromActivity == null) return;
        if (intent.getData() != null) {
            setState(STATE_TYPE_1);
        }
        fromActivity.startActivity(intent);
    }

    public static BookShelfItem findRecoveredBook(ActivityBase context) {
        // -1 marks that no book id was stored, and the result stays null.
        long id = SPHelperTemp.getInstance().getLong(StateRecover.RECOVER_KEY_ID, -1);
        BookShelfItem book = null;
        if (id == -1) {
            //无bookId
        } else {
            book = DBAdapter.getInstance().queryBookWithHolder(id);
            // The book is dropped when the context refuses recovery or the database has no such
            // book.
            if (!canRecover(context) || book == null) {//阅读界面不作恢复操作
                book = null;
            }
        }
        return book;
    }

    //上下文是否能够恢复状态
    public static boolean canRecover(ActivityBase context) {
        // Recovery is refused for a null context, for the PDF activity matched by exact class name
        // (so its subclasses are not matched), and for any reading page.
        return context != null
                && (!context.getClass().getName().equals("com.torbedor.iReader.PDF2.ui.ActivityPDF2"))
                && (!context.isReadingPage());
    }
}
