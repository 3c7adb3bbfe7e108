package com.cydavik.protocol.rdm;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The service that provides essential functions to work with the device.
 * 
 *
 */
public interface SystemService extends Service {
	
	/**
	 * Restart the device immediately.
	 * @return <code>true</code> if the device has been restarted.
	 */
	public boolean restart() throws IOException, RdmException;
	
	/**
	 * Shut down the device immediately.
	 * @return <code>true</code> if the device has been shut down.
	 */
	public boolean shutdown() throws IOException, RdmException;

	/**
	 * Start DCM management.
	 */
	public void startManagement(String clusterId, String ccUserName, String ccPassword, 
						String ipAddress, String ipPort, String heartbeatTime, String eventKey, 
						String timeout, List access) throws IOException, RdmException;
	
	/**
	 * Stop DCM management.
	 */
	public void stopManagement() throws IOException, RdmException;
	
	/**
	 * Get device's system time.
	 * 
	 * @return System (current) time.
	 * @throws RdmException
	 * @throws IOException
	 */
	public Date getSystemTime() throws IOException, RdmException;
	
	/**
	 * Set device's system time.
	 * 
	 * @param time the time that should be set.
	 * @throws RdmException
	 * @throws IOException
	 */
	public void setSystemTime(Date time) throws IOException, RdmException;
	

}
