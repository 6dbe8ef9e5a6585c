/*
 * Connects a web page's script requests about APK downloads to native download, install and launch
 * calls, and reports APK state back to the page as JSON through script callbacks. Requests come in
 * through handleStatus or dispatchAction. ApkInfoParser turns them into a FileDownloadInfor
 * record, which goes to ApkDownloadManager, or AppInstallChecker installs or launches the app
 * instead. ApkStatus builds one package's status JSON by merging the download manager's record
 * with installed package info, and checkAppStatus, notifyApkStatus and onDownloadBroadcast deliver
 * it through ChapterDownloadHelper.callJs. The push paths only reach the page after it has
 * registered an ApkMethod on the web view through a RegisterProgressCallback action.
 */
package app.webdownload;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.WebView;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadManager;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PlatForm;
import com.torbedor.iReader.tools.AppInstallChecker;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-page state of its own: registered callbacks live on the web view and the
 * change-broadcast timestamp lives in ChapterDownloadHelper.
 */
public class ApkWebBridge {

    /**
     * The action words are compared case-insensitively against the status given to handleStatus,
     * so "Download" and "DOWNLOAD" both take the download branch.
     */
    private String actionDownload = "download";
    private String actionOpen = "open";
    private String actionInstall = "install";
    private String actionPause = "pause";
    private String actionUninstall = "uninstall";

    /**
     * Parses result as JSON and builds the download record, using ApkUrl as the URL or an empty
     * one, before the status is checked. A JSONException is printed and the request is dropped.
     */
    public void handleStatus(Activity act, String status, String result) {
        try {
            JSONObject object = new JSONObject(result);
            FileDownloadInfor property = ApkInfoParser.parseInfo(object, object.optString("ApkUrl", ""));
            if (!StringUtil.isEmpty(status) && !StringUtil.isEmpty(result)) {
                if (status.equalsIgnoreCase(actionDownload)) {
                    ApkDownloadManager.download(act, property);
                } else if (status.equalsIgnoreCase(actionOpen)) {
                    // Launches only when the record names a package that is installed; otherwise
                    // the open request falls back to starting the download.
                    if (property.mFileInforExt != null && AppInstallChecker.isAppInstalled(act, property.mFileInforExt.getPackageName())) {
                        AppInstallChecker.launchApp(act, property.mFileInforExt.getPackageName());
                    } else {
                        ApkDownloadManager.download(act, property);
                    }
                } else if (status.equalsIgnoreCase(actionInstall)) {
                    String apkFilePath = property.getFilePath();
                    // Installs from the record's file path only while that file exists on disk,
                    // otherwise the APK is downloaded again.
                    if (FILE.isExist(apkFilePath)) {
                        AppInstallChecker.installApk(act, apkFilePath);
                    } else {
                        ApkDownloadManager.download(act, property);
                    }
                } else if (status.equalsIgnoreCase(actionPause)) {
                    ApkDownloadManager.pause(act, property);
                } else if (status.equalsIgnoreCase(actionUninstall)) {

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for null data or an empty Data field; openDetail differs only in not passing
     * the extra true flag to UrlRouter.openUrl.
     */
    public void openPage(Activity atc, JSONObject data) {
        String s = "";
        if (data != null) {
            s = data.optString("Data", "");
        }
        if (!StringUtil.isEmpty(s)) {
            UrlRouter.openUrl(atc, s, true);
        }
    }

    public void openDetail(Activity atc, JSONObject data) {
        String s = "";
        if (data != null) {
            s = data.optString("Data", "");
        }
        if (!StringUtil.isEmpty(s)) {
            UrlRouter.openUrl(atc, s);
        }
    }

    /**
     * An empty action, a null object or an action other than addSoft and UseApp is ignored without
     * a reply.
     */
    public void dispatchAction(Activity act, AbsDownloadWebView webView, String action, JSONObject jsObj) {
        if (!StringUtil.isEmpty(action) && jsObj != null) {
            if (action.equalsIgnoreCase("addSoft")) {
                handleAddSoft(act, jsObj);
            } else if (action.equalsIgnoreCase("UseApp")) {
                handleUseApp(act, webView, jsObj);
            }
        }
    }

    private void handleAddSoft(Activity act, JSONObject json) {
        FileDownloadInfor property = ApkInfoParser.parseInfo(json);
        ApkDownloadManager.download(act, property);
    }

    /**
     * Url and AppAction default to empty strings, so a request without AppAction matches no
     * branch. Any exception, including one from the web view calls, is printed and swallowed.
     */
    private void handleUseApp(Activity act, AbsDownloadWebView webView, JSONObject jsonData) {
        try {
            String url = jsonData.optString("Url", "");
            String apkAction = jsonData.optString("AppAction", "");
            if (apkAction.equalsIgnoreCase("apkDown")) {
                // optJSONObject yields null when AppData is absent, and that null is passed on to
                // ApkInfoParser together with Url.
                JSONObject appdata = jsonData.optJSONObject("AppData");
                downloadApk(act, url, appdata);
            } else if (apkAction.equalsIgnoreCase("apkPage")) {
                UrlRouter.openUrl(act, url);
            } else if (apkAction.equalsIgnoreCase("CheckAppStatus")) {

                // The whole request is passed along because checkAppStatus reads Callback and
                // AppList from it.
                checkAppStatus(act, webView, jsonData);

            } else if (apkAction.equalsIgnoreCase("RegisterDownloadedCallback")) {

            } else if (apkAction.equalsIgnoreCase("BeginHtmlGame")) {
                UrlRouter.openUrl(act, url);
            } else if (apkAction.equalsIgnoreCase("OpenApp")) {

                // The packName value is handed to launchApp as read, with no emptiness check here.
                String packageName = jsonData.optString("packName");
                AppInstallChecker.launchApp(act, packageName);
            } else if (apkAction.equalsIgnoreCase("RegisterProgressCallbackSingle")) {
                // The single and batch variants are handled identically: a new ApkMethod is parsed
                // from the full request and registered on the web view, where the push methods
                // below read it through getRegisterApkMethod.
                AbsDownloadWebView.ApkMethod method = new AbsDownloadWebView.ApkMethod();
                method.parse(jsonData);
                webView.registerApkMethod(method);

            } else if (apkAction.equalsIgnoreCase("RegisterProgressCallbackBatch")) {
                AbsDownloadWebView.ApkMethod method = new AbsDownloadWebView.ApkMethod();
                method.parse(jsonData);
                webView.registerApkMethod(method);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with {"result":[...]} holding one ApkStatus object per AppList entry that has a
     * PackageName, in list order. For example, three entries with the middle one lacking
     * PackageName give a two-element array, and a missing AppList gives an empty one.
     */
    public void checkAppStatus(Activity act, final WebView webView, JSONObject jsonData) {
        try {

            final String callBack = jsonData.optString("Callback", "");
            JSONArray array = jsonData.optJSONArray("AppList");
            int size = array == null ? 0 : array.length();
            JSONObject object = new JSONObject();
            JSONArray req = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject tmp = array.getJSONObject(i);
                String packageName = tmp.optString("PackageName", "");
                String id = tmp.optString("Id", "");
                String apkName = tmp.optString("ApkName", "");
                String zyMark = tmp.optString("InstallSource");
                if (!StringUtil.isEmpty(packageName)) {
                    ApkStatus status = new ApkStatus(packageName, id, apkName, zyMark);
                    JSONObject obj = status.toJson(act);
                    if (obj != null) {
                        req.put(obj);
                    }
                }

            }
            object.put("result", req);
            final String result = object.toString();
            // The reply is built on the calling thread, and only the script call is moved to the
            // UI thread, where WebView methods must run.
            act.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ChapterDownloadHelper.callJs(webView, callBack, result);

                }
            });

        } catch (JSONException e) {
        }

    }

    //检测软件安装状态
    public void notifyApkStatus(CustomWebView webView, String pacakgeName) {
        // Builds the status from the package name alone, so toJson finds the record by searching
        // the download list. Unlike onDownloadBroadcast, it does not check isActive or the
        // registered package filter before calling back.
        if (!StringUtil.isEmpty(pacakgeName) && webView != null) {
            ApkStatus apkStatus = new ApkStatus(pacakgeName, "", "", "");
            AbsDownloadWebView.ApkMethod method = webView.getRegisterApkMethod();
            if (method != null) {
                ChapterDownloadHelper.callJs(webView, method.callbackName, apkStatus.toJson(webView.getContext()).toString());
            }
        }
    }

    //监听下载状态
    protected void onDownloadBroadcast(CustomWebView webView, String action, Bundle bundle) {
        if (webView != null && bundle != null) {
            // Broadcasts without a FileName are dropped before any throttling or lookup.
            String apkName = bundle.getString("FileName");
            if (StringUtil.isEmpty(apkName)) {
                return;
            }

            // uptimeMillis is monotonic, so a wall-clock change cannot confuse the throttle below.
            long now = SystemClock.uptimeMillis();
            if (!StringUtil.isEmpty(action)) {
                if (action.equals("com.torbedor.iReader.download.Change")) {
                    // Drops Change broadcasts that arrive within 500 ms of the last forwarded one.
                    // The mark is static, so it is shared by every web view. Example: forwarded at
                    // 10000, a broadcast at 10400 is dropped, and one at 10501 is forwarded and
                    // becomes the new mark.
                    if (now <= ChapterDownloadHelper.lastChangeTime + 500) {
                        return;
                    }
                    ChapterDownloadHelper.lastChangeTime = now;
                } else if (action.equals("com.torbedor.iReader.download.Cancel")) {
                    // A Cancel reply uses the bundle's PackageName rather than a record lookup,
                    // and the return keeps it from also reaching the lookup path below.
                    String packageName = bundle.getString("PackageName");
                    if (StringUtil.isEmpty(packageName)) {
                        packageName = "";
                    }
                    ApkStatus apkStatusc = new ApkStatus(packageName, "", apkName, "");
                    AbsDownloadWebView.ApkMethod method = webView.getRegisterApkMethod();
                    // Calls back only when a registered method is active and either has no package
                    // filter or filters exactly this package.
                    if (method != null && method.isActive() && (StringUtil.isEmpty(method.packageName) || method.packageName.equals(packageName))) {
                        ChapterDownloadHelper.callJs(webView, method.callbackName, apkStatusc.toJson(webView.getContext()).toString());
                    }
                    return;
                }
                // Change broadcasts that pass the throttle, and any other action, look up the
                // record by the full download path of FileName. A missing record or missing
                // extension info sends nothing.
                String filePath = FileDownloadConfig.getDownloadFullPath(apkName);
                FileDownloadInfor property = FileDownloadManager.getInstance().getProperty(filePath);
                if (property != null && property.mFileInforExt != null) {
                    ApkStatus apkStatus = new ApkStatus(property.mFileInforExt.getPackageName(), "", apkName, "");

                    AbsDownloadWebView.ApkMethod method = webView.getRegisterApkMethod();
                    if (method != null && method.isActive() && (StringUtil.isEmpty(method.packageName) || method.packageName
                            .equals(property.mFileInforExt.getPackageName()))) {
                        ChapterDownloadHelper.callJs(webView, method.callbackName, apkStatus.toJson(webView.getContext()).toString());
                    }
                }
            }
        }
    }

    private void downloadApk(Activity act, String url, JSONObject appdata) {
        FileDownloadInfor property = ApkInfoParser.parseInfo(appdata, url);
        ApkDownloadManager.download(act, property);
    }

    /**
     * A private constructor means only this bridge creates instances. Each one holds the
     * identifiers needed to compute a single package's status on demand in toJson.
     */
    public static final class ApkStatus {

        /**
         * Values sent under the Status key. UPDATABLE is 301 so that it sits just above INSTALLED.
         */
        public static final int STATUS_NOT_DOWNLOADED = 100;
        public static final int STATUS_PENDING = 200;
        public static final int STATUS_INSTALLED = 300;
        public static final int STATUS_DOWNLOADED = 400;
        public static final int STATUS_PAUSED = 500;
        public static final int STATUS_FAILED = 600;
        public static final int STATUS_UPDATABLE = 301;

        private static final String KEY_PACKAGE_NAME = "PackageName";
        private static final String KEY_ID = "Id";
        private static final String KEY_STATUS = "Status";
        private static final String KEY_VERSION = "Version";
        private static final String KEY_PROGRESS = "Progress";
        private static final String KEY_APK_NAME = "ApkName";
        private static final String KEY_INSTALL_SOURCE = "InstallSource";
        /**
         * apkName decides how the record is found, installSource decides whether an installed app
         * is reported as updatable, and neither is written to the JSON.
         */
        public String packageName;
        public String apkId;
        public String apkName;
        public String installSource;

        private ApkStatus(String packageName, String apkId, String apkName, String installSource) {
            this.packageName = packageName;
            this.apkId = apkId;
            this.apkName = apkName;
            this.installSource = installSource;
        }

        /**
         * Starts from NOT_DOWNLOADED with version -1 and progress 0, and refines the status first
         * from the download record and then from the installed package. A JSONException leaves
         * whatever keys were already put.
         */
        protected JSONObject toJson(Context ctx) {
            JSONObject object = new JSONObject();
            int status = STATUS_NOT_DOWNLOADED;
            int mApkVersionCode = -1;
            try {
                double percentage = 0;
                FileDownloadInfor property = null;
                // Computed up front because the not-installed fallback near the end checks this
                // path too.
                String filePath = FileDownloadConfig.getDownloadFullPath(apkName);
                // Without apkName, this takes the first record from getFilePropertys(6) whose
                // package name equals packageName. An empty packageName matches no record.
                if (StringUtil.isEmpty(apkName)) {
                    ArrayList<FileDownloadInfor> items = FileDownloadManager.getInstance().getFilePropertys(6);
                    int size = items == null ? 0 : items.size();
                    for (int i = 0; i < size; i++) {
                        FileDownloadInfor p = items.get(i);
                        if (p.mFileInforExt != null && !StringUtil.isEmpty(packageName) && !StringUtil
                                .isEmpty(p.mFileInforExt.getPackageName()) && p.mFileInforExt.getPackageName().equals
                                (packageName)) {

                            property = p;
                            break;
                        }

                    }
                } else {
                    property = FileDownloadManager.getInstance().getProperty(filePath);
                }

                if (property != null) {
                    // Progress comes from any record that was found, whatever its download status.
                    percentage = property.mDownload_INFO.getDownloadProgress();
                    // Only codes 1, 2 and 4 change the status. Codes 1 and 2 are ignored for
                    // records with mAutoDownload set, and code 4 counts only while the file still
                    // exists.
                    switch (property.mDownload_INFO.downloadStatus) {
                        case 1:
                            if (!property.mAutoDownload) {
                                status = STATUS_PENDING;
                            }
                            break;
                        case 2:
                            if (!property.mAutoDownload) {
                                status = STATUS_PAUSED;
                            }
                            break;
                        case 4:
                            if (FILE.isExist(property.getFilePath())) {
                                status = STATUS_DOWNLOADED;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // The installed check runs only for NOT_DOWNLOADED or DOWNLOADED, so a pending or
                // paused download outranks an installed app.
                if (status == STATUS_NOT_DOWNLOADED || status == STATUS_DOWNLOADED) {
                    PackageInfo pInfo = AppInstallChecker.getPackageInfo(ctx, packageName);
                    if (pInfo != null) {
                        mApkVersionCode = pInfo.versionCode;
                        // With a record, the app counts as installed only when the record's
                        // version code matches. Example: record 12 and installed 11 keeps
                        // DOWNLOADED or NOT_DOWNLOADED. Without a record, any installed version
                        // counts.
                        if (property != null) {
                            if (property.mFileInforExt != null && property.mFileInforExt.getVersionCode() == pInfo
                                    .versionCode) {
                                status = STATUS_INSTALLED;
                            }

                        } else {
                            status = STATUS_INSTALLED;
                        }
                        if (status == STATUS_INSTALLED) {
                            //开始比较版本
                            if (!StringUtil.isBlank(installSource) && !StringUtil.isBlank(pInfo.versionName) && pInfo
                                    .versionName.endsWith(installSource)) {
                                status = STATUS_UPDATABLE;
                            }
                        }
                    } else if (FILE.isExist(filePath)) {
                        // When the package is not installed, a file at the download path is enough
                        // for DOWNLOADED, even without a record.
                        status = STATUS_DOWNLOADED;
                    }
                }
                object.put(KEY_PACKAGE_NAME, packageName);
                object.put(KEY_ID, apkId);
                object.put(KEY_STATUS, status);
                // Version is the installed versionCode, or -1 when the package is not installed or
                // the status was pending or paused.
                object.put(KEY_VERSION, mApkVersionCode);
                object.put(KEY_PROGRESS, percentage);
            } catch (JSONException e) {

            }
            return object;
        }
    }

    public void checkNetwork(final AbsDownloadWebView webView) {
        // A net type of -1 makes the page receive netWorkCheck(false); any other value gives true.
        // The value is read on the calling thread before the post.
        final boolean isNetInValid = Device.getNetType() == -1;
        webView.post(new Runnable() {

            @Override
            public void run() {
                // The boolean is concatenated into the script text, so the page sees a bare true
                // or false literal.
                webView.loadUrl("javascript:netWorkCheck(" + (!isNetInValid) + ")");
            }
        });
    }

    /**
     * The json argument is not read. The method logs an event with pos 2 through the platform,
     * then starts the capture screen on the activity APP reports as current.
     */
    public void startCapture(JSONObject json) {
        IPlatform platform = new PlatForm();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pos", "2");
        platform.event("sd05", map);
        platform.startCaptureActivity(APP.getCurrActivity());
    }
}
