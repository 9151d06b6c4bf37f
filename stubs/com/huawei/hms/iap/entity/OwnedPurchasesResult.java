// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap.entity): the owned purchases, each an
// InAppPurchaseData JSON string.
package com.huawei.hms.iap.entity;

import java.util.List;

public class OwnedPurchasesResult {
    private List<String> inAppPurchaseDataList;

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public void setInAppPurchaseDataList(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }
}
