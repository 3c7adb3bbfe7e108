package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldPayload;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Answer to a get video params request.
 */
public class RspVideoParams extends Payload {
    
    public int deviceId;
    /**
     * Starts as an empty VideoParams rather than null, so the nested member has an object from
     * construction on.
     */
    public VideoParams params = new VideoParams();

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("RspVideoParams", RspVideoParams.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldPayload("params", VideoParams.def)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new RspVideoParams();
        }

    }

    /**
     * Built once when the class is initialised; getDef returns this same object for every
     * instance.
     */
    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
