/*
 * Maps a payload array member to a run of unsigned bytes, one per element. The inherited array
 * definition sizes the field and calls readArray and writeArray. toString renders the current
 * member contents in hex for logging.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public class FieldUInt8Array extends PayloadFieldArrayDef
{

    public FieldUInt8Array(final String memberName,
                           final int arraySize)
    {
        super(memberName, arraySize);
    }

    @Override
    protected int getAtomSize(final Payload payload)
    {
        return 1;
    }

    @Override
    protected void readArray(BufferedDataInputStream in,
                             final Object array,
                             final int arraySize) throws IOException
    {
        for (int i=0; i<arraySize; i++) {
            // Each byte is widened to 0..255 before it is stored, so 0x80 becomes 128. The
            // component type must accept an int, which rules out byte[].
            Array.setInt(array, i, in.readUnsignedByte());
        }
    }

    @Override
    protected void writeArray(final Object array,
                              final int arraySize,
                              final DataOutput out) throws IOException
    {
        for (int i=0; i<arraySize; i++) {
            // writeByte keeps only the low eight bits of each element, so 300 is sent as 44.
            out.writeByte(Array.getInt(array,i));
        }
    }

    @Override
    protected String toString(final Payload payload)
    {
        // The bracket shows getArraySize for the payload, while the loop prints the actual array
        // length. For example, elements 0 and 255 print as name[2]={0 ff}. A null member prints
        // <null>.
        StringBuffer res = new StringBuffer();
        res.append(fieldName);
        res.append('[');
        res.append(getArraySize(payload));
        res.append("]=");

        Object val = null;
        try {
            val = field.get(payload);
        } catch(Exception e){
            res.append('<');
            res.append(e.getMessage());
            res.append('>');
            return res.toString();
        }

        if (val != null){
            res.append("{");
            int size = Array.getLength(val);
            for (int i=0; i<size; i++){
                if (i!=0) {
                    res.append(' ');
                }
                long atom = Array.getLong(val, i);
                res.append(Long.toHexString(atom));
            }
            res.append('}');
        }
        else {
            res.append("<null>");
        }

        return res.toString();
    }
}
