/*
 * Lets a payload definition hold a Radius object in one of its fields, and move it to and from the
 * packet stream through reflection on that field. link checks, when the definition is wired up,
 * that the field can hold a Radius. read then parses the rest of the packet into the object held
 * in the field, or into a new one stored there. write and getSize delegate to that object.
 */
package com.cydavik.protocol.trsp.spi.payload.radius;

import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadFieldDef;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public class FieldRadius extends PayloadFieldDef
{
    public FieldRadius(final String memberName)
    {
        super(memberName);
    }

    /**
     * The value is read reflectively from the payload. An access failure is treated as a
     * definition bug and surfaces as a NullPointerException rather than a checked exception.
     */
    private Radius getRadius(Payload payload)
    {
        Radius r = null;

        try
        {
            r = (Radius) field.get(payload);
        }
        catch (IllegalAccessException iae)
        {
            log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
            throw new NullPointerException();
        }
        return r;
    }

    protected int getSize(Payload payload)
    {
        // A null payload gives -1 instead of a size. Otherwise the size is Radius.getPacketSize,
        // the 20-byte header plus every attribute's length.
        if (payload == null)
            return -1;

        Radius r = getRadius(payload);
        return r.getPacketSize();
    }

    protected void read(BufferedDataInputStream in, PacketHeader readedHeader, Payload payload) throws IOException
    {
        // Whatever the header says is left after the bytes already consumed belongs to the Radius
        // message. For example, a 60-byte packet with 24 bytes read leaves 36.
        int bytesAvail = readedHeader.getPacketSize() - in.getReadedBytes();

        Radius r = getRadius(payload);
        // An existing Radius in the field is parsed into in place, keeping that object. Otherwise
        // a new one is parsed and then stored into the field.
        if (r != null)
        {
            Radius.read(in, bytesAvail, r);
        }
        else
        {
            r = Radius.read(in, bytesAvail);
            if (r == null)
            {
                log.fatal("Unable to read Radius packet!");
                throw new IOException("Unable to read Radius packet!");
            }
            try
            {
                field.set(payload, r);
            }
            catch (IllegalAccessException iae)
            {
                log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " Illegal Access!");
                throw new NullPointerException();
            }
        }
    }

    protected void write(Payload payload, DataOutput out) throws IOException
    {
        Radius r = getRadius(payload);
        // Radius.write recomputes the authenticator as it writes, so the object in the field may
        // change during serialization.
        r.write(out);
    }

    protected void link(PayloadDef payloadDef)
    {
        super.link(payloadDef);
        if (field != null)
        {
            // isAssignableFrom accepts a field declared as Radius or as a supertype. Failing here
            // rejects a wrongly typed definition at link time, before any packet is read.
            if (!field.getType().isAssignableFrom(Radius.class))
            {
                log.fatal("BUG in PayloadDef=" + payloadDef.getPayloadName() + ", field=" + fieldName + " is not of type " + Radius.class.getName());
                throw new NullPointerException();
            }
        }
    }
}
