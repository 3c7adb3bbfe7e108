/*
 * Connects to a device, opens a video session for a fixed portal and target with this object
 * registered as its event handler, then runs a console loop that queries video and compression
 * parameters on request. The event methods print a marker line for each event, except update
 * notices, which print a single dot. The loop ends on 'x' or 'q' or when the connection is found
 * closed, after which the video session and then the connection are shut down.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.trsp.VideoComm;
import com.cydavik.protocol.trsp.VideoEventHandler;
import com.cydavik.protocol.trsp.spi.payload.struct.CompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoParams;

import java.awt.Rectangle;

public class TestVideo implements VideoEventHandler {

	protected static String DEVICE_HOST  = System.getProperty("device.host", "10.0.0.207");
	protected static int    DEVICE_PORT  = Integer.getInteger("device.port", 5000);
	protected static String USER         = "admin";
	protected static String PASS         = "cydavik";
	/**
	 * Fixed ids passed to connectVideo; only host and port can be set from system properties.
	 */
	protected static String PORTAL_ID    = "FG0_000D5D004124";
	protected static String TARGET_ID    = "P_HK2e9001_0";

	public void printHelp() {
		System.out.println("Type: 'x' or 'q' to exit! 'v': GetVideoParams; 'c': GetCompParams; 'p': GetCompParams(PublicView)");
	}
	
	public TestVideo() {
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
			// this is passed as the event handler and null as the context argument.
			VideoComm video = connection.connectVideo(PORTAL_ID, TARGET_ID, this, null);
			VideoParams vp = null;
			CompParams  cp = null; 
			printHelp();
			boolean quit = false;
			while(!quit) {
				// Checked before each read, but read blocks, so a closed connection is noticed
				// only after the next key arrives.
				if (connection.isClosed()) {
					quit = true;
					System.out.println("Connection is clised! ... exit program!");
					continue;
				}
				int cmd = System.in.read();
				switch (cmd) {
					case 'X':
					case 'x':
					case 'Q':
					case 'q':
						quit = true;
						break;
					case 'V':
					case 'v':
						// Each query has its own try/catch, so a failed request prints its message
						// and the loop goes on instead of reaching the outer catch that ends the
						// run.
						try {
							vp = video.getVideoParams();
							if (vp != null) {
								System.out.println("GetVideoParams()= " + vp.toString());
							}
						} catch(Exception e) {
							System.out.println("GetVideoParams()= Exception: " + e.getMessage());
						}
						break;
					case 'C':
					case 'c':
						try {
							// The boolean picks the view, as the printed labels show: false for
							// the user view, true for the public view used by 'p'.
							cp = video.getCompParams(false);
							if (cp != null) {
								System.out.println("GetCompParams( false=UserView )= " + cp.toString());
							}
						} catch(Exception e) {
							System.out.println("GetCompParams()= Exception: " + e.getMessage());
						}
						break;
					case 'p':
					case 'P':
						try {
							cp = video.getCompParams(true);
							if (cp != null) {
								System.out.println("GetCompParams( true=PublicView )= " + cp.toString());
							}
						} catch(Exception e) {
							System.out.println("GetVideoParams()= Exception: " + e.getMessage());
						}
						break;
					default:
						System.out.println("Stat: " + connection.getStats().toString());
						printHelp();
						break;
				}
			}
			// The video session is closed only while it still reports connected, and the
			// one-second pause comes before the connection is closed.
			if (video != null && video.isConnected()) {
				video.close();
				Thread.sleep(1000);
			}
			// Skipped when the loop ended because the connection was already closed.
			if (!connection.isClosed()) {
				connection.close();
			}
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
		new TestVideo();
	}

	/**
	 * The event methods below only log; mode and the other arguments are printed exactly as
	 * received.
	 */
	public void onAutoSense(VideoComm kvm, Object context, int mode) {
		System.out.println("##################### onAutoSense( mode=" + mode + ")");
	}

	public void onColorCalibrate(VideoComm kvm, Object context, int mode) {
		System.out.println("##################### onColorCalibrate( mode=" + mode + " )");
	}

	public void onConnect(VideoComm kvm, Object context) {
		System.out.println("##################### onConnect()");
	}

	public void onDisconnect(VideoComm kvm, Object context) {
		System.out.println("##################### onDisconnect()");
	}

	public void onFgReset(VideoComm kvm, Object context, int resetDeltaInMs) {
		System.out.println("##################### onFgReset( resetDeltaInMs=" + resetDeltaInMs + ")");
	}

	public void onKvmPort(VideoComm kvm, Object context, int kvmPortNumber) {
		System.out.println("##################### onKvmPort( kvmPortNumber=" + kvmPortNumber + ")");
	}

	public void onNewTarget(VideoComm kvm, Object context, String newTarget) {
		System.out.println("##################### onNewTarget( newTarget=" + newTarget + " )");
	}

	public void onNewVideoMode(VideoComm kvm, Object context, NewVideoMode videoMode) {
		System.out.println("##################### onNewVideoMode( videoMode=" + videoMode + " )");
	}

	public void onNoVideo(VideoComm kvm, Object context) {
		System.out.println("##################### onNoVideo()");
	}

	public void onPublicView(VideoComm kvm, Object context, int noOfTotalUsers) {
		System.out.println("##################### onPublicView( noOfTotalUsers=" + noOfTotalUsers + " )");
	}

	public void onVideoOutOfRange(VideoComm kvm, Object context) {
		System.out.println("##################### onVideoOutOfRange()");
	}

	public void onVideoPause(VideoComm kvm, Object context) {
		System.out.println("##################### onVideoPause()");
	}

	/**
	 * One dot with no newline per update, so a burst of screen updates shows as a row of dots
	 * rather than one line each.
	 */
	public void onVideoUpdate(VideoComm kvm, Object context, Rectangle updateRegion) {
		System.out.print('.');
	}
}
