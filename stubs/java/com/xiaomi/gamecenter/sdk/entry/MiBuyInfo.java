// Stand-in for the Xiaomi game-center SDK (not to be had here): what a pay request carries.
package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

public class MiBuyInfo {
    String cpOrderId;
    String cpUserInfo;
    String purchaseName;
    int amount;
    Bundle extraInfo;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public String toString() {
        return "order=" + cpOrderId + " user=" + cpUserInfo + " name=" + purchaseName + " amount=" + amount;
    }
}
