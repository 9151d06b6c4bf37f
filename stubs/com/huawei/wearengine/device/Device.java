// Stand-in for Huawei Wear Engine (com.huawei.wearengine.device): a paired wearable.
package com.huawei.wearengine.device;

public class Device {
    private boolean connected;
    private int productType;

    public boolean isConnected() {
        return connected;
    }

    public int getProductType() {
        return productType;
    }
}
