/*
 * Checks Ed25519 signatures over raw message payloads against one public key built into the app.
 * The key is decoded once, when the object is first initialised, and stored through synchronized
 * accessors. If loading fails, the error is only logged and the key stays null. `verify` builds a
 * fresh signer on each call, so calls share nothing but the key.
 */
package app.cloudmessage

import android.util.Base64
import logging.ErrorLogger
import logging.Logger
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters
import org.bouncycastle.crypto.signers.Ed25519Signer
import java.util.Objects

object CloudMessageSignatureVerifier {
    @Volatile
    private var publicKey: Ed25519PublicKeyParameters? = null

    init {
        loadPublicKey()
    }

    private fun getPublicKey(): Ed25519PublicKeyParameters? {
        synchronized(this) {
            Objects.toString(publicKey)
            return publicKey
        }
    }

    private fun loadPublicKey() {
        try {
            val encoded = Base64.decode("MCowBQYDK2VwAyEA4LtgN3waynsN6afJTCSgQ+uO5TM5gid3equCiAsp/oM=", Base64.DEFAULT)
            // The raw Ed25519 key is the last 32 bytes of the encoded key
            val keyBytes = encoded.copyOfRange(encoded.size - 32, encoded.size)
            setPublicKey(Ed25519PublicKeyParameters(keyBytes, 0))
        } catch (e: Exception) {
            // After a failure here, `publicKey` stays null for the life of the process, because
            // nothing retries the load.
            ErrorLogger.logError(e)
            Logger.log("CloudMsgSignature: Failed to load public key: $e")
        }
    }

    private fun setPublicKey(publicKey: Ed25519PublicKeyParameters) {
        synchronized(this) {
            Objects.toString(this.publicKey)
            Objects.toString(publicKey)
            this.publicKey = publicKey
        }
    }

    /**
     * Returns true only when the signature, decoded from Base64 without line wrapping, matches the
     * payload. Any exception, such as malformed Base64, is logged and gives false.
     */
    fun verify(rawPayload: ByteArray, base64Signature: String): Boolean {
        return try {
            val signatureBytes = Base64.decode(base64Signature, Base64.NO_WRAP)
            val verifier = Ed25519Signer()
            // `false` puts the BouncyCastle signer in verification mode.
            verifier.init(false, getPublicKey())
            verifier.update(rawPayload, 0, rawPayload.size)

            verifier.verifySignature(signatureBytes)
        } catch (e: Exception) {
            Logger.log("CloudMsgSignature: Invalid message signature: $e")
            ErrorLogger.logError(e)
            false
        }
    }
}
