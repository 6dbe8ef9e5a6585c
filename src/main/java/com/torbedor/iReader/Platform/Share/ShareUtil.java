/*
 * Static helpers for share reporting tags and for share requests sent by web pages. Fixed strings
 * name the share position and type. getShareType turns a ShareEnum ordinal, as UIShare reports it,
 * into the lowercase name. The parser methods read a page's JSON, look up the current activity and
 * route to Share.onShare, Share.shareWeb or a UIShareCard. getReqFromBundle turns a rendered card
 * and its arguments into a note request with a saved screenshot.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.BitmapUtil;

import org.json.JSONObject;

/**
 * 分享的埋点位置、类型和网页分享协议的解析
 */
public class ShareUtil {

    public static String getPosShelf() {
        return "shelf";
    }

    public static String getPosReading() {
        return "reading";
    }

    public static String getPosReadingMenu() {
        return "reading_menu";
    }

    public static String getPosCloudnote() {
        return "cloudnote";
    }

    public static String getTypeNote() {
        return "note";
    }

    public static String getBookType(BookItem item) {
        // A positive mBookID gives "book"; a null item or an id of 0 or less gives "local".
        return item != null && item.mBookID > 0 ? "book" : "local";
    }

    public static String getShareType(int shareType) {
        ShareEnum[] types = ShareEnum.values();
        // An ordinal in range gives the lowercase name, so 2 gives "weibo"; negative values and
        // values from 7 up give "".
        return shareType >= 0 && shareType < types.length ? types[shareType].name().toLowerCase() : "";
    }

    /**
     * 卡片截图保存为分享图片，其余字段取自卡片参数
     */
    public static MessageReqNote getReqFromBundle(SharePageView page, Bundle args) {
        // The timestamp in the file name keeps each capture from overwriting the previous one.
        String path = PATH.getCacheDir() + "share_card_" + System.currentTimeMillis() + ".jpg";
        Bitmap bitmap = BitmapUtil.captureView(page);
        if (bitmap != null) {
            BitmapUtil.saveBitmap(bitmap, path);
        }
        // Title, digest and idea fill the three text arguments. The position is fixed to reading
        // and the type to note, with the screenshot path as the image.
        MessageReqNote note = new MessageReqNote(args.getString(UIShareCard.titleKey), args.getString(UIShareCard.digestKey),
                args.getString(UIShareCard.ideaKey), getPosReading(), getTypeNote(), path);
        note.mBookName = args.getString(UIShareCard.bookNameKey);
        note.mAuthor = args.getString(UIShareCard.authorKey);
        note.mBookId = args.getString(UIShareCard.bookIdKey);
        note.mChapterId = args.getString(UIShareCard.chapterIdKey);
        note.mBookUrl = args.getString(UIShareCard.bookUrlKey);
        note.mIconPath = args.getString(UIShareCard.imagePathKey);
        note.mVoteNum = args.getInt(UIShareCard.voteNumKey);
        note.mNoteType = args.getInt(UIShareCard.ideaTypeKey);
        return note;
    }

    /**
     * 旧协议：weiboshare / weixinshare，数据在Data中
     */
    public static void parserOldShare(String actionName, JSONObject json) {
        JSONObject data = json.optJSONObject("Data");
        Activity activity = APP.getCurrActivity();
        if (data == null || activity == null) {
            return;
        }
        MessageReqLink req = new MessageReqLink(data.optString("title"), data.optString("content"), data.optString("content"),
                data.optString("pos"), "web", data.optString("url"), data.optString("picUrl"));
        // Only "weiboshare", in any letter case, selects WEIBO; every other action name shares to
        // WEIXIN.
        ShareEnum type = "weiboshare".equalsIgnoreCase(actionName) ? ShareEnum.WEIBO : ShareEnum.WEIXIN;
        Share.getInstance().onShare(activity, type, req, new ShareStatus());
    }

    public static void parserNewShare(String actionName, JSONObject data) {
        // Nothing happens when there is no current activity, because shareWeb returns on a null
        // activity.
        Share.getInstance().shareWeb(APP.getCurrActivity(), data, new ShareStatus());
    }

    /**
     * 书评图片分享
     */
    public static void parseCommentShare(JSONObject data) {
        Activity activity = APP.getCurrActivity();
        if (data == null || activity == null) {
            return;
        }
        // score and isPublic take the places that note sharing fills with the vote number and note
        // type. Missing keys read as empty strings or 0.
        Bundle args = UIShareCard.buildArguments(data.optString("title"), data.optString("bookName"), data.optString("bookId"),
                data.optString("chapterId"), data.optString("comment"), data.optString("digest"), data.optString("author"),
                data.optString("bookUrl"), data.optString("picUrl"), null, data.optInt("score"), data.optInt("isPublic"));
        new UIShareCard(activity, 0, null, args, UIShareCard.ShareContentType.SHARE_TYPE_COMMENT).show();
    }
}
