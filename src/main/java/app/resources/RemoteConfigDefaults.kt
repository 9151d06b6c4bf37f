/*
 * Builds the default Remote Config values. Every UiStringKey starts as a readable text form of its
 * own key, and a few keys are then overridden with booleans, a number or JSON documents. The
 * felt-report form and its criteria are stored as JSON strings for the app to parse.
 */
package app.resources

import remoteconfig.UiStringKey

/**
 * The values that Remote Config answers with until a fetched value replaces them: each text key
 * reads as its name in words; flags and numbers have their plain defaults.
 */
object RemoteConfigDefaults {
    /** The felt-report form (IntensityForm): one question whose answer weighs the shaking. */
    private const val INTENSITY_REPORT_FORM_TEMPLATE = """{"id":"intensity_report","timestamp":0,"sections":[
{"id":"shaking","weighing":1.0,"display_name":"Shaking","questions":[
{"id":"strength","display_name":"How strong was the shaking where you were?","options":[
{"id":"weak","weight":0.0,"display_name":"Barely felt"},
{"id":"light","weight":1.0,"display_name":"Light: hanging objects swayed"},
{"id":"moderate","weight":2.0,"display_name":"Moderate: windows and dishes rattled"},
{"id":"strong","weight":3.0,"display_name":"Strong: hard to stand, objects fell"},
{"id":"violent","weight":4.0,"display_name":"Violent: furniture overturned"},
{"id":"extreme","weight":5.0,"display_name":"Extreme: buildings damaged"}]}]}]}"""

    /** The least form weight for each intensity (IntensityFormCriteria). */
    private const val INTENSITY_REPORT_CRITERIA =
        """{"min_weight_per_intensity":{"LIGERO":1.0,"MODERADO":2.0,"FUERTE":3.0,"VIOLENTO":4.0,"EXTREMO":5.0}}"""

    /**
     * The right-hand map wins on duplicate keys, so the overrides replace the generated text. A
     * key such as some_label becomes "Some label": underscores turn into spaces and only the first
     * letter is capitalised.
     */
    val defaults: Map<String, Any> = UiStringKey.values().associate { key ->
        key.key to key.key.replace('_', ' ').replaceFirstChar { it.uppercase() }
    } + mapOf(
        UiStringKey.PREMIUM_DISPLAY_PRICE_PER_DAY.key to false,
        UiStringKey.DONATION_POPUP_ENABLED.key to false,
        UiStringKey.ADS_CACHE_ENABLED.key to false,
        UiStringKey.ADS_NATIVE_LAYOUT_VERSION.key to 1L,
        UiStringKey.INTENSITY_REPORT_FORM_TEMPLATE.key to INTENSITY_REPORT_FORM_TEMPLATE,
        UiStringKey.INTENSITY_REPORT_CRITERIA.key to INTENSITY_REPORT_CRITERIA,
    )
}
