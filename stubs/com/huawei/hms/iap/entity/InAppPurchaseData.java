// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap.entity): one purchase read from its
// JSON string.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final boolean subValid;

    /**
     * Reads only two fields; the HMS class parses the whole purchase record.
     */
    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        productId = object.optString("productId");
        subValid = object.optBoolean("subIsvalid");
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSubValid() {
        return subValid;
    }
}
