/*
 * Holds a game's pay order and carries it between screens as a Parcelable. writeToParcel and the
 * Parcel constructor form one pair: they write and read the same six fields in the same order,
 * three strings, a long, an int and a string, and CREATOR is what the platform calls to rebuild
 * the object from that stream. The setters fill an order field by field, and nothing here checks
 * the values.
 */
package com.baidu.game.publish.base.payment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An order the game asks to pay: its order serial, the product, the price in cents and the ratio
 * of game coins to one yuan, and the game's ext info. It travels to the paying screens as an intent
 * extra and comes back to the game as the result's extra data.
 */
public class PayOrderInfo implements Parcelable {
    private String cooperatorOrderSerial;
    private String productName;
    private String productId;
    /**
     * The price in cents; PayFlow shows 1999 as 19.99 by dividing by 100.
     */
    private long totalPriceCent;
    private int ratio;
    private String extInfo;

    public PayOrderInfo() {
    }

    /**
     * Reads must match writeToParcel exactly; a field added on one side only shifts every later
     * read, so a string would be read where the long is stored.
     */
    protected PayOrderInfo(Parcel in) {
        cooperatorOrderSerial = in.readString();
        productName = in.readString();
        productId = in.readString();
        totalPriceCent = in.readLong();
        ratio = in.readInt();
        extInfo = in.readString();
    }

    public static final Creator<PayOrderInfo> CREATOR = new Creator<PayOrderInfo>() {
        @Override
        public PayOrderInfo createFromParcel(Parcel in) {
            return new PayOrderInfo(in);
        }

        @Override
        public PayOrderInfo[] newArray(int size) {
            return new PayOrderInfo[size];
        }
    };

    /**
     * Null and "" both count as invalid; any other text, even spaces, counts as valid.
     */
    public boolean isCooperatorOrderSerialValid() {
        return !TextUtils.isEmpty(cooperatorOrderSerial);
    }

    public String getCooperatorOrderSerial() {
        return cooperatorOrderSerial;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductId() {
        return productId;
    }

    public long getTotalPriceCent() {
        return totalPriceCent;
    }

    public int getRatio() {
        return ratio;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cooperatorOrderSerial);
        dest.writeString(productName);
        dest.writeString(productId);
        dest.writeLong(totalPriceCent);
        dest.writeInt(ratio);
        dest.writeString(extInfo);
    }
}
