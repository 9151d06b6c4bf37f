// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap.entity): the purchase screen to open,
// as the resolution of its status.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
