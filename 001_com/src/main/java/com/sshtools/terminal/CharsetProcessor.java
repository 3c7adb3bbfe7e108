/*
 * Decides whether a chunk of received bytes ends partway through a multibyte character, so the
 * tail can wait for the next chunk. Call setData and setCharset, then processData, which matches
 * the charset name exactly and runs at most one scanner. Each scanner returns DATA_OK to pass the
 * whole chunk on, or a cut position: bytes before it go out now and the rest are kept. Every
 * scanner reads buffer[numBytes - 1], so numBytes must be at least 1.
 */
package com.sshtools.terminal;

public class CharsetProcessor {

   static final String ENCODING_EUC_JP = "EUC-JP";
   static final String ENCODING_UTF_8 = "UTF-8";
   static final String ENCODING_SHIFT_JIS = "Shift-JIS";
   static final String ENCODING_EUC_CN = "EUC-CH";
   static final String ENCODING_EUC_KOR = "EUC-KR";
   /**
    * Negative, unlike every cut position the scanners return, which are all -1 or above.
    */
   public final static int DATA_OK = -3;
   private byte[] buffer = null;
   private int numBytes = 0;
   private String charset = ENCODING_UTF_8;

   public void setData(byte[] b, int nb) {
      buffer = b;
      numBytes = nb;
   }

   public void setCharset(String charset) {
      this.charset = charset;
   }

   public int processData() {
      if (CharsetProcessor.ENCODING_UTF_8.equals(charset)) {
         return processUTF8Data();
      }
      else if (CharsetProcessor.ENCODING_EUC_JP.equals(charset)) {
         return processEUCJPData();
      }
      else if (CharsetProcessor.ENCODING_SHIFT_JIS.equals(charset)) {
         return processShiftJISData();
      }
      else if (CharsetProcessor.ENCODING_EUC_CN.equals(charset)) {
         return processEUCCNData();
      }
      else if (CharsetProcessor.ENCODING_EUC_KOR.equals(charset)) {
         return processEUCKORData();
      }
      // Other names, null included, pass the chunk through.
      return DATA_OK;
   }

   /**
    * 检验SHIFT-JIS字符串
    * @return the number of complete bytes, or DATA_OK if nothing has to be held back
    */
   private int processShiftJISData() {

      // A last byte in 0x21..0x7E is ASCII or the second byte of a pair, so nothing is pending.
      byte b = buffer[numBytes - 1];
      if (b > 0x20 && b < 0x7f) {
         return DATA_OK;
      }

      int status = 0;
      for (int i = 0; i < numBytes; i++) {
         byte cx = buffer[i];
         // half-width katakana (a1-df)
         if (cx > -96 && cx < -32) {
            status = 0;
         }
         // Outside a pair, a lead byte 0x81..0x9F or 0xE0..0xEF opens one; status 1 or 2 follows
         // its parity, as Java's % keeps the sign of the dividend.
         if (status != 2 && status != 1) {
            // first of doublebyte :(81-9f)(e0-ef)
            if (cx > -128 && cx < -96 || cx > -33 && cx < -16) {
               if (cx % 2 == 0) {
                  status = 2;
               }
               else {
                  status = 1;
               }
            }
         }
         // second byte of doublebyte
         else if (cx > -193 && cx < -95 ||
                  cx > -97 && cx < -3 ||
                  cx > 63 && cx < 159 ||
                  cx > 159 && cx < 253) {
            status = 0;
         }
      }
      // Only the open lead, which is the last byte, is kept: {0x41, 0x82} sets status 2 at 0x82
      // and returns 1.
      if (status != 0) {
         return numBytes - 1;
      }
      else {
         return DATA_OK;
      }
   }

   /**
    * Holds back a trailing incomplete UTF-8 sequence.
    * @return the number of complete bytes, or DATA_OK if nothing has to be held back
    */
   private int processUTF8Data() {

      byte b = buffer[numBytes - 1];
      if (b > -1 || b < -128) {
         return DATA_OK;
      }
      // The last byte is a continuation byte 0x80..0xBF, so walk back to the nearest byte above
      // -65 and take the sequence length from its high bits.
      if (b < -64) {
         int status = 0;
         int numToCut = 0;
         int i = numBytes - 2;
         while (i > -1) {
            b = buffer[i];
            if (b > -65) { // lead byte
               if (b < -32) { // 110xxxxx
                  numToCut = 2;
               }
               else if (b < -16) { // 1110xxxx
                  numToCut = 3;
               }
               else if (b < -8) { // 11110xxx
                  numToCut = 4;
               }
               status = 0;
               break;
            }
            --i;
         }
         // E3 81 82 at indices 2..4 of five bytes gives 2 + 3 = 5, so DATA_OK; E3 81 at indices
         // 3..4 gives 3 + 3 = 6 and returns 3, keeping two bytes.
         if (status == 0 && i + numToCut == numBytes) { // OK
            return DATA_OK;
         }
         else {
            // This is -1 when the walk found no lead byte.
            return i;
         }
      }
      // The last byte is 0xC0..0xFF with nothing after it, so only it is kept.
      return numBytes - 1;
   }

   private int processEUCJPData() {

      byte b = buffer[numBytes - 1];
      if (b > 0x20 && b < 0x7f) {
         return DATA_OK;
      }

      // 0 between characters, 1 inside a pair, 2 after SS3, 3 after SS3 and one byte, 4 after SS2;
      // only bytes 0xA1..0xFE step it.
      int status = 0;

      for (int i = 0; i < numBytes; i++) {
         b = buffer[i];
         if ( (b > -96) && (b < -1)) {
            switch (status) {
               case 0:
                  status = 1;
                  break;
               case 1:
                  status = 0;
                  break;
               case 2:
                  status = 3;
                  break;
               case 3:
                  status = 0;
                  break;
               case 4:
                  status = 0;
                  break;
               default:
                  status = 0;
                  break;
            }
         }
         if (b == -113) { // SS3 (0x8f)
            status = 2;
         }
         if (b == -114) { // SS2 (0x8e)
            status = 4;
         }
      }
      // States 1, 2 and 4 keep one byte; state 3 keeps SS3 and the byte after it, so a chunk
      // ending 0x8F 0xB0 returns numBytes - 2.
      switch (status) {
         case 0: //OK
            return CharsetProcessor.DATA_OK;
         case 1:
            return numBytes - 1;
         case 2:
            return numBytes - 1;
         case 3:
            return numBytes - 2;
         case 4:
            return numBytes - 1;
         default:
            return CharsetProcessor.DATA_OK;

      }
   }

   private int processEUCKORData() {
      byte b = buffer[numBytes - 1];

      if ( (b > -2) || (b < -95)) {
         return DATA_OK;
      }
      int pos = 0;
      int flag = 0;
      // flag toggles on each byte in 0xA1..0xFE; an odd count leaves a pair open, so {0xA1, 0xB0,
      // 0xC4} returns 2.
      while (pos < numBytes) {
         b = buffer[pos];
         if ( (b > -96) && (b < -1)) {
            if (flag == 1) {
               flag = 0;
            }
            else {
               flag = 1;
            }
         }

         pos++;
      }

      if (flag != 0) {
         return numBytes - 1;
      }
      else {
         return DATA_OK;
      }
   }

   private int processEUCCNData() {
      byte b = buffer[numBytes - 1];

      if ( (b > -2) || (b < -95)) {
         return DATA_OK;
      }
      // Same count as the EUC-KR scan, taken from the end; only its parity matters, so the
      // direction does not change the result.
      int pos = numBytes - 1;
      int flag = 0;
      while (pos >= 0) {
         b = buffer[pos];
         if ( (b > -96) && (b < -1)) {
            if (flag == 1) {
               flag = 0;
            }
            else {
               flag = 1;
            }
         }
         pos--;

      }

      if (flag != 0) {
         return numBytes - 1;
      }
      else {
         return DATA_OK;
      }
   }

   private void showDebugData(byte[] b, int offset, int length) { // 调试用
      int i = 0;

      for (i = offset; i < length + offset; i++) {
         System.out.print(b[i] + ", ");
      }

      System.out.println();

      for (i = offset; i < length + offset; i++) {
         System.out.print(Integer.toHexString(b[i]) + ", ");
      }

      System.out.println();
   }

   private void showDebugData(byte[] b) {

      showDebugData(b, 0, b.length);
   }

   private void showDebugData(String b) {

      showDebugData(b.getBytes());
   }

}
