package com.sshtools.terminal;

import com.sshtools.virtualsession.VirtualSessionTransport;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The TerminalProtocolTranport defines the contract for objects
 * that implement connected terminal based processes such as Telnet
 * 
 * @see Terminal
 */
public interface TerminalProtocolTranport extends VirtualSessionTransport {

	/**
	 * Set the screen size
	 * @param w
	 * @param h
	 */
	public void setScreenSize(int w, int h);
	
	/**
	 * @return stdin of this transport
	 */
	public InputStream getInputStream();
	
	/**
	 * @return stdout of this transport
	 */
	public OutputStream getOutputStream();

	/**
	 * @return stderr of this transport, this may be the same as {@link #getInputStream}
	 */
	public InputStream getErrorInputStream();

	/**
	 * Get the default EOL
	 * 
	 * @return default EOL for this transport
	 */
	public int getDefaultEOL();
}
