/*
 * Merchant record that can be passed between Android components as a Parcel. writeToParcel writes
 * every field in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. The goods list is carried as typed Commodity entries that are rebuilt
 * through Commodity.CREATOR.
 */
package com.caltatia.ttx.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商家
 */
public class Merchant implements Parcelable {
    public String code;

    public String name;

    public String pic;

    public String desc;

    /**
     * 距离, 如 "1.2km"
     */
    public String distance;

    /**
     * "1": 推荐
     */
    public String recommend;

    /**
     * 客服电话, 多个以","分隔
     */
    public String phone;

    public String address;

    public double latitude;

    public double longitude;

    public List<String> slidePic;

    public List<Commodity> goods;

    public List<String> getSlidePic() {
        return slidePic;
    }

    @Override
    public int describeContents() {
        // Zero, because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * The write order here must stay identical to the read order in Merchant(Parcel). A new field
     * has to go in at the same position in both, or every later field is read as the wrong type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.pic);
        dest.writeString(this.desc);
        dest.writeString(this.distance);
        dest.writeString(this.recommend);
        dest.writeString(this.phone);
        dest.writeString(this.address);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeStringList(this.slidePic);
        dest.writeTypedList(this.goods);
    }

    public Merchant() {
    }

    /**
     * Called by CREATOR.createFromParcel; keep its read calls in step with writeToParcel.
     */
    protected Merchant(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.pic = in.readString();
        this.desc = in.readString();
        this.distance = in.readString();
        this.recommend = in.readString();
        this.phone = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.slidePic = in.createStringArrayList();
        this.goods = in.createTypedArrayList(Commodity.CREATOR);
    }

    public static final Parcelable.Creator<Merchant> CREATOR = new Parcelable.Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel source) {
            return new Merchant(source);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };
}
