/*
 * Carries the outcome of a DRM step for one book chapter: a result code, a message, the book and
 * chapter ids, a message type and a status. It does no parsing or parceling; callers build it with
 * one of two constructors and read the public fields directly.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import com.android.internal.util.Predicate;

public class DrmResultInfo {
    public int code;
    public String msg;
    public int bookId;
    public int chapterId;
    public int msgType;
    public int mStatus;

    /**
     * Shows mStatus under the label "status", so log output uses a different name from the field.
     */
    @Override
    public String toString() {
        return "DrmResultInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", bookId=" + bookId +
                ", chapterId=" + chapterId +
                ", msgType=" + msgType +
                ", status=" + mStatus +
                '}';
    }

    /**
     * Leaves msgType at its default of 0. Use the six-argument constructor when a message type is
     * needed.
     */
    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int status) {
        this.code = code;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.mStatus = status;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Identical to the five-argument constructor, except that it also sets msgType.
     */
    public DrmResultInfo(int code, String msg, int bookId, int chapterId, int msgType, int status) {
        this.code = code;
        this.msg = msg;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.msgType = msgType;
        this.mStatus = status;
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
