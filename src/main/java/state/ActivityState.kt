package state

/** The steps an alert screen goes through, from opening to closing. */
enum class ActivityState { IDLE, CONFIGURING, READING, ALERTING, STOPPING }
