/*
 * Models the server's challenge packet, code TRRSP_SERVER_CHALLENGE, with its body laid out by
 * ServerChallenge.def. The static def registers itself with PacketFactory, and newPacket returns
 * fresh instances built on one shared header.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerChallenge;

public class TrRspServerChallenge extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Uses the same flag and trailing numbers as TrRspCompParams and TrRspSerialParams.
            super("TrRspServerChallenge", S2cCommands.TRRSP_SERVER_CHALLENGE, ServerChallenge.def, true,
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspServerChallenge();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_SERVER_CHALLENGE);
    
    public TrRspServerChallenge()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }

}
