/*
 * Models the response to a chapter pack download request. It has a code and a message, and under
 * the JSON key body it has the book id, an end flag and per-chapter download links. The outer
 * object parcels its nested DownloadInfoList, which in turn parcels its ChapDownloadInfo list.
 * Each level is rebuilt by its own constructor in the order its writeToParcel used.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class ChapPackDownloadInfo implements Parcelable {

    public int code;

    public String msg;

    @JSONField(name = "body")
    public DownloadInfoList downloadInfos;

    @Override
    public int describeContents() {
        return 0;
    }

    public ChapPackDownloadInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.msg);
        // Nests the list object. The reader passes DownloadInfoList's class loader so the platform
        // can find its CREATOR.
        dest.writeParcelable(this.downloadInfos, flags);
    }

    protected ChapPackDownloadInfo(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
        this.downloadInfos = in.readParcelable(DownloadInfoList.class.getClassLoader());
    }

    public static final Creator<ChapPackDownloadInfo> CREATOR = new Creator<ChapPackDownloadInfo>() {
        @Override
        public ChapPackDownloadInfo createFromParcel(Parcel source) {
            return new ChapPackDownloadInfo(source);
        }

        @Override
        public ChapPackDownloadInfo[] newArray(int size) {
            return new ChapPackDownloadInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ChapPackDownloadInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", downloadInfos=" + downloadInfos +
                '}';
    }

    /**
     * Holds the book id, the end flag and the list of chapter links for one response.
     */
    public static class DownloadInfoList implements Parcelable {

        public int bookId;

        public boolean end;

        /**
         * Filled from the JSON key downInfo, not from the field name.
         */
        @JSONField(name = "downInfo")
        public List<ChapDownloadInfo> chapDownInfoList;

        @Override
        public int describeContents() {
            return 0;
        }

        public DownloadInfoList() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.bookId);
            // Stores end as one byte, 1 for true and 0 for false. The reader treats any nonzero
            // byte as true.
            dest.writeByte(this.end ? (byte) 1 : (byte) 0);
            // writeList stores each element with its class, so readList can rebuild the
            // ChapDownloadInfo items through the given class loader.
            dest.writeList(this.chapDownInfoList);
        }

        protected DownloadInfoList(Parcel in) {
            this.bookId = in.readInt();
            this.end = in.readByte() != 0;
            // A fresh list is created before readList fills it, so the field is a non-null list
            // after unparceling.
            this.chapDownInfoList = new ArrayList<ChapDownloadInfo>();
            in.readList(this.chapDownInfoList, ChapDownloadInfo.class.getClassLoader());
        }

        public static final Creator<DownloadInfoList> CREATOR = new Creator<DownloadInfoList>() {
            @Override
            public DownloadInfoList createFromParcel(Parcel source) {
                return new DownloadInfoList(source);
            }

            @Override
            public DownloadInfoList[] newArray(int size) {
                return new DownloadInfoList[size];
            }
        };
    }

    /**
     * Pairs a chapter id with the URL to fetch that chapter from, parcelled as an int followed by
     * a string.
     */
    public static class ChapDownloadInfo implements Parcelable {

        public int chapterId;

        public String url;

        @Override
        public int describeContents() {
            return 0;
        }

        public ChapDownloadInfo() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.chapterId);
            dest.writeString(this.url);
        }

        protected ChapDownloadInfo(Parcel in) {
            this.chapterId = in.readInt();
            this.url = in.readString();
        }

        public static final Creator<ChapDownloadInfo> CREATOR = new Creator<ChapDownloadInfo>() {
            @Override
            public ChapDownloadInfo createFromParcel(Parcel source) {
                return new ChapDownloadInfo(source);
            }

            @Override
            public ChapDownloadInfo[] newArray(int size) {
                return new ChapDownloadInfo[size];
            }
        };
    }
}
