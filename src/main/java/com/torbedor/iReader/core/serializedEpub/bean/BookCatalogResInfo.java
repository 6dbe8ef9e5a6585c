/*
 * Carries the genre resource attached to a catalog: type, name, id and an order value. These are
 * read from the JSON keys type, genreName, genreId and orderId, and parcelled inside BookCatalog.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BookCatalogResInfo implements Parcelable {

    /**
     * 流派类型
     */
    @JSONField(name = "type")
    public int resourceType;

    /**
     * 流派名称
     */
    @JSONField(name = "genreName")
    public String resourceName;

    /**
     * 流派id
     */
    @JSONField(name = "genreId")
    public int resourceId;

    /**
     * 排序id
     */
    @JSONField(name = "orderId")
    public int resourceVersion;

    public BookCatalogResInfo() {
    }

    /**
     * Reads int, string, int, int, in the order writeToParcel writes resourceType, resourceName,
     * resourceId and resourceVersion. A change to one method needs the same change in the other.
     */
    protected BookCatalogResInfo(Parcel in) {
        this.resourceType = in.readInt();
        this.resourceName = in.readString();
        this.resourceId = in.readInt();
        this.resourceVersion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resourceType);
        dest.writeString(this.resourceName);
        dest.writeInt(this.resourceId);
        dest.writeInt(this.resourceVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BookCatalogResInfo> CREATOR = new Creator<BookCatalogResInfo>() {
        @Override
        public BookCatalogResInfo createFromParcel(Parcel source) {
            return new BookCatalogResInfo(source);
        }

        @Override
        public BookCatalogResInfo[] newArray(int size) {
            return new BookCatalogResInfo[size];
        }
    };

    /**
     * Wraps the name in quotes, so an empty name prints as '' and a null one prints as 'null'.
     */
    @Override
    public String toString() {
        return "BookCatalogResInfo{" +
                "resourceType=" + resourceType +
                ", resourceName='" + resourceName + '\'' +
                ", resourceId=" + resourceId +
                ", resourceVersion=" + resourceVersion +
                '}';
    }
}
