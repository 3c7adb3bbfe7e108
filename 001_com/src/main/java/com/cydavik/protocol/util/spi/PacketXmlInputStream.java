package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Presents one framed packet from the source as an XML document: a generated XML header, then the
 * packet body, then -1. The frame is a 4-byte size from readInt, the body, then one 0 byte. After
 * end of packet, call nextPacket() before reading the next packet.
 */
public class PacketXmlInputStream
  extends    InputStream
{
private static final Logger log         = Logger.getLogger(PacketXmlInputStream.class.getName());



  /**
   * XML Header version tag
   */
  protected final static String XML_VERSION        = "1.0";

  /**
   * XML Header encoding tag
   */
  protected final static String XML_ENCODING       = "ISO-8859-1";

  /**
   * Internal State: BEGIN
   *
   */
  protected final static int    STATE_BEGIN        = 0;
  /**
   * Internal State: reading XML Header
   */
  protected final static int    STATE_HEADER       = 1;

  /**
   * Internal State: reading Packet stream
   */
  protected final static int    STATE_PACKET       = 2;

  /**
   * Internal State: end of Packet stream
   */
  protected final static int    STATE_EOF          = 4;


  /**
   * Packet source stream
   */
  protected DataInputStream m_DataIn               = null;

  /**
   * Size of a packet (without header)
   */
  protected int             m_PacketSize           = -1;

  /**
   * Internal state
   */
  protected int             m_State                = STATE_BEGIN;

  /**
   * XML Header encoding tag
   */
  protected String          m_Encoding             = XML_ENCODING;

  /**
   * cash of the XML Header
   */
  protected String          m_Header                   = null;

  /**
   * Name of the root XML node
   */
  protected String          m_RootNodeName             = null;

  /**
   * accu-buffer for reading the root XML node name
   */
  protected StringBuffer    m_RootNodeNameAccu         = null;






  /**
   * Constructor
   * @param pIn Packet source stream
   */
  public PacketXmlInputStream(InputStream pIn)
  {
    // The DataInputStream is needed so the 4-byte size prefix can be read with readInt.
    this(new DataInputStream(pIn));
  }


  /**
   * Constructor
   * @param pIn Packet source stream
   */
  public PacketXmlInputStream(DataInputStream pIn)
  {
    // The header is built from m_Encoding. Call setEncoding before the first read of a packet,
    // because changing it while the header is being returned would splice two headers.
    super();

    // set DataStream
    m_DataIn  = pIn;

    // reset to 0 -> next read will start with preceding XML-Header String
    m_State   = STATE_BEGIN;

    // prepare XML-Header String
    m_Header = "<?xml version=\""+XML_VERSION+"\" encoding=\""+m_Encoding+"\"?>\n\n";

  }


  /**
   * get String reprentation
   * @return String reprentation
   */
  public String toString()
  {
    return ("PacketXmlInputStream(DataIn="+m_DataIn.toString()+")");
  }


  /**
   * Set a new XML Header encoding tag
   * @param newEncoding new XML Header encoding tag
   */
  public void setEncoding(String newEncoding)
  {
    // set to new value
    m_Encoding = newEncoding;

    // re-create XML-Header String
    m_Header = "<?xml version=\""+XML_VERSION+"\" encoding=\""+m_Encoding+"\"?>\n\n";
  }

  /**
   * Return the current XML Header encoding tag
   * @return XML Header encoding tag
   */
  public String getEncoding()
  {
    return m_Encoding;
  }


  /**
   * Returns the current reading root XML node name
   * @return the current reading root XML node name or null
   */
  public String getRootNodeName()
  {
    return m_RootNodeName;
  }


  /**
   * Continue with read from next Packet
   */
  public void nextPacket()
  {


    // check state
    if (m_State == STATE_EOF)
    {
      // This only acts in the EOF state, so a call in the middle of a packet has no effect. The
      // root node name is cleared so the next packet detects its own.
      m_State          = STATE_BEGIN;
      m_RootNodeName   = null;
      m_RootNodeNameAccu = null;
    }
  }


  /**
   * Marks the current position in this input stream. A subsequent call to the
   * <code>reset</code> method repositions this stream at the last marked
   * position so that subsequent reads re-read the same bytes.
   * WARNING: Is NOT supported by this InputStream!!!
   *
   */
  public boolean markSupported()
  {
    // Reads consume state: the header position, the remaining body count and the root name scan.
    // That makes mark/reset impossible.
    return false;
  }

  /**
   * Returns an estimate of the number of bytes that can be read (or skipped
   * over) from this input stream without blocking by the next caller of a
   * method for this input stream. The next caller might be the same thread or
   * or another thread.
   *
   * @return     an estimate of the number of bytes that can be read (or
   *             skipped over) from this input stream without blocking.
   */
  public int available()
    throws IOException
  {
    // check state
    if (m_State == STATE_EOF)
    {
      // signal, no more bytes!!!
      return 0;
    }
    else
    {
      // signal, there are more bytes!!!
      return 1;
    }
  }

  /**
   * Reads the next byte of data from this PacketXmlInputStream. The value byte is
   * returned as an <code>int</code> in the range <code>0</code> to
   * <code>255</code>. If no byte is available because the end of the Packet
   * has been reached, the value <code>-1</code> is returned. This method
   * blocks until input data is available, the end of the Packet is detected,
   * or an exception is thrown.
   *
   * @return     the next byte of data, or <code>-1</code> if the end of the
   *             Packet is reached.
   * @exception  IOException  if an I/O error occurs.
   */
  public int read()
    throws IOException
  {
    // check state
    if (m_State == STATE_BEGIN)
    {
      // While in STATE_HEADER, m_PacketSize is the index into m_Header. In STATE_PACKET it is the
      // count of body bytes left, and -1 there means the size prefix has not been read yet.
      m_PacketSize = 0;
      m_State      = STATE_HEADER;
      log.debug("{BEGIN}");
      // The recursive call returns the first header char from this same read() call.
      return read();  // recursive for first element
    }

    if (m_State == STATE_HEADER)
    {
      // check for end of header
      if (m_PacketSize == m_Header.length())
      {
        // Setting -1 makes the PACKET state read the size prefix before any body byte.
        m_PacketSize = -1;
        m_State      = STATE_PACKET;

      log.debug("{PACKET}");
        return read(); // recursive for first element
      }
      else
      {
      if (log.isFullDebugEnabled())
      {
        log.full("{"+m_Header.charAt(m_PacketSize)+"}");
      }
        // With the default encoding the header is 45 chars long. Indexes 0 to 44 are returned, and
        // then the state switches to PACKET.
        return (int)m_Header.charAt(m_PacketSize++);
      }
    }

    if (m_State == STATE_PACKET)
    {
      int result = -1; // signal EOF

      // check if not initialized (read packet info from input)
      if (m_PacketSize < 0)
      {
        // read packet info i.e. 32bit packet size
        m_PacketSize = m_DataIn.readInt();
      // The size on the wire counts its own 4 bytes and the trailing 0 byte. For example, 105
      // leaves 100 body bytes, and any value below 5 throws.
      log.debug("{PACKET-size="+m_PacketSize+"-5}");

        // correct packet size
        m_PacketSize = m_PacketSize - 5;  // 5 = 4 PacketSize + 1 End of Packet

        // check if packet size
        if (m_PacketSize < 0) throw new IOException("PacketXmlInputStream: Invalid packet size="+Integer.toString(m_PacketSize));

        // An empty body, size 5, goes straight to the terminator check on the recursive call.
        return read(); // recursive for first element
      }

      // check for end of packet
      if (m_PacketSize == 0)
      {
        // Once the body count reaches zero, the next source byte must be 0. Anything else throws,
        // including -1 at the end of the source.
        log.debug("{PACKET-wait_for_'0'}");
        // check for End of Packet
        if (m_DataIn.read() != 0) throw new IOException("PacketXmlInputStream: Invalid end of Packet!");

        // The EOF state makes the recursive read return -1. Later reads keep returning -1 until
        // nextPacket() is called.
        m_State = STATE_EOF;
        return read(); // recursive to end of stream but without error
      }
      else
      {
        // read the character
        result = m_DataIn.read();

        // check for root node name start
        if ((result > 0) && (m_RootNodeName == null))
        {
          // check for first '<'
          if (m_RootNodeNameAccu == null)
          {
            // The root name scan starts at the first '<' of the body. It only looks at bytes above
            // 0 and stops once a name is set.
            if (result == '<')
            {
              // start accu-buffer
              m_RootNodeNameAccu = new StringBuffer();
            }
          }
          else
          {
            // check for first white space
            if (m_RootNodeNameAccu.length() == 0)
            {
              // Whitespace directly after '<' is skipped. A first char that is not a letter, such
              // as '?' in a leading "<?xml", fixes the name as "<Not a XML>".
              if (!Character.isWhitespace((char)result))
              {
                // check for valid XML node name, first character
                if (Character.isLetter((char)result))
                {
                  // start node name
                  m_RootNodeNameAccu.append((char)result);
                }
                else
                {
                  // ooops, no valid root node character
                  m_RootNodeName = "<Not a XML>";
                }
              }
            }
            else
            {
              // check for not valid root node name character
              if (Character.isLetterOrDigit((char)result))
              {
                // append character
                m_RootNodeNameAccu.append((char)result);
              }
              else
              {
                // ok, root node name complete
                m_RootNodeName = m_RootNodeNameAccu.toString();
              }
            }
          }
        }

      // The name ends at the first char that is not a letter or digit, so "ns:root" yields "ns"
      // and "a-b" yields "a".
      if (log.isFullDebugEnabled())
      {
        log.full("{"+(char)result+"}");
      }

        // check if result is end of stream
        // !!! Bug-Fix, the '0x00' indicates an End of Packet but it does occure inside of a XML stream???
        // Hint: "0x00" is NON-valid XML content and will be ignored but we use it for Packet-Framing!!!
        if ((result == 0) && (m_PacketSize == 1))
        {
          // A 0 as the last body byte is taken as the end of the packet. The state goes to EOF
          // without reading a further terminator byte. A 0 anywhere else in the body is returned
          // and counted.
          log.debug("{PECKET-EOF-BUG_fixed}");

          // absorb "bug" and signal no more bytes!!!
          m_State  = STATE_EOF;
          return read();
        }
        else
        {
          // count down packet size
          m_PacketSize = m_PacketSize - 1;
          return result; // normal packet stream character
        }
      } //if
    } // if

    if (m_State == STATE_EOF)
    {
    log.debug("{PECKET-EOF}");

      return -1; // signal EOF
    }

    // -- default --
    return -1;
  }


  /**
   * Reads up to <code>len</code> bytes of data from this PacketXmlInputStream
   * into an array of bytes.  An attempt is made to read as many as
   * <code>len</code> bytes, but a smaller number may be read, possibly
   * zero. This method blocks until input data is available, end of Packet
   * detected or an exception is thrown.
   * Note: ZERO characters will be removed (violation of the XML standard)
   *
   * @param      b     the buffer into which the data is read.
   * @return     the total number of bytes read into the buffer, or
   *             <code>-1</code> if there is no more data because the
   *             end of the Packet has been reached.
   * @exception  IOException  if an I/O error occurs.
   */
  public int read(byte[] b)
    throws IOException
  {
    return read(b, 0, b.length);
  }


  /**
   * Reads up to <code>len</code> bytes of data from this PacketXmlInputStream
   * into an array of bytes.  An attempt is made to read as many as
   * <code>len</code> bytes, but a smaller number may be read, possibly
   * zero. This method blocks until input data is available, end of Packet
   * detected or an exception is thrown.
   * Note: ZERO characters will be removed (violation of the XML standard)
   *
   * @param      b     the buffer into which the data is read.
   * @param      off   offset of the data in buffer.
   * @param      len   the maximum number of bytes to read.
   * @return     the total number of bytes read into the buffer, or
   *             <code>-1</code> if there is no more data because the
   *             end of the Packet has been reached.
   * @exception  IOException  if an I/O error occurs.
   */
  public int read(byte[] b, int off, int len)
    throws IOException
  {
    // check state
    if (m_State == STATE_EOF)
    {
      return -1;
    }

    // -- default ---
    int l = 0;
    // Zero bytes are dropped but still use up len, so a call can return 0 while the packet still
    // has data.
    int c = -1;

    // every read character counts against len, also removed ZERO characters
    while (len-- > 0)
    {
      // read next character
      c = read();

      // check for End of Stream
      if (c < 0)
      {
        break;
      }

      // check for valible character
      if (c > 0)
      {
        // correct buffer pointer and save chunkInfo
        b[off+l++] = (byte)c;
      }
    } // while

    // This returns the count so far, even when it is 0 at the end of the packet. -1 is returned
    // only when the state is already EOF on entry.
    return l;
  }

}
