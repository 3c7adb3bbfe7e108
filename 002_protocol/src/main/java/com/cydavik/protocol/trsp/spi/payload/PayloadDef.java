/*
 * Describes one payload type as an ordered list of member definitions, and serializes, parses,
 * sizes and prints payload objects by walking that list in order. The constructor links every
 * member to this definition before anything else runs, so members can resolve their reflective
 * fields. Parsing either fills a payload the caller passes in or takes one from a small
 * per-definition cache, which release refills. A size of -1 from any member makes the whole size
 * -1, so getStaticSize is non-negative only when no member size depends on a payload instance.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataInputStream;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.IOException;

public abstract class PayloadDef
{
    private static final Logger log = Logger.getLogger(PayloadDef.class.getName());
    
    /**
     * At most this many released payloads are kept for reuse per definition.
     */
    private static final int CACHE_SIZE = 4;
    
    private String            payloadName;
    private Class             payloadClass;
    private PayloadMemberDef[] payloadMembers = null;
    /**
     * Used as a stack: cache_cnt is the number of valid entries, and the top is at cache_cnt - 1.
     */
    private Payload[] cache = new Payload[CACHE_SIZE]; 
    private int cache_cnt = 0;
    
    protected PayloadDef(String name, Class payloadClass, PayloadMemberDef payloadMembers[])
    {
        this.payloadName = name;
        this.payloadClass = payloadClass;
        this.payloadMembers = payloadMembers;
        // Must run before getStaticSize below, because member sizes may depend on linked fields.
        _link();
        log.debug("Initialized PayloadDef: " + payloadName + ", staticSize=" + this.getStaticSize());
    }
    
    private void _link()
    {
        for (int i = 0; i < payloadMembers.length; i++)
            payloadMembers[i].link(this);
    }
    
    public abstract Payload newPayload();
    
    /**
     * Pops the most recently released payload and clears its flag; when the cache is empty, a new
     * one comes from newPayload.
     */
    public synchronized Payload getPayload() {
        if (cache_cnt > 0) {
            Payload res = cache[--cache_cnt];
            res.released = false;
            return res;
        } else {
            return newPayload();
        }
    }

    /**
     * When the cache is full the payload is not stored and is left to the garbage collector.
     */
    protected synchronized void release(Payload payload) {
        if (cache_cnt < CACHE_SIZE) {
            cache[cache_cnt++] = payload;
        }
    }
    
    public String getPayloadName() {
        return payloadName;
    }
    
    public Class getPayloadClass() {
        return payloadClass;
    }
    
    /**
     * Members are written in array order, which defines the wire layout; read consumes them in the
     * same order.
     */
    public void write(Payload payload, DataOutput out) throws IOException {
        for (int i = 0; i < payloadMembers.length; i++)
            payloadMembers[i].write(payload, out);
    }

    public Payload readBigEndian(byte[] buffer, int pos, PacketHeader readedHeader, Payload payload)
            throws IOException
    {
        // ByteArrayInputStream caps its count at the array length, so passing buffer.length reads
        // from pos to the end of the buffer.
        return read(
            new BigEndianBufferedDataInputStream(new ByteArrayInputStream(buffer, pos, buffer.length)),
            readedHeader, payload);
    }

    /**
     * Takes a payload from the cache; the caller should release it after use so it can be reused.
     */
    public Payload readBigEndian(byte[] buffer, int pos, PacketHeader readedHeader)
            throws IOException
    {
        return readBigEndian(buffer, pos, readedHeader, getPayload());
    }
    
    public Payload readLittleEndian(byte[] buffer, int pos, PacketHeader readedHeader, Payload payload)
            throws IOException
    {
        return read(
            new LittleEndianBufferedDataInputStream(new ByteArrayInputStream(buffer, pos,
                    buffer.length)), readedHeader, payload);
    }

    public Payload readLittleEndian(byte[] buffer, int pos, PacketHeader readedHeader)
            throws IOException
    {
        return readLittleEndian(buffer, pos, readedHeader, getPayload());
    }

    public Payload read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload)
            throws IOException {
        // The type check runs only when the logger has assertions enabled; on a mismatch it throws
        // NullPointerException.
        if (log.isAssertEnabled()) {
            if (!payloadClass.isInstance(payload)) {
                log.fatal("BUG! payload: " + payload.getClass().getName() + " is not instance of "
                        + payloadClass.getName());
                throw new NullPointerException();
            }
        }
        // Declared outside the loop so the catch block can name the member that failed.
        int i = 0;
        try {
            for (; i < payloadMembers.length; i++) {
                payloadMembers[i].read(in, readedHeader, payload);
            }
        }
        catch (IllegalArgumentException iae) {
            log.error("BUG! Unable to read member '" + payloadMembers[i].getName()
                    + "' in payload '" + payloadName + "'!", iae);
            throw iae;
        }
        return payload;
    }

    public Payload read(BufferedDataInputStream in, PacketHeader readedHeader)
            throws IOException
    {
        return read(in, readedHeader, getPayload());
    }

    /**
     * Example: members of sizes 4 and 12 give 16; if any member returns -1, the sum stops there
     * and -1 is returned.
     */
    public int getSize(Payload payload)
    {
        int result = 0;
        for (int i = 0; i < payloadMembers.length; i++) {
            int memberSize = payloadMembers[i].getSize(payload);
            if (memberSize < 0)
                return -1;
            result += memberSize;
        }
        return result;
    }
    
    /**
     * A null payload asks each member for a size that does not depend on instance data.
     */
    public int getStaticSize()
    {
        return this.getSize(null);
    }
    
    /**
     * Produces text such as "Name[ a=1; b[2]={3; 4} ]".
     */
    public String toString(Payload payload) {
        StringBuffer res = new StringBuffer();
        res.append(getPayloadName());
        res.append("[ ");
        for (int i = 0; i < payloadMembers.length; i++) {
            if (i > 0)
                res.append("; ");
            res.append(payloadMembers[i].toString(payload));
        }
        res.append(" ]");
        return res.toString();
    }
}
