/*
 * Console program that opens a connection to a device, prints its name, type, model, version and
 * cluster id, and then closes the connection. Host and port can be overridden through system
 * properties. On any exception it prints the stack trace and closes the connection if one was
 * opened and is still open.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.csc.DeviceInfo;

public class TestConnection
{
    /**
     * Credentials are fixed for the target test device; host and port come from device.host and device.port.
     */
    protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");

    /**
     * Integer.getInteger falls back to 5000 when device.port is unset or is not a valid integer.
     */
    protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();

    protected static String USER = "admin";

    protected static String PASS = "<PASSWORD>";

    public TestConnection()
    {
        Connection connection = null;

        try
        {
            // acquire an available session connection to the device 
            Driver driver = new Driver();
            // The result is cast to this package's Connection so that getDeviceInfo can be
            // reached.
            connection = ( Connection) driver.connect( DEVICE_HOST,
                    DEVICE_PORT, USER, PASS, 120000, 120000 );
            
            // get the device information
            DeviceInfo devInfo = connection.getDeviceInfo();
            System.out.println( "========= Device Info ========" );
            System.out.println( "Name      : " + devInfo.getName() );
            System.out.println( "Type      : " + devInfo.getType() );
            System.out.println( "Model     : " + devInfo.getModel() );
            System.out.println( "Version   : " + devInfo.getVersion() );
            System.out.println( "ClusterID : " + devInfo.getClusterId() );

            System.out.println( "=== Supported RFP Services ===" );
            System.out.println( "==============================" );

            connection.close();
        } catch ( Exception e )
        {
            e.printStackTrace( System.err );
            
            //close the connection if open
            try
            {
				// Failures while closing are swallowed, so the stack trace printed above stays the
				// only report.
				if( null != connection && ( !connection.isClosed() ) )
				{
					connection.close();
				}
            } catch ( Exception aExc )
            {
            }
        }
    }

    public static void main( String[] args )
    {
        new TestConnection();
    }
}
