package com.cydavik.protocol;

import com.cydavik.protocol.csc.Driver;

public class ProtocolDriverFactory {

	protected static final String CSC_DRIVER_CLASS  = "com.cydavik.protocol.csc.spi.Driver";
	protected static final String RDM_DRIVER_CLASS  = "com.cydavik.protocol.rdm.spi.Driver";
	protected static final String TRSP_DRIVER_CLASS = "com.cydavik.protocol.trsp.spi.Driver";
	protected static final String SXP_DRIVER_CLASS 	= "com.cydavik.protocol.sxp.spi.Driver";

	/**
	 * Each field is filled at most once, under the class lock, by its getter.
	 */
	protected static Object 	m_RdmDriver = null;
	protected static Object 	m_CscDriver = null;
	protected static Object 	m_TrspDriver = null;
	protected static Object 	m_SxpDriver = null;
	
	/**
	 * Returns the CSC driver or throws ProtocolException if the driver
	 * is not found. It is safe to call this method multiple times since it
	 * keeps a singleton instance of the driver for further use.
	 * 
	 * @return driver
	 * @throws ProtocolException
	 */
	public static synchronized Object getCscDriver() throws ProtocolException {
		// The check runs under the class lock, so concurrent first calls create only one instance.
		if (m_CscDriver == null) {
			try {
				Class<?> classObject = Class.forName(CSC_DRIVER_CLASS);
				// Loading by name means the build needs no link to the driver implementation; any
				// failure, including a missing class or a failed cast, is turned into a
				// ProtocolException.
				m_CscDriver = (Driver) classObject.newInstance();
			} catch (Exception e) {
				// Only the message of the cause is kept, and a failed load is retried on the next
				// call.
				throw new ProtocolException("Unable to initialize CSC Protocol driver class:" + e.getMessage());
			}
		}
		return m_CscDriver;
	}
	
	/**
	 * Returns the RDM driver or throws ProtocolException if the driver
	 * is not found. It is safe to call this method multiple times since it
	 * keeps a singleton instance of the driver for further use.
	 * 
	 * @return driver
	 * @throws ProtocolException
	 */
	public static synchronized Object getRdmDriver() throws ProtocolException {
		if (m_RdmDriver == null) {
			try {
				Class<?> classObject = Class.forName(RDM_DRIVER_CLASS);
				// The cast checks that the loaded class implements the expected driver type, but
				// the result is returned as Object, so callers must cast again.
				m_RdmDriver = (com.cydavik.protocol.rdm.Driver) classObject.newInstance();
			} catch (Exception e) {
				throw new ProtocolException("Unable to initialize RDM Protocol driver class:" + e.getMessage());
			}		
		}
		return m_RdmDriver;
	}
	
	/**
	 * Returns the TRSP driver or throws ProtocolException if the driver
	 * is not found. It is safe to call this method multiple times since it
	 * keeps a singleton instance of the driver for further use.
	 * 
	 * @return driver
	 * @throws ProtocolException
	 */
	public static synchronized Object getTrspDriver() throws ProtocolException {
		if (m_TrspDriver == null) {
			try {
				Class<?> classObject = Class.forName(TRSP_DRIVER_CLASS);
				// Same lazy, reflective loading as the CSC driver.
				m_TrspDriver = (com.cydavik.protocol.trsp.Driver) classObject.newInstance();
			} catch (Exception e) {
				throw new ProtocolException("Unable to initialize TRSP Protocol driver class:" + e.getMessage());
			}		
		}
		return m_TrspDriver;
	}
	
	/**
	 * Returns the SXP driver or throws ProtocolException if the driver
	 * is not found. It is safe to call this method multiple times since it
	 * keeps a singleton instance of the driver for further use.
	 * 
	 * @return driver
	 * @throws ProtocolException
	 */
	public static synchronized Object getSxpDriver() throws ProtocolException {
		if (m_SxpDriver == null) {
			try {
				Class<?> classObject = Class.forName(SXP_DRIVER_CLASS);
				// Same lazy, reflective loading as the CSC driver.
				m_SxpDriver = (com.cydavik.protocol.sxp.Driver) classObject.newInstance();
			} catch (Exception e) {
				throw new ProtocolException("Unable to initialize SXP Protocol driver class:" + e.getMessage());
			}		
		}
		return m_SxpDriver;
	}
}
