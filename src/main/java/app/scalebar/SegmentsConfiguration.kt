/*
 * Mutable settings for scalebar segments: unit sizes, rectangle count, label texts and label
 * placements.
 */
package app.scalebar

data class SegmentsConfiguration(
    var unitDistance: Float,
    var unitBarWidth: Float,
    var rectCount: Int,
    var labelTexts: List<String>,
    var labelMarginsAndAnchor: List<Pair<Float, String>>,
)
