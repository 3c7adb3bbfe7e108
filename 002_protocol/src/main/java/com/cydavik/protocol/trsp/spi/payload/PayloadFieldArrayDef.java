/*
 * Member definition for a public array field of the payload class, holding a fixed element count
 * by default. Linking resolves the field by reflection and checks that it is public and an array.
 * Write and read fetch the array object from the payload and hand it, with the expected count, to
 * subclass hooks that encode or decode the elements. The size is element count times element size,
 * or -1 when either is unknown.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class PayloadFieldArrayDef extends PayloadMemberDef {
    protected  String         fieldName;
    protected  Field          field;
    /**
     * Expected element count; getArraySize returns it unless a subclass overrides that method.
     */
    protected  int            arraySize;
    
    public PayloadFieldArrayDef(String fieldName, int arraySize)
    {
        this.fieldName = fieldName;
        this.arraySize = arraySize;
    }
    
    /**
     * getDeclaredField finds only fields declared on the payload class itself, not inherited ones.
     * Each failed check logs and throws NullPointerException, so a bad definition fails as soon as
     * its PayloadDef is built.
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
        if (!field.getType().isArray()) {
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName()
                      + "! Field '" + fieldName + "' is not Array! ... please Check Source!");
            throw (new NullPointerException());
        }
    }
    
    /**
     * Subclasses can override this to take the count from the payload instance; callers pass null
     * when asking for the static size.
     */
    protected int getArraySize(Payload payload) {
        return arraySize;
    }

    protected abstract int getAtomSize(Payload payload);
    
    protected abstract void writeArray(Object array, int size, DataOutput out) throws IOException;
    
    protected abstract void readArray(BufferedDataInputStream in, Object array, int size) throws IOException;
    
    /**
     * A length mismatch is only logged; writeArray still receives the expected count, not the real
     * array length.
     */
    protected void write(Payload payload, DataOutput out) throws IOException {
        try {
            Object array = field.get(payload);
            int arraySize = getArraySize(payload);
            if (arraySize != Array.getLength(array)) {
                log.fatal("BUG int PayloadDef=" + payloadDef.getPayloadName()
                                  + ", field=" + fieldName + " Array Size is invalid!");
            }
            writeArray(array, arraySize, out);
        } catch(IllegalAccessException iae) {
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName()
                      + ", field=" + fieldName + " Illegal Access!");
            throw (new NullPointerException());
        }
    }

    /**
     * Decodes into the array object already held by the field, so the payload must have that array
     * allocated before reading.
     */
    protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException {
        try {
            Object array = field.get(payload);
            int arraySize = getArraySize(payload);
            if (arraySize != Array.getLength(array)) {
                log.fatal("BUG int PayloadDef=" + payloadDef.getPayloadName()
                                  + ", field=" + fieldName + " Array Size is invalid!");
            }
            readArray(in, array, arraySize);
        } catch(IllegalAccessException iae) {
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName()
                      + ", field=" + fieldName + " Illegal Access!");
            throw (new NullPointerException());
        }
    }
    
    /**
     * Example: 6 elements of 2 bytes give 12; an element size of 0 or less, or a negative count,
     * gives -1.
     */
    protected int getSize(Payload payload)
    {
        int atomSize = getAtomSize(payload);
        int arraySize = getArraySize(payload);
        if (atomSize > 0 && arraySize >= 0)
            return arraySize * atomSize;
        return -1;
    }
    
    /**
     * Yields text like "data[3]={1; 2; 3}"; a null array or element prints "<null>", and a
     * reflection error prints its message in angle brackets.
     */
    protected String toString(Payload payload) {
        StringBuffer res = new StringBuffer();
        res.append(fieldName);
        res.append('[');
        res.append(getArraySize(payload));
        res.append("]=");
        
        Object val = null;
        try {
            // With a null payload, Field.get throws for an instance field, and the catch turns
            // that into text.
            val = field.get(payload);
        } catch (Exception e) {
            res.append('<');
            res.append(e.getMessage());
            res.append('>');
            return res.toString();
        }
        
        if (val != null) {
            res.append("{");
            int size = Array.getLength(val);
            for (int i = 0; i < size; i++) {
                if (i != 0)
                    res.append("; ");
                Object atom = Array.get(val, i);
                if (atom != null)
                    res.append(atom.toString());
                else
                    res.append("<null>");
            }
            res.append('}');
        } else {
            res.append("<null>");
        }
        
        return res.toString();
    }
    
    /**
     * The brackets mark this as an array member in PayloadDef's error message.
     */
    protected String getName()
    {
        return fieldName + "[]";
    }
}
