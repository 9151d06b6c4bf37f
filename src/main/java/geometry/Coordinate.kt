package geometry

/** A point on a view, in pixels. */
data class Coordinate(val x: Float, val y: Float)
