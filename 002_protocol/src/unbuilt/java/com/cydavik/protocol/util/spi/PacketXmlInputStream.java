/*
 * Presents each length-prefixed packet from a DataInputStream as a standalone XML document, one
 * character per read() call. read() first yields a generated XML declaration. It then reads a
 * 4-byte big-endian size and passes the packet data through. It expects a trailing zero byte, then
 * returns -1. m_State moves BEGIN, HEADER, PACKET, EOF, and nextPacket() rewinds from EOF so the
 * next read starts the following packet with a fresh header. While data passes through, the name
 * of the first element is captured for getRootNodeName().
 */
package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Message packets are composed as follows.
 * <br><br>
 * <P STYLE="margin-left: 1cm">
 * P( 0.. 3)     = size of the packet n<BR>
 * P( 4...n-2)   = packet data<BR>
 * P( n-1)       = finish code0(= 0)<BR>
 * </P><br>
 */
public class PacketXmlInputStream extends java.io.InputStream {
   private static final Logger log = Logger.getLogger(PacketXmlInputStream.class.getName());
   
   protected static final String XML_VERSION = "1.0";
   protected static final String XML_ENCODING = "ISO-8859-1";
   protected static final int STATE_BEGIN = 0, STATE_HEADER = 1, STATE_PACKET = 2, STATE_EOF = 4;

   protected DataInputStream m_DataIn = null;
   /**
    * m_PacketSize is reused across states: in HEADER it indexes the next header char, in PACKET it
    * is -1 until the size int is read and afterwards the count of data bytes still to deliver.
    */
   protected int m_PacketSize = -1, m_State = STATE_BEGIN;
   protected String m_Encoding = PacketXmlInputStream.XML_ENCODING;
   protected String m_Header = null;
   protected String m_RootNodeName = null;
   /**
    * Null until the first '<' is seen; an empty buffer means the first name character is still
    * awaited.
    */
   protected StringBuffer m_RootNodeNameAccu = null;

   
   public PacketXmlInputStream(InputStream in) {
      this(new DataInputStream(in));
   }
   public PacketXmlInputStream(DataInputStream in) {
      super();
      m_DataIn = in;
      m_State = STATE_BEGIN;
      // setEncoding rebuilds this string, so a change only shows in headers emitted after it.
      m_Header = "<?xml version=\"" + PacketXmlInputStream.XML_VERSION +
         "\" encoding=\"" + m_Encoding + "\"?>\n\n";
   }
   
   public String toString() {
      return "PacketXmlInputStream(DataIn=" + m_DataIn.toString() + ")";
   }
   
   public void setEncoding(String encoding) {
      m_Encoding = encoding;
      m_Header = "<?xml version=\"" + PacketXmlInputStream.XML_VERSION +
         "\" encoding=\"" + m_Encoding + "\"?>\n\n";
   }
   
   public String getEncoding() {
      return m_Encoding;
   }
   
   public String getRootNodeName() {
      return m_RootNodeName;
   }

   /**
    * Only acts at EOF; called mid-packet it does nothing, so the rest of the current packet must
    * be read first.
    */
   public void nextPacket() {
      if (m_State == STATE_EOF) {
         m_State = STATE_BEGIN;
         m_RootNodeName = null;
         m_RootNodeNameAccu = null;
      }
   }
   public boolean markSupported() {
      return false;
   }

   public int available() throws IOException {
      // Answers 1 whenever the packet is not finished without asking the underlying stream, so it
      // signals more data to come rather than a byte count.
      return (m_State == STATE_EOF) ? 0 : 1;
   }

   public int read() throws IOException {
      switch (m_State) {
         case STATE_BEGIN:
            m_PacketSize = 0;
            m_State = STATE_HEADER;
            log.debug("{BEGIN}");
            // Each state change recurses into read() so the caller always receives a real
            // character or -1.
            return read();
         case STATE_HEADER:
            if (m_PacketSize == m_Header.length()) {
               m_PacketSize = -1;
               m_State = STATE_PACKET;
               log.debug("{PACKET}");
               return read();
            }
            if (log.isFullDebugEnabled()) log.full("{"+m_Header.charAt(m_PacketSize)+"}");
            return (int)m_Header.charAt(m_PacketSize++);
         case STATE_PACKET:
            if (m_PacketSize < 0) {
               m_PacketSize = m_DataIn.readInt();
               log.debug("{PACKET-size=" + m_PacketSize + "-5}");
               // The size counts its own 4 bytes and the trailing zero, e.g. a size of 12 leaves 7
               // data bytes.
               m_PacketSize -= 5;
               if (m_PacketSize < 0) {
                  throw new IOException("PacketXmlInputStream: Invalid packet size=" +
                     Integer.toString(m_PacketSize));
               }
               return read();
            }
            if (m_PacketSize == 0) {
               log.debug("{PACKET-wait_for_'0'}");
               int c = m_DataIn.read();
               // Any other value, including -1 at end of the underlying stream, is rejected.
               if (c != 0) throw new IOException("PacketXmlInputStream: Invalid end of Packet!");
               m_State = STATE_EOF;
               return read();
            }
            // Pick up the root node name while passing the packet data through
            int res = m_DataIn.read();
            // Zeros and -1 never feed the name capture. After '<' leading whitespace is skipped,
            // then letters and digits accumulate until the first other character. Data beginning
            // "<order id" yields "order", and "<?xml" yields the marker text because '?' is not a
            // letter.
            if (res > 0 && m_RootNodeName == null) {
               if (m_RootNodeNameAccu == null) {
                  if (res == (int)'<') {
                     m_RootNodeNameAccu = new StringBuffer();
                  }
               } else if (m_RootNodeNameAccu.length() == 0) {
                  if (!Character.isWhitespace((char)res)) {
                     if (Character.isLetter((char)res)) m_RootNodeNameAccu.append((char)res);
                     else m_RootNodeName = "<Not a XML>";
                  }
               } else if (Character.isLetterOrDigit((char)res)) m_RootNodeNameAccu.append((char)res);
               else m_RootNodeName = m_RootNodeNameAccu.toString();
            }
            if (log.isFullDebugEnabled()) log.full("{"+(char)res+"}");
            // Taking this path skips the separate terminator check, so no further byte is consumed
            // for this packet.
            if (res == 0 && m_PacketSize == 1) {
               // a 0 as last data byte is taken as the end of the packet
               log.debug("{PECKET-EOF-BUG_fixed}");
               m_State = STATE_EOF;
               return read();
            }
            m_PacketSize--;
            return res;
         case STATE_EOF:
            log.debug("{PECKET-EOF}");
            return -1;
         default:
            return -1;
      }
   }

   public int read(byte b[]) throws IOException {
      return read(b, 0, b.length);
   }

   public int read(byte b[], int off, int len) throws IOException {
      // Returns -1 only when already at EOF on entry; reaching EOF inside the loop returns the
      // count so far. Zero bytes from read() are dropped rather than stored, so fewer than len
      // bytes, even 0, can come back mid-packet.
      if (m_State == STATE_EOF) return -1;
      int c, ct = 0;
      while (len-- > 0) {
         if ((c = read()) < 0) break;
         if (c > 0) {
            b[off+ct] = (byte)c;
            ct++;
         }
      }
      return ct;
   }
}
