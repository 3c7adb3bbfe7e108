/*
 * Queues outgoing LegacyCommand objects and writes them on a dedicated background thread, so
 * callers do not block on the socket. Callers go through the CommandProcessor from
 * getCommandProcessor, each of whose methods builds an anonymous LegacyCommand with a fixed opcode
 * and hands it to sendCommand. The worker takes one command at a time from the shared queue,
 * writes and flushes it, and stops on close or on the first IOException, which it passes to the
 * ErrorHandler. When any of the checked log levels is enabled, the output is wrapped so every byte
 * written is also recorded as hex for debug logging.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.sxp.CommandProcessor;
import com.cydavik.protocol.sxp.ErrorHandler;
import com.cydavik.protocol.sxp.LegacyCommand;
import com.cydavik.protocol.util.Logger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;

public class CommandSendThread {

	/**
	 * Connection resolves to the spi Connection in this package, so send messages share that
	 * connection's logger.
	 */
	private static final Logger log = Logger.getLogger(Connection.class.getName());

	/**
	 * Hex dump of the command being sent; the worker replaces it per command and
	 * OutputStreamWrapper appends to it on that same thread.
	 */
	private StringBuffer commandBytes = new StringBuffer();
	/**
	 * New commands go to the front and are taken from the back, so the list acts as a FIFO. It is
	 * shared between threads and guarded by synchronizing on the list itself.
	 */
	private LinkedList commandQueue = new LinkedList();
	/**
	 * Cleared once by close; the worker checks it before each poll, and sendCommand drops commands
	 * once it is false.
	 */
	private boolean running = true;
	private final OutputStream out;
	private ErrorHandler errorHandler;
	private final boolean logging;

    /**
     * When the queue is empty the loop sleeps 100 ms; sendCommand interrupts that sleep so a new
     * command goes out without waiting for it to run out.
     */
    private Thread sendThread = new Thread("CommandSendThread") {
        public void run() {
            log.debug("CommandSendThread started");
            while (running) {
                LegacyCommand command = null;
                synchronized (commandQueue) {
                    if (!commandQueue.isEmpty()) {
                        command = (LegacyCommand) commandQueue.removeLast();
                    }
                }
                if (command != null) {
                    if (logging) {
                        // A fresh buffer per command keeps the dump to that command's bytes;
                        // without logging the wrapper is not installed, so nothing appends to it.
                        commandBytes = new StringBuffer();
                    }
                    try {
                        command.writeToStream(out);
                        out.flush();
                        log.debug("Sent command: " + command.getOpCode());
                        log.debug(commandBytes.toString());
                    } catch (IOException e) {
                        errorHandler.handleException(e);
                        log.error("command send failed", e);
                        // Returning ends the worker after the first failure; the error reaches the
                        // handler before it is logged.
                        return;
                    }
                } else {
                    try {
                        sleep(100);
                    } catch (InterruptedException e) {}
                }
            }
            log.debug("CommandSendThread finished");
        }
    };

    public void sendCommand(LegacyCommand command) {
        if (!running)
            return;
		synchronized (commandQueue) {
			commandQueue.addFirst(command);
		}
        // wake the send thread from its idle sleep
        sendThread.interrupt();
	}

	/**
	 * Only the first call has effect: it clears running, discards commands not yet sent, and
	 * interrupts the worker so it leaves its sleep promptly; a command already being written still
	 * finishes.
	 */
	public void close() {
		if (running) {
			running = false;
			synchronized (commandQueue) {
				commandQueue.clear();
			}
            sendThread.interrupt();
		}
	}

	CommandSendThread(OutputStream outputStream, ErrorHandler errorHandler) {
        super();
        this.errorHandler = errorHandler;
        // Logging counts as on if debug, info or full debug is enabled, and the worker starts at
        // construction, so the object is live as soon as it exists.
        this.logging = log.isDebugEnabled() || log.isInfoEnabled() || log.isFullDebugEnabled();
		out = logging ? new OutputStreamWrapper(outputStream) : outputStream;
        sendThread.start();
	}

    private CommandProcessor commandProcessor = new CommandProcessor() {

        public void getHistory() {
            sendCommand(new LegacyCommand(3001) {
            });
        }

        public void clearHistory() {
            sendCommand(new LegacyCommand(3002) {
            });
        }

        public void getWriteAccess() {
            sendCommand(new LegacyCommand(1511) {
            });
        }

        public void getWriteLock() {
            sendCommand(new LegacyCommand(1509) {
            });
        }

        public void writeUnlock() {
            sendCommand(new LegacyCommand(1510) {
            });
        }

        // Parameters are a two-byte length followed by the encoded bytes; for example, "hi" in
        // ASCII gives 00 02 68 69. The null check runs when the worker serializes the command, not
        // when the caller enqueues it.
        public void sendMessage(final String message, final String encoding) {
            sendCommand(new LegacyCommand(1501) {
                protected void writeParameters(DataOutputStream dos) throws IOException {
                    if (message == null)
                        throw new IllegalArgumentException("Message cannot be null");
                    byte[] ascii = message.getBytes(encoding);
                    dos.writeShort(ascii.length);
                    dos.write(ascii, 0, ascii.length);
                }
			});
		}

        public void sendBreak() {
			sendCommand(new LegacyCommand(3000) {});
		}

        public void send1508() {
			sendCommand(new LegacyCommand(1508) {});
		}

        public void sendBannerConsent(final boolean accepted) {
            sendCommand(new LegacyCommand(2002) {
                // The consent is sent as the int 1 or 0.
                protected void writeParameters(DataOutputStream dos) throws IOException {
					if (accepted)
                        dos.writeInt(1);
					else
                        dos.writeInt(0);
				}
			});
		}

        public void getPowerStatus() {
            sendCommand(new LegacyCommand(1550) {
            });
        }

        public void setPowerStatusOff() {
            sendCommand(new LegacyCommand(1553) {
            });
        }

        public void setPowerStatusOn() {
            sendCommand(new LegacyCommand(1552) {
            });
        }

        public void sendHeartbeat() {
            sendCommand(new LegacyCommand(5000) {
            });
            // The time printed is when the command was queued, not when the worker wrote it.
            System.out.println("Sent Hearbeat at " + new Date());
        }
    };

    public CommandProcessor getCommandProcessor() {
        return commandProcessor;
	}

	/**
	 * Only write(int) is overridden, so the inherited bulk write sends every byte through it.
	 * Bytes are formatted as signed ints, so 0x80 is recorded as ffffff80 and 0x05 as 5.
	 */
	private class OutputStreamWrapper extends OutputStream {
		OutputStream target;

		public OutputStreamWrapper(OutputStream target) {
			this.target = target;
		}

		public void write(int b) throws IOException {
            byte byteValue = (byte) b;
            commandBytes.append(Integer.toHexString(byteValue) + " ");
			target.write(b);
		}

		public void flush() throws IOException {
			target.flush();
		}

		public void close() throws IOException {
			target.close();
		}
	}

}
