package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.rfp.RfpException;
import com.cydavik.protocol.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 
 * @class ConnectionWorkerThread RFP Command Sequence out
 *        com.cydavik.protocol.rfp.spi.Connection. 
 */
public class ConnectionWorkerThread
	extends Thread {

	/**
	 * Takes messages from the tail of the send queue and writes each one as a 12-byte header plus
	 * optional payload, in queue order.
	 */
	private final static Logger log = Logger.getLogger(ConnectionWorkerThread.class.getName());
	
	/** The associated Connection */
	protected Connection m_Connection = null;

	/** This threads output stream. */
	protected DataOutputStream m_Output = null;

	/** Queue of RFPMessages to be sent */
	protected LinkedListWrapper m_SendQueue = null;

	/* Number of messages sent */
	protected static int m_RefCnt = 0;

	/**
	 * Creates a new ConnectionWorkerThread for a Connection that will look for the
	 * arrival of RFPMessage objects in the Connection's asynchronous SendQueue
	 * 
	 * @param connection, the associated com.cydavik.protocol.rfp.spi.Connection
	 * 
	 * @throw IOException - if the socket's output stream can't be opened
	 */
	public ConnectionWorkerThread(Connection connection) throws IOException, RfpException
	{
		super("ConnectionWorkerThread");
		m_Connection = connection;
		m_Output = new DataOutputStream(m_Connection.getSocket().getOutputStream());
		m_SendQueue = m_Connection.getSendQueue();
	}

	/**
	 * Send RfpMessage data over the I/O Socket
	 * 
	 *  @throws IOException on I/O failure
	 * 
	 */
	public void send(com.cydavik.protocol.rfp.RfpMessage message) throws IOException
	{
		if(log.isFullDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			buf.append("*** RFP Send Called (" + m_RefCnt + "):");
			buf.append("\n** Sending: " + message);
			buf.append("\n** readLength = " + message.getHeader().getCommand().getCmdLength());
			buf.append("\n** readCommand = " + message.getHeader().getCommand().getCmdCode());
			buf.append("\n** pktID = " + message.getHeader().getCommand().getPackageId());
			buf.append("\n** phase = " + message.getHeader().getPhase());
			buf.append("\n** data = " + message.getHeader().getData());
			log.full(buf);
		}
	

		// The header layout must match what the receiver reads: short length, byte code, byte
		// package id, int phase, int data.
		m_Output.writeShort(message.getHeader().getCommand().getCmdLength());
		m_Output.writeByte(message.getHeader().getCommand().getCmdCode());
		m_Output.writeByte(message.getHeader().getCommand().getPackageId());
		m_Output.writeInt(message.getHeader().getPhase());
		m_Output.writeInt(message.getHeader().getData());
		// The header is flushed before the payload, so it can reach the peer as a separate
		// segment.
		m_Output.flush();
		
		if(message.getData() != null) {
			
			if(log.isFullDebugEnabled()) {
				log.full("\n** data len=" + message.getData().length);
			}
			 
			
			// The payload length is not checked against the header's length field, so the caller
			// must keep the two consistent.
			m_Output.write(message.getData());
			m_Output.flush();
		}

		// This is a static count, shared by all worker threads.
		m_RefCnt++;
		log.full("\n** *********************************");
	}
	
	private boolean isRunning;
	
	/**
	 * Threads starts to run. Function Starts ConnectionWorkThread
	 * 
	 */
	public void startWorker() {
		super.start();
	}
	
	/**
	 * ConnectionWorkerThread stops to run. Function Stops ConnectionWorkThread
	 * 
	 */
	public void stopWorker() {
		isRunning = false;
		// The interrupt is what breaks the thread out of wait() on an empty queue.
		this.interrupt();
	}
	
	/**
	 * Threads runs to extract Command Sequence from SendQueue, compozes RFP package
	 * and sends it out through Output stream via RFP Message interface.
	 * 
	 * @see #send(com.cydavik.protocol.rfp.RfpMessage)
	 */
	@Override
	public void run() {

		if(log.isFullDebugEnabled()) {
			log.full(new StringBuilder().append("\nStart ConnectionWorker(#").append(m_RefCnt).append("), ").
				append(" Connection=").append( m_Connection.toString() ).toString() );
		}

		isRunning = true;
		while (isRunning) {
			com.cydavik.protocol.rfp.RfpMessage message = null;
			synchronized (m_SendQueue)
			{
				// When interrupted, the thread exits only once the queue is empty, so queued
				// messages are sent first.
				if( Thread.currentThread().isInterrupted() && m_SendQueue.isEmpty())return;
				
				if (m_SendQueue.isEmpty())
				{
					try
					{
						m_SendQueue.wait();
						
					}
					catch (InterruptedException ex)
					{						
						return;
					}
				}
				// Removes from the tail because send() adds at the head, keeping FIFO order. After
				// a wake-up this assumes the queue is non-empty.
				message = (com.cydavik.protocol.rfp.RfpMessage) m_SendQueue.removeLast();
			}

			try{
				send(message);
			}catch (IOException ex){
				// On a write failure the error is recorded and the thread ends; messages still
				// queued are never sent.
				m_Connection.handleThrowable(ex);
				return;
			}
		}

	}
}
