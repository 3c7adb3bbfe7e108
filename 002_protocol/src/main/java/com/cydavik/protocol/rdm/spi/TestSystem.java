/*
 * Connects to the device and asks its "system" service to restart it, or to shut it down, printing
 * whether the call returned true. It then closes the service and the connection.
 */
package com.cydavik.protocol.rdm.spi;

public class TestSystem {

    protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
    protected static int DEVICE_PORT    = Integer.getInteger("device.port", 5000).intValue();
    protected static String USER        = "admin";
    protected static String PASS        = "<password>";

    public static void main(String[] args)
    {
      Connection connection = null;

        try {
            Driver driver = new Driver();

            connection = (Connection)driver.connect(DEVICE_HOST,
                                                    DEVICE_PORT,
                                                    USER,
                                                    PASS,
                                                    120000,
                                                    120000);

            SystemService system = (SystemService)connection.createService("system");
            // The shutdown flag selects the operation: left false, restart() runs, and set to
            // true, shutdown() runs instead.
            boolean shutdown = false;
            if (!shutdown) {
                // Both calls report success as a boolean, and a false result is printed as a
                // failure message rather than thrown.
                if (system.restart()) {
                    System.out.println("System Restarted!");
                } else {
                    System.out.println("Unable to restart system!");
                }
            } else {
                if (system.shutdown()) {
                    System.out.println("System Shutdown!");
                } else {
                    System.out.println("Unable to shutdown system!");
                }
            }
            system.close();
            connection.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // After an exception only a connection that exists and is still open is closed, and
            // any error from that close is ignored.
            try {
                if (connection != null &&
                    !connection.isClosed())
                    connection.close();
            } catch (Exception dummye) {}
        }
    }

}
