package registration

/**
 * Outcome of one registration run.
 */
sealed class RegistrationResult {
    /** The server took the registration. */
    object Registered : RegistrationResult()

    /** Nothing changed since the last registration, so none was sent. */
    object AlreadyRegistered : RegistrationResult()

    /** The registration was sent and did not succeed, or no push token could be had. */
    object Failed : RegistrationResult()

    /** The registration could not be attempted (no context, locked storage, no payload). */
    object Unavailable : RegistrationResult()
}
