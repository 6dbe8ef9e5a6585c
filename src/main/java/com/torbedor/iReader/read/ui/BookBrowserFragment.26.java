package com.torbedor.iReader.read.ui;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.CacheCheckableBook;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.ReadMenu_Bar;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import constant.UrlConstants;
import order.SyncManager;
import task.ReadStyleManager;
import task.TaskObservable;
import trace.FeeTrace;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * 阅读界面
 */
public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean sEnabled;
    private Activity_BookBrowser_TXT activity;
    private DeepLinkHandler linkHandler;
    public ReadBook book;
    private String drmErrorTag;
    private JNINavigationCallback navigationCallback;
    public BookView bookView;
    public LayoutCore layoutCore;
    public String bookPath;
    private boolean isFirstLoad2;
    private boolean isCloudBook;
    private TtsController ttsController;
    public ConfigChanger configChanger;
    private GuideHelper guideHelper;
    private boolean hasShownDialog = false;
    private boolean isLoaded;
    private boolean isDownloading = false;
    private int drmChapterId = -1;
    private boolean hasPendingAction;
    private boolean isSerializedEpub;
    private boolean isBookmarkShown = false;
    private boolean isBookOpened;
    private int bottomOffset;
    private boolean isBottomOffsetEnabled;
    private int currentPage;
    private int drmTokenChapterId;
    private boolean isBookmarkChecked;

    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {

        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * The fragment is held weakly so that registering this listener with IdeaManager does not
         * keep a closed reader alive.
         */
        @Override
        public void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null) {
                return;
            }

            // Layout is reapplied only when the chapter on screen is among the changed ones.
            // Changes to other chapters are ignored.
            if (chapterIds.contains(fragmentRef.get().currentChapterId)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    private void handleDrmError(final DrmResultInfo resultInfo) {
        APP.hideProgressDialog();
        // Special books with auto-order enabled skip the dialog and order the chapter straight
        // away. All other cases show the DRM dialog.
        if (isSpecialBook() && FeeManager.isAutoOrder(resultInfo.bookId)) {
            ReadStyleManager taskObserver = new ReadStyleManager() {
                @Override
                public void onTaskUpdate(TaskObservable observable, boolean taskFinish, Object data) {
                    APP.hideProgressDialog();
                    if (taskFinish) {
                        // After a successful order, a non-serialized book is closed. A serialized
                        // epub reopens the ordered chapter when the book item is available.
                        if (!isSerializedEpub) {
                            finishOnAbort();
                        } else {
                            if (book != null && book.getBookItem() != null) {
                                openChapterWithDrm(book.getBookItem().mBookID, resultInfo.chapterId, true);
                            } else {
                                // Without a book item the chapter cannot be reopened, so the
                                // failure is tagged and reported and the fee chapter is reloaded
                                // instead.
                                drmErrorTag = "MSG_BOOKOPEN_DRM_ERROR_NEED_BUY.isAutoOrder";
                                notifyChapterDownloaded(resultInfo.bookId, resultInfo.chapterId, false);
                                reloadFeeChapter(resultInfo.chapterId);
                            }

                        }
                    } else {
                        // A failed order stops auto-scroll and tells the layout core that the
                        // chapter download did not finish.
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                }
            };
            FeeTrace.getInstance().log("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + resultInfo.bookId + ",chapter=" + resultInfo.chapterId);
            SyncManager.getInstance().orderChapter(resultInfo.bookId, resultInfo.chapterId, taskObserver, false);
        } else {
            String prompt;
            if (StringUtil.isEmpty(resultInfo.msg)) {
                prompt = getString(R.string.tip_openbook_fail_drm_usr_invalid);
            } else {
                prompt = resultInfo.msg;
            }
            ActivityBase activityBase = (ActivityBase) getActivity();
            activityBase.getAlertDialogController().setListenerResult(new IDefaultFooterListener() {

                @Override
                public void onEvent(int event, Object extInfo) {
                    // Event 13 splits on mStatus. When mStatus is neither 1 nor 3 it takes the
                    // free-read branch. With mStatus 1 or 3 it falls through to the VIP branch
                    // below.
                    if (event == 13 && 1 != resultInfo.mStatus && 3 != resultInfo.mStatus) {
                        //免费阅读反馈
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", getBookIdStr());
                        eventMap.put("page_name", getBookName());
                        eventMap.put("cli_res_type", "read");
                        eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                        eventMap.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(eventMap, true, null);
                        if (isSpecialBook()) {
                            // Before closing, the position built by core.createPosition(0, 0,
                            // false) is stored on the book. A null result leaves the saved
                            // position unchanged.
                            String position = core.createPosition(0, 0, false);
                            if (position != null) {
                                book.setPosition(position);
                            }
                            finishOnAbort();
                        } else if (book.getType() == 5) {
                            activity.downloadOnlineBook(book.getBookItem().mBookID, bookPath);
                        }
                    } else if (event == 13) {
                        //立即开通
                        Map<String, String> eventMap = new ArrayMap<>();
                        eventMap.put("page_type", "reading");
                        eventMap.put("page_key", getBookIdStr());
                        eventMap.put("page_name", getBookName());
                        eventMap.put("cli_res_type", "buy_vip");
                        eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                        eventMap.put("cli_res_name", "drm弹窗");
                        BEvent.clickEvent(eventMap, true, null);
                        hasPendingAction = true;
                        if (isSpecialBook()) {
                            // Remembered so that resumeDrm can reopen this chapter. It stays at -1
                            // if nothing has been recorded.
                            drmChapterId = resultInfo.chapterId;
                        }
                        String vipUrl = URL.appendURLParamNoSign(UrlConstants.URL_VIP);
                        vipUrl = Util.pinUrlParam(vipUrl, "pk=CLI_my_vip&pca=reading");
                        UrlRouter.open(getActivity(), vipUrl, false, false);
                    } else {
                        if (event == 11 && false == isBookmarkChecked) {
                            //解锁按钮
                            Map<String, String> eventMap = new ArrayMap<>();
                            eventMap.put("page_type", "reading");
                            eventMap.put("page_key", getBookIdStr());
                            eventMap.put("page_name", getBookName());
                            eventMap.put("cli_res_type", "buy");
                            eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                            eventMap.put("cli_res_name", "drm弹窗");
                            BEvent.clickEvent(eventMap, true, null);
                            // A net type of -1 reports failure code 10. Every book except a
                            // special serialized epub is then closed, while a special serialized
                            // epub stays open on the current page.
                            if (Device.getNetType() == -1) {
                                failOpenWithCode(10);
                                if (!isSpecialBook() || !isSerializedEpub) {
                                    finish();
                                }
                            } else {
                                isDownloading = true;
                                if (isSpecialBook()) {
                                    drmChapterId = resultInfo.chapterId;
                                    // Cancelling the order progress closes the reader only for a
                                    // non-serialized book. Unlike the auto-order path, this order
                                    // call passes no observer.
                                    APP.showProgressDialog(APP.getString(R.string.loading_order), new SyncManager.ProgressListener() {
                                        @Override
                                        public void onCancel(Object param) {
                                            super.onCancel(param);
                                            if (!isSerializedEpub) {
                                                BookBrowserFragment.this.finish();
                                            }
                                        }
                                    }, null);
                                    FeeTrace.getInstance().log("chapFee,handleDrmErrorNeedBuy,showDialog,bookId=" + resultInfo.bookId + ",chapter=" + resultInfo.chapterId);
                                    SyncManager.getInstance().orderChapter(resultInfo.bookId, resultInfo.chapterId, null, false);
                                } else {
                                    hasShownDialog = true;
                                    if (book != null && book.getBookItem() != null) {
                                        // The purchase link is opened only when a book item
                                        // exists. Otherwise the click only marks hasShownDialog.
                                        String strUrl = "iReaderEpub://book?bookid=" + book.getBookItem().mBookID;
                                        linkHandler.openLink(getActivity(), book, strUrl);
                                    }
                                }
                            }

                        } else {
                            if (event == 11 && true == isBookmarkChecked) {
                                //知道了按钮
                                Map<String, String> eventMap = new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_key", getBookIdStr());
                                eventMap.put("page_name", getBookName());
                                eventMap.put("cli_res_type", "know");
                                eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                                eventMap.put("cli_res_name", "drm弹窗");
                                BEvent.clickEvent(eventMap, true, null);
                            } else {
                                //取消按钮
                                Map<String, String> eventMap = new ArrayMap<>();
                                eventMap.put("page_type", "reading");
                                eventMap.put("page_key", getBookIdStr());
                                eventMap.put("page_name", getBookName());
                                eventMap.put("cli_res_type", "cancel");
                                eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
                                eventMap.put("cli_res_name", "drm弹窗");
                                BEvent.clickEvent(eventMap, true, null);
                            }
                            // Acknowledge and cancel share this tail: close unless this is a
                            // special serialized epub, stop TTS with the fee reason, and refresh
                            // the menu bar if it is showing.
                            if (!isSpecialBook() || !isSerializedEpub) {
                                BookBrowserFragment.this.finish();
                            }
                            if (ttsController != null) {
                                ttsController.stop(BID.TTSStopBy.fee, true);
                            }
                            if (readMenuBar != null && readMenuBar.isShown()) {
                                readMenuBar.refreshChapUI();
                            }
                        }
                    }
                }
            });
            String leftBtn = getString(R.string.btn_cancel);
            String neutralBtn = "";
            String rightBtn = getString(R.string.drm_error_dialog_positive);
            // Reset before every dialog. Only mStatus 3 sets it back to true, and the footer
            // listener reads it at click time to decide whether event 11 is the buy path or the
            // acknowledge-only path.
            isBookmarkChecked = false;
            // mStatus 1 adds a neutral button. mStatus 3 leaves a single button.
            if (1 == resultInfo.mStatus) {
                neutralBtn = getString(R.string.drm_error_dialog_neutral);
            } else if (3 == resultInfo.mStatus) {
                leftBtn = "";
                neutralBtn = "";
                rightBtn = getString(R.string.drm_error_dialog_single_btn);
                isBookmarkChecked = true;
            } else if (!isSerializedEpub && !book.getBookItem().isMagazine()) {//新杂志默认不显示试读
                neutralBtn = getString(R.string.drm_error_dialog_free_read);
            }
            Map<String, String> eventMap = new ArrayMap<>();
            eventMap.put("page_type", "reading");
            eventMap.put("page_key", getBookIdStr());
            eventMap.put("page_name", getBookName());
            eventMap.put("cli_res_type", "expose");
            eventMap.put("cli_res_id", String.valueOf(resultInfo.msgType));
            eventMap.put("cli_res_name", "drm弹窗");
            // The exposure event is sent before the dialog is shown, once per call.
            BEvent.showEvent(eventMap, true, null);
            // The footer listener was attached above, before showDialog, so no button event is
            // missed.
            activityBase.getAlertDialogController().showDialog(activityBase, prompt, getString(R.string.ask_tital), leftBtn,
                    neutralBtn, rightBtn, true, false);
        }
    }

    private void resumeDrm() {
        // A special non-serialized book is reopened at drmChapterId. A serialized epub starts a
        // fresh fee trace and reopens only that chapter. All other books post message 410 to the
        // handler.
        if (isSpecialBook()) {
            if (!isSerializedEpub) {
                BookBrowserFragment.this.openBook2(drmChapterId);
            } else {
                FeeTrace.getInstance().reset();
                FeeTrace.getInstance().log("chapFee,resumeDrm,bookId=" + getBookIntId() + ",chapter=" + drmChapterId);
                openChapterWithDrm(getBookIntId(), drmChapterId, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    class CancelListener implements APP.CancelListener {

        @Override
        public void onCancel(Object param) {
            // Failure code 2 is reported first, then the whole host activity is finished, not just
            // this fragment.
            failOpenWithCode(2);
            BookBrowserFragment.this.getActivity().finish();
        }
    }

    private WindowBase baseWindow;
    private AbsWindow autoScrollWindow;
    private AbsWindow bottomWindow;
    private WindowCustomBackgroundTheme themeWindow;
    private AbsWindow currentWindow;
    private AbsWindow bottomWindowE;
    private AbsWindow activeWindow;
    private ReadMenu_Bar readMenuBar;

    public MotionEvent lastMotionEvent2 = null;
    public boolean isSwitchingBook;

    public static boolean dictTestMode = false;

    public ArrayList<View> getTopViews() {
        ArrayList<View> views = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getTopView() != null)
            views.add(readMenuBar.getTopView());
        return views;
    }

    public ArrayList<View> getBottomViews() {
        ArrayList<View> views = new ArrayList<>();
        if (readMenuBar != null && readMenuBar.getBottomView() != null)
            views.add(readMenuBar.getBottomView());
        if (baseWindow != null && baseWindow.getBottomView() != null)
            views.add(baseWindow.getBottomView());
        if (autoScrollWindow != null && autoScrollWindow.getBottomView() != null)
            views.add(autoScrollWindow.getBottomView());
        if (bottomWindow != null && bottomWindow.getBottomView() != null)
            views.add(bottomWindow.getBottomView());
        if (themeWindow != null && themeWindow.getBottomView() != null)
            views.add(themeWindow.getBottomView());
        if (currentWindow != null && currentWindow.getBottomView() != null)
            views.add(currentWindow.getBottomView());
        if (bottomWindowE != null && bottomWindowE.getBottomView() != null)
            views.add(bottomWindowE.getBottomView());
        // Returns null rather than an empty list when no bottom view is present, so callers must
        // null-check. getTopViews never returns null.
        if (views.size() <= 0)
            return null;
        return views;
    }

    private void addIdeaInfo(Bundle idearBundle) {
        // Book info is added only when both the book and its item exist. Otherwise the bundle is
        // left unchanged.
        if (book != null && book.getBookItem() != null) {
            IdeaDialog.putBookInfo(idearBundle, String.valueOf(book.getBookItem().mBookID), book.getBookItem().mName);
        }
    }

    public void adjustBottomView(View decorView) {
        // Nothing is adjusted until the decor view has its content container.
        if (decorView == null || decorView.findViewById(android.R.id.content) == null)
            return;
        if (activeWindow != null && activeWindow.getBottomView() != null && isBottomOffsetEnabled) {
            // The gap is measured once and cached. For example, a window bottom of 1920 and a
            // bottom-view bottom of 1800 cache 120. A later window bottom of 1800 then moves the
            // view to 1680. A measured gap of 0 cannot be told from "unset", so it is measured
            // again on each call.
            if (bottomOffset == 0) {
                bottomOffset = activeWindow.getBottom() - activeWindow.getBottomView().getBottom();
            }
            int curBottom = activeWindow.getBottomView().getBottom();
            int toBottom = activeWindow.getBottom() - bottomOffset;
            // offsetTopAndBottom shifts by a delta, so the view's current bottom is subtracted to
            // land exactly on toBottom.
            activeWindow.getBottomView().offsetTopAndBottom(toBottom - curBottom);
        }
    }

    public void showDeleteContentDialog() {
        // Guards against showing the dialog twice for this fragment instance. The flag is never
        // cleared here.
        if (isBookmarkShown) return;
        // The setting key is per book id and defaults to false, so the dialog appears only after
        // something has stored true for this book.
        boolean isCanShow = DBAdapter.getInstance().queryBooleanSetting("chapter_content_delete_dialog" + getBookIntId(), false);
        if (isCanShow
                && getActivity() != null
                && getActivity() instanceof ActivityBase
                && book instanceof CacheCheckableBook
                && !book.isCacheChecked()) {
            isBookmarkShown = true;
            AlertDialogController alertDialogController = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup viewGroup = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(viewGroup);
            ((TextView) viewGroup.findViewById(R.id.delete_content_show))
                    .setText(R.string.read_chap_error_delete_content);
            final CheckBox checkBox = (CheckBox) viewGroup.findViewById(R.id.delete_source_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when this runs, so "unshow" is reported
                    // only on the change to checked.
                    if (checkBox.isChecked()) {
                        reportReadingEvent("unshow");
                    }
                }
            });
            viewGroup.findViewById(R.id.checkbox_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //toggle
                    if (!checkBox.isChecked()) {
                        reportReadingEvent("unshow");
                    }
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            IDefaultFooterListener listener = new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object extInfo) {
                    // Event 1 is ignored entirely. Event 11 deletes the cache and every other
                    // event counts as cancel.
                    if (event != 1) {
                        if (event == 11) {
                            //删除本地缓存
                            BookBrowserFragment.this.finish();
                            File bookDir = new File(PATH.getSerializedEpubBookDir(getBookIntId()));
                            if (bookDir.isDirectory()) {
                                File[] files = bookDir.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String name) {
                                        // Only files ending in ".zycp" are deleted. Other files in
                                        // the book directory are left in place.
                                        return !TextUtils.isEmpty(name) && name.endsWith(".zycp");
                                    }
                                });
                                for (File file : files) {
                                    file.delete();
                                    if (bookDir.isFile() && bookDir.exists()) {
                                        bookDir.delete();
                                    }
                                }
                            }
                            DBAdapter.getInstance().clearSetting("chapter_content_delete_dialog" + getBookIntId());
                            //确定 删除本地缓存
                            reportReadingEvent("confirm");
                        } else {
                            boolean isChecked = checkBox.isChecked();
                            // Clearing the per-book setting makes the lookup at the top fall back
                            // to false, so a ticked box stops this dialog from appearing for the
                            // book again.
                            if (isChecked) {
                                //取消 删除弹框
                                DBAdapter.getInstance().clearSetting("chapter_content_delete_dialog" + getBookIntId());
                            }
                            //取消 删除本地缓存
                            reportReadingEvent("cancel");
                        }
                    }
                }
            };
            alertDialogController.setListenerResult(listener);
            alertDialogController.showDialogSingle(getActivity(), viewGroup, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel), "", APP.getString(R.string.btn_ok), false, true);
        }
    }
}
