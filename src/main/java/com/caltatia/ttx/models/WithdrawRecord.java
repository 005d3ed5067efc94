/*
 * Holds one withdrawal and presents it as a WalletDynamic row. getStatus passes state through,
 * getTitle adds the state text from getStateFriendly, and getMoney formats withdrawAmout with two
 * decimals.
 */
package com.caltatia.ttx.models;

import java.util.Locale;

public class WithdrawRecord implements WalletDynamic {
    public String id;

    public float withdrawAmout;

    public String successTime;

    public int state;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getWithdrawAmout() {
        return withdrawAmout;
    }

    public void setWithdrawAmout(float withdrawAmout) {
        this.withdrawAmout = withdrawAmout;
    }

    public String getSuccessTime() {
        return successTime;
    }

    public void setSuccessTime(String successTime) {
        this.successTime = successTime;
    }

    public int getState() {
        return state;
    }

    public String getStateFriendly() {
        String stateText = "";

        // States 0 to 3 each get their own text; 4 and any other value, such as -1 or 7, share the
        // failure text.
        switch (state) {
            case 0:
                stateText = "待审核";
                break;
            case 1:
                stateText = "审核通过";
                break;
            case 2:
                stateText = "提现中";
                break;
            case 3:
                stateText = "提现成功";
                break;
            case 4:
                stateText = "提现失败";
                break;
            default:
                stateText = "提现失败";
                break;

        }

        return stateText;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int getStatus() {
        return state;
    }

    @Override
    public String getTitle() {
        return String.format(Locale.CHINA, "余额提现-%s", getStateFriendly());
    }

    @Override
    public String getTime() {
        return successTime;
    }

    @Override
    public String getMoney() {
        // Unlike getTitle, no Locale is passed here, so the default locale picks the decimal
        // separator; for example, 8.5f gives ￥8.50 where that separator is a point.
        return String.format("￥%.2f", withdrawAmout);
    }
}
