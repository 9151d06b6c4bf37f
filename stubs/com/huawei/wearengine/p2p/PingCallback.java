// Stand-in for Huawei Wear Engine (com.huawei.wearengine.p2p): result of a ping to the watch app.
package com.huawei.wearengine.p2p;

public interface PingCallback {
    void onPingResult(int errCode);
}
