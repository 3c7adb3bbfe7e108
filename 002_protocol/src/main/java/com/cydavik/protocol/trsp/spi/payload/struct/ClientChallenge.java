/*
 * Holds a Client_Challenge body: a 32-bit flags word followed by two byte arrays, r1 and r2, each
 * 64 long in the defs. newPayload returns an instance whose arrays are already allocated at
 * TR_SIZE_RANDOM bytes and zero-filled by Java. The defs pass the literal 64, so array and def
 * sizes agree only while this constant stays 64.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldByteArray;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class ClientChallenge extends Payload {
    
    public static final int TR_SIZE_RANDOM = 64;
    
    public int flags = 0x00000000;
    public byte[] r1 = new byte[TR_SIZE_RANDOM];
    public byte[] r2 = new byte[TR_SIZE_RANDOM];
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Client_Challenge", ClientChallenge.class,
                new PayloadMemberDef[] {
                    new FieldUInt32("flags"),
                    new FieldByteArray("r1", 64),
                    new FieldByteArray("r2", 64)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ClientChallenge();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
