/*
 * Describes a payload named Connect_Video_Stream that carries a nested CompParams structure
 * followed by an XML string, in that order. The static definition lists both members and creates
 * empty instances, while the public fields with the same names hold the values.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldPayload;
import com.cydavik.protocol.trsp.spi.payload.FieldXML;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class ConnectVideoStream
    extends Payload
{
    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("Connect_Video_Stream", ConnectVideoStream.class, new PayloadMemberDef[] { new FieldPayload("params",
                CompParams.def), new FieldXML("xml") });
        }

        public Payload newPayload()
        {
            return new ConnectVideoStream();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    /**
     * Starts as an empty CompParams rather than null, so the nested structure exists on every new
     * instance.
     */
    public CompParams params = new CompParams();
    public String xml = null;    
}
