// Stand-in for Huawei HMS JOS (com.huawei.hms.jos): the entry point to the app update client.
package com.huawei.hms.jos;

import android.content.Context;

public final class JosApps {
    private JosApps() {
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return new AppUpdateClient();
    }
}
