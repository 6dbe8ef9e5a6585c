/*
 * Routes a link string by its scheme prefix. Store, plugin and page links launch a dynamic plugin
 * and report an ad click; ad-video links open a video activity; app links go to the web download
 * helper; chapter and EPUB links queue downloads into the book directory; gift links open plugin
 * fragments; anything else opens as a web URL. The book and the chapter-ad id are set beforehand
 * through setBook and setChapPageAdId and are read when reporting a click. openLink catches every
 * exception from its branches, so a malformed link is printed and otherwise ignored.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.ad.ui.video.AdVideoActivity;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import statistics.BookStatistics;
import webdownload.WebDownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeepLinkHandler {

    private static final String ZYADID_PARAM = "zyadid";
    private static final String BOOK_ID_PARAM = "bookid";
    private static final String CHAP_ID_PARAM = "chapid";
    private static final String BOOK_NAME_PARAM = "bookname";
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";
    private String chapPageAdId;
    /**
     * Read by reportChapAdClick; openLink's book parameter does not update it.
     */
    public ReadBook book;

    /**
     * Prefixes are matched in order and case-sensitively; only the web fallback lowercases, for
     * its http/https test. The book argument is passed only to the EPUB and app-link branches.
     */
    public void openLink(Context ctx, ReadBook book, String downLink) {
        try {
            if (downLink.startsWith("iReaderStore://")) {
                String url = downLink.replace("iReaderStore://", HTTP_PREFIX);
                DynamicPluginLauncher.launch(true, APP.getCurrActivity(), url, null, -1, true);
                reportChapAdClick();
            } else if (downLink.startsWith("iReaderAdVideo://")) {
                openAdVideo(ctx, downLink);
            } else if (downLink.startsWith("iReaderAudio://")) {

            } else if (downLink.startsWith("iReaderApp://")) {
                WebDownloadHelper.openAppLink(APP.getCurrActivity(), downLink);
                logLinkParams(book, downLink);
            } else if (downLink.startsWith("iReaderChap://")) {
                downloadChapter(downLink);
            } else if (downLink.startsWith("iReaderGiftAuthor://")) {

                openGiftAuthor(downLink);

            } else if (downLink.startsWith("iReaderEpub://")) {
                // EPUB links need the current book's name for the file name; without a book item
                // nothing happens.
                if (book != null && book.getBookItem() != null) {
                    downloadEpub(book.getBookItem().mName, downLink);
                }
            } else if (downLink.startsWith("plugin://") || downLink.startsWith("page://")) {
                DynamicPluginLauncher.launch(true, APP.getCurrActivity(), downLink, null, -1, true);
                reportChapAdClick();
            } else {
                if (!downLink.startsWith("/") &&
                        !downLink.toLowerCase().startsWith(HTTP_PREFIX) &&
                        !downLink.toLowerCase().startsWith(HTTPS_PREFIX)) {
                    downLink = HTTP_PREFIX + downLink;
                }
                APP.clearBookStatus();
                Uri uri = Uri.parse(downLink);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                ctx.startActivity(it);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理打赏作者链接
     */
    private void openGiftAuthor(final String l_url) {
        if (l_url == null) {
            return;
        }
        try {
            // Everything after the scheme is treated as the plugin path; an empty remainder
            // launches nothing.
            String url = l_url.replace("iReaderGiftAuthor://", "");
            Bundle bundle = new Bundle();
            bundle.putBoolean("localChapterTail", true);
            if (!StringUtil.isEmpty(url)) {
                DynamicPluginLauncher.launch(true, PluginRely.getCurrActivity(), url, bundle, -1, true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载章
     */
    private void downloadChapter(String l_url) {
        if (l_url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(l_url);
            // Values are read from the query, e.g. bookid=12&chapid=3&bookname=X. If any of the
            // three is missing the method returns, and a non-numeric id throws into the catch
            // below.
            String bookId = uri.getQueryParameter(BOOK_ID_PARAM);
            String chapId = uri.getQueryParameter(CHAP_ID_PARAM);
            String bookName = uri.getQueryParameter(BOOK_NAME_PARAM);
            String pk = uri.getQueryParameter("pk");
            if (TextUtils.isEmpty(bookId) ||
                    TextUtils.isEmpty(chapId) ||
                    TextUtils.isEmpty(bookName)) {
                return;
            }
            int bookid = Integer.parseInt(bookId);
            int chapid = Integer.parseInt(chapId);

            String tempURl = Util.getBookChapDownloadURL(bookid, chapid);
            // pk is optional and is appended as is to the chapter download URL.
            if (!TextUtils.isEmpty(pk)) {
                tempURl += ("&pk=" + pk);
            }
            String downloadURL;
            String saveFile;
            downloadURL = URL.appendURLParam(tempURl);
            // The file name uses the book name before the 《》 brackets are stripped; a name that
            // resolves outside the book directory, such as one containing ../, is refused.
            saveFile = PATH.getBookDir() + bookName + ".ebk3";
            if (!isInsideDir(PATH.getBookDir(), saveFile)) {
                return;
            }
            // The stripped name is used only in the toast text.
            bookName = bookName.replace("《", "").replace("》", "");
            // An existing file is not downloaded again; the user is told the book is already
            // there.
            if (FILE.isExist(saveFile)) {
                APP.showToast(APP.getString(R.string.txt_tip_bookexits) + bookName);
                return;
            }
            HashMap<String, Object> paramsMap = new HashMap<>();
            paramsMap.put("getDRMAuth", false);
            paramsMap.put("bookVersion", 0);
            paramsMap.put("resourceName", "");
            paramsMap.put("resourceId", 0);
            paramsMap.put("resourceType", 0);
            paramsMap.put("resourceVersion", 0);
            // Queued with the version, resource and DRM fields all zero, false or empty.
            DownloadManager.getInstance().addTask(bookid, saveFile, 0, "", downloadURL, paramsMap);
            APP.showToast(R.string.txt_tip_addbooktodownload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadEpub(String bookName, String url) {
        if (url == null) {
            return;
        }
        try {
            Uri uri = Uri.parse(url);
            String bookId = uri.getQueryParameter(BOOK_ID_PARAM);
            if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(bookName)) {
                return;
            }
            int bookid = Integer.parseInt(bookId);

            // A fixed pk=EPS is appended to the book URL from the download manager.
            String tempURl = DownloadManager.getInstance().getBookUrl(bookid) + "&pk=EPS";
            String downloadURL;
            String saveFile;
            downloadURL = URL.appendURLParam(tempURl);
            saveFile = PATH.getBookDir() + bookName + ".epub";
            if (!isInsideDir(PATH.getBookDir(), saveFile)) {
                return;
            }
            bookName = bookName.replace("《", "").replace("》", "");
            // A network type of -1 means no connection, so the download is not started.
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            FeeManager.getInstance().startDownload(downloadURL, saveFile, 4);
            // The dialog carries saveFile as its cancel payload, so cancelling stops exactly this
            // download by its path.
            APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.CancelListener() {
                @Override
                public void onCancel(Object obj) {
                    String filePathName = (String) obj;
                    FeeManager.getInstance().cancelDownload(filePathName);
                }
            }, saveFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            // Canonical paths resolve .. segments and symbolic links before the comparison.
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Ending the prefix with a separator keeps a sibling such as /a/books2 from matching
            // the base /a/books.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * 播放视频广告
     */
    private void openAdVideo(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // With no connection the user gets a toast and no activity starts.
        if (DeviceInfor.getNetType(ctx) == -1) {
            APP.showToast(R.string.video_network_error);
            return;
        }
        String url_r = url.replace("iReaderAdVideo://", HTTP_PREFIX);
        // ctx must be an Activity: the result is requested with code 8449 for that activity's
        // onActivityResult.
        Intent intent = new Intent(ctx, AdVideoActivity.class);
        intent.putExtra("VideoUrl", url_r);
        ((Activity) ctx).startActivityForResult(intent, 8449);
    }

    private void logLinkParams(ReadBook book, String link) {

        String bookName = "";
        String bookId = "";
        String chapId = "";
        String adId = "";
        if (book != null) {
            BookItem item = book.getBookItem();
            if (item != null) {
                bookName = item.mName;
                bookId = String.valueOf(item.mBookID);
            }
            chapId = String.valueOf(book.getCurrentChapterId());
        }
        if (link != null) {
            try {
                Uri uri = Uri.parse(link);
                adId = uri.getQueryParameter(ZYADID_PARAM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    public void openChapAdAction(Context context, String chapAdAction) {
        if (!TextUtils.isEmpty(chapAdAction)) {
            String cametUrl = chapAdAction.replace("iReaderChapAdv://", "");
            String[] arrayValues = cametUrl.split("@");
            if (arrayValues.length < 2) {
                return;
            }
            String actionType = arrayValues[0].replace("actionType.", "");
            String actionUrl = arrayValues[1].replace("url=", "");
            if (actionType.equals("2")) {
                UrlRouter.openUrl(actionUrl.replace("iReaderStore://", "http://"), "");
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(actionUrl));
                context.startActivity(intent);
            }
        }
    }

    void openGiftSend(Activity context, String url, int bookId, String name, int currChapIndex) {
        // Only the two exact links are handled and any other URL is ignored. Both open a gift
        // fragment from the same plugin with request code 8457, passing book id, chapter index and
        // name, then log a statistic.
        if (!TextUtils.isEmpty(url)) {
            // Variant 1 opens the dialog fragment, adds orientation, multi-window and animation
            // flags, and suppresses the transition on the current activity.
            if (url.equals("iReaderGiftSend://1")) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bookId));
                bundle.putInt("chapterId", currChapIndex);// 章节ID
                bundle.putInt("fromType", 2);
                bundle.putString("name", name);
                bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
                bundle.putBoolean("isShowFinishAnim", false);
                bundle.putBoolean("isFullScreenContent", false);
                String fragmentPath = DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookstore2") + "/" + "SendGiftDialogFragment";
                DynamicPluginLauncher.launch(false, context, fragmentPath, bundle, 8457, true);
                Util.overridePendingTransition(APP.getCurrActivity(), 0, 0);
                BookStatistics.logGiftSend(String.valueOf(bookId), name);
            } else if (url.equals("iReaderGiftSend://2")) {
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(bookId));
                bundle.putInt("chapterId", currChapIndex);// 章节ID
                bundle.putInt("fromType", 2);
                bundle.putString("name", name);
                String fragmentPath = DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookstore2") + "/" + "SendGiftFragment";
                DynamicPluginLauncher.launch(true, context, fragmentPath, bundle, 8457, true);
                BookStatistics.logGiftSendFragment(String.valueOf(bookId), name);
            }
        }
    }

    public void setChapPageAdId(String chapPageAdId) {
        this.chapPageAdId = chapPageAdId;
    }

    public void setBook(ReadBook mBook) {
        this.book = mBook;
    }

    /**
     * 上报二跳点击
     */
    private void reportChapAdClick() {
        LOG.D("chapad2", "reportChapAdClickEvent mBook: " + book + " mChapPageAdId: " + chapPageAdId);

        // Reports only when a book with an item is set and an ad id is present; otherwise only the
        // log line above is written.
        if (book != null && book.getBookItem() != null && !TextUtils.isEmpty(chapPageAdId)) {
            String bid = "" + book.getBookItem().mBookID;
            String bookName = book.getBookItem().mName;
            // Click payload: page type reading, the book name and id as page name and key, and the
            // chapter-ad id as the clicked resource.
            Map<String, String> params = new ArrayMap<>();
            params.put("page_type", "reading");
            params.put("page_name", bookName);
            params.put("page_key", bid);
            params.put("cli_res_type", "ad");
            params.put("cli_res_id", chapPageAdId);
            BEvent.clickEvent(params, true, null);
            LOG.D("chapad2", "reportChapAdClickEvent done, bookId: " + bid + " bookName: " + bookName
                    + " mChapPageAdId: " + chapPageAdId);
        }
    }
}
