/*
 * Defines the Database_Response payload, which carries one XML part in the xml field. One static
 * Definition names the payload, lists that member and builds empty instances; getDef returns it
 * for every instance.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldXMLPart;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class DatabaseResponse
   extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("Database_Response", DatabaseResponse.class, new PayloadMemberDef[] { new FieldXMLPart("xml") } );
        }

        public Payload newPayload()
        {
            return new DatabaseResponse();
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
