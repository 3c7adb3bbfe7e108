/*
 * Carries the server's reply as a 32-bit flags word, a 16-byte md5 block, a one-byte CHAP id and a
 * 16-byte chap block. Definition lists them in that order: the members of ServerResponse_200 with
 * flags in front. newPayload gives blank instances with both arrays sized, and getDef returns the
 * shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldByteArray;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * As ServerResponse_200, with a leading flags word.
 */
public class ServerResponse extends Payload {
    
    public int flags;
    /**
     * Sized by TR_SIZE_MD5, while the member list repeats 16 as a literal; the two must stay equal
     * for the array and the member to match.
     */
    public byte[] md5 = new byte[TR_SIZE_MD5];
    /**
     * Held in an int though its member is FieldUInt8.
     */
    public int chapId;
    /**
     * Sized by TR_SIZE_CHAP; the same rule holds against the literal 16 in the member list.
     */
    public byte[] chap = new byte[TR_SIZE_CHAP];

    public static final int TR_SIZE_MD5 = 16;
    public static final int TR_SIZE_CHAP = 16;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Server_Response", ServerResponse.class,
                new PayloadMemberDef[] {
                    new FieldUInt32("flags"),
                    new FieldByteArray("md5", 16),
                    new FieldUInt8("chapId"),
                    new FieldByteArray("chap", 16)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ServerResponse();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
