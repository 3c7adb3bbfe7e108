/*
 * Defines the client-to-server send-serial command: a packet header followed by one SendSerial
 * payload struct. The nested definition links the command code to the SendSerial layout and
 * registers itself with PacketFactory when the class is initialized. newPacket and the public
 * constructor both build a header with that same code plus a new, empty SendSerial.
 */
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
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // SendSerial.def must match the payload created in the constructor.
            super("TrCmdSendSerial", C2sCommands.TRCMD_SEND_SERIAL, SendSerial.def, false, 0x0b, -1);
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            // Each call gives a new packet with its own SendSerial, so no payload is shared
            // between packets.
            return new TrCmdSendSerial();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdSendSerial()
    {
        // This uses the same command constant as the definition, so the header and getDef describe
        // the same command.
        super(new PacketHeader(C2sCommands.TRCMD_SEND_SERIAL), new SendSerial());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
