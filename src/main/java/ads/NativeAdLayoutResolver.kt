/*
 * Turns a layout version number into a layout resource id for four ad placements, each through its
 * own when with the same fallback.
 */
package ads

import com.lorvirex.earthquake.R

/**
 * Maps the remote-config native ad layout version to a layout. Each screen family has its own set
 * of layouts, so there is one member per family; unknown versions fall back to the first layout.
 */
object NativeAdLayoutResolver {
    /** Timeline header layouts. */
    fun resolve(version: Int): Int = when (version) {
        // Version 1, 0, negative values and anything above 4 all reach the else branch.
        2 -> R.layout.native_ad_layout_v2
        3 -> R.layout.native_ad_layout_v3
        4 -> R.layout.native_ad_layout_v4
        else -> R.layout.native_ad_layout_v1
    }

    /** List row layouts; version 4 is the basic layout. */
    fun layoutIdFor(version: Int): Int = when (version) {
        2 -> R.layout.native_ad_view_v2
        3 -> R.layout.native_ad_view_v3
        // Only this family breaks the numbering: version 4 here gives native_ad_view_basic, while
        // the other three families give their v4 layouts.
        4 -> R.layout.native_ad_view_basic
        else -> R.layout.native_ad_view_v1
    }

    /** Earthquake warning detail layouts. */
    fun getLayout(version: Int): Int = when (version) {
        2 -> R.layout.fragment_timeline_header_item_native_ad_v2
        3 -> R.layout.fragment_timeline_header_item_native_ad_v3
        4 -> R.layout.fragment_timeline_header_item_native_ad_v4
        else -> R.layout.fragment_timeline_header_item_native_ad_v1
    }

    /** Weather alert detail layouts. */
    fun resolveLayout(version: Int): Int = when (version) {
        // A new version needs a branch in every function that should support it; a function left
        // without one sends that version to v1.
        2 -> R.layout.native_ad_v2
        3 -> R.layout.native_ad_v3
        4 -> R.layout.native_ad_v4
        else -> R.layout.native_ad_v1
    }
}
