/*
 * Fixed lists of intensity levels that alert screens check membership against, and every call
 * builds a new list.
 */
package levels

import com.lorvirex.earthquake.usecases.common.Intensity

/** The intensity groups the alert screens decide by: low (no impact), and severe/strong (strong and up). */
object IntensityGroups {
    fun lowIntensities(): List<Intensity> = listOf(Intensity.IMPERCEPTIBLE, Intensity.MUY_LIGERO, Intensity.LIGERO)

    fun severeIntensities(): List<Intensity> =
        listOf(Intensity.FUERTE, Intensity.MUY_FUERTE, Intensity.VIOLENTO, Intensity.MUY_VIOLENTO, Intensity.EXTREMO)

    /**
     * Returns the same five levels as severeIntensities.
     */
    fun strongIntensities(): List<Intensity> = severeIntensities()
}
