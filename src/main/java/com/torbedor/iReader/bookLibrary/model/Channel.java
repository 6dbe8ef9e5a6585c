/*
 * A book-store channel that can be passed in a Parcel. id, name, url, tag and the editable flag
 * are written and read back in the same order, while the page client is not written and stays in
 * memory only. Equality and hash use only the id, so list lookups and removals match channels by
 * id.
 */
package com.torbedor.iReader.bookLibrary.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.torbedor.iReader.ui.fragment.WebFragment;

/**
 * 书城频道，按id判断相同
 */
public class Channel implements Parcelable {

    public String id;
    public String name;
    public String url;
    /** 角标文字，如“新” */
    public String tag;
    public boolean isEditable = true;
    /** 频道页面，只在内存中 */
    public FragmentClient mFragmentClient;

    public Channel() {
    }

    protected Channel(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        tag = in.readString();
        // The flag is stored as 1 or 0, and reads must follow writeToParcel's order exactly.
        isEditable = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(tag);
        dest.writeInt(isEditable ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Two channels whose ids are both null count as equal.
        return o instanceof Channel && TextUtils.equals(id, ((Channel) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    public static class FragmentClient {
        private WebFragment mFragment;

        public FragmentClient(WebFragment fragment) {
            mFragment = fragment;
        }

        public WebFragment getFragment() {
            return mFragment;
        }
    }
}
