/*
 * Opens a serial stream to a device through the server and exposes it as an InputStream and
 * OutputStream. A state field moves from CONNECTING (onStart) to CONNECTED (on the connected
 * reply) to CLOSING (close) to CLOSED (on the acknowledgement), and onReceive(Packet, Packet) acts
 * by state. Incoming data packets arrive through onReceive(Packet) and fill the input ring buffer.
 * Outgoing bytes collect in the output buffer and leave as send packets through sendData, with
 * onProcess pushing out a quiet buffer. getSerialParams and setSerialParams block on their command
 * object until onReceive stores the reply in its user context. The processor's lock guards state,
 * in and out; a stream's own lock is always taken before it.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.SerialComm;
import com.cydavik.protocol.trsp.TrspException;
import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdConnectSerialStream;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdGetSerialParams;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSendSerial;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSetSerialParams;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdStopSerialStream;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSunBreak;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNack;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspSerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.ConnectSerialStream;
import com.cydavik.protocol.trsp.spi.payload.struct.GetSerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.trsp.spi.payload.struct.ReceiveSerial;
import com.cydavik.protocol.trsp.spi.payload.struct.SendSerial;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialConnected;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialDataBits;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParity;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialStopBits;
import com.cydavik.protocol.trsp.spi.payload.struct.SetSerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.StopSerialStream;
import com.cydavik.protocol.trsp.spi.payload.struct.SunBreak;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.BooleanReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialProcessor extends PacketProcessor implements SerialComm {
	protected static final Logger log = Logger.getLogger(SerialProcessor.class.getName());
	
	/**
	 * Set from the connected reply; -1 until then, and incoming data packets are matched against
	 * it.
	 */
	protected int deviceId = -1;
	
	protected String portalId;
	protected String targetId;
	
	/**
	 * Both are created together on the connected reply and set back to null when each stream is
	 * closed, which is what isInputShutdown and isOutputShutdown report.
	 */
	protected SerialInputStream in = null;
	protected SerialOutputStream out = null;
	
	protected static final int S_UNKNOWN	= 0;
	protected static final int S_CONNECTING	= 1;
	protected static final int S_CONNECTED	= 2;
	protected static final int S_CLOSING	= 3;
	protected static final int S_CLOSED		= 4;
	
	protected int state = S_UNKNOWN;
	
	/**
	 * Signalled by the input stream on each received packet; waitForData(long) waits on it.
	 */
	protected BooleanReference waitForData = new BooleanReference(false);
	
	public class Result {
		/**
		 * NO_ERROR is given only after an orderly close; the negative codes end a failed connect.
		 */
		public static final int NO_ERROR = 0;
		public static final int BAD_CONNECT_PARAMS = -1;
		public static final int DEVICE_BUSY = -2;
		public static final int UNKNOWN_ERROR = -3;
		
		int error;
		
		protected Result(SerialProcessor p, int error) {
			this.error = error;
		}
	}
	
	/**
	 * Collects writes into one buffer and sends them as a packet when it fills, when flushed, or
	 * once MAX_SEND_DELAY ms have passed since the last send; onProcess calls delayedSend so a
	 * quiet buffer still goes out. The buffer is used under the processor's lock, which onProcess
	 * holds too, taken after the stream's as sendData always did.
	 */
	protected class SerialOutputStream extends OutputStream {
		protected SerialProcessor processor;
		
		protected static final int BUFFER_SIZE = 256;
		/**
		 * Milliseconds a partial buffer may wait after the last send before the next write or
		 * onProcess sends it.
		 */
		protected static final long MAX_SEND_DELAY = 50;
		
		protected byte[] buffer = new byte[BUFFER_SIZE];
		protected int pos = 0;
		
		/**
		 * -1 makes the first write after creation send at once, since the elapsed time exceeds
		 * MAX_SEND_DELAY.
		 */
		protected long lastSendTime = -1;
		
		protected SerialOutputStream(SerialProcessor processor) {
			this.processor = processor;
		}
		
		/**
		 * Sends the whole buffer when forced, when it is full, or when more than MAX_SEND_DELAY ms
		 * passed since the last send; otherwise keeps it. Callers hold the processor lock, as
		 * sendData requires.
		 */
		protected void delayedSend(boolean forceSend) throws IOException {
			if (pos == 0) // no data to send
				return;
			
			long now = System.currentTimeMillis();
			
			// if trigger did not spoked
			if (!forceSend && pos != BUFFER_SIZE && now - lastSendTime <= MAX_SEND_DELAY)
				return;
			
			// send disposed buffer
			processor.sendData(buffer, 0, pos);
			// Reset only after sendData returns, so if sending throws the data stays in the
			// buffer.
			pos = 0;
			lastSendTime = now;
		}
		
		final synchronized private void checkConnection() throws IOException {
			if (processor == null)
				throw new IOException("OutputStream is closed!");
		}
		
		@Override
		public synchronized void write(int b) throws IOException {
			checkConnection();
			
			// The byte goes in before the check, so a buffer that reaches 256 bytes is sent in the
			// same call and pos never passes BUFFER_SIZE.
			synchronized (processor) {
				buffer[pos++] = (byte) b;
				delayedSend(false);
			}
		}
		
		@Override
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			checkConnection();
			
			synchronized (processor) {
				// Copies in chunks that fit the free space. Example with pos 0 and 300 bytes: 256
				// bytes fill the buffer and are sent, then 44 are copied and held if the last send
				// was within 50 ms.
				while (len > 0) {
					int avail = BUFFER_SIZE - pos;
					if (len < avail)
						avail = len;
				
					System.arraycopy(b, off, buffer, pos, avail);
					pos += avail;
					off += avail;
					len -= avail;

					// spoke when buffer is full
					delayedSend(false);
				}
			}
		}
		
		@Override
		public synchronized void write(byte[] b) throws IOException {
			checkConnection();
			
			write(b, 0, b.length);
		}
		
		@Override
		public synchronized void flush() throws IOException {
			if (processor != null)
				synchronized (processor) {
					delayedSend(true);
				}
		}
		
		@Override
		synchronized public void close() throws IOException {
			if (processor == null)
				return;
			
			// Flushes before clearing processor, because flush does nothing once processor is
			// null.
			flush();
			
			// Clearing processor.out under the processor lock lets getOutputStream and onProcess
			// see the stream as gone.
			synchronized (processor) {
				processor.out = null;
				processor = null;
			}
		}
	}
	
	/**
	 * Ring buffer filled by receiveData and drained by the read methods; beg is the next byte to
	 * read and end the next free slot, so beg == end means empty.
	 */
	protected class SerialInputStream extends InputStream {
		protected SerialProcessor processor;
		
		protected static final int BUFFER_SIZE = 16384;
		
		protected byte[] buffer = new byte[BUFFER_SIZE];
		protected int beg = 0;
		protected int end = 0;
		
		protected SerialInputStream(SerialProcessor processor) {
			this.processor = processor;
		}
		
		final synchronized private void checkConnection() throws IOException {
			if (processor == null)
				throw new IOException("OutputStream is closed!");
		}
		
		/**
		 * Blocks until at least one byte is buffered. Returns false if interrupted, and throws
		 * once the stream has been closed.
		 */
		final synchronized private boolean waitForData() throws IOException {
			while (available() == 0 && processor != null) {
				try {
					wait();
				} catch (InterruptedException ie) {
					return false;
				}
			}
			
			checkConnection();
			return true;
		}
		
		@Override
		public synchronized int read() throws IOException {
			// An interrupted wait is reported as end of stream (-1).
			if (!waitForData())
				return -1;
			
			if (available() > 0) {
				int res = buffer[beg++] & 0xFF;
				if (beg == BUFFER_SIZE)
					beg = 0;
				
				return res;
			}
			
			throw new NullPointerException("BUG! in SerialStream.read()!");
		}
		
		@Override
		public synchronized int read(byte[] b, int off, int len) throws IOException {
			// Waits for at least one byte, then returns at most len bytes of what is buffered
			// without waiting for more.
			if (!waitForData())
				return -1;
			
			int avail = available();
			if (avail > len)
				avail = len;
			
			for (int i=0; i<avail; i++) {
				b[off++] = buffer[beg++];
				if (beg == BUFFER_SIZE)
					beg = 0;
			}
			
			return avail;
		}
		
		@Override
		public synchronized int read(byte[] b) throws IOException {
			return read(b, 0, b.length);
		}
		
		@Override
		synchronized public void close() throws IOException {
			if (processor == null)
				return;

			// Takes the processor lock after its own, the same order close() on the processor
			// uses.
			synchronized (processor) {
				processor.in = null;
				processor = null;
				
				beg = end = 0;
			}
		}
		
		/**
		 * Called by the processor without its lock held. Appends a packet's bytes, or closes this
		 * stream if they do not fit, then wakes both readers blocked here and callers of
		 * waitForData(long).
		 */
		protected synchronized void receiveData(byte[] data) {

			if (processor == null)
				return;

			// close() below clears processor, keep it for the notification
			SerialProcessor owner = processor;

			int avail;
			try {
				avail = available();
			} catch (IOException ioe) {
				return;
			}
			
			// Space must be strictly larger than the packet so end never catches up with beg,
			// which would look empty. Example: with 16000 bytes buffered, free is 384 and a
			// 384-byte packet is refused.
			int free = BUFFER_SIZE - avail;
			if (free > data.length) {
				for (int i=0; i < data.length; i++) {
					buffer[end++] = data[i];
					if (end == BUFFER_SIZE)
						end = 0;
				}
			} else {
				// Close here takes the processor lock inside this stream's lock; readers woken
				// below then get an IOException from checkConnection.
				log.error("InputSerialStream is closed, because buffer overrun! Please fix APP to read data more frequently!");
				try {
					close();
				} catch (IOException ioe) {
				}				
			}
			
			synchronized (owner.waitForData) {
				owner.waitForData.value = true;
				owner.waitForData.notifyAll();
			}
			
			notifyAll();
		}
		
		public boolean markSupported() {
		    return false;
		}
		
		@Override
		public synchronized long skip(long n) throws IOException {
			checkConnection();
			
			int avail = available();
			if (avail > n)
				avail = (int) n;
			
			// Advances beg with wrap-around: beg 16380 skipping 10 becomes 6.
			beg += avail;
			if (beg >= BUFFER_SIZE)
				beg -= BUFFER_SIZE;
			
			return avail;
		}
		
		/**
		 * Also throws once closed, so every read path fails after close.
		 */
		final synchronized public int available() throws IOException { 
			checkConnection();

			// Example with wrap: beg 16000, end 100 gives 16384 - 15900 = 484 bytes.
			if (beg <= end)
				return end - beg;
			else
				return BUFFER_SIZE - (beg-end);
		}
	}
	
	public SerialProcessor(Connection connection, String portalId, String targetId) {
		super(connection);
		
		this.portalId = portalId;
		this.targetId = targetId;
	}
	
	public void onStart() throws IOException {
		// Builds the connect request by putting portalId and targetId into id selectors for the
		// portal and target elements.
		TrCmdConnectSerialStream cmdConnect = new TrCmdConnectSerialStream();
		((ConnectSerialStream) cmdConnect.getPayload()).xml			 
			= "<Connect><Portal>//*[@id=\"" + portalId + 
			  "\"]</Portal><Target>//*[@id=\"" + targetId + "\"]</Target></Connect>";

		// Set before sending so the reply is read in the CONNECTING branch.
		state = S_CONNECTING;
		send(cmdConnect);
	}

	public void onStop() throws IOException {
	}

	/**
	 * Called repeatedly; sends a partial output buffer once it has waited longer than
	 * MAX_SEND_DELAY.
	 */
	public void onProcess() throws IOException {
		synchronized (this) {
			if (state == S_CONNECTED && out != null)
				out.delayedSend(false);
		}
	}

	public void onReceive(Packet cmd, Packet rsp) throws IOException {
		TrRspNack nack = null;

		switch (state) {
		case S_CONNECTING: { // already sent TrCmdConnectSerialStream
			switch (rsp.getPacketCommand()) {
			case 3: // TR_NACK
				nack = (TrRspNack) rsp;
				// Error 1 maps to BAD_CONNECT_PARAMS and 10 to DEVICE_BUSY; any other error ends
				// with UNKNOWN_ERROR.
				if (nack.getError() == 1) {
					end(new Result(this, Result.BAD_CONNECT_PARAMS), null);
					return;
				}
				if (nack.getError() == 10) {
					end(new Result(this, Result.DEVICE_BUSY), null);
					return;
				}
				log.debug("Unknown Nack error for SerialStream, please inplement this case! (Nack.error=" + 
						Nack.getErrorName(nack.getError()));
				end(new Result(this, Result.UNKNOWN_ERROR), null);
				return;
			case 38: { // TR_SERIAL_CONNECTED
				deviceId = ((SerialConnected) rsp.getPayload()).deviceId;
				// State and both streams change together under the lock, so methods synchronized
				// on the processor never see CONNECTED without streams.
				synchronized (this) {
					state = S_CONNECTED;
					in = new SerialInputStream(this);
					out = new SerialOutputStream(this);
					notify();
				}
				return;
			}
			default:
				log.error("Unknown Packet Received in CONNECTING state: " + rsp.toString());
				break;
			}
			
			break;
		}
		case S_CONNECTED: {
			switch (rsp.getPacketCommand()) {
			// Hands the reply to the thread blocked in getSerialParams by storing it in the
			// command's user context and notifying on the command.
			case 19: // TR_SERIAL_PARAMS
				synchronized (cmd) {
					cmd.setUserContext(rsp);
					cmd.notify();
				}
				break;
			default: 
				// Replies to a command whose code is 25 are handed over the same way, whatever
				// their own code; setSerialParams reads such replies.
				if (cmd.getPacketCommand() == 25) {
					synchronized (cmd) {
						cmd.setUserContext(rsp);
						cmd.notify();
					}
					break;
				}
				log.error("Unknown Packet Received in CONNECTED state: " + rsp.toString());
				break;
			}
					
			break;
		}
		case S_CLOSING: { // already sent TrCmdStopSerialStream
			switch (rsp.getPacketCommand()) {
			// The acknowledgement of the stop command finishes the processor with NO_ERROR.
			case 2: // TR_ACK
				synchronized (this) {
					state = S_CLOSED;
				}
				end(new Result(this, Result.NO_ERROR), null);
				return;
			default:
				log.error("Unknown Packet Received in CLOSING state: " + rsp.toString());
				break;
			}
			
			break;
		}
		case S_CLOSED: {
			switch (rsp.getPacketCommand()) {
			default:
				log.error("Unknown Packet Received in CLOSED state: " + rsp.toString());
				break;
			}
			
			break;
		}
		default:
			log.fatal("BUG! Invalid processor state=" + state);
			break;
		}
	}

	/**
	 * Claims only data packets addressed to this deviceId and returns false for the rest. Data
	 * arriving after the input stream was closed is still claimed but discarded.
	 */
	public boolean onReceive(Packet rsp) throws IOException {
		if (rsp.getPacketCommand() == 20) { // TR_RECEIVE_SERIAL_STREAM
			ReceiveSerial rcvs = (ReceiveSerial) rsp.getPayload();
			if (rcvs.deviceId != deviceId)
				return false;
			
			SerialInputStream sin;
			// Reads in under the lock but calls receiveData after releasing it, since receiveData
			// may close the stream, which takes the stream lock and then the processor lock.
			synchronized (this) {
				sin = in;
			}
			if (sin != null) {
				log.debug("onReceiveData: " + rsp.toString());
				sin.receiveData(rcvs.data);
			}
			
			return true;
		}
		
		return false;
	}
	
	// must be synchronized to avoid mixed packet sends
	protected synchronized void sendData(byte[] buff, int pos, int len) throws IOException {
		if (state !=  S_CONNECTED)
			throw new IOException("SerialComm is not connected!");
		
		TrCmdSendSerial cmd = new TrCmdSendSerial();
		
		byte[] data = null;
		// Uses the caller's array as-is when the whole of it is sent; otherwise copies the range
		// out.
		if (pos == 0 && len == buff.length)
			data = buff;
		else {
			data = new byte[len];
			System.arraycopy(buff, pos, data, 0, len);
		}
		
		((SendSerial) cmd.getPayload()).deviceId = deviceId;
		((SendSerial) cmd.getPayload()).data = data;
		
		send(cmd);
		
		log.debug("sendData: " + cmd.toString());
	}
	
	final synchronized private void checkConnection() throws IOException {
		if (state !=  S_CONNECTED)
			throw new IOException("SerialComm is not connected!");
	}
	
	/**
	 * Closes both streams outside the processor lock to keep the stream-then-processor lock order,
	 * then checks the state again in case another thread closed meanwhile, and only then sends the
	 * stop command and enters CLOSING.
	 */
	public void close() throws IOException {
		SerialInputStream sin;
		SerialOutputStream sout;
		synchronized (this) {
			if (state !=  S_CONNECTED)
				return;
			sin = in;
			sout = out;
		}
		
		if (sin != null)
			sin.close();
		
		if (sout != null)
			sout.close();
		
		synchronized (this) {
			if (state !=  S_CONNECTED)
				return;
			
			TrCmdStopSerialStream cmd = new TrCmdStopSerialStream();
			((StopSerialStream) cmd.getPayload()).deviceId = deviceId;
			
			state = S_CLOSING;
			send(cmd);
		}
	}

	/**
	 * Throws unless connected and the input stream is still open; getOutputStream below does the
	 * same for output.
	 */
	public synchronized InputStream getInputStream() throws IOException {
		checkConnection();
		
		if (in == null)
			throw new IOException("Input Stream is closed!");
		
		return in;
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		checkConnection();
		
		if (out == null)
			throw new IOException("Output Stream is closed!");
		
		return out;
	}
	
	public String getPortal() {
		return portalId;
	}

	public SerialParams getSerialParams() throws InterruptedException, IOException, 
						TrspException {
		checkConnection();
		
		TrCmdGetSerialParams cmd = new TrCmdGetSerialParams();
		
		((GetSerialParams) cmd.getPayload()).deviceId = deviceId;
		
		// Holding the command's lock while sending means onReceive can only hand over the reply
		// once wait has released it, so a fast reply is not missed.
		synchronized (cmd) {
			send(cmd);
			
			cmd.wait(2000); // 2 seconds is much enough to receive response
			// A wait that ends by timeout or interrupt leaves the user context null and is
			// reported as a timeout.
			if (cmd.getUserContext() == null) {
				log.debug("getSerialParams timeout!");
				throw new TrspException("S0012");
			}
			
			return (SerialParams)
				((TrRspSerialParams) cmd.getUserContext()).getPayload();
		}
	}
	public String getTarget() {
		return targetId;
	}

	/**
	 * Also true while still CONNECTING and after close.
	 */
	public synchronized boolean isClosed() {
		return state !=  S_CONNECTED;
	}

	public synchronized boolean isConnected() {
		return state ==  S_CONNECTED;
	}

	public synchronized boolean isInputShutdown() {
		return in == null;
	}

	public synchronized boolean isOutputShutdown() {
		return out == null;
	}

	public synchronized void sendSunBreak() throws IOException {
		checkConnection();
		
		TrCmdSunBreak cmd = new TrCmdSunBreak();
		((SunBreak) cmd.getPayload()).deviceId = deviceId;
		
		send(cmd);
	}

	public void setSerialParams(int baudRate, SerialDataBits.SerialDataBit dataBits, 
								SerialStopBits.SerialStopBit stopBits, SerialParity.SerialParityBit parity) 
										throws InterruptedException, IOException {
		// Connection is checked before the arguments, so a disconnected processor throws
		// IOException even for bad arguments.
		checkConnection();
		
		if (baudRate <= 0) {
			log.error("BUG! baudRate <= 0!");
			throw new IllegalArgumentException("baudRate");
		}
		if (dataBits == null) {
			log.error("BUG! dataBits == null!");
			throw new IllegalArgumentException("dataBits");
		}
		if (stopBits == null) {
			log.error("BUG! stopBits == null!");
			throw new IllegalArgumentException("stopBits");
		}
		if (parity == null) {
			log.error("BUG! parity == null!");
			throw new IllegalArgumentException("parity");
		}
		
		TrCmdSetSerialParams cmd = new TrCmdSetSerialParams();
		
		((SetSerialParams) cmd.getPayload()).deviceId = deviceId;
		((SetSerialParams) cmd.getPayload()).baudRate = baudRate;
		((SetSerialParams) cmd.getPayload()).dataBits.set(dataBits);
		((SetSerialParams) cmd.getPayload()).stopBits.set(stopBits);
		((SetSerialParams) cmd.getPayload()).parity.set(parity);
		
		synchronized (cmd) {
			send(cmd);
			
			cmd.wait(5000); // 5 seconds is much enough to receive response
			if (cmd.getUserContext() == null) {
				log.debug("setSerialParams timeout!");
				throw new TrspException("S0012");
			}
			
			Packet rsp = (Packet) cmd.getUserContext();
			// The handed-over reply is interpreted here: an acknowledgement returns normally, a
			// negative acknowledgement or any other reply throws.
			switch (rsp.getPacketCommand()) {
			case 2: // TR_ACK
				break;
			case 3: // TR_NACK
				log.error("Unable to set SerialPort parameters: " + rsp.toString());
				throw new TrspException("S0014");
			default:
				log.error("Unknown response for SetSerialPortParams?!: " + rsp.toString());
				throw new TrspException("S0010");
			}
		}
	}
	
	/**
	 * Only closes the stream; the serial connection stays up until close() sends the stop command.
	 */
	public synchronized void shutdownInput() throws IOException {
		if (in != null)
			in.close();
	}
	public synchronized void shutdownOutput() throws IOException {
		if (out != null)
			out.close();
	}
	
	/**
	 * Clears the flag and waits up to millis ms; returns true only if a packet arrived during this
	 * wait, so bytes already buffered before the call do not count.
	 */
	public boolean waitForData(long millis) throws InterruptedException, IOException {
		checkConnection();
		
		synchronized (waitForData) {
			waitForData.value = false;
			waitForData.wait(millis);
			
			return waitForData.value;
		}
	}
}
