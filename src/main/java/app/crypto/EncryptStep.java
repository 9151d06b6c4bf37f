/*
 * Two-call encryption: from takes the plain text, then to returns the cipher text.
 */
package app.crypto;

import com.huawei.wisesecurity.kfs.exception.CryptoException;

public interface EncryptStep {

	public EncryptStep from (
		final byte[] data
		);

	public byte[] to ()
		throws CryptoException;
}
