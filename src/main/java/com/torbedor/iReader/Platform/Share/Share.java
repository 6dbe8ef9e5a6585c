/*
 * Central share entry, held as a lazily created singleton. shareBook and shareWeb build a request,
 * then either show the UIShare panel or, when a web request names a way, go straight to onShare.
 * onShare draws NOTE requests as a card and checks that the target platform's app is installed. It
 * then launches an ACTION_SEND intent for a result and parks a ShareResultHandler in mBase.
 * Whoever receives the activity result must pass it to that handler through getmBase; the handler
 * reports the outcome to the ShareStatus and records a success for getSharedStatus.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.AppInstallChecker;

import org.json.JSONObject;

import java.io.File;

/**
 * 分享入口。各平台通过系统分享交给对应的应用，未安装时提示并回调失败
 */
public class Share {

    /**
     * Request code attached to the share launch; the handler ignores results that carry any other
     * code.
     */
    private static final int REQUEST_SHARE = 0x5301;

    private static Share sInstance;

    /**
     * Set by init; when present it is used instead of the activity for the install check.
     */
    private Context mContext;
    /**
     * Pending result handler for the latest launched share. It is cleared when its result arrives,
     * when the launch throws, or by recycle, and a new share replaces one still pending.
     */
    private Object mBase;
    /**
     * -1 means no success has been recorded since the last read; notifyStatus sets it to 0 on
     * success.
     */
    private int mSharedStatus = -1;

    public static synchronized Share getInstance() {
        if (sInstance == null) {
            sInstance = new Share();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * @return 最近一次分享的结果，0为成功；读取后复位
     */
    public int getSharedStatus() {
        // Read-and-reset: after one success, the first call returns 0 and the next returns -1.
        int status = mSharedStatus;
        mSharedStatus = -1;
        return status;
    }

    public Object getmBase() {
        return mBase;
    }

    public void recycle() {
        mBase = null;
    }

    public void onShare(Activity activity, ShareEnum type, MessageReq req, final ShareStatus status) {
        // A missing activity or request is ignored, and no status callback is made.
        if (activity == null || req == null) {
            return;
        }
        req.mEnum = type;
        // NOTE requests must be MessageReqNote. They are drawn as a card instead of being sent as
        // an intent, and no status is reported from here.
        if (type == ShareEnum.NOTE) {
            MessageReqNote note = (MessageReqNote) req;
            new UIShareCard(activity, 0, null, UIShareCard.buildArguments(note.mTitle, note.mBookName, note.mBookId,
                    note.mChapterId, note.mSummary, note.mContent, note.mAuthor, note.mBookUrl, note.mImageURL,
                    note.mIconPath, note.mVoteNum, note.mNoteType), note.mShareType).show();
            return;
        }
        // OTHER and NOTE map to no package, which skips the install check and later opens the
        // system chooser.
        String pkg = getPackage(type);
        if (pkg != null && !AppInstallChecker.isAppInstalled(mContext == null ? activity : mContext, pkg)) {
            APP.showToast(R.string.online_app_not_installed);
            notifyStatus(status, type, ShareStatus.STATUS_FAIL);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        String link = req instanceof MessageReqLink ? ((MessageReqLink) req).mLinkURL : null;
        // Content and link are joined with a space: empty content with link "u" gives " u", and
        // both empty give "".
        String text = (TextUtils.isEmpty(req.mContent) ? "" : req.mContent) + (TextUtils.isEmpty(link) ? "" : " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, req.mTitle);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Only a local image is attached, as a file Uri; other image requests are sent as plain
        // text.
        if (req instanceof MessageReqImage && ((MessageReqImage) req).isLocal()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(((MessageReqImage) req).mImageURL)));
        } else {
            intent.setType("text/plain");
        }
        if (pkg != null) {
            intent.setPackage(pkg);
        }
        // Final copy so that the anonymous handler can report the platform.
        final ShareEnum shareType = type;
        // The handler is set before the launch so a later result finds it. It maps RESULT_CANCELED
        // to cancel and any other result code to success.
        mBase = new ShareResultHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQUEST_SHARE) {
                    mBase = null;
                    notifyStatus(status, shareType, resultCode == Activity.RESULT_CANCELED ? ShareStatus.STATUS_CANCEL : ShareStatus.STATUS_SUCCESS);
                }
            }
        };
        try {
            // A null package means no target app, so the user picks one from a chooser titled with
            // the request title.
            activity.startActivityForResult(pkg == null ? Intent.createChooser(intent, req.mTitle) : intent, REQUEST_SHARE);
        } catch (Exception e) {
            // If the launch throws, for example because no activity handles the intent, the
            // pending handler is dropped and failure is reported.
            mBase = null;
            notifyStatus(status, type, ShareStatus.STATUS_FAIL);
        }
    }

    /**
     * 网页分享数据：title、content、url、picUrl，可选type指定平台
     */
    public void shareWeb(Activity activity, JSONObject data, ShareStatus status) {
        if (activity == null || data == null) {
            return;
        }
        // Fields are read with optString, so missing keys become empty strings, and type defaults
        // to "web".
        MessageReqLink req = new MessageReqLink(data.optString("title"), data.optString("content"), data.optString("content"),
                data.optString("pos"), data.optString("type", "web"), data.optString("url"), data.optString("picUrl"));
        if (status instanceof BookShareHelper) {
            req.isHideEdit = ((BookShareHelper) status).isHideEdit();
        }
        // "way" is upper-cased and matched against ShareEnum names, so "weibo" picks WEIBO. An
        // empty or unknown value falls back to the share panel.
        String way = data.optString("way");
        ShareEnum shareEnum = null;
        if (!TextUtils.isEmpty(way)) {
            try {
                shareEnum = ShareEnum.valueOf(way.toUpperCase());
            } catch (IllegalArgumentException e) {
            }
        }
        if (shareEnum != null) {
            onShare(activity, shareEnum, req, status);
        } else {
            showShareDialog(activity, req, status);
        }
    }

    /**
     * A book share with no name or type passes an empty name and the type "book".
     */
    public void shareBook(Activity activity, String bookId, String pos, OnShareSuccessListener listener) {
        shareBook(activity, bookId, "", "book", pos, listener);
    }

    public void shareBook(Activity activity, String bookId, String bookName, String type, String pos, OnShareSuccessListener listener) {
        if (activity == null) {
            return;
        }
        // Only an ActivityBase host receives the listener; for any other activity it is not kept.
        if (activity instanceof ActivityBase) {
            ((ActivityBase) activity).setOnShareListener(listener);
        }
        // The share link and cover address are built from bookId, and the book name is passed as
        // the first three text arguments.
        MessageReqBook req = new MessageReqBook(bookName, bookName, bookName, pos, type,
                URL.URL_SHARE_BASE + "/share/" + bookId, URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId), null);
        req.mBookName = bookName;
        // A non-numeric id leaves mBookId at its default, while the links still use the raw
        // string.
        try {
            req.mBookId = Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
        }
        // A plain ShareStatus is passed, so a failure shows only the default toast.
        showShareDialog(activity, req, new ShareStatus());
    }

    /** The sheet opens on the UI thread, also when a reply's worker thread asks for it. */
    private void showShareDialog(final Activity activity, final MessageReq req, final ShareStatus status) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIShare dialog = new UIShare(activity);
                dialog.setShareData(null, req);
                dialog.setShareStatus(status);
                dialog.show();
            }
        });
    }

    /**
     * Only a success touches mSharedStatus, so a later failure or cancel does not erase a success
     * that has not been read yet.
     */
    private void notifyStatus(ShareStatus status, ShareEnum type, int result) {
        if (result == ShareStatus.STATUS_SUCCESS) {
            mSharedStatus = 0;
        }
        if (status != null) {
            status.onShareStatus(type, result);
        }
    }

    /**
     * Maps a platform to the package that must be installed for it; returns null for platforms
     * with no fixed app.
     */
    private static String getPackage(ShareEnum type) {
        switch (type) {
            case WEIXIN:
            case WEIXIN_FRIENDS:
                return "com.tencent.mm";
            case WEIBO:
                return "com.sina.weibo";
            case QQ:
            case QQ_ZONE:
                return "com.tencent.mobileqq";
            default:
                return null;
        }
    }
}
