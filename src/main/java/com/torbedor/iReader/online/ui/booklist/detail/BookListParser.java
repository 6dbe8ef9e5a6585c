/*
 * Turns the book list detail JSON into a BeanDetail and its entry lists. parseBookListDetail fills
 * the header fields, parseBooks makes BeanDetailBook entries with intro and likes, and
 * parseReplenishBooks makes bare AbsBeanDetail entries. Both list parsers share fill for the four
 * common fields. The lists are returned, not stored on any BeanDetail.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 书单详情接口的解析，字段名见BookListDetailFragment的BookListFields、BookFields
 */
public class BookListParser {

    /**
     * Uses opt getters throughout, so a missing key gives "" for strings and 0 for numbers instead
     * of throwing; body itself must be non-null.
     */
    public static BeanDetail parseBookListDetail(JSONObject body) {
        BeanDetail detail = new BeanDetail();
        detail.mBeanUpdate.mId = body.optString(BookListDetailFragment.BookListFields.ID);
        detail.mBeanUpdate.mName = body.optString(BookListDetailFragment.BookListFields.NAME);
        detail.mBeanUpdate.mDescription = body.optString(BookListDetailFragment.BookListFields.DESCRIPTION);
        detail.mBeanUpdate.mCanAdd = body.optString(BookListDetailFragment.BookListFields.CAN_ADD);
        detail.mBeanUpdate.mIsPublic = body.optString(BookListDetailFragment.BookListFields.IS_PUBLIC);
        // The total book count sits in BeanUpdate, where getTotalBookCount reads it.
        detail.mBeanUpdate.mTotalBookCount = body.optInt(BookListDetailFragment.BookListFields.COUNT);
        detail.mUserName = body.optString(BookListDetailFragment.BookListFields.USER_NAME);
        detail.mUserNick = body.optString(BookListDetailFragment.BookListFields.USER_NICK);
        detail.mUserLevel = body.optInt(BookListDetailFragment.BookListFields.USER_LEVEL);
        detail.mAvatarUrl = body.optString(BookListDetailFragment.BookListFields.AVATAR);
        detail.mTag = body.optString(BookListDetailFragment.BookListFields.TAGS);
        detail.mStatus = body.optString(BookListDetailFragment.BookListFields.STATUS);
        // A missing type falls back to 1, a normal list, rather than 0.
        detail.mType = body.optInt(BookListDetailFragment.BookListFields.TYPE, 1);
        detail.mCreateTime = body.optLong(BookListDetailFragment.BookListFields.CREATE_TIME);
        detail.mCommentNum = body.optInt(BookListDetailFragment.BookListFields.COMMENT_NUM);
        detail.mFavNum = body.optInt(BookListDetailFragment.BookListFields.FAV_NUM);
        detail.mLikeNum = body.optInt(BookListDetailFragment.BookListFields.LIKE);
        detail.mFavAble = body.optString(BookListDetailFragment.BookListFields.FAVORITE_ABLE);
        detail.mLikeAble = body.optString(BookListDetailFragment.BookListFields.LIKABLE_FLAG);
        return detail;
    }

    /**
     * A null array gives an empty list. Elements that are not objects are skipped, so the result
     * can be shorter than the array, e.g. [obj, 5, obj] yields two books.
     */
    public static ArrayList<AbsBeanDetail> parseBooks(JSONArray array) {
        ArrayList<AbsBeanDetail> books = new ArrayList<AbsBeanDetail>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                BeanDetailBook book = new BeanDetailBook();
                // Shared fields first, then the two fields only list books carry.
                fill(book, obj);
                book.mBookIntruduce = obj.optString(BookListDetailFragment.BookFields.DESCRIPTION);
                book.mLikeNum = obj.optInt(BookListDetailFragment.BookFields.LIKE);
                books.add(book);
            }
        }
        return books;
    }

    /**
     * Skips entries the same way as parseBooks, but entries are plain AbsBeanDetail, so
     * BookListAdapter shows no intro and opens the detail page on tap.
     */
    public static ArrayList<AbsBeanDetail> parseReplenishBooks(JSONArray array) {
        ArrayList<AbsBeanDetail> books = new ArrayList<AbsBeanDetail>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                AbsBeanDetail book = new AbsBeanDetail();
                fill(book, obj);
                books.add(book);
            }
        }
        return books;
    }

    /**
     * Writes the four AbsBeanDetail fields from BookFields keys, leaving any subclass fields to
     * the caller.
     */
    private static void fill(AbsBeanDetail book, JSONObject obj) {
        book.mBookId = obj.optString(BookListDetailFragment.BookFields.ID);
        book.mBookName = obj.optString(BookListDetailFragment.BookFields.NAME);
        book.mAuthor = obj.optString(BookListDetailFragment.BookFields.AUTHOR);
        book.mBookCoverUrl = obj.optString(BookListDetailFragment.BookFields.COVER);
    }
}
