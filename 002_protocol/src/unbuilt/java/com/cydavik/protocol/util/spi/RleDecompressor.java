package com.cydavik.protocol.util.spi;

public class RleDecompressor {
   
   /** The return code for success. */
   public static final int RLE_E_OK = 0;
   /** The return code for general error. */
   public static final int RLE_E_ERROR = -1;
   
   /**
    * Only private constructor: prevent this class from instantiating
    */
   private RleDecompressor() { }
   
   /**
    * Decompress a rle format buffer.
    */
   public static final int decompress(byte[] src, int src_off, int src_len,
                               byte[] dst, int dst_off, IntReference dst_len) {
      // Start values that never match a byte value
      int last = -1, lastbo = -2, i;
      int dst_pos = dst_off;
      
      while (src_len-- > 0) {
         i = src[src_off++] & 0xFF;
         if (dst_pos >= dst.length) return RLE_E_ERROR;
         dst[dst_pos++] = (byte)i;
         // A third equal byte in a row is followed by a count byte, then each further copy of the
         // same byte adds 256. E.g. A A A 2 decodes to five A's.
         if ((lastbo == last) && (i == last)) {
            if (src_len-- == 0) break;
            int counter = src[src_off++] & 0xFF;
            while (src_len-- > 0) {
               if ((i = src[src_off++] & 0xFF) != last) break;
               counter += 256;
            }
            // A count beyond dst returns RLE_E_ERROR with dst partly written and dst_len left
            // unset.
            if (counter > dst.length - dst_pos) return RLE_E_ERROR;
            while (counter-- > 0) { dst[dst_pos++] = (byte)last; }
            if (src_len <= 0) break;
            if (dst_pos >= dst.length) return RLE_E_ERROR;
            // The byte that ended the run is literal and starts a new sequence through last and
            // lastbo.
            dst[dst_pos++] = (byte)i;
         }
         lastbo = last;
         last = i;
      }
      dst_len.value = dst_pos - dst_off;
      
      return RLE_E_OK;
   }
}
