/*
 * Holds a Client_Response body: a 32-bit flags word followed by a 16-byte array named md5, built
 * through the static def and newPayload like the other payloads.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldByteArray;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class ClientResponse extends Payload {
    
    /**
     * 16 bytes is the length of an MD5 digest. The def below passes the literal 16, so this
     * constant and that size have to be kept equal by hand.
     */
    public static final int TR_SIZE_MD5  = 16;
    
    public int flags = 0x00000000;
    /**
     * Allocated zero-filled at construction, so a new instance already holds 16 zero bytes.
     */
    public byte[] md5 = new byte[TR_SIZE_MD5];
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Client_Response", ClientResponse.class,
                new PayloadMemberDef[] {
                    new FieldUInt32("flags"),
                    new FieldByteArray("md5", 16)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ClientResponse();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
