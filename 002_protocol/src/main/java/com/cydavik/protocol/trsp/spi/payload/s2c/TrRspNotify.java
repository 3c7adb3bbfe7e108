/*
 * Models the server's notify packet, code TRRSP_NOTIFY, with its body laid out by Notify.def. The
 * static def registers with PacketFactory at class initialization, and newPacket returns fresh
 * instances.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.Notify;

public class TrRspNotify extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            super("TrRspNotify", S2cCommands.TRRSP_NOTIFY, Notify.def, false, 
                    18, -1);
            // Of the classes here, only this one registers code 43; TrRspStrangeHandshakeAck puts
            // the same code in its header without registering.
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspNotify();
        }
    }

    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_NOTIFY);
    
    public TrRspNotify()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
