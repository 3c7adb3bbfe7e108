package com.cydavik.protocol.rfp.spi;

/**
 * The RfpCommand class is a part of information package interlaced with rDM and
 * RFP commands. It is encapsulated within instances of
 * {@link com.cydavik.protocol.rfp.RfpHeader} and represents a rDM or RFP
 * command with its paramaters.
 * <p>
 * This is the default implementation for RFP.
 * 
 */
public class RfpCommand implements com.cydavik.protocol.rfp.RfpCommand
{
    /**
     * The length counts the 12-byte command header plus payload, as set by RfpHeader.init.
     */
    protected short cmdLength;
    protected byte cmdCode;
    /**
     * Identifies the destination package for the command.
     */
    protected byte packageId;

    /**
     * this creates a new RfpCommand.
     * 
     * @param aCmdCode
     *            the command
     * @param aCmdLength
     *            the command length
     * @param aPackageId
     *            the destination package
     */
    public RfpCommand( byte aCmdCode, short aCmdLength, byte aPackageId )
    {
        this.cmdCode = aCmdCode;
        this.cmdLength = aCmdLength;
        this.packageId = aPackageId;
    }

    /**
     * This gets the command code
     * 
     * @see com.cydavik.protocol.rfp.RfpCommand#getCmdCode
     */
    public byte getCmdCode()
    {
        return cmdCode;
    }

    /**
     * This gets the command length
     * 
     * @see com.cydavik.protocol.rfp.RfpCommand#getCmdLength
     */
    public short getCmdLength()
    {
        return cmdLength;
    }

    /**
     * this sets the command length in the RfpCommandObject
     * 
     * @param aCmdLength
     *            contains the short value which represents the cmdLength in the
     *            RfpCommand
     */
    public void setCmdLength( short aCmdLength )
    {
        // Called by RfpHeader when a data-phase message is built, overwriting the constructor
        // length.
        cmdLength = aCmdLength;
    }

    /**
     * This gets the package id
     * 
     * @see com.cydavik.protocol.rfp.RfpCommand#getPackageId
     */
    public byte getPackageId()
    {
        return packageId;
    }

}
