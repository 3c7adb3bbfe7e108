/*
 * Computes MD5 digests through one MessageDigest per instance. Update calls accumulate bytes, and
 * each encode finishes the digest over everything fed since the previous encode, because digest()
 * resets the state. String results map each digest byte to one ISO-8859-1 char, so the bytes can
 * be recovered.
 */
package com.cydavik.protocol.util.spi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;

public class MD5 {

    private MessageDigest objMessageDigest;

  public MD5() {
        try {
          objMessageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
          throw new NullPointerException();
        }
  }

  public String encode(String pText) {
        // getBytes() uses the platform default charset, so non-ASCII text may hash differently on
        // other platforms.
        objMessageDigest.update(pText.getBytes());
        return new String(objMessageDigest.digest(), StandardCharsets.ISO_8859_1);
  }

  public String encode (byte[] pData) {
        objMessageDigest.update(pData);
        return new String(objMessageDigest.digest(), StandardCharsets.ISO_8859_1);
  }

  public void update(String pText) {
        objMessageDigest.update(pText.getBytes());
  }

  public void update(byte[] pData) {
        objMessageDigest.update(pData);
  }

  public void update(byte[] pData, int pLen) {
        objMessageDigest.update(pData, 0, pLen);
  }

  public void update(byte[] pData, int offset, int length) {
        objMessageDigest.update(pData, offset, length);
  }

  public void update(int pByte) {
        // Only the low 8 bits are fed, e.g. 0x1FF feeds 0xFF.
        objMessageDigest.update((byte)(pByte & 0xFF));
  }
  
  public void update(byte pByte) {
      objMessageDigest.update(pByte);
  }

  public byte[] encode() {
        return objMessageDigest.digest();
  }
}
