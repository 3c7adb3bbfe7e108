/*
 * Defines the Database_Request payload, whose only member is an XML part held in the xml field.
 * The shared static Definition names the payload, lists its single member and supplies empty
 * instances through newPayload.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldXMLPart;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class DatabaseRequest
   extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("Database_Request", DatabaseRequest.class, new PayloadMemberDef[] { new FieldXMLPart("xml") } );
        }

        public Payload newPayload()
        {
            return new DatabaseRequest();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    /**
     * Null until a value is assigned.
     */
    public String xml = null;    
}
