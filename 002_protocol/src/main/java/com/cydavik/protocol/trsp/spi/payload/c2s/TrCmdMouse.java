/*
 * Packet type for mouse input, sending a Mouse payload under the code TRCMD_MOUSE. The nested
 * definition registers with PacketFactory as client-to-server and makes instances in newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.Mouse;

/**
 * Client -> Server - TRCMD_MOUSE
 *
 */
public class TrCmdMouse extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdMouse",
                    C2sCommands.TRCMD_MOUSE,
                    Mouse.def,
                    false,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdMouse();
        }
    }

    /**
     * Building this static field performs the registration.
     */
    static public final PacketDef def = new Definition();

    public TrCmdMouse() {
        super(new PacketHeader(C2sCommands.TRCMD_MOUSE),
                new Mouse());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
