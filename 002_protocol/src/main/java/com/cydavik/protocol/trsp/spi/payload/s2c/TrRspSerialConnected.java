/*
 * Models the server's serial-connected packet, code TRRSP_SERIAL_CONNECTED, with its body laid out
 * by SerialConnected.def. Creating the static def registers it with PacketFactory, and each
 * instance reports that def.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialConnected;

public class TrRspSerialConnected extends Packet
{
    protected static class Definition extends PacketDef
    {

        
        protected Definition()
        {
            // Same flag and trailing numbers as TrRspDatabaseResponse, handed to PacketDef as
            // given.
            super("TrRspSerialConnected", S2cCommands.TRRSP_SERIAL_CONNECTED, SerialConnected.def, true, 
                    18, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspSerialConnected();
        }
    }
    
    public static final PacketDef def = new Definition();
    /**
     * Keep this code identical to the definition's, since both name the packet this class builds.
     */
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_SERIAL_CONNECTED);
    
    public TrRspSerialConnected()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
