package com.torbedor.iReader.read.ui;

import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import shelf.BookShelfManager;
import shelf.BookShelfSyncer;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader,
        GlobalObserver.EpubFontSwitchObserver {

    public static boolean sEnabled;
    private ReadPullMarkHelper menuPresenter;

    /** 当前图书对象 */
    public ReadBook book;
    private boolean isBookOpened;
    private int lastChapterIndex = -1;
    private Time time = new Time();

    /**
     * Forwards key events from the reading view to the native layout core.
     */
    class ReadKeyListener implements View.OnKeyListener {
        ReadKeyListener() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // While a window is shown, returning false for the volume keys leaves them unconsumed,
            // so they fall through to default handling instead of reaching the layout core.
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                }
            }
            // Converts the Android key code and action into the native codes before passing them
            // on; the core's return value decides whether the event is consumed.
            int key = Util.getJNIKeyEventCode(event);
            int action = Util.getJNIKeyEventAction(event);
            return layoutCore.onKey(key, action);
        }
    }

    /**
     * Asks whether to add the book to the shelf before leaving, then restores the back layout 200
     * ms later.
     */
    private void showAddToShelfDialog() {
        String message = APP.getString(R.string.wether_add_shelf);
        // Uses the alternate prompt text when a reading pendant is shown.
        if (readWidget != null && readWidget.isHaveReadingPendant()) {
            message = APP.getString(R.string.wether_add_shelf_hava_readingpendant);
        }
        APP.showDialog(APP.getString(R.string.add_to_bookshelf), message, new IDefaultFooterListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onEvent(int what, Object msg) {
                BookItem item = null;
                // && binds tighter than ||, so what == 1 is handled only for a special book that
                // is not a serialized EPUB; in every other case it is ignored and the reader stays
                // open.
                if (what != 1 || isSpecialBook() && !isSerializedEpub) {
                    switch (what) {
                        case 1:
                        case 12:
                        case 13:
                            // item stays null when no book is open; addToShelf still receives it,
                            // but the shelf add and sync below are skipped.
                            if (book != null) {
                                item = book.getBookItem();
                            }
                            ReadBook.addToShelf(item);
                            if (item != null) {
                                BookShelfManager.getInstance().addBook(item.mBookID);
                                BookShelfSyncer.getInstance().syncBook(item.mBookID);
                            }
                            break;
                        // Logs a confirm click on the add-to-shelf window with the current book ID
                        // as the page key.
                        case 11:
                            ArrayMap<String, String> param = new ArrayMap<>();
                            param.put("page_type", "reading");
                            param.put("page_key", String.valueOf(book.getBookItem().mBookID));
                            param.put("cli_res_type", "confirm");
                            param.put("block_type", "window");
                            param.put("block_name", "加入书架弹窗");
                            BEvent.clickEvent(param, true, null);
                            break;
                        default:
                            break;
                    }

                    // Runs for every event that passes the check above, including codes the switch
                    // does not list, so each of them closes the reader.
                    exitReader();
                }
            }
        }, null);
        getHandler().postDelayed(new Runnable() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void run() {
                // Checked because menuPresenter may still be unset when the delayed task runs.
                if (menuPresenter != null) {
                    menuPresenter.restoreBackLayout();
                }
            }
        }, 200L);
    }

    private boolean isSerializedEpub;

    class EventKeys {
        static final String LOCATION_KEY = "location";
        static final String DATA_KEY = "data";
        static final String CALLBACK_KEY = "callback";
        static final String BEFORE_CLOSE_KEY = "before_close";

        EventKeys() {
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
            if (Boolean.FALSE) {
                System.out.println(Predicate.class);
            }
        }
    }

    private boolean hasShownDialog = false;
    private IReadWidget readWidget;
}
