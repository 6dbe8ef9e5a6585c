/*
 * Holds the order for buying a range of chapters: an order id, book id, price, book name, start
 * and end index, pay and download URLs, and asset info. Most fields come from capitalised JSON
 * keys. It is carried as a Parcelable, with nine values written and read in the same order.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ChapPackFeeInfo implements Parcelable {

    /**
     * CP商品订单ID
     */
    public String orderId;

    /**
     * cp方bookId
     */
    @JSONField(name = "BookId")
    public int bookId;

    /**
     * 价格
     */
    @JSONField(name = "Price")
    public float price;

    /**
     * 书籍名称
     */
    @JSONField(name = "FileName")
    public String bookName;

    /**
     * 起始id
     */
    @JSONField(name = "StartIndex")
    public int startIndex;

    /**
     * 最终id
     */
    @JSONField(name = "EndIndex")
    public int endIndex;

    /**
     * 付款链接
     */
    @JSONField(name = "PayURL")
    public String payURL;

    /**
     * 下载链接
     */
    @JSONField(name = "DownloadURL")
    public String downloadURL;

    /**
     * 上报的CP商品信息
     */
    @JSONField(name = "assetInfo")
    public String assetInfo;

    public ChapPackFeeInfo() {
    }

    @Override
    public String toString() {
        // Unlike the other strings, assetInfo is printed without quotes.
        return "ChapPackFeeInfo{" +
                "orderId='" + orderId + '\'' +
                ", bookId=" + bookId +
                ", price=" + price +
                ", bookName='" + bookName + '\'' +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", assetInfo=" + assetInfo +
                ", payURL='" + payURL + '\'' +
                ", downloadURL='" + downloadURL + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is orderId, bookId, price, bookName, startIndex, endIndex, payURL,
        // downloadURL, assetInfo. The constructor below reads the same sequence, so adding a field
        // means editing both methods at the same position.
        dest.writeString(this.orderId);
        dest.writeInt(this.bookId);
        // The price is stored as a float, so a value such as 0.1 is kept only to float precision.
        dest.writeFloat(this.price);
        dest.writeString(this.bookName);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.endIndex);
        dest.writeString(this.payURL);
        dest.writeString(this.downloadURL);
        dest.writeString(this.assetInfo);
    }

    protected ChapPackFeeInfo(Parcel in) {
        this.orderId = in.readString();
        this.bookId = in.readInt();
        this.price = in.readFloat();
        this.bookName = in.readString();
        this.startIndex = in.readInt();
        this.endIndex = in.readInt();
        this.payURL = in.readString();
        this.downloadURL = in.readString();
        this.assetInfo = in.readString();
    }

    /**
     * The platform looks up CREATOR to rebuild a ChapPackFeeInfo from a parcel, and CREATOR calls
     * the protected constructor.
     */
    public static final Creator<ChapPackFeeInfo> CREATOR = new Creator<ChapPackFeeInfo>() {
        @Override
        public ChapPackFeeInfo createFromParcel(Parcel source) {
            return new ChapPackFeeInfo(source);
        }

        @Override
        public ChapPackFeeInfo[] newArray(int size) {
            return new ChapPackFeeInfo[size];
        }
    };
}
