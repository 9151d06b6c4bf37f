// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap): the entry point to the IAP client.
package com.huawei.hms.iap;

import android.content.Context;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClient();
    }
}
