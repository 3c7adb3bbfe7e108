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
	 * Same as the single-argument form, except that the caller sets how long, in milliseconds, to wait
	 * for the response.
	 */
	public String databaseRequest(String request, int waitForResponseInMillis) throws IOException, TrspException;
	
	/**
	 * The portal and target ids name the host port the serial channel is opened to.
	 */
	public SerialComm connectSerial(String portalId, String targetId) throws IOException, TrspException;
	
	public VideoComm connectVideo(String portalId, String targetId) throws IOException, TrspException;
	public VideoComm connectVideo(String portalId, String targetId, VideoEventHandler eventHandler, Object context) throws IOException, TrspException;
	/**
	 * These overloads add, step by step, an event handler with its context, the CCT mode and
	 * smoothing factor, and then either the LAN link speed or flow control, LAN link speed and frames
	 * per second.
	 */
	public VideoComm connectVideo(String portalId, String targetId, VideoEventHandler eventHandler, Object context, CctMode.Mode mode, int smoothingFactor) throws IOException, TrspException;
	public VideoComm connectVideo(String portalId, String targetId, VideoEventHandler eventHandler, Object context, CctMode.Mode mode, int smoothingFactor, int lanLinkSpeed) throws IOException, TrspException;
	public VideoComm connectVideo(String portalId, String targetId, VideoEventHandler eventHandler, Object context, CctMode.Mode mode, int smoothingFactor, boolean enableFlowControl, int lanLinkSpeed, int framesPerSecond) throws IOException, TrspException;
	
	/**
	 * The context object is handed back unchanged to each onEvent call, so one handler can serve
	 * several callers.
	 */
	public void addEventHandler(RdmEventHandler eventHandler, Object context);
	public void removeEventHandler(RdmEventHandler eventHandler);
}
