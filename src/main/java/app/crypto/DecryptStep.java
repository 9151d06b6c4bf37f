/*
 * Two-call decryption: from sets the input, then to returns the plain text.
 */
package app.crypto;

import com.huawei.wisesecurity.kfs.exception.CryptoException;

public interface DecryptStep {

	public DecryptStep from(
		final byte[] data
		);

	public byte[] to()
		throws CryptoException;
}
