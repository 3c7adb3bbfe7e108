package com.cydavik.protocol.util.spi;

/**
 * <p>Description: To implement RC4 encryption/decryption.</p>
 *
 */

public final class RC4 {

    private int x, y;
    /**
     * S is the 256-entry permutation, and x and y are its indices. All three carry over between
     * rc4 calls, so both sides must use instances keyed alike and process the bytes in the same
     * order.
     */
    byte[] S = new byte[256];

    /**
     * constructor method of RC4
     *
     * @param key the key to the encryption/decryption
     * @param len the length of the key
     */
    public RC4(byte[] key, int len) {
        initKey(key, len);
    }

    /**
     * RC4 Encrypt/Decrypt core method
     *
     * @param input the input data in bytes
     * @param output the output data in bytes
     * @param len the length of the input
     */
    public void rc4(byte[] input, byte[] output, int len) {
        for (int n = 0; n < len; n++) {
            x = (x + 1) & 0xff;
            // S[x] is a signed byte, and & 0xff brings the sum back into 0 to 255.
            y = (S[x] + y) & 0xff;

            byte t = S[x];
            S[x] = S[y];
            S[y] = t;

            int index = (S[x] + S[y]) & 0xff;
            // Each input[n] is read before output[n] is written, so input and output may be the
            // same array.
            output[n] = (byte) (input[n] ^ S[index]);
        }
    }

    /**
     * Method that init the RC4 key structure
     * @param key the key to the encryption/decryption
     * @param len length of the key
     */
    private void initKey(byte[] key, int len) {
        int j = 0, k = 0;
        y = 0;
        x = 0;

        for (int i = 0; i < 256; i++) {
            S[i] = (byte) i;
        }

        for (int i = 0; i < 256; i++) {
            j = (((key[k] & 0xff) + S[i]) + j) & 0xff;

            byte t = S[i];
            S[i] = S[j];
            S[j] = t;

            // len must be from 1 to key.length. The key bytes repeat cyclically over the 256
            // mixing steps.
            k = (k + 1) % len;
        }
    }
}
