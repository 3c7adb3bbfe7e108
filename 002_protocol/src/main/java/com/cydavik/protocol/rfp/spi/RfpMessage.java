package com.cydavik.protocol.rfp.spi;

/**
 * The RfpMessage class is a part of RFP at its logical top level.
 * <p>
 * An RfpMessage is composed of one {@link com.cydavik.protocol.rfp.RfpHeader}
 * and an optional payload block.
 * <p>
 * This is the default implementation for RFP.
 * 
 */
public class RfpMessage implements com.cydavik.protocol.rfp.RfpMessage
{
    // the header part
    private com.cydavik.protocol.rfp.RfpHeader header;

    // the data part
    private byte[] data;

    /**
     * this class contains the Header and the Data section.
     * <p>
     * This is the default implementation for RFP.
     * 
     * @param aHeader
     * @param aData
     */
    public RfpMessage( com.cydavik.protocol.rfp.RfpHeader aHeader, byte[] aData )
    {
        // The array is kept by reference; RfpHeader.createMessage always passes its own copy.
        this.header = aHeader;
        this.data = aData;
    }

    /**
     * this gets the data block
     * 
     * @return byte[] the data block
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * this gets the header of the rfp message block
     * 
     * @return RfpHeader message header containing information for the message
     *         block
     */
    public com.cydavik.protocol.rfp.RfpHeader getHeader()
    {
        return header;
    }

    /**
     * this gets the size required to transmit the whole rfp message
     * 
     * @return int the size required to transmit the whole rfp message block
     */
    public int getSize()
    {
        // this is the command length
        return header.getCommand().getCmdLength();
    }

    /**
     * a helper method to show the entire message
     * 
     * @return String string containing a representation of the message sent.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer( "Start RFPMessage: " );
        sb.append( "\tData: " );
        // Appends the array reference, not its contents.
        sb.append( data );
        sb.append( "\n" );
        sb.append( "\tHeader: " );
        sb.append( "\n" );
        sb.append( "\t\tHeader.Data: " );
        sb.append( header.getData() );
        sb.append( "\n" );
        sb.append( "\t\tHeader.Phase: " );
        sb.append( header.getPhase() );
        sb.append( "\n" );
        sb.append( "\t\tHeader.Command: " );
        sb.append( header.getCommand() );
        sb.append( "\n" );
        sb.append( "\t\t\tHeader.Command.Code: " );
        sb.append( header.getCommand().getCmdCode() );
        sb.append( "\n" );
        sb.append( "\t\t\tHeader.Command.Length: " );
        sb.append( header.getCommand().getCmdLength() );
        sb.append( "\n" );
        sb.append( "\t\t\tHeader.Command.PackageId: " );
        sb.append( header.getCommand().getPackageId() );
        sb.append( "\n" );
        sb.append( "End RFPMessage" );
        return sb.toString();
    }
}
