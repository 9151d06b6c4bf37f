/*
 * Two registration outcomes, each paired with the string form that is stored.
 */
package registration

/**
 * State of the last registration with the SAP server, stored as its value string.
 */
enum class ConnectionState(val value: String) {
    CONNECTED("connected"),
    ERROR("error")
}
