/*
 * Produces decryption and encryption steps; either factory may fail with CryptoException.
 */
package app.crypto;

import com.huawei.wisesecurity.kfs.exception.CryptoException;

public interface CipherProvider
{
	public DecryptStep getDecryptHandler ()
		throws CryptoException;

	public EncryptStep getEncryptHandler ()
		throws CryptoException;
}
