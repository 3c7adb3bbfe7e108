/*
 * Runs a daemon thread, started by the constructor, that calls sendHeartbeat on the command
 * sender's processor every 40 seconds while running stays true.
 */
package com.cydavik.protocol.sxp.spi;

/**
 * Send Keep Alive to the remote server for the SXP tunnel 
 *
 */
public class HeartbeatThread implements Runnable {

	private boolean running = true;
	private CommandSendThread csThread;
	private Thread t = null;
	
	public HeartbeatThread(CommandSendThread commandSendThread) {
		csThread = commandSendThread;
		running = true;
		t = new Thread(this);
		t.setName("HeartbeatThread");
		t.setDaemon(true);
		t.start();
	}
	
	public void run() {
		System.out.println("Heartbeat Thread Started !!!");
		while(running) {
			csThread.getCommandProcessor().sendHeartbeat();
			try {
				Thread.sleep(1000 * 40);
			} catch(InterruptedException e) {
				System.out.println("Heartbeat Thread Interrupted !!!");
			}
		}
		System.out.println("Heartbeat Thread Stopped !!!");
	}
	
	
	/**
	 * Interrupts the sleep so the loop ends without waiting out the 40 seconds. Later calls do
	 * nothing.
	 */
	public void close() {
		if (running) {
			running = false;
			t.interrupt();
		}
	}
	

	/**
	 * @param running the running to set
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
	
}
