/*
 * Holds a 16-byte md5 block, a one-byte CHAP id and a 16-byte chap block, in that member order.
 * ServerResponse has the same three members after a leading flags word, so one class cannot stand
 * in for the other when reading. newPayload gives blank instances with both arrays allocated, and
 * getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldByteArray;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * The server's proof MD5("TeleReach Server" + r2 + r4 + private key) and the CHAP identifier and
 * challenge the access request answers (older protocol version).
 */
public class ServerResponse_200 extends Payload {
    
    /**
     * TR_SIZE_MD5 and the literal 16 in the member list must agree, or the array length and the
     * member length differ.
     */
    public byte[] md5 = new byte[TR_SIZE_MD5];
    public int chapId;
    public byte[] chap = new byte[TR_SIZE_CHAP];

    /**
     * This class keeps its own copies of these constants; both are 16, as in ServerResponse.
     */
    public static final int TR_SIZE_MD5 = 16;
    public static final int TR_SIZE_CHAP = 16;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            // The literals 16 repeat TR_SIZE_MD5 and TR_SIZE_CHAP.
            super("Server_Response_200", ServerResponse_200.class,
                new PayloadMemberDef[] {
                    new FieldByteArray("md5", 16),
                    new FieldUInt8("chapId"),
                    new FieldByteArray("chap", 16)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ServerResponse_200();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
