/*
 * Declares a serial channel opened to a portal and target. Callers query its state, read or change
 * line settings, send a break, and move bytes through an input stream and an output stream.
 */
package com.cydavik.protocol.trsp;

import com.cydavik.protocol.trsp.spi.payload.struct.SerialDataBits;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParity;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialStopBits;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SerialComm {
	public String getPortal();
	public String getTarget();
	
	public boolean isConnected();

	public boolean isClosed();
	
	public void close() throws IOException, TrspException;
	
	/**
	 * Both line-setting calls declare InterruptedException, so the calling thread may be
	 * interrupted while they wait.
	 */
	public SerialParams getSerialParams() throws InterruptedException, IOException, TrspException;

	/**
	 * set Line Settings
	 * @param baudRate baud rate
	 * @param dataBits @see SerialDataBits
	 * @param stopBits @see SerialStopBits
	 * @param parity @see SerialParity
	 */
	public void setSerialParams(int baudRate, SerialDataBits.SerialDataBit dataBits, SerialStopBits.SerialStopBit stopBits, SerialParity.SerialParityBit parity) throws InterruptedException, IOException, TrspException;

	/**
	 * Send Sun BREAK
	 */
	public void sendSunBreak() throws IOException, TrspException;

	//
	// IOStreams
	//
	
	public InputStream getInputStream() throws IOException;
	public OutputStream getOutputStream() throws IOException;
	
	/**
	 * Each stream direction has its own state query and its own shutdown call.
	 */
	public boolean isInputShutdown();
	public boolean isOutputShutdown();
	
	public void shutdownInput() throws IOException;
	public void shutdownOutput() throws IOException;
	
	/**
	 * Also declares InterruptedException, so a blocked wait can end through interruption.
	 */
	public boolean waitForData(long timeout) throws InterruptedException, IOException;
}
