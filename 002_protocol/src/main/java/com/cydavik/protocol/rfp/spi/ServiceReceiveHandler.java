/*
 * Callback contract through which a received RFP message is delivered.
 */
package com.cydavik.protocol.rfp.spi;

public interface ServiceReceiveHandler
{
    public void receive( com.cydavik.protocol.rfp.RfpMessage message );
}
