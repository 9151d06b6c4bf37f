// Stand-in for Huawei Wear Engine (com.huawei.wearengine.device): lists the paired wearables, of
// which there are none here.
package com.huawei.wearengine.device;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DeviceClient {
    private final List<Device> bondedDevices = new ArrayList<>();

    public DeviceClient() {
    }

    public Task<List<Device>> getBondedDevices() {
        return Tasks.forResult(new ArrayList<>(bondedDevices));
    }
}
