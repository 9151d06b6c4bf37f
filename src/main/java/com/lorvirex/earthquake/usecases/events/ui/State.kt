package com.lorvirex.earthquake.usecases.events.ui

/** Life of the live map: idle, watching the current event, showing an alert, or shutting down. */
enum class State { IDLE, MONITORING, ALERTING, STOPPING, ERROR }
