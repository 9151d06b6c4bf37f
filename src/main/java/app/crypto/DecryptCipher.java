/*
 * Decrypts bytes held in a shared CryptoData. from stores the input as cipher text. to builds a
 * Cipher for the data's algorithm, initialises it with the key and parameters given at
 * construction, and returns the doFinal result. from must come before to, and because the
 * CryptoData is passed in from outside, every other holder of it sees the stored cipher text.
 */
package app.crypto;

import text.Strings;

import com.huawei.wisesecurity.kfs.exception.CryptoException;

import provider.CryptoProvider;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DecryptCipher
	implements DecryptStep
{
	private final CryptoProvider provider;
	private final Key key;
	private final AlgorithmParameterSpec params;

	private final CryptoData data;

	public DecryptCipher (
		final CryptoProvider provider,
		final Key key,
		final CryptoData data,
		final AlgorithmParameterSpec params
		)
	{
		this.provider = provider;
		this.key = key;
		this.params = params;
		this.data = data;
	}

	private byte[] decrypt ()
		throws CryptoException
	{
		try {
			final String transformation = data.getAlgorithm().getTransformation();
			// For the Android keystore, the transformation is requested without a provider name so
			// the platform chooses. Any other CryptoProvider is requested by getName, which throws
			// NoSuchProviderException if that provider is not installed.
			final Cipher handler = (provider == CryptoProvider.ANDROID_KEYSTORE) ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider.getName());
			handler.init(
				Cipher.DECRYPT_MODE,
				key,
				params
				);
			// The plain text is returned directly and is not written back into data.
			final byte[] result = handler.doFinal(data.getCipherText());
			return result;
		} catch (NoSuchAlgorithmException |
				 NoSuchPaddingException |
				 InvalidKeyException |
				 InvalidAlgorithmParameterException |
				 BadPaddingException |
				 IllegalBlockSizeException |
				 NoSuchProviderException exception ) {
			// Every JCA failure, including a wrong key or a padding or tag check failure, becomes
			// one CryptoException whose text is the prefix plus the original message.
			throw new CryptoException(Strings.builder("Fail to decrypt: ").append(exception.getMessage()).toString());
		}
	}

	@Override
	public DecryptCipher from (
		final byte[] data
		)
	{
		this.data.setCipherText(data);
		return this;
	}

	@Override
	public byte[] to ()
		throws CryptoException
	{
		// Each call creates and initialises a fresh Cipher, so repeated calls decrypt the same
		// stored cipher text again.
		return decrypt();
	}
}
