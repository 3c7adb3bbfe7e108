package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.rfp.RfpException;
import com.cydavik.protocol.util.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * @class ConnectionReceiverThread reads RfpMessages from the
 *        com.cydavik.protocol.rfp.spi.Connection socket and places them in the
 *        Connection's receive queue.
 */
public class ConnectionReceiverThread
	extends Thread {

	/**
	 * Reads packages of a 12-byte header followed by an optional payload, and queues each one as a
	 * message in arrival order.
	 */
	private final static Logger log = Logger.getLogger(ConnectionReceiverThread.class.getName());
	
	/** The associated Connection */
	protected Connection m_Connection = null;

	/** This threads input stream. */
	protected DataInputStream m_Input = null;

	/** Queue of messages received */
	protected LinkedListWrapper m_ReceiveQueue = null;

	/** status flag to determine if thread is pending */
	protected boolean m_IsPending = false;

	/* Counter shown in log messages */
	protected static int m_RefCnt = 0;

	/**
	 * Creates a new ConnectionReceiverThread for a Connection that reads
	 * RfpMessage objects and places them in the Connection's asynchronous ReceiveQueue
	 * 
	 * @param connection -
	 *            the associated Connection.
	 * 
	 * @throw IOException - if the socket's input stream can't be opened
	 */
	public ConnectionReceiverThread(Connection connection) throws IOException, RfpException
	{
		super("ConnectionReceiverThread");

		m_Connection = connection;

		// The input stream is taken once here, so the socket must already be connected.
		m_Input =
			new DataInputStream(
				m_Connection.getSocket().getInputStream());

		m_ReceiveQueue = m_Connection.getReceiveQueue();

	}

	/**
	 * Receive a RFPMessage over the I/O channel
	 * 
	 *  @throws RfpException on transport failure
	 *  @throws IOException on I/O failure
	 * 
	 */

	public synchronized void receive() throws IOException, RfpException
	{
		// Header fields are read big-endian in wire order: length, code, package id, phase, data.
		short readLength = m_Input.readShort();
		byte readCommand = m_Input.readByte();
		byte pktID = m_Input.readByte();
		int phase = m_Input.readInt();
		int data = m_Input.readInt();
		
		if(log.isFullDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			buf.append("*** RFP Package Received:");
			buf.append("\n** readLength = " + readLength);
			buf.append("\n** readCommand = " + readCommand);
			buf.append("\n** pktID = " + pktID);
			buf.append("\n** phase = " + phase);
			buf.append("\n** data = " + data);
			buf.append("\n** *********************************");
			log.full(buf);
		}
		
		RfpHeader resultHeader = new RfpHeader( new RfpCommand ( readCommand, readLength, pktID), phase, data);
		
		// The payload length is the length field minus the 12-byte header. For example, a length
		// of 112 gives 100 payload bytes; 12 or less means no payload and bytes stays null.
		readLength -= RfpCommand.CMD_LENGTH;
		byte[] bytes = null;
		
		if(readLength > 0) {

			// A negative length field (values above 32767 arrive negative) skips the payload read
			// entirely.
			bytes = new byte[readLength];

			// This blocks until the whole payload arrives, or throws EOFException if the stream
			// ends first.
			m_Input.readFully(bytes);
			
			if(log.isFullDebugEnabled()) {
				StringBuffer buf = new StringBuffer();
				buf.append("*** RFP Data Received:");
				buf.append("\n** Data:");
				buf.append("\n** " + new String(bytes));
				buf.append("\n***********************************");
				log.full(buf);
			}
		}

		com.cydavik.protocol.rfp.RfpMessage resultMessage =  resultHeader.createMessage(bytes);

		// Only adds to the queue; the run loop does the notify.
		synchronized (m_ReceiveQueue) {
			m_ReceiveQueue.addLast(resultMessage);
		}

	}
	
	/**
	 * Not volatile, so a stop request may not be seen at once. In practice the loop ends through
	 * the IOException from the closed socket.
	 */
	private boolean isRunning;
	
	/**
	 * Threads starts to run. Function Starts ConnectionReceiverThread
	 * 
	 */
	public void startWorker() {
		super.start();
	}
	
	/**
	 * ConnectionReceiverThread stops to run. Function Stops ConnectionReceiverThread
	 * 
	 */
	public void stopWorker() {
		isRunning = false;
	}
	
	/**
	 * Threads runs to read RFP packages from the Input stream and place them
	 * in the ReceiveQueue. An RfpException is reported and reading goes on;
	 * an I/O failure is reported and ends the thread.
	 * 
	 * @see #receive()
	 */
	@Override
	public void run() {

		if(log.isDebugEnabled()) {
			log.debug("\nStart ConnectionWorker(#" + m_RefCnt + "), " +
				"Input=" + m_Input.toString() +
				" Connection=" + m_Connection.toString());
		}

		isRunning = true;
		while (m_Input != null && isRunning) {

			try {
				receive();
			} 
			catch (RfpException ex) {
				// The loop continues after this, but Connection will now refuse further send and
				// receive calls.
				m_Connection.handleThrowable(ex);
			} 
			catch (SocketTimeoutException ex) {
				// A read timeout ends the thread. SocketTimeoutException is an IOException, so it
				// would be caught below anyway; this catch only makes that explicit.
				m_Connection.handleThrowable(ex);
				break;
			} 
			catch (IOException ex) { 
				m_Connection.handleThrowable(ex);
				break;
			}
			finally {
				synchronized (m_ReceiveQueue) {
					// This notify runs after every attempt, including a failure, so a waiting
					// receive() wakes up and can see the recorded failure.
					m_ReceiveQueue.notify();
				}
			}
		}
	}
}
