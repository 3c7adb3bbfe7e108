/*
 * Models the server's keyboard-status packet, code TRRSP_KB_STATUS, whose body layout comes from
 * KbStatus.def. The definition registers with PacketFactory as soon as the static def is created,
 * and each instance reports it through getDef.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.KbStatus;

public class TrRspKbStatus extends Packet
{
    
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Passes false here, as TrRspCellData and TrRspNotify do, while TrRspId passes true;
            // PacketDef receives the values as given.
            super("TrRspKbStatus", S2cCommands.TRRSP_KB_STATUS, KbStatus.def, false, 
                    16, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspKbStatus();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_KB_STATUS);
    
    public TrRspKbStatus()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
