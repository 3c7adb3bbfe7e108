/*
 * Asks the server to reset: onStart sends the reset command once and the first reply ends the
 * processor with a Result. An acknowledgement gives done=true; a negative acknowledgement gives
 * done=false with the server's error code; any other reply is logged and gives done=false with
 * errorCode 0.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdResetServer;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;

public class ResetProcessor extends PacketProcessor {
	protected static final Logger log = Logger.getLogger(ResetProcessor.class.getName());
	
	public class Result {
		public boolean done = false;
		/**
		 * Carries the Nack error on refusal; it is 0 both on success and on an unexpected reply,
		 * so check done first.
		 */
		public int errorCode = 0;
		
		protected Result(boolean done, int errorCode) {
			this.done = done;
			this.errorCode = errorCode;
		}
	}
	
	public ResetProcessor(Connection connection) {
		super(connection);
	}
	
	private void sendReset() throws IOException {
		send(new TrCmdResetServer());
	}
	
	public void onStart() throws IOException {
		sendReset();
	}

	public void onStop() throws IOException {
	}

	public void onReceive(Packet cmd, Packet rsp) throws IOException {
		switch (rsp.getPacketCommand()) {
		case 2: { // TR_ACK
			log.debug("Server Reset is in progress...");
			
			end(new Result(true, 0), null);
			break;
		}
		case 3: { // TR_NACK
			Nack nack = (Nack) rsp.getPayload();
			log.debug("Server Reset is denied! error=" + nack.getErrorName());
			
			end(new Result(false, nack.error), null);
			break;
		}
		default:
			log.error("Unknown Packet Received: " + rsp.toString());
			end(new Result(false, 0), null);
			break;
		}
	}
}
