/*
 * Opens a TCP connection to a device and runs the CSC greeting check before handing the socket to
 * a Connection. Host-name overloads resolve the name and delegate to the InetAddress overloads,
 * turning an unknown host into a CscException. After connecting, the device must send one frame: a
 * 4-byte big-endian length that counts itself, the body and a trailing zero byte, then a body that
 * trimmed equals <CSC/> ignoring case, then the zero byte. The connection_id variants first send a
 * CSC_Connect frame carrying the ID and then run the same check. A failed check closes the stream
 * and socket and throws CscException; read errors close them and are rethrown as IOException.
 */
package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.csc.CscException;
import com.cydavik.protocol.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class Driver implements com.cydavik.protocol.csc.Driver
{
    private static final Logger log = Logger.getLogger(Driver.class.getName());
	protected static final int VERSION_MAJOR = 1;
	protected static final int VERSION_MINOR = 0;
	
	/**
	 * Expected greeting body; its 6 characters fix the expected frame length at 6 + 4 + 1 = 11.
	 */
	protected static final String CSC_SIGNATURE = "<CSC/>";
	protected static final String EXC_MSG_NOT_CSC_CAPABLE = "Device is not CSC protocol capable";
	
	public int getMajorVersion(){return Driver.VERSION_MAJOR;}
	public int getMinorVersion(){return Driver.VERSION_MINOR;}

	/**
	 * Both timeouts are in milliseconds, as Socket takes them; zero means wait without limit.
	 */
	public com.cydavik.protocol.csc.Connection connect(String host, int port, int socketConnectionTimeout, int socketReadTimeout) throws CscException, IOException
	{
		InetAddress addrs  = null;
		try{
			// Name resolution happens here, so lookup failures surface as CscException before any
			// socket is created.
			addrs = InetAddress.getByName(host); 
		}catch(UnknownHostException e){
            log.debug("Connect Error", e);
			throw new CscException("Unknown host: "+e.getMessage());
		}
		return connect(addrs, port, socketConnectionTimeout, socketReadTimeout);
	}

	/**
	 * Same as the four-argument form, but the resolved address goes to the overload that announces
	 * connection_id before the greeting is read.
	 */
	public com.cydavik.protocol.csc.Connection connect(String host, int port, int socketConnectionTimeout, int socketReadTimeout, String connection_id) throws CscException, IOException
	{
		InetAddress addrs  = null;
		try{
			addrs = InetAddress.getByName(host); 
		}catch(UnknownHostException e){
            log.debug("Connect Error", e);
			throw new CscException("Unknown host: "+e.getMessage());
		}
		return connect(addrs, port, socketConnectionTimeout, socketReadTimeout, connection_id);
	}
	
	public com.cydavik.protocol.csc.Connection connect(InetAddress addrs, int port, int socketConnectionTimeout, int socketReadTimeout) throws CscException, IOException
	{
		// fall back to the default CSC port
		if(port <= 0) port = 5000;
		Socket socket = null;
		try{
			socket = new Socket();
			// The connect timeout bounds only the TCP connect; setSoTimeout then bounds every
			// later blocking read on this socket, handshake reads included, with
			// SocketTimeoutException surfacing as IOException.
			socket.connect(new InetSocketAddress(addrs, port), socketConnectionTimeout);
			socket.setSoTimeout(socketReadTimeout);
			socket.setKeepAlive(true);
			// Disabling Nagle sends small framed packets at once instead of holding them for
			// coalescing.
			socket.setTcpNoDelay(true);
		}catch(UnknownHostException e){
            log.debug("Connect Error", e);
			throw new CscException("Unknown host: "+e.getMessage());
        } catch (IOException ioe){
            log.debug("Connect Error", ioe);
			throw ioe;
		}catch(SecurityException e){
            log.debug("Connect Error", e);
			throw new CscException("Security violation: "+e.getMessage());
		}
		
		DataInputStream dataIn = null;
		try{
			dataIn = new DataInputStream(socket.getInputStream());
		}
		catch (IOException ioe){
			// Close errors are swallowed so the original exception is the one thrown.
			try{ socket.close(); }catch(Exception dummye){}
            log.error("Unable to get input stream", ioe);
			throw ioe;
		}
		
		int msgLength = 0;
		try{
			// readInt takes four bytes big-endian and throws EOFException if the device closes
			// first.
			msgLength = dataIn.readInt();
		}
		catch (IOException ioe){
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.error("Unable to read", ioe);
			throw ioe;
		}
		// Must be exactly length field(4) + "<CSC/>"(6) + terminating byte(1)
		if(msgLength != (CSC_SIGNATURE.length()+4+1)) {
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.debug(EXC_MSG_NOT_CSC_CAPABLE);
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}
		// read packet body
		int packetSize = msgLength - 4 - 1;
		int packetBytesReaded = 0;
		int readBytes = 0;
		byte[] packet = new byte[packetSize];
		boolean firstBytes = true;
		// A single read may return fewer bytes than asked, so the loop keeps reading at the
		// current offset; end of stream breaks out early and the short text then fails the
		// signature test.
		while(packetSize > packetBytesReaded){
			if((readBytes = dataIn.read(packet,packetBytesReaded,(packetSize-packetBytesReaded)))==-1) break;
			packetBytesReaded += readBytes;
			// The first data received is checked at once: if its trimmed text does not start with
			// '<', including when it is all whitespace, the device is rejected before the rest
			// arrives.
			if(firstBytes && packetBytesReaded>0){
				firstBytes=false;
				String test = new String(packet,0,packetBytesReaded).trim();
				if(test.startsWith("<") == false) {
					try{ dataIn.close(); }catch(Exception dummye){}
					try{ socket.close(); }catch(Exception dummye){}
                    log.debug("Invalid XML from device!");
					throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
				}				
			}
		}
        // Trimmed and compared with equalsIgnoreCase, so <csc/> in any letter case is accepted.
        String xml = new String(packet,0,packetBytesReaded).trim();
        log.full("Read Xml:"+xml);
        
		if(xml.equalsIgnoreCase(CSC_SIGNATURE) == false) {
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.debug("Invalid CSC Signature!");
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}
		// Read and check last byte(packet termination)
		if(dataIn.readByte() != 0) {
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.debug("Last packet byte is not 0!");
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}

		// dataIn is left open because closing it would close the socket that the Connection now
		// owns.
		Connection connection = new Connection(socket);
		return connection;
	}
    
    
	/**
	 * Unlike the plain variant, this one writes to the device before reading its greeting.
	 */
	public com.cydavik.protocol.csc.Connection connect(InetAddress addrs, int port, int socketConnectionTimeout, int socketReadTimeout, String connection_id) throws CscException, IOException
	{
		// fall back to the default CSC port
		if(port <= 0) port = 5000;
		Socket socket = null;
		try{
			socket = new Socket();
			socket.connect(new InetSocketAddress(addrs, port), socketConnectionTimeout);
			socket.setSoTimeout(socketReadTimeout);
			socket.setKeepAlive(true);
			socket.setTcpNoDelay(true);
		}catch(UnknownHostException e){
            log.debug("Connect Error", e);
			throw new CscException("Unknown host: "+e.getMessage());
        } catch (IOException ioe){
            log.debug("Connect Error", ioe);
			throw ioe;
		}catch(SecurityException e){
            log.debug("Connect Error", e);
			throw new CscException("Security violation: "+e.getMessage());
		}
		
		DataOutputStream dataOut = null;
		dataOut = new DataOutputStream(socket.getOutputStream());
		// connection_id is trimmed before use; a null ID throws NullPointerException before
		// anything is sent.
		byte[] strBytes = ("<CSC_Connect ConnectionID=\""+connection_id.trim()+"\"/>").getBytes();
		// The + 5 is the same 4-byte length field plus zero terminator as elsewhere: an ID of abc
		// gives a 33-byte body and length 38.
		dataOut.writeInt(strBytes.length + 5);
		dataOut.write(strBytes);
		dataOut.writeByte(0);
		dataOut.flush();
		
		// From here on the greeting check is identical to the plain variant.
		DataInputStream dataIn = null;
		try{
			dataIn = new DataInputStream(socket.getInputStream());
		}
		catch (IOException ioe){
			try{ socket.close(); }catch(Exception dummye){}
            log.error("Unable to get input stream", ioe);
			throw ioe;
		}
		
		int msgLength = 0;
		try{
			msgLength = dataIn.readInt();
		}
		catch (IOException ioe){
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.error("Unable to read", ioe);
			throw ioe;
		}
		// Must be exactly length field(4) + "<CSC/>"(6) + terminating byte(1)
		if(msgLength != (CSC_SIGNATURE.length()+4+1)) {
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.debug(EXC_MSG_NOT_CSC_CAPABLE);
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}
		// read packet body
		int packetSize = msgLength - 4 - 1;
		int packetBytesReaded = 0;
		int readBytes = 0;
		byte[] packet = new byte[packetSize];
		boolean firstBytes = true;
		while(packetSize > packetBytesReaded){
			if((readBytes = dataIn.read(packet,packetBytesReaded,(packetSize-packetBytesReaded)))==-1) break;
			packetBytesReaded += readBytes;
			if(firstBytes && packetBytesReaded>0){
				firstBytes=false;
				String test = new String(packet,0,packetBytesReaded).trim();
				if(test.startsWith("<") == false) {
					try{ dataIn.close(); }catch(Exception dummye){}
					try{ socket.close(); }catch(Exception dummye){}
                    log.debug("Invalid XML from device!");
					throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
				}				
			}
		}
        String xml = new String(packet,0,packetBytesReaded).trim();
        log.full("Read Xml:"+xml);
        
		if(xml.equalsIgnoreCase(CSC_SIGNATURE) == false) {
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.debug("Invalid CSC Signature!");
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}
		// Read and check last byte(packet termination)
		if(dataIn.readByte() != 0) {
			try{ dataIn.close(); }catch(Exception dummye){}
			try{ socket.close(); }catch(Exception dummye){}
            log.debug("Last packet byte is not 0!");
			throw new CscException("Connect: "+EXC_MSG_NOT_CSC_CAPABLE);
		}

		Connection connection = new Connection(socket);
		return connection;
	}
    
}
