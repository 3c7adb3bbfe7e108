package com.cydavik.protocol.sxp.spi;

/**
 * Simple implementation of the RC4 algorithm.
 */
final class RC4 {

	/**
	 * x, y and S carry over between rc4 calls, so one instance must see the bytes in stream order.
	 */
	private int x;

	private int y;

	byte[] S = new byte[256];

	/** 
	 * Creates an RC4 encryption/decryption engine with the
	 * specified key.
	 * 
	 * @param key
	 * @param keyLen
	 */
	public RC4(byte[] key, int keyLen) {
		initKey(key, keyLen);
	}

	/**
	 * Encrypts/decrypts a buffer of bytes using the specified
	 * engine.
	 * 
	 * @param inbuf
	 * @param outbuf
	 * @param bufLen
	 */
	public void rc4(byte[] inbuf, byte[] outbuf, int bufLen) {
		// The same call encrypts and decrypts. inbuf and outbuf may be one array, since each byte
		// is read before it is written.
		for (int i = 0; i < bufLen; i++) {
			x = (x + 1) & 0xff;
			y = ((S[x]) + y) & 0xff;
			byte tmp = S[x];
			S[x] = S[y];
			S[y] = tmp;
			short xorIndex = (short) (((S[x] & 0x0FF) + (S[y] & 0x0FF)) & 0x0FF);
			outbuf[i] = (byte) (inbuf[i] ^ S[xorIndex]);
		}
	}

	/**
	 * Initializes the encryption state using the specified key.
	 * 
	 * @param key
	 * @param keyLen
	 */
	private void initKey(byte[] key, int keyLen) {
		int keyIndex = 0;
		int tmp = 0;

		x = 0;
		y = 0;
		for (int i = 0; i < 256; i++) {
			S[i] = (byte) i;
		}
		for (int i = 0; i < 256; i++) {
			tmp = ((key[keyIndex] & 0xFF) + S[i] + tmp) & 0xff;
			byte tmps = S[i];
			S[i] = S[tmp];
			S[tmp] = tmps;

			// keyLen must be between 1 and key.length. Zero throws ArithmeticException here.
			keyIndex = (keyIndex + 1) % keyLen;
		}
	}
}
