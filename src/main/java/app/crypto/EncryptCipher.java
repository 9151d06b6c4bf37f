/*
 * Encrypts bytes through a shared CryptoData. from stores the input as plain text. to builds a
 * Cipher from the data's algorithm and the provider, key and parameters given at construction,
 * writes the result back into data as cipher text, and returns it. from must precede to, and the
 * CryptoData afterwards holds both texts for any other holder.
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

import util.ByteArrays;

public class EncryptCipher
	implements EncryptStep
{
	private final CryptoProvider provider;
	private final Key key;
	private final AlgorithmParameterSpec params;

	private final CryptoData data;

	public EncryptCipher (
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

	private void encrypt ()
		throws CryptoException
	{
		try {
			final String transformation = data.getAlgorithm().getTransformation();
			// The Android keystore is reached through the default lookup without a provider name;
			// other providers are named explicitly and must be installed, or
			// NoSuchProviderException is thrown.
			final Cipher handler = (provider == CryptoProvider.ANDROID_KEYSTORE) ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider.getName());
			handler.init(
				Cipher.ENCRYPT_MODE,
				key,
				params
				);
			// The output is stored in data rather than returned, and to reads it back from there.
			data.setCipherText(handler.doFinal(data.getPlainText()));
		} catch (NoSuchAlgorithmException |
				 NoSuchPaddingException |
				 InvalidKeyException |
				 InvalidAlgorithmParameterException |
				 BadPaddingException |
				 IllegalBlockSizeException |
				 NoSuchProviderException exception) {
			// All listed JCA exceptions are folded into a single CryptoException prefixed with
			// "Fail to encrypt: ".
			throw new CryptoException(Strings.builder("Fail to encrypt: ").append(exception.getMessage()).toString());
		}
	}

	@Override
	public EncryptCipher from (
		final byte[] data
		)
	{
		this.data.setPlainText(ByteArrays.copy(data));
		return this;
	}

	@Override
	public byte[] to ()
		throws CryptoException
	{
		// Each call initialises a new Cipher with the same key and params and overwrites the
		// stored cipher text.
		encrypt();
		return data.getCipherText();
	}
}
