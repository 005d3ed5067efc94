/*
 * Holds one delivery address and implements Parcelable so it can be passed between Android
 * components; identity comes from id alone. writeToParcel and the Parcel constructor move the same
 * nine fields in the same order, and CREATOR is what Android calls to rebuild an instance.
 */
package com.caltatia.ttx.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收货地址
 */
public class Address implements Parcelable {
    public String id;

    public String name;

    public String province;

    public String city;

    public String zone;

    public String address;

    public String zipCode;

    public String phone;

    /**
     * 1: 默认地址
     */
    public int defaultFlag;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getAddress() {
        return address;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPhone() {
        return phone;
    }

    public int getDefaultFlag() {
        return defaultFlag;
    }

    /**
     * 省市区及详细地址
     */
    public String getAddressDetail() {
        // Joined with no separators: parts A, B, C and D give ABCD.
        return province + city + zone + address;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another Address carrying the same non-null id; name, phone and the other
        // fields are not compared.
        return o instanceof Address && id != null && id.equals(((Address) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay identical to the reads in the Parcel constructor; a new field
        // goes in at the same place in both.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.zone);
        dest.writeString(this.address);
        dest.writeString(this.zipCode);
        dest.writeString(this.phone);
        dest.writeInt(this.defaultFlag);
    }

    public Address() {
    }

    protected Address(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.zone = in.readString();
        this.address = in.readString();
        this.zipCode = in.readString();
        this.phone = in.readString();
        this.defaultFlag = in.readInt();
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            // Used by Android when an Address array is read from a Parcel.
            return new Address[size];
        }
    };
}
