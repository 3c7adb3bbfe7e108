package com.cydavik.protocol.rfp.spi;

/**
 * 
 *
 * @class DefaultRfpCommand
 */
public class DefaultRfpCommand
    extends RfpCommand
{
	/**
	 * Default command code and package id zero, used when no specific command is given.
	 */
	private static final byte CMD_CODE = 0x35;
	private static final byte CMD_PKT_ID = 0;
	
    /**
     * Creates a DefaultRfpCommand. The command is populated with <CMD_CODE>
     * and a package id of zero.
     * 
     */
    public DefaultRfpCommand()
    {
        this(CMD_PKT_ID);
    }
    

    /**
     * Creates a RFP Command with the given package id.
     * 
     * @param pktID package id.
     */
    public DefaultRfpCommand(byte pktID)
    {
        // The length is initialised to the bare 12-byte header, meaning no payload. Callers that
        // attach data must raise it with setCmdLength.
        super(CMD_CODE, CMD_LENGTH,  pktID);
    }

    
}
// end class com.cydavik.protocol.rfp.spi.DefaultRfpCommand
