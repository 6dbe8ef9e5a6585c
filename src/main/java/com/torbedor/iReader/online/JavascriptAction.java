/*
 * Exposes app features to script in web pages: each @JavascriptInterface method can be called from
 * page script and reads or changes app state through shared singletons such as APP, Account,
 * SPHelper, LocalKeyValueStore, HistoryManager and FeeManager. The main entry point is do_command,
 * which parses a JSON string, picks a branch by its "Action" value and hands the whole object or
 * its "Data" object to helper classes or private methods here. Every instance keeps the web view
 * it serves, an optional second web view used for image capture, and a counter for editor keys.
 * Bridge calls arrive on a WebView background thread, so many branches post their UI work to an
 * app handler or to the view itself.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.LocalKeyValueStore;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareStatusCallback;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.LoginStatusListener;
import com.torbedor.iReader.account.QrAuthorizer;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserPrefs;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.softUpdate.HotfixManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.IdeaUploader;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdAuthor.PaySignHelper;
import com.torbedor.iReader.thirdAuthor.ThirdAppConfig;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.AppInstallChecker;
import com.torbedor.iReader.tools.CryptoUtil2;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.uploadicon.PhotoUploadHelper;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.bookCityWindow.BookCityWindowManager;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import behavior.BehaviorTracker;

import monitor.MonitorConfig;
import monitor.MonitorUploader;
import monitor.MonitorUploaderFactory;

import app.webdownload.ApkWebBridge;
import app.webdownload.BackChannelFlags;
import app.webdownload.ChapterDownloadHelper;
import app.webdownload.TingLauncher;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JavascriptAction implements Serializable
{
    /**
     * Keys for the idea-deletion command. The action name is compared case-sensitively in
     * do_command. The other keys are used both to read the "Data" object and as Bundle keys in the
     * broadcast intent, so any receiver reads the same names.
     */
    public static final String ACTION_DELETE_IDEA = "deleteIdea";
    public static final String JSON_IDEA_BOOKID = "bookid";
    public static final String JSON_IDEA_DATA = "Data";
    public static final String JSON_IDEA_TYPE = "type";
    public static final String JSON_IDEA_UNIQUE = "uniquechek";

    /**
     * The page this bridge serves. Methods use it to load script URLs, to find the hosting
     * Activity, and, once cast to CustomWebView, to reach its fragment. It stays null after the
     * no-argument constructor, and methods such as do_top, notifyDownloadBookStatus and
     * registeOnResume need it to be set.
     */
    AbsDownloadWebView mWebView;
    /**
     * Set only by the two-argument constructor. captureHtmlGeneratedImage reads the capture holder
     * of this view's fragment, so the "downloadImage" action needs this field to be non-null.
     */
    CustomWebView mShadowWebView;
    boolean backuping;
    boolean restoreing;

    /**
     * Used when the page also needs HTML image capture; both views are kept for the life of the
     * bridge.
     */
    public JavascriptAction(AbsDownloadWebView w, CustomWebView shadowWebView)
    {
        mWebView = w;
        mShadowWebView = shadowWebView;
    }
    
    public JavascriptAction(AbsDownloadWebView w)
    {
        mWebView = w;
    }

    /**
     * Leaves both views null, so only calls that do not touch the views can be used on such an
     * instance.
     */
    public JavascriptAction()
    {
    }

    @JavascriptInterface
    public void clearMsg(String strSign)
    {
    }

    /**
     * Scrolls by running a javascript: URL in the same page, moving it to its top-left corner.
     */
    @JavascriptInterface
    public void do_top()
    {
        mWebView.loadUrl("javascript:scroll(0, 0)");
    }

    /**
     * Shows the page's message as an app toast instead of a script alert dialog.
     */
    @JavascriptInterface
    public void do_alert(String msg)
    {
        APP.showToast(msg);
    }

    /**
     * Acts only when the current activity is a fee screen or a not-full-screen activity. For fee
     * screens it posts message 603 and, when alertTitle is not empty, routes alertTitle as a URL
     * through UrlRouter. For ActivityNotFullScreen it posts 920009. For any other activity, or
     * when there is none, nothing happens.
     */
    @JavascriptInterface
    public void closeOrder(String alertTitle, boolean showType)
    {
        if (APP.getCurrActivity() != null
                && (APP.getCurrActivity() instanceof ActivityFee || APP.getCurrActivity() instanceof ActivityReFee))
        {
            APP.sendEmptyMessage(603);
            if (!StringUtil.isEmptyNull(alertTitle))
                UrlRouter.openUrl(APP.getCurrActivity(), alertTitle, false);
        } else if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityNotFullScreen)
        {
            APP.sendEmptyMessage(920009);
        }
    }

    /**
     * Finishes the current activity with result code 4100. The caller receives the script callback
     * name and the custom data under CallBackMethod and CallBackExtra. Nothing happens when no
     * activity is current.
     */
    @JavascriptInterface
    public void closeCurrActivity(String function, String customData)
    {
        Activity atc = APP.getCurrActivity();
        if (atc != null)
        {
            Intent intent = new Intent();
            intent.putExtra("CallBackMethod", function);
            intent.putExtra("CallBackExtra", customData);
            atc.setResult(4100, intent);
            atc.finish();
        }
    }

    /**
     * Asks the app handler (message 100) to load a script URL that calls getParam in the page with
     * Device.getUrl(). getParam2 returns the same value directly to the caller.
     */
    @JavascriptInterface
    public void init()
    {
        APP.sendMessage(100, "javascript:getParam('" + Device.getUrl() + "')");
    }

    /**
     * Builds a JSON object with the WxAppId and SinaAppId keys. An exception while adding them is
     * swallowed and the keys added so far are kept. For example, if the second put fails, the
     * result has only WxAppId, and if both fail it is "{}". This method never throws to the page.
     */
    @JavascriptInterface
    public String platform()
    {

        String strJSON = "";
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("WxAppId", ThirdAppConfig.getAppId(APP.getAppContext(), "weixin"));
            obj.put("SinaAppId", ThirdAppConfig.getAppId(APP.getAppContext(), "weibo"));
        } catch (Exception e)
        {
        }
        strJSON = obj.toString();

        return strJSON;
    }

    @JavascriptInterface
    public String getParam2()
    {
        return Device.getUrl();
    }

    /**
     * Returns the account's user-info string unchanged; the page parses it.
     */
    @JavascriptInterface
    public String getUserInfor()
    {
        String str = Account.getInstance().getUserInfo();
        return str;
    }

    /**
     * Empty keys, as StringUtil.isEmpty judges them, are ignored, so a page cannot clear the key
     * through this method. clearMMAppKey writes "" instead.
     */
    @JavascriptInterface
    public void setMMAppKey(String key)
    {
        if (!StringUtil.isEmpty(key))
            SPHelper.getInstance().setString("FEE_MM_APPK_KEY", key);
    }

    @JavascriptInterface
    public void clearMMAppKey()
    {
        SPHelper.getInstance().setString("FEE_MM_APPK_KEY", "");
    }

    /**
     * Wipes the whole LocalKeyValueStore behind SetData/GetData, not just the entries of one page.
     */
    @JavascriptInterface
    public void ClearData()
    {
        LocalKeyValueStore.getInstance().clear();
    }

    // 获取剪贴板的文本
    @JavascriptInterface
    public String getClipboardText()
    {
        // If the clipboard has no text, getText() returns null and toString() throws. That
        // exception, like any other here, is turned into "".
        try
        {
            ClipboardManager cmb = (ClipboardManager) APP.getAppContext().getSystemService(Activity.CLIPBOARD_SERVICE);
            return cmb.getText().toString();
        } catch (Exception e)
        {
            return "";
        }
    }

    //设置剪贴板的文本
    @JavascriptInterface
    public void setClipboardText(String text)
    {
        // Any failure writing the clipboard is swallowed, so the page gets no signal when it
        // fails.
        try
        {
            ClipboardManager cmb = (ClipboardManager) APP.getAppContext().getSystemService(Activity.CLIPBOARD_SERVICE);
            cmb.setText(text);
        } catch (Exception e)
        {
        }
    }

    @JavascriptInterface
    public boolean SetData(String key, String value)
    {
        // Returns the store's own success flag to the page.
        return LocalKeyValueStore.getInstance().set(key, value);
    }

    @JavascriptInterface
    public String GetData(String key)
    {
        // A missing key yields "", so the page cannot tell a missing key from one stored with an
        // empty value.
        return LocalKeyValueStore.getInstance().get(key, "");
    }

    /**
     * Opens ActionURL from the "Data" object according to WindowType: 1 loads it in this view, 2
     * opens a new window, 3 and 5 finish the current activity and then route the URL, and 4 only
     * finishes. The default WindowType 0 matches no case and does nothing. Without "Data" the URL
     * is empty, so only case 4 acts. Example: {"WindowType":2,"Data":{"ActionURL":"u"}} routes "u"
     * through UrlRouter. Malformed JSON, or a null current activity, ends in the silent catch.
     */
    @JavascriptInterface
    public void goOnline(String strResult)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(strResult);
            int windowType = jsonObject.optInt("WindowType", 0);
            jsonObject.optBoolean("GoBack", true);
            jsonObject = jsonObject.optJSONObject("Data");
            String actionURL = "";
            if (jsonObject == null)
            {
                actionURL = "";
            } else
            {
                actionURL = jsonObject.optString("ActionURL", "");
            }
            switch (windowType)
            {
                case 1: // 本窗体
                    if (!TextUtils.isEmpty(actionURL))
                    {
                        mWebView.loadUrl(actionURL);
                    }
                    break;
                case 2: // 新窗体
                    if (!TextUtils.isEmpty(actionURL))
                    {
                        actionURL = jsonObject.optString("ActionURL", "");
                        UrlRouter.openUrl(APP.getCurrActivity(), actionURL, false);
                    }
                    break;
                case 3: // 替换窗体
                    if (!TextUtils.isEmpty(actionURL))
                    {
                        APP.getCurrActivity().finish();
                        UrlRouter.openUrl(APP.getCurrActivity(), actionURL, false);
                    }
                    break;
                case 4: // 关闭窗体
                    APP.getCurrActivity().finish();
                    break;
                case 5:
                    if (!TextUtils.isEmpty(actionURL))
                    {
                        jsonObject.optInt("ActionIndex", 0);
                        APP.getCurrActivity().finish();
                        UrlRouter.openUrl(APP.getCurrActivity(), actionURL, "");
                    }
                    break;
            }

        } catch (Exception e)
        {
        }
    }

    /**
     * Hands the URL to APP for opening outside the app, not in this web view.
     */
    @JavascriptInterface
    public void openURL(String url)
    {
        APP.openURLByBrowser(url);
    }

    /**
     * Posts message 173 with appLevel as the message object and ignoreReminder in arg1; the
     * handler for 173 decides whether to show the reminder.
     */
    @JavascriptInterface
    public void openUpdateReminder(String appLevel, int ignoreReminder)
    {
        Message msg = new Message();
        msg.what = 173;
        msg.obj = appLevel;
        msg.arg1 = ignoreReminder;
        APP.sendMessage(msg);
    }

    /**
     * Switches account when "result" equals "changeUser" (case ignored). getString throws when a
     * key is missing, so "Data" with UserName, Password and Rgt must all be present, or the switch
     * is skipped and only an error is logged. When NickName is missing or empty the two-argument
     * changeUser is used; otherwise the six-argument form also receives the nickname.
     */
    @JavascriptInterface
    public void switchUser(String Result)
    {

        try
        {
            JSONObject jsonObject = (JSONObject) new JSONTokener(Result)
                    .nextValue();
            String actionName = jsonObject.getString("result");
            if (actionName.equalsIgnoreCase("changeUser"))
            {
                JSONObject jsonObject3 = (JSONObject) jsonObject
                        .getJSONObject("Data");
                String username = (String) jsonObject3.getString("UserName");
                jsonObject3.getString("Password");
                String rgt = (String) jsonObject3.getString("Rgt");

                String nickName = jsonObject3.optString("NickName", null);
                if (TextUtils.isEmpty(nickName))
                    Account.getInstance().changeUser(username, rgt);
                else
                    Account.getInstance().changeUser(null, username, rgt, nickName, null, "");
            }
        } catch (Exception e)
        {
            LOG.E("json", "switchUser error");
        }
    }

    @JavascriptInterface
    public void cancelAutoOrder(int callBackId)
    {
        // Turns auto-ordering off only for the entry with this callBackId; cancelAllAutoOrder
        // clears every entry.
        FeeManager.setAutoOrder(callBackId, false);
    }

    @JavascriptInterface
    public void cancelAllAutoOrder()
    {
        FeeManager.cancelAllAutoOrder();
    }

    @JavascriptInterface
    public String getAutoOrderBooksList(int type, int typeId)
    {
        return FeeManager.getAutoOrderBooksList(type, typeId);
    }

    @JavascriptInterface
    public void addHistory(String info, int maxCount)
    {
        // maxCount goes to HistoryManager along with the entry; the script passes the limit with
        // each call.
        HistoryManager.getInstance().addHistory(info, maxCount);
    }

    @JavascriptInterface
    public String getHistoryList(int pageId, int pageSize)
    {
        // getHistoryPage receives pageSize first and pageId second, the reverse of this method's
        // parameter order.
        return HistoryManager.getInstance().getHistoryPage(pageSize, pageId);
    }

    @JavascriptInterface
    public void uploadTaskList(String json)
    {
        // Starts TaskMgr's upload of its own task list; the tasks uploaded come from TaskMgr, not
        // from the json argument.
        TaskMgr.getInstance().uploadTasks();
    }

    @JavascriptInterface
    public void deleteHistory(int bookId)
    {
        // Removes the history entry for one book id through deleteHistory2; deleteAllHistory
        // clears the whole list.
        HistoryManager.getInstance().deleteHistory2(bookId);
    }

    @JavascriptInterface
    public void deleteAllHistory()
    {
        HistoryManager.getInstance().clearHistory();
    }

    @JavascriptInterface
    public void msgCenterOpened()
    {
        // Resets the stored push message count to 0 when the page reports that the message center
        // was opened.
        PushManager.getInstance().setMessageCount(0);
    }

    /**
     * Dispatches one page command. The target Activity is the web view's context if that is an
     * Activity, otherwise the current one, and its parent if it is embedded in another activity.
     * The "Action" key is required. Actions in the first chain work on the whole object. Every
     * later action first needs a "Data" object, because getJSONObject throws without it. Example:
     * {"Action":"download"} with no "Data" reaches the catch and downloads nothing. Most names
     * match ignoring case, but those checked with equals (netWorkCheck, deleteIdea, commonJump and
     * others) must match case exactly.
     */
    @JavascriptInterface
    public void do_command(final String param)
    {
        LOG.E("dalongTest", "------------d---------------do_command--------------------------");
        Activity ac = null;
        if (mWebView != null && mWebView.getContext() instanceof Activity)
        {
            ac = (Activity) mWebView.getContext();
        } else
        {
            ac = APP.getCurrActivity();
        }
        // getParent() is non-null only for an activity hosted inside another activity, so commands
        // then act on the outer one.
        if (ac != null && ac.getParent() != null)
            ac = ac.getParent();
        try
        {
            // A param that is JSON but not an object, such as an array, fails this cast with
            // ClassCastException and ends in the final catch like malformed text.
            JSONObject jsonObject = (JSONObject) new JSONTokener(param)
                    .nextValue();
            final String actionName = jsonObject.getString("Action");
            LOG.I("js", "actionName:" + actionName);
            if (actionName.equalsIgnoreCase("downloadSource"))
            {

                do_downAndInstallApk(jsonObject);
            } else if (actionName.equalsIgnoreCase("backup"))
            { // 备份
                do_backup(jsonObject);
            } else if (actionName.equalsIgnoreCase("restore"))
            { // 恢复
                do_restore(jsonObject);
            } else if (actionName.equalsIgnoreCase("lbsShowBook"))
            {
                // no-op
            } else if (actionName.equalsIgnoreCase("setToken"))
            {
                ChapterDownloadHelper.User.setToken(jsonObject);
            } else if (actionName.equalsIgnoreCase("setisEnableThreeScreen"))
            {
                // "setisEnableThreeScreen" and "setEnableGesture" both read "isenable" and set
                // right and left scrolling to the same value.
                guestureLayoutScreen(jsonObject);

            } else if (actionName.equalsIgnoreCase("setEnableGesture"))
            {
                setEnableGesture(jsonObject);

            } else if (actionName.equalsIgnoreCase("OpenGameCenter2Url"))
            {
                ChapterDownloadHelper.Tool.openGameCenter(APP.getCurrActivity(), jsonObject);
            } else if (actionName.equalsIgnoreCase("OpenFullScreenWeb"))
            {

                ChapterDownloadHelper.Tool.openFullScreenWeb(APP.getCurrActivity(), jsonObject);
            } else if (actionName.equalsIgnoreCase("addOnlineShopProductsCount"))
            {
                addOnlineShopProductsCount(jsonObject);
            } else if (actionName.equalsIgnoreCase("minusOnlineShopProductsCount"))
            {
                minusOnlineShopProductsCount(jsonObject);
            } else if (actionName.equalsIgnoreCase("setOnlineShopProductsCount"))
            {
                setOnlineShopProductsCount(jsonObject);
            } else if (actionName.equalsIgnoreCase("setOnlineUrlLoadType"))
            {
                setOnlineUrlLoadType(jsonObject);
            } else if (actionName.equalsIgnoreCase("setOnlineTitlebarIconVisiable"))
            {
                setOnlineTitlebarIconVisiable(jsonObject);
            } else if (actionName.equalsIgnoreCase("addOnlineTagOnCurrentPage"))
            {
                addOnlineTagOnCurrentPage(jsonObject);
            } else if (actionName.equalsIgnoreCase("doOnlineCommandForTag"))
            {
                doOnlineCommandForTag(jsonObject);
            } else
            {
                // scanCode runs before "Data" is required, so scanning starts even without "Data".
                // Because no later branch matches it, a missing "Data" then only reaches the catch
                // and its error log after the scan has started.
                if (actionName.equalsIgnoreCase("scanCode"))
                {
                    ChapterDownloadHelper.Tool.scanCode(jsonObject);
                }
                // Every remaining action needs this object. Several branches below still read from
                // jsonObject itself, but they are reached only after this check passes.
                final JSONObject data = jsonObject.getJSONObject("Data");
                if (actionName.equalsIgnoreCase("toCartoonChapter"))
                {
                    ChapterDownloadHelper.Download.toCartoonChapter(data);
                } else if (actionName.equalsIgnoreCase("toCartoonChapterDownload"))
                {
                    ChapterDownloadHelper.Download.toCartoonChapterDownload(data);
                } else if (actionName.equalsIgnoreCase("sendBook"))
                {
                    // After the send, message 3004 is posted to the app handler.
                    ChapterDownloadHelper.Download.sendBook(jsonObject);
                    Message msg = new Message();
                    msg.what = 3004;
                    APP.sendMessage(msg);
                } else if (actionName.equalsIgnoreCase("download"))
                {
                    // The whole command object is passed with both flags false; batchDownload, by
                    // contrast, receives only "Data".
                    ChapterDownloadHelper.Download.download(jsonObject, false, false);
                    notifyBookshelfChangeCursor();
                } else if (actionName.equalsIgnoreCase("batchDownload"))
                {
                    ChapterDownloadHelper.Download.batchDownload(data);
                    notifyBookshelfChangeCursor();
                } else if (actionName.equalsIgnoreCase("onlineReader"))
                {
                    ChapterDownloadHelper.Download.onlineReader(jsonObject);
                    notifyBookshelfChangeCursor();
                } else if (actionName.equalsIgnoreCase("readNow"))
                {
                    ChapterDownloadHelper.Download.readNow(jsonObject);
                    notifyBookshelfChangeCursor();
                } else if (actionName.equalsIgnoreCase("recharge"))
                {
                    ChapterDownloadHelper.Order.recharge(data);
                } else if (actionName.equalsIgnoreCase("signToPay"))
                {
                    PaySignHelper.signToPay(data);
                } else if (actionName.equals("netWorkCheck"))
                {
                    // Uses exact-case equals, unlike its neighbours, so "networkcheck" is not
                    // matched.
                    ChapterDownloadHelper.Tool.netWorkCheck(mWebView);
                } else if (actionName.equalsIgnoreCase("order"))
                {
                    ChapterDownloadHelper.Order.order(jsonObject);
                    notifyBookshelfChangeCursor();
                } else if (actionName.equalsIgnoreCase("bindPhoneNum"))
                {
                    ChapterDownloadHelper.User.bindPhoneNum(data);
                } else if (actionName.equalsIgnoreCase("autoRegister"))
                {
                    ChapterDownloadHelper.User.autoRegister(data);
                } else if (actionName.equalsIgnoreCase("chapPackDownload"))
                {
                    ChapterDownloadHelper.Download.chapPackDownload(jsonObject);
                    notifyBookshelfChangeCursor();
                } else if (actionName.equalsIgnoreCase("addSoft") || actionName.equalsIgnoreCase("UseApp"))
                {
                    // addSoft and UseApp share one handler, which gets actionName to tell them
                    // apart.
                    ChapterDownloadHelper.Tool.handleApp(APP.getCurrActivity(), mWebView, actionName, data);

                } else if (actionName.equalsIgnoreCase("Client"))
                {
                    // Unlike the branches using APP.getCurrActivity(), Client, Author,
                    // modifyPassword and bindPhone receive the activity resolved above.
                    ChapterDownloadHelper.handleClient(ac, mWebView, data);
                } else if (actionName.equalsIgnoreCase("bdGeofence"))
                {
                    ChapterDownloadHelper.handleGeofence(data);
                } else if (actionName.equalsIgnoreCase("Author"))
                {
                    ChapterDownloadHelper.User.author(ac, data);
                } else if (actionName.equalsIgnoreCase("modifyPassword"))
                { // 修改密码
                    ChapterDownloadHelper.User.modifyPassword(ac, data);
                } else if (actionName.equalsIgnoreCase("bindPhone"))
                { // 手机绑定
                    ChapterDownloadHelper.User.bindPhone(ac, data);
                } else if (actionName.equalsIgnoreCase("ClearSdkOauth"))
                {
                    ChapterDownloadHelper.User.clearSdkOauth(data);
                } else if (actionName.equalsIgnoreCase("ReOrder"))
                {
                    // "Data" is known to be an object here, so optString returns its JSON text;
                    // reOrder therefore receives the serialized object, not a plain string.
                    String jsonStr = jsonObject.optString("Data", null);
                    BookCityWindowManager.getInstance().reOrder(jsonStr);
                } else if (actionName.equalsIgnoreCase("photo"))
                {
                    PhotoUploadHelper.handlePhoto(ac, mWebView, data);
                } else if (actionName.equalsIgnoreCase("share"))
                {
                    // "share" reports status through a callback bound to this web view;
                    // "bookShare" passes a plain ShareStatus without the view.
                    Share.getInstance().shareWeb(ac, data, new ShareStatusCallback(mWebView));
                } else if (actionName.equalsIgnoreCase("bookShare"))
                {
                    Share.getInstance().shareWeb(ac, data, new ShareStatus());
                } else if (actionName.equalsIgnoreCase("weiboshare")
                        || actionName.equalsIgnoreCase("weixinshare"))
                { // 微信分享/微博分享
                    // The old weibo/weixin share formats are parsed from the whole command;
                    // newShareAction and newSharePicAction parse only "Data".
                    ShareUtil.parserOldShare(actionName, jsonObject);
                } else if (actionName.equalsIgnoreCase("newShareAction"))
                { //新分享
                    ShareUtil.parserNewShare(actionName, data);
                } else if (actionName.equalsIgnoreCase("newSharePicAction"))
                { //新分享图片
                    ShareUtil.parseCommentShare(data);
                } else if (actionName.equalsIgnoreCase("QRAuthorize"))
                { // 二维码授权登录
                    qrLogin(data);
                } else if (actionName.equalsIgnoreCase("launchTing"))
                { // 打开听书
                    TingLauncher.launch(APP.getCurrActivity(), mWebView, data);
                } else if (actionName.equalsIgnoreCase("Pay"))
                {
                    // Opens the pay page with request code 4100 and a slide-in animation. The
                    // "Url" key defaults to "". A null current activity throws here and lands in
                    // the outer catch.
                    String payUrl = data.optString("Url", "");
                    Activity act = APP.getCurrActivity();
                    Intent intent = new Intent(act, ActivityReFee.class);
                    intent.putExtra("url", payUrl);
                    act.startActivityForResult(intent, 4100);
                    Util.overridePendingTransition(act, R.anim.slide_in_bottom_500, 0);
                } else if (actionName.equalsIgnoreCase("setPullToRefresh"))
                { //设置下拉刷新是否可用
                    setPullToRefreshIsEnable(data);
                } else if (actionName.equalsIgnoreCase("buyMovieTicket"))
                {
                    try
                    {
                        // The movie plugin is loaded before the activity class is looked up by
                        // name. Any Throwable, including a missing class, is caught here and only
                        // printed. movieId defaults to 0 and page_type is fixed at 1.
                        PluginManager.loadDiffPlugin("pluginwebdiff_movie");
                        ClassLoader classLoader = IreaderApplication.getInstance().getClassLoader();
                        Class loadClass = classLoader.loadClass("com.torbedor.iReader.movie.ui.activity.MovieActivity");
                        int movieId = data.optInt("movieId");
                        Intent intent = new Intent();
                        intent.putExtra("movie_id", movieId);
                        intent.putExtra("page_type", 1);
                        intent.setClass(APP.getCurrActivity(), loadClass);
                        APP.getCurrActivity().startActivity(intent);
                        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                } else if (actionName.equalsIgnoreCase("backFun"))
                {
                    // Only a non-empty callback is stored under "backFun", so an empty value
                    // leaves the previously stored callback in place.
                    String callback = data.optString("callback");
                    if (!StringUtil.isEmpty(callback))
                    {
                        SPHelper.getInstance().setString("backFun", callback);
                    }
                } else if (actionName.equalsIgnoreCase("batchSimilarDownload"))
                {
                    // The batch download starts in every case. Closing happens only when isClose
                    // is true and the activity is an ActivityBase. The posted task then sends
                    // 910027 to the fragment at last index 1, if it has a handler, and finishes
                    // the top fragment with animation.
                    final boolean isClose = data.optBoolean("isClose");
                    ChapterDownloadHelper.Download.batchSimilarDownload(data);
                    if (isClose && ac instanceof ActivityBase)
                    {
                        final CoverFragmentManager coverFragmentManager = ((ActivityBase) ac).getCoverFragmentManager();
                        APP.getCurrHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (coverFragmentManager != null) {
                                    if (coverFragmentManager.getFragmentByLastIndex(1) != null && coverFragmentManager.getFragmentByLastIndex(1).getHandler() != null)
                                        coverFragmentManager.getFragmentByLastIndex(1).getHandler().sendEmptyMessage(910027);
                                    if (coverFragmentManager.getTopFragment() != null)
                                        coverFragmentManager.finishFragmentWithAnimation(coverFragmentManager.getTopFragment());
                                }
                            }
                        });
                    }
                } else if (ACTION_DELETE_IDEA.equals(actionName))
                {// 删除想法
                    // The command is copied by re-parsing its text, and then type, bookid and
                    // uniquechek are required (getX throws without them). The deletion is first
                    // offered as an ordered broadcast. Only when ActionManager reports that it was
                    // not delivered is it done here: with type true the highlight is looked up by
                    // book id and unique key and deleted by its id, and with false a percent idea
                    // carrying the unique key is deleted. In both local cases the deletion is then
                    // uploaded for a BookItem holding only the book id.
                    JSONObject json = new JSONObject(jsonObject.toString());
                    JSONObject jo = json.optJSONObject(JSON_IDEA_DATA);
                    Bundle bundle = new Bundle();
                    boolean type = jo.getBoolean(JSON_IDEA_TYPE);
                    int bookid = jo.getInt(JSON_IDEA_BOOKID);
                    String unique = jo.getString(JSON_IDEA_UNIQUE);
                    bundle.putBoolean(JSON_IDEA_TYPE, type);
                    bundle.putInt(JSON_IDEA_BOOKID, bookid);
                    bundle.putString(JSON_IDEA_UNIQUE, unique);
                    Intent intent = new Intent("action_delete_idea");
                    intent.putExtras(bundle);
                    if (!ActionManager.sendOrderedBroadcast(intent))
                    { // 按bookid+uniquechek来删除
                        LocalIdeaBean bean;
                        if (type)
                        {
                            bean = DBAdapter.getInstance().queryHighLightByUnique(bookid, unique);
                            bean.unique = unique;
                            DBAdapter.getInstance().deleteHighLight(((BookHighLight) bean).id);
                        } else
                        {
                            bean = new PercentIdeaBean();
                            bean.unique = unique;
                            BehaviorTracker.getInstance().deletePercentIdea((PercentIdeaBean) bean);
                        }
                        BookItem item = new BookItem();
                        item.mBookID = bookid;
                        IdeaUploader uploader = new IdeaUploader(item);
                        uploader.uploadDeletion(bean, null);
                    }
                } else if ("ReadGroupOrder".equals(actionName))
                { // 阅读团订阅
                    ChapterDownloadHelper.Order.readGroupOrder(jsonObject);
                } else if ("startVoicePlayer".equals(actionName))
                {
                    // BookId defaults to 0 and ChapterId to -1. The player fragment is started on
                    // the application handler with reqType 26 and isPlay true, at the plugin path
                    // plus "/ClubPlayerFragment".
                    final JSONObject jsonData = jsonObject.getJSONObject("Data");
                    final int bookid = jsonData.optInt("BookId");
                    final int chapterId = jsonData.optInt("ChapterId", -1);
                    // The resolved activity is copied into a final local so the posted Runnable
                    // can capture it.
                    final Activity finalAc = ac;
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            data.putInt("albumId", bookid);
                            data.putInt("audioId", chapterId);
                            data.putInt("reqType", 26);
                            data.putBoolean("isPlay", true);
                            DynamicPluginLauncher.startFragment(finalAc, DynamicPluginLauncher
                                    .getPluginPath("pluginwebdiff_freebookstore") + "/ClubPlayerFragment", data);
                        }
                    });
                } else if ("openUserSpace".equalsIgnoreCase(actionName))
                {
                    JSONObject jo = jsonObject.optJSONObject("Data");
                    // optString returns "" when "name" is absent, so the personal page is then
                    // opened with an empty userName.
                    final String userName = jo.optString("name");
                    final Activity finalAc = ac;
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            data.putString("userName", userName);
                            DynamicPluginLauncher.startFragment(finalAc, "plugin://pluginwebdiff_bookdetail/PersonalFragment", data);
                        }
                    });
                } else if ("setTitlebarShadow".equalsIgnoreCase(actionName))
                {
                    final JSONObject jsonData = jsonObject.getJSONObject("Data");
                    // isEnable defaults to true. The change is posted to the view's own queue and
                    // applies only when the view is a CustomWebView.
                    final boolean isEnable = jsonData.optBoolean("isEnable", true);
                    if (mWebView instanceof CustomWebView)
                    {
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                ((CustomWebView) mWebView).getFragment().setTitlebarShadow(isEnable);
                            }
                        });

                    }
                } else if ("setUserPreference".equalsIgnoreCase(actionName))
                {
                    // The whole "Data" object is handed to UserPrefs, which decides which
                    // preferences change.
                    UserPrefs.updatePreferences(jsonObject.getJSONObject("Data"));
                } else if ("downIntroInfo".equalsIgnoreCase(actionName))
                {
                    // Unlike setTitlebarShadow, this calls the fragment directly on the bridge
                    // thread, after checking that the view is a CustomWebView with a fragment.
                    JSONObject jsonData = jsonObject.getJSONObject("Data");
                    String urls = jsonData.optString("introStr");
                    if (mWebView instanceof CustomWebView)
                    {
                        if (((CustomWebView) mWebView).getFragment() != null)
                            ((CustomWebView) mWebView).getFragment().downIntroInfo(urls);
                    }
                } else if ("readingGroupAlbumDetail".equals(actionName) || "startAlbumDetail".equals(actionName))
                {
                    // Both album-detail names open the bookstore plugin with id albumId, titlebar
                    // shown, background hidden and extra {"style":4}. The host activity is chosen
                    // when the task runs, not when the command arrives.
                    JSONObject jo = jsonObject.optJSONObject("Data");
                    final int albumId = jo.optInt("albumId");
                    final String title = jo.optString("title");
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("style", 4);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            data.putString("extra", jsonObject.toString());
                            data.putInt("id", albumId);
                            data.putBoolean("isShowBackground", false);
                            data.putBoolean("isShowTitlebar", true);
                            data.putString("title", title);
                            DynamicPluginLauncher.startFragment((mWebView != null && mWebView.getContext() instanceof Activity) ?
                                            (Activity) mWebView.getContext() : APP.getCurrActivity()
                                    , "plugin://pluginwebdiff_bookstore", data);
                        }
                    });
                } else if ("startAlbumPlayerList".equals(actionName))
                {
                    JSONObject jo = jsonObject.optJSONObject("Data");
                    final int albumId = jo.optInt("albumId");
                    APP.getCurrHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Bundle data = new Bundle();
                            data.putInt("albumId", albumId);
                            // The web view's context must be an ActivityBase for this cast inside
                            // the posted task.
                            DynamicPluginLauncher.startFragment((ActivityBase) mWebView.getContext()
                                    , "plugin://pluginwebdiff_bookstore/ClubPlayListFragment", data);
                        }
                    });
                } else if ("circle_publish_finish".equals(actionName)
                        || "circle_update_desc".equals(actionName)
                        || "topic_delete".equals(actionName)
                        || "op_finish".equals(actionName)) {
                    // The cast needs ac to be an ActivityBase; otherwise it throws here and the
                    // outer catch logs an error. The posted task acts only when the top fragment
                    // is a WebFragment: it gives it result 910027 with actionName and the
                    // "Refresh" string (default "") and then closes it.
                    final CoverFragmentManager coverFragmentManager = ((ActivityBase) ac).getCoverFragmentManager();
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (coverFragmentManager != null && coverFragmentManager.getTopFragment() != null && coverFragmentManager.getTopFragment() instanceof WebFragment) {
                                Intent intent = new Intent();
                                intent.putExtra("actionName", actionName);
                                intent.putExtra("Refresh", data.optString("Refresh", ""));
                                coverFragmentManager.getTopFragment().setResult(910027, intent);
                                coverFragmentManager.finishFragmentWithAnimation(coverFragmentManager.getTopFragment());
                            }
                        }
                    });
                } else if ("backReadingGroupCommentList".equals(actionName))
                {
                    // Same close-with-result flow as the four circle/topic actions above, for the
                    // comment list action name.
                    final CoverFragmentManager coverFragmentManager = ((ActivityBase) ac).getCoverFragmentManager();
                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (coverFragmentManager != null && coverFragmentManager.getTopFragment() != null && coverFragmentManager.getTopFragment() instanceof WebFragment) {
                                Intent intent = new Intent();
                                intent.putExtra("actionName", actionName);
                                intent.putExtra("Refresh", data.optString("Refresh", ""));
                                coverFragmentManager.getTopFragment().setResult(910027, intent);
                                coverFragmentManager.finishFragmentWithAnimation(coverFragmentManager.getTopFragment());
                            }
                        }
                    });
                } else if ("commonJump".equals(actionName) || "commonJump710".equals(actionName))
                {
                    // The Bundle stays null unless newActivity is true, so the plugin launcher
                    // gets no extras for an ordinary jump. A missing "url" yields "".
                    try {
                        JSONObject jo = jsonObject.optJSONObject("Data");
                        final String pluginUrl = jo.optString("url");
                        final Activity finalAc = ac;
                        final boolean newActivity = jo.optBoolean("newActivity");
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Bundle data = null;
                                if (newActivity) {
                                    data = new Bundle();
                                    data.putBoolean("newActivity", newActivity);
                                }
                                DynamicPluginLauncher.startFragment(finalAc
                                        , pluginUrl, data);
                            }
                        });
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if ("isBackChannel".equals(actionName))
                {
                    JSONObject content = jsonObject.optJSONObject("Data");
                    // BackChannelFlags.enabled is a static flag, so this setting applies to every
                    // bridge and page. A missing "isEnable" turns it off.
                    BackChannelFlags.enabled = content.optBoolean("isEnable", false);
                } else if ("emojiOrderFinish".equals(actionName))
                { // 表情包完成订阅
                    ZyEditorHelper.handleEmotOrderFinish(jsonObject);
                } else if ("emojiOrderIndex".equals(actionName))
                { // h5调到订阅页
                    JSONObject content = jsonObject.optJSONObject("Data");
                    if (content != null)
                    {
                        // Bag id and type both default to -1 when missing. Without "Data" nothing
                        // is opened, although that case never gets past the "Data" requirement
                        // above.
                        int bagid = content.optInt("id", -1);
                        int diyId = content.optInt("type", -1);
                        ZyEditorHelper.startActivityFee(bagid, "", "", diyId);
                    }
                } else if ("reply".equals(actionName))
                { // h5跳到原生编辑器 ：评论回复
                    ZyEditorHelper.handleReplyJs(jsonObject, mWebView);
                } else if ("editTopic".equals(actionName))
                { // 编辑话题
                    ZyEditorHelper.handleEditTopicJs(jsonObject);
                } else if ("addToBookShelf".equals(actionName))
                {
                    // The raw param string, not the parsed object, is passed on together with -1.
                    PluginRely.addToBookShelf(-1, param);
                } else if ("clientInputArea".equals(actionName))
                {
                    handleGiftSpeak(jsonObject);
                } else if ("emojiVipOrderFinish".equals(actionName))
                { // 会员表情包完成订阅
                    ZyEditorHelper.handleEmotVipOrderFinish(jsonObject);
                } else if ("clientUserSendGift".equals(actionName))
                { // 赠送礼物
                    handleClientUserSendGift(jsonObject);
                } else if ("downloadImage".equals(actionName))
                {
                    captureHtmlGeneratedImage(jsonObject);
                } else if ("readyCapture".equals(actionName))
                {
                    readyCaptureHtml(jsonObject);
                } else if ("downloadWholeBook".equals(actionName))
                {
                    // 下载整本
                    APP.sendEmptyMessage(920019);
                } else if ("freeapp".equals(actionName))
                {
                    // Broadcasts "action_refresh_vip" with the raw param text in EXTRA_TEXT for
                    // any receiver to parse.
                    Intent intent = new Intent("action_refresh_vip");
                    intent.putExtra(Intent.EXTRA_TEXT, param);
                    PluginRely.getAppContext().sendBroadcast(intent);
                }
            }
        } catch (Exception e)
        {
            // Only a fixed message is logged; the exception and the action name are dropped.
            LOG.E("js", "do_command error");
        }
    }

    /**
     * Shares the capture prepared in this bridge's own web view; nothing happens when "Data" is
     * missing.
     */
    private void readyCaptureHtml(JSONObject jsonObject)
    {
        JSONObject data = jsonObject.optJSONObject("Data");
        if (data != null)
        {
            HtmlImageShare helper = new HtmlImageShare(data, mWebView);
            helper.shareCaptured();
        }
    }

    /**
     * Capture runs in the web view held by the capture holder of mShadowWebView's fragment. It
     * starts only when "Data", the fragment, the holder and the holder's view all exist.
     * mShadowWebView itself must be non-null.
     */
    private void captureHtmlGeneratedImage(JSONObject jsonObject)
    {
        JSONObject data = jsonObject.optJSONObject("Data");
        if (data != null && mShadowWebView.getFragment() != null && mShadowWebView.getFragment().getCaptureHolder() != null && mShadowWebView.getFragment().getCaptureHolder().getWebView() != null)
        {
            HtmlImageShare helper = new HtmlImageShare(data, mShadowWebView.getFragment().getCaptureHolder().getWebView());
            helper.startCapture();
        }
    }

    /**
     * Opens a short native input box for a gift shout, unless getNetTypeImmediately returns -1,
     * which is treated as no network and shows an error toast. On submit, the typed text is put
     * into "params" as "content" and the params are POSTed url-encoded to "postUrl". Without
     * "params", submit sends nothing.
     */
    private void handleGiftSpeak(JSONObject jsonObject)
    {
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1)
        {
            APP.showToast(R.string.tip_net_error);
        } else
        {
            JSONObject data = jsonObject.optJSONObject("Data");
            String callback = null;
            String prevInputText = "";
            JSONObject params = null;
            if (data != null)
            {
                callback = data.optString("postUrl");
                prevInputText = data.optString("prevInputText");
                params = data.optJSONObject("params");
            }
            final JSONObject finalParams = params;
            final String finalCallback = callback;
            ZyEditorHelper.IInteractListener listener = new ZyEditorHelper.IInteractListener()
            {
                @Override
                public void insertBook(ZyEditorView view, String data)
                {

                }

                @Override
                public void submit(final ZyEditorView editorView, String content)
                {
                    if (finalParams != null)
                    {
                        try
                        {
                            finalParams.put("content", content);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    final HttpChannel httpChannel = new HttpChannel();
                    httpChannel.setOnHttpEventListener(new HttpEventListener()
                    {
                        @Override
                        public void onHttpEvent(AbsHttpChannel httpClient, int nEventId, Object arg2)
                        {
                            // Event 0 is handled as a network failure and event 5 as a finished
                            // response; other event ids are ignored here.
                            switch (nEventId)
                            {
                                case 0:
                                    APP.hideProgressDialog();
                                    APP.showToast(R.string.network_general_error);
                                    break;
                                case 5:
                                    try
                                    {
                                        APP.hideProgressDialog();
                                        JSONObject root = new JSONObject(arg2.toString());
                                        int code = root.optInt("code");
                                        // Response code 0 means success. On success the editor is
                                        // hidden and the page is scrolled to the top and reloaded
                                        // from its original URL on the UI thread. Any other code
                                        // shows the server's "msg", or the default failure text
                                        // when it is empty.
                                        if (code == 0)
                                        {
                                            APP.showToast(R.string.editor_submit_success);
                                            IreaderApplication.getInstance().runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    if (editorView != null)
                                                        editorView.disapear();
                                                    if (mWebView != null)
                                                    {
                                                        mWebView.scrollTo(0, 0);
                                                        String url = mWebView.getOriginalUrl();
                                                        mWebView.loadUrl(url);
                                                    }
                                                }
                                            });
                                        } else
                                        {
                                            String msg = root.optString("msg");
                                            if (StringUtil.isEmpty(msg))
                                            {
                                                msg = APP.getResources().getString(R.string.editor_submit_fail);
                                            }
                                            APP.showToast(msg);
                                        }
                                    } catch (JSONException e)
                                    {
                                        APP.showToast(R.string.editor_submit_fail);
                                    }
                                    break;
                            }
                        }
                    });
                    if (finalParams != null)
                    {
                        Map<String, String> map = null;
                        try
                        {
                            map = Util.toMap(finalParams);
                            if (map != null)
                            {
                                String paramStr = Util.getUrledParamStr(map);
                                // The progress dialog is shown after the request is issued, and
                                // cancelling it cancels this channel. An encoding or conversion
                                // error skips both quietly.
                                httpChannel.postData(finalCallback, paramStr.getBytes("UTF-8"));
                                APP.showProgressDialog(APP.getCurrActivity(), APP.getResources().getString(R.string.editor_submit_loading), new APP.CancelListener()
                                {
                                    @Override
                                    public void onCancel(Object extra)
                                    {
                                        httpChannel.cancel();
                                    }
                                });
                            }
                        } catch (UnsupportedEncodingException | JSONException e1)
                        {

                        }
                    }
                }

                @Override
                public void insertImg(ZyEditorView view)
                {

                }
            };
            // The counter makes each editor key unique, for example "send_gift_speak_1" then
            // "send_gift_speak_2". The limit of 9 characters matches the hint text passed with it.
            mEditorKeyIndex++;
            ZyEditorHelper.handleNotFullScreen("send_gift_speak_" + mEditorKeyIndex, "王者风范，等你喊话", 9, true, "", "不可超过9个字哦~", prevInputText, listener, null);
        }
    }

    /**
     * Increased only by handleGiftSpeak; it lives as long as this bridge.
     */
    private int mEditorKeyIndex;

    /**
     * Opens the send-gift dialog fragment with request code 8457. Both mUserId and mUserName must
     * be non-empty, or nothing opens. The bundle also records whether the app is in portrait and
     * in multi-window mode, and turns off the finish animation and the enter and exit animations.
     */
    private void handleClientUserSendGift(JSONObject jsonOject)
    {
        if (jsonOject != null && jsonOject.optJSONObject("Data") != null)
        {
            JSONObject object = jsonOject.optJSONObject("Data");
            String userId = object.optString("mUserId");
            String userName = object.optString("mUserName");
            String callback = object.optString("callback");
            int fromType = object.optInt("fromType");
            if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(userName))
            {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("userName", userName);
            bundle.putString("callback", callback);
            bundle.putInt("fromType", fromType);
            bundle.putBoolean("isPortrait", APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
            bundle.putBoolean("isInMultiWindowMode", APP.isInMultiWindowMode);
            bundle.putBoolean("isShowFinishAnim", false);
            bundle.putBoolean("isFullScreenContent", false);
            bundle.putInt("inAnim", 0);
            bundle.putInt("outAnim", 0);
            DynamicPluginLauncher.startFragment(false,PluginRely.getCurrActivity(), DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookstore2") + "/SendGiftDialogFragment",
                    bundle, 8457, true);
        }
    }

    @JavascriptInterface
    public void setEnableGesture(JSONObject jsonObject)
    {
        // A missing "isenable" counts as false, which disables scrolling in both directions.
        boolean isenable = jsonObject.optBoolean("isenable", false);
        APP.setEnableScrollToRight(isenable);
        APP.setEnableScrollToLeft(isenable);
    }

    @JavascriptInterface
    public void guestureLayoutScreen(JSONObject jsonObject)
    {
        boolean isenable = jsonObject.optBoolean("isenable", false);
        APP.setEnableScrollToRight(isenable);
        APP.setEnableScrollToLeft(isenable);
    }

    private void notifyBookshelfChangeCursor()
    {

    }

    /**
     * Debug commands: "UpdateApp" starts a hotfix update check and "NetworkDiagnose" opens the
     * diagnosis screen. The target activity is resolved the same way as in do_command. Errors are
     * only logged and the page always receives "".
     */
    @JavascriptInterface
    public String do_debug(String param)
    {
        Activity ac = null;
    	if (mWebView != null && mWebView.getContext() instanceof Activity) {
			ac = (Activity) mWebView.getContext();
		} else {
    		ac = APP.getCurrActivity();
    	}
        if (ac.getParent() != null)
            ac = ac.getParent();
        try
        {
            JSONObject jsonObject = (JSONObject) new JSONTokener(param).nextValue();
            String actionName = jsonObject.getString("Action");
            LOG.I("js", "actionName:" + actionName);
            if (actionName.equalsIgnoreCase("UpdateApp"))
            {

                HotfixManager.checkUpdate();
            } else if (actionName.equalsIgnoreCase("NetworkDiagnose"))
            {
                Intent intent = new Intent(ac, NetworkDiagnoseActivity.class);
                ac.startActivity(intent);
                Util.overridePendingTransition(ac, R.anim.push_left_in, R.anim.push_left_out);
            }
        } catch (Exception e)
        {
            LOG.E("js", "do_debug error");
        }
        return "";
    }

    private void doOnlineCommandForTag(JSONObject jsonObject)
    {
        if (mWebView != null)
        {
            mWebView.getContext();
        }
    }

    private void addOnlineTagOnCurrentPage(JSONObject jsonObject)
    {
        if (mWebView != null)
        {
            mWebView.getContext();
        }

    }

    /**
     * Applies only when the web view's context implements TitlebarListener, and both "IconId" and
     * "Visiable" must be present. -1 marks a missing value, so -1 itself cannot be sent as an icon
     * id or a visibility.
     */
    private void setOnlineTitlebarIconVisiable(JSONObject jsonObject)
    {
        if (mWebView != null)
        {
            Context context = mWebView.getContext();
            if (context instanceof TitlebarListener)
            {
                int iconId = jsonObject.optInt("IconId", -1);
                int visiable = jsonObject.optInt("Visiable", -1);
                if (iconId != -1 && visiable != -1)
                {
                    TitlebarListener listener = (TitlebarListener) context;
                    listener.setTitlebarIconVisible(mWebView, iconId, visiable);
                }
            }
        }
    }

    /**
     * Each of the three settings is applied on its own, and -1 (the default when missing) leaves
     * it unchanged. RefreshCurrentWindow 0 means false and any other value true. Example:
     * {"Type":2,"RefreshCurrentWindow":5} sets load type 2 and turns refresh on, leaving the
     * back-button action as it was. Every setting needs a CustomWebView.
     */
    private void setOnlineUrlLoadType(JSONObject jsonObject)
    {
        if (mWebView == null)
            return;
        mWebView.getContext();
        int type = jsonObject.optInt("Type", -1);
        int backButtonAction = jsonObject.optInt("BackButtonAction", -1);
        int refreshCurrentWindow = jsonObject.optInt("RefreshCurrentWindow",
                -1);
        if (type != -1)
        {
            if (mWebView instanceof CustomWebView)
                ((CustomWebView) mWebView).setUrlLoadType(type);
        }
        if (backButtonAction != -1)
        {
            if (mWebView instanceof CustomWebView)
                ((CustomWebView) mWebView).setUrlBackButtonAction(backButtonAction);
        }
        if (refreshCurrentWindow != -1)
        {
            if (mWebView instanceof CustomWebView)
                ((CustomWebView) mWebView).mIsRefreshCurrentWindow = refreshCurrentWindow == 0 ? false
                        : true;
        }

    }

    /**
     * "Value" defaults to 1. For example, a stored count of 3 plus Value 2 saves 5.
     */
    private void addOnlineShopProductsCount(JSONObject jsonObject)
    {
        int addValue = jsonObject.optInt("Value", 1);
        int oldValue = SPHelperTemp.getInstance().getInt("online_shop_products_count", 0);
        SPHelperTemp.getInstance().setInt("online_shop_products_count", oldValue + addValue);
    }

    /**
     * Subtracts without a lower bound: a stored 1 minus Value 3 saves -2.
     */
    private void minusOnlineShopProductsCount(JSONObject jsonObject)
    {
        int minusValue = jsonObject.optInt("Value", 1);
        int oldValue = SPHelperTemp.getInstance().getInt("online_shop_products_count", 0);
        SPHelperTemp.getInstance().setInt("online_shop_products_count", oldValue - minusValue);
    }

    private void setOnlineShopProductsCount(JSONObject jsonObject)
    {
        // -1 means "not given", so a count of -1 can only come from minusOnlineShopProductsCount,
        // never from this method.
        int setValue = jsonObject.optInt("Value", -1);
        if (setValue != -1)
        {
            SPHelperTemp.getInstance().setInt("online_shop_products_count", setValue);
        }
    }

    @JavascriptInterface
    public void do_event(String type, String id)
    {
        BEvent.event(type, id);
    }

    @JavascriptInterface
    public void do_event_record(String type, String id, String param, int synchron)
    {
        // Only 1 means synchronous; 0 or any other number records the event asynchronously.
        boolean isSynchron = (synchron == 1);
        BEvent.event(type, id, param, isSynchron);
    }


    /**
     * 获取当前网络类型
     */
    @JavascriptInterface
    public int do_getNetwork()
    {
        return Device.getNetType();
    }

    /**
     * 根据包名判断 是否已安装指定的APP
     */
    @JavascriptInterface
    public int do_checkAppInstalled(String packageName)
    {
        // Returns 1 when the package is installed and 0 when it is not, a number the page can
        // test.
        int status = AppInstallChecker.isAppInstalled(APP.getAppContext(), packageName) ? 1 : 0;
        return status;
    }

    /**
     * 判断APP安装以及激活状态
     */
    @JavascriptInterface
    public int do_checkAppStatusWithoutVersion(String packageName, String appUrl)
    {
        // The status number comes straight from AppInstallChecker.getAppStatus and is not mapped
        // here.
        int status = AppInstallChecker.getAppStatus(APP.getAppContext(), packageName, appUrl);
        return status;
    }

    /**
     * 根据包名和版本号，判断该APP是否能安装
     */
    @JavascriptInterface
    public int canInstallApkWithVersion(String packageName, int versionCode)
    {
        // Inverted result: 0 when isVersionInstalled is true, 1 when it is false. For example, if
        // the checker reports the version installed, the page gets 0.
        return AppInstallChecker.isVersionInstalled(APP.getAppContext(), packageName, versionCode) ? 0 : 1;
    }

    /**
     * 获取签名后的url
     */
    @JavascriptInterface
    public String do_sign(String url)
    {
        // Returns URL.appendUrlSign's result for the URL; get_sign returns only URL.getUrlSign's
        // value for the same input.
        String content = URL.appendUrlSign(url);
        return content;
    }

    @JavascriptInterface
    public String get_sign(String url)
    {
        return URL.getUrlSign(url);
    }

    @JavascriptInterface
    public String get_sid(String url)
    {
        // Returns Account's sid whatever URL is passed.
        String stk = Account.getInstance().getSid();
        return stk;
    }

    @JavascriptInterface
    public void do_clear_history() {
    }

    /**
     * 获取图书下载状态的状态值
     */
    @JavascriptInterface
    public int getDownloadBookStatus(String bookName)
    {
        // Looks up download info by the book directory plus bookName. The result is that
        // download's status code, or -1 when the manager has no entry for the path.
        LOG.E("LOG", "GetDownloadBookStatus:" + bookName);
        String path = PATH.getBookDir() + bookName;
        DOWNLOAD_INFO info = DownloadManager.getInstance().getDownloadInfo(path);
        if (info != null)
            return info.downloadStatus;
        return -1;
    }

    /**
     * 发起注册书籍的下载状态
     */
    @JavascriptInterface
    public void notifyDownloadBookStatus()
    {
        LOG.I("LOG", "------------notifyDownloadBookStatus------------");
        // Turns on download-status reporting in the web view.
        mWebView.registerDownloadBookJS(true);
    }

    // 备份
    @JavascriptInterface
    private void do_backup(JSONObject jsonObject) throws JSONException {
        String backupUrl = jsonObject.getString("Url");
        if(!TextUtils.isEmpty(backupUrl)){
            BackupRestoreManager.getInstance().backup(backupUrl);
        }
    }

    // 恢复
    @JavascriptInterface
    private void do_restore(JSONObject jsonObject) throws JSONException {
        // Same contract as do_backup: "Url" is required and must be non-empty before the restore
        // starts.
        String restoreUrl = jsonObject.getString("Url");
        if(!TextUtils.isEmpty(restoreUrl))
        {
            BackupRestoreManager.getInstance().restore(restoreUrl);
        }
    }

    /**
     * The install is posted to the current handler. "Data" is passed as text, which is "" when
     * absent.
     */
    @JavascriptInterface
    protected void do_downAndInstallApk(final JSONObject mJsonObject)
    {
        APP.getCurrHandler().post(new Runnable() {

            @Override
            public void run() {
                new ApkWebBridge().handleStatus(APP.getCurrActivity(), "install", mJsonObject.optString("Data"));
            }
        });
    }

    @JavascriptInterface
    public String recrypt(String ss)
    {
        // Decrypts the page's string with CryptoUtil2 and the fixed key string, then re-encrypts
        // the plain text with Account's encrypt, so the page receives the account-encrypted form.
        String desString = CryptoUtil2
                .decrypt(
                        ss,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDBNvTayGw5jbceWmO6cZRc41qdk5Q9no4zJvS293GJ/FmxbQvPltFuDJ72zHMxW2KBJHArcSYepzfSYOfmKIgAsF8BBzCWetnwDZb+uKE3QF4cPw1nsqHkpar7cGRQcHyyGANdO+cqNKii0CMFx+5/K4FL3J0qIFI2/NDi9yY0/wIDAQAB");
        String encString = Account.getInstance().encrypt(desString);
        return encString;
    }

    @JavascriptInterface
    public void modal_dialog(String strJsonData)
    {
        // Mode 1 opens a window described by the JSON; modal_dialog_close uses mode 2 for the
        // generic close.
        BookCityWindowManager.getInstance().handleWindow(1, strJsonData);
    }

    @JavascriptInterface
    public void modal_dialog_close(String strJsonData)
    {
        // Empty input is ignored. Without a "type" key the generic close (mode 2) runs. With a
        // type, only "bksfWindow" and "bkrdMagazineWindow" (case ignored) close anything, and
        // other types do nothing. Malformed JSON is only printed.
        if (!TextUtils.isEmpty(strJsonData))
        {
            try
            {
                JSONObject jObject = new JSONObject(strJsonData);
                boolean hasType = jObject.has("type");
                if (hasType == false)
                {
                    BookCityWindowManager.getInstance().handleWindow(2, strJsonData);
                } else
                {
                    String strType = jObject.optString("type", "");

                    if ("bksfWindow".equalsIgnoreCase(strType))
                    {
                        BookCityWindowManager.getInstance().closeBookshelfWindow(strJsonData);
                    } else if ("bkrdMagazineWindow".equalsIgnoreCase(strType))
                    {
                        BookCityWindowManager.getInstance().closeMagazineWindow(strJsonData);
                    }

                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void switchAppDownload(String status, String downloadUrl)
    {
        // Passes the status and URL on to the helper together with the current activity.
        ChapterDownloadHelper.Tool.switchAppDownload(APP.getCurrActivity(), status, downloadUrl);
    }

    /**
     * 二维码授权登录
     *
     * @param obj Data
     */
    private void qrLogin(JSONObject obj)
    {
        // Without a login token, the user is offered a login dialog and this call ends. Button
        // code 11 opens LoginActivity marked as launched by QR code, with request code 28672. Code
        // 1 does nothing.
        if (!Account.getInstance().hasToken())
        {
            String title = APP.getString(R.string.login);
            String text = APP.getString(R.string.login_QR_token_null);
            APP.showDialog(title, text, new IDefaultFooterListener()
            {
                @Override
                public void onEvent(int code, Object msg)
                {
                    if (1 == code)
                    {

                    } else if (code == 11)
                    {
                        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
                        intent.putExtra("LauncherBy", LauncherByType.QRCode);
                        APP.getCurrActivity().startActivityForResult(intent, 28672);
                        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
                    }
                }
            }, null);
            return;
        }

        // QrAuthorizer is built from the parsed "Data". Result 1 shows success and notifies the
        // page, 2 and 3 show a network error, and other results are ignored.
        QrAuthorizer authorize = new QrAuthorizer(QrAuthorizer.parse(obj));
        authorize.authorize(new LoginStatusListener() {
            @Override
            public void onLoginStatus(int result)
            {
                switch (result)
                {
                    case 1:
                        APP.showToast(R.string.login_QR_success);
                        qrResultToPHP();
                        break;
                    //网络错误
                    case 2:
                    case 3:
                        APP.showToast(R.string.network_general_error);
                        break;
                }
            }
        });
    }

    /**
     * 通知H5扫码登录结果
     */
    private void qrResultToPHP()
    {
        // Calls loginSuccess() in the page on the current handler. It is skipped when there is no
        // handler or no web view.
        Handler handler = APP.getCurrHandler();
        if (handler != null && mWebView != null)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:loginSuccess()");
                }
            });
        }
    }

    /**
     * 清除WebView缓存
     */
    @JavascriptInterface
    public void do_clear_cache()
    {
        // Clears the web view's cache on the application handler; passing true also removes cached
        // disk files.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mWebView.clearCache(true);
            }
        });
    }

    /**
     * 下拉刷新是否可用 isEnable 为true 可用 false 不可用
     *
     * @param data
     */
    public void setPullToRefreshIsEnable(JSONObject data)
    {
        // Walks up the parents from the web view until it finds a SwipeRefreshLayout or reaches a
        // parent that is not a View, such as the view root. A missing "isEnable" counts as false
        // and disables pull-to-refresh. Without such a layout, or without the view or the data,
        // nothing changes.
        if (mWebView == null || data == null)
            return;
        boolean isEnable = data.optBoolean("isEnable");
        SwipeRefreshLayout swipeRefreshLayout = null;
        View v = mWebView;
        while (true)
        {
            ViewParent mViewParent = v.getParent();
            if (mViewParent != null && mViewParent instanceof View)
            {
                if (mViewParent instanceof SwipeRefreshLayout)
                {
                    swipeRefreshLayout = (SwipeRefreshLayout) mViewParent;
                    break;
                } else
                {
                    v = (View) mViewParent;
                }
            } else
            {
                break;
            }
        }
        final SwipeRefreshLayout finalSwipeRefreshLayout = swipeRefreshLayout;
        if (swipeRefreshLayout != null)
        {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    finalSwipeRefreshLayout.setEnabled(isEnable);
                }
            });
        }
    }

    @JavascriptInterface
    public void openAdPage(String pageURL)
    {
        // Routes the ad page URL through UrlRouter from the current activity.
        UrlRouter.openUrl(APP.getCurrActivity(), pageURL);
    }

    @JavascriptInterface
    @VersionCode(710)
    public void goback(final int refreshWidonw, final String linkUrl)
    {
        // Runs on the UI thread and resolves the activity the same way as do_command. In an
        // ActivityBase, the top fragment is closed only if it is a WebFragment, and then linkUrl
        // is routed when it is not empty. In any other activity an empty linkUrl finishes it at
        // once; otherwise the link is routed first and the finish follows 600 ms later.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity ac = null;
                if (mWebView != null && mWebView.getContext() instanceof Activity)
                {
                    ac = (Activity) mWebView.getContext();
                } else
                {
                    ac = APP.getCurrActivity();
                }
                if (ac != null && ac.getParent() != null)
                    ac = ac.getParent();
                if (ac != null)
                {
                    final Activity act = ac;
                    if (ac instanceof ActivityBase) {
                        CoverFragmentManager coverFragmentManager = ((ActivityBase) ac).getCoverFragmentManager();
                        if (coverFragmentManager != null && coverFragmentManager.getTopFragment() != null && coverFragmentManager.getTopFragment() instanceof WebFragment) {
                            coverFragmentManager.finishFragmentWithAnimation(coverFragmentManager.getTopFragment());
                        }
                    } else {
                        if (TextUtils.isEmpty(linkUrl)) {
                            ac.finish();
                        } else {
                            UrlRouter.openUrl(linkUrl);
                            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    act.finish();
                                }
                            }, 600);
                        }
                    }
                    if (ac instanceof ActivityBase && !TextUtils.isEmpty(linkUrl))
                    {
                        UrlRouter.openUrl(linkUrl);
                    }
                }
            }
        });
    }

    /**
     * 上传monitor日志
     *
     * @param param
     */
    @JavascriptInterface
    public void uploadMonitorLog(final String param)
    {
        // Runs on a named background thread. The monitor config is read from /sdcard/monitor.conf
        // when that file exists, otherwise from the bundled asset. The config is loaded, an
        // uploader is created with a JSON object holding the user name as user_id, and it uploads.
        // Any failure is swallowed, so the page gets no result.
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    MonitorConfig mc = new MonitorConfig();
                    String fileName = "/sdcard/monitor.conf";
                    String innerFileName = "inner_monitor_config.txt";
                    String s = null;
                    InputStream in;
                    if (FILE.isExist(fileName))
                    {
                        in = new FileInputStream(fileName);
                    } else
                    {
                        AssetManager mgr = APP.getAppContext().getAssets();
                        in = mgr.open(innerFileName);
                    }
                    s = Util.readString(in);
                    String logUser = "{\"user_id\":\"" + Account.getInstance().getUserName() + "\"}";
                    mc.load(s);
                    MonitorUploader uploader = MonitorUploaderFactory.create(logUser);
                    uploader.upload();
                } catch (Exception e)
                {
                }
            }
        });
        t.setName("Thread_MonitorUpload");
        t.start();
    }

    @JavascriptInterface
    public void registeOnResume(boolean onResume)
    {
        // Tells the web view whether the page wants to be notified on resume; mWebView must be
        // set.
        mWebView.setRegistOnResume(onResume);
    }

    /**
     * Implemented by host contexts that own a title bar. In this class only setTitlebarIconVisible
     * is called, through setOnlineTitlebarIconVisiable.
     */
    public interface TitlebarListener
    {
        public void setTitlebarIconVisible(AbsDownloadWebView web, int iconId, int visible);

        public void onTitlebarTextChanged(String text, int type);

        public void setTitlebarShadowVisible(boolean flag);

        public void onTitlebarReset();

    }

}
