// Stand-in for Huawei HMS Push Kit (com.huawei.hms.push): the service that push messages are handed
// to. There is no push server here: the host (a test or run) builds a RemoteMessage and calls
// onMessageReceived on the service itself.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    /** Called with each push message; subclasses read its data. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
