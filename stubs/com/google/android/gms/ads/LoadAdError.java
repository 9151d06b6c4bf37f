// Stand-in for Google Mobile Ads (com.google.android.gms.ads): why an ad load failed.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    public LoadAdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    /**
     * There are no getters here, unlike the SDK's getCode, getMessage and getDomain, so toString
     * is the only way to read these fields.
     */
    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + ", domain=" + domain + "}";
    }
}
