package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SendSerial;

/**
 * struct TrCmdSendSerial
 *    {
 *    TrPktHdr        hdr;
 *    SendSerial      cmd;
 *    } PACKED;
 **/

public class TrCmdSendSerial extends Packet
{
    /**
     * Describes this packet to PacketFactory so that it can build a TrCmdSendSerial with a
     * SendSerial payload.
     */
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // The 24 must stay equal to the PacketHeader size used in the constructor, and
            // SendSerial.def must describe the payload created there.
            super("TrCmdSendSerial", 24, SendSerial.def, false, 0x0b, -1);
            // Registration is a side effect of construction, which happens when the static def
            // field is initialised.
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            return new TrCmdSendSerial();
        }
    }

    /**
     * Initialising this field registers the packet, so the class must be loaded before the factory
     * can decode it.
     */
    public static final PacketDef def = new Definition();


    public TrCmdSendSerial()
    {
        super(new PacketHeader(24), new SendSerial());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
