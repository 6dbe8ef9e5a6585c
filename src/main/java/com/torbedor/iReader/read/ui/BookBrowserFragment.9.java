package com.torbedor.iReader.read.ui;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;

import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.PreferenceHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.setting.ui.ActivityMySetting;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.voice.entity.Relation;
import behavior.BehaviorTracker;
import cloud.BookMarkManager;
import cloud.BookUniqueHelper;
import danmaku.bean.DanMuData;
import tts.TtsAuthChecker;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public static boolean sEnabled;
    public static boolean dictTestMode = false;
    private String bookId;
    /** 日夜转换 */
    private boolean nightMode;
    private boolean isCloudBook;
    /**
     * Holds the update-reminder state for this book, not whether the book has loaded.
     */
    private boolean isLoaded;
    private HighLighter mHighLighter;
    private Searcher mSearcher;
    private TtsController ttsController;
    private ReadMenu_Bar readMenuBar;
    private IdeaManager mIdeaManager;
    private Relation mRelation;
    public boolean isSwitchingBook;
    private Dialog progressDialog;
    private Activity_BookBrowser_TXT activity;
    public LayoutCore mLayoutCore;
    public ConfigChanger mConfigChanger;
    public BookView mBookView;
    public ReadBook mBook;
    private boolean isPauseStop;
    private MotionEvent lastMotionEvent = null;
    /**
     * Sent as the book_type field of the day/night click event.
     */
    public String bookIdText = "";

    /**
     * Reacts to idea changes by redrawing the page when the current chapter is affected.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        private WeakReference<BookBrowserFragment> mFragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            mFragmentRef = new WeakReference(fragment);
        }

        @Override
        public void onChaptersChanged(boolean isCommentChange, ArrayList<Integer> chapterIds) {
            // The fragment is held weakly, so the listener does not keep it alive; once it is gone
            // or has no layout core, the callback does nothing.
            if (null == mFragmentRef || null == mFragmentRef.get() || null == mFragmentRef.get().mLayoutCore) {
                return;
            }
            // Only a change that touches the chapter now on screen reapplies the layout config and
            // redraws; changes to other chapters are ignored.
            if (chapterIds.contains(mFragmentRef.get().mCurrentChapterId)) {
                mFragmentRef.get().mLayoutCore.applyConfigChange();
                mFragmentRef.get().scheduleRefresh();
            }
        }
    }

    /**
     * Shows the push-permission prompt and reports its exposure, cancel and go-to-settings clicks.
     */
    public void showPushPermissionDialog() {
        AlertDialogController pushDialogController = new AlertDialogController();
        String msg = getString(R.string.warn_push_permission);
        String msgBody = "";

        pushDialogController.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventCode, Object bundle) {
                // Code 12 is reported as a cancel and code 11 opens settings; any other code does
                // nothing.
                if (eventCode == 12) {
                    if (mBook != null && mBook.getBookItem() != null) {
                        ArrayMap<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_name", mBook.getBookItem().mName);
                        eventMap.put("page_key", String.valueOf(mBook.getBookItem().mBookID));

                        eventMap.put("cli_res_type", "cancel"); //取消
                        eventMap.put("block_type", "window");
                        eventMap.put("block_name", "禁用提示弹窗");
                        eventMap.put("block_id", "");
                        eventMap.put("block_pos", "");
                        PluginRely.clickEvent(eventMap, true, null);
                    }

                } else {
                    if (getActivity() != null && eventCode == 11) {
                        Intent intent = new Intent(getActivity(), ActivityMySetting.class);
                        getActivity().startActivityForResult(intent, 36866);
                        PluginRely.overridePendingTransition();

                        if (mBook != null && mBook.getBookItem() != null) {
                            ArrayMap<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_name", mBook.getBookItem().mName);
                            eventMap.put("page_key", String.valueOf(mBook.getBookItem().mBookID));

                            eventMap.put("cli_res_type", "set"); //设置
                            eventMap.put("block_type", "window");
                            eventMap.put("block_name", "禁用提示弹窗");
                            eventMap.put("block_id", "");
                            eventMap.put("block_pos", "");
                            PluginRely.clickEvent(eventMap, true, null);
                        }
                    }
                }
            }
        });
        pushDialogController.showDialog(getActivity(), msg, msgBody, getString(R.string.op_no), getString(R.string.op_go_to_settings), true, true);

        // The exposure event is sent once per call, right after the dialog is shown, and only when
        // the book item is known.
        if (mBook != null && mBook.getBookItem() != null) {
            ArrayMap<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_name", mBook.getBookItem().mName);
            eventMap.put("page_key", String.valueOf(mBook.getBookItem().mBookID));

            eventMap.put("cli_res_type", "expose"); //曝光
            eventMap.put("block_type", "window");
            eventMap.put("block_name", "禁用提示弹窗");
            eventMap.put("block_id", "");
            eventMap.put("block_pos", "");
            PluginRely.showEvent(eventMap, true, null);
        }
    }

    /**
     * 切换更新提醒状态
     */
    public void changeUpdateNotifyState() {
        if (StringUtil.isEmpty(bookId)) {
            return;
        }
        // The set flag asks for the opposite of the current state: 1 when reminders are off, 0
        // when they are on, so each call toggles.
        String requestUrl = URL.URL_CHANGE_UPDATE_NOTIFY + "&bookId=" + bookId + "&set=" + (isLoaded ? 0 : 1);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, T paramT, Object... objects) {
                // A null payload becomes the text "null", which fails JSON parsing and ends in the
                // failure toast.
                String data = String.valueOf(paramT);
                switch (eventId) {
                    case 0:
                        // Toasts are posted to the application handler rather than shown directly
                        // from the HTTP callback.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                APP.showToast(R.string.open_book_drm_no_net);
                            }
                        });
                        break;
                    case 5:
                        if (data != null) {
                            try {
                                JSONObject result = new JSONObject(data);
                                int code = result.optInt("code");
                                // Only code 0 counts as success; the break below skips the failure
                                // toast. If body is missing, the toast still shows the unchanged
                                // previous state.
                                if (code == 0) {
                                    JSONObject body = result.optJSONObject("body");
                                    if (body != null) {
                                        isLoaded = body.optBoolean("state");
                                        // The server's state is saved locally so
                                        // fetchUpdateNotifyState can fall back to it when offline.
                                        CartoonHelper.saveUpdateNotifyState(bookId, isLoaded);
                                        if (mBook != null && mBook.getBookItem() != null) {
                                            reportUpdateNoticeEvent(bookId, mBook.getBookItem().mName, isLoaded);
                                        }
                                    }
                                    IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            APP.showToast(isLoaded ? R.string.toast_update_notify_on
                                                    : R.string.toast_update_notify_off);
                                        }
                                    });
                                    break;
                                }
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        APP.showToast(R.string.toast_update_notify_failed);
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(false, requestUrl, listener, null);
    }

    private void handleDanMu(DanMuData data) {
    }

    /**
     * Reports a reminder switch, with ext type "open" or "close".
     */
    public static void reportUpdateNoticeEvent(String bookId, String bookName, boolean isOpen) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookName;
        data.page_key = bookId;

        data.cli_res_type = "update_notice";
        ArrayMap<String, String> ext = new ArrayMap<String, String>();
        ext.put("type", isOpen ? "open" : "close");
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * 获取更新提醒状态
     */
    public void fetchUpdateNotifyState() {
        // 无网络时从本地记录读取
        if (Device.getNetType() == -1) {
            loadSerialNotifyState();
            return;
        }
        String requestUrl = URL.URL_GET_UPDATE_NOTIFY + "&bookId=" + bookId;
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, T paramT, Object... objects) {
                String data = String.valueOf(paramT);
                switch (eventId) {
                    case 5:
                        if (data != null) {
                            try {
                                JSONObject result = new JSONObject(data);
                                int code = result.optInt("code");
                                // Only a successful reply with a body updates isLoaded; failures
                                // and other events leave it unchanged and show nothing.
                                if (code == 0) {
                                    JSONObject body = result.optJSONObject("body");
                                    if (body != null) {
                                        isLoaded = body.optBoolean("state");
                                    }
                                }

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        requestUrl = PluginRely.appendURLParam(requestUrl);
        PluginRely.getUrlString(false, requestUrl, listener, null);
    }

    /**
     * Sets isLoaded from the comma-separated "serialNotify" record; an empty record means off.
     */
    private void loadSerialNotifyState() {
        String spNotify = SPHelperTemp.getInstance().getString("serialNotify", "");
        if (StringUtil.isEmpty(spNotify)) {
            isLoaded = false;
            return;
        }
        String[] bookIds = spNotify.split(",");
        if (bookIds.length == 0) {
            isLoaded = false;
            return;
        }
        String userName = Account.getInstance().getUserName();
        // With no user or no book id the state is left as it was, unlike the empty-record cases
        // above, which force it to false.
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(bookId))
            return;

        // The local record stores decimal hash codes of bookId + userName, not raw ids, so a match
        // needs the same user as well as the same book. A negative hash is stored with its minus
        // sign, e.g. "-12345".
        int hashcode = (bookId + userName).hashCode();
        for (String id : bookIds) {
            if (id.equals(String.valueOf(hashcode))) {
                isLoaded = true;
                return;
            }
        }
        isLoaded = false;
    }

    /**
     * Shows the reading-mode chooser: type 1 starts speech, type 2 hands off to the real-person
     * reader.
     */
    private void showReadTypeDialog() {
        // A dialog that is already showing is neither rebuilt nor reported again.
        if (progressDialog == null || !progressDialog.isShowing()) {
            if (progressDialog == null) {
                progressDialog = ZYDialog.newDialog(getActivity())
                        .setRootView(new ReadTypeDialogView(getActivity(), new ReadTypeDialogView.OnReadTypeListener() {
                            @Override
                            public void onReadTypeSelected(int type) {
                                switch (type) {
                                    case 1:
                                        // 语音朗读
                                        startTts();
                                        try {
                                            ArrayMap<String, String> params = new ArrayMap<>();

                                            params.put("page_type", "reading");
                                            params.put("page_name", mBook.getBookItem().mName);
                                            params.put("page_key", bookId);

                                            params.put("cli_res_type", "tts");
                                            params.put("cli_res_name", "语音朗读");

                                            params.put("block_type", "window");
                                            params.put("block_name", "阅读方式弹窗");

                                            BEvent.clickEvent(params, true, null);

                                        } catch (Throwable e) {
                                        }
                                        break;

                                    case 2:
                                        // 真人朗读
                                        if (TtsAuthChecker.getInstance().checkAndPlay(mRelation, 1, mLayoutCore.getPageMaxChapterIndex() + 1)) {
                                            ttsController.stop(BID.TTSStopBy.notRecord, true);
                                        }
                                        try {
                                            ArrayMap<String, String> params = new ArrayMap<>();

                                            params.put("page_type", "reading");
                                            params.put("page_name", mBook.getBookItem().mName);
                                            params.put("page_key", bookId);

                                            params.put("cli_res_type", "treader");
                                            params.put("cli_res_name", "真人朗读");

                                            params.put("block_type", "window");
                                            params.put("block_name", "阅读方式弹窗");

                                            BEvent.clickEvent(params, true, null);
                                        } catch (Throwable e) {
                                        }
                                        break;

                                    default:
                                        break;
                                }

                                // The per-book counter is increased for every selection, including
                                // types other than 1 and 2.
                                int clickCount = PreferenceHelper.getInstance().getInt("bookRelation" + bookId, 0);
                                PreferenceHelper.getInstance().setInt("bookRelation" + bookId, clickCount + 1);
                                // The dialog is dropped after a choice, so the next call builds a
                                // new one.
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }))
                        .setGravity(Gravity.CENTER)
                        .create();
            }
            progressDialog.show();

            // Tracking failures, such as a missing book item, are swallowed so they never stop the
            // dialog.
            try {
                ArrayMap<String, String> params = new ArrayMap<>();

                params.put("page_type", "reading");
                params.put("page_name", mBook.getBookItem().mName);
                params.put("page_key", bookId);

                params.put("cli_res_type", "expose");

                params.put("block_type", "window");
                params.put("block_name", "阅读方式弹窗");

                BEvent.showEvent(params, true, null);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Stores a note for the visible page range, from the minimum to the maximum position.
     */
    private void saveIdea(String commText, String source, boolean isCircle) {
        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = mBook.getBookItem().mID;
        idea.percent = mLayoutCore.getPageMaxPercentInChapter();
        // Chapter ids in ideas are one-based, so index 0 is stored as chapter 1.
        idea.chapterId = mLayoutCore.getPageMaxChapterIndex() + 1;
        idea.positionS = mLayoutCore.getPageMinPosition();
        idea.positionE = mLayoutCore.getPageMaxPosition();
        // style carries the creation time in milliseconds.
        idea.style = System.currentTimeMillis();
        // With no chapter name, a label is built from the one-based index, e.g. index 4 gives
        // chapter 5.
        idea.chapterName = TextUtils.isEmpty(mLayoutCore.getChapterNameCur()) ?
                String.format(APP.getString(R.string.idea_from_chapter), mLayoutCore.getChapIndexCur() + 1) :
                mLayoutCore.getChapterNameCur();
        idea.remark = commText;
        idea.noteType = isCircle ? 1 : 2;
        // The key joins the page percent and a random UUID, e.g. "0.35_<uuid>", so two ideas on
        // the same page never share it.
        idea.unique = idea.percent + "_" + UUID.randomUUID().toString();
        idea.summary = source;
        mIdeaManager.addIdea(idea, false, null);
        BehaviorTracker.getInstance().trackIdea(idea);
        // Listeners are told only after the idea is stored and tracked; the info bar is then
        // refreshed before the guide is shown.
        mIdeaManager.notifyIdeaAdded(idea);
        mLayoutCore.onRefreshInfobar();
        showCircleGuide(isCircle);
    }

    /**
     * Sends the keys of the given bookmarks for this book to the bookmark sync manager.
     */
    private void syncBookMarks(ArrayList<BookMark> bms) {
        // Books of type 3 or 4 are never synced.
        if (mBook.getBookItem().mType != 3
                && mBook.getBookItem().mType != 4) {
            final String unique = BookUniqueHelper.getBookUnique(mBook.getBookItem());

            // Without a book unique key nothing is synced.
            if (!StringUtil.isEmptyNull(unique)) {
                ArrayList<String> uniques = new ArrayList<>();
                // A null list is treated as empty, so an empty set of mark keys is still sent.
                int size = bms == null ? 0 : bms.size();
                for (int i = 0; i < size; i++) {
                    BookMark bm = bms.get(i);

                    // Each mark key is derived from the book key and the mark's position, so two
                    // marks at one position give the same key.
                    String tmpUnique = BookUniqueHelper.getMarkUnique(unique, bm.mPositon);

                    uniques.add(tmpUnique);
                }
                BookMarkManager.getInstance().syncUniques(1, unique, uniques);
            }
        }
    }

    /**
     * Switches day and night inside the mask transition, then updates highlighter, config, menu
     * bar and brightness.
     */
    private void toggleNightMode() {
        showMaskTransition(new Runnable() {

            @Override
            public void run() {
                // The flag is flipped first; every step below reads the new value.
                nightMode = !nightMode;
                if (mHighLighter != null) {
                    mHighLighter.setNightMode(nightMode);
                }

                mConfigChanger.enableNightMode(nightMode, mBook.getNightModeOption());


                // The menu bar may not exist yet; it is refreshed only when present.
                if (readMenuBar != null) {
                    readMenuBar.refreshWhenNightChanged();
                }
                activity.setBrightnessToConfig();

                ArrayMap<String, String> argsMap = new ArrayMap<>();
                argsMap.put("tg", nightMode ? "1" : "0");
                BEvent.event("bkmu0701", argsMap);

                Map<String, String> params = new ArrayMap<>();
                params.put("bar", "mutil");
                params.put("page_type", "reading");
                params.put("cli_res_type", "switch_day_and_night");
                // The reported mode is read from the global config after enableNightMode has run,
                // so it reflects the applied setting.
                params.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
                params.put("book_type", bookIdText);

                BEvent.clickEvent(params, true, null);

                reloadFeeChapter(-2);
            }
        });

    }


}
