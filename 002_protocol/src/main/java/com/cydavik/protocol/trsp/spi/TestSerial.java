/*
 * Connects to a device with a user name and password, opens a serial channel on it, and runs a
 * single-threaded polling loop over console commands and incoming serial data. Each pass handles
 * at most one thing, in priority order: a pending key, then pending serial input, then a bounded
 * wait. Received data is echoed back while loop mode is on, and totals of bytes written and read
 * are printed after a normal quit.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.trsp.SerialComm;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialDataBits;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialParity;
import com.cydavik.protocol.trsp.spi.payload.struct.SerialStopBits;

public class TestSerial {

	protected static String DEVICE_HOST  = System.getProperty("device.host", "10.0.0.207");
	protected static int    DEVICE_PORT  = Integer.getInteger("device.port", 5000).intValue();
	protected static String USER         = "admin";
	protected static String PASS         = "cydavik";
	/**
	 * Both ids are passed to connectSerial as they are, portal first, then target.
	 */
	protected static String PORTAL_ID    = "Ser_0";
	protected static String TARGET_ID    = "Ser_0";

	public void printHelp() {
		System.out.println("Type: \n\t'x' or 'q' to exit!\n\t'p' - getSerialParams;\n\t's' - send data;\n\t'l' - start/stop loop data;\n\t'b' - send SunBreak;\n\t1 - 9600 8Bits/None\n\t2 - 19200 8Bits/None\n\t3 - 38400 8Bits/Odd\n\t4 - 38400 8Bits/Even\n\t5 - 115200 8Bits/None");
	}
	
	public TestSerial() {
		Connection connection = null;
		try {
			Driver driver = new Driver();
			connection = (Connection)driver.connect(DEVICE_HOST, DEVICE_PORT, USER, PASS, 120 * 1000, 120 * 1000);
			DeviceInfo devInfo = connection.getDeviceInfo();
			System.out.println("========= Device Info ========");
			System.out.println("Name      : " + devInfo.getName());
			System.out.println("Type      : " + devInfo.getType());
			System.out.println("Model     : " + devInfo.getModel());
			System.out.println("Version   : " + devInfo.getVersion());
			System.out.println("ClusterID : " + devInfo.getClusterId());
			System.out.println("==============================");
			SerialComm serial = connection.connectSerial(PORTAL_ID, TARGET_ID);
			printHelp();
			boolean quit = false;
			// Echo mode starts on, so incoming data is written back until 'l' toggles it off.
			boolean loop = true;
			long sendBytes = 0;
			long receiveBytes = 0;
			// At most 256 bytes are read per pass; a larger burst is drained over later passes.
			byte[] buf = new byte[256];
			while(!quit) {
				int cmd = 0;
				// Checking available first keeps read from blocking, so serial data keeps moving
				// while no key is pressed.
				if( System.in.available() > 0 ) {
					cmd = System.in.read();
					switch (cmd) {
						case 'x':
						case 'X':
						case 'q':
						case 'Q':
							quit = true;
							break;
						case 's':
						case 'S':
							// getBytes uses the platform default charset; this text is all ASCII,
							// so each 's' adds 32 to sendBytes.
							byte[] toSend = "Send test data to serial device!".getBytes();
							serial.getOutputStream().write(toSend);
							sendBytes += toSend.length;
							break;
						case 'b':
						case 'B':
							serial.sendSunBreak();
							break;
						case '1':
							// Commands '1' to '6' differ only in baud rate and parity; data bits
							// stay at 8 and stop bits at 1.
							serial.setSerialParams(9600, SerialDataBits.DATA_8BIT, SerialStopBits.STOP_1BIT, SerialParity.NONE);
							break;
						case '2':
							serial.setSerialParams(19200, SerialDataBits.DATA_8BIT, SerialStopBits.STOP_1BIT, SerialParity.NONE);
							break;
						case '3':
							serial.setSerialParams(38400, SerialDataBits.DATA_8BIT, SerialStopBits.STOP_1BIT, SerialParity.ODD);
							break;
						case '4':
							serial.setSerialParams(38400, SerialDataBits.DATA_8BIT, SerialStopBits.STOP_1BIT, SerialParity.EVEN);
							break;
						case '5':
							serial.setSerialParams(115200, SerialDataBits.DATA_8BIT, SerialStopBits.STOP_1BIT, SerialParity.NONE);
							break;
						case '6':
							serial.setSerialParams(123, SerialDataBits.DATA_8BIT, SerialStopBits.STOP_1BIT, SerialParity.NONE);
							break;
						case 'p':
						case 'P':
							SerialParams sparm = serial.getSerialParams();
							if (sparm != null) {
								System.out.println(sparm.toString());
							} else {
								System.out.println("getSerialParams() return NULL!");
							}
							System.out.flush();
							break;
						case 'l':
						case 'L':
							// Toggles only the echo; incoming data is still read and counted
							// either way.
							loop = !loop;
							System.out.println("Loop Data=" + loop);
							break;
						default:
							System.out.println("Stat: " + connection.getStats().toString());
							printHelp();
							break;
					}
				} else if (!serial.isInputShutdown() && serial.getInputStream().available() > 0) {
					int readedBytes = serial.getInputStream().read(buf);
					receiveBytes += readedBytes;
					System.out.print('.');
					if (loop) {
						// echo received data back to the serial device
						serial.getOutputStream().write(buf, 0, readedBytes);
						sendBytes += readedBytes;
					}
				} else if (!serial.isInputShutdown()) {
					// A bounded wait on the serial side, so a pressed key is noticed once the wait
					// returns.
					serial.waitForData(100);
				} else {
					// Object.wait must be called while holding this object's monitor, hence the
					// synchronized block; it returns after 100 ms unless notified, pacing the loop
					// once serial input is shut down.
					synchronized(this) {
						this.wait(100);
					}
				}
			}
			// The serial channel is closed before the connection, with a one-second pause between
			// them; the totals are printed only on this path, not after an exception.
			serial.close();
			Thread.sleep(1000);
			connection.close();

			System.out.println("\n==========\nSend=" + sendBytes + "\nReceive=" + receiveBytes);
		} catch(Exception e) {
			e.printStackTrace(System.err);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			} catch(Exception dummye) {}
		}
	}

	public static void main(String[] args) {
		new TestSerial();
	}
}
