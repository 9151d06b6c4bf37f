package registration

import com.lorvirex.earthquake.provider.sap.registration.PushTokenProvider

/**
 * The push token to register and the provider that issued it.
 */
data class PushRegistrationInput(val token: String, val provider: PushTokenProvider)
