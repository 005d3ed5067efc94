/*
 * Bundles one mall purchase into a Parcelable: the Commodity, an address id, a quantity, a comment
 * and the chosen specs. Values are set only by the public constructor or rebuilt from a Parcel,
 * and there are no setters. The Parcel constructor reads in the order writeToParcel writes.
 */
package com.caltatia.ttx.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MallOrder implements Parcelable {

    private Commodity commodity;

    private String addressId;

    private int buyNumber;

    private String comment;

    //选择的规格
    private String[] spec;

    public MallOrder(Commodity commodity, String addressId, int buyNumber, String comment, String[] spec) {
        this.commodity = commodity;
        this.addressId = addressId;
        this.buyNumber = buyNumber;
        this.comment = comment;
        this.spec = spec;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public String getAddressId() {
        return addressId;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public String getComment() {
        return comment;
    }

    public String[] getSpec() {
        // Returns the stored array itself rather than a copy, so changes made to it by a caller
        // affect this order.
        return spec;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Commodity is written as a nested Parcelable, so it must implement Parcelable, and
        // reading it back uses Commodity's class loader.
        dest.writeParcelable(this.commodity, flags);
        dest.writeString(this.addressId);
        dest.writeInt(this.buyNumber);
        dest.writeString(this.comment);
        dest.writeStringArray(this.spec);
    }

    protected MallOrder(Parcel in) {
        this.commodity = in.readParcelable(Commodity.class.getClassLoader());
        this.addressId = in.readString();
        this.buyNumber = in.readInt();
        this.comment = in.readString();
        // createStringArray pairs with writeStringArray; a null spec is written as null and comes
        // back as null.
        this.spec = in.createStringArray();
    }

    public static final Parcelable.Creator<MallOrder> CREATOR = new Parcelable.Creator<MallOrder>() {
        @Override
        public MallOrder createFromParcel(Parcel source) {
            return new MallOrder(source);
        }

        @Override
        public MallOrder[] newArray(int size) {
            return new MallOrder[size];
        }
    };
}
