// Stand-in for Huawei HMS In-App Purchases (com.huawei.hms.iap.entity): result of the environment check.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }
}
