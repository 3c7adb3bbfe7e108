/*
 * Implements a client transport connection over a read socket and a write socket, with optional
 * SSL sockets. It logs in, then carries request/reply exchanges and server events. The constructor
 * builds byte-order-specific streams, starts a WorkerThread that reads packets, and runs a
 * LoginProcessor. After login it may rebuild the streams for NULL or RC4 encryption, then starts a
 * ping. Outgoing requests go through send(processor, pkt), which tags each one with a rolling
 * packet id and queues it in completionQueue. The worker matches replies by id in onReceive, while
 * packets without ids go to RDM event handlers or to registered processors in order.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.csc.CscBadLoginException;
import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.trsp.RdmEventHandler;
import com.cydavik.protocol.trsp.SerialComm;
import com.cydavik.protocol.trsp.TrspException;
import com.cydavik.protocol.trsp.TrspFatalException;
import com.cydavik.protocol.trsp.TrspStats;
import com.cydavik.protocol.trsp.VideoComm;
import com.cydavik.protocol.trsp.VideoEventHandler;
import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdLogout;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponsePermissions;
import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.trsp.spi.payload.struct.RdmEvent;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerId;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerIdSecurityFlags;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataInputStream;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataInputStreamRC4;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataOutputStream;
import com.cydavik.protocol.util.spi.BigEndianBufferedDataOutputStreamRC4;
import com.cydavik.protocol.util.spi.BufferedDataInputStream;
import com.cydavik.protocol.util.spi.BufferedDataOutputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataInputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataInputStreamRC4;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataOutputStream;
import com.cydavik.protocol.util.spi.LittleEndianBufferedDataOutputStreamRC4;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class Connection implements com.cydavik.protocol.trsp.Connection {

	private final static Logger log = Logger
			.getLogger(Connection.class.getName());

	/**
	 * Used as the length of each wait on the login processor; the constructor keeps waiting in
	 * such slices until login ends, so this is not an overall deadline.
	 */
	protected final static int WAIT_FOR_SERVER_ID = 10000;
	/**
	 * Default overall deadline for databaseRequest, checked only after each 2 s wait, so the call
	 * can return up to about one wait slice later than this.
	 */
	protected final static int WAIT_FOR_DATABASE_RESPONSE = 20000;
	/**
	 * Serves as the worker's read timeout and as the throttle for processProcessors: when no data
	 * arrives, each 250 ms timeout gives the processors a turn.
	 */
	protected final static long PROCESSORS_CALL_INTERVAL = 250;
	protected final static long PING_INTERVAL = 10000;

	/**
	 * Any byteOrder other than BYTE_ORDER_BIG selects the little-endian streams.
	 */
	protected final static int BYTE_ORDER_BIG = 1;
	protected final static int BYTE_ORDER_LITTLE = 2;
	
	/**
	 * Read buffer size, also the mark limit the worker sets before each packet so a partly read
	 * packet can be rewound.
	 */
	protected final static int INPUT_BUFFER_SIZE = 32 * 1024;

	protected Driver driver = null;

	protected Socket rdSocket = null;
	protected Socket wrSocket = null;

	protected DeviceInfo deviceInfo = null;
	protected ServerId serverId = null;
	protected AccessResponsePermissions permissions = null;

	protected int byteOrder = 0;

	/**
	 * Next id to hand out; getNextPktId keeps it in 1..255, so 0 can mean an id was never
	 * assigned.
	 */
	protected int pktId = 1;

	/**
	 * Replaced after login when encryption is switched, and the worker is stopped while they are
	 * swapped; out also serves as the lock for packet ids and writes.
	 */
	protected BufferedDataInputStream in = null;
	protected BufferedDataOutputStream out = null;

	protected boolean sslStarted = false;
	protected Socket rdSslSocket = null;
	protected Socket wrSslSocket = null;

	protected WorkerThread worker = null;
	/**
	 * Single reader of the connection: each pass reads one packet, dispatches it through onReceive
	 * and gives the processors regular turns, until the socket fails or the thread is interrupted.
	 */
	protected class WorkerThread extends Thread {

		protected Connection connection = null;
		protected boolean isRunning = false;

		protected WorkerThread(Connection conn) {
			super("Trsp.Connection:WorkerThread");
			connection = conn;
		}

		protected void startWorker() {
			log.full("startWorker() is called!");
			if (isRunning()) {
				return;
			}
			log.debug("WorkerThread.startWorker() start()!");
			start();
		}

		/**
		 * Interrupts and then joins; run checks interrupted() only after each pass, so stopping
		 * can take up to one read timeout. Must not be called from the worker itself, since
		 * joining the current thread never returns.
		 */
		protected void stopWorker() throws InterruptedException {
			log.debug("WorkerThread.stopWorker() is called!");
			if (!isRunning()) {
				return;
			}
			interrupt();
			join();
		}

		protected boolean isRunning() {
			return isRunning;
		}

		public void run() {
			isRunning = true;
			log.debug("WorkerThread.run() Enter!");
			try {
				// A short read timeout makes blocked reads throw SocketTimeoutException, which the
				// loop uses to run the processors and to check for interrupts.
				rdSocket.setSoTimeout((int) PROCESSORS_CALL_INTERVAL);
			} catch (SocketException se) {
				log.error("Strange Exception?!", se);
			}
			for (;;) {
				long startTime = System.currentTimeMillis();
				try {
					// Marks the packet start so a read timeout in the middle of a header or
					// payload can reset and re-read the whole packet on the next pass.
					connection.in.mark(INPUT_BUFFER_SIZE);
					PacketHeader pktHead = PacketHeader.read(connection.in);
					PacketDef pktDef = PacketFactory.getServerToClientDef(pktHead.getPacketCommand());
					if(pktDef == null) {
						log.error("Unknown Packet was Received: " + pktHead.toString());
						// Example: a header announcing size 20 means 16 payload bytes are
						// discarded, so the next read starts at a packet boundary.
						int toSkip = pktHead.getPacketSize() - 4; // 4 == sizeof(packet_header)
						if(toSkip >= 0) {
							// skipBytes may skip fewer bytes than asked, and read timeouts are
							// swallowed here, so the loop repeats until the whole remainder is
							// consumed.
							for(int skipped = 0; toSkip > skipped; ) {
								try {
									skipped += connection.in.skipBytes(toSkip - skipped);
								}
								catch (SocketTimeoutException ste) {}
							}
						}
						else {
							// A size below the header size cannot be skipped; reading just goes on
							// from the current position.
							log.error("Invalid Data was Received: " + pktHead.toString());
						}
					}
					else {
						Packet pkt = pktDef.read(pktHead, connection.in);
						bytesIn += connection.in.getReadedBytes();
						connection.onReceive(pkt);
						// The packet is released as soon as onReceive returns, so dispatch to
						// processors and handlers runs synchronously on this thread.
						pkt.release();
						connection.processProcessors();
					}
				} catch (SocketTimeoutException ste) {
					try {
						// Rewinds to the mark so the bytes already read of the partial packet are
						// read again on the next pass.
						connection.in.reset();
					} catch (IOException ioe) {
						log.error("Strange Exception!", ioe);
					}
					connection.processProcessors();
				} catch (SocketException se) {
					log.debug(se);
					// Passes false because stopWorker would join this same thread; breaking out of
					// the loop ends the worker instead.
					connection.silentlyClose(false);
					break;
				} catch (EOFException eof) {
					log.debug(eof);
					connection.silentlyClose(false);
					break;
				} catch (IOException ioe) {
					// Other I/O errors are logged and the loop keeps reading.
					log.debug(ioe);
					log.fatal("Not Implemented Yet! pass exception to app level!", ioe);
				}
				if (interrupted()) {
					break;
				}
			}
			log.debug("WorkerThread.run() Leave!");
			isRunning = false;
		}
	};

	/**
	 * Requests with packet ids that are waiting for their replies, in send order; guarded by its
	 * own monitor.
	 */
	protected LinkedList completionQueue = new LinkedList();
	/**
	 * Registered processors, offered unclaimed packets and periodic onProcess calls in
	 * registration order.
	 */
	protected LinkedList processors = new LinkedList();
	/**
	 * Starting at -1 makes the first processProcessors call run.
	 */
	protected long lastProcessorsTime = -1;

	protected PingProcessor ping = null;

	/**
	 * Byte counters for getStats: bytesIn is updated by the worker, bytesOut by the send methods
	 * under the out lock.
	 */
	protected long bytesIn = 0;
	protected long bytesOut = 0;
	protected long connectTime = 0;

	/**
	 * Adopts already opened sockets and the negotiated ServerId, then logs in before returning. On
	 * any login failure the sockets are closed and an exception is thrown, so a Connection is only
	 * returned after a login result of 1.
	 */
	public Connection(Driver driver, DeviceInfo deviceInfo, ServerId serverId, 
			AuthChallengeHandler authHandler,
			Socket rdSocket, Socket wrSocket,
			Socket rdSslSocket, Socket wrSslSocket,
			int byteOrder, boolean sslStarted)
			throws java.io.IOException, CscBadLoginException, TrspException {

		this.driver = driver;

		this.deviceInfo = deviceInfo;

		this.rdSocket = rdSocket;
		this.wrSocket = wrSocket;
		
		this.rdSslSocket = rdSslSocket;
		this.wrSslSocket = wrSslSocket;

		this.serverId = serverId;

		this.sslStarted = sslStarted;
		this.byteOrder = byteOrder;
		
		this.connectTime = System.currentTimeMillis();

		// Before login, traffic uses the SSL sockets if SSL has started, else the plain ones.
		if (byteOrder == BYTE_ORDER_BIG) {
			if (sslStarted) {
				in = new BigEndianBufferedDataInputStream(
						rdSslSocket.getInputStream(), INPUT_BUFFER_SIZE);
				out = new BigEndianBufferedDataOutputStream(wrSslSocket.getOutputStream());
			} else {
				in = new BigEndianBufferedDataInputStream(
						rdSocket.getInputStream(), INPUT_BUFFER_SIZE);
				out = new BigEndianBufferedDataOutputStream(wrSocket.getOutputStream());
			}
		} else {
			if (sslStarted) {
				in = new LittleEndianBufferedDataInputStream(
						rdSslSocket.getInputStream(), INPUT_BUFFER_SIZE);
				out = new LittleEndianBufferedDataOutputStream(wrSslSocket.getOutputStream());
			} else {
				in = new LittleEndianBufferedDataInputStream(
						rdSocket.getInputStream(), INPUT_BUFFER_SIZE);
				out = new LittleEndianBufferedDataOutputStream(wrSocket.getOutputStream());
			}
		}

		// The worker must be running before login starts, because it is the thread that reads the
		// server's replies for the LoginProcessor.
		worker = new WorkerThread(this);
		worker.startWorker();

		LoginProcessor login = new LoginProcessor(this, authHandler);
		// Holding the monitor before start() means a notify from the processor cannot be missed.
		// The loop waits again until isEnded, and an interrupt just restarts the wait, so the
		// constructor blocks until login ends.
		synchronized (login) {
			login.start();
			for (;;) {
				try {
					do {
						login.wait(WAIT_FOR_SERVER_ID);
					} while (!login.isEnded());
				} catch (InterruptedException ie) {
					log.debug("waiting for login....");
					continue;
				}
				break;
			}
		}

		// The sockets are closed, which also stops the worker, before the processor's exception is
		// rethrown.
		if (login.getException() != null) {
			silentlyClose(true);
			if (login.getException() instanceof TrspFatalException)
				throw (TrspFatalException) login.getException();
			else if (login.getException() instanceof TrspException)
				throw (TrspException) login.getException();
			else
				throw new TrspFatalException("S0000");
		}

		LoginProcessor.Result loginResult = (LoginProcessor.Result) login.getResult();

		permissions = loginResult.permissions;

		switch (loginResult.result) {
		case 1: // LOGGED IN! PERFECT!!!
			break;

		case 2: // Username or Password is Wrong!
			silentlyClose(true);
			throw new CscBadLoginException();

		case -1:
			silentlyClose(true);
			throw new TrspFatalException("S0000");

		case -2:
			silentlyClose(true);
			throw new TrspFatalException("S0001");

		default:
			log.fatal("Invalid result code from LoginProcessor: "
					+ loginResult.result);
			silentlyClose(true);
			throw new TrspFatalException("S0000");
		}

		// logged in: swap the streams if the server asks for NULL or RC4 encryption
		log.debug("Check if SSL and/or RC4 is needed!");

		// After login the streams move to the plain sockets: with SSL_WITH_NULL as unencrypted
		// streams, with SSL_WITH_RC4 wrapped with the per-direction RC4 keys from the login
		// result; with neither flag the current streams stay.
		if (serverId.securityFlags
				.isSet(ServerIdSecurityFlags.SSL_WITH_NULL)) {
			log.debug("Swap in/out stream to NULL Encription!");
			try {
				// The old worker is stopped first so no thread still reads the old stream, and a
				// fresh WorkerThread is created because a Thread cannot be started twice.
				worker.stopWorker();
			} catch (Exception e) {
				/* ignore */
			}
			;
			if (byteOrder == BYTE_ORDER_BIG) {
				in = new BigEndianBufferedDataInputStream(
						rdSocket.getInputStream(), INPUT_BUFFER_SIZE);
				out = new BigEndianBufferedDataOutputStream(wrSocket.getOutputStream());
			} else {
				in = new LittleEndianBufferedDataInputStream(
						rdSocket.getInputStream(), INPUT_BUFFER_SIZE);
				out = new LittleEndianBufferedDataOutputStream(wrSocket.getOutputStream());
			}

			worker = new WorkerThread(this);
			worker.startWorker();
		} else if (serverId.securityFlags
				.isSet(ServerIdSecurityFlags.SSL_WITH_RC4)) {

			log.debug("Swap in/out stream to RC4 Encription!");

			try {
				worker.stopWorker();
			} catch (Exception e) {
				/* ignore */
			}
			;
			if (byteOrder == BYTE_ORDER_BIG) {
				in = new BigEndianBufferedDataInputStreamRC4(
						rdSocket.getInputStream(), INPUT_BUFFER_SIZE, loginResult.rc4keyIn);
				out = new BigEndianBufferedDataOutputStreamRC4(wrSocket.getOutputStream(), loginResult.rc4keyOut);
			} else {
				in = new LittleEndianBufferedDataInputStreamRC4(
						rdSocket.getInputStream(), INPUT_BUFFER_SIZE, loginResult.rc4keyIn);
				out = new LittleEndianBufferedDataOutputStreamRC4(wrSocket.getOutputStream(), loginResult.rc4keyOut);
			}

			worker = new WorkerThread(this);
			worker.startWorker();
		}

		// Pinging starts only once the final streams are in place; getStats reads its averages.
		ping = new PingProcessor(this, true, PING_INTERVAL);
		ping.start();
	}

	/**
	 * Reports only the write socket's state.
	 */
	public synchronized boolean isClosed() throws TrspException {
		return wrSocket.isClosed();
	}

	/**
	 * Stops the worker before closing so it does not read from a closed socket; the logout is sent
	 * on the write socket before that socket is closed, and a failed send is ignored.
	 */
	public void close() throws InterruptedException, IOException, TrspException {
		if (worker != null) worker.stopWorker();
		if (!rdSocket.isClosed()) {
			rdSocket.close();
		}
		if (!wrSocket.isClosed()) {
			try {
				send(new TrCmdLogout());
			} catch (Exception e) {
				/* ignore */
			}
			wrSocket.close();
		}
	}

	/**
	 * Used on failure paths; the flag is false when called from the worker thread, and any
	 * exception is only logged.
	 */
	private void silentlyClose(boolean stopWorker) {
		try {
			if (stopWorker && worker != null) worker.stopWorker();
			if (!rdSocket.isClosed()) {
				rdSocket.close();
			}
			if (!wrSocket.isClosed()) {
				try {
					send(new TrCmdLogout());
				} catch (Exception e) {
					/* ignore */
				}
				wrSocket.close();
			}
		} catch (Exception e) {
			log.debug("hmmm... check this situation!", e);
		}
	}

	/**
	 * Returns the current id and advances it, wrapping from 255 back to 1: with pktId 255 the call
	 * returns 255 and leaves 1. Locked on out so ids stay distinct across threads.
	 */
	private int getNextPktId() {
		int res = 0;
		synchronized (out) {
			res = pktId++;
			if (pktId >= 256)
				pktId = 1;
		}
		return res;
	}

	/**
	 * Only packet types whose definition uses ids get one.
	 */
	private void setPacketId(Packet pkt) {
		if (pkt != null && pkt.getDef().usePkgId()) {
			pkt.getHeader().setPacketId(getNextPktId());
		}
	}

	/**
	 * Sends without registering a reply handler; an id-using packet must already carry a non-zero
	 * id, which is only checked and logged when debug is on.
	 */
	protected synchronized void send(Packet pkt)
			throws java.io.IOException {

		if (pkt == null) {
			log.fatal("Unable to send NULL packet!");
			throw new NullPointerException();
		}

		if (log.isDebugEnabled() && pkt.getDef().usePkgId()) {
			if(pkt.getHeader().getPacketId() == 0)
				log.error("send( pkt ): BUG! Send packet withoud valid PacketID!");
		}

		synchronized (out) {
			// The written counter is reset for each packet, so bytesOut grows by this packet's
			// size only.
			out.setWrittenBytes(0);
			pkt.getDef().write(out, pkt);
			out.flush();
			bytesOut += out.getWrittenBytes();
		}

		if(log.isFullDebugEnabled()) {
			log.full("send(): " + pkt.toString());
		}
	}

	/**
	 * Sends a request whose reply will be passed to processor.
	 */
	public synchronized void send(PacketProcessor processor, Packet pkt)
			throws java.io.IOException {

		if (pkt == null) {
			log.fatal("Unable to send NULL packet!");
			throw new NullPointerException();
		}

		if (processor == null) {
			log.fatal("PacketProcessor is NULL!");
			throw new NullPointerException();
		}

		// The packet is queued before it is written so that a reply read at once by the worker
		// still finds it; an id already set by the caller is kept.
		if (pkt.getDef().usePkgId()) {
			if (pkt.getHeader().getPacketId() == 0) {
				setPacketId(pkt);
			}
			pkt.setContext(processor);
			synchronized (completionQueue) {
				completionQueue.addLast(pkt);
			}
		}

		synchronized (out) {
			out.setWrittenBytes(0);
			pkt.getDef().write(out, pkt);
			out.flush();
			bytesOut += out.getWrittenBytes();
		}

		if(log.isFullDebugEnabled()) {
			log.full("send: " + pkt.toString());
		}
	}

	/**
	 * Runs on the worker thread.
	 */
	protected void onReceive(Packet pkt) {
		if(log.isFullDebugEnabled()) {
			log.full("recv: " + pkt.toString());
		}
		// Id-using packets are replies: the first queued request with the same id is removed and
		// its processor gets both; an I/O error there ends the processor.
		if (pkt.getDef().usePkgId()) {
			Packet foundCmd = null;
			synchronized (completionQueue) {
				for (Iterator iter = completionQueue.iterator(); iter.hasNext();) {
					Packet cmd = (Packet) iter.next();
					if (cmd.getHeader().getPacketId() == pkt.getHeader()
							.getPacketId()) {
						foundCmd = cmd;
						iter.remove();
						break;
					}
				}
			}
			if (foundCmd != null) {
				PacketProcessor processor = (PacketProcessor) foundCmd
						.getContext();
				if (processor != null) {
					try {
						processor.onReceive(foundCmd, pkt);
					} catch (java.io.IOException ioe) {
						processor.end(null, ioe);
					}
				} else {
					log
							.debug("Processor is unregistered for Responce: "
									+ pkt.toString());
				}
			} else {
				log
						.error("Unable to find corresponding Command for Responce: "
								+ pkt.toString());
			}
		} else {
			
			// Command 46 carries RdmEvent payloads and goes to every registered event handler,
			// never to processors.
			if(pkt.getPacketCommand() == 46) {// RdmEvent packet
				// The handler map is copied under its lock, so handlers run without holding it and
				// may add or remove handlers during the callback.
				HashMap handlersCopy;
				synchronized (eventHandlers) {
					handlersCopy = new HashMap(eventHandlers);
				}
				for(java.util.Iterator iter = handlersCopy.entrySet().iterator(); iter.hasNext(); ) {
					Map.Entry entry = (Map.Entry)iter.next();
					RdmEventHandler handler = (RdmEventHandler)entry.getKey();
					try {
						handler.onEvent(this, entry.getValue(), ((RdmEvent)pkt.getPayload()).data);
					} catch(Throwable e) {
						log.error("Exception in AppLevel!", e);
					}
				}
				return;
			}
			// Other packets are offered to processors in order until one returns true, skipping
			// ended ones. The list is read by index without its lock, and an index that vanished
			// because a processor was removed ends the loop.
			for (int i = 0; i < processors.size(); i++) {
				PacketProcessor processor = null;
				try {
					processor = (PacketProcessor) processors.get(i);
				} catch (IndexOutOfBoundsException e) {
					return;
				}
				if (processor != null && !processor.isEnded()) {
					try {
						if (processor.onReceive(pkt)) {
							// pkt is claimed!!!
							return;
						}
					} catch (java.io.IOException ioe) {
						log
								.error(
										"Exception duging process.onProcess()",
										ioe);
						processor.end(null, ioe);
					}
				}
			}
		}
	}

	/**
	 * Duplicate registrations are logged and ignored.
	 */
	protected void registerProcessor(PacketProcessor processor) {

		log.debug("Register Processor: " + processor.toString());

		synchronized (processors) {
			if (processors.contains(processor)) {
				log.error("Processor is already registered: "
						+ processor.toString());
				return;
			}
			processors.addLast(processor);
		}
	}

	/**
	 * Removing an unknown processor only logs an error.
	 */
	protected void unregisterProcessor(PacketProcessor processor) {

		log.debug("UNRegister Processor: " + processor.toString());

		synchronized (processors) {
			if (!processors.remove(processor)) {
				log.error("Unable to unregister unknown processor: "
						+ processor.toString());
			}
		}
	}

	/**
	 * Called by the worker after each packet and after each read timeout. It returns early when
	 * less than PROCESSORS_CALL_INTERVAL has passed since lastProcessorsTime; otherwise each live
	 * processor gets an onProcess turn, and one that throws IOException is ended.
	 */
	protected void processProcessors() {
		long now = System.currentTimeMillis();

		if (now - lastProcessorsTime < PROCESSORS_CALL_INTERVAL) {
			return;
		}

		for (int i = 0; i < processors.size(); i++) {
			PacketProcessor processor = null;
			try {
				processor = (PacketProcessor) processors.get(i);
			} catch (IndexOutOfBoundsException e) {
				return;
			}

			if (processor != null && !processor.isEnded()) {
				try {
					processor.onProcess();
				} catch (java.io.IOException ioe) {
					log.error("Exception duging process.onProcess()", ioe);
					processor.end(null, ioe);
				}
			}
		}
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public ServerId getServerId() {
		return serverId;
	}

	public AccessResponsePermissions getPermissions() {
		return permissions;
	}

	/**
	 * Changes both sockets; on the read socket this replaces the 250 ms timeout the worker set.
	 */
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		if(rdSocket != null)
			rdSocket.setSoTimeout(timeout);
		if(wrSocket != null)
			wrSocket.setSoTimeout(timeout);
	}

	/**
	 * Waits once, up to 10 s, for the serial processor to connect, and returns it as the
	 * SerialComm when connected; every other path ends in an exception.
	 */
	public SerialComm connectSerial(String portalId, String targetId)
			throws java.io.IOException, TrspException {

		if (portalId == null || portalId.length() == 0) {
			log.error("BUG! portalId is empty!");
			throw new IllegalArgumentException("portalId");
		}
		if (targetId == null || targetId.length() == 0) {
			log.error("BUG! targetId is empty!");
			throw new IllegalArgumentException("targetId");
		}

		SerialProcessor serial = new SerialProcessor(this, portalId, targetId);
		synchronized (serial) {
			serial.start();
			try {
				serial.wait(10000);
				if (serial.isConnected()) {
					return serial;
				}
			} catch (InterruptedException ie) {
				log.debug("connectSerial timeout!");
				throw new TrspException("S0012");
			}
		}

		// Without a connection, the processor's exception is rethrown by type, a null result
		// counts as a timeout, and otherwise result.error picks the code; for example, -2 gives
		// S0013.
		if (serial.getException() != null) {
			if (serial.getException() instanceof TrspFatalException) {
				throw (TrspFatalException) serial.getException();
			} else if (serial.getException() instanceof TrspException) {
				throw (TrspException) serial.getException();
			} else if (serial.getException() instanceof IOException) {
				throw (IOException) serial.getException();
			} else {
				throw new TrspException("S0000");
			}
		}

		SerialProcessor.Result result = (SerialProcessor.Result) serial.getResult();

		if (result == null) {
			log.debug("connectSerial timeout!");
			throw new TrspException("S0012");
		}

		switch (result.error) {
		case -2:
			throw new TrspException("S0013");
		case -1:
			throw new TrspException("S0011");
		default:
			throw new TrspException("S0010");
		}
	}

	/**
	 * Blocks in 2 s slices until the ResetProcessor ends; when the server reports the reset as
	 * done, the connection is closed and true is returned, else false.
	 */
	public boolean resetServer() throws java.io.IOException, TrspException {

		ResetProcessor reset = new ResetProcessor(this);
		synchronized (reset) {
			reset.start();
			for (;;) {
				try {
					do {
						reset.wait(2000);
					} while (!reset.isEnded());
				} catch (InterruptedException ie) {
					log.debug("waiting for reset....");
					continue;
				}
				break;
			}
		}

		if (reset.getException() != null) {
			if (reset.getException() instanceof TrspFatalException) {
				throw (TrspFatalException) reset.getException();
			} else if (reset.getException() instanceof TrspException) {
				throw (TrspException) reset.getException();
			} else if (reset.getException() instanceof IOException) {
				throw (IOException) reset.getException();
			} else {
				throw new TrspFatalException("S0000");
			}
		}

		ResetProcessor.Result result = (ResetProcessor.Result) reset.getResult();

		if (result.done) {
			log.debug("Closing connection because server is reseted!");
			try {
				this.close();
			} catch (InterruptedException ie) { 
				/* ignore */
			}
			;
			return true;
		}

		return false;
	}

	public boolean changePassword(String oldPassword, String newPassword)
			throws java.io.IOException, TrspException {

		// Each password must be shorter than 24 characters: 23 characters pass, 24 are rejected.
		if (oldPassword == null || oldPassword.length() >= 24) {
			log.error("BUG! oldPassword is null, or >= 24 chars!");
			throw new IllegalArgumentException("oldPassword");
		}
		if (newPassword == null || newPassword.length() >= 24) {
			log.error("BUG! newPassword is null, or >= 24 chars!");
			throw new IllegalArgumentException("newPassword");
		}

		ChPassProcessor chpass = new ChPassProcessor(this, oldPassword,
				newPassword);
		
		// Same wait pattern as resetServer: 2 s slices until the processor ends, with interrupts
		// ignored.
		synchronized (chpass) {
			chpass.start();
			for (;;) {
				try {
					do {
						chpass.wait(2000);
					} while (!chpass.isEnded());
				} catch (InterruptedException ie) {
					log.debug("waiting for chpass....");
					continue;
				}
				break;
			}
		}

		if (chpass.getException() != null) {
			if (chpass.getException() instanceof TrspFatalException) {
				throw (TrspFatalException) chpass.getException();
			} else if (chpass.getException() instanceof TrspException) {
				throw (TrspException) chpass.getException();
			} else if (chpass.getException() instanceof IOException) {
				throw (IOException) chpass.getException();
			} else {
				throw new TrspFatalException("S0000");
			}
		}

		ChPassProcessor.Result result = (ChPassProcessor.Result) chpass.getResult();

		return result.done;
	}

	public String databaseRequest(String xmlQuery) throws IOException, TrspException {
		return databaseRequest(xmlQuery, WAIT_FOR_DATABASE_RESPONSE);
	}
	
	/**
	 * Waits in 2 s slices and checks the deadline only after each slice, so with 20000 ms the call
	 * returns null after roughly 20 to 22 s. Once answered, a non-zero errorCode is logged and
	 * yields null, a response string is returned, and a result with neither is fatal.
	 */
	public String databaseRequest(String xmlQuery, int waitForResponseInMillis)
			throws java.io.IOException, TrspException {

		if (xmlQuery == null || xmlQuery.length() == 0) {
			log.error("BUG! xmlQuery is null, or empty string!");
			throw new IllegalArgumentException("xmlQuery");
		}

		DatabaseProcessor dbproc = new DatabaseProcessor(this, xmlQuery);
		long start = System.currentTimeMillis();
		synchronized (dbproc) {
			dbproc.start();
			for (;;) {
				try {
					dbproc.wait(2000);
					if (dbproc.isEnded()) break;
					if ((System.currentTimeMillis() - start) > waitForResponseInMillis) {
						log.error("databaseRequest: time expired!");
						log.info("FIXME! databaseRequest: return null or throw exception?!");
						return null;
					}
				} catch (InterruptedException ie) {
					log.debug("waiting for database responce....");
					continue;
				}
			}
		}

		if (dbproc.getException() != null) {
			if (dbproc.getException() instanceof TrspFatalException) {
				throw (TrspFatalException) dbproc.getException();
			} else if (dbproc.getException() instanceof TrspException) {
				throw (TrspException) dbproc.getException();
			} else if (dbproc.getException() instanceof IOException) {
				throw (IOException) dbproc.getException();
			} else {
				throw new TrspFatalException("S0000");
			}
		}

		DatabaseProcessor.Result result = (DatabaseProcessor.Result) dbproc.getResult();

		if (result != null && result.errorCode != 0) {
			switch (result.errorCode) {
			// TODO: Add all apropriate Nack mesgs in DatabaseProcessor
			default:
				log
						.fatal("ToDo: Please add apropriate exception for DatabaseResponse.NACK.error="
								+ Nack.getErrorName(result.errorCode)
								+ "("
								+ result.errorCode + ")");
				return null;
			}
		} else if (result != null && result.response != null) {
			return result.response;
		} else {
			log.error("Unknown packet is received for DatabaseRequest response!");
			throw new TrspFatalException("S0000");
		}
	}

	/**
	 * Overloads fill in defaults: CctMode.DEFAULT, smoothing factor 3, flow control on, and -1 for
	 * LAN link speed and frames per second unless given.
	 */
	public VideoComm connectVideo(String portalId, String targetId)
			throws java.io.IOException, TrspException {
		return connectVideo(portalId, targetId, null, null, CctMode.DEFAULT, 3, true, -1, -1);
	}

	public VideoComm connectVideo(String portalId, String targetId,
			VideoEventHandler handler, Object videoHandlerContext)
			throws java.io.IOException, TrspException {
		return connectVideo(portalId, targetId, handler, videoHandlerContext, CctMode.DEFAULT, 3, true, -1, -1);
	}

	public VideoComm connectVideo(String portalId, String targetId,
			VideoEventHandler handler, Object videoHandlerContext,
			CctMode.Mode cctMode, int smoothingFactor, int lanLinkSpeed)
			throws java.io.IOException, TrspException {
		return connectVideo(portalId, targetId, handler, videoHandlerContext, cctMode, smoothingFactor, true, lanLinkSpeed, -1);
	}

	public VideoComm connectVideo(String portalId, String targetId, VideoEventHandler handler, Object videoHandlerContext, 
							CctMode.Mode cctMode, int smoothingFactor) throws IOException, TrspException {
		return connectVideo(portalId, targetId, handler, videoHandlerContext, cctMode, smoothingFactor, true, -1, -1);
	}

	public VideoComm connectVideo(String portalId, String targetId,
			VideoEventHandler handler, Object videoHandlerContext,
			CctMode.Mode cctMode, int smoothingFactor, boolean enableFlowControl, int lanLinkSpeed,
			int framesPerSecond) throws java.io.IOException, TrspException {

		if (portalId == null || portalId.length() == 0) {
			log.error("BUG! portalId is empty!");
			throw new IllegalArgumentException("portalId");
		}
		if (targetId == null || targetId.length() == 0) {
			log.error("BUG! targetId is empty!");
			throw new IllegalArgumentException("targetId");
		}

		// The handler is added before start, so events raised while connecting reach it.
		VideoProcessor video = new VideoProcessor(this, portalId, targetId,
				cctMode, smoothingFactor, enableFlowControl, lanLinkSpeed, framesPerSecond);
		if (handler != null)
			video.addEventHandler(handler, videoHandlerContext);

		// Like connectSerial: one wait of up to 10 s returns a connected processor; otherwise its
		// exception, a null result (S0027) or result.error decides the thrown code.
		synchronized (video) {
			video.start();
			try {
				video.wait(10000);
				if (video.isConnected()) {
					return video;
				}
			} catch (InterruptedException ie) {
				log.debug("connectVideo timeout!");
				throw new TrspException("S0012");
			}
		}

		if (video.getException() != null) {
			if (video.getException() instanceof TrspFatalException) {
				throw (TrspFatalException) video.getException();
			} else if (video.getException() instanceof TrspException) {
				throw (TrspException) video.getException();
			} else if (video.getException() instanceof IOException) {
				throw (IOException) video.getException();
			} else {
				throw new TrspException("S0000");
			}
		}

		VideoProcessor.Result result = (VideoProcessor.Result) video.getResult();

		if (result == null) {
			log.debug("connectVideo timeout!");
			throw new TrspException("S0027");
		}

		switch (result.error) {
		case -3:
			throw new TrspException("S0024");
		case -2:
			throw new TrspException("S0026");
		case -1:
			throw new TrspException("S0025");
		default:
			throw new TrspException("S0020");
		}
	}

	/**
	 * Maps each RdmEventHandler to the context passed back to it; adding the same handler again
	 * replaces its context.
	 */
	private HashMap eventHandlers = new HashMap();

	public void addEventHandler(RdmEventHandler handler, Object context) {
		log.debug("Register event handler: " + handler.toString());
		synchronized (eventHandlers) {
			eventHandlers.put(handler, context);
		}
	}
	
	public void removeEventHandler(RdmEventHandler handler) {
		log.debug("UNRegister event handler: " + handler.toString());
		synchronized (eventHandlers) {
			eventHandlers.remove(handler);
		}
	}
	
	/**
	 * Returns a new snapshot; the ping figures keep their defaults until the constructor has
	 * started the ping processor.
	 */
	public synchronized TrspStats getStats() {
		TrspStats s = new TrspStats();
		s.connectTime = connectTime;
		s.bytesReceived = bytesIn;
		s.bytesSend = bytesOut;
		if(ping != null) {
			s.pingAvg = ping.pingAvg;
			s.pingMax = ping.pingMax;
			s.pingMin = ping.pingMin;
		}
		return s;
	}
}
