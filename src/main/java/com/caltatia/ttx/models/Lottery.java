/*
 * Holds one lottery entry as public fields with matching getters and setters, and moves it between
 * Android components as a Parcel. writeToParcel writes the nine fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. The two lists
 * therefore must change together.
 */
package com.caltatia.ttx.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Lottery implements Parcelable {
    public int id;

    public String productName;

    public float payAmount;

    public int zoneFlag;

    public int state;

    public int endCountNum;

    public int countNum;

    public long endTime;

    public String coverImg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public int getZoneFlag() {
        return zoneFlag;
    }

    public void setZoneFlag(int zoneFlag) {
        this.zoneFlag = zoneFlag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getEndCountNum() {
        return endCountNum;
    }

    public void setEndCountNum(int endCountNum) {
        this.endCountNum = endCountNum;
    }


    public int getCountNum() {
        return countNum;
    }

    public void setCountNum(int countNum) {
        this.countNum = countNum;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework this parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: id, productName, payAmount, zoneFlag, state,
        // endCountNum, countNum, endTime, coverImg. Each write must be matched by a read of the
        // same type at the same position in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.productName);
        dest.writeFloat(this.payAmount);
        dest.writeInt(this.zoneFlag);
        dest.writeInt(this.state);
        dest.writeInt(this.endCountNum);
        dest.writeInt(this.countNum);
        dest.writeLong(this.endTime);
        dest.writeString(this.coverImg);
    }

    public Lottery() {
    }

    /**
     * Sets only state; every other field keeps its Java default (0, 0f, 0L or null).
     */
    public Lottery(int state) {
        this.state = state;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch shifts every later
     * read, so for example reading endTime as an int would leave coverImg reading from the wrong
     * bytes.
     */
    protected Lottery(Parcel in) {
        this.id = in.readInt();
        this.productName = in.readString();
        this.payAmount = in.readFloat();
        this.zoneFlag = in.readInt();
        this.state = in.readInt();
        this.endCountNum = in.readInt();
        this.countNum = in.readInt();
        this.endTime = in.readLong();
        this.coverImg = in.readString();
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild Lottery objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<Lottery> CREATOR = new Parcelable.Creator<Lottery>() {
        @Override
        public Lottery createFromParcel(Parcel source) {
            return new Lottery(source);
        }

        @Override
        public Lottery[] newArray(int size) {
            return new Lottery[size];
        }
    };
}
