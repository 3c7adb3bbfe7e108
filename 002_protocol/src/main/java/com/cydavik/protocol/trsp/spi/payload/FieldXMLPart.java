/*
 * Maps a String payload member to a framed text block that takes the rest of the packet. Writing
 * always sends one unfragmented part. Reading accepts any frame values but only logs those that
 * differ from that form, then builds the string from the remaining bytes.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Text field with a 14 byte prefix: total size, size, offset (4 bytes each)
 * and compression flags (2 bytes, 0 = no compression), followed by the
 * ASCII text and a null terminator.
 */
public class FieldXMLPart extends PayloadFieldDef
{
    public FieldXMLPart(final String memberName)
    {
        super(memberName);
    }

    @Override
    protected int getSize(final Payload payload)
    {
        if (payload == null) {
            return -1;
        }
        try{
            String str = (String) field.get(payload);
            // Adds the 14 prefix bytes, the text and the terminator, so "abc" gives 18. A null
            // payload gives -1.
            return 14 + str.length() + 1;
        }
        catch(IllegalAccessException iae){
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void read(BufferedDataInputStream in, PacketHeader readedHeader, final Payload payload) throws IOException
    {
        int len = readedHeader.packetSize - in.getReadedBytes();
        // A remainder of 14 bytes or fewer cannot hold the prefix plus any text. The bytes are
        // skipped to keep the stream aligned with the next packet, and the member is set to null
        // instead of failing the read.
        if (len <= 14) { //4+4+4+2
            log.error("Invalid Packet Size! Skip Field (set to <null>), Sync Stream and continue!");
            in.skipBytes(len);
            try{
                field.set(payload, null);
            }
            catch(IllegalAccessException iae){
                log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
                throw new NullPointerException();
            }
            return;
        }

        int totalSize = in.readInt();
        int size      = in.readInt();
        int offset    = in.readInt();
        int compFlags = in.readUnsignedShort();
        // These checks only log. Decoding continues as if the part were a complete, uncompressed
        // block at offset 0.
        if (compFlags != 0) {
            log.error("FieldXMLPart.compFlags != 0 => Maybe protocol version is changed!");
        }
        if (totalSize != size) {
            log.error("FieldXMLPart.totalSize != FieldXMLPart.size => Maybe protocol version is changed!");
        }
        if (offset != 0) {
            log.error("FieldXMLPart.offset != 0 => Maybe protocol version is changed!");
        }

        // Everything after the prefix is treated as text: with 40 bytes left, 26 are read.
        len -= 14;
        byte[] str = new byte[len];
        in.readFully(str);
        int readStrLen;
        // The string ends at the first zero byte, at the end of the buffer, or after size bytes,
        // whichever comes first. For example, size 5 over "hello world" yields "hello".
        for (readStrLen=0; readStrLen<len && str[readStrLen]!=0 && readStrLen<size; readStrLen++);
        try{
            field.set(payload, new String(str, 0, readStrLen, "ASCII"));
        }
        catch(IllegalAccessException iae){
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }


    @Override
    protected void write(final Payload payload,
                         final DataOutput out) throws IOException
    {
        try{
            String str = (String) field.get(payload);
            byte[] buf = str.getBytes("ASCII");
            if (str.length() != buf.length) {
                log.fatal("BUG! Payload size error! Problem is in conversion String->ASCII byte array! str='" + str + "'!");
                throw new NullPointerException();
            }
            // Total size and size both equal the byte length, with offset 0 and flags 0, matching
            // the single-part form that read checks for.
            out.writeInt(buf.length);
            out.writeInt(buf.length);
            out.writeInt(0);
            out.writeShort(0);
            out.write(buf, 0, buf.length);
            out.writeByte(0);
        }
        catch(IllegalAccessException iae){
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
