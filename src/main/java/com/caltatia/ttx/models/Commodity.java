/*
 * Carries one product's listing, price, stock, flash sale timing, payment mix and picture data,
 * and implements Parcelable so it can be handed between screens. writeToParcel and the Parcel
 * constructor walk the same 26 fields in the same order. DescPic, a description picture with its
 * size, is itself Parcelable so the picDesc list can be written as a typed list. Booleans travel
 * as single bytes.
 */
package com.caltatia.ttx.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品
 */
public class Commodity implements Parcelable {
    public String id;

    public String name;

    public String coverImage;

    public String mchCode;

    public float price;

    public float originalPrice;

    /**
     * 运费, 0为包邮
     */
    public float freight;

    /**
     * 销量
     */
    public int salenum;

    /**
     * 库存
     */
    public int inventory;

    public boolean inventoryFlag;

    public String priceId;

    public int totalCommentCount;

    /**
     * 2: 限时抢购
     */
    public int goodsType;

    /**
     * 服务器时间, 开始时间, 结束时间(毫秒), endTime为0时为普通商品
     */
    public long nowTime;

    public long startTime;

    public long endTime;

    /**
     * 0 无, 1 微信, 2 余额+微信, 3 预期收益+微信
     */
    public int payType;

    public String cashAmount;

    public String balanceAmount;

    public String expectAmount;

    /**
     * Declared ArrayList because createStringArrayList in the Parcel constructor returns that
     * type.
     */
    public ArrayList<String> slideImage;

    public List<DescPic> picDesc;

    /**
     * 封面图的宽高
     */
    public int width;

    public int height;

    /**
     * "1": 推荐
     */
    public String recommend;

    /**
     * 自营
     */
    public boolean mine;

    /**
     * Empty constructor for building an instance field by field, beside the Parcel one.
     */
    public Commodity() {
    }

    public String getId() {
        return id;
    }

    public String getMchCode() {
        return mchCode;
    }

    public boolean isRecommend() {
        // Compares from the constant side, so a null recommend gives false rather than an
        // exception.
        return "1".equals(recommend);
    }

    public boolean isMine() {
        return mine;
    }

    /**
     * One description picture URL with its width and height, parceled in that order.
     */
    public static class DescPic implements Parcelable {
        public String url;

        public int width;

        public int height;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
        }

        public DescPic() {
        }

        /**
         * Reads url, width and height in the order writeToParcel wrote them.
         */
        protected DescPic(Parcel in) {
            this.url = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
        }

        /**
         * Also used by createTypedArrayList in Commodity's Parcel constructor to rebuild picDesc.
         */
        public static final Parcelable.Creator<DescPic> CREATOR = new Parcelable.Creator<DescPic>() {
            @Override
            public DescPic createFromParcel(Parcel source) {
                return new DescPic(source);
            }

            @Override
            public DescPic[] newArray(int size) {
                return new DescPic[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so 0 is returned.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor; a
        // Parcel holds no field names, so changing the order or type on one side alone shifts
        // every later value.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.coverImage);
        dest.writeString(this.mchCode);
        dest.writeFloat(this.price);
        dest.writeFloat(this.originalPrice);
        dest.writeFloat(this.freight);
        dest.writeInt(this.salenum);
        dest.writeInt(this.inventory);
        // Written as byte 1 or 0 and read back with != 0, since boolean fields are sent as bytes.
        dest.writeByte(this.inventoryFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.priceId);
        dest.writeInt(this.totalCommentCount);
        dest.writeInt(this.goodsType);
        dest.writeLong(this.nowTime);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.payType);
        dest.writeString(this.cashAmount);
        dest.writeString(this.balanceAmount);
        dest.writeString(this.expectAmount);
        dest.writeStringList(this.slideImage);
        // The typed list writes each DescPic through DescPic.writeToParcel.
        dest.writeTypedList(this.picDesc);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.recommend);
        dest.writeByte(this.mine ? (byte) 1 : (byte) 0);
    }

    protected Commodity(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.coverImage = in.readString();
        this.mchCode = in.readString();
        this.price = in.readFloat();
        this.originalPrice = in.readFloat();
        this.freight = in.readFloat();
        this.salenum = in.readInt();
        this.inventory = in.readInt();
        this.inventoryFlag = in.readByte() != 0;
        this.priceId = in.readString();
        this.totalCommentCount = in.readInt();
        this.goodsType = in.readInt();
        this.nowTime = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.payType = in.readInt();
        this.cashAmount = in.readString();
        this.balanceAmount = in.readString();
        this.expectAmount = in.readString();
        // picDesc needs DescPic.CREATOR to know how to make each element.
        this.slideImage = in.createStringArrayList();
        this.picDesc = in.createTypedArrayList(DescPic.CREATOR);
        this.width = in.readInt();
        this.height = in.readInt();
        this.recommend = in.readString();
        this.mine = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Commodity> CREATOR = new Parcelable.Creator<Commodity>() {
        @Override
        public Commodity createFromParcel(Parcel source) {
            return new Commodity(source);
        }

        @Override
        public Commodity[] newArray(int size) {
            // Used by Android when a Commodity array is read from a Parcel.
            return new Commodity[size];
        }
    };
}
