/*
 * Carries billing state for a purchase: fee type, next-charge count, price, order URL, result,
 * message, status and discount text. Only the first seven are parcelled, in the order shared by
 * writeToParcel and the protected constructor.
 */
package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 计费信息
 */
public class ChargingInfo implements Parcelable {


    /**
     * 计费类型
     */
    @JSONField(name = "FeeType")
    public int feeType;

    /**
     * 下次扣费话数
     */
    @JSONField(name = "NextCacheMaxNum")
    public int nextCacheMaxNum = -1;

    /**
     * 价格
     */
    @JSONField(name = "Price")
    public float price;

    /**
     * 购买路径
     */
    @JSONField(name = "OrderUrl")
    public String orderUrl;

    /**
     * 购买结果
     */
    public String res;

    /**
     * 详细消息
     */
    public String msg;

    /**
     * 状态
     */
    public int status;

    /**
     * 优惠信息
     */
    @JSONField(name = "DiscountInfo")
    public String discountInfo;


    protected ChargingInfo(Parcel in) {
        feeType = in.readInt();
        // Replaces the -1 default with the parcelled value, so a rebuilt object keeps whatever was
        // written, including -1.
        nextCacheMaxNum = in.readInt();
        price = in.readFloat();
        orderUrl = in.readString();
        res = in.readString();
        msg = in.readString();
        // discountInfo is not read here and writeToParcel never writes it, so it stays null in an
        // object rebuilt from a parcel.
        status = in.readInt();
    }

    public static final Creator<ChargingInfo> CREATOR = new Creator<ChargingInfo>() {
        @Override
        public ChargingInfo createFromParcel(Parcel in) {
            return new ChargingInfo(in);
        }

        @Override
        public ChargingInfo[] newArray(int size) {
            return new ChargingInfo[size];
        }
    };

    /**
     * Fields keep their defaults, and nextCacheMaxNum stays at -1 until JSON or code sets it.
     */
    public ChargingInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(feeType);
        dest.writeInt(nextCacheMaxNum);
        dest.writeFloat(price);
        dest.writeString(orderUrl);
        dest.writeString(res);
        dest.writeString(msg);
        dest.writeInt(status);
    }

    @Override
    public String toString() {
        // Leaves out discountInfo, so the printed form never shows the discount text.
        return "ChargingInfo{" +
                "feeType=" + feeType +
                ", nextCacheMaxNum=" + nextCacheMaxNum +
                ", price=" + price +
                ", orderUrl='" + orderUrl + '\'' +
                ", res='" + res + '\'' +
                ", msg='" + msg + '\'' +
                ", status=" + status +
                '}';
    }
}
