/*
 * Holds connection counters in public fields, where -1 marks a time or ping value not yet set, and
 * formats them for logs.
 */
package com.cydavik.protocol.trsp;

public class TrspStats {
	public long connectTime = -1;

	public long bytesSend = 0;
	public long bytesReceived = 0;

	public long pingMax = -1;
	public long pingMin = -1;
	public long pingAvg = -1;
	public long pingCount = 0;
	
	public String toString() {
		StringBuffer sb = new StringBuffer("TrspStats[ ctime=");
		// Elapsed milliseconds since connectTime, split into whole minutes and remaining seconds:
		// 125000 gives 2m5s. While connectTime is still -1, the figure is the clock value plus
		// one.
		long cdelta = System.currentTimeMillis() - connectTime;
		sb.append((cdelta / (60*1000)));
		sb.append('m');
		sb.append((cdelta / 1000) % 60);
		sb.append("s send=");
		// Integer division by 1024 truncates, so 1500 bytes shows as 1Kb.
		sb.append(bytesSend / 1024);
		sb.append("Kb recv=");
		sb.append(bytesReceived / 1024);
		sb.append("Kb ping(Min:Avg:Max)=");
		sb.append(pingMin);
		sb.append(':');
		sb.append(pingAvg);
		sb.append(':');
		sb.append(pingMax);
		sb.append(" ]");
		return sb.toString();
	}

	public long getBytesReceived() {
		return bytesReceived;
	}

	public long getBytesSend() {
		return bytesSend;
	}

	public long getConnectTime() {
		return connectTime;
	}

	public long getPingAvg() {
		return pingAvg;
	}

	public long getPingCount() {
		return pingCount;
	}

	public long getPingMax() {
		return pingMax;
	}

	public long getPingMin() {
		return pingMin;
	}
	
}
