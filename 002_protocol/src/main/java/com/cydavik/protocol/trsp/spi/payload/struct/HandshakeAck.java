/*
 * Holds the Handshake_Ack payload and the 32-bit checksum that guards it. The definition fixes the
 * member order, which differs from the field order below: clientPort travels last, after checksum.
 * A sender fills every other field, calls makeChecksum and then sends; a receiver calls
 * isChecksumValid once the fields are read.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldIP;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

import java.net.Inet4Address;

public class HandshakeAck extends Payload 
{
    public static final int TR_HANDSHAKE_SIGNATURE   = 0x8B434EC7;
    public static final int TR_WR_HANDSHAKE_SIGNATURE= 0x5C3D98A2;
    public static final int TR_RD_HANDSHAKE_SIGNATURE= 0x47BBF83D;
    
    protected static class Definition
        extends PayloadDef
    {
        protected static final int TR_MAX_SERVER_NAME = 16;

        protected Definition()
        {
            super("Handshake_Ack", HandshakeAck.class, new PayloadMemberDef[] { 
                new FieldUInt32("signature"),
                new FieldIP("clientIp"),
                new FieldUInt32("timeStamp"),
                new FieldUInt32("index"),
                new FieldUInt32("random"),
                new FieldUInt32("connCount"),
                new FieldUInt32("checksum"),
                new FieldUInt16("clientPort"),
            } );
        }

        public Payload newPayload()
        {
            return new HandshakeAck();
        }
    }
    
    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    // 
    // Example of custom payload wrapping Java types into protocol types
    //

    public int signature;
    /**
     * Must be set before either checksum method runs, because calculateChecksum reads its address
     * bytes.
     */
    public Inet4Address clientIp; 
    public int clientPort;
    public int timeStamp;
    public int index;
    public int random;
    public int connCount;
    public int checksum;

    // Sum of all fields except the checksum itself, truncated to 32 bits
    private int calculateChecksum()
    {
        long result= 0L;
        result += (long) signature;
        byte[] b= clientIp.getAddress();
        long ip= ((long)(0xff & b[0]))<<24 | ((long)(0xff & b[1]))<<16 | ((long)(0xff & b[2]))<<8 | ((long)(0xff & b[3]))<<0;
        result += ip;
        result += (long) clientPort;
        result += (long) (timeStamp & (long)0x00000000FFFFFFFF);
        result += (long) (index & (long)0x00000000FFFFFFFF);
        result += (long) (random & (long)0x00000000FFFFFFFF);
        result += (long) (connCount & (long)0x00000000FFFFFFFF);
        // Only the low 32 bits are kept, so the sum wraps: with every other term zero, clientPort
        // 0xFFFF plus random 0xFFFFFFFF gives 0x1_0000FFFE, which yields 0x0000FFFE.
        return (int)(result & (long)0x00000000FFFFFFFF);
        }

    public boolean isChecksumValid()
    {
        // Changing any summed field after makeChecksum makes this false until makeChecksum runs
        // again.
        return checksum == calculateChecksum();
    }

    public void makeChecksum()
    {
        checksum = calculateChecksum();
    }
}
