/*
 * Queues outgoing commands and writes them on one background thread, so callers of the command
 * methods never block on the socket. sendCommand pushes onto the head of a shared LinkedList and
 * the thread takes from the tail, giving first-in first-out order. The thread polls every 100 ms
 * and is woken early by an interrupt. The CommandProcessor field turns each request into an
 * anonymous LegacyCommand with a fixed opcode, and the first IOException ends the thread after the
 * error is passed to the handler.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.sxp.CommandProcessor;
import com.cydavik.protocol.sxp.ErrorHandler;
import com.cydavik.protocol.sxp.LegacyCommand;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * Class CommandSendThread manages command sending thread.
 * 
 * 
 */
public class CommandSendThread {

    private static final Logger log = Logger.getLogger(Connection.class.getName());
    
	/**
	 * Reset before each send, filled by OutputStreamWrapper with the hex of every byte written,
	 * then logged.
	 */
	private StringBuffer commandBytes = new StringBuffer();
	
	private LinkedList commandQueue = new LinkedList();
	
	private boolean running = true;	

	private final OutputStream out;
	
	private ErrorHandler errorHandler;
	
	private final boolean logging;
	
	private Thread sendThread = new Thread("CommandSendThread")
	{
		public void run()
		{

            log.debug("CommandSendThread started");

			while(running)
			{
				LegacyCommand msg = null;
				synchronized (commandQueue)
				{
					if (!commandQueue.isEmpty())
						msg = (LegacyCommand) commandQueue.removeLast();
				}
				if (msg == null)
				{
					try {
						// An interrupt from sendCommand cuts this sleep short; the swallowed
						// exception just leads back to the queue check.
						sleep(100);
					} catch (InterruptedException e) {
					}
					continue;
				}
				if (logging)
					commandBytes = new StringBuffer();
				try {
					msg.writeToStream(out);
					out.flush();

                    log.debug("Sent command: " + msg.getOpCode());
                    log.debug(commandBytes.toString());
				} catch (IOException ioex) {
                    // Returning here stops the thread, so commands still queued are never written.
                    errorHandler.handleException(ioex);
                    log.error("command send failed", ioex);
                    return;
                }
			}
            log.debug("CommandSendThread finished");
		}
	};
	
	private CommandProcessor commandProcessor = new CommandProcessor()
	{
		public void getHistory()
		{
			sendCommand(new LegacyCommand(3001)
			{
			});
		}

		public void clearHistory()
		{
			sendCommand(new LegacyCommand(3002)
			{
			});
		}

		public void getWriteAccess()
		{
			sendCommand(new LegacyCommand(1511)
			{
			});
		}

		public void getWriteLock()
		{
			sendCommand(new LegacyCommand(1509)
			{
			});
		}

		public void writeUnlock()
		{
			sendCommand(new LegacyCommand(1510)
			{
			});
		}

		public void sendMessage(final String message, final String encoding)
		{
			sendCommand(new LegacyCommand(1501)
			{
				protected void writeParameters(DataOutputStream out) throws IOException
				{
	    			//send message preceded by size
	    			if (message == null)
	    			{
	    				throw new IllegalArgumentException("Message cannot be null");
	    			}
	    			
	    			// An unsupported encoding raises UnsupportedEncodingException, which the run
	    			// loop treats like any IOException; a null message fails only when the thread
	    			// serializes it, not when it is queued.
	    			byte[] bytes = message.getBytes(encoding);
	    			
	    			// writeShort keeps only the low 16 bits of the length, so the prefix fits
	    			// messages up to 65535 encoded bytes.
	    			out.writeShort(bytes.length);
	    			out.write(bytes, 0, bytes.length);
				}
			});
		}

		public void sendBreak()
		{
			sendCommand(new LegacyCommand(3000)
			{
			});
		}

		public void send1508()
		{
			sendCommand(new LegacyCommand(1508)
			{
			});
		}

		public void sendBannerConsent(final boolean accepted)
		{
			sendCommand(new LegacyCommand(2002)
			{
				protected void writeParameters(DataOutputStream out) throws IOException
				{
	    			//send  accepted / not accepted
	    			if (accepted)
	    				out.writeInt(1);
	    			else
	    				out.writeInt(0);
				}
			});
		}
    	
		public void getPowerStatus()
		{
			sendCommand(new LegacyCommand(1550)
			{
			});
		}

		public void setPowerStatusOff()
		{
			sendCommand(new LegacyCommand(1553)
			{
			});
		}

		public void setPowerStatusOn()
		{
			sendCommand(new LegacyCommand(1552)
			{
			});
		}
    	
		public void sendHeartbeat()
		{
			sendCommand(new LegacyCommand(CommandProcessor.PRO_C_KEEP_ALIVE)
			{
			});
		}
	};
	
	public void sendCommand(LegacyCommand p)
	{
		// Commands offered after close are dropped silently.
		if (!running) return;
		
		synchronized (commandQueue)
		{
			// Head insertion pairs with removeLast in run: queue A, then B, and A is sent first.
			commandQueue.addFirst(p);
		}
		sendThread.interrupt();
	}
	
	public void close()
	{
		if(running)
		{
			running = false;
		    synchronized (commandQueue)
		    {
		        // Pending commands are discarded, not sent.
		        commandQueue.clear();
		    }
			Utils.interruptThread(sendThread);
		}	
	}
	
	CommandSendThread(OutputStream out, ErrorHandler errorHandler)
	{
        this.errorHandler = errorHandler;
		// The wrapper is installed when any of debug, info or full-debug logging is on.
		logging = log.isDebugEnabled() || log.isInfoEnabled() || log.isFullDebugEnabled();
		this.out = logging ? new OutputStreamWrapper(out) : out;
		sendThread.start();
	}

	private class OutputStreamWrapper extends OutputStream
	{
		OutputStream target;
		
		public OutputStreamWrapper(OutputStream out)
		{
			target = out;
		}
		
		public void write(int b) throws IOException
		{
			// Only write(int) is overridden, so OutputStream's default array writes pass through
			// here byte by byte and every byte is recorded; 0xDD shows as ffffffdd because the
			// cast sign-extends.
			commandBytes.append(Integer.toHexString((byte)b) + " ");
			target.write(b);
		}
		
		public void flush() throws IOException
		{
			target.flush();
		}

		public void close() throws IOException
		{
			target.close();
		}
	}

	public CommandProcessor getCommandProcessor()
	{
		return commandProcessor;
	}	

}
