// Stand-in for Huawei HMS Push Kit (com.huawei.hms.aaid): the push token lookup. A token is issued by
// the HMS push server, and there is none here, so getToken fails with an ApiException.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

public class HmsInstanceId {
    private HmsInstanceId() {
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(new Status(-1, "no HMS push service to issue a token for " + appId));
    }
}
