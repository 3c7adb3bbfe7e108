/*
 * Runs a single read against the device's "database" service. The Driver opens a Connection, the
 * connection creates the service, and one get call fetches the tree. The service is then closed
 * before the connection that created it. Host and port can be overridden with the device.host and
 * device.port system properties.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.TreeNode;

/**
 * Connects to the device at device.host:device.port, reads the whole database tree from the root and prints it; all work
 * happens in the constructor.
 */
public class TestDatabase {

    protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
    protected static int DEVICE_PORT    = Integer.getInteger("device.port", 5000).intValue();
    protected static String USER        = "admin";
    protected static String PASS        = "<password>";

    public TestDatabase()
    {
        Connection connection = null;

        try {
            Driver driver = new Driver();

            connection =
                (Connection)driver.connect(DEVICE_HOST,
                                           DEVICE_PORT,
                                           USER,
                                           PASS,
                                           120000,
                                           120000);

            com.cydavik.protocol.rdm.DatabaseService database =
                (com.cydavik.protocol.rdm.DatabaseService)connection.createService("database");
            TreeNode result = null;

            result = database.get("/", "*", null, 0);
            // A null result is skipped by this check, so nothing is printed instead of failing on
            // toString2.
            if (result != null) System.out.println("Get Result =\n" + result.toString2());

            database.close();
            connection.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // On any failure the connection is closed only if it was opened and is still open.
            // Errors from that close are swallowed, so the original stack trace is the one
            // reported.
            try {
                if (connection != null &&
                    !connection.isClosed())
                    connection.close();
            } catch (Exception dummye) {}
        }
    }

    public static void main(String[] args)
    {
        new TestDatabase();
    }

}
