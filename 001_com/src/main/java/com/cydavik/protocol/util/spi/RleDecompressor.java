package com.cydavik.protocol.util.spi;

/**
 *  <code>RleDecompressor</code> implements the Run Length Encoding decompression.
 *
*/



public class RleDecompressor
 
{
  /**
   * Constant for RLE API using state: No Error
   */
  public static final int RLE_E_OK                   =  0;

  /**
   * Constant for RLE API using state: General Error
   */
  public static final int RLE_E_ERROR                = -1;


  /**
   * Constructor
   */
  private RleDecompressor()
  {
  }

  /**
   * Decompresses RLE encoded data.
   *
   * @param src_data source buffer
   * @param src_offset offset of the compressed data in the source buffer
   * @param size number of compressed bytes
   * @param dst_data destination buffer
   * @param dst_offset offset of the decompressed data in the destination buffer
   * @param return_size receives the number of decompressed bytes
   * @return RLE_E_OK, or RLE_E_ERROR if the decompressed data does not fit into the destination buffer
   */
  public final static int decompress(byte[] src_data, int src_offset, int size, byte[] dst_data, int dst_offset, IntReference return_size)
  {
    // value and prev_value hold the last two bytes taken from the input. They start at -1 and -2,
    // which no input byte equals, so a run can only start after real bytes.
    int value       = -1;
    int prev_value  = -2;
    int dst_idx     = dst_offset;
    int dst_end     = dst_data.length;

    while (size-- > 0)
    {
      int current = src_data[src_offset++];

      current &=0xFF;

      if (dst_idx >= dst_end)
      {
        return_size.value = dst_idx-dst_offset;
        return(RLE_E_ERROR);
      }
      dst_data[dst_idx++] = (byte)current;

      // three equal bytes in a row are followed by a repeat count
      if ((prev_value == value) && (current == value))
      {
          // If the input ends right after three equal bytes, there is no count byte, and the three
          // bytes stay as written.
          if (size-- == 0)
          {
            break;
          }

          // Example: 7 7 7 2 gives five 7s, the three written plus a count of 2. With 7 7 7 2 7 9
          // the extra 7 adds 256, giving 261 bytes of 7, and the 9 is then written as an ordinary
          // byte.
          int count = src_data[src_offset++] & 0xFF;

          // each further repeated value byte adds 256 to the count
          while ((size-- > 0) && ((current = src_data[src_offset++] & 0xFF) == value))
          {
            count += 256;
          }

          // Space is checked before the fill, so on error return_size holds only the bytes written
          // so far.
          if (count > dst_end - dst_idx)
          {
            return_size.value = dst_idx-dst_offset;
            return(RLE_E_ERROR);
          }

          while (count-- > 0)
          {
            dst_data[dst_idx++] = (byte)value;
          }
          if (size <= 0)
          {
            break;
          }
          if (dst_idx >= dst_end)
          {
            return_size.value = dst_idx-dst_offset;
            return(RLE_E_ERROR);
          }
          dst_data[dst_idx++] = (byte)current;
      }
      prev_value = value;
      value = current;
    }

    return_size.value = dst_idx-dst_offset;
    return(RLE_E_OK);
  }
}
