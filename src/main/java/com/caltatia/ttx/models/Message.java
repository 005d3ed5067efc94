/*
 * Push message record that is Parcelable and compared by id, so two instances with the same id
 * count as equal in sets and lists whatever their other fields hold. Its fields travel through a
 * Parcel in the order id, title, content, createTime, state.
 */
package com.caltatia.ttx.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送消息
 */
public class Message implements Parcelable {
    public String id;

    public String title;

    public String content;

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public String createTime;

    /**
     * 0 未读, 1 已读
     */
    public int state;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id decides equality, and a message whose id is null equals no message.
        return o instanceof Message && id != null && id.equals(((Message) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals because equal ids give equal
        // hashes.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeInt(this.state);
    }

    public Message() {
    }

    /**
     * Reads in the same order that writeToParcel writes, so change both together.
     */
    protected Message(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.createTime = in.readString();
        this.state = in.readInt();
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
