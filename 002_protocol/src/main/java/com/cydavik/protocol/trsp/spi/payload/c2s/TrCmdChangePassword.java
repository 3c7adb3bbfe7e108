/*
 * Packet type for the change password command: it pairs the header code TRCMD_CHANGE_PASSWORD with
 * a ChangePassword payload. The nested definition registers with PacketFactory for the
 * client-to-server direction and hands out new instances through newPacket.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.ChangePassword;

/**
 * Client -> Server - TRCMD_CHANGE_PASSWORD
 *
 */
public class TrCmdChangePassword extends Packet {

    protected static class Definition extends PacketDef {
        protected Definition() {
            super("TrCmdChangePassword",
                    C2sCommands.TRCMD_CHANGE_PASSWORD,
                    ChangePassword.def,
                    true,
                    11,
                    -1);

            PacketFactory.registerClientToServerDef(this);
        }

        @Override
        public Packet newPacket() {
            return new TrCmdChangePassword();
        }
    }

    /**
     * Static, so every instance returns this one shared definition from getDef.
     */
    static public final PacketDef def = new Definition();

    public TrCmdChangePassword() {
        // Each instance gets its own new header and an empty ChangePassword payload.
        super(new PacketHeader(C2sCommands.TRCMD_CHANGE_PASSWORD),
                new ChangePassword());
    }

    @Override
    public PacketDef getDef() {
        return def;
    }
}
