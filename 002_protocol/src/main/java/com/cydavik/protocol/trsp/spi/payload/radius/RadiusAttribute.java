package com.cydavik.protocol.trsp.spi.payload.radius;

/**
 * One attribute of a Radius packet: type, length (including the 2-byte type and length prefix)
 * and data. Types used here: 1 User-Name, 2 User-Password (PAP), 3 CHAP-Password.
 */
public class RadiusAttribute
{
    protected int type;
    protected int length;
    protected byte[] data;

    public RadiusAttribute(int type, int length, byte[] data)
    {
        this.type = type;
        this.length = length;
        this.data = data;
    }

    public RadiusAttribute(int type, byte[] data)
    {
        // The length counts the 2-byte type and length prefix, so a 5-byte user name gives length
        // 7.
        this(type, data.length + 2, data);
    }

    public RadiusAttribute(int type, String data)
    {
        // String.getBytes() with no argument uses the platform default charset.
        this(type, data.getBytes());
    }

    public int getType()
    {
        return type;
    }

    public byte[] getData()
    {
        return data;
    }

    public String toString()
    {
        // Only User-Name shows its data. Other types, including passwords, show just type and
        // length, so their bytes never appear in this string.
        if (type == 1)
        {
            return "User-Name=" + new String(data);
        }
        return "Attr[type=" + type + ", length=" + length + "]";
    }
}
