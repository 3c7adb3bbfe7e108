/*
 * Holds a Connect_Serial_Stream body whose only member is a string, defined through FieldXML.
 * getDef returns the single static def for every instance.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldXML;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class ConnectSerialStream extends Payload {
    
    /**
     * Starts null, so an instance just made by newPayload carries no text until the field is set.
     */
    public String xml = null;
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Connect_Serial_Stream", ConnectSerialStream.class,
                new PayloadMemberDef[] {
                    new FieldXML("xml")
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ConnectSerialStream();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
