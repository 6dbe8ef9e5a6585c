/*
 * Shared helpers for the rich-text editor: a keyboard height cached in memory and backed by
 * SPHelperTemp, network and orientation checks, HTML-to-text conversion, a broadcast that tells
 * listeners the emoji set changed, and the launch of an emoji-pack order page. Web pages reach the
 * editor through handleReplyJs and handleEditTopicJs. The reply path builds a ZyEditorView on the
 * current activity via handleNotFullScreen, posts the typed text to the reply URL, then closes the
 * editor and reloads the page. The only static state is the keyboard height, which every caller
 * shares.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.Html;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

/**
 * 富文本编辑器的公共方法：键盘高度、表情订购、网页调起的输入框
 */
public class ZyEditorHelper {

    public static final String ACTION_EMOT_CHANGED = "action_emot_changed";
    private static final String KEY_KEYBOARD_HEIGHT = "zyeditor_keyboard_height";

    /**
     * Zero until first read or set; any value of zero or less makes getKeyboardHeight reload it
     * from preferences.
     */
    private static int sKeyboardHeight;

    public interface IUIListener {
        void show(int top, int keyboardHeight);

        void hide();
    }

    /**
     * Callbacks a ZyEditorView makes for its actions; handleReplyJs implements only submit and
     * leaves the others empty.
     */
    public interface IInteractListener {
        void insertBook(ZyEditorView view, String bookIds);

        void submit(ZyEditorView view, String content);

        void insertImg(ZyEditorView view);
    }

    /**
     * 表情在文本中的保存格式
     */
    public static class EmotSaveFormat {
        public int emotId;
        public int packId;
        public String name;
        public int width;
        public int height;
        public int type;
        public String strChar;
    }

    public static int getKeyboardHeight() {
        // The cache is refilled from preferences only while it is non-positive. The fallback is
        // 260 dp converted to pixels, so the first launch gets that default before any keyboard
        // height has been stored.
        if (sKeyboardHeight <= 0) {
            sKeyboardHeight = SPHelperTemp.getInstance().getInt(KEY_KEYBOARD_HEIGHT, Util.dipToPixel2(APP.getAppContext(), 260));
        }
        return sKeyboardHeight;
    }

    public static void setKeyboardHeight(int height) {
        // Non-positive heights are ignored, and an unchanged height skips the preference write, so
        // the cache and storage always change together.
        if (height > 0 && height != sKeyboardHeight) {
            sKeyboardHeight = height;
            SPHelperTemp.getInstance().setInt(KEY_KEYBOARD_HEIGHT, height);
        }
    }

    public static int getNavigationHeight(Context context) {
        // Looks up the system navigation_bar_height dimen by name; a device without that resource
        // gets 0.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape() {
        return APP.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean checkNet() {
        // A network type of -1 is treated as no connection: the user sees the error toast and the
        // caller gets false.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return false;
        }
        return true;
    }

    /**
     * 表情图片来自网络，无网络时不能插入
     */
    public static boolean checkItemClick(EmotPackInfo packInfo, EmotInfo emotInfo, String bookId, String bookName, int entrance) {
        return checkNet();
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html);
    }

    /**
     * 只保留文字，去掉表情和样式标签
     */
    public static String fromHtmlOnlyHandleEmot(String html) {
        return fromHtml(html).toString();
    }

    /**
     * 账号变化后通知表情面板重新读取当前用户的表情
     */
    public static void updateCurUsrAsset() {
        APP.getAppContext().sendBroadcast(new Intent(ACTION_EMOT_CHANGED));
    }

    public static void handleEmotOrderFinish(JSONObject json) {
        updateCurUsrAsset();
    }

    public static void handleEmotVipOrderFinish(JSONObject json) {
        updateCurUsrAsset();
    }

    /**
     * 打开表情包订购页
     */
    public static void startActivityFee(int packId, String bookId, String bookName, int type) {
        // With no current activity nothing opens. The fee URL is the order base URL with the pack
        // id appended, so pack 12 gives the base URL followed by 12.
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ActivityFee.class);
            intent.putExtra(ActivityFee.FEE_URL, URL.URL_EDITOR_EMOT_ORDER + packId);
            activity.startActivity(intent);
        }
    }

    /**
     * 网页评论回复：调起输入框，提交到回复接口后刷新网页
     */
    public static void handleReplyJs(JSONObject json, final AbsDownloadWebView webView) {
        // The web call must carry a Data object; without one the editor never opens.
        final JSONObject data = json.optJSONObject("Data");
        if (data == null) {
            return;
        }
        // The cache key joins the topic and reply ids, so topic 5 and reply 9 give reply_5_9. The
        // box gets a max count of 500, emoji enabled, empty submit text, prompt and prefilled
        // text, and no UI listener.
        handleNotFullScreen("reply_" + data.optString("topicId") + "_" + data.optString("replyId"), data.optString("hint"), 500, true, "", "",
                "", new IInteractListener() {
                    @Override
                    public void submit(final ZyEditorView view, String content) {
                        HttpChannel channel = new HttpChannel();
                        channel.setOnHttpEventListener(new HttpEventListener() {
                            @Override
                            public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object result) {
                                // Only event types 0 and 5 react: 0 shows the failure toast, 5 the
                                // success toast; all other events are ignored.
                                if (eventType == 0) {
                                    APP.showToast(R.string.editor_submit_fail);
                                } else if (eventType == 5) {
                                    APP.showToast(R.string.editor_submit_success);
                                    // Closing the editor and reloading are posted to the web view,
                                    // so that view work runs on its UI thread.
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.disapear();
                                            webView.reload();
                                        }
                                    });
                                }
                            }
                        });
                        // Each value is URL-encoded before joining, so an ampersand or equals sign
                        // in the typed content cannot split the form body.
                        String params = "topicId=" + Uri.encode(data.optString("topicId")) + "&replyId=" + Uri.encode(data.optString("replyId"))
                                + "&content=" + Uri.encode(content);
                        channel.postData(URL.appendURLParam(URL.URL_EDITOR_REPLY), params.getBytes());
                    }

                    @Override
                    public void insertImg(ZyEditorView view) {
                    }

                    @Override
                    public void insertBook(ZyEditorView view, String bookIds) {
                    }
                }, null);
    }

    public static void handleEditTopicJs(JSONObject json) {
        JSONObject data = json.optJSONObject("Data");
        // A missing Data object or an empty url leaves the call with no effect; otherwise the
        // router opens the url in the current activity.
        String url = data == null ? null : data.optString("url");
        if (!TextUtils.isEmpty(url)) {
            UrlRouter.openUrl(APP.getCurrActivity(), url);
        }
    }

    /**
     * 在当前页面底部显示非全屏输入框
     */
    public static void handleNotFullScreen(final String cacheKey, final String hint, final int maxCount, final boolean needEmot,
                                           final String submitText, final String maxCountPrompt, final String prevText,
                                           final IInteractListener listener, final IUIListener uiListener) {
        // Returns silently when no activity is current. Otherwise all view work moves to the UI
        // thread through runOnUiThread, so callers on any thread may use this method.
        final Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZyEditorView view = new ZyEditorView(activity);
                // The control bar is set up before the hint and text. The view is then added over
                // the whole content area, matching the parent in both directions, before it is
                // made visible.
                view.initControlBarNotFullScreen(99, maxCount, needEmot, submitText, maxCountPrompt, listener);
                view.updateEditTextHint(cacheKey, hint);
                if (!TextUtils.isEmpty(prevText)) {
                    view.getViewEditText().setText(prevText);
                }
                view.setUIListener(uiListener);
                activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setVisibility(ZyEditorView.VISIBLE);
            }
        });
    }
}
