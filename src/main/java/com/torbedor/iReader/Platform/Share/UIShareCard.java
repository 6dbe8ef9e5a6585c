/*
 * Shows a bottom dialog of share cards for a book excerpt, idea or comment, then hands the chosen
 * card to a separate share dialog. Arguments travel in a Bundle keyed by the public constants. The
 * constructor reads them into fields, builds the pager pages (four styles for ideas, one for
 * comments) and binds user, idea, digest, book, QR code and cover views into each. Cover bitmaps
 * come from a cache file or a download and are pushed to every page and to the off-screen copy
 * built by prepareShare, whose request is what gets shared. A private note is checked with the
 * server first: show() starts the check and returns, and the check callback calls show() again.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torbedor.iReader.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.ShareBackgroundDrawable;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequestHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.QrCodeUtils;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Dialog that also receives tab clicks from ShareTabView through scrollToTab; its fields are
 * filled once by readArguments and then shared by every bind method and by the cover and
 * note-check callbacks.
 */
public class UIShareCard extends Dialog implements ShareTabView.TabClickListener {

    /**
     * Bundle keys written by buildArguments and read back by readArguments; the whole bundle is
     * also handed to ShareUtil.getReqFromBundle when the share request is built.
     */
    public static final String titleKey = "Title";
    public static final String bookNameKey = "BookName";
    public static final String bookIdKey = "BookId";
    public static final String digestKey = "Digest";
    public static final String ideaKey = "Idea";
    public static final String ideaTypeKey = "IdeaType";
    public static final String authorKey = "Author";
    public static final String bookUrlKey = "BookUrl";
    public static final String imageUrlKey = "ImageUrl";
    public static final String imagePathKey = "ImagePath";
    public static final String voteNumKey = "VoteNum";
    public static final String chapterIdKey = "ChapterId";
    private static final int DEFAULT_FLAG = 1;
    private ShareEditListener shareEdit;
    private TextView shareButton;
    private TextView cancelButton;
    private ViewPager pager;
    private ShareTabView tabView;
    private Activity activity;
    private Bundle shareArgs;
    /**
     * Window gravity and animation style applied in show(); both are fixed in the constructor.
     */
    private int gravity;
    private int animStyle;
    private FrameLayout rootLayout;
    private String bookId;
    private String digest;
    private String ideaText;
    private int ideaType;
    /**
     * Rich-text form of ideaText, parsed from HTML; when set, bindIdea shows it instead of the
     * plain string.
     */
    private CharSequence ideaSpanned;
    private String bookName;
    private String imageUrl;
    private String author;
    private int arrayId;
    private ShareContentType contentType;
    private LinearLayout buttonLayout;
    /**
     * Cleared by updateCoverViews when no bitmap could be loaded from imagePath and the default
     * cover is used instead.
     */
    private boolean coverFound = true;
    /**
     * True only for idea shares whose IdeaType is 2; such text must pass checkNoteContent before
     * it appears on a card.
     */
    private boolean isPrivateNote = false;
    private ShareAdapter adapter;
    private List<View> pages;
    /**
     * Off-screen card rebuilt by each prepareShare call; it is the card the share request is
     * derived from.
     */
    private SharePageView sharePage;
    /**
     * Built once by createQrBitmap and then reused for every page, whatever url later calls pass.
     */
    private Bitmap qrCodeBitmap;
    private String imagePath;
    private boolean nightMode;
    /**
     * Image location returned in the last share request; a cover that arrives from the network
     * re-renders sharePage into it.
     */
    private String shareImageUrl;
    /**
     * Private note text held aside while ideaText is blank, until the server check decides whether
     * it may be shown.
     */
    private String noteContent;
    /**
     * True only while the note check request is in flight; the share button refuses to open the
     * share dialog during that time.
     */
    private boolean noteChecking = false;
    /**
     * Lets the second show() call, made from onNoteChecked, skip the check; onNoteCheckFailed
     * resets it so the next show() checks again.
     */
    private boolean noteCheckRequested = false;

    /**
     * Everything is built here, so the bundle must already hold the share arguments; a null type
     * is treated as an idea share.
     */
    public UIShareCard(Activity act, int arrayId, ShareEditListener shareEdit, Bundle bundle, ShareContentType type) {
        super(act, R.style.DialogYesDimEnabled);
        activity = act;
        animStyle = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.arrayId = arrayId;
        this.shareEdit = shareEdit;
        shareArgs = bundle;
        contentType = type;
        initView(activity);
    }

    /**
     * Every string except chapterId is stored as "" when empty or null, so readers never see null
     * for those keys; the score goes under VoteNum and isPublic under IdeaType, where
     * readArguments treats 2 as a private note.
     */
    public static Bundle buildArguments(String title, String bookName, String bookId, String chapterId, String comment, String digest, String author, String bookUrl, String imgUrl, String imgPath, int scrore, int isPublic) {
        Bundle bundle = new Bundle();
        bundle.putString(titleKey, StringUtil.isEmpty(title) ? "" : title);
        bundle.putString(bookNameKey, StringUtil.isEmpty(bookName) ? "" : bookName);
        bundle.putString(bookIdKey, StringUtil.isEmpty(bookId) ? "" : bookId);
        bundle.putString(chapterIdKey, chapterId);
        bundle.putString(ideaKey, StringUtil.isEmpty(comment) ? "" : comment);
        bundle.putString(digestKey, StringUtil.isEmpty(digest) ? "" : digest);
        bundle.putString(authorKey, StringUtil.isEmpty(author) ? "" : author);
        bundle.putString(bookUrlKey, StringUtil.isEmpty(bookUrl) ? "" : bookUrl);
        bundle.putString(imageUrlKey, StringUtil.isEmpty(imgUrl) ? "" : imgUrl);
        bundle.putString(imagePathKey, StringUtil.isEmpty(imgPath) ? "" : imgPath);
        bundle.putInt(voteNumKey, scrore);
        bundle.putInt(ideaTypeKey, isPublic);
        return bundle;
    }

    private void initView(Context context) {
        FrameLayout viewGroup = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.share_card, null);
        setContentView(viewGroup);
        rootLayout = viewGroup;
        buttonLayout = (LinearLayout) viewGroup.findViewById(R.id.share_btn_layout);
        this.tabView = (ShareTabView) viewGroup.findViewById(R.id.share_book_tabhost);
        this.cancelButton = (TextView) viewGroup.findViewById(R.id.tv_cancel);
        this.shareButton = (TextView) viewGroup.findViewById(R.id.tv_share);
        this.pager = (ViewPager) viewGroup.findViewById(R.id.share_book_viewpager);
        // A limit of four keeps every page attached (there are at most four), so covers and QR
        // codes bound into them survive swiping.
        this.pager.setOffscreenPageLimit(4);
        // Night mode is read once here and reused when pages are bound; bindQrCode reads the
        // setting again on its own.
        this.nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        viewGroup.findViewById(R.id.view_shadow).setVisibility(this.nightMode ? View.GONE : View.VISIBLE);
        // Comment shares keep the root hidden because show() never displays this dialog for them
        // and routes the card to the share dialog instead.
        if (contentType == null) {
            contentType = ShareContentType.SHARE_TYPE_IDEA;
        } else if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            rootLayout.setVisibility(View.GONE);
        }
        // Order matters: getPages binds each page from the fields readArguments fills, and the
        // adapter needs those pages when it is created.
        readArguments();
        bindListeners();
        this.adapter = new ShareAdapter(getPages());
        this.pager.setAdapter(this.adapter);
    }

    /**
     * Wires the tab strip, both buttons and page changes; each handler logs a click event tagged
     * with the book name and id.
     */
    private void bindListeners() {
        this.tabView.setOnTabClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventMapData event = new EventMapData();
                event.page_type = "reading";
                event.page_name = bookName;
                event.page_key = bookId;
                event.cli_res_type = "cancel_share";
                event.block_type = "window";
                event.block_name = "划线主题弹窗";
                Util.clickEvent(event);
                UIShareCard.this.dismiss();
                // Only the cancel path also calls recycle on Share.getInstance() after dismissing.
                Share.getInstance().recycle();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventMapData event = new EventMapData();
                event.page_type = "reading";
                event.page_name = bookName;
                event.page_key = bookId;
                event.cli_res_type = "card_share";
                event.block_type = "window";
                event.block_name = "划线主题弹窗";
                Util.clickEvent(event);
                // While the private note check is still running the card text is not settled, so
                // sharing is refused with a toast.
                if (noteChecking) {
                    APP.showToast(R.string.share_note_is_checking);
                } else {
                    UIShare shareDialog = new UIShare(activity);
                    // prepareShare builds a fresh off-screen card for the current page and returns
                    // the request the share dialog sends.
                    shareDialog.setShareData(null, prepareShare());
                    shareDialog.show();
                    shareDialog.setOnShareListener(new UIShare.ShareListener() {
                        @Override
                        public void onShare(int shareType) {
                            EventMapData event = new EventMapData();
                            event.page_type = "reading";
                            event.page_name = bookName;
                            event.page_key = bookId;
                            event.cli_res_type = "share";
                            event.block_type = "window";
                            event.block_name = "分享弹窗";
                            ArrayMap<String, String> ext = new ArrayMap<String, String>();
                            ext.put("share_type", ShareUtil.getShareType(shareType));
                            event.ext = ext;
                            Util.clickEvent(event);
                            // A completed share closes this card dialog too; cancelling the share
                            // dialog only logs and leaves the card open.
                            UIShareCard.this.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            EventMapData event = new EventMapData();
                            event.page_type = "reading";
                            event.page_name = bookName;
                            event.page_key = bookId;
                            event.cli_res_type = "cancel_share";
                            event.block_type = "window";
                            event.block_name = "分享弹窗";
                            Util.clickEvent(event);
                        }
                    });
                    ArrayMap<String, String> eventMap = new ArrayMap<String, String>();
                    // Reads the same key as chapterIdKey, written as a literal.
                    String cid = shareArgs.getString("ChapterId");
                    eventMap.put("bid", TextUtils.isEmpty(bookId) ? "" : bookId);
                    eventMap.put("cid", TextUtils.isEmpty(cid) ? "" : cid);
                    // 文字和图片
                    if (contentType == null || contentType != ShareContentType.SHARE_TYPE_COMMENT) {
                        eventMap.put("type", TextUtils.isEmpty(ideaText) ? "shuzhai" : "xiangfa");
                    } else {
                        eventMap.put("type", "pic");
                    }
                    // tpl_id is the index of the selected card style, 0 to 3 for idea shares.
                    eventMap.put("tpl_id", String.valueOf(pager.getCurrentItem()));
                    BEvent.event("cpl_share", eventMap);
                }
            }
        });
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                EventMapData event = new EventMapData();
                event.page_type = "reading";
                event.page_name = bookName;
                event.page_key = bookId;
                event.cli_res_type = "line_theme";
                event.cli_res_id = String.valueOf(index);
                event.cli_res_name = "style-" + index;
                Util.clickEvent(event);
                // Keeps the tab strip in step with swipes; taps on the strip move the pager
                // through scrollToTab.
                tabView.selectTab(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void readArguments() {
        bookId = shareArgs.getString(bookIdKey);
        ideaText = shareArgs.getString(ideaKey);
        imagePath = shareArgs.getString(imagePathKey);
        digest = shareArgs.getString(digestKey);
        bookName = shareArgs.getString(bookNameKey);
        imageUrl = shareArgs.getString(imageUrlKey);
        author = shareArgs.getString(authorKey);
        ideaType = shareArgs.getInt(ideaTypeKey);
        // Idea shares always start with ideaText blank; a private note (IdeaType 2) keeps its text
        // in noteContent until the server check restores it, while other idea shares drop it.
        if (ShareContentType.SHARE_TYPE_IDEA == contentType) {
            if (2 == ideaType) { // 私密文章显示提示
                noteContent = ideaText;
                isPrivateNote = true;
            }
            ideaText = "";
        } else if (ShareContentType.SHARE_TYPE_COMMENT == contentType) {
            if (!StringUtil.isEmpty(ideaText)) {
                ideaSpanned = ZyEditorHelper.fromHtml(ideaText);
            }
        }
    }

    /**
     * Builds a separate SharePageView (first setup flag true) so the shared image is rendered
     * apart from the on-screen pages. Comment shares always use layout 2, matching the single page
     * getPages builds for them; otherwise the pager's current style is copied. The cover update
     * passes isFromShareView so only this off-screen card is touched.
     */
    public MessageReqNote prepareShare() {
        sharePage = new SharePageView(getContext());
        int index;
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            index = 2;
        } else {
            index = pager.getCurrentItem();
        }
        sharePage.setup(true, contentType == ShareContentType.SHARE_TYPE_COMMENT, false, index);
        bindPage(sharePage, false, index);
        updateCoverViews(false, true);
        MessageReqNote reqNote = ShareUtil.getReqFromBundle(sharePage, shareArgs);
        // Kept so that a cover downloaded later can re-render sharePage into the image location
        // this request points to.
        shareImageUrl = reqNote.mImageURL;
        return reqNote;
    }

    @Override
    public void show() {
        // Comment shares skip this dialog: the single page goes straight to UIShare, and nothing
        // happens if no page exists.
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            if (pages == null || pages.size() < 1) {
                return;
            }
            UIShare shareDialog = new UIShare(activity);
            shareDialog.setShareData(pages.get(0), prepareShare());
            shareDialog.show();
        } else {
            if (!this.isShowing()) {
                WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
                // -1 is MATCH_PARENT, so the window fills the screen and the card layout positions
                // its content.
                localLayoutParams.height = -1;
                localLayoutParams.width = -1;
                localLayoutParams.gravity = this.gravity;
                getWindow().setAttributes(localLayoutParams);
                if (animStyle != 0) {
                    this.getWindow().setWindowAnimations(animStyle);
                }
                if (contentType == ShareContentType.SHARE_TYPE_IDEA) {
                    // After 250 ms the layout has been measured, so the guide can be placed
                    // against real view positions; the isShowing() checks skip the work if the
                    // dialog was closed or not yet shown, for example while a note check delays
                    // super.show().
                    pager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The guide overlay appears at most once, tracked by the "guideNew13"
                            // preference flag that is set right after it is added.
                            if (isShowing() && !SPHelperTemp.getInstance().getBoolean("guideNew13", false)) {
                                FrameLayout guideRoot = new FrameLayout(activity);
                                NightShadowImageView guideView = new NightShadowImageView(activity);
                                guideView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                guideView.setImageResource(R.drawable.guide_idea_share_center);
                                guideRoot.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View view, MotionEvent event) {
                                        // Any touch removes the overlay; returning false leaves
                                        // the event unconsumed by this listener.
                                        if (guideRoot.getParent() != null) {
                                            BookSHUtil.removeView(guideRoot);
                                        }
                                        return false;
                                    }
                                });
                                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(APP.getAppContext(), 64));
                                View currentShareLayout = pages.get(pager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);
                                // If less than 10 dp separates the bottom of the current card from
                                // the button row, the 64 dp guide is simply centred; otherwise its
                                // top margin centres it on the card. Example: pager top 100, card
                                // top 20, card height 400 and guide height 64 px give 100 + 20 +
                                // 200 - 32 = 288 px.
                                if (buttonLayout.getTop() - pager.getTop() - currentShareLayout.getBottom() < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                    fl.gravity = Gravity.CENTER;
                                } else {
                                    fl.topMargin = pager.getTop() + currentShareLayout.getTop() + currentShareLayout.getHeight() / 2 - fl.height / 2;
                                    fl.gravity = Gravity.CENTER_HORIZONTAL;
                                }
                                guideRoot.addView(guideView, fl);
                                rootLayout.addView(guideRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                SPHelperTemp.getInstance().setBoolean("guideNew13", true);
                            }
                            // A one-time toast, tracked by the "privateNoe" flag, shown only when
                            // this card is not a private note.
                            if (isShowing() && !isPrivateNote && !SPHelperTemp.getInstance().getBoolean("privateNoe", false)) {
                                APP.showToast(R.string.share_note_private);
                                SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                            }
                        }
                    }, 250);
                }
            }
            // Whether cancelled or dismissed, the navigation bar of the reading activity is closed
            // again on exit.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });
            // The first call for a private note starts the server check and returns without
            // showing; onNoteChecked calls show() again with noteCheckRequested set, which falls
            // through to super.show().
            if (isPrivateNote && !TextUtils.isEmpty(noteContent)) {
                if (!noteCheckRequested) {
                    APP.showProgressDialog("");
                    checkNoteContent();
                    return;
                } else {
                    APP.hideProgressDialog();
                }
            }
            APP.hideProgressDialog();
            super.show();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        notifyUserInteraction();
        return super.dispatchKeyEvent(paramKeyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        notifyUserInteraction();
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent paramMotionEvent) {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(paramMotionEvent);
    }

    private void notifyUserInteraction() {
        activity.onUserInteraction();
    }

    @Override
    public void scrollToTab(int position) {
        int currentPos = position - pager.getCurrentItem() % 4;
        for (int i = 0; i < (currentPos > 0 ? currentPos : -currentPos); i++) {
            pager.setCurrentItem((currentPos > 0 ? 1 : -1) + pager.getCurrentItem());
        }
    }

    /**
     * Built lazily once and cached; initView makes the first call. Idea shares get four pages with
     * layout types 0 to 3, comment shares one page of type 2 with the scroll layout's padding
     * removed.
     */
    public List<View> getPages() {
        if (this.pages == null) {
            this.pages = new ArrayList<View>();
            int count;
            if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                count = 1;
            } else {
                count = 4;
            }
            for (int i = 0; i < count; i++) {
                SharePageView rootView = new SharePageView(activity);
                int type;
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    type = 2;
                } else {
                    type = i;
                }
                rootView.setup(false, contentType == ShareContentType.SHARE_TYPE_COMMENT, nightMode, type);
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    rootView.findViewById(R.id.share_book_scroll_layout).setPadding(0, 0, 0, 0);
                }
                bindPage(rootView, nightMode, type);
                pages.add(rootView);
            }
            // The cover load starts only after all pages exist, because updateCoverViews walks the
            // whole list.
            loadCoverImage();
        }
        return this.pages;
    }

    /**
     * Rebinds every page with its own index after ideaText changes; imagePath falls back to the
     * same hash-based cache path that loadCoverImage uses.
     */
    private void refreshCover(boolean isLoading) {
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = PATH.getCacheDir() + imageUrl.hashCode();
        }
        for (int i = 0; i < pages.size(); i++) {
            bindPage((SharePageView) pages.get(i), nightMode, i);
        }
    }

    private void bindPage(SharePageView rootView, boolean nightMode, int index) {
        if (rootView != null) {
            if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                bindComment(rootView, shareArgs.getInt(voteNumKey));
            } else {
                // The header name prefers the nickname, then the user name, then a fixed fallback,
                // with a suffix chosen by whether ideaText is empty; the date comes from server
                // time, not the device clock.
                String userName = (TextUtils.isEmpty(Account.getInstance().getNickName()) ? (TextUtils.isEmpty(Account.getInstance().getUserName()) ? "我" : Account.getInstance().getUserName()) : Account.getInstance().getNickName()) + (TextUtils.isEmpty(ideaText) ? "的摘录" : "的读书手札");
                bindUser(rootView, Account.getInstance().getUserAvatar(), userName, Util.getDateStr(new Date(Util.getServerTime())));
            }
            bindIdea(rootView, index);
            bindDigest(rootView, digest);
            bindBookInfo(rootView, bookName, author);
            bindQrCode(rootView, index);
        }
    }

    /**
     * The QR code is 50 dp square on the fcfcfc background at error-correction level L; any
     * throwable is printed and leaves the cache null, so that page gets no bitmap and the next
     * call tries again.
     */
    private Bitmap createQrBitmap(String url, String brandIcon, int type) {
        if (qrCodeBitmap == null) {
            try {
                int iconWH = Util.dipToPixel(this.getContext(), 50);
                int bgColor = this.getContext().getResources().getColor(R.color.fcfcfc);
                int forColor = this.getContext().getResources().getColor(R.color.item_h1_text_color);
                qrCodeBitmap = QrCodeUtils.createQrCode(url, iconWH, iconWH, bgColor, forColor, null, brandIcon, ErrorCorrectionLevel.L);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return qrCodeBitmap;
    }

    private void loadCoverImage() {
        if (pages != null && pages.size() >= 1) {
            // Without an explicit path the cover is cached at the cache directory plus imageUrl's
            // hash code, so the same URL maps to one file across dialogs.
            if (TextUtils.isEmpty(imagePath)) {
                imagePath = PATH.getCacheDir() + imageUrl.hashCode();
            }
            if (!FILE.isExist(imagePath)) {
                String url = imageUrl;
                // With no image URL but a book id, the cover is fetched from the cover download
                // endpoint for that id instead.
                if (StringUtil.isBlank(imageUrl) && !StringUtil.isBlank(bookId)) {
                    url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
                }
                HttpChannel channel = new HttpChannel();
                channel.setListener(new HttpEventListener() {
                    @Override
                    public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object attachment) {
                        // Event types 0 and 7 both refresh the covers as network results;
                        // updateCoverViews then reads whatever exists at imagePath and uses the
                        // default cover if nothing loads.
                        switch (eventType) {
                            case 0:
                                UIShareCard.this.updateCoverViews(true, false);
                                break;
                            case 7:
                                UIShareCard.this.updateCoverViews(true, false);
                                break;
                            default:
                                break;
                        }
                    }
                });
                channel.download(url, imagePath);
            } else {
                // The file is already cached, so the covers are refreshed from it at once.
                updateCoverViews(false, false);
            }
        }
    }

    /**
     * Views are updated from the UI thread even when the download listener triggers this. With
     * isFromShareView false every pager page gets the cover and its blurred background; sharePage
     * is refreshed whenever it exists.
     */
    private void updateCoverViews(final boolean isFromNet, final boolean isFromShareView) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coverFound = true;
                Bitmap bp = VolleyLoader.getInstance().get(imagePath, 0, 0);
                if (bp == null) {
                    coverFound = false;
                    bp = VolleyLoader.getInstance().get(getContext(), R.drawable.img_book_cover_default);
                }
                if (!isFromShareView) {
                    int size = pages.size();
                    for (int i = 0; i < size; i++) {
                        ((MultiShapeView) pages.get(i).findViewById(R.id.id_book)).setImageBitmap(bp);
                        loadBlurCover(((SharePageView) pages.get(i)).getBackgroundDrawable(), imagePath, i);
                    }
                }
                if (sharePage != null) {
                    ((MultiShapeView) sharePage.findViewById(R.id.id_book)).setImageBitmap(bp);
                    loadBlurCover(sharePage.getBackgroundDrawable(), imagePath, pager.getCurrentItem());
                    // Only a cover that came from the network after a share was prepared rewrites
                    // the shared image: sharePage is captured and saved to shareImageUrl.
                    if (isFromNet && !TextUtils.isEmpty(shareImageUrl)) {
                        Bitmap bitmap = BitmapUtil.captureView(sharePage);
                        BitmapUtil.saveBitmap(bitmap, shareImageUrl);
                    }
                }
            }
        });
    }

    /**
     * Comment cards hide the user header and show the digest view; the star view gets a maximum of
     * 5.0 and the vote score.
     */
    private void bindComment(SharePageView pageView, int scrore) {
        if (pageView != null) {
            pageView.userLayout.setVisibility(View.GONE);
            pageView.digestView.setVisibility(View.VISIBLE);
            ((StarView) pageView.findViewById(R.id.id_share_comment)).setScore(5.0f, scrore);
        }
    }

    private void bindUser(SharePageView pageView, String urlCover, String name, String time) {
        if (pageView != null) {
            pageView.digestView.setVisibility(View.GONE);
            pageView.userLayout.setVisibility(View.VISIBLE);
            Util.setCover((MultiShapeView) pageView.findViewById(R.id.id_user_cover), urlCover);
            ((TextView) pageView.findViewById(R.id.id_user_name)).setText(name);
            ((TextView) pageView.findViewById(R.id.id_share_time)).setText(time);
        }
    }

    /**
     * With no idea text the idea block is hidden; otherwise the parsed spans win over the plain
     * text when both exist.
     */
    private void bindIdea(SharePageView pageView, int index) {
        if (pageView != null) {
            DashTextView textIdeaView = (DashTextView) pageView.findViewById(R.id.id_book_idea);
            if (StringUtil.isEmpty(ideaText)) {
                pageView.ideaLayout.setVisibility(View.GONE);
            } else {
                if (ideaSpanned == null) {
                    textIdeaView.setText(ideaText);
                } else {
                    SpannableStringBuilder ideaSpannedBuilder = SpannableStringBuilder.valueOf(ideaSpanned);
                    textIdeaView.setText(ideaSpannedBuilder);
                }
                // Layout 3 gets an extra 6.6 dp of bottom padding under the idea text.
                if (index == 3) {
                    textIdeaView.setPadding(0, 0, 0, Util.dipToPixel(getContext(), 6.6f));
                }
                pageView.ideaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindDigest(SharePageView pageView, String text) {
        if (pageView != null) {
            if (!TextUtils.isEmpty(text)) {
                pageView.digestView.setVisibility(View.VISIBLE);
                pageView.digestView.setText(text);
            } else {
                pageView.digestView.setVisibility(View.GONE);
            }
        }
    }

    private void bindBookInfo(SharePageView pageView, String title, String author) {
        if (pageView != null) {
            ((TextView) pageView.findViewById(R.id.id_book_name)).setText(title);
            ((TextView) pageView.findViewById(R.id.id_book_author)).setText(author);
        }
    }

    private void bindQrCode(SharePageView pageView, int index) {
        if (pageView != null) {
            // True only when night mode is off and the page uses layout 3.
            boolean isNightedStyle = (!ConfigMgr.getInstance().getGeneralConfig().mEnableNight && index == 3) ? true : false;
            loadQrCode((ImageView) pageView.findViewById(R.id.id_iv_qr_code), index, isNightedStyle);
        }
    }

    private void loadQrCode(ImageView imageView, int index, boolean isInNightState) {
        // The QR link is the share base URL, extended with the book path, sharing user name and
        // channel only when bookId is non-empty and not "0".
        StringBuilder urlSb = new StringBuilder(URL.URL_SHARE_BASE);
        if (!TextUtils.isEmpty(this.bookId) && !this.bookId.equals("0")) {
            urlSb.append("/share/").append(this.bookId).append("?shareUsr=").append(Account.getInstance().getUserName()).append("&isCode=1&logCa=share_show").append("&p2=").append(Device.channel);
        }
        String url = urlSb.toString();
        // A cache path derived from the URL's hash with an "_dr" suffix is what gets passed as the
        // brand icon argument.
        String drCodePath = PATH.getCacheDir() + url.hashCode() + "_dr";
        int padding = Util.dipToPixel(getContext(), 1);
        imageView.setPadding(padding, padding, padding - 1, padding);
        imageView.setBackgroundColor(getContext().getResources().getColor(R.color.fcfcfc));
        imageView.setImageBitmap(createQrBitmap(url, drCodePath, index));
    }

    /**
     * Only layout 2 and comment cards carry a blurred cover background. The blur runs on the
     * calling thread and only the drawable update is posted to the UI thread; with nothing cached
     * at coverPath a bundled default icon is blurred instead.
     */
    private void loadBlurCover(final ShareBackgroundDrawable drawable, String coverPath, int index) {
        if (index == 2 || contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            Bitmap bitmap = VolleyLoader.getInstance().get(coverPath, 0, 0);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_book_default_cover_icon);
            }
            final Bitmap blurBitmap = ImageBlur.blur(bitmap, 30, 40, 5);
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (drawable != null && blurBitmap != null) {
                        drawable.setBitmap(blurBitmap);
                    }
                }
            });
        }
    }

    /**
     * Selects between the four-style idea card dialog and the single comment card sent straight to
     * the share dialog.
     */
    public enum ShareContentType {
        SHARE_TYPE_IDEA, SHARE_TYPE_COMMENT;
    }

    /**
     * Posts the note text plus signing parameters as a form-encoded body to the note check URL.
     * Any callback clears noteChecking. Act 0 or a non-string response counts as failure; a string
     * is parsed as JSON, where a nonzero code fails and a zero code passes the integer body to
     * onNoteChecked.
     */
    private void checkNoteContent() {
        noteChecking = true;
        noteCheckRequested = true;
        String url = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> postData = new ArrayMap<String, String>();
        postData.put("content", noteContent);
        AccountRequestHelper.addSignParams(postData);
        PluginRely.IPluginHttpListener netListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int act, T obj, Object... tag) {
                noteChecking = false;
                switch (act) {
                    case 0:
                        onNoteCheckFailed();
                        break;
                    case 5:
                        if (obj != null && obj instanceof String) {
                            String json = (String) obj;
                            JSONObject jsonObject = JSON.parseObject(json);
                            if (jsonObject != null) {
                                int code = jsonObject.getIntValue("code");
                                if (code != 0) {
                                    onNoteCheckFailed();
                                } else {
                                    int body = jsonObject.getIntValue("body");
                                    onNoteChecked(body);
                                }
                            }
                        } else {
                            onNoteCheckFailed();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        try {
            PluginRely.postUrlString(false, url, netListener, null, buildQuery(postData));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An encoding error is handled like a failed check: the progress dialog is hidden and
            // a toast is shown.
            onNoteCheckFailed();
        }
    }

    /**
     * Joins entries as key=value pairs separated by &, URL-encoding each value and skipping
     * entries with an empty key or value. For content "a b" and sign "x" the pairs are content=a+b
     * and sign=x in the map's iteration order; the trailing & is cut, and an empty map yields "".
     */
    private static String buildQuery(Map<String, String> param) {
        StringBuilder temp = new StringBuilder(10);
        temp.setLength(0);
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (entry != null) {
                String key = entry.getKey(), value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    temp.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
                }
            }
        }
        String result = temp.toString();
        return result.length() < 1 ? "" : result.substring(0, result.length() - 1);
    }

    /**
     * A body of 1 means the note passed: ideaText gets the note back and is parsed into spans,
     * while any other value leaves it blank and shows a toast. Pages are rebound and the adapter
     * notified, then show() runs again and now displays the dialog because noteCheckRequested is
     * set.
     */
    private void onNoteChecked(final int body) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean checkPass = body == 1;
                ideaText = checkPass ? noteContent : "";
                if (!StringUtil.isEmpty(ideaText)) {
                    ideaSpanned = ZyEditorHelper.fromHtml(ideaText);
                }
                refreshCover(false);
                adapter.notifyDataSetChanged();
                if (!checkPass) {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                show();
            }
        });
    }

    /**
     * Clearing noteCheckRequested lets a later show() start a fresh check; the dialog is dismissed
     * only if it is already on screen, which it is not while the first show() waits for the check.
     */
    private void onNoteCheckFailed() {
        noteCheckRequested = false;
        APP.hideProgressDialog();
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing()) {
            this.dismiss();
        }
    }
}
