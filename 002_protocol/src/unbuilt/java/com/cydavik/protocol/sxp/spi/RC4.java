package com.cydavik.protocol.sxp.spi;

/**
 * RC4 key schedule and keystream. One instance is one running cipher state.
 */
final class RC4 
{
	private int x, y;
	byte S[] = new byte[256]; // SBOX
			
	/**
	 * Constructor that sets the key for the RC4 cipher
	 * @param key    Key as a byte array
	 * @param keyLen Number of key bytes to use
	 */
	public RC4(byte[] key, int keyLen)
	{
		initKey(key, keyLen);
	}

	/**
	 * Encrypts or decrypts data with the current cipher state.
	 * @param in Input array of bytes to be encrypted
	 * @param out Encrypted output
	 * @param len Length of the data to encrypt
	 */
	public void rc4( byte[] in, byte[] out, int len )
	{
		byte		t;
		int			xorNdx;
		
		for( int ix = 0; ix < len; ix++ )
		{
			// Masking to 0..255 makes signed S values give the right index. For example, S[x] =
			// -16 (240) with y = 20 gives (-16+20)&0xff = 4 = (240+20)&0xff.
			x = (x + 1) & 0xff;
			y = (S[x] + y) & 0xff;
			t = S[x];
			S[x] = S[y];
			S[y] = t;
			
			xorNdx = (S[x] + S[y]) & 0xff;
		    out[ix] = (byte) (in[ix] ^ S[xorNdx]);
		}
	}
	
	private void initKey( byte[] key, int keyLen )
	{
		int keyIndex 	= 0;
		int	swapIndex	= 0;
		byte t;
		
		y = 0;
		x = 0;
		    	
		for (int i = 0; i < 256; i++)
		{
		    S[i] = (byte) i;
		}
		
		for (int ix = 0; ix < 256; ix++)
		{
		    swapIndex = (((key[keyIndex] & 0xff) + S[ix]) + swapIndex) & 0xff;
		    t = S[ix];
		    S[ix] = S[swapIndex];
		    S[swapIndex] = t;
		    // Key bytes repeat cyclically, so keyLen must be at least 1 and no more than
		    // key.length.
		    keyIndex = (keyIndex + 1) % keyLen;
		}
	}

}
