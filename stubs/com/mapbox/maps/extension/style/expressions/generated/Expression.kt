// Stand-in for the Mapbox Maps SDK: a style expression, kept as a value: an operator and its
// arguments (numbers or nested expressions), as in the style JSON.
package com.mapbox.maps.extension.style.expressions.generated

class Expression internal constructor(
    internal val operator: String,
    internal val arguments: List<Any>,
) {
    /** The expression in style JSON, e.g. ["interpolate",["linear"],["zoom"],0,1,9,3]. */
    override fun toString(): String =
        (listOf("\"$operator\"") + arguments.map { it.toString() }).joinToString(",", "[", "]")

    open class ExpressionBuilder internal constructor(private val operator: String) {
        internal val arguments = mutableListOf<Any>()

        fun literal(value: Long) {
            arguments.add(value)
        }

        fun literal(value: Double) {
            arguments.add(value)
        }

        fun rgb(red: Double, green: Double, blue: Double) {
            arguments.add(Expression("rgb", listOf(red, green, blue)))
        }

        fun rgba(red: Double, green: Double, blue: Double, alpha: Double) {
            arguments.add(Expression("rgba", listOf(red, green, blue, alpha)))
        }

        fun zoom() {
            arguments.add(Expression("zoom", emptyList()))
        }

        fun heatmapDensity() {
            arguments.add(Expression("heatmap-density", emptyList()))
        }

        internal fun build(): Expression = Expression(operator, arguments.toList())
    }

    /** Builds an interpolate expression: the interpolation type, the input, then stop pairs. */
    class InterpolatorBuilder internal constructor(operator: String) : ExpressionBuilder(operator) {
        fun linear() {
            arguments.add(Expression("linear", emptyList()))
        }

        /** Adds one stop: the input value and the output that the block gives. */
        fun stop(block: ExpressionBuilder.() -> Unit) {
            arguments.addAll(ExpressionBuilder("stop").apply(block).arguments)
        }
    }
}
