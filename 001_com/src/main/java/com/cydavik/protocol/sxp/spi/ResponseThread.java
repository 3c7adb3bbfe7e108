/*
 * Reads server messages from a socket on one thread and hands them to a ResponseListener on a
 * second thread, with a LinkedList as the queue between them. Every queue access synchronizes on
 * that list. The input thread adds each message at the front and the dispatcher takes from the
 * back, so messages are handled in arrival order. Both threads start in the constructor and stop
 * once running is false, which close(), end of stream or a read error sets. While the queue is
 * empty or no listener is set, the dispatcher sleeps 100 ms and, if a listener exists, asks it to
 * check the heartbeat.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.sxp.CommandProcessor;
import com.cydavik.protocol.sxp.ErrorHandler;
import com.cydavik.protocol.sxp.ResponseListener;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ResponseThread {

	/**
	 * The logger is named after Connection, so these entries appear under that logger's name.
	 */
	private final static Logger log = Logger.getLogger(Connection.class.getName());

	/**
	 * Producer calls addFirst and consumer calls removeLast, which gives FIFO order.
	 */
	private LinkedList respQueue = new LinkedList();
	/**
	 * Volatile because both worker threads read it and close() and the input thread write it.
	 */
	private  volatile boolean running = true;
	private final InputStream in;
	private final Socket inputSocket;
	private ResponseListener listener;
	private ErrorHandler errorHandler;
	private Thread inputThread = new Thread("InputMessagesThread") {
		
		public void run() {
			
			while (running) {

				// stop once the socket has been closed
				if (inputSocket.isClosed()) {
					log.debug("Connection is closed");
					return;
				}
				try {
					// A new CMsgInputStream is built over the shared input on each pass; its
					// construction may throw the EOFException or IOException handled below.
					CMsgInputStream msg = new CMsgInputStream(in);
					synchronized (respQueue) {
						respQueue.addFirst(msg);
					}
				} catch (EOFException e) {
					// End of stream stops both loops and closes the socket, and unlike other read
					// errors it is not passed to errorHandler.
					running = false;
					try {
						inputSocket.close();
					} catch (IOException ee) {
					}
					log.error("Exception while recieving server messages", e);
				} catch (IOException e) {
					// after close() the socket's closing is no error
					if (running)
						errorHandler.handleException(e);
					running = false;
					log.error("Exception while recieving server messages", e);
				}
				// Wakes the dispatcher from its 100 ms sleep so it takes the new message, or sees
				// running turned false, without waiting.
				Utils.interruptThread(dispatchThread);
			}

		}
	};

	private Thread dispatchThread = new Thread("MessagesDispatcherThread") {
		public void run() {
			CMsgInputStream stream = null;
			while (running) {
				// Messages stay queued while no listener is set, because nothing is removed until
				// one is.
				if (!isQueueEmpty() && (listener != null)) {
					try {
						synchronized (respQueue) {
							// Emptiness is rechecked under the lock because close() may have
							// cleared the queue since isQueueEmpty() returned.
							stream = respQueue.isEmpty() ? null
									: (CMsgInputStream) respQueue.removeLast();
						}
						if (stream == null)
							continue;
						// listener is read again here; if it has become null, the dispatcher
						// returns for good and this message is never delivered.
						if (listener != null) {
							log.debug("response dispached: " + stream.opCode);
							// Each case must read the payload fields in wire order; arguments are
							// evaluated left to right, so for 1501 the first length-prefixed UTF-8
							// string goes to the first parameter.
							switch (stream.opCode) {
							case 17:
								listener.closeSession(stream.readBytes(stream.readShort()));
								break;
							case 1501:
								listener.messageArrived(stream
										.readBytesEnc(stream.readShort(),
												"UTF-8"), stream.readBytesEnc(
										stream.readShort(), "UTF-8"));
								break;
							case 1503: {
								// Layout is a count, then that many length-prefixed strings, then
								// a trailing int passed alongside the list.
								int len = stream.readInt();
								List userList = new ArrayList(len);
								for (int i = 0; i < len; i++) {
									userList.add(i, stream.readBytesEnc(
											stream.readShort(), "UTF-8"));
								}
								listener
										.userListRecieved(userList, stream.readInt());
								break;
							}
							case 1506:
								listener.process1506();
								break;
							case 1508:
								listener.getWriteAccessFailed(stream
										.readBytes(stream.readShort()), stream
										.readBytes(stream.readShort()));
								break;
							case 1509:
								// A zero value reports the lock as granted and any other value
								// reports it as not granted.
								if (stream.readInt() == 0)
									listener.getWriteLock(true);
								else
									listener.getWriteLock(false);
								break;
							case 1510:
								// Only a zero value triggers a call; a nonzero value is read and
								// dropped.
								if (stream.readInt() == 0)
									listener.getWriteLock(false);
								break;
							case 1512:
								// payload is ignored
								while (stream.available() > 0) {
									stream.skip(stream.available());
								}
								break;
							case 1513:
								listener.setEmulationType(stream.readBytes(stream.readShort()));
								break;
							case 1550: {
								int numOutlets = stream.readInt();
								// A count of zero or less is reported as -3 without reading any
								// outlets.
								if(numOutlets <= 0) {
									listener.getPowerStatus(-3);
									break;
								}
								// Each outlet's name is read and discarded; the result keeps the
								// last nonzero state, but a negative one sticks. States 1, 0, -1,
								// 2 give 1, 1, -1, -1, so -1 is reported; all zeros give 0.
								int outletStatus = 0;
								for(int i = 0; i < numOutlets; i++) {
									stream.readBytes(stream.readShort());
									int powerState = stream.readInt();
									if (powerState != 0) {
										if (outletStatus >= 0) {
											outletStatus = powerState;
										}
									}
								}
								listener.getPowerStatus(outletStatus);
								break;
							}
							case 1552:
								listener.cyclePower(stream.readInt());
								break;
							case 1553:
								listener.cyclePower(stream.readInt());
								break;
							case 3000:
								listener.sendBreakAck();
								break;
							case CommandProcessor.PRO_C_KEEP_ALIVE:
								// The keep-alive int is consumed so the stream is fully read
								// before the acknowledgement.
								stream.readInt();
								listener.heartbeatAck();
								break;	
							default:
								log.debug("unhandled response: " + stream.opCode);
								/* skip other messages */
								while (stream.available() > 0) {
									stream.skip(stream.available());
								}
							}
							// Each message stream is closed once its case has run.
							stream.close();
						} else {
							log.debug(stream.opCode +
									"will not be dispatched, because no listener is registered");
							return;
						}
					} catch (IOException exception) {
						// A failed read of one message is reported and the loop goes on with the
						// next queued message.
						errorHandler.handleException(exception);
						log.error("Problem with dispatching server message",
								exception);
					}
				} else {
					try {
						// Interrupts from the input thread or close() end this sleep early and are
						// ignored; the loop then rechecks running and the queue.
						sleep(100);
						if (listener != null) {
							listener.checkHeartbeat();
						}

					} catch (InterruptedException e) {
					}
				}
			}
		}
	};

	/**
	 * SO_TIMEOUT 0 removes the read timeout, so the input thread can wait indefinitely for server
	 * messages; both threads start here, before any listener is set.
	 */
	ResponseThread(InputStream in, Socket socket, ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
		this.in = in;
		this.inputSocket = socket;
		try {
			socket.setSoTimeout(0);
		} catch (SocketException e) {
			log.error("Unable to setSoTimeout to 0", e);
		}
		inputThread.start();
		dispatchThread.start();
	}

	
	/**
	 * Only the first call acts, and only if the threads have not already stopped; queued messages
	 * not yet dispatched are discarded.
	 */
	public void close() {
		if (running) {
			running = false;
			synchronized (respQueue) {
				respQueue.clear();
			}
			Utils.interruptThread(inputThread);
			Utils.interruptThread(dispatchThread);
		}
	}

	
	/**
	 * Sets the server message listener.
	 */
	public void setListener(ResponseListener listener) {
		// Setting a listener lets the dispatcher start on messages already queued.
		this.listener = listener;
	}

	private boolean isQueueEmpty() {
		synchronized (respQueue) {
			return respQueue.isEmpty();
		}
	}

}
