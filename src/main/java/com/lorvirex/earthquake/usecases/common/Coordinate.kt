package com.lorvirex.earthquake.usecases.common

/** The alert screens' name for the one coordinate class. */
typealias Coordinate = com.lorvirex.earthquake.util.Coordinate
