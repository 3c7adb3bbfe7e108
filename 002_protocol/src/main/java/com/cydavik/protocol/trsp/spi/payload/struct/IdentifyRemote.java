/*
 * Defines the Identify_Remote payload: a protocol version, two 32-bit flag words for OS type and
 * flags, an extra 32-bit value and four reserved 32-bit words. The two flag words are held as
 * Flags objects whose value sets come from IdentifyRemoteOsType and IdentifyRemoteFlags.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32Array;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class IdentifyRemote
    extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("Identify_Remote", IdentifyRemote.class, new PayloadMemberDef[] {
                new FieldUInt32("protocolVersion"),
                new FieldFlags32("osType"),
                new FieldFlags32("flags"),
                new FieldUInt32("extraData"),
                new FieldUInt32Array("reserved", 4)
            } );
        }

        public Payload newPayload()
        {
            return new IdentifyRemote();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    public int protocolVersion;

    /**
     * Created up front so neither flag member is null on a new instance.
     */
    public IdentifyRemoteOsType osType = new IdentifyRemoteOsType();

    public IdentifyRemoteFlags flags = new IdentifyRemoteFlags();

    public int extraData;

    /**
     * Its length of 4 matches the count given to the reserved member definition.
     */
    public int [] reserved= new int[4];
}
