/*
 * Describes a resource linked to a book through a status, a book id and a type. fastjson reads the
 * book id from the key "book_id", and the object travels as a Parcelable of three ints.
 * writeToParcel and the Parcel constructor both use the order status, bookId, type. Changing one
 * side without the other would shift values between fields without any error, because all three
 * are ints.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.android.internal.util.Predicate;

public class RelateResource implements Parcelable {
    public int status;
    @JSONField(name = "book_id")
    public int bookId;
    public int type;

    @Override
    public String toString() {
        return "RelateResource{" +
                "status=" + status +
                ", bookId=" + bookId +
                ", type=" + type +
                '}';
    }

    public RelateResource() {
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
     * Returns 0 because only plain ints are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the three ints in the order status, bookId, type, which the Parcel constructor
     * depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeInt(this.bookId);
        dest.writeInt(this.type);
    }

    /**
     * Reads the ints back in the order they were written. A Parcel with fewer than three ints left
     * leaves the missing fields at 0.
     */
    protected RelateResource(Parcel in) {
        this.status = in.readInt();
        this.bookId = in.readInt();
        this.type = in.readInt();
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
     * Android looks up this static CREATOR field by name when it unparcels a RelateResource.
     */
    public static final Parcelable.Creator<RelateResource> CREATOR = new Parcelable.Creator<RelateResource>() {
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
        public RelateResource createFromParcel(Parcel source) {
            return new RelateResource(source);
        }

        @Override
        public RelateResource[] newArray(int size) {
            // Returns an array of the requested size filled with nulls.
            return new RelateResource[size];
        }
    };
}
