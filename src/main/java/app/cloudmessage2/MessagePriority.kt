/*
 * Pairs each push priority with its wire string; displayName() returns the constant's name
 * instead.
 */
package app.cloudmessage2

/** Delivery priority of a push; [value] is the wire name ("google.delivered_priority"). */
enum class MessagePriority(val value: String) {
    High("high"),
    Normal("normal");

    fun displayName(): String = name
}
