/*
 * Holds a 32-bit flags set followed by seven FieldUInt16 picture values, in the order brightness,
 * contrast, phase, hPosition, hSize, vPosition, vSize. This record is nested as the params member
 * of SetVideoParams and RspVideoParams through VideoParams.def. newPayload gives blank instances,
 * and getDef returns the shared definition.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldFlags32;
import com.cydavik.protocol.trsp.spi.payload.FieldUInt16;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;
import com.cydavik.protocol.trsp.spi.payload.VideoParamsFlags;

/**
 * Picture adjustment values; flags tells which of them are valid or to be set.
 */
public class VideoParams extends Payload {
    
    /**
     * Starts as an empty flags object, never null; its type comes from the payload package, not
     * from this one like the other Flags types here.
     */
    public VideoParamsFlags flags = new VideoParamsFlags();
    /**
     * Each of the seven values is an int holding a FieldUInt16 member, so it ranges over 0 to
     * 65535 without going negative.
     */
    public int brightness;
    public int contrast;
    public int phase;
    public int hPosition;
    public int hSize;
    public int vPosition;
    public int vSize;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("VideoParams", VideoParams.class,
                new PayloadMemberDef[] {
                    new FieldFlags32("flags"),
                    new FieldUInt16("brightness"),
                    new FieldUInt16("contrast"),
                    new FieldUInt16("phase"),
                    new FieldUInt16("hPosition"),
                    new FieldUInt16("hSize"),
                    new FieldUInt16("vPosition"),
                    new FieldUInt16("vSize")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new VideoParams();
        }

    }

    /**
     * Built once when the class is initialised; the nested params members of SetVideoParams and
     * RspVideoParams use this same object.
     */
    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
