/*
 * Serializable model of one book list's detail: BookListParser fills the header and count fields,
 * the editable part lives in BeanUpdate, and the two book lists are assigned separately from the
 * parser's list results.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 书单详情
 */
public class BeanDetail implements Serializable {
    /**
     * Created eagerly so the parser and request code can write mId, mName and the other fields
     * without a null check.
     */
    public BeanUpdate mBeanUpdate = new BeanUpdate();
    public ArrayList<AbsBeanDetail> mDetailBookList;
    public ArrayList<AbsBeanDetail> mReplenishBookList;
    public String mUserName;
    public String mUserNick;
    public int mUserLevel;
    public String mAvatarUrl;
    public String mTag;
    /** 审核状态，check 为审核中 */
    public String mStatus;
    /** 1 普通书单，2 求书单 */
    public int mType;
    public long mCreateTime;
    public int mCommentNum;
    public int mFavNum;
    public int mLikeNum;
    public String mFavAble;
    public String mLikeAble;

    /**
     * 书单可修改的信息
     */
    public static class BeanUpdate implements Serializable {
        public String mId;
        /**
         * Name and description start as empty strings rather than null until the parser overwrites
         * them.
         */
        public String mName = "";
        public String mDescription = "";
        /** yes 允许他人补充书籍 */
        public String mCanAdd;
        /** public 或 private */
        public String mIsPublic;
        public int mTotalBookCount;
        public int mTotalRepNum;

        public int getTotalBookCount() {
            return mTotalBookCount;
        }
    }
}
