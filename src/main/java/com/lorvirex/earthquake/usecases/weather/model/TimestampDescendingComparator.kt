package com.lorvirex.earthquake.usecases.weather.model

import java.util.Comparator

/**
 * This orders alerts newest first by origin timestamp. compareValues treats null as smaller than
 * any value, so items with a null timestamp sort last.
 */
class TimestampDescendingComparator : Comparator<WeatherAlert> {
    override fun compare(firstItem: WeatherAlert, secondItem: WeatherAlert): Int {
        // Compare the first item's timestamp to the second item's timestamp
        // in reverse to sort in descending order
        return compareValues(
            secondItem.timePolicy.originTimestampInMills,
            firstItem.timePolicy.originTimestampInMills)
    }
}
