/*
 * Holds a flags word and the server's two random blocks. Definition lists flags as a FieldUInt32,
 * then r3 and r4 as FieldByteArray members of length 64. newPayload makes blank instances with
 * both arrays already sized, and getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldByteArray;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * The server's random blocks r3 and r4, answering the client challenge.
 */
public class ServerChallenge extends Payload {
    
    public int flags;
    /**
     * Allocated at TR_SIZE_RANDOM bytes, the same 64 the member list gives as a literal.
     */
    public byte[] r3 = new byte[TR_SIZE_RANDOM];
    public byte[] r4 = new byte[TR_SIZE_RANDOM];

    /**
     * Declared after the arrays that use it; as a compile-time constant it is already 64 when they
     * are allocated.
     */
    public static final int TR_SIZE_RANDOM = 64;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            // The literal 64 repeats TR_SIZE_RANDOM, so the array sizes and the member lengths
            // agree only while both stay equal.
            super("Server_Challenge", ServerChallenge.class,
                new PayloadMemberDef[] {
                    new FieldUInt32("flags"),
                    new FieldByteArray("r3", 64),
                    new FieldByteArray("r4", 64)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ServerChallenge();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
