/*
 * Any failure to find an internet-capable network maps to ERROR; there is no separate offline
 * state.
 */
package connectivity

/** Whether the device can reach the network right now. */
enum class ConnectivityState {
    CONNECTED,
    ERROR,
}
