/*
 * Models the signed-in account: its profile, balances, bank binding, identity data and unread
 * counters. save fills in a default avatar when none is set, replaces every stored User row with
 * this one and makes it the cached instance. load returns that cache or else the first stored row,
 * and deleteUser clears both. hasUserLogined is true whenever load finds a user. The Parcelable
 * part writes and reads 24 fields in the same order.
 */
package com.caltatia.ttx.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalvanix.framework.context.GeneralApplication;

import java.util.ArrayList;
import java.util.Random;

public class User implements Parcelable {
    public String id;

    public double totalConsumeAmount;

    public float consumeBalance;

    public double aviableBalance;

    public double totalExpectAmount;

    public double waitJoinAmount;

    public String nickName;

    public String avatar;

    public String token;

    public int bindingFlag;

    public String bankAccount;

    public String bankAccountRealName;

    public int integral;

    public int grade;

    public String phone;

    public UnreadMsgCountVo unreadMsgCountVo;

    public int identityFlag;

    //未消费天数
    public int notConsumeDays;

    //我的资料
    public String city;

    public String province;

    public String zone;

    public String idcardName;

    public String idcard;

    public int idVerifyReqFlag;


    /**
     * Process-wide cache shared by save, load and deleteUser; it is not synchronized, so it holds
     * whatever the last of these calls left, from any thread.
     */
    public static User instance;

    public void save() {
        // A missing avatar gets one of three defaults, because nextInt(3) yields 0, 1 or 2, giving
        // for example ic_default_header_1.
        if (TextUtils.isEmpty(avatar)) {
            avatar = "mipmap://ic_default_header_" + new Random().nextInt(3);
        }

        // Deleting all User rows first keeps the table at one row, which load depends on when it
        // takes users.get(0). The cache is set only after both database calls return.
        GeneralApplication.instance.getBaseDatabase().deleteAll(User.class);
        GeneralApplication.instance.getBaseDatabase().save(this);
        instance = this;
    }
    public static final User load() {
        // Once a user is cached, the database is not read again until deleteUser clears the
        // instance, so rows changed in the database in the meantime are not seen.
        if (instance != null) return instance;
        ArrayList<User> users = GeneralApplication.instance.getBaseDatabase().query(User.class);
        // A null or empty query result leaves instance null, so callers get null when no user is
        // stored.
        if (users != null && !users.isEmpty()) instance = users.get(0);
        return instance;
    }

    public static final boolean hasUserLogined() {
        return load() != null;
    }

    /**
     * The table is cleared before the cache; afterwards load queries the database again and
     * returns null.
     */
    public static final void deleteUser() {
        GeneralApplication.instance.getBaseDatabase().deleteAll(User.class);
        instance = null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getTotalConsumeAmount() {
        return totalConsumeAmount;
    }

    public void setTotalConsumeAmount(double totalConsumeAmount) {
        this.totalConsumeAmount = totalConsumeAmount;
    }

    public double getAviableBalance() {
        return aviableBalance;
    }

    public void setAviableBalance(double aviableBalance) {
        this.aviableBalance = aviableBalance;
    }

    public double getTotalExpectAmount() {
        return totalExpectAmount;
    }

    public void setTotalExpectAmount(double totalExpectAmount) {
        this.totalExpectAmount = totalExpectAmount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only the value 1 counts as bound; 0, 2 or any other value gives false.
     */
    public boolean isBindingFlag() {
        return bindingFlag == 1;
    }

    public void setBindingFlag(int bindingFlag) {
        this.bindingFlag = bindingFlag;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankAccountRealName() {
        return bankAccountRealName;
    }

    public void setBankAccountRealName(String bankAccountRealName) {
        this.bankAccountRealName = bankAccountRealName;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIdentityFlag() {
        return identityFlag;
    }

    public void setIdentityFlag(int identityFlag) {
        this.identityFlag = identityFlag;
    }

    public UnreadMsgCountVo getUnreadMsgCountVo() {
        // Created on first access so callers can read counters without a null check; the new empty
        // object is kept on this User.
        if (unreadMsgCountVo == null)
            unreadMsgCountVo = new UnreadMsgCountVo();

        return unreadMsgCountVo;
    }

    public void setUnreadMsgCountVo(UnreadMsgCountVo unreadMsgCountVo) {
        this.unreadMsgCountVo = unreadMsgCountVo;
    }

    public int getNotConsumeDays() {
        return notConsumeDays;
    }

    public void setNotConsumeDays(int notConsumeDays) {
        this.notConsumeDays = notConsumeDays;
    }

    /**
     * 返回会员等级
     */
    public int getVipGrade() {
        // Maps integral to a level from 0 to 8, with band limits doubling from 10000 upward. For
        // example, 4999 gives 2, 5000 gives 3, 160000 or more gives 8, and 0 or a negative value
        // gives 0.
        int vipGrade = 0;

        if (integral > 0 && integral < 1000) {
            vipGrade = 1;
        } else if (integral >= 1000 && integral < 5000) {
            vipGrade = 2;
        } else if (integral >= 5000 && integral < 10000) {
            vipGrade = 3;
        } else if (integral >= 10000 && integral < 20000) {
            vipGrade = 4;
        } else if (integral >= 20000 && integral < 40000) {
            vipGrade = 5;
        } else if (integral >= 40000 && integral < 80000) {
            vipGrade = 6;
        } else if (integral >= 80000 && integral < 160000) {
            vipGrade = 7;
        } else if (integral >= 160000) {
            vipGrade = 8;
        }

        return vipGrade;
    }

    public double getWaitJoinAmount() {
        return waitJoinAmount;
    }

    public void setWaitJoinAmount(double waitJoinAmount) {
        this.waitJoinAmount = waitJoinAmount;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getIdcardName() {
        return idcardName;
    }

    public void setIdcardName(String idcardName) {
        this.idcardName = idcardName;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public int getIdVerifyReqFlag() {
        return idVerifyReqFlag;
    }

    public void setIdVerifyReqFlag(int idVerifyReqFlag) {
        this.idVerifyReqFlag = idVerifyReqFlag;
    }

    public float getConsumeBalance() {
        return consumeBalance;
    }

    public void setConsumeBalance(float consumeBalance) {
        this.consumeBalance = consumeBalance;
    }


    /**
     * Leaves every field at its default, so for example integral 0 gives VIP grade 0 and
     * bindingFlag 0 reads as unbound.
     */
    public User() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeDouble(this.totalConsumeAmount);
        dest.writeDouble(this.aviableBalance);
        dest.writeDouble(this.totalExpectAmount);
        dest.writeDouble(this.waitJoinAmount);
        dest.writeString(this.nickName);
        dest.writeString(this.avatar);
        dest.writeString(this.token);
        dest.writeInt(this.bindingFlag);
        dest.writeString(this.bankAccount);
        dest.writeString(this.bankAccountRealName);
        dest.writeInt(this.integral);
        dest.writeInt(this.grade);
        dest.writeString(this.phone);
        // The counters travel as Java serialization inside the parcel, which is why
        // UnreadMsgCountVo implements Serializable; a null value is written and read back as null.
        dest.writeSerializable(this.unreadMsgCountVo);
        dest.writeInt(this.identityFlag);
        dest.writeInt(this.notConsumeDays);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.zone);
        dest.writeString(this.idcardName);
        dest.writeString(this.idcard);
        dest.writeInt(this.idVerifyReqFlag);
        // consumeBalance is written last even though it is declared early. The Parcel constructor
        // must keep it last too, because position, not name, decides what each read gets.
        dest.writeFloat(this.consumeBalance);
    }

    /**
     * Mirrors writeToParcel field by field; a read of a different type or at a different position
     * shifts all the fields after it. It does not touch instance, so a User rebuilt from a parcel
     * is not cached until save is called.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.totalConsumeAmount = in.readDouble();
        this.aviableBalance = in.readDouble();
        this.totalExpectAmount = in.readDouble();
        this.waitJoinAmount = in.readDouble();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.token = in.readString();
        this.bindingFlag = in.readInt();
        this.bankAccount = in.readString();
        this.bankAccountRealName = in.readString();
        this.integral = in.readInt();
        this.grade = in.readInt();
        this.phone = in.readString();
        // The cast assumes the serialized object is an UnreadMsgCountVo; anything else throws
        // ClassCastException here.
        this.unreadMsgCountVo = (UnreadMsgCountVo) in.readSerializable();
        this.identityFlag = in.readInt();
        this.notConsumeDays = in.readInt();
        this.city = in.readString();
        this.province = in.readString();
        this.zone = in.readString();
        this.idcardName = in.readString();
        this.idcard = in.readString();
        this.idVerifyReqFlag = in.readInt();
        this.consumeBalance = in.readFloat();
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
