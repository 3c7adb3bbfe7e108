package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.HandshakeAck;

/*
 * Header says "TRRSP_NOTIFY", but it sends the handshake ack
 */
public class TrRspStrangeHandshakeAck extends Packet
{
    /**
     * Stays null unless set elsewhere. This class never fills it.
     */
    public HandshakeAck handshakeAck = null;
    
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // The code is TRRSP_NOTIFY. This definition is not
            // registered with the factory, so the factory's code-43 entry stays TrRspNotify.
            super("TrRspStrangeHandshakeAck", S2cCommands.TRRSP_NOTIFY, HandshakeAck.def, true,
                    11, -1);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspStrangeHandshakeAck();
        }
    }
    
    public static final PacketDef def = new Definition();
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_NOTIFY);
    
    public TrRspStrangeHandshakeAck()
    {
        // Builds a fresh header instead of using the static hdr. Both carry TRRSP_NOTIFY.
        super(new PacketHeader(S2cCommands.TRRSP_NOTIFY));
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
