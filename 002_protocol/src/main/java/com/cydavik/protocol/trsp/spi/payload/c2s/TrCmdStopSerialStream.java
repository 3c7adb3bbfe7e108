/*
 * Defines the client-to-server stop-serial-stream command: a packet header followed by one
 * StopSerialStream struct. Constructing the single static definition registers the command with
 * PacketFactory during class initialization. Packets built through newPacket or directly have a
 * header with the stop-serial-stream code and their own new StopSerialStream payload.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.StopSerialStream;

/**
 * struct TrCmdStopSerialStream
 *    {
 *    TrPktHdr             hdr;
 *    StopSerialStream     cmd;
 *    } PACKED;
 **/

public class TrCmdStopSerialStream extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // StopSerialStream.def must match the payload created in the constructor.
            super("TrCmdStopSerialStream", C2sCommands.TRCMD_STOP_SERIAL_STREAM, StopSerialStream.def, true, 0x0b, -1);
            // This runs only as part of building def, so the command is known to the factory once
            // this class has been initialized.
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            return new TrCmdStopSerialStream();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdStopSerialStream()
    {
        // Each packet gets its own StopSerialStream instance alongside a header carrying the same
        // constant as the definition.
        super(new PacketHeader(C2sCommands.TRCMD_STOP_SERIAL_STREAM), new StopSerialStream());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
