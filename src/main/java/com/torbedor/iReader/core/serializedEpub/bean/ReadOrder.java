/*
 * Bundles what a book read request yields: an action string plus charging, download, catalog, ad
 * and chapter-pack details. fastjson fills the annotated fields from the keys "Action",
 * "Charging", "DownloadInfo" and "AdInfo". As a Parcelable it writes five values, the action and
 * four nested Parcelables, and reads them back in the same order. mAdInfo, mPreReadValue and
 * mRequestBookId are not parceled, so they are null or 0 after a trip through a Parcel.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.android.internal.util.Predicate;

public class ReadOrder implements Parcelable {

    @JSONField(name = "Action")
    public String action;
    @JSONField(name = "Charging")
    public ChargingInfo chargingInfo;
    @JSONField(name = "DownloadInfo")
    public DownloadInfo downloadInfo;
    public BookCatalog bookCatalog;
    @JSONField(name = "AdInfo")
    public AdInfo mAdInfo;
    public ChapPackFeeInfo mChapPackInfo;
    public String mPreReadValue;
    public int mRequestBookId;

    public ReadOrder() {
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
     * Leaves out mAdInfo, mPreReadValue and mRequestBookId, so log lines do not show them.
     */
    @Override
    public String toString() {
        return "ReadOrder{" +
                "action='" + action + '\'' +
                ", chargingInfo=" + chargingInfo +
                ", downloadInfo=" + downloadInfo +
                ", bookCatalog=" + bookCatalog +
                ", mChapPackInfo=" + mChapPackInfo +
                '}';
    }

    /**
     * Returns 0, which tells Android the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.action);
        // writeParcelable records each nested object's class name before its contents and writes a
        // null marker for a null field, so any of these four may be null.
        dest.writeParcelable(this.chargingInfo, flags);
        dest.writeParcelable(this.downloadInfo, flags);
        dest.writeParcelable(this.bookCatalog, flags);
        dest.writeParcelable(this.mChapPackInfo, flags);
    }

    /**
     * Each nested object is read with the class loader of its own type so that Parcel can resolve
     * the class named in the stream. The order must match writeToParcel exactly.
     */
    protected ReadOrder(Parcel in) {
        this.action = in.readString();
        this.chargingInfo = in.readParcelable(ChargingInfo.class.getClassLoader());
        this.downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
        this.bookCatalog = in.readParcelable(BookCatalog.class.getClassLoader());
        this.mChapPackInfo = in.readParcelable(ChapPackFeeInfo.class.getClassLoader());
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
     * Android finds this static CREATOR by name to rebuild a ReadOrder through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<ReadOrder> CREATOR = new Parcelable.Creator<ReadOrder>() {
        {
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

        @Override
        public ReadOrder createFromParcel(Parcel source) {
            return new ReadOrder(source);
        }

        @Override
        public ReadOrder[] newArray(int size) {
            return new ReadOrder[size];
        }
    };
}
