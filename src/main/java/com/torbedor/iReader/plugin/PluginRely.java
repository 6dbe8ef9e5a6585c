package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventConfig;
import com.torbedor.iReader.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import playentry.ToolbarHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The calls plugins make into the app, answered from the app's own state.
 */
public class PluginRely {

    /** Set when the book detail page should reload on its next show. */
    public static boolean mRefreshBookDetail;

    public interface IPluginHttpListener {
        /** eventId as the HTTP channel reports it (0 failed, 5 body); tags are the caller's tag. */
        <T> void onHttpEvent(int eventId, T data, Object... tags);
    }

    public interface IPluginShelfLongClickListener {
        void onLongClick(int position);
    }

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static int getColor(int resId) {
        return APP.getResources().getColor(resId);
    }

    public static boolean inQuickClick() {
        return Util.inQuickClick();
    }

    /** Runs a store command as the web pages' do_command does. */
    public static void invokeJavascriptActionDoCommend(String command) {
        new JavascriptAction().do_command(command);
    }

    /** The title bar's audio entry opens the player. */
    public static void addViewAudioPlayEntry(PlayTrendsView view) {
        ToolbarHelper.attach(view);
    }

    public static void removeViewAudioPlayEntry(PlayTrendsView view) {
        ToolbarHelper.detach(view);
    }

    /** Starts the download of the book whose fee was paid last, if it waits. */
    public static void startCurrDownloadTask() {
        FeeManager fee = FeeManager.getInstance();
        String path = fee.getDownloadPath();
        String url = fee.getDownloadUrl();
        if (path != null && url != null && !DownloadManager.getInstance().isDownloading(path)) {
            DownloadManager.getInstance().startDownload(0, path, 0, "", url, null);
        }
    }

    /**
     * A DOWNLOAD_INFO as {file path, stopped (paused or failed), percent done}; null for anything
     * else.
     */
    public static Object[] getDownloadInfo(Serializable info) {
        if (!(info instanceof DOWNLOAD_INFO)) {
            return null;
        }
        DOWNLOAD_INFO d = (DOWNLOAD_INFO) info;
        return new Object[]{d.filePathName, d.downloadStatus == 2 || d.downloadStatus == 3,
                d.fileTotalSize > 0 ? d.fileCurrSize * 100.0 / d.fileTotalSize : 0.0};
    }

    public static int getDimen(int resId) {
        return APP.getResources().getDimensionPixelSize(resId);
    }

    public static int getDisplayWidth() {
        return APP.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean getEnableNight() {
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
    }

    /** Share of black laid over pages in night mode (Util.getNightColor keeps 60% of a colour). */
    public static float getNightPercentDim() {
        return 0.4f;
    }

    public static int getStatusBarHeight() {
        return Util.getStatusBarHeight();
    }

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLoggedIn();
    }

    public static void login(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LauncherBy", LauncherByType.Person);
        activity.startActivityForResult(intent, 28672);
    }

    public static void overridePendingTransition() {
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void clickEvent(Map<String, String> params, boolean isNew, EventConfig config) {
        BEvent.clickEvent(params, isNew, config);
    }

    public static void showEvent(Map<String, String> params, boolean isNew, EventConfig config) {
        BEvent.showEvent(params, isNew, config);
    }

    /** bookId below 0 takes the id from the command's Data.BookId. */
    public static void addToBookShelf(int bookId, String command) {
        if (bookId < 0) {
            try {
                bookId = new JSONObject(command).getJSONObject("Data").getInt("BookId");
            } catch (Exception e) {
                return;
            }
        }
        BookShelfManager.getInstance().addBook(bookId);
    }

    public static String getDownloadFullIconPathHashCode(String url) {
        return FileDownloadConfig.getDownloadFullIconPathHashCode(url);
    }

    /** Loads the image of url (cached at path); the bitmap config is the loader's own. */
    public static void volleyGetWh(ImageListener listener, String url, String path, int width, int height, Bitmap.Config config) {
        VolleyLoader.getInstance().get(url, path, listener, width, height);
    }

    /**
     * Sends action to the audio service of a plugin; the services are the plugins' own, so only a
     * given service class can be reached.
     */
    public static void startService(int serviceFlag, Bundle extras, Class serviceClass, String action) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = new Intent(APP.getAppContext(), serviceClass).setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        APP.getAppContext().startService(intent);
    }

    /** The flag of the original API is not used. */
    public static void getUrlString(boolean flag, String url, IPluginHttpListener listener, Object tag) {
        request(url, null, listener, tag);
    }

    public static void postUrlString(boolean flag, String url, IPluginHttpListener listener, Object tag, String body) throws UnsupportedEncodingException {
        request(url, body == null ? new byte[0] : body.getBytes("UTF-8"), listener, tag);
    }

    private static void request(String url, byte[] body, final IPluginHttpListener listener, final Object tag) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (listener != null) {
                    listener.onHttpEvent(what, msg, tag);
                }
            }
        });
        if (body == null) {
            channel.getUrlString(url);
        } else {
            channel.postData(url, body);
        }
    }
}
