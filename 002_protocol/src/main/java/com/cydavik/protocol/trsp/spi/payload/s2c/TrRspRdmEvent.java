/*
 * Models the server's RDM-event packet, code TRRSP_RDM_EVENT, with its body laid out by
 * RdmEvent.def. Building the static def registers it with PacketFactory, and all instances share
 * that def and one header.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.RdmEvent;

public class TrRspRdmEvent extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Same flag and trailing numbers as TrRspCellData, passed to PacketDef as they stand.
            super("TrRspRdmEvent", S2cCommands.TRRSP_RDM_EVENT, RdmEvent.def, false, 
                    20, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspRdmEvent();
        }
    }

    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_RDM_EVENT);
    
    public TrRspRdmEvent()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
