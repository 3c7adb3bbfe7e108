/*
 * Models the server's receive-serial packet, code TRRSP_RECEIVE_SERIAL, whose body layout comes
 * from ReceiveSerial.def. The definition registers with PacketFactory during class initialization,
 * and newPacket returns a new instance each call.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ReceiveSerial;

public class TrRspReceiveSerial extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // Passes false with 11 and -1, the same combination as TrRspNop; PacketDef receives
            // these unchanged.
            super("TrRspReceiveSerial", S2cCommands.TRRSP_RECEIVE_SERIAL, ReceiveSerial.def, false, 
                    11, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspReceiveSerial();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_RECEIVE_SERIAL);
    
    public TrRspReceiveSerial()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
