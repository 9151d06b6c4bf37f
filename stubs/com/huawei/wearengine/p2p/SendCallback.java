// Stand-in for Huawei Wear Engine (com.huawei.wearengine.p2p): progress and result of a send.
package com.huawei.wearengine.p2p;

public interface SendCallback {
    void onSendResult(int resultCode);

    void onSendProgress(long progress);
}
