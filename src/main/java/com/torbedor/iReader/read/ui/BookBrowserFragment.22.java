package com.torbedor.iReader.read.ui;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cloud.BookMarkManager;
import cloud.BookUniqueHelper;
import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.guide.GuideHelper2;
import com.torbedor.iReader.idea.IdeaDialog;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookBrowserPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowBase;
import com.torbedor.iReader.ui.window.WindowCustomBackgroundTheme;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import org.json.JSONObject;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter> implements JNIChapterPatchLoadCallback, JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    public static boolean sEnabled;
    public static boolean dictTestMode = false;
    private String bookId;
    private boolean isBookOpened;
    private HighLighter highLighter;
    private IdeaManager ideaManager;
    private IdeaDialog ideaDialog;
    private FrameLayout contentLayout;
    private String bookFilePath;
    private String bookName2;
    private WindowBase baseWindow;
    private WindowCustomBackgroundTheme themeWindow;
    private AbsWindow currentWindow;
    private ReadPullMarkHelper menuPresenter;
    private GuideHelper guideHelper;
    public boolean isSwitchingBook;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookView bookView;
    public ReadBook book;
    public String bookPath;
    private BookHighLight bookHighLight;
    private long lastTouchTime;
    private boolean isFirstLoad3;

    public MotionEvent lastMotionEvent2 = null;
    //如果isFirstLoad=true,状态是书摘；否则，状态是想法
    private boolean isFirstLoad = true;

    /**
     * Static with a weak reference, so IdeaManager holding this listener does not keep the
     * fragment alive. Each callback re-reads the reference and does nothing once the fragment or
     * its layoutCore is gone.
     */
    private static class ChapterChangeListener implements IdeaManager.IdeaChangeListener {
        private WeakReference<BookBrowserFragment> fragmentRef;

        public ChapterChangeListener(BookBrowserFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChaptersChanged(boolean addOrDel, ArrayList<Integer> chapters) {
            if(fragmentRef != null && fragmentRef.get() != null
                    && fragmentRef.get().layoutCore != null) {
                int currChapter = fragmentRef.get().currentChapterId;
                // The int is boxed to an Integer, so contains compares by value. Only a change
                // touching the chapter on screen triggers a re-layout and redraw.
                if(chapters.contains(currChapter)) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                    fragmentRef.get().scheduleRefresh();
                }
            }
        }
    }

    /**
     * Reports failure code 2, then finishes the hosting activity. getActivity() must still be
     * attached when cancel fires.
     */
    class BookCancelListener implements APP.CancelListener {
        @Override
        public void onCancel(Object obj) {
            failOpenWithCode(2);
            getActivity().finish();
        }
    }

    public interface IdeaListCallback {
        public void onIdeasLoaded(ListView header, ArrayList<IdeaBean> items);
        public void onDataChanged();
    }

    // 获取数据失败的提示（显示到footer里面）
    private void showFooterFailure(ListView ideaList, View view, String failureTxt) {
        // 如果list中有footview
        if (ideaList.getFooterViewsCount() > 0) {
            view.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.GONE);
            TextView txtView = (TextView) view.findViewById(R.id.idea_list_view_foot_fail_txt);
            txtView.setVisibility(View.VISIBLE);
            txtView.setText(failureTxt);
        }
    }

    // 获取数据失败的提示（显示到footer里面），点击后重试
    private void showFooterRetry(ListView ideaList, final View view, final IdeaListCallback updateUIListener) {
        // 如果list中有footview
        if (ideaList.getFooterViewsCount() > 0) {
            view.findViewById(R.id.idea_list_view_foot_loading_img).setVisibility(View.INVISIBLE);

            TextView txtView = (TextView) view.findViewById(R.id.idea_list_view_foot_fail_txt);
            txtView.setVisibility(View.VISIBLE);

            txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateUIListener != null) {
                        // 通过回调重新获取数据
                        updateUIListener.onDataChanged();
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Every highlight action ends here, so the next action starts with no stored selection.
     */
    private void clearHighlightSelection() {
        bookHighLight = null;
        resetHighlightView(true);
    }

    /**
     * Pass false when the caller redraws the page itself.
     */
    private void resetHighlightView(boolean needUpdateScene) {
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();
        if(needUpdateScene) {
            scheduleRefresh();
        }
    }

    //发送错误反馈
    private void sendErrorFeedback(int errtype, String content) {
        // The body is key=value pairs joined by & and sent as UTF-8. chap is always 0.
        String bookName = book.getBookItem().mName;
        StringBuffer sb = new StringBuffer();
        sb.append("time=" + System.currentTimeMillis());    //当前时间
        String userid = Account.getInstance().getUserName();
        sb.append("&user=" + userid);
        sb.append("&book=" + bookName);
        sb.append("&bookid="+book.getBookItem().mBookID);
        sb.append("&chap=0");
        sb.append("&type=" + errtype);
        sb.append("&message=" + content);
        HttpChannel findErrHttpChannel = new HttpChannel();
        findErrHttpChannel.setHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int msgType, Object obj) {
                switch (msgType) {
                    case 0:
                        APP.showToast(R.string.feedback_false);
                        break;
                    case 5:
                        String returndata = (String) obj;
                        // Any reply containing "ok", in any case, counts as success. Message type
                        // 0 and any other reply show the failure toast.
                        if (returndata.toLowerCase().indexOf("ok") >= 0) {
                            APP.showToast(R.string.feedback_ok);
                        } else {
                            APP.showToast(R.string.feedback_false);
                        }
                        break;
                }
            }
        });
        try {
            findErrHttpChannel.post(URL.appendURLParam(URL.URL_FIND_ERROR), sb.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LOG.E("ireader2", "findErrHttpChannel getBytes error");
        }
        // The selection is cleared as soon as the request is queued, whatever the result.
        clearHighlightSelection();
    }

    private void copyHighlightText() {
        String content = null;
        // A stored highlight's summary wins over the live selection.
        if (bookHighLight != null) {
            content = bookHighLight.summary;
        } else {
            content = layoutCore.getHighlightContent(-1, 0);
        }
        boolean simpleMode = ConfigMgr.getInstance().getReadConfig().mLanguage;
        // When mLanguage is set, text is converted with mode 1 before copying. The summary for the
        // idea dialog follows the same rule.
        if (simpleMode)
            content = core.convertStrFanJian(content, 1);
        try {
            ClipboardManager cmb = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(content);
            APP.showToast(getResources().getString(R.string.content_copy));
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        clearHighlightSelection();
    }

    /**
     * With nothing selected, a highlight is first created from the current selection in the saved
     * colour (default -36352). Its id is kept in lastTouchTime for saveIdeaNote.
     */
    private void addOrEditIdea() {
        long id;
        if (bookHighLight == null) {
            int mColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            // 没有选中的划线时先新建一条
            lastTouchTime = book.addHighlight(null, mColor);
            id = lastTouchTime;
        } else {
            id = bookHighLight.id;
        }
        TaskMgr.getInstance().addFeatureTask(16);
        // Re-read from the database so the dialog shows the stored summary and remark.
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(id);
        // Not clearHighlightSelection: bookHighLight must survive until the dialog submits.
        resetHighlightView(true);

        if(bookHighLight != null || lastTouchTime > 0){
            final String remark = bookHighLight.remark;
            String summary = bookHighLight.summary;
            boolean simpleMode = ConfigMgr.getInstance().getReadConfig().mLanguage;
            if(simpleMode && !TextUtils.isEmpty(summary)){
                summary = core.convertStrFanJian(summary, 1);
            }
            // The state before editing is captured here; saveIdeaNote compares against it to
            // choose add, update or delete.
            final boolean initRemarkEmpty = TextUtils.isEmpty(remark);
            String onlySelf;
            // A new idea takes its privacy default from the read config; an existing one keeps its
            // own flag.
            if(TextUtils.isEmpty(remark) || bookHighLight == null){
                onlySelf = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself?"1":"0";
            }else{
                onlySelf = bookHighLight.isPrivate()?"1":"0";
            }
            final boolean mOnlyShowSelfCopy = TextUtils.equals(onlySelf,"1");
            String canAddToCircle = "0";
            // Adding to the circle is offered only for books with a positive mBookID.
            if(book != null && book.getBookItem() != null && book.getBookItem().mBookID > 0){
                canAddToCircle = "1";
            }
            Bundle data = IdeaDialog.buildArguments(summary, remark, mOnlyShowSelfCopy, "1".equals(canAddToCircle));
            addIdeaInfo(data);
            ideaDialog = new IdeaDialog(getActivity(), new IdeaDialog.IdeaDialogListener() {
                @Override
                public void onSubmit(String idea, String digest, boolean onlyForself) {
                    saveIdeaNote(idea, onlyForself, remark, mOnlyShowSelfCopy, initRemarkEmpty);
                    //想法流程，其中onlyForself为进行修改后的真实值
                    saveIdeaText(idea, digest, onlyForself);
                    // isFirstLoad was just set by saveIdeaText, so type records whether this
                    // submission had idea text.
                    ArrayMap<String, String> eventMap = new ArrayMap<>();
                    eventMap.put("bid", getBookIdStr());
                    eventMap.put("cid", String.valueOf(getCurrentChapterId()));
                    eventMap.put("type", isFirstLoad ? "shuzhai" : "xiangfa");
                    eventMap.put("scope", onlyForself ? "private" : "all");
                    BEvent.event("cpl_xiangfa", eventMap);
                }
            },data);
            ideaDialog.show();
        } else {
            APP.showToast(R.string.add_bookNote_isExist);
        }
    }

    /**
     * An empty idea sets isFirstLoad back to true, the excerpt state.
     */
    private void saveIdeaText(String idea, String digest, boolean onlyForSelf) {
        this.bookFilePath = digest;
        bookName2 = idea;
        isFirstLoad = TextUtils.isEmpty(bookName2) ? true : false;
    }

    /**
     * Does nothing when both the new idea and the old remark are empty. Also does nothing when the
     * text and privacy are both unchanged. An emptied idea with an old remark still goes through,
     * as a removal.
     */
    private void saveIdeaNote(String idea, boolean onlyForSelf, String remark, boolean mOnlyShowSelfCopy, boolean initRemarkEmpty) {
        //书摘不做处理.如果想法没有变化也不做处理
        if(!TextUtils.isEmpty(idea) || !TextUtils.isEmpty(remark)){
            if(TextUtils.isEmpty(idea) ||(!idea.equals(remark) || mOnlyShowSelfCopy!=onlyForSelf)){
                final boolean ideaEmpty = TextUtils.isEmpty(idea);

                if(!TextUtils.isEmpty(idea)) {
                    BEvent.event("ps_note01");
                }
                // addOrEditIdea may have created the row; lastTouchTime holds its id so it can be
                // reloaded here.
                if(bookHighLight == null){
                    bookHighLight= DBAdapter.getInstance().queryHighLightByKeyID(lastTouchTime);
                }

                if (bookHighLight != null && bookHighLight.mIdea != null) {
                    bookHighLight.mIdea.noteType = onlyForSelf?1:2;
                    bookHighLight.unique = BookUniqueHelper.getMarkUnique(BookUniqueHelper.getBookUnique(book.getBookItem()), bookHighLight.positionS, bookHighLight.positionE);
                    // A chapterId of 0 means the idea has no position yet. The chapter index is
                    // stored 1-based, so core index 4 becomes 5. The fallback chapter name uses
                    // the same 1-based number.
                    if (bookHighLight.mIdea.chapterId == 0) {
                        bookHighLight.mIdea.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
                        bookHighLight.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
                        bookHighLight.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
                        bookHighLight.mIdea.notesId = bookHighLight.id;
                        bookHighLight.mIdea.chapterName = TextUtils.isEmpty(layoutCore.getChapterNameCur()) ? String.format(APP.getString(R.string.idea_from_chapter), layoutCore.getChapIndexCur() + 1) : layoutCore.getChapterNameCur();
                        ideaManager.addIdea(bookHighLight);
                    }
                }
                book.saveHighlightRemark(bookHighLight, idea);

                // && binds tighter than ||, so this branch runs when the new idea is public, or
                // when it was public before and both the old and new text are non-empty. Every
                // other case inserts the idea as new.
                if (!mOnlyShowSelfCopy && !TextUtils.isEmpty(idea) && !initRemarkEmpty || !onlyForSelf) {
                    // Clearing the text deletes the idea only if there was text before. Others are
                    // notified only if it was public.
                    if (TextUtils.isEmpty(idea)) {
                        if (!initRemarkEmpty) {
                            ideaManager.deleteIdea(bookHighLight);//删除idea
                            if(!mOnlyShowSelfCopy){
                                ideaManager.notifyIdeaChanged(bookHighLight, false);
                            }
                        }
                    }else if(!onlyForSelf){
                        // Counts as an add when text is written for the first time or a private
                        // idea turns public. updateIdea receives the inverse.
                        boolean add ;
                        if((initRemarkEmpty && !ideaEmpty) || mOnlyShowSelfCopy){
                            add = true;
                        }else{
                            add = false;
                        }
                        ideaManager.updateIdea(bookHighLight,!add,null);//更新idea数据
                    } else {
                        // Reached only with onlyForSelf true through the first clause above, so
                        // idea and old remark are both non-empty. The flag passed here is then
                        // always true, and the notify below always runs.
                        ideaManager.updateIdea(bookHighLight, ideaEmpty == initRemarkEmpty, null);//更新idea数据
                        if(!ideaEmpty){
                            ideaManager.notifyIdeaChanged(bookHighLight, false);
                        }
                    }
                } else {
                    ideaManager.addIdea(bookHighLight);//插入idea数据
                }
                // After saving, the selection is dropped, the page redrawn and window 900000002
                // dismissed.
                clearHighlightSelection();
                scheduleRefresh();
                mControl.dissmiss(900000002);
                showCircleGuide(onlyForSelf);
            }
        }
    }

    /**
     * Runs only for public ideas. It bumps a per-book counter keyed by mBookID on every call.
     */
    private void showCircleGuide(boolean onlyForSelf){
        if(!onlyForSelf){
            int currCount = SPHelper.getInstance().getInt("circle_recent_count" + book.getBookItem().mBookID, 0);
            SPHelper.getInstance().setInt("circle_recent_count" + book.getBookItem().mBookID, ++currCount);
            if (mControl.hasShowMenu()) {
                if (guideHelper == null) {
                    guideHelper = new GuideHelper();
                }
                guideHelper.show(getActivity(), contentLayout, "guide_idea_circel_communication");
            } else {
                // With the menu closed, it is opened first and the guide is shown 300 ms later,
                // after the menu has appeared.
                if (GuideHelper2.needShow("guide_idea_circel_communication",1001)) {
                    showReadMenu();
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (guideHelper == null) {
                                guideHelper = new GuideHelper();
                            }
                            guideHelper.show(getActivity(), contentLayout, "guide_idea_circel_communication");
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * The selection is cleared before the network check. With no network (type -1) only a toast is
     * shown.
     */
    private void shareNote(String summary, String message, int type) {
        clearHighlightSelection();
        int net = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        if(net == -1){
            APP.showToast(R.string.share_note_network_disconnect_tips);
        }else {
            // This local shadows the field; this.book still refers to the ReadBook.
            BookItem book = this.book.getBookItem();
            MessageReqNote note = new MessageReqNote(getString(R.string.share_note_remark), summary, message, ShareUtil.getPosReading(), ShareUtil.getTypeNote(), "");
            note.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
            note.mBookName = book.mName;
            note.mAuthor = StringUtil.isEmpty(book.mAuthor) ? "" : book.mAuthor;
            note.isHideEdit = false;
            note.mIconPath = PATH.getBookCoverPath(book.mFile);
            note.mBookId = getBookIdStr();
            note.mChapterId = String.valueOf(getCurrentChapterId());
            note.mImageURL = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + this.book.getBookItem().mBookID);
            note.mNoteType = type;
            // Failures building the analytics JSON are ignored, and the share still proceeds.
            try {
                JSONObject tmp1 = new JSONObject();
                tmp1.put("pos", ShareUtil.getPosReading());
                BEvent.event("share", tmp1.toString());
            } catch (Exception e) {
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("id", String.valueOf(book.mBookID));
                obj.put("remark", !StringUtil.isEmpty(message));
                note.add(obj.toString());
            } catch (Exception e) {
            }
            // Two click events are logged per share, the second always naming style 0.
            EventMapData event = new EventMapData();
            event.page_type = "reading";
            event.page_name = this.getBookName();
            event.page_key = bookId;
            event.cli_res_type = "line_share";
            Util.clickEvent(event);
            EventMapData event2 = new EventMapData();
            event2.page_type = "reading";
            event2.page_name = this.getBookName();
            event2.page_key = bookId;
            event2.cli_res_type = "line_theme";
            event2.cli_res_id = String.valueOf(0);
            event2.cli_res_name = "style-0";
            Util.clickEvent(event2);
            Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, note, new ShareStatus());
        }
    }

    /**
     * Acts only when no stored highlight is selected. A negative id means the add failed; the
     * colour event is sent only on success, but the task is always added.
     */
    private void addDefaultHighlight() {
        if (bookHighLight == null) {
            int mColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            long res = book.addHighlight(null, mColor);
            TaskMgr.getInstance().addFeatureTask(16);
            if (res < 0)// 添加划线失败
                APP.showToast(R.string.add_bookNote_isExist);
            else {
                ArrayMap<String, String> map = new ArrayMap<String, String>();
                map.put("color", String.valueOf(mColor));
                map.put("tg", "pan");
                BEvent.event("ps_color", map);
            }
            clearHighlightSelection();
        }
    }

    /**
     * A stored highlight is removed locally and its mark unique is synced with 2, but only when
     * the book unique is not blank. Otherwise only the live selection is removed.
     */
    private void deleteHighlight() {
        if (bookHighLight != null) {
            book.removeHighlight(bookHighLight);
            if(bookHighLight != null){
                String unique = BookUniqueHelper.getBookUnique(book.getBookItem());
                if(!StringUtil.isBlank(unique)) {
                    String uni = BookUniqueHelper.getMarkUnique(unique, bookHighLight.positionS, bookHighLight.positionE);

                    ArrayList<String> uniques = new ArrayList<String>();
                    uniques.add(uni);
                    BookMarkManager.getInstance().syncMarks(2, unique, uniques);
                }
                bookHighLight = null;
            }
        } else {
            book.removeSelectedHighlight();
        }
        clearHighlightSelection();
    }

    /**
     * Falls back to "0" without a book item; getBookName gives "" and getBookIntId gives 0.
     */
    public String getBookIdStr() {
        return book != null && book.getBookItem() != null? String.valueOf(book.getBookItem().mBookID) : "0";
    }

    public String getBookName() {
        return book != null && book.getBookItem() != null? book.getBookItem().mName : "";
    }
    private int getBookIntId() {
        return book != null && book.getBookItem() != null? book.getBookItem().mBookID : 0;
    }

    private void setHighlightColor(int bgColor) {
        updateHighlightColor(bgColor, true);
    }

    private void applyHighlightColor(int mColor, boolean withColorEvent) {
        updateHighlightColor(mColor, withColorEvent);
    }

    /**
     * The colour is saved as the default for later highlights, even when recolouring an existing
     * one.
     */
    private void updateHighlightColor(int mColor, boolean withColorEvent) {
        SPHelper.getInstance().setInt("HighlightColor", mColor);
        if (highLighter != null)
            highLighter.setSelectColor(mColor);
        if (bookHighLight != null) {
            book.changeHighlightColor(bookHighLight, mColor);
            // The same type is passed as both old and new, so only the colour changes for this
            // item.
            layoutCore.editHighlightItem(bookHighLight.id, bookHighLight.getType(), bookHighLight.getType());
            layoutCore.onRefreshPage(false);
            ideaManager.updateIdeaStyle(bookHighLight);
            clearHighlightSelection();
        } else {
            // With nothing stored, picking a colour creates a new highlight from the selection.
            long hid = book.addHighlight(null, mColor);
            if (hid < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            clearHighlightSelection();
        }
        // setHighlightColor always sends the event and task; applyHighlightColor lets the caller
        // skip them.
        if (withColorEvent) {
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("color", String.valueOf(mColor));
            BEvent.event("ps_color", map);
            TaskMgr.getInstance().addFeatureTask(16);
        }

    }

    private void handleResourcePath(String coreResPath, boolean isRecyle, boolean share) {

    }

}
