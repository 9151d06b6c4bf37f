// Stand-in for Huawei HMS JOS (com.huawei.hms.jos): the app update check. There is no app store
// here to offer a newer version, so every check answers "no update" (status NO_UPGRADE_INFO and no
// ApkUpgradeInfo), on the main thread.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    private static final int NO_UPGRADE_INFO = 3;

    AppUpdateClient() {
    }

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        Intent result = new Intent().putExtra("status", NO_UPGRADE_INFO);
        new Handler(Looper.getMainLooper()).post(() -> callBack.onUpdateInfo(result));
    }

    /** Shows the store's update dialog for an update that checkAppUpdate reported; none is reported here. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
