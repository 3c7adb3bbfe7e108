/*
 * RC4 stream cipher: the constructor runs the key schedule into the permutation S, and each rc4
 * call continues the keystream from the saved x and y, so successive calls act as one continuous
 * stream. The same call both encrypts and decrypts.
 */
package com.cydavik.protocol.util.spi;

public final class RC4 {

   private int x;
   private int y;
   byte[]  S = new byte[256];

   public RC4( byte[] key, int keyLen ) {

       initKey( key, keyLen );

   }

   public void rc4( byte[] in, byte[] out, int len ) {

       for ( int ix = 0; ix < len; ix++ ) {
           x = ( x+1 ) & 0xff;
           // S holds signed bytes, but & 0xff wraps the sum to a valid index, e.g. S[x] = -1
           // (0xFF) with y = 2 gives 1.
           y = ( S[x] + y ) & 0xff;
           byte t = S[x];
           S[x] = S[y];
           S[y] = t;
           int xorNdx = ( S[x] + S[y] ) & 0xff;
           out[ix] = (byte) ( in[ix] ^ S[xorNdx] );
       }

   }

   private void initKey( byte[] key, int keyLen ) {

       int ix1=0;
       int ix2=0;
       y = 0;
       x = 0;

       for ( int i=0; i < 256; i++ ) {
           S[i] = (byte) i;
       }

       for ( int ix = 0; ix < 256; ix++ ) {
           ix2 = ( ( ( key[ix1] & 0xFF ) + S[ix] ) + ix2 ) & 0xFF;
           byte t = S[ix];
           S[ix] = S[ix2];
           S[ix2] = t;
           ix1++;
           ix1 = ix1 % ( keyLen );
       }

   }

}
