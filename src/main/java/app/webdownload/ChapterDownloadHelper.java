package app.webdownload;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookshelfNotice;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.online.OnlineBookDownloader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.thirdAuthor.PaySignHelper;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 网页do_command动作的客户端处理：账号、工具、下载和订购
 */
public class ChapterDownloadHelper {

    /** When the pages last heard of a download's progress. */
    public static long lastChangeTime;

    /** Hands result (JSON text) to the page's function callback. */
    public static void callJs(WebView webView, String callback, String result) {
        if (webView != null && !TextUtils.isEmpty(callback)) {
            webView.loadUrl("javascript:" + callback + "(" + result + ")");
        }
    }

    /**
     * Client：打开网页指定的地址
     */
    public static void handleClient(Activity activity, AbsDownloadWebView webView, JSONObject data) {
        String url = data.optString("Url");
        if (!TextUtils.isEmpty(url)) {
            UrlRouter.openUrl(activity, url);
        }
    }

    /**
     * 装完应用回到页面：重新加载，让页面看到装好的应用
     */
    public static void onResumeAfterInstall(AbsDownloadWebView webView) {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * 地理围栏需要定位服务，这里没有定位服务，不做处理
     */
    public static void handleGeofence(JSONObject data) {
    }

    public static class User {

        public static void setToken(JSONObject json) {
            JSONObject data = json.optJSONObject("Data");
            if (data != null && !TextUtils.isEmpty(data.optString("UserName"))) {
                Account.getInstance().changeUser(data.optString("UserName"), data.optString("Rgt"));
            }
        }

        public static void autoRegister(JSONObject data) {
            if (!TextUtils.isEmpty(data.optString("UserName"))) {
                Account.getInstance().changeUser(data.optString("UserName"), data.optString("Rgt"));
            }
        }

        public static void bindPhoneNum(JSONObject data) {
            bindPhone(APP.getCurrActivity(), data);
        }

        public static void bindPhone(Activity activity, JSONObject data) {
            openAccount(activity, "bindPhone");
        }

        public static void modifyPassword(Activity activity, JSONObject data) {
            openAccount(activity, "modifyPassword");
        }

        /**
         * 第三方授权：没有可用的授权应用
         */
        public static void author(Activity activity, JSONObject data) {
            APP.showToast(R.string.online_app_not_installed);
        }

        /**
         * 第三方授权不在本地保存，无需清除
         */
        public static void clearSdkOauth(JSONObject data) {
        }

        private static void openAccount(Activity activity, String to) {
            UrlRouter.openUrl(activity, URL.appendURLParamNoSign(URL.URL_ONLINE_ACCOUNT + "&to=" + to));
        }
    }

    public static class Tool {

        public static void openGameCenter(Activity activity, JSONObject json) {
            UrlRouter.openUrl(activity, URL.appendURLParam(URL.URL_GAME_CENTER));
        }

        public static void openFullScreenWeb(Activity activity, JSONObject json) {
            JSONObject data = json.optJSONObject("Data");
            if (data != null) {
                UrlRouter.openUrl(activity, data.optString("Url"));
            }
        }

        public static void scanCode(JSONObject json) {
            BookshelfNotice.startScan(APP.getCurrActivity());
        }

        public static void netWorkCheck(final AbsDownloadWebView webView) {
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:netWorkCheck(" + Device.getNetType() + ")");
                    }
                });
            }
        }

        /**
         * addSoft / UseApp：已安装则打开应用，否则在浏览器中下载
         */
        public static void handleApp(Activity activity, AbsDownloadWebView webView, String action, JSONObject data) {
            String pkg = data.optString("PackageName");
            Intent launch = TextUtils.isEmpty(pkg) ? null : APP.getAppContext().getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null && activity != null) {
                activity.startActivity(launch);
            } else if (!TextUtils.isEmpty(data.optString("DownloadUrl"))) {
                APP.openURLByBrowser(data.optString("DownloadUrl"));
            }
        }

        public static void switchAppDownload(Activity activity, String status, String downloadUrl) {
            if ("1".equals(status) && !TextUtils.isEmpty(downloadUrl)) {
                APP.openURLByBrowser(downloadUrl);
            }
        }
    }

    public static class Download {

        /**
         * 按命令Data中的DownloadInfo下载书籍；readNow：书下载到书架后打开阅读
         */
        public static void download(JSONObject json, boolean silent, boolean readNow) {
            start(json.optJSONObject("Data"), silent, readNow);
        }

        private static void start(JSONObject data, boolean silent, boolean readNow) {
            OnlineBookDownloader downloader = OnlineBookDownloader.getInstance();
            downloader.loadFromJson(data);
            if (!downloader.isDownloadable()) {
                if (!silent) {
                    APP.showToast(R.string.download_fail);
                }
                return;
            }
            String path = PATH.getBookDir() + data.optJSONObject("DownloadInfo").optString("FileName");
            BookItem item = DBAdapter.getInstance().queryBook(path);
            if (readNow && item != null && new File(path).isFile()) {
                BookEntrance.open(item);
                return;
            }
            if (readNow) {
                DownloadManager.getInstance().readOnFinish(path);
            }
            downloader.startDownload();
        }

        public static void batchDownload(JSONObject data) {
            JSONArray list = data.optJSONArray("List");
            for (int i = 0; list != null && i < list.length(); i++) {
                start(list.optJSONObject(i), true, false);
            }
        }

        public static void batchSimilarDownload(JSONObject data) {
            batchDownload(data);
        }

        public static void chapPackDownload(JSONObject json) {
            download(json, false, false);
        }

        public static void sendBook(JSONObject json) {
            download(json, true, false);
        }

        public static void onlineReader(JSONObject json) {
            download(json, false, true);
        }

        public static void readNow(JSONObject json) {
            download(json, false, true);
        }

        /**
         * 漫画需要漫画插件
         */
        public static void toCartoonChapter(JSONObject data) {
            APP.showToast(R.string.online_app_not_installed);
        }

        public static void toCartoonChapterDownload(JSONObject data) {
            toCartoonChapter(data);
        }
    }

    public static class Order {

        /**
         * 订购成功后服务器下发的书籍
         */
        public static void order(JSONObject json) {
            Download.download(json, true, false);
        }

        /**
         * 充值：支付宝的订单交给在线页的支付宝支付，其余走微信
         */
        public static void recharge(JSONObject data) {
            if (PaySignHelper.ALIPAY_CHANNEL.equals(data.optString("ChargingType"))) {
                APP.sendMessage(617, data.optString("Charging"));
            } else {
                PaySignHelper.openWeixin(data.optString("Charging"));
            }
        }

        public static void readGroupOrder(JSONObject json) {
            recharge(json);
        }
    }
}
