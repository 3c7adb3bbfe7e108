/*
 * Carries RFP messages over one socket using two threads started when the Connection is built.
 * send queues messages for the worker thread, which writes them oldest first. The receiver thread
 * reads messages into the receive queue, and receive drains that queue in one batch. Either thread
 * records a failure through handleThrowable, after which the next send or receive closes the
 * connection and throws.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.rfp.RfpException;
import com.cydavik.protocol.rfp.RfpFatalException;
import com.cydavik.protocol.rfp.Service;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * @class Connection
 * @note implements com.cydavik.protocol.rfp.Connection
 */
public class Connection
	implements com.cydavik.protocol.rfp.Connection {

	private final static Logger log = Logger.getLogger(Connection.class.getName());
	
	/** The associated RFPDriver */
	protected Driver m_Driver = null;
	
	/** The Connection's socket	*/
	protected Socket m_Socket = null;

	/** CSC device information */
	protected DeviceInfo m_DeviceInfo = null;

	/** The Connection's worker thread */
	protected ConnectionWorkerThread m_Worker = null;
	
	/**
	 * Stopping it only clears its flag, so it ends when a read fails, for example once the socket
	 * is closed.
	 */
	protected ConnectionReceiverThread m_Receiver = null;

	/** The Queue of commands to be sent */
	protected LinkedListWrapper m_SendQueue = new LinkedListWrapper();
	
	/** The Queue of response commands received */
	protected LinkedListWrapper m_ReceiveQueue = new LinkedListWrapper();
	
	/**
	 * Last failure reported by either thread; once set, send and receive close the connection and
	 * throw instead of queuing or waiting.
	 */
	protected Throwable m_Throwable = null;

	protected void dumpSocketState()
	{
		if(log.isFullDebugEnabled()) {
			StringBuffer buf = new StringBuffer();
			buf.append("Connection socket state:\n");
			buf.append("Socket.isConnected() = " + m_Socket.isConnected());
			buf.append("\nSocket.isClosed() = " + m_Socket.isClosed());
			buf.append("\nSocket.isBound() = " + m_Socket.isBound());
			buf.append("\nSocket.isInputShutdown() = " + m_Socket.isInputShutdown());
			buf.append("\nSocket.isOutputShutdown() = " + m_Socket.isOutputShutdown());
			log.full(buf);
		}
	}
	

	@Override
	public String toString()
	{
		return "Connection(Socket=" + ((m_Socket != null) ? m_Socket.toString() : "null") + ")";
	}

	/**
	 * Creates a Connection to a Host with Socket for communication via RfpMessages.
	 * 
	 * @param socket from which to create the Connection
	 */
	protected Connection(Driver driver,
		Socket socket, 
		DeviceInfo deviceInfo) 
		throws IOException, RfpException { 
			
			m_Driver = driver;
			initialize(socket, deviceInfo);
		}
	
	protected void initialize(Socket socket, 
		DeviceInfo deviceInfo ) throws IOException, RfpException
	{
		m_Socket = socket;
		dumpSocketState();

		m_DeviceInfo = deviceInfo;

		// Each thread's constructor takes its stream from getSocket(), so m_Socket must be set
		// before this point.
		m_Receiver = new ConnectionReceiverThread(this);
		m_Receiver.startWorker();
		
		m_Worker = new ConnectionWorkerThread(this);
		m_Worker.startWorker();
	}
	
	@Override
	public synchronized void close() throws IOException {
		log.debug("Stopping sender thread");
		// The worker is interrupted out of its wait on the send queue, while the receiver stops
		// only after its blocked read fails when the socket closes.
		m_Worker.stopWorker();
		
		log.debug("Stopping receiver thread");
		m_Receiver.stopWorker();
		
		// The socket is closed on a separate thread, so isClosed can still return false just after
		// close returns.
		closeSocket();
	}

	@Override
	public boolean isClosed() {

		return m_Socket.isClosed();
	}

	/**
	 *  Send Request as the interface to command object.
	 *  in RfpMessage containing command parameters and data Object to be sent out
	 */
	public void send(
		com.cydavik.protocol.rfp.RfpMessage message,
		Service sender) throws IOException, RfpException
	{

		// Checked before the stored failure, so a connection that was already closed after a
		// failure reports RF001 rather than RF000.
		if (isClosed()) {
			throw RfpFatalException.createRFPFatalException( RfpException.ERROR_RF001, m_DeviceInfo);
		}

		if (m_Throwable != null) {
			if(!isClosed())
				close();
			throw RfpFatalException.createRFPFatalException( RfpException.ERROR_RF000, m_DeviceInfo);
		}

		synchronized (m_SendQueue) {
			// The worker takes messages from the other end with removeLast, so they go out in the
			// order they were sent; notify wakes the worker if it is waiting on an empty queue.
			m_SendQueue.addFirst(message);
			m_SendQueue.notify();
		}

	}

	/**
	 * Retrieve an array of RfpMessage received 
	 *
	 *  @return the com.cydavik.protocol.rfp.RfpMessage for the Send command
	 */
	public com.cydavik.protocol.rfp.RfpMessage[] receive() throws IOException
	{
		if (isClosed())
			throw RfpFatalException.createRFPFatalException( RfpException.ERROR_RF001, m_DeviceInfo);
		
		if (m_Throwable != null)  {
			if(!isClosed())
				close();
			throw m_Throwable instanceof IOException ? (IOException) m_Throwable:
				 RfpFatalException.createRFPFatalException( RfpException.ERROR_RF000, m_DeviceInfo);
			
		}

		synchronized (m_ReceiveQueue) {
			if (m_ReceiveQueue.isEmpty())
			{
				try
				{
					// Waits for a single notify. The receiver also notifies after a failed read,
					// so the result can be an empty array, with the failure reported on the next
					// call.
					m_ReceiveQueue.wait();
				}
				catch (InterruptedException ex)
				{
					// An interrupt during the wait returns null rather than an array.
					return null;
				}
			}
			// Every message queued so far is returned together and the queue is emptied, so each
			// message is handed out once.
			com.cydavik.protocol.rfp.RfpMessage[] result = (com.cydavik.protocol.rfp.RfpMessage[]) m_ReceiveQueue.toArray(new com.cydavik.protocol.rfp.RfpMessage[0]);
			m_ReceiveQueue.clear();
			return result;
		}
		
	}


	/**
	 * 
	 * @return LinkedListWrapper for send message
	 */
	public LinkedListWrapper getSendQueue()
	{
		return m_SendQueue;
	}

	/**
	 * 
	 * @return LinkedListWrapper for receive message
	 */
	public LinkedListWrapper getReceiveQueue()
	{
		return m_ReceiveQueue;
	}

	/**
	 * 
	 * @return Socket object
	 */
	public Socket getSocket()
	{
		return m_Socket;
	}

	/**
	 * A later failure replaces an earlier one.
	 */
	public synchronized void handleThrowable(Throwable t)
	{
		m_Throwable = t;
	}

	//-------------------------------------------------------------------------
	// Connection implementation
	//-------------------------------------------------------------------------

	@Override
	public DeviceInfo getDeviceInfo()
	{
		return m_DeviceInfo;
	}

	//-------------------------------------------------------------------------
	// Client RFP-specific methods
	//-------------------------------------------------------------------------

	@Override
	public com.cydavik.protocol.rfp.FileService createFileService() throws RfpException
	{
		return new FileService(this);
	}
	
	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException { 
		// The timeout applies to the receiver's reads; if one times out, the receiver stores the
		// SocketTimeoutException and stops.
		if (m_Socket != null) {
			m_Socket.setSoTimeout(timeout);
		}
	}
	
	/**
	 * Asynchronously close the socket
	 */
	private void closeSocket() {
		class SocketStopper extends Thread {		
			@Override
			public void run() {
				try {
					m_Socket.close();
				} catch (IOException ioe) {
					
				}
			}
		}
		new SocketStopper().start();

	}
}
