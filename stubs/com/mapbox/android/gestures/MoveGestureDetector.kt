// Stand-in for the Mapbox gestures library: the detector handed to map move listeners.
package com.mapbox.android.gestures

class MoveGestureDetector
