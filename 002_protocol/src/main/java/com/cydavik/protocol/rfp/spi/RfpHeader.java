package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.rfp.RfpException;

/**
 * The RfpHeader class is a part of information package interlaced with rDM and
 * RFP commands. It is encapsulated within instances of
 * {@link com.cydavik.protocol.rfp.RfpMessage} and contains auxiliary data for the
 * RFP command provided within the header.
 * <p>
 * This is the default implementation for RFP.
 * 
 */
public class RfpHeader implements com.cydavik.protocol.rfp.RfpHeader
{
    // define the command object which holds the RFP command values
    // such as length, code, and packet id
    private RfpCommand command;

    // the phase part used for rFP/flash commands
    private int phase;

    // the data part used for extra rdm command information
    private int data;

    /**
     * Selects phase numbering: download requests use phases 0/1/2, other requests use phases
     * 1/2/3.
     */
    private boolean m_IsDownloadRequest = false;

    // the constructor, using a default command
    public RfpHeader( int aPhase, int aData )
    {
        // DefaultRfpCommand must be a subclass of RfpCommand, since the header stores and updates
        // that type.
        this( new DefaultRfpCommand(), aPhase, aData );
    }

    // the constructor, this is the constructor that should be used to
    // create the rfpMessageBlock
    public RfpHeader( RfpCommand aCommand, int aPhase, int aData )
    {
        this.command = aCommand;
        this.phase = aPhase;
        this.data = aData;
    }

    // the constructor, this is the constructor that should be used to
    // create the rfpMessageBlock
    public RfpHeader( RfpCommand aCommand, int aPhase, int aData, boolean aDownloadedRequestFlag )
    {
        this.command = aCommand;
        this.phase = aPhase;
        this.data = aData;
        this.m_IsDownloadRequest = aDownloadedRequestFlag;
    }

    /**
     * this initializes the protocol and the data parameters so that they are
     * correct relative to the data sent
     * 
     * @throws RfpException
     *             if data is null or length is less than one
     */
    private void init( byte[] msgData, int msgSize ) throws RfpException
    {
        // init changes this header's state: the command length is set on data phases and data is
        // zeroed on end phases, so one header reused for several messages carries the last values.
        if ( m_IsDownloadRequest )
        {
            switch ( phase )
            {
                // this is the beginning, first phase
                case TR_RFP_REQUEST_START:
                    // The start phase requires data to be non-negative, otherwise RF004.
                    if ( data < 0 )
                    {
                        throw RfpException.createRFPException("RF004", null );
                    }
                    break;

                    // this is the data transference, second phase
                case TR_RFP_REQUEST_DATA:
                    // makes sure data is correct
                    if ( ( msgData == null ) || ( msgData.length == 0 )
                            || ( msgSize <= 0 ) )
                    {
                        // The data phase needs a non-empty payload, otherwise RF003.
                        throw RfpException.createRFPException( "RF003", null );
                    }

                    // calculates the command length as the command header
                    // length plus the size
                    command.setCmdLength( ( short ) ( RfpCommand.CMD_LENGTH + msgSize ) );
                    break;

                    // this is the end, third phase
                case TR_RFP_REQUEST_DONE:
                    // at the end phase the data is nullified
                    data = 0;
                    break;
            }
        }
        else
        {
            // Any phase outside the listed ones passes through unchanged.
            switch ( phase )
            {
                // this is the beginning, first phase
                case TR_RFP_START:
                    if ( data < 0 )
                    {
                        throw RfpException.createRFPException("RF004", null );
                    }
                    break;

                    // this is the data transference, second phase
                case TR_RFP_DATA:
                    // makes sure data is correct
                    if ( ( msgData == null ) || ( msgData.length == 0 )
                            || ( msgSize <= 0 ) )
                    {
                        throw RfpException.createRFPException( "RF003", null );
                    }

                    // calculates the command length as the command header
                    // length plus the size
                    command.setCmdLength( ( short ) ( RfpCommand.CMD_LENGTH + msgSize ) );
                    break;

                    // this is the end, third phase
                case TR_RFP_DONE:
                    // at the end phase the data is nullified
                    data = 0;
                    break;
            }
        }
    }

    /**
     * This creates the rFP message block without data.
     * 
     * @throws RfpException
     *             if the header does not fit the missing data
     */
    public com.cydavik.protocol.rfp.RfpMessage createMessage() throws RfpException
    {
        // create the message with a null value
        return createMessage( null, 0 );
    }

    /**
     * <br>
     * This creates the rFP message block for the data given.
     * <p>
     * This is the default implementation for RFP.
     * 
     * @see com.cydavik.protocol.rfp.RfpHeader#createMessage
     */
    public com.cydavik.protocol.rfp.RfpMessage createMessage( byte[] msgData ) throws RfpException
    {
        if ( msgData != null )
        {
            return createMessage( msgData, msgData.length );
        }
        else
        {
            return createMessage( null, 0 );
        }
    }

    /**
     * This creates the rFP message block for the data given.
     * <p>
     * This is the default implementation for RFP.
     * 
     * @see com.cydavik.protocol.rfp.RfpHeader#createMessage
     */
    public com.cydavik.protocol.rfp.RfpMessage createMessage( byte[] msgData, int msgSize )
            throws RfpException
    {
        // set the phase and length of the protocol header
        int msgLength = 0;
        // Without data, null is passed on and msgLength stays 0, so a data phase fails with RF003.
        byte[] sentMsgData = msgData;

        // check here so that the number of bytes to
        // transfer in this block cannot be longer than the actual data
        if ( msgData != null )
        {
            // Size is capped at the array length: with 100 bytes and msgSize 200, only 100 are
            // copied; a negative msgSize makes arraycopy throw.
            if ( msgSize > msgData.length )
            {
                msgLength = msgData.length;
            }
            else
            {
                msgLength = msgSize;
            }

            // create a data block of the msgLength
            sentMsgData = new byte[msgLength];

            // copy this data
            System.arraycopy( msgData, 0, sentMsgData, 0, msgLength );
        }

        // initialize the header
        init( sentMsgData, msgLength );

        // make sure phase and size are correct
        return new RfpMessage( this, sentMsgData );
    }

    /**
     * @see com.cydavik.protocol.rfp.RfpHeader#getCommand
     */
    public com.cydavik.protocol.rfp.RfpCommand getCommand()
    {
        return command;
    }

    /**
     * @see com.cydavik.protocol.rfp.RfpHeader#getData
     */
    public int getData()
    {
        return data;
    }

    /**
     * @see com.cydavik.protocol.rfp.RfpHeader#getPhase
     */
    public int getPhase()
    {
        return phase;
    }
}
