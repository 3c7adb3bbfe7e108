/*
 * Describes the RdmEvent payload: a single XML text field and the definition that reads it.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldXML;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * An RDM event pushed by the server: the event XML up to the packet end.
 */
public class RdmEvent extends Payload {
    
    /**
     * Stays null until a packet fills it.
     */
    public String data = null;

    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            // With one member the XML text spans the whole payload.
            super("RdmEvent", RdmEvent.class,
                new PayloadMemberDef[] {
                    new FieldXML("data")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new RdmEvent();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
