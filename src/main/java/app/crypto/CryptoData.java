/*
 * Mutable holder shared with a cipher step: it keeps the plain text, the cipher text and the
 * algorithm whose transformation selects the Cipher. Byte arrays go through ByteArrays.copy both
 * when set and when read.
 */
package app.crypto;

import util.ByteArrays;

public class CryptoData {

	private byte[] plainText;
	private byte[] cipherText;
	/**
	 * Starts as CipherAlgorithm.UNKNOWN until setAlgorithm is called.
	 */
	private CipherAlgorithm algorithm = CipherAlgorithm.UNKNOWN;

	public CryptoData ()
	{
	}

	public CipherAlgorithm getAlgorithm ()
	{
		return algorithm;
	}

	public byte[] getCipherText ()
	{
		return ByteArrays.copy(cipherText);
	}

	public byte[] getPlainText ()
	{
		return ByteArrays.copy(plainText);
	}

	public void setAlgorithm (CipherAlgorithm algorithm)
	{
		this.algorithm = algorithm;
	}
	
	public void setCipherText (final byte[] input)
	{
		cipherText = ByteArrays.copy(input);
	}

	public void setPlainText (final byte[] input)
	{
		plainText = ByteArrays.copy(input);
	}
}
