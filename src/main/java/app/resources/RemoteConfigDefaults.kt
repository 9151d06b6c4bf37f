package app.resources

import remoteconfig.UiStringKey

/**
 * The values that Remote Config answers with until a fetched value replaces them: each text key
 * reads as its name in words; flags and numbers have their plain defaults.
 */
object RemoteConfigDefaults {
    val defaults: Map<String, Any> = UiStringKey.values().associate { key ->
        key.key to key.key.replace('_', ' ').replaceFirstChar { it.uppercase() }
    } + mapOf(
        UiStringKey.PREMIUM_DISPLAY_PRICE_PER_DAY.key to false,
        UiStringKey.DONATION_POPUP_ENABLED.key to false,
        UiStringKey.ADS_CACHE_ENABLED.key to false,
        UiStringKey.ADS_NATIVE_LAYOUT_VERSION.key to 1L,
    )
}
