/*
 * Describes the fixed 4-byte header that precedes each packet: a 16-bit size, an 8-bit command and
 * an 8-bit id. Headers are written through a DataOutput, and read back either from a DataInput or
 * straight from a byte array at a given offset. The byte-array readers come in two byte orders,
 * and each has a variant that fills a caller-supplied header so no new object is allocated. Read
 * values are always unsigned, so size ranges 0..65535 and command and id range 0..255.
 */
package com.cydavik.protocol.trsp.spi.payload;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PacketHeader {
    /**
     * Wire length in bytes: 2 for size, 1 for command, 1 for id.
     */
    public static final int SIZE     = 4;
    
    protected int           packetSize;
    protected int           packetCommand;
    protected int           packetId;

    public PacketHeader() {
        // -1 marks size and command as not yet set; a value read from the wire is never negative.
        packetSize = -1;
        packetCommand = -1;
        packetId = 0;
    }

    public PacketHeader(int command) {
        this();
        packetCommand = command;
    }

    /**
     * writeShort and writeByte keep only the low 16 and 8 bits, so an unset size of -1 goes out as
     * 0xFFFF and an id of 256 goes out as 0.
     */
    protected void write(DataOutput out) throws IOException {
        out.writeShort(packetSize);
        out.writeByte(packetCommand);
        out.writeByte(packetId);
    }

    /**
     * Fills and returns the given header, letting callers reuse one instance across packets.
     */
    public static PacketHeader read(DataInput in, PacketHeader phdr) throws IOException {
        phdr.packetSize = in.readUnsignedShort();
        phdr.packetCommand = in.readUnsignedByte();
        phdr.packetId = in.readUnsignedByte();
        return phdr;
    }

    public static PacketHeader read(DataInput in) throws IOException {
        PacketHeader phdr = new PacketHeader();
        phdr.packetSize = in.readUnsignedShort();
        phdr.packetCommand = in.readUnsignedByte();
        phdr.packetId = in.readUnsignedByte();
        return phdr;
    }

    /**
     * Uses the high-byte-first order that write produces through DataOutput.writeShort.
     */
    public static PacketHeader read(byte[] buffer, int pos) {
        return readLittleEndian(buffer, pos);
    }

    public static PacketHeader read(byte[] buffer, int pos, PacketHeader phdr) {
        return readLittleEndian(buffer, pos, phdr);
    }

    public static PacketHeader readBigEndian(byte[] buffer, int pos) {
        PacketHeader phdr = new PacketHeader();
        int ch1 = buffer[pos++] & 0xff;
        int ch2 = buffer[pos++] & 0xff;
        // The first byte is the low-order byte: bytes 0x01 0x02 give size 0x0201 = 513.
        phdr.packetSize = (ch2 << 8) + (ch1 << 0);
        phdr.packetCommand = buffer[pos++] & 0xff;
        phdr.packetId = buffer[pos++] & 0xff;
        return phdr;
    }

    public static PacketHeader readBigEndian(byte[] buffer, int pos, PacketHeader phdr) {
        int ch1 = buffer[pos++] & 0xff;
        int ch2 = buffer[pos++] & 0xff;
        phdr.packetSize = (ch2 << 8) + (ch1 << 0);
        phdr.packetCommand = buffer[pos++] & 0xff;
        phdr.packetId = buffer[pos++] & 0xff;
        return phdr;
    }

    /**
     * Needs at least pos + 4 bytes in the buffer, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public static PacketHeader readLittleEndian(byte[] buffer, int pos) {
        PacketHeader phdr = new PacketHeader();
        int ch1 = buffer[pos++] & 0xff;
        int ch2 = buffer[pos++] & 0xff;
        // The first byte is the high-order byte: bytes 0x01 0x02 give size 0x0102 = 258.
        phdr.packetSize = (ch1 << 8) + (ch2 << 0);
        phdr.packetCommand = buffer[pos++] & 0xff;
        phdr.packetId = buffer[pos++] & 0xff;
        return phdr;
    }

    public static PacketHeader readLittleEndian(byte[] buffer, int pos, PacketHeader phdr) {
        int ch1 = buffer[pos++] & 0xff;
        int ch2 = buffer[pos++] & 0xff;
        phdr.packetSize = (ch1 << 8) + (ch2 << 0);
        phdr.packetCommand = buffer[pos++] & 0xff;
        phdr.packetId = buffer[pos++] & 0xff;
        return phdr;
    }

    public int getPacketSize() {
        return packetSize;
    }

    protected void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public int getPacketCommand() {
        return packetCommand;
    }

    protected void setPacketCommand(int packetCommand) {
        this.packetCommand = packetCommand;
    }

    public String toString() {
        return "PktHead[ cmd=0x" + Integer.toHexString(packetCommand) + ", id=0x"
                + Integer.toHexString(packetId) + ", size=" + packetSize + " ]";
    }
}
