/*
 * Describes one packet type: its command code, an optional payload definition and whether the
 * packet id is used. It converts between Packet objects and the stream. read runs after the 4-byte
 * header has been consumed, creates the packet with newPacket and fills its payload. write
 * computes the size, stores it in the header, then emits header and payload. Consistency checks
 * run only when debug logging is on.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;

import java.io.DataOutput;
import java.io.IOException;

public abstract class PacketDef
{
    private static final Logger log = Logger.getLogger( PacketDef.class.getName() );

    public static final int VER_200 = 11;
    public static final int VER_250 = 16;
    public static final int VER_XML = 18;
    public static final int VER_RDM2 = 20;

    private String packetName;
    private int packetCommand;
    private PayloadDef payloadDef;
    private boolean validPkgId;
    private int minSupportedVersion;
    private int maxSupportedVersion;

    protected PacketDef(final String name,
                        final int command,
                        final PayloadDef payloadDef,
                        final boolean validPkgId,
                        final int minVersion,
                        final int maxVersion)
    {
        this.packetName = name;
        this.packetCommand = command;
        this.payloadDef = payloadDef;
        this.validPkgId = validPkgId;
        this.minSupportedVersion = minVersion;
        this.maxSupportedVersion = maxVersion;
    }
    
    public abstract Packet newPacket();
    
    public String getName()
    {
        return packetName;
    }
    public int getCommand()
    {
        return packetCommand;
    }
    public PayloadDef getPayloadDef()
    {
        return payloadDef;
    }
    public boolean usePkgId()
    {
        return validPkgId;
    }
    
    public Packet read( PacketHeader header, BufferedDataInputStream s) throws IOException
    {
        // A negative command turns this check off, so such a definition accepts headers for any
        // command.
        if( log.isDebugEnabled() && packetCommand >= 0 && header.getPacketCommand() != packetCommand){
            IOException ioe = new IOException("BUG: header.getPacketCommand() != packetCommand"); 
            log.error("Bug Found!", ioe);
            throw ioe;
        }
        
        // The 4 header bytes were already taken from the stream, and packetSize includes them.
        // Starting the counter at 4 lets fields that read up to the packet end compute the right
        // remainder.
        s.setReadedBytes( 4 );
        
        Packet result = newPacket();
        result.setHeader( header );
        // A payload already created by newPacket is filled in place; otherwise the payload
        // definition builds a new one.
        if( payloadDef != null){
            if( result.getPayload() != null){
                if( log.isDebugEnabled() && ! payloadDef.equals( result.getPayload().getDef() )){
                    IOException ioe = new IOException("BUG: !payloadDef.equals( result.getPayload().getDef() )"); 
                    log.error("Bug Found!", ioe);
                    throw ioe;
                }
                payloadDef.read(s, header, result.getPayload());
            }
            else {
                result.setPayload( payloadDef.read(s, header) );
            }
        }

        // A size mismatch is only logged; the packet is still returned.
        if( log.isDebugEnabled() && s.getReadedBytes() != result.getPacketSize()){
            log.error("BUG!!! PacketSize(" + result.getPacketSize() + ") != ReadedBytes(" + s.getReadedBytes() + ")!");
        }

        return result;
    }
    
    public void write(DataOutput s, Packet pkt) throws IOException
    {
        if( log.isDebugEnabled() ){
            if( pkt.getHeader().getPacketCommand() != packetCommand){
                IOException ioe = new IOException("BUG: pkt.getHeader().getPacketCommand() != packetCommand"); 
                log.error("Bug Found!", ioe);
                throw ioe;
            }
            if( ! equals( pkt.getDef() )){
                IOException ioe = new IOException("BUG: !equals( pkt.getDef() )"); 
                log.error("Bug Found!", ioe);
                throw ioe;
            }
            if( payloadDef != null && ! payloadDef.equals( pkt.getPayload().getDef() )){
                IOException ioe = new IOException("BUG: !payloadDef.equals( pkt.getPayload().getDef() )"); 
                log.error("Bug Found!", ioe);
                throw ioe;
            }
        }
        
        // The size must be stored before the header is written, because the header carries it. A
        // 10-byte payload gives 14.
        pkt.getHeader().setPacketSize( getSize( pkt ) );
        pkt.getHeader().write( s );
        if( payloadDef != null){
            payloadDef.write(pkt.getPayload(), s);
        }
    }
    
    /**
     * Always adds 4 for the header, so a packet without a payload is 4 bytes.
     */
    public int getSize(Packet pkt)
    {
        if( payloadDef != null){
            return 4 + payloadDef.getSize( pkt.getPayload() );
        }
        else {
            return 4;
        }
    }
    
    /**
     * Returns the fixed packet size when the payload definition reports a positive static size, 4
     * with no payload, and -1 otherwise.
     */
    public int getStaticSize()
    {
        if( payloadDef != null){
            int res = payloadDef.getStaticSize();
            if(res > 0){
                    return 4 + res; // 4 = Header.size
            }
            return -1;
        }
        else {
            return 4; // 4 = Header.size
        }
    }
    
    
}
