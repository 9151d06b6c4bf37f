// Stand-in for Huawei Wear Engine (com.huawei.wearengine.p2p): talks to the app on a paired watch.
// No device is connected here, so every ping and send fails.
package com.huawei.wearengine.p2p;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.huawei.wearengine.device.Device;

public class P2pClient {
    private String peerPkgName;
    private String peerFingerPrint;

    public P2pClient() {
    }

    public P2pClient setPeerPkgName(String peerPkgName) {
        this.peerPkgName = peerPkgName;
        return this;
    }

    public P2pClient setPeerFingerPrint(String peerFingerPrint) {
        this.peerFingerPrint = peerFingerPrint;
        return this;
    }

    /**
     * The callback is never called here, unlike the Wear Engine, which reports the ping result
     * through it; only the returned task fails.
     */
    public Task<Void> ping(Device device, PingCallback callback) {
        return notConnected(device);
    }

    public Task<Void> send(Device device, Message message, SendCallback callback) {
        return notConnected(device);
    }

    private Task<Void> notConnected(Device device) {
        return Tasks.forException(new IllegalStateException(
                "device " + device + " is not connected; no peer " + peerPkgName + " to reach"));
    }
}
