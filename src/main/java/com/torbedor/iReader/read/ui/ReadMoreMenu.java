/*
 * Builds and shows the reader's "more" pop-up menu for one book and turns each chosen item into a
 * menu-bar event or a direct action. The constructors find the BookItem in one of three ways: from
 * a ReadBook, passed directly, or looked up in the database by id. showMenuWithBitmap and showMenu
 * both end up in showMenuTxt, which stores the listener and activity, builds a WindowListSite and
 * shows it through the WindowControl. When an item is picked, the click handler closes the
 * windows, then either sends a fixed event code to the ListenerMenuBar or, for sharing, saves the
 * page bitmap with a mark to a file before calling the share service.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BehaviorCollector;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cartoon.CartoonPathHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowListSite;

/**
 * activity and menuBarListener stay null until showMenuTxt runs, and the click handler relies on
 * both being set by then.
 */
public class ReadMoreMenu {

    /**
     * Null when the ReadBook constructor receives null; most uses below check it before reading
     * its fields.
     */
    private BookItem bookItem;
    private ReadBook readingBook;
    private Activity activity;
    private ListenerMenuBar menuBarListener;
    /**
     * Page image for the share item, set only by showMenuWithBitmap and read only when an item is
     * clicked.
     */
    private Bitmap shareBitmap;

    public ReadMoreMenu(ReadBook readBook) {
        readingBook = readBook;
        if (readingBook != null) {
            bookItem = readingBook.getBookItem();
        }
    }

    public ReadMoreMenu(BookItem item) {
        bookItem = item;
    }

    /**
     * Looks the book up through DBAdapter by id and keeps whatever the query returns.
     */
    public ReadMoreMenu(int bookId) {
        bookItem = DBAdapter.getInstance().queryBookID(bookId);
    }

    /**
     * The bitmap is stored after the menu is already showing, which still works because
     * shareCurrentPage reads it only later, on a click.
     */
    public void showMenuWithBitmap(Activity act, WindowControl winCtrl,
                                   ListenerMenuBar listener, boolean showFeedback, boolean isFeedBacking,
                                   boolean isShowCircle, boolean showIdea, int menubarHeight, int width, Bitmap bitmap, boolean showAddBookList) {
        showMenu(act, winCtrl, listener, showFeedback, isFeedBacking,
                isShowCircle, showIdea, menubarHeight, width, showAddBookList);
        shareBitmap = bitmap;
    }

    public void showMenu(Activity act, WindowControl winCtrl,
                         ListenerMenuBar listener, boolean showFeedback, boolean isFeedBacking,
                         boolean isShowCircle, boolean showIdea, int menubarHeight, int width, boolean showAddBookList) {
        // Same as showMenuTxt with isTxt false.
        showMenuTxt(act, winCtrl, listener, showFeedback, isFeedBacking, isShowCircle, showIdea, menubarHeight, width, showAddBookList, false);
    }


    public void showMenuTxt(Activity act, final WindowControl winCtrl,
                            ListenerMenuBar listener, boolean showFeedback, boolean isFeedBacking,
                            boolean isShowCircle, boolean showIdea, int menubarHeight, int width, boolean showAddBookList, boolean isTxt) {
        menuBarListener = listener;
        activity = act;

        final WindowListSite winList = new WindowListSite(APP.getAppContext());
        winList.setWidth(width);
        winList.setIsTXT(isTxt);
        winList.setTopMargin(menubarHeight);
        // Id 0 means no book. In that case the idea flag and the two following flags passed to
        // initReadMoreMenu are all false, and getCircleRecentCount returns -1. For example, bookId
        // 0 with showIdea true still passes false for the idea entry.
        final int bookId = bookItem != null ? bookItem.mBookID : 0;
        winList.setItems(IMenu.initReadMoreMenu(showFeedback,
                isFeedBacking,
                isShowCircle, (bookId > 0 && showIdea ? true : false),
                bookId > 0,
                bookId > 0,
                showAddBookList,
                getCircleRecentCount(bookId)));
        winList.setListenerSite(new ListenerSite() {

            @Override
            public void onSite(MenuItem item) {
                // Both menu windows are dismissed and the list is closed without animation before
                // any item's action runs.
                winCtrl.dissmiss(900000001);
                winCtrl.dissmiss(900000000);
                winList.closeWithoutAnimation();

                // 菜单项 id 对应到菜单栏事件 id
                switch (item.mId) {
                    // Share saves the page image, logs a behavior event only when a book is known,
                    // and then forwards event 11.
                    case 19:
                        shareCurrentPage();
                        if (bookItem != null) {
                            BehaviorCollector.collectEvent("reading", bookItem.mName,
                                    bookItem.mBookID + "", "share", "分享", "window", "查看更多弹窗", null);
                        }
                        menuBarListener.onMenuBar(0, 11, 0, 0);
                        break;
                    case 20:
                        menuBarListener.onMenuBar(0, 2, 0, 0);
                        break;
                    case 21:
                        menuBarListener.onMenuBar(0, 3, 0, 0);
                        break;
                    case 23:
                        // Adding to a book list needs a positive book id. It sends a click event
                        // with page "2", opens the add dialog with that single id, and forwards
                        // nothing to the listener.
                        if (bookItem != null && bookItem.mBookID > 0) {
                            ArrayMap<String, String> map = new ArrayMap<String, String>();
                            map.put("page", "2");
                            BEvent.event("bklistPlus_click", map);
                            APP.showAdd2BookListDialog(new String[]{String.valueOf(bookItem.mBookID)}, null);
                        }
                        break;
                    case 24:
                        menuBarListener.onMenuBar(0, 21, 0, 0);
                        break;
                    case 25:
                        menuBarListener.onMenuBar(0, 12, 0, 0);
                        break;
                    case 26:
                        menuBarListener.onMenuBar(0, 14, 0, 0);
                        break;
                    case 27:
                        menuBarListener.onMenuBar(0, 15, 0, 0);
                        break;
                    case 28:
                        menuBarListener.onMenuBar(0, 16, 0, 0);
                        break;
                    case 29:
                        menuBarListener.onMenuBar(0, 17, 0, 0);
                        break;
                    case 30:
                        menuBarListener.onMenuBar(0, 22, 0, 0);
                        break;
                    case 32:
                        menuBarListener.onMenuBar(0, 8, 0, 0);
                        break;
                }
            }
        });
        // Shown under the same window id that onSite dismisses first.
        winCtrl.show(900000001, winList);
    }

    /**
     * Reads a per-book counter from SPHelper under the key "circle_recent_count" plus the id, for
     * example "circle_recent_count42" for book 42, defaulting to 0. Id 0 returns -1 without any
     * lookup.
     */
    public static int getCircleRecentCount(final int bookid) {
        return bookid == 0 ? -1 : SPHelper.getInstance().getInt("circle_recent_count" + bookid, 0);
    }

    /**
     * Copies shareBitmap onto a new RGB_565 bitmap of the same size, draws the mark image over its
     * bottom-left corner, and saves the result at quality 50. The target is the share path for the
     * current read position, and any older file there is deleted first. Only the copy is recycled
     * after saving; shareBitmap itself is left alone.
     */
    private void shareCurrentPage() {
        if (!BitmapUtil.isRecycled(shareBitmap)) {
            // 保存分享图片
            String shareImgPath = CartoonPathHelper.getShareImagePath(bookItem.mReadPosition);
            FILE.delete(shareImgPath);

            int sWidth = shareBitmap.getWidth();
            int sHeight = shareBitmap.getHeight();
            Bitmap btm = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(btm);
            Bitmap markBitmap = BitmapFactory.decodeResource(
                    activity.getResources(), R.drawable.share_mark_w);
            canvas.drawBitmap(shareBitmap, 0, 0, null);
            // The mark's top edge is the page height minus the mark's height. For example, an
            // 800-pixel-tall page and a 60-pixel mark put the mark at y=740, flush with the
            // bottom.
            canvas.drawBitmap(markBitmap, 0, sHeight
                    - markBitmap.getHeight(), null);
            BitmapUtil.saveBitmap(btm, shareImgPath, 50);
            btm.recycle();
        }
        // The share call runs whether or not an image was written above.
        Share.getInstance().shareBook(activity, String.valueOf(bookItem.mBookID),
                ShareUtil.getPosReadingMenu(), null);

    }


}
