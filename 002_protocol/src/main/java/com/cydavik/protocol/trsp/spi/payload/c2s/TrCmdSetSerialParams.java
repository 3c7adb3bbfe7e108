/*
 * Defines the client-to-server set-serial-params command: a packet header followed by one
 * SetSerialParams struct. The nested definition is created once as the static def, and creating it
 * registers the command with PacketFactory. newPacket lets the factory get an empty instance, and
 * that instance carries the matching command code and a new SetSerialParams payload.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.SetSerialParams;

/**
 * struct TrCmdSetSerialParams
 *    {
 *    TrPktHdr            hdr;
 *    SetSerialParams     cmd;
 *    } PACKED;
 **/

public class TrCmdSetSerialParams extends Packet
{
    protected static class Definition extends PacketDef
    {
        protected Definition()
        {
            // SetSerialParams.def must match the payload created in the constructor.
            super("TrCmdSetSerialParams", C2sCommands.TRCMD_SET_SERIAL_PARAMS, SetSerialParams.def, true, 0x0b, -1);
            // This registration is a side effect of constructing def, so it happens once, when the
            // class is first initialized.
            PacketFactory.registerClientToServerDef(this);
        }

        public Packet newPacket()
        {
            return new TrCmdSetSerialParams();
        }
    }

    public static final PacketDef def = new Definition();


    public TrCmdSetSerialParams()
    {
        // The payload starts in whatever state SetSerialParams' own constructor gives it. Its
        // fields are filled later by the caller or by reading.
        super(new PacketHeader(C2sCommands.TRCMD_SET_SERIAL_PARAMS), new SetSerialParams());
    }

    public PacketDef getDef()
    {
        return def;
    }
}
