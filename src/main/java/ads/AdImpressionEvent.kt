/*
 * Wraps an optional native ad together with its load time to decide whether it can be reused.
 */
package ads

import com.google.android.gms.ads.nativead.NativeAd

/** The last loaded native ad kept app-wide, with the server-corrected time it was loaded at. */
class AdImpressionEvent(val ad: NativeAd?, val timestampInMillis: Long) {

    /**
     * An ad older than the limit still counts here; isValid also checks its age.
     */
    fun hasAd(): Boolean = ad != null

    /** An ad is reused while it is younger than an hour. */
    fun isValid(): Boolean = ad != null && System.currentTimeMillis() - timestampInMillis < MAX_AGE_IN_MILLIS

    companion object {
        private const val MAX_AGE_IN_MILLIS = 60 * 60 * 1000L
    }
}
