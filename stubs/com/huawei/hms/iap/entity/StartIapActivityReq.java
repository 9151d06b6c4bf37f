// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap.entity): request for an IAP screen
// (2: subscription management).
package com.huawei.hms.iap.entity;

public class StartIapActivityReq {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
