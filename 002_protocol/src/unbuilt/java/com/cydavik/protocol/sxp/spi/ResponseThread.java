/*
 * Reads server messages on one thread and delivers them to a ResponseListener on another. Both
 * threads start in the constructor and share the running flag and the response queue. The reader
 * puts each message at the front of the queue, and the dispatcher takes from the back, so messages
 * are handled in arrival order. Messages wait in the queue until setListener is called. close
 * stops both threads and drops pending messages.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.sxp.ErrorHandler;
import com.cydavik.protocol.sxp.ResponseListener;
import com.cydavik.protocol.util.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ResponseThread {
    private static final Logger log = Logger
	    .getLogger(Connection.class.getName());
    /**
     * Every access synchronizes on the queue itself, because the reader, dispatcher and close all
     * touch it.
     */
    private LinkedList respQueue = new LinkedList();
    private boolean running = true;
    private final InputStream in;
    private final Socket inputSocket;
    private ResponseListener listener;
    private ErrorHandler errorHandler;

    private Thread inputThread = new Thread("InputMessagesThread") {

	public void run() {
	    while (running) {
		// The reader ends when the socket is closed, whether by EOF handling here or by another
		// owner.
		if (inputSocket.isClosed()) {
		    log.debug("Connection is closed");
		    return;
		}

		try {
		    // Each pass wraps the shared stream in a new CMsgInputStream and queues it. The
		    // dispatcher later reads the opCode and body from it.
		    CMsgInputStream msg = new CMsgInputStream(in);
		    synchronized (respQueue) {
			respQueue.addFirst(msg);
		    }
		} catch (EOFException e) {
		    try {
			in.close();
		    } catch (IOException ee) {
		    }

		    try {
			inputSocket.close();
		    } catch (IOException ee) {
		    }

		    log.error("Exception while recieving server messages", e);

		    return;
		} catch (IOException e) {
		    errorHandler.handleException(e);
		    log.error("Exception while recieving server messages", e);
		}
		// Wakes the dispatcher from its 100 ms sleep so a queued message is handled at once.
		dispatchThread.interrupt();
	    }
	}
    };

    private Thread dispatchThread = new Thread("MessagesDispatcherThread") {

	public void run() {
	    while (running) {
		boolean empty;
		synchronized (respQueue) {
		    empty = respQueue.isEmpty();
		}
		// Polls every 100 ms while the queue is empty or no listener is set. Queued messages are
		// kept, not dropped.
		if (empty || listener == null) {
		    try {
			sleep(100);
		    } catch (InterruptedException ee) {
		    }

		    continue;
		}

		try {
		    CMsgInputStream response;
		    synchronized (respQueue) {
			if (respQueue.isEmpty()) {
			    continue;
			}
			response = (CMsgInputStream) respQueue
			    .removeLast();
		    }
		    // If the listener was cleared after the check above, the dispatcher thread ends here
		    // for good.
		    if (listener != null) {
			log.debug("response dispached: " + response.opCode);
			switch (response.opCode) {
			// The body holds two UTF-8 strings, each preceded by a short length.
			case 1501:
			    listener.messageArrived(response.readBytesEnc(response.readShort(), "UTF-8"),
				    response.readBytesEnc(response.readShort(), "UTF-8"));
			    break;

			case 1509:
			    if (response.readInt() == 0) {
				listener.getWriteLock(true);
			    } else {
				listener.getWriteLock(false);
			    }
			    break;

			case 1508: // Write access failed
			    listener.getWriteAccessFailed(response.readBytes(response.readShort()),
			    		response.readBytes(response.readShort()));
			    break;

			case 3000:
			    listener.sendBreakAck();
			    break;
			// The body holds a count, that many length-prefixed UTF-8 names, and then the current
			// session int.
			case 1503:
			    // List of Sessions recieved
			    int countc = response.readInt();
			    List users = new ArrayList(countc);

			    for (int i = 0; i < countc; i++) {
				users.add(i, response.readBytesEnc(response.readShort(), "UTF-8"));
			    }

			    int currentSession = response.readInt();
			    listener.userListRecieved(users, currentSession);

			    break;
			case 1513:
			    // Set Emulation type
			    String type = response.readBytes(response.readShort());
			    listener.setEmulationType(type);
			    break;

			case 17:
			    // Session Disconnected
			    listener.closeSession(response.readBytes(response.readShort()));
			    break;

			// A count of 0 or less is reported as -3. Otherwise the first nonzero status is kept
			// until a negative one appears, which sticks. Statuses 0, 2, 0 give 2, and statuses 1,
			// -1, 2 give -1.
			case 1550: {
			    int numAssociatedOutlets = response.readInt();
			    if (numAssociatedOutlets <= 0) {
				listener.getPowerStatus(-3);
			    } else {
				// read all outlet status info
				String outletName = "";
				int outletStatus = 0;
				int tmpStatus = 0;
				for (int i = 0; i < numAssociatedOutlets; i++) {
				    int offset = response.readShort();
				    outletName = response.readBytes(offset);
				    tmpStatus = response.readInt();
				    if (tmpStatus != 0 && outletStatus >= 0) {
					outletStatus = tmpStatus;
				    }
				}
				listener.getPowerStatus(outletStatus);
			    }
			}
			    break;

			case 1506:
			    listener.process1506();
			    break;
			case 1552:
			    listener.cyclePower(response.readInt());
			    break;

			case 1553:
			    int pc = response.readInt();
			    listener.cyclePower(pc);
			    break;

			// Only a 0 value produces a callback. Other values are read and ignored.
			case 1510:
			    if (response.readInt() == 0) {
				listener.getWriteLock(false);
			    }
			    break;
			case 1512:
			    // discard the message body
			    while (response.available() > 0) {
				response.skip(response.available());
			    }
			    break;
			default:
			    log.debug("unhandled response: " + response.opCode);

			    while (response.available() > 0) {
				response.skip(response.available());
			    }
			}

			// Every handled message is closed, including skipped ones.
			response.close();
			continue;
		    } else {
			log
				.debug(response.opCode
					+ "will not be dispatched, because no listener is registered");
			return;
		    }
		} catch (IOException e) {
		    errorHandler.handleException(e);
		    log.error("Problem with dispatching server message", e);
		}
		continue;
	    } // while
	}

    }; // new Thread

    ResponseThread(InputStream inputStream, Socket socket, ErrorHandler errorHandler) {
	this.errorHandler = errorHandler;
	in = inputStream;
	inputSocket = socket;
	inputThread.start();
	dispatchThread.start();
    }

    /**
     * Clearing the queue discards messages not yet dispatched. A second call does nothing.
     */
    public void close() {
	if (running) {
	    running = false;

	    synchronized (respQueue) {
		respQueue.clear();
	    }
	    inputThread.interrupt();
	    dispatchThread.interrupt();
	}
    }

    public void setListener(ResponseListener listener) {
	this.listener = listener;
    }
}
