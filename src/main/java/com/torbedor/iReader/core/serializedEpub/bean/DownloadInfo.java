/*
 * Describes one download (chapter id, fee unit, type, book id and name, size, download URLs,
 * version, DRM flag). fastjson fills it from keys such as "FileId" and "DownloadUrl", and Android
 * can pass it between components as a Parcelable. writeToParcel and the Parcel constructor must
 * visit the same fields with the same types in the same order, because a Parcel stores values
 * without names. CREATOR is how Android rebuilds an instance through that constructor.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.android.internal.util.Predicate;

public class DownloadInfo implements Parcelable {

    @JSONField(name = "ChapterId")
    public int chapterId;
    @JSONField(name = "FeeUnit")
    public int feeUnit;
    @JSONField(name = "Type")
    public int type;
    /**
     * The JSON keys do not match the field names here: "FileId" fills bookId and "FileName" fills
     * bookName, so the server's file id is stored as the book id.
     */
    @JSONField(name = "FileId")
    public int bookId;
    @JSONField(name = "FileName")
    public String bookName;
    @JSONField(name = "FileSize")
    public int fileSize;
    @JSONField(name = "DownloadUrl")
    public String downloadUrl;
    @JSONField(name = "Ebk3DownloadUrl")
    public String ebk3DownloadUrl;
    @JSONField(name = "Version")
    public int version;
    @JSONField(name = "chapterPreReadUrl")
    public String chapterPreReadUrl;
    /**
     * skipDrm has no JSONField name of its own and goes into the parcel as a single byte, while
     * source is left out of the parcel altogether.
     */
    public boolean skipDrm;
    // Not written to or read from the parcel
    public int source;

    /**
     * Prints every field, including source, so a logged copy that was rebuilt from a Parcel shows
     * source=0 even if the original held another value.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "chapterId=" + chapterId +
                ", feeUnit=" + feeUnit +
                ", type=" + type +
                ", bookId=" + bookId +
                ", bookName='" + bookName + '\'' +
                ", fileSize=" + fileSize +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", ebk3DownloadUrl='" + ebk3DownloadUrl + '\'' +
                ", version=" + version +
                ", chapterPreReadUrl=" + chapterPreReadUrl +
                ", skipDrm=" + skipDrm +
                ", source=" + source +
                '}';
    }

    public DownloadInfo() {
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
     * Returns 0 because the parcel holds only ints, strings and a byte, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ints, strings and one byte in a fixed order. If you add a field, write it here and
     * read it at the same position in the Parcel constructor, or every later value will be read
     * into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapterId);
        dest.writeInt(this.feeUnit);
        dest.writeInt(this.type);
        dest.writeInt(this.bookId);
        dest.writeString(this.bookName);
        dest.writeInt(this.fileSize);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.ebk3DownloadUrl);
        dest.writeInt(this.version);
        dest.writeString(this.chapterPreReadUrl);
        // The boolean travels as a byte, 1 for true and 0 for false, and the reader turns it back
        // with a non-zero test.
        dest.writeByte(this.skipDrm ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. source is never read, so it keeps its
     * default of 0.
     */
    protected DownloadInfo(Parcel in) {
        this.chapterId = in.readInt();
        this.feeUnit = in.readInt();
        this.type = in.readInt();
        this.bookId = in.readInt();
        this.bookName = in.readString();
        this.fileSize = in.readInt();
        this.downloadUrl = in.readString();
        this.ebk3DownloadUrl = in.readString();
        this.version = in.readInt();
        this.chapterPreReadUrl = in.readString();
        this.skipDrm = in.readByte() != 0;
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
     * Android looks up this static CREATOR field by name when it unparcels a DownloadInfo, so it
     * must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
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
        public DownloadInfo createFromParcel(Parcel source) {
            return new DownloadInfo(source);
        }

        @Override
        public DownloadInfo[] newArray(int size) {
            // Returns an array of the requested size in which every slot is null.
            return new DownloadInfo[size];
        }
    };
}
