/*
 * Carries a device id and a FieldUInt16 count, in that order, for one frame marker. newPayload
 * gives blank instances, and getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt8;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * A frame marker the server sends; the client echoes it back as VideoSync.
 */
public class VideoMarker extends Payload {
    
    public int deviceId;
    /**
     * Held in an int though its member is FieldUInt16, so values up to 65535 stay positive.
     */
    public int count;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("VideoMarker", VideoMarker.class,
                new PayloadMemberDef[] {
                    new FieldUInt8("deviceId"),
                    new FieldUInt16("count")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new VideoMarker();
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
