/*
 * Carries a set of unread or pending counters as public int fields with getters and setters. It is
 * Serializable so User can write it into its Parcel with writeSerializable. Each counter defaults
 * to 0. Only setOrderCount clamps its input, turning any negative value into 0; every other setter
 * stores its argument unchanged.
 */
package com.caltatia.ttx.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape; adding
 * or removing fields changes it, and bytes serialized before the change no longer read back.
 */
public class UnreadMsgCountVo implements Serializable {
    public int messageCount;

    public int withdrawCount;

    public int feedbackCount;

    public int orderCount;

    public int completeCount;

    public int totalWaitCount;

    public int accountCount;

    public int unPayorderCount;

    public int waitDeliverCount;

    public int waitConfirmCount;

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getWithdrawCount() {
        return withdrawCount;
    }

    public void setWithdrawCount(int withdrawCount) {
        this.withdrawCount = withdrawCount;
    }

    public int getFeedbackCount() {
        return feedbackCount;
    }

    public void setFeedbackCount(int feedbackCount) {
        this.feedbackCount = feedbackCount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
        // Negative input is clamped to 0; for example, setOrderCount(-3) leaves orderCount at 0.
        // Writing the public field directly skips this check.
        if (this.orderCount < 0)
            this.orderCount = 0;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getTotalWaitCount() {
        return totalWaitCount;
    }

    public void setTotalWaitCount(int totalWaitCount) {
        this.totalWaitCount = totalWaitCount;
    }

    public int getAccountCount() {
        return accountCount;
    }

    public void setAccountCount(int accountCount) {
        this.accountCount = accountCount;
    }

    public int getUnPayorderCount() {
        return unPayorderCount;
    }

    public void setUnPayorderCount(int unPayOrderCount) {
        this.unPayorderCount = unPayOrderCount;
    }

    public int getWaitDeliverCount() {
        return waitDeliverCount;
    }

    public void setWaitDeliverCount(int waitDeliverCount) {
        this.waitDeliverCount = waitDeliverCount;
    }

    public int getWaitConfirmCount() {
        return waitConfirmCount;
    }

    public void setWaitConfirmCount(int waitConfirmCount) {
        this.waitConfirmCount = waitConfirmCount;
    }
}
