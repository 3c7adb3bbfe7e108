/*
 * Sends a heartbeat through the command processor of the given CommandSendThread about every 40
 * seconds, on a daemon thread that the constructor starts, until close() clears running and
 * interrupts the sleep.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.util.Utils;

public class HeartbeatThread implements Runnable {

	private boolean running = true;
	private CommandSendThread csThread;
	private Thread thread = null;
	
	public HeartbeatThread(CommandSendThread csThread) 
	{
		this.csThread = csThread;
		this.running = true;
		thread = new Thread(this);
		thread.setName("HeartbeatThread");
		thread.setDaemon(true);
		thread.start();
	}
	
	public void run() 
	{
		System.out.println("Heartbeat Thread Started !!!");
		while(running)
		{
			csThread.getCommandProcessor().sendHeartbeat();

			try{
				// An interrupt while running is still true only ends this sleep early, so the next
				// heartbeat goes out at once.
				Thread.sleep(40*1000L);
			}catch(InterruptedException ex){
				System.out.println("Heartbeat Thread Interrupted !!!");
			}
			
		}
		System.out.println("Heartbeat Thread Stopped !!!");
	}
	
	public void close() {
		if(running){
			running = false;
			Utils.interruptThread(thread);
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}
	
	
	
}
