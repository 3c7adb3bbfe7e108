package com.cydavik.protocol.trsp;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponsePermissions;
import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerId;

import java.io.IOException;
import java.net.SocketException;

/**
 * Client side of one RDM connection. It hands out serial and video channels to hosts and forwards
 * server events to the registered handlers.
 */
public interface Connection {
	public void close() throws InterruptedException, IOException, TrspException;
	public boolean isClosed() throws TrspException;
	
	/**
	 * Returns current TRSP Connection Stats.
	 * @return TrspStats
	 */
	public TrspStats getStats();
	public DeviceInfo getDeviceInfo();
	public ServerId getServerId();
	public AccessResponsePermissions getPermissions();
	
	/**
	 * The timeout is in the units java.net.Socket uses (milliseconds), as the SocketException in
	 * the signature suggests.
	 */
	public void setSoTimeout(int timeout) throws SocketException;
	
	public boolean resetServer() throws IOException, TrspException;
	public boolean changePassword(String oldPass, String newPass) throws IOException, TrspException;
	public String databaseRequest(String request) throws IOException, TrspException;
	/**
	 * Same as the single-argument form, except that this request uses its own socket timeout.
	 */
	public String databaseRequest(String request, int sotimeout) throws IOException, TrspException;
	
	/**
	 * The session and target strings name the host port the serial channel is opened to.
	 */
	public SerialComm connectSerial(String hostSession, String hostTarget) throws IOException, TrspException;
	
	public VideoComm connectVideo(String hostSession, String hostTarget) throws IOException, TrspException;
	public VideoComm connectVideo(String hostSession, String hostTarget, VideoEventHandler eventHandler, Object context) throws IOException, TrspException;
	/**
	 * These overloads add, step by step, an event handler with its context, the transport mode and
	 * UDP channel, and then either support flags or grayscale and block sizes.
	 */
	public VideoComm connectVideo(String hostSession, String hostTarget, VideoEventHandler eventHandler, Object context, CctMode.Mode mode, int udpChannel) throws IOException, TrspException;
	public VideoComm connectVideo(String hostSession, String hostTarget, VideoEventHandler eventHandler, Object context, CctMode.Mode mode, int udpChannel, int supportFlags) throws IOException, TrspException;
	public VideoComm connectVideo(String hostSession, String hostTarget, VideoEventHandler eventHandler, Object context, CctMode.Mode mode, int udpChannel, boolean grayscale, int blockx, int blocky) throws IOException, TrspException;
	
	/**
	 * The context object is handed back unchanged to each onEvent call, so one handler can serve
	 * several callers.
	 */
	public void addEventHandler(RdmEventHandler eventHandler, Object context);
	public void removeEventHandler(RdmEventHandler eventHandler);
}
