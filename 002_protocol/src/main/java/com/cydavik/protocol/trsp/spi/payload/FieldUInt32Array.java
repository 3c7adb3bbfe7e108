/*
 * Maps a payload array member to a run of 32-bit values, four bytes per element. The inherited
 * field definition supplies the reflective field and the array size, and delegates the element I/O
 * to readArray and writeArray. The byte order is set by the stream passed in, not by this class.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Array;

public class FieldUInt32Array extends PayloadFieldArrayDef
{

    public FieldUInt32Array(final String memberName,final int arraySize)
    {
        super(memberName,arraySize);
    }

    @Override
    protected int getAtomSize(final Payload payload)
    {
        // Fixed element width: every element is read and written as a single int.
        return 4;
    }

    @Override
    protected void readArray(BufferedDataInputStream in,
                             final Object array,
                             final int arraySize) throws IOException
    {
        for (int i=0; i<arraySize; i++) {
            // Array.setInt needs a component type that accepts an int, such as int[] or long[];
            // any other type makes it throw IllegalArgumentException.
            Array.setInt(array, i, in.readInt());
        }
    }

    @Override
    protected void writeArray(final Object array,
                              final int arraySize,
                              final DataOutput out) throws IOException
    {
        for (int i=0; i<arraySize; i++) {
            // Only the first arraySize elements are sent, so extra elements are not written and a
            // shorter array throws ArrayIndexOutOfBoundsException.
            out.writeInt(Array.getInt(array,i));
        }
    }

    @Override
    protected String toString(final Payload payload)
    {
        // Produces name[n]={a b} with each element in hex, for example two elements 1 and 255 give
        // name[2]={1 ff}. A reflection failure ends the text early with <message>.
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
