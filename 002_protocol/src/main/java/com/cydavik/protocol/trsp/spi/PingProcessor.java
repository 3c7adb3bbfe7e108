/*
 * Measures round-trip time to the server by sending ping commands and timing the replies. In
 * one-shot mode onStart sends a single ping and the first reply ends the processor. In continuous
 * mode onProcess sends the next ping only after the last one was answered and more than
 * pingDeltaMillis have passed since it went out. Each handled reply updates the min, max and
 * running average.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdPing;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;

public class PingProcessor extends PacketProcessor {
	protected static final Logger log = Logger.getLogger(PingProcessor.class.getName());
	protected boolean continiousPing;
	protected long pingDeltaMillis;
	
	/**
	 * -1 means no ping sent yet, so in continuous mode the first onProcess sees a delta of the
	 * current time plus one and sends at once.
	 */
	protected long lastPingSendTime = -1;
	protected long lastPongReceiveTime = -1;
	
	protected boolean lastPongReceived = true;
	
	protected long pingMin = -1;
	protected long pingMax = -1;
	protected long pingAvg = -1;
	protected long pingCount = 0;
	protected long pingAccu = 0;
	
	public class Result {
		protected Result(PingProcessor p) {}
	}
	
	public PingProcessor(Connection connection, boolean continiousPing, long pingDeltaMillis) {
		super(connection);
		
		this.continiousPing = continiousPing;
		this.pingDeltaMillis = pingDeltaMillis;
	}
	
	private void sendPing() throws IOException {
		lastPongReceived = false;
		lastPingSendTime = System.currentTimeMillis();
		send(new TrCmdPing());
	}
	
	public void onStart() throws IOException {
		if (!continiousPing)
			sendPing();
	}

	public void onStop() throws IOException {
		end(new Result(this), null);
	}
	
	public void onProcess() throws IOException {
		if (!continiousPing)
			return;
		
		if (!lastPongReceived)
			return;
		
		long delta = System.currentTimeMillis() - lastPingSendTime;
		if (delta > pingDeltaMillis)
			sendPing();
	}

	public void onReceive(Packet cmd, Packet rsp) throws IOException {
		switch (rsp.getPacketCommand()) {
		case 5: {
			lastPongReceiveTime = System.currentTimeMillis();
			lastPongReceived = true;
			
			long delta = lastPongReceiveTime - lastPingSendTime;
			
			pingAccu += delta;
			pingCount++;
			
			// Integer average over all round trips: replies of 40, 50 and 61 ms give 151 / 3 = 50.
			pingAvg = pingAccu / pingCount;
			
			// A value below zero means unset, so the first reply sets both min and max.
			if (pingMin < 0 || pingMin > delta)
				pingMin = delta;
			
			if (pingMax < 0 || pingMax < delta)
				pingMax = delta;

			if (!continiousPing)
				end(new Result(this), null);
			break;
		}
		default:
			log.error("Unknown Packet Received: " + rsp.toString());
			break;
		}
	}
}
