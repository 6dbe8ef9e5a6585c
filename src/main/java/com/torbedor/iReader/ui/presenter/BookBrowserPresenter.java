package com.torbedor.iReader.ui.presenter;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.JNI.ui.JNIChapterPatchItem;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.util.List;

/**
 * Presenter of the reader: the open book, the reading orders (price and preview) of serialized
 * chapters, and the ad slots of the pages, which show no ads.
 */
public class BookBrowserPresenter extends FragmentPresenter<BookBrowserFragment> {
    /** Reading orders by book id and chapter id joined as text. */
    public static ArrayMap<String, ReadOrder> sReadOrders = new ArrayMap<String, ReadOrder>();
    /** Cache of the reader, dropped when the reader closes. */
    public static ArrayMap<String, Object> sCache = new ArrayMap<String, Object>();
    /** Idea like states, dropped when the account changes. */
    public static ArrayMap<String, Boolean> likeCache = new ArrayMap<String, Boolean>();
    public int feeUnit;
    public boolean isPreReadLoading;
    private BookItem mBookItem;

    public BookBrowserPresenter(BookBrowserFragment fragment) {
        super(fragment);
    }

    public void openBook(BookItem item, int chapIndex, String bookType) {
        mBookItem = item;
    }

    public String getBookId() {
        return mBookItem == null ? "" : String.valueOf(mBookItem.mBookID);
    }

    public String getBookName() {
        return mBookItem == null ? "" : mBookItem.mName;
    }

    public void openBookDetail() {
        if (mBookItem != null && mView.getActivity() != null) {
            DynamicPluginLauncher.launch(mView.getActivity(), URL.URL_BOOK_ONLINE_DETAIL + "&bid=" + mBookItem.mBookID, null);
        }
    }

    /** Fetches the preview text of the fee chapter; a failure is told to the reader as 90072. */
    public void loadPreRead(String bookId, final ReadOrder order) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int what, Object msg) {
                if (what != 5 && what != 0) {
                    return;
                }
                isPreReadLoading = false;
                if (what == 5) {
                    order.mPreReadValue = (String) msg;
                    mView.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mView.reloadFeeChapter(order.downloadInfo.chapterId);
                        }
                    });
                } else {
                    APP.sendMessage(90072, order.downloadInfo.bookId, order.downloadInfo.chapterId);
                }
            }
        });
        channel.getUrlString(order.downloadInfo.chapterPreReadUrl);
    }

    /** Asks again for the fee chapter whose order was reloaded. */
    public void reloadChapter(String bookId, int chapterIndex) {
        sReadOrders.remove(bookId + (chapterIndex + 1));
        mView.reloadFeeChapter(chapterIndex);
    }

    /** The fee page needs the chapter's order; the engine builds it from that order. */
    public JNIHtmlItem loadFeeHtml(String bookId, int chapterIndex) {
        return sReadOrders.get(bookId + (chapterIndex + 1)) == null ? null : new JNIHtmlItem();
    }

    // Ad slots: ads show none.

    public void loadAd(IAdView adView, String adId) {
    }

    public void refreshAdView(IAdView adView) {
    }

    public void prepareAdView(IAdView adView, int chapIndex, int drawIndex, boolean isLastPage, boolean isGotoRef) {
    }

    public boolean shouldShowPageAd(AdProxy proxy, int chapIndex, int drawIndex, boolean isLastPage, boolean isGotoRef) {
        return false;
    }

    public JNIHtmlItem getAdHtmlItem(IAdView adView) {
        return null;
    }

    public boolean shouldShowChapterFooterAd(AdProxy proxy, int chapterIndex) {
        return false;
    }

    public List<JNIChapterPatchItem> getChapterFooterItems(IAdView adView) {
        return null;
    }

    public void onChapterFooterAdLoaded(IAdView adView) {
    }
}
