/*
 * Lists the premium features for the premium screens. Each enum entry pairs a fixed id with a
 * string-resource title and a remote-config key, and featuresFor resolves both into plain strings
 * each time it is called.
 */
package features

import android.content.Context
import com.lorvirex.earthquake.R
import remoteconfig.RemoteConfigHelper
import remoteconfig.UiStringKey

/** The features a premium subscription turns on. */
enum class FeatureId(val id: String, val titleRes: Int, val summaryKey: UiStringKey) {
    /**
     * The order of these entries is the order the screens show them in.
     */
    POPUP_ALERTS("popup_alerts", R.string.popUpAlertsTitle, UiStringKey.PREMIUM_FEATURE_POPUP_ALERTS_SUMMARY),
    DISABLE_ADS("disable_ads", R.string.disableAdsTitle, UiStringKey.PREMIUM_FEATURE_DISABLE_ADS_SUMMARY),
    CALLOUTS("callouts", R.string.calloutsTitle, UiStringKey.PREMIUM_FEATURE_CALLOUTS_SUMMARY),
    ALWAYS_ON("always_on", R.string.alwaysOnTitle, UiStringKey.PREMIUM_FEATURE_ALWAYS_ON_SUMMARY)
}

/** One premium feature as the premium screens list it: its id, title and the remote-config summary. */
data class Feature(val id: String, val title: String, val summary: String)

object FeatureRegistry {

    /** Every premium feature, in the order the screens list them. */
    fun featuresFor(context: Context): List<Feature> = FeatureId.values().map {
        // The title follows the locale of the passed context. The summary is read from remote
        // config on every call, so a newly fetched value shows on the next call.
        Feature(it.id, context.getString(it.titleRes), RemoteConfigHelper.getString(it.summaryKey))
    }
}
