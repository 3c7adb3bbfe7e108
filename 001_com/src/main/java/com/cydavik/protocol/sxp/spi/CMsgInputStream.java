/*
 * Reads one framed message from the command stream and exposes its payload through DataInput-style
 * methods. The constructor reads a 4-byte length, that many payload bytes and a terminator byte,
 * which matches the layout LegacyCommand writes. It then takes the opcode from the payload's first
 * four bytes. Every later read draws from the in-memory payload, not the socket, and close checks
 * that the caller consumed all of it.
 */
package com.cydavik.protocol.sxp.spi;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

class CMsgInputStream extends InputStream
{
    /**
     * Public and mutable; holds the first int of the accepted payload.
     */
    public int opCode;
    
    private DataInputStream message;
    private ByteArrayInputStream buffer;
    
    public CMsgInputStream(InputStream in) throws IOException
    {
        int packetLength;

        for(;;)
        {
            DataInputStream sin = new DataInputStream(in);

            // Lengths below zero or above 100000 are refused before any allocation, which caps the
            // buffer at 100000 bytes.
            if ((packetLength = sin.readInt()) < 0 || packetLength > 100000)
            {
                throw new IOException("Unproper packet length");
            }

            byte[] data = new byte[packetLength];

            int size = data.length;
            int offset = 0;
            int result;

            // InputStream.read may return fewer bytes than asked, so this loops until the payload
            // is full; a -1 mid-payload means the peer closed the stream.
            while(size > 0)
            {
                result = in.read(data, offset, size);

                if (result == -1)
                {
                    throw new EOFException();
                }

                offset += result;
                size -= result;
            }

            //skip packet with non-zero ending byte
            if (sin.readByte() > 0)
            {
            	// A terminator above zero as a signed byte drops this frame and the loop reads the
            	// next one; 0 and bytes 0x80 to 0xFF (negative when signed) are accepted.
            	continue;
            }
            
            buffer = new ByteArrayInputStream(data);
            
            break;
        }
        
        message = new DataInputStream(buffer);
        
        // Example: the frame 00 00 00 06 | 00 00 05 DD 00 01 | 00 gives length 6, opCode 1501 and
        // two payload bytes left; a payload under four bytes makes this throw EOFException.
        opCode = message.readInt();
    }

    public void close() throws IOException
    {
        // Fails when payload bytes remain unread.
        if(buffer.available() != 0)
            throw new IOException("early EOM");

        buffer = null;
        message = null;
    }

    public final String readBytes(int length) throws IOException
    {
        byte[] data = new byte[length];

        message.read(data, 0, length);

        // Decodes with the platform default charset.
        return new String(data);
    }

    public final String readBytesEnc(int length, String enc) throws IOException
    {
        // A null or empty encoding falls back to readBytes and so to the default charset.
        if (enc == null || "".equals(enc))
        {
            return readBytes(length);
        }
        else
        {
            byte[] data = new byte[length];

            message.read(data, 0, length);

            return new String(data, enc);
        }
    }

    public int read() throws IOException
    {
        return message.read();
    };

    public final int read(byte[] b) throws IOException
    {
        return message.read(b);
    }

    public final int read(byte[] b, int off, int len) throws IOException
    {
        return message.read(b, off, len);
    };

    public final int readUnsignedShort() throws IOException
    {
        return message.readUnsignedShort();
    }

    public final int readUnsignedByte() throws IOException
    {
        return message.readUnsignedByte();
    }

    public final String readUTF() throws IOException
    {
        return message.readUTF();
    }

    public final String readLine() throws IOException
    {
        return message.readLine();
    }

    public final void readFully(byte[] b, int off, int len) throws IOException
    {
        message.readFully(b, off, len);
    }

    public final void readFully(byte[] b) throws IOException
    {
        message.readFully(b);
    }

    public final int skipBytes(int n) throws IOException
    {
        return message.skipBytes(n);
    }

    public final boolean readBoolean() throws IOException
    {
        return message.readBoolean();
    }

    public final byte readByte() throws IOException
    {
        return message.readByte();
    }

    public final short readShort() throws IOException
    {
        return message.readShort();
    }

    public final char readChar() throws IOException
    {
        return message.readChar();
    }

    public final int readInt() throws IOException
    {
        return message.readInt();
    }

    public final long readLong() throws IOException
    {
        return message.readLong();
    }

    public final float readFloat() throws IOException
    {
        return message.readFloat();
    }

    public final double readDouble() throws IOException
    {
        return message.readDouble();
    }

    public final int available() throws IOException
    {
        return buffer.available();
    }
}
