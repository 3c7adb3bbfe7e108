/*
 * Member definition for a single public field of the payload class, found by reflection when
 * linked and printed as "name=value".
 */
package com.cydavik.protocol.trsp.spi.payload;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class PayloadFieldDef extends PayloadMemberDef 
{
    protected  String         fieldName;
    protected  Field          field;
    
    public PayloadFieldDef(String fieldName)
    {
        this.fieldName = fieldName;
    }
    
    /**
     * Failed checks log and throw NullPointerException while the owning PayloadDef is still being
     * constructed; unlike the array variant, any field type is accepted.
     */
    protected void link(PayloadDef payloadDef)
    {
        super.link(payloadDef);
        try {
            field = payloadDef.getPayloadClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException nsfe) {
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName()
                              + "! No Such Field '" + fieldName + "' ... please Check Source!");
            throw(new NullPointerException());
        }
        if (!Modifier.isPublic(field.getModifiers())) {
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName()
                      + "! Field '" + fieldName + "' is not PUBLIC! ... please Check Source!");
            throw(new NullPointerException());
        }
    }
    
    /**
     * A reflection failure, including one caused by a null payload, is caught and printed as its
     * message in angle brackets.
     */
    protected String toString(Payload payload) {
        StringBuffer res = new StringBuffer();
        res.append(fieldName);
        res.append('=');
        Object val = null;
        try {
            val = field.get(payload);
        } catch (Exception e) {
            res.append('<');
            res.append(e.getMessage());
            res.append('>');
            return res.toString();
        }
        if (val != null)
            res.append(val.toString());
        else
            res.append("<null>");
        return res.toString();
    }
    
    protected String getName()
    {
        return fieldName;
    }
}
