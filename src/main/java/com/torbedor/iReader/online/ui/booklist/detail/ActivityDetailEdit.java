/*
 * Shows a book list's detail page to its owner and lets the owner edit it: the list's name and
 * introduction, one book's own introduction, whether others may add books, and whether the list is
 * public. loadData sends a detail request, and its callback parses the JSON into Detail and then
 * redraws the header and the book list on the UI thread. Edits open a WindowBookListEdit under one
 * window id, and the change is sent through updateBookList or updateSetting. The setting toggles
 * write the new value into Detail first and put the old value back when the request fails. The
 * static flags isDataChanged and isResultChanged, together with changeCount, decide in finish
 * which result goes back to the caller.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.Entrance.BookListAddEntrance;
import com.torbedor.iReader.Entrance.BookListCommentEntrance;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideHelper;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.base.PopupViewFactory;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;
import com.torbedor.iReader.ui.window.WindowBookListEdit;
import com.torbedor.net.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import playentry.ToolbarHelper;

/**
 * 书单详情页面（编辑）
 */
public class ActivityDetailEdit extends AbsActivityDetail {

    // 详情状态
    public enum Status {
        /**
         * STATUS_NORMAR is the starting value of status and the value resetToNormalStatus
         * restores; nothing in this class assigns STATUS_EDIT.
         */
        STATUS_EDIT, STATUS_NORMAR
    }

    // 详情进入状态
    public static final String EDIT_DETAIL_SHOW_KEY = "editDetailShow";

    private static final int popMinWidth = Util.dipToPixel2(APP.getAppContext(), 100);

    // 书单详情是否发生变化
    public static boolean isDataChanged = false;
    // 返回结果是否发生变化
    public static boolean isResultChanged = false;

    // header 中的收藏数
    protected TextView collectNumView;
    // header 中的评论数
    protected TextView commentNumView;
    // header 中的点赞数
    protected TextView likeNumView;

    // 评论入口
    private LinearLayout commentLayout;
    // 书单名称
    private EditText nameEditText;
    // 书单介绍
    private EditText introduceEditText;
    // 添加书籍按钮
    private TextView addBookView;
    // 是否公开开关
    private ImageView publicSwitchView;

    // 更多菜单项
    private ImageMenu moreMenu;

    // 引导
    private GuideHelper guideHelper;

    // 标题栏有声图标
    private PlayTrendsView playTrendsView;

    // 当前状态
    public Status status = Status.STATUS_NORMAR;
    // 设置是否公开的次数，次数为奇数时在退出时返回公开状态
    private int changeCount;
    // 书单名称
    private String bookListName;

    public ActivityDetailEdit() {
        changeCount = 0;
    }

    /**
     * Only msgType 5 with a non-null body is handled; any other event leaves the page as it was,
     * with no refresh and no error shown. parseDetailData runs on whichever thread delivers the
     * event, while refreshDetailView posts its view work to the UI thread.
     */
    private ResponseListener detailCallback = new ResponseListener() {
        @Override
        public void onHttpEvent(int msgType, Object obj) {
            switch (msgType) {
                case 5:
                    if (obj != null) {
                        String dataResponse = (String) obj;
                        parseDetailData(dataResponse);
                        refreshDetailView();
                    }
                    break;
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    /**
     * New intents are ignored, so delivering one to this instance keeps the current list and does
     * not read a new bookListId.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    public Status getStatus() {
        return status;
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.booklist_detail_edit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isResultChanged = false;
        // The id and name are read before super.onCreate, so they are already set when the base
        // class setup runs.
        Intent intent = getIntent();
        bookListId = intent.getStringExtra("bookListId");
        bookListName = intent.getStringExtra("bookListName");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        commentLayout.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
        introduceView.setOnClickListener(clickListener);
        replenishView.setOnClickListener(clickListener);
        publicSwitchView.setOnClickListener(clickListener);
        addBookView.setOnClickListener(clickListener);
        // 设置输入框限制
        Util.limitInputLength(nameEditText, 15);
        Util.limitInputLength(introduceEditText, 1000);

        // While a finger is down, the parent is told not to intercept touches, so a drag scrolls
        // the text inside this box instead of the surrounding list. On release, interception is
        // allowed again. Returning false lets the box still handle the event itself.
        introduceEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });
        // Hides the soft keyboard each time the list stops scrolling, so an open keyboard does not
        // stay over the rows.
        listView.setIOnScrollIdleListener(new ViewLoadMore.OnScrollIdleListener() {
            @Override
            public void onScrollIdle() {
                UiUtil.hideVirtualKeyboard(APP.getAppContext(), listView);
            }
        });
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        // Every header widget below is looked up in this inflated layout, including inherited
        // fields such as nameView, tagView and timeView.
        headerView = View.inflate(APP.getAppContext(), R.layout.booklist_detail_edit_head, null);

        collectNumView = (TextView) headerView.findViewById(R.id.booklist_collect_num_tv);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment);
        commentNumView = (TextView) headerView.findViewById(R.id.booklist_comment_num_tv);
        likeNumView = (TextView) headerView.findViewById(R.id.booklist_like_num_tv);
        tagView = (TextView) headerView.findViewById(R.id.booklist_tag_tv);
        userNameView = (TextView) headerView.findViewById(R.id.booklist_username_tv);
        userLevelView = (TextView) headerView.findViewById(R.id.booklist_user_level_tv);
        nameView = (TextView) headerView.findViewById(R.id.booklist_name_tv);
        introduceView = (TextView) headerView.findViewById(R.id.booklist_intruduce_tv);
        askView = (TextView) headerView.findViewById(R.id.ask_booklist_tv);
        timeView = (TextView) headerView.findViewById(R.id.booklist_time_tv);
        addBookView = (TextView) headerView.findViewById(R.id.add_book);
        publicSwitchView = (ImageView) headerView.findViewById(R.id.booklist_switch_iv);
        nameEditText = (EditText) headerView.findViewById(R.id.booklist_name_etv);
        introduceEditText = (EditText) headerView.findViewById(R.id.booklist_intruduce_etv);

        // The header is attached before any adapter is set. The list starts with no adapter, and
        // refreshDetailView installs one once books arrive.
        listView.addHeaderView(headerView);
        // Starts with the closed replenish icon until a loaded detail says otherwise.
        setTopDrawable(R.drawable.booklist_replenish_close);
        listView.setAdapter(null);
    }

    /**
     * Switches the add-book button between enabled and disabled, with text colour and background
     * changing to match the state.
     */
    private void setAddBookEnabled(boolean isEnable) {
        if (isEnable) {
            addBookView.setEnabled(true);
            addBookView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
            addBookView.setBackgroundResource(R.drawable.booklist_add_book_selector);
        } else {
            addBookView.setEnabled(false);
            addBookView.setTextColor(APP.getResources().getColor(R.color.color_dark_text_disable));
            addBookView.setBackgroundResource(R.drawable.booklist_add_book_unalbe);
        }
    }

    /**
     * 设置补充开关上方的图标
     *
     * @param drawableResId
     */
    private void setTopDrawable(int drawableResId) {
        // The bitmap is fetched by resource id through VolleyLoader and drawn at 20 dp square, for
        // example 60 px at density 3. The text is replaced by three spaces, so the view shows the
        // icon in the top compound slot with no label.
        Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), drawableResId);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        int size = Util.dipToPixel2(getApplicationContext(), 20);
        drawable.setBounds(0, 0, size, size);
        replenishView.setGravity(Gravity.CENTER_VERTICAL);
        replenishView.setText("   ");
        replenishView.setCompoundDrawables(null, drawable, null, null);
    }

    private void parseDetailData(String response) {
        // Detail is cleared first, so a JSONException or a non-empty msg leaves it null, and
        // refreshDetailView then shows the empty view.
        Detail = null;
        try {
            JSONObject data = new JSONObject(response);
            String msg = data.getString("msg");
            // The body is read only in this branch. getString throws when msg is missing, and that
            // lands in the catch below.
            if ("".equalsIgnoreCase(msg)) {

                data = data.getJSONObject("body");
                Detail = BookListParser.parseBookListDetail(data);
                if (Detail != null) {
                    // 书单中书籍数量
                    totalBookCount = Detail.mBeanUpdate.mTotalBookCount;
                    JSONArray array = data.getJSONArray("books");
                    Detail.mDetailBookList = BookListParser.parseBooks(array);
                    // data is reassigned to the nested addition_books object, which holds both the
                    // replenish total and an inner array under the same key.
                    data = data.getJSONObject("addition_books");
                    // optInt gives 0 when total is absent, whereas a missing array makes
                    // getJSONArray throw. In that case Detail stays non-null with only the parts
                    // parsed so far.
                    Detail.mBeanUpdate.mTotalRepNum = data.optInt("total");
                    array = data.getJSONArray("addition_books");
                    Detail.mReplenishBookList = BookListParser.parseReplenishBooks(array);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void refreshDetailView() {
        // All view changes are posted to the UI thread because the detail callback may deliver the
        // response on another thread.
        runOnUiThread(new Runnable() {

            @SuppressLint("")
            @Override
            public void run() {
                if (Detail == null) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    // mType 2 shows the ask view and mType 1 hides it; any other value leaves it
                    // as it was.
                    if (2 == Detail.mType) {
                        askView.setVisibility(View.VISIBLE);
                    } else if (1 == Detail.mType) {
                        askView.setVisibility(View.GONE);
                    }
                    // loadCount goes up once for each refresh that had a parsed detail.
                    loadCount++;
                    if (Detail.mDetailBookList != null && Detail.mDetailBookList.size() > 0) {
                        updateBookCount(Detail.mDetailBookList.size());
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is built on every refresh from the freshly parsed list.
                        // The load-more listener is attached only when there are books.
                        adapter = new BookListAdapter(null, Detail.mDetailBookList, ActivityDetailEdit.this, true,
                                bookListId);
                        adapter.setType(Detail.mType);
                        listView.setILoadMoreListener(loadMoreListener);
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        // With no books the count is set to 0, but the list's visibility and any
                        // earlier adapter are left unchanged.
                        updateBookCount(0);
                    }

                    String time = BookListUtil.formatTime(String.valueOf(Detail.mCreateTime));
                    timeView.setText(time);
                    tagView.setText(APP.getString(R.string.booklist_detail_tag) + Detail.mTag);
                    collectNumView.setText(Detail.mFavNum + "");
                    commentNumView.setText(Detail.mCommentNum + "");
                    likeNumView.setText(Detail.mLikeNum + "");
                    nameView.setText(Detail.mBeanUpdate.mName);
                    String describe = Detail.mBeanUpdate.mDescription;
                    setDescription(describe);
                    // mCanAdd equal to yes, in any letter case, selects the open icon. Every other
                    // value, including an empty or null one, shows the closed icon.
                    if ("yes".equalsIgnoreCase(Detail.mBeanUpdate.mCanAdd)) {
                        setTopDrawable(R.drawable.booklist_replenish_open);
                    } else {
                        setTopDrawable(R.drawable.booklist_replenish_close);
                    }
                    // Only public, in any letter case, counts as public, and the more menu is
                    // shown only for public lists. When moreMenu or its view is null, only the
                    // switch icon changes.
                    if ("public".equalsIgnoreCase(Detail.mBeanUpdate.mIsPublic)) {
                        if (moreMenu != null && moreMenu.getMenuView() != null) {
                            moreMenu.getMenuView().setVisibility(View.VISIBLE);
                        }
                        publicSwitchView.setImageResource(R.drawable.booklist_switch_icon_visible);
                    } else {
                        if (moreMenu != null && moreMenu.getMenuView() != null) {
                            moreMenu.getMenuView().setVisibility(View.GONE);
                        }
                        publicSwitchView.setImageResource(R.drawable.booklist_switch_icon_invisible);
                    }
                }
            }
        });
    }

    /**
     * 设置简介（超过3行时截取并加...）
     *
     * @param describe
     */
    private void setDescription(String describe) {
        // An empty or null description shows the add-description prompt in the accent colour
        // instead. That prompt text is also subject to the three-line cut below.
        if (TextUtils.isEmpty(describe)) {
            introduceView.setText(APP.getString(R.string.booklist_detail_add_description));
            introduceView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
        } else {
            introduceView.setText(describe);
            introduceView.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        }
        ViewTreeObserver vto = introduceView.getViewTreeObserver();
        // Line counts are known only after layout, so the cut happens in a one-time layout
        // listener that removes itself first, and each call adds a fresh listener. Example: with 5
        // lines and the third line ending at offset 60, the text becomes characters 0 to 58
        // followed by three dots.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = introduceView.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                if (introduceView.getLineCount() > 3) {
                    int lineEndIndex = introduceView.getLayout().getLineEnd(2);
                    String text = introduceView.getText().subSequence(0, lineEndIndex - 1) + "...";
                    introduceView.setText(text);
                }
            }
        });
    }

    /**
     * Does nothing until a detail has loaded. Gesture handling is turned off while the window is
     * open and turned back on by dismissEditWindow or dismissEditWindowOnUi.
     */
    private void showEditDialog() {
        if (Detail != null) {
            setGuestureEnable(false);
            final WindowBookListEdit windowBookListEdit = new WindowBookListEdit(this);
            // Type 1 is the list name and introduction editor, and showBookIntroEdit uses type 2.
            // Each completion listener checks the type before acting.
            windowBookListEdit.setCurrentType(1);
            // The name is taken from what the header shows, while the introduction comes from
            // Detail, so the placeholder prompt is never copied into the editor.
            if (nameView.getText() != null) {
                String text = nameView.getText().toString();
                windowBookListEdit.setBookListName(text);
            }
            String content = Detail.mBeanUpdate.mDescription;
            if (TextUtils.isEmpty(content)) {
                windowBookListEdit.setIntruduce("");
            } else {
                windowBookListEdit.setIntruduce(content);
            }

            windowBookListEdit.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {
                @Override
                public void onClickComplete(com.torbedor.iReader.ui.window.WindowBookListEdit.Content content) {
                    if (windowBookListEdit.getCurrentType() == 1) {
                        WindowBookListEdit.BookListContent bookListContent = (WindowBookListEdit.BookListContent) content;
                        String name = bookListContent.name;
                        // A name that is empty after trimming is refused with a toast, and the
                        // window stays open. Otherwise the untrimmed name is sent.
                        if (TextUtils.isEmpty(name.trim())) {
                            APP.showToast(APP.getString(R.string.booklist_detail_name_is_empty));
                        } else {
                            updateBookList(bookListContent.name, bookListContent.description);
                        }
                    }

                }

                @Override
                public void onClickCancel() {
                    dismissEditWindow();
                }

            });

            // 900000010 is the id this class uses for the edit window in every show, dismiss,
            // isShowing and getWindow call.
            mControl.show(900000010, windowBookListEdit);

        }
    }

    @Override
    protected String getLoadFlag() {
        return "true";
    }

    @Override
    protected void loadData() {
        // The request object is created once and reused, for example when the empty view triggers
        // a retry.
        if (bookListRequest == null) {
            bookListRequest = new BookListRequest();
        }
        bookListRequest.requestDetail(bookListId, "true", detailCallback);
    }

    /**
     * Redraws the existing rows without rebuilding the adapter. Before a refresh that had books
     * there is no adapter, and nothing happens.
     */
    public void refreshBookList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the caller's thread, unlike dismissEditWindowOnUi; both cancel callbacks use this
     * version.
     */
    private void dismissEditWindow() {
        setGuestureEnable(true);
        mControl.dissmiss(900000010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 添加书籍返回
        if (requestCode == 4358) {
            isDataChanged = true;
            isResultChanged = true;

            onBookAdded();

            // The toolbar is rebuilt after onBookAdded has run.
            initToolbar();
        }
    }

    // 是否正在提交书单信息
    private boolean isRequesting = false;

    /**
     * @param bookListName 书单名字
     * @param description  书单描述
     */
    private void updateBookList(String bookListName, String description) {
        // Both an update already running and a tap repeated within BookListUtil's interval drop
        // the call without feedback.
        if (isRequesting || BookListUtil.isRepeatClick()) {
            return;
        }

        if (Detail == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        isRequesting = true;
        BookListRequest request = new BookListRequest();

        String bName = null;
        String bDesc = null;

        // Only fields that differ from Detail are sent, and an unchanged field goes as null. For
        // example, keeping the name and editing the introduction sends a null name and the new
        // introduction.
        if (!Detail.mBeanUpdate.mName.equals(bookListName)) {
            bName = bookListName;
        }

        if (!Detail.mBeanUpdate.mDescription.equals(description)) {
            bDesc = description;
        }
        request.updateInfo(bName, bDesc, Detail, new ResponseListener() {

            @Override
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 5:
                        try {
                            if (obj != null) {
                                String dataResponse = (String) obj;
                                JSONObject data = new JSONObject(dataResponse);
                                int code = data.getInt("code");
                                // Code 0 applies the new values on the UI thread, and isRequesting
                                // is cleared there only after onUpdateSuccess has run. Execution
                                // then reaches the dismiss after the try block.
                                if (code == 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUpdateSuccess(bookListName, description);
                                            isRequesting = false;
                                        }
                                    });

                                } else {
                                    // Any other code keeps the window open: the method returns
                                    // before dismissEditWindowOnUi, so the prompts set below stay
                                    // visible and the user can correct the text.
                                    final String msg = data.getString("msg");
                                    isRequesting = false;
                                    WindowBookListEdit window = (WindowBookListEdit) mControl.getWindow(900000010);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // 31213 shows msg under the title, 31214 and 31216
                                            // show it under the content, and 31215 shows it under
                                            // both. Any other code only shows msg as a toast.
                                            if (code == 31213) {
                                                window.getTitlefilterPromptTv().setVisibility(View.VISIBLE);
                                                window.getTitlefilterPromptTv().setText(msg);
                                            } else if (code == 31214) {
                                                window.getContentfilterPromptTv().setVisibility(View.VISIBLE);
                                                window.getContentfilterPromptTv().setText(msg);
                                            } else if (code == 31215) {
                                                window.getContentfilterPromptTv().setVisibility(View.VISIBLE);
                                                window.getTitlefilterPromptTv().setVisibility(View.VISIBLE);
                                                window.getContentfilterPromptTv().setText(msg);
                                                window.getTitlefilterPromptTv().setText(msg);
                                            } else if (code == 31216) {
                                                window.getContentfilterPromptTv().setVisibility(View.VISIBLE);
                                                window.getContentfilterPromptTv().setText(msg);
                                            } else {
                                                APP.showToast(msg);
                                            }
                                        }
                                    });
                                    return;
                                }

                            } else {
                                // A null body clears the flag and reports failure, then falls
                                // through to the dismiss after the try block.
                                isRequesting = false;
                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                            }
                        } catch (Exception e) {
                            // Any exception, including a missing code field or a non-string body,
                            // closes the window and reports failure.
                            dismissEditWindowOnUi();
                            isRequesting = false;
                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                        }
                        dismissEditWindowOnUi();
                        break;
                    // msgType 0 reports failure and closes the window. Every other type closes the
                    // window without a message.
                    case 0:
                        isRequesting = false;
                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                        dismissEditWindowOnUi();
                        break;
                    default:
                        dismissEditWindowOnUi();
                        break;
                }
            }
        });
    }

    /**
     * 更新成功
     *
     * @param bookListName 名字
     * @param description  描述
     */
    private void onUpdateSuccess(String bookListName, String description) {
        // The adapter's updating flag is set for the redraw done by resetToNormalStatus. It is
        // cleared by a runnable posted to the handler, which runs on a later turn of the message
        // queue.
        isDataChanged = true;
        setAdapterUpdating(true);
        resetToNormalStatus();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setAdapterUpdating(false);
            }
        });
        // Detail is updated only after the server accepts the change, so a failed update leaves
        // the server's values in place.
        Detail.mBeanUpdate.mName = bookListName;
        Detail.mBeanUpdate.mDescription = description;
        // setDescription applies the placeholder and the three-line cut again to the new text.
        nameView.setText(bookListName);
        setDescription(description);
        APP.showToast(APP.getString(R.string.booklist_detail_update_sucess));
    }

    @Override
    protected void onViewClick(View v) {
        // Opens the replenish screen only when a detail is loaded and both the id and the name
        // from the intent are present; otherwise it shows a network-error toast.
        if (v == addEntranceView) {
            if (Detail == null || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(bookListName)) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            BookListAddEntrance.openReplenishBooks(APP.getCurrActivity(), Detail.mBeanUpdate.mTotalRepNum, bookListId, bookListName, Detail.mBeanUpdate.mCanAdd);
        } else if (v == nameView || v == introduceView) {
            showEditDialog();
        } else if (v == commentLayout) {
            if (Detail == null || TextUtils.isEmpty(bookListId)) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            BookListCommentEntrance.openComment(this, bookListId, Detail.mBeanUpdate.mName, Detail.mBeanUpdate.mCanAdd);
        } else if (v == emptyView) {
            // When getNetType returns -1, a no-network toast is shown instead of a retry.
            if (DeviceInfor.getNetType(APP.getAppContext()) == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
            } else {
                loadData();
            }
        } else if (v == publicSwitchView) {
            // Both switches share one popup builder: the first text is the close choice and the
            // second is the open choice.
            showSwitchPopup(publicSwitchView, APP.getString(R.string.booklist_detail_for_self), APP.getString(R.string.booklist_detail_for_all));
        } else if (v == replenishView) {
            showSwitchPopup(replenishView, APP.getString(R.string.booklist_detail_close), APP.getString(R.string.booklist_detail_open));
        } else if (v == addBookView) {
            // 4358 is the request code that onActivityResult checks when the add-book screen
            // returns.
            startAddBook(2, 4358);
        }

    }

    /**
     * 显示开关popup
     *
     * @param view
     */
    private void showSwitchPopup(final View view, String closeText, String openText) {
        // The width fits the longer of the two texts at 12 sp plus 15 dp of padding on each side,
        // but is never less than 100 dp. For example, at density 3 with texts of 90 and 120 px,
        // 120 plus 90 gives 210, so the 300 px minimum is used.
        Paint paint = new Paint();
        paint.setTextSize(Util.sp2px(APP.getAppContext(), 12.0F));
        float closeWidth = paint.measureText(closeText);
        float openWidth = paint.measureText(openText);
        float width = Math.max(closeWidth, openWidth);
        width = Math.max(Util.dipToPixel(APP.getAppContext(), 15.0F) * 2 + width, Util.dipToPixel(APP.getAppContext(), 100.0F));

        // A negative offset equal to the anchor's measured height puts the popup's top at the
        // anchor's top instead of below the anchor.
        int offsetY = -view.getMeasuredHeight();
        int layoutId;
        // The night layout is used when night mode is on in the reader's general config.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            layoutId = R.layout.booklist_detail_pop_switch_night;
        } else {
            layoutId = R.layout.booklist_detail_pop_switch;
        }
        final SwitchPopup pop = new SwitchPopup(PopupViewFactory.createView(IreaderApplication.getInstance(),
                layoutId), (int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setCloseText(closeText);
        pop.setOpenText(openText);
        pop.setOnPopupClickListener(new SwitchPopup.OnPopupClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first, whichever choice was tapped.
                pop.dismiss();
                if (v == pop.getOpenView()) { // 打开
                    // Taps repeated within BookListUtil's interval are ignored.
                    if (BookListUtil.isRepeatClick()) {
                        return;
                    }
                    // Opening replenish sends nothing when mCanAdd is already yes.
                    if (view == replenishView) {
                        if (Detail == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }
                        if ("yes".equalsIgnoreCase(Detail.mBeanUpdate.mCanAdd)) {
                            return;
                        }
                        // The new value is written into Detail before the request, so
                        // updateSetting receives it. canAdd keeps the old value, which is written
                        // back on a non-empty msg, a null body, an exception or msgType 0. A
                        // non-empty msg restores it without a toast. Only the icon change is
                        // posted to the UI thread.
                        final BeanDetail.BeanUpdate update = Detail.mBeanUpdate;
                        final String canAdd = update.mCanAdd;
                        Detail.mBeanUpdate.mCanAdd = "yes";
                        BookListRequest request = new BookListRequest();
                        request.updateSetting(Detail, new ResponseListener() {
                            @Override
                            public void onHttpEvent(int msgType, Object obj) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (obj != null) {
                                                String dataResponse = (String) obj;
                                                JSONObject data = new JSONObject(dataResponse);
                                                String msg = data.getString("msg");
                                                if ("".equalsIgnoreCase(msg)) {
                                                    isDataChanged = true;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_can_add));
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            setTopDrawable(R.drawable.booklist_replenish_open);
                                                        }
                                                    });
                                                } else {
                                                    update.mCanAdd = canAdd;
                                                }
                                            } else {
                                                update.mCanAdd = canAdd;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            update.mCanAdd = canAdd;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    case 0:
                                        update.mCanAdd = canAdd;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    } else if (view == publicSwitchView) {
                        if (Detail == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }
                        if ("public".equalsIgnoreCase(Detail.mBeanUpdate.mIsPublic)) {
                            return;
                        }
                        // Making the list public follows the same pattern: public is written first
                        // and the old value is restored on failure. Only a successful change
                        // increments changeCount.
                        final BeanDetail.BeanUpdate update = Detail.mBeanUpdate;
                        final String isPublic = update.mIsPublic;
                        Detail.mBeanUpdate.mIsPublic = "public";
                        BookListRequest request = new BookListRequest();
                        request.updateSetting(Detail, new ResponseListener() {
                            @Override
                            public void onHttpEvent(int msgType, Object obj) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (obj != null) {
                                                String dataResponse = (String) obj;
                                                JSONObject data = new JSONObject(dataResponse);
                                                String msg = data.getString("msg");
                                                if ("".equalsIgnoreCase(msg)) {
                                                    isDataChanged = true;
                                                    changeCount++;

                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_all_see));

                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The more menu follows the public state, as in
                                                            // refreshDetailView.
                                                            if (moreMenu != null && moreMenu.getMenuView() != null) {
                                                                moreMenu.getMenuView().setVisibility(View.VISIBLE);
                                                            }
                                                            publicSwitchView.setImageResource(R.drawable.booklist_switch_icon_visible);
                                                        }
                                                    });
                                                } else {
                                                    update.mIsPublic = isPublic;
                                                }
                                            } else {
                                                update.mIsPublic = isPublic;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            update.mIsPublic = isPublic;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    case 0:
                                        update.mIsPublic = isPublic;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    }
                } else if (v == pop.getCloseView()) { // 关闭
                    if (BookListUtil.isRepeatClick()) {
                        return;
                    }
                    // Closing replenish uses an empty mCanAdd as the closed value. A null or any
                    // other non-empty value is still sent as a change to empty.
                    if (view == replenishView) {
                        if (Detail == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }
                        if ("".equalsIgnoreCase(Detail.mBeanUpdate.mCanAdd)) {
                            return;
                        }
                        final BeanDetail.BeanUpdate update = Detail.mBeanUpdate;
                        final String canAdd = update.mCanAdd;
                        Detail.mBeanUpdate.mCanAdd = "";
                        BookListRequest request = new BookListRequest();
                        request.updateSetting(Detail, new ResponseListener() {
                            @Override
                            public void onHttpEvent(int msgType, Object obj) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (obj != null) {
                                                String dataResponse = (String) obj;
                                                JSONObject data = new JSONObject(dataResponse);
                                                String msg = data.getString("msg");
                                                if ("".equalsIgnoreCase(msg)) {
                                                    isDataChanged = true;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_can_not_add));
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            setTopDrawable(R.drawable.booklist_replenish_close);
                                                        }
                                                    });
                                                } else {
                                                    update.mCanAdd = canAdd;
                                                }
                                            } else {
                                                update.mCanAdd = canAdd;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            update.mCanAdd = canAdd;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    case 0:
                                        update.mCanAdd = canAdd;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    } else if (view == publicSwitchView) {
                        if (Detail == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }
                        // Making the list private sends the change whenever the current value is
                        // anything other than private, including null. Success increments
                        // changeCount, and failure restores the old value as above.
                        if ("private".equalsIgnoreCase(Detail.mBeanUpdate.mIsPublic)) {
                            return;
                        }
                        final BeanDetail.BeanUpdate update = Detail.mBeanUpdate;
                        final String isPublic = update.mIsPublic;
                        Detail.mBeanUpdate.mIsPublic = "private";
                        BookListRequest request = new BookListRequest();
                        request.updateSetting(Detail, new ResponseListener() {
                            @Override
                            public void onHttpEvent(int msgType, Object obj) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (obj != null) {
                                                String dataResponse = (String) obj;
                                                JSONObject data = new JSONObject(dataResponse);
                                                String msg = data.getString("msg");
                                                if ("".equalsIgnoreCase(msg)) {
                                                    isDataChanged = true;
                                                    changeCount++;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_self_see));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (moreMenu != null && moreMenu.getMenuView() != null) {
                                                                moreMenu.getMenuView().setVisibility(View.GONE);
                                                            }
                                                            publicSwitchView.setImageResource(R.drawable.booklist_switch_icon_invisible);
                                                        }
                                                    });
                                                } else {
                                                    update.mIsPublic = isPublic;
                                                }
                                            } else {
                                                update.mIsPublic = isPublic;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            update.mIsPublic = isPublic;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    case 0:
                                        update.mIsPublic = isPublic;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    }

                }
            }
        });

        // Any exception from showAsDropDown is dropped, and the tap then shows no popup.
        try{
            pop.showAsDropDown(view, 0, offsetY);
        }catch(Exception e){

        }
    }

    /**
     * The back key is always consumed here and sent to handleBackPress, the same path the toolbar
     * navigation button takes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    /**
     * Back first closes an open edit window; only a back press with no window open finishes the
     * page.
     */
    private void handleBackPress() {
        if (mControl != null && mControl.isShowing(900000010)) {
            dismissEditWindowOnUi();
            return;
        } else {
            finish(); // 退出书单详情界面
        }
    }

    private void dismissEditWindowOnUi() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setGuestureEnable(true);
                mControl.dissmiss(900000010);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A showing guide takes the back key first and is dismissed, so that key does not reach
     * onKeyDown. All other keys pass on unchanged.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (guideHelper != null) {
            boolean guide = guideHelper.isShowing();
            if (guide && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                guideHelper.dismiss();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Does nothing until refreshDetailView has created an adapter.
     */
    private void setAdapterUpdating(boolean isUpdate) {
        if (adapter != null) {
            adapter.setUpdating(isUpdate);
        }
    }

    /**
     * 重置状态
     */
    public void resetToNormalStatus() {
        // Returns the header to read-only display: text views shown, edit boxes hidden, add-book
        // enabled, and the menu and title restored. The rows are then redrawn with the adapter's
        // current updating flag.
        status = Status.STATUS_NORMAR;
        setAddBookEnabled(true);
        nameView.setVisibility(View.VISIBLE);
        nameEditText.setVisibility(View.GONE);
        introduceView.setVisibility(View.VISIBLE);
        introduceEditText.setVisibility(View.GONE);
        updateMenuVisibility();
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_edit));
        refreshBookList();
    }

    /**
     * With no detail, the menu is left as it is.
     */
    private void updateMenuVisibility() {
        if (Detail != null) {
            if ("public".equalsIgnoreCase(Detail.mBeanUpdate.mIsPublic)) {
                if (moreMenu != null && moreMenu.getMenuView() != null) {
                    moreMenu.getMenuView().setVisibility(View.VISIBLE);
                }
            } else {
                if (moreMenu != null && moreMenu.getMenuView() != null) {
                    moreMenu.getMenuView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 弹出书籍介绍编辑
     *
     * @param book
     */
    public void showBookIntroEdit(final BeanDetailBook book) {
        // The window opens as type 2 with the chosen book's current introduction.
        setGuestureEnable(false);
        final WindowBookListEdit windowBookListEdit = new WindowBookListEdit(this);
        windowBookListEdit.setIntruduce(book.mBookIntruduce);
        windowBookListEdit.setCurrentType(2);
        windowBookListEdit.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {
                                                         @Override
                                                         public void onClickComplete(WindowBookListEdit.Content content) {
                                                             if (windowBookListEdit.getCurrentType() == 2) {
                                                                 // Each list entry whose id equals the chosen book's
                                                                 // id marks that chosen book as edited and stores the
                                                                 // new text in its temp fields. The loop entries
                                                                 // themselves are not changed.
                                                                 for (AbsBeanDetail b : Detail.mDetailBookList) {
                                                                     if (book.mBookId.equals(b.mBookId)) {
                                                                         book.temp.edited = true;
                                                                         book.temp.description = content.description;
                                                                     }
                                                                 }
                                                                 // The list's own name and description are passed
                                                                 // unchanged, so both field diffs in updateBookList
                                                                 // come out null, and the request still receives
                                                                 // Detail.
                                                                 updateBookList(Detail.mBeanUpdate.mName, Detail.mBeanUpdate.mDescription);
                                                             }
                                                         }

                                                         @Override
                                                         public void onClickCancel() {
                                                             dismissEditWindow();
                                                         }
                                                     }
        );
        mControl.show(900000010, windowBookListEdit);
    }

    @Override
    public void finish() {

        // isResultChanged wins: after an add, the result is 4359 with no data. Otherwise an odd
        // changeCount returns 4361 with the current mIsPublic as canShare, and an even count sets
        // no result.
        if (isResultChanged) {
            setResult(4359);
        } else if (changeCount % 2 == 1 && Detail != null) {
            Intent itent = new Intent();
            itent.putExtra("canShare", Detail.mBeanUpdate.mIsPublic);
            setResult(4361, itent);
        }
        super.finish();
    }

    /**
     * Besides the title and the edit menu, a PlayTrendsView is added to the toolbar. It has fixed
     * dimensions, a secondary-text animation colour, a colour filter from ThemeManager and
     * setApplyTheme(false).
     */
    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_detail_edit);
        mToolbar.inflateMenu(R.menu.menu_booklistdetail_edit);

        // 添加有声图标
        playTrendsView = new PlayTrendsView(this);
        playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(padding, padding, padding, padding);

        mToolbar.addCustomView(playTrendsView);
        ToolbarHelper.attach(playTrendsView);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // A click within the quick-click window is consumed and does nothing. Otherwise
        // beforeMenuItemClick runs before the base class handles the item.
        if (Util.inQuickClick()) {
            return true;
        }

        beforeMenuItemClick();

        return super.onToolMenuItemClick(item);
    }

    /**
     * The toolbar back arrow behaves like the back key.
     */
    @Override
    public void onNavigationClick(View v) {
        handleBackPress();
    }
}
