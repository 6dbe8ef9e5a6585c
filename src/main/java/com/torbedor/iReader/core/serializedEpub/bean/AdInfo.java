/*
 * Holds one ad for a chapter pack: a description and a link. They are read from the JSON keys desc
 * and url, and passed between Android components as a Parcelable.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 章节包广告详细信息
 */
public class AdInfo implements Parcelable {


    @JSONField(name = "desc")
    public String mDesc;

    @JSONField(name = "url")
    public String mUrl;

    public AdInfo() {
    }

    /**
     * Reads url and then desc, the same order writeToParcel writes them. Swapping the order on
     * either side would put each string into the other field.
     */
    protected AdInfo(Parcel in) {
        mUrl = in.readString();
        mDesc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mDesc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            return new AdInfo(in);
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };
}
