/*
 * Holds one packet as a header plus an optional payload, and leaves the wire format to the
 * PacketDef returned by getDef. Serialisation goes through that definition, which sets the header
 * size before writing. A packet stored as another packet's context or user context is pinned,
 * which makes its release a no-op until it is replaced.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataOutputStream;
import com.cydavik.protocol.util.spi.BufferedDataOutputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.IOException;

public abstract class Packet
{
    protected static final Logger log = Logger.getLogger( Packet.class.getName() );
    
    /**
     * True while this packet is the context or user context of another packet. release then leaves
     * header and payload untouched.
     */
    protected boolean doNotRelease = false;
    
    protected PacketHeader header  = null;
    protected Payload payload = null;

    private Object context = null;
    private Object userContext = null;
    

    protected Packet(PacketHeader header)
    {
        this.header = header;
    }
    protected Packet(PacketHeader header,
                     Payload payload)
    {
        this.header = header;
        this.payload = payload;
    }
    
    public abstract PacketDef getDef();
    
    public PacketHeader getHeader()
    {
        return header;
    }
    public Payload getPayload()
    {
        return payload;
    }
    
    /**
     * Releases the payload and drops both references, after which the id, command and size getters
     * return -1. Synchronised so that two concurrent calls do not both release the same payload.
     */
    public synchronized void release()
    {
        if( doNotRelease){
            return;
        }
        
        if( payload != null){
            payload.release();
            payload = null;
        }
        
        header = null;
    }
    
    protected void setHeader(PacketHeader header)
    {
        this.header = header;
    }
    protected void setPayload(Payload payload)
    {
        this.payload = payload;
    }
    
    /**
     * Falls back to -1 when the header is gone, for example after release.
     */
    public int getPacketId()
    {
        if (header != null){
            return header.getPacketId();
        }
        
        return -1;
    }
    public int getPacketCommand()
    {
        if (header != null){
            return header.getPacketCommand();
        }
        
        return -1;
    }
    public int getPacketSize()
    {
        if (header != null){
            return header.getPacketSize();
        }
        
        return -1;
    }

    /**
     * Prints the command in hex and the id and size in decimal, for example Name[ cmd=1a, id=3,
     * size=12 ], with the payload text added when a payload is present.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append( getDef().getName() );
        result.append( "[ cmd=" );
        result.append( Integer.toHexString(getHeader().getPacketCommand()) );
        result.append( ", id=" );
        result.append( getHeader().getPacketId() );
        result.append( ", size=" );
        result.append( getHeader().getPacketSize() );
        if( payload != null){
            result.append( ", " );
            result.append( payload.toString() );
        }
        result.append( " ]" );
                
        return result.toString();
    }
    
    public void write(DataOutput s) throws IOException
    {
        getDef().write(s, this);
    }

    /**
     * Defaults to little-endian byte order.
     */
    public byte[] toByteArray()
    {
        return toLittleEndianByteArray();
    }

    public byte[] toBigEndianByteArray()
    {
        // Writes the whole packet to memory with big-endian multi-byte values. The flush moves
        // buffered bytes into the ByteArrayOutputStream before it is copied. Returns null if
        // writing fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedDataOutputStream s = new BigEndianBufferedDataOutputStream(baos);
        try {
            getDef().write(s, this);
            s.flush();
        }
        catch(IOException ioe){
            log.debug( "toByteArray problem!", ioe );
            return null;
        }
        return baos.toByteArray();
    }

    public byte[] toLittleEndianByteArray()
    {
        // Identical to the big-endian variant except for byte order.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedDataOutputStream s = new LittleEndianBufferedDataOutputStream(baos);
        try {
            getDef().write(s, this);
            s.flush();
        }
        catch(IOException ioe){
            log.debug( "toByteArray problem!", ioe );
            return null;
        }
        return baos.toByteArray();
    }


    public Object getContext() {
        return context;
    }

    /**
     * Unpins the previous context packet before the new one is pinned, so only the packet
     * currently held stays protected from release. Passing null just unpins.
     */
    public void setContext(Object context) {
        if( this.context != null && this.context instanceof Packet){
            ((Packet)this.context).doNotRelease = false;
        }
        this.context = context;
        if( this.context != null && this.context instanceof Packet){
            ((Packet)this.context).doNotRelease = true;
        }
    }

    public Object getUserContext() {
        return userContext;
    }

    /**
     * Same pinning rule as setContext, applied to the user context slot.
     */
    public void setUserContext(Object context) {
        if( userContext != null && userContext instanceof Packet){
            ((Packet)userContext).doNotRelease = false;
        }
        this.userContext = context;
        if( userContext != null && userContext instanceof Packet){
            ((Packet)userContext).doNotRelease = true;
        }
    }

}
