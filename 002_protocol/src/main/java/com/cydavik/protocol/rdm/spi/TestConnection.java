/*
 * Manual connectivity check run from main. It connects through Driver using the host and port
 * system properties, with built-in fallbacks and fixed credentials, prints the device's identity
 * fields, then lists each supported service with its description and server version. All work
 * happens in the constructor, and the connection is closed on success and, after any exception, if
 * it was opened and is still open.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.util.StringEnumeration;

public class TestConnection
{
	/**
	 * The host comes from the device.host system property, with a built-in default when the
	 * property is unset.
	 */
	protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
	/**
	 * Integer.getInteger reads the device.port system property and falls back to 5000 when it is
	 * unset or not a number.
	 */
	protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();
	protected static String USER = "admin";
	protected static String PASS = "<password>";
	
	
	public TestConnection()
	{
		Connection connection = null;
		try {
			Driver driver = new Driver();
			connection = (Connection)driver.connect(DEVICE_HOST, DEVICE_PORT, USER, PASS, 120000, 120000);

			DeviceInfo devInfo = connection.getDeviceInfo();

			System.out.println("========= Device Info ========");

			System.out.println("Name      : " + devInfo.getName());
			System.out.println("Type      : " + devInfo.getType());
			System.out.println("Model     : " + devInfo.getModel());
			System.out.println("Version   : " + devInfo.getVersion());
			System.out.println("ClusterID : " + devInfo.getClusterId());

			System.out.println("=== Supported RDM Services ===");
			StringEnumeration e = connection.getSupportedServices();		
			while(e != null && e.hasMoreElements()) {
				com.cydavik.protocol.rdm.ServiceInfo si = connection.getServiceInfo((String)e.nextElement());
				// Services whose info lookup returns null are skipped.
				if (si == null) {
					continue;
				}
				System.out.println("<" + si.getName() + "> " + si.getDescription() 
					+ ", Server Version " + si.getServerMajorVersion() + "." + si.getServerMinorVersion());
			}
			
			System.out.println("==============================");

			//close the client connection
			connection.close();

		} catch (Exception e) {
			// Any failure, including one during connect, is printed to stderr before the cleanup
			// close is attempted.
			e.printStackTrace(System.err);
			try {
				if (connection != null && !connection.isClosed()) {
					connection.close();
				}
			} catch (Exception dummye) {
				//ignore
			}
		}
	}
	
	/**
	 * Runs the whole check by constructing the object.
	 */
	public static void main(String[] args)
	{
		new TestConnection();
	}
}
