package daterange

/** A date range in milliseconds: first is the start, second the end (the picker's selection). */
typealias DateRange = Pair<Long, Long>
