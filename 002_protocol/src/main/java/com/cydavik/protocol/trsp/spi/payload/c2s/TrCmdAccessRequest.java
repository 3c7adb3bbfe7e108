/*
 * Packet type for the access request command. Its nested definition binds the code
 * TRCMD_ACCESS_REQUEST to the AccessRequest payload layout and registers itself with PacketFactory
 * as a client-to-server definition. Through that registration, newPacket can create fresh
 * instances of this class.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessRequest;

/**
 * Client -> Server - TRCMD_ACCESS_REQUEST
 *
 */
public class TrCmdAccessRequest extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdAccessRequest",
                    C2sCommands.TRCMD_ACCESS_REQUEST,
                    AccessRequest.def,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdAccessRequest();
        }
    }

    /**
     * Building this definition performs the registration, so it runs once, when the class is first
     * initialized through def or the constructor.
     */
    static public final PacketDef def = new Definition();

    public TrCmdAccessRequest() {
        super(new PacketHeader(C2sCommands.TRCMD_ACCESS_REQUEST),
                new AccessRequest());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
