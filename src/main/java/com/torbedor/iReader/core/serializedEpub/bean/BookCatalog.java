/*
 * Describes a book's catalog: ids and type codes, a nested resource record from the JSON key data,
 * and related resources from relResource. The six ints, the nested record and the list travel in a
 * Parcel. writeToParcel and the protected constructor must keep the same field order. Each nested
 * type is rebuilt through its own class loader or CREATOR. The download and sync fields are kept
 * only in memory.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

//books目录
public class BookCatalog implements Parcelable {

    /**
     * 书籍id
     */
    public int bookId;

    /**
     * 书籍类型
     */
    public int bookType;

    public int isEpubSerialize;

    public int downloadType;

    /**
     * 关联书籍id
     */
    public int relBookId;

    /**
     * 目录类型
     */
    public int type;

    @JSONField(name = "data")
    public BookCatalogResInfo catalogResInfo;

    @JSONField(name = "relResource")
    public ArrayList<RelateResource> relResources;

    //下载的中间路径
    public String cloudBookPathTmp;
    public String curCoverPath;
    public boolean isCloudSync;
    //免打扰下载
    public boolean notToast;

    public BookCatalog() {
    }

    public static final Creator<BookCatalog> CREATOR = new Creator<BookCatalog>() {
        @Override
        public BookCatalog createFromParcel(Parcel source) {
            return new BookCatalog(source);
        }

        @Override
        public BookCatalog[] newArray(int size) {
            return new BookCatalog[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.bookId);
        dest.writeInt(this.bookType);
        dest.writeInt(this.isEpubSerialize);
        dest.writeInt(this.downloadType);
        dest.writeInt(this.relBookId);
        dest.writeInt(this.type);
        // The nested record and the list follow the six ints, which matches the read order in the
        // constructor.
        dest.writeParcelable(this.catalogResInfo, flags);
        dest.writeTypedList(this.relResources);
    }

    protected BookCatalog(Parcel in) {
        this.bookId = in.readInt();
        this.bookType = in.readInt();
        this.isEpubSerialize = in.readInt();
        this.downloadType = in.readInt();
        this.relBookId = in.readInt();
        this.type = in.readInt();
        this.catalogResInfo = in.readParcelable(BookCatalogResInfo.class.getClassLoader());
        // Uses RelateResource.CREATOR to rebuild each element written by writeTypedList.
        this.relResources = in.createTypedArrayList(RelateResource.CREATOR);
    }

    @Override
    public String toString() {
        return "BookCatalog{" +
                "bookId=" + bookId +
                ", bookType=" + bookType +
                ", isEpubSerialize=" + isEpubSerialize +
                ", downloadType=" + downloadType +
                ", relBookId=" + relBookId +
                ", type=" + type +
                ", catalogResInfo=" + catalogResInfo +
                ", relResources=" + relResources +
                '}';
    }
}
