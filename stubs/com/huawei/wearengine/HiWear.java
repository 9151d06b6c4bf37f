// Stand-in for Huawei Wear Engine (com.huawei.wearengine): the entry point to the device and
// peer-to-peer clients. No wearable is paired here.
package com.huawei.wearengine;

import android.content.Context;

import com.huawei.wearengine.device.DeviceClient;
import com.huawei.wearengine.p2p.P2pClient;

public final class HiWear {
    private HiWear() {
    }

    public static DeviceClient getDeviceClient(Context context) {
        return new DeviceClient();
    }

    public static P2pClient getP2pClient(Context context) {
        return new P2pClient();
    }
}
