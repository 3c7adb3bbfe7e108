/*
 * Runs a daemon worker that sleeps on the applet object's monitor until its wake flag is set. On a
 * wake it builds a console frame from the applet's connection parameters with heartbeat off, then
 * records the frame in the applet's open-port map under the current port. A wake needs validAwake
 * or terminate set and a notify on that same applet object. The flag is cleared at once, so each
 * wake opens one frame, and the connection callback runs on its own thread so the loop returns to
 * waiting.
 */
package com.cydavik.serialconsole.sx.ui;

import java.util.Properties;

import javax.swing.WindowConstants;

class SerialAppletThread extends Thread {
	private SerialConsoleKSXApplet serialApplet = null;

	private boolean terminate = false;

	private boolean validAwake = false;

	RSCFrame rscFrame;

	public SerialAppletThread(SerialConsoleKSXApplet serialApplet) {
		
		this.serialApplet = serialApplet;
		setName("SerialAppletThread");
		setDaemon(true);
		this.serialApplet.addObserver(new RSCAppletObserver(this.serialApplet));

	}

	public void run() {

		while (!terminate) {
			synchronized (this.serialApplet) {
				try {
					// The flags are re-checked after every return from wait, so a spurious or
					// unrelated wake goes back to sleep.
					while (!terminate && !isValidAwake()) {
						this.serialApplet.wait();
					}

				} catch (InterruptedException e) {
					//Ignore and loop
				}
				if (terminate) {
					break;
				}
				if (isValidAwake()) {
					setValidAwake(false);
					try {
						Properties props = this.serialApplet
								.getConnectionParameters();
						props.put("HEARTBEAT", Boolean.FALSE.toString());
						rscFrame = new RSCFrame(props, true, WindowConstants.DISPOSE_ON_CLOSE);
						rscFrame.getRSCApplication().setSuppressConfirmation(true);
						System.out.println("Loading serialConsoleKSXApplet");
						rscFrame.getRSCApplication().setObservableContainer(
								this.serialApplet.getobservableContainer());
						this.serialApplet.getOpenSerialPortsMap().put(
								new Integer(this.serialApplet.getCurrentPort()),
								rscFrame);
						// Hand over the notification of the connection to a new
						// thread so that this thread can continue waiting for
						// the next wake
						final int target = this.serialApplet.getCurrentPort();
						new Thread(new Runnable() {
							public void run() {
								serialApplet.rscConnected(target);
							}

						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	public boolean isTerminate() {
		return terminate;
	}

	public void setTerminate(boolean terminate) {
		this.terminate = terminate;
	}

	public boolean isValidAwake() {
		return validAwake;
	}

	public void setValidAwake(boolean validAwake) {
		this.validAwake = validAwake;
	}
}
