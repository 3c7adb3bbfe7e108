/*
 * Maps a String payload member to ASCII text that fills the rest of the packet and ends in a zero
 * byte. Reading takes every byte left before the packet size in the header. Writing sends the text
 * plus one terminator byte.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldXML extends PayloadFieldDef
{
    public FieldXML(final String memberName)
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
            // One extra byte counts the terminator that write appends, so "abc" takes 4 bytes. A
            // null payload yields -1.
            return str.length() + 1;
        }
        catch(IllegalAccessException iae){
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }

    @Override
    protected void read(BufferedDataInputStream in, PacketHeader readedHeader, final Payload payload) throws IOException
    {
        // The text has no length prefix, so its length is whatever remains of the packet. With
        // packetSize 20 and 8 bytes already counted, 12 bytes are read. This works only if the
        // read counter includes the header, as PacketDef.read sets it.
        int len = readedHeader.packetSize - in.getReadedBytes();
        if (len < 0) {
            log.error("Invalid Packet Size! packetSize=" + readedHeader.packetSize + ", readedBytes=" + in.getReadedBytes());
            throw new IOException("Invalid Packet Size!");
        }
        byte[] str = new byte[len];
        in.readFully(str);
        int readStrLen;
        // Finds the first zero byte. Bytes after it are consumed but dropped, and if there is no
        // zero the whole remainder becomes the string.
        for (readStrLen=0; readStrLen<len && str[readStrLen]!=0; readStrLen++);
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
            // getSize counts one byte per character, so a conversion that changed the byte count
            // would make the written bytes disagree with the header size. This is logged and
            // aborted.
            if (str.length() != buf.length) {
                log.fatal("BUG! Payload size error! Problem is in conversion String->ASCII byte array! str='" + str + "'!");
                throw new NullPointerException();
            }
            out.write(buf, 0, buf.length);
            out.writeByte(0);
        }
        catch(IllegalAccessException iae){
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
    }
}
