/*
 * Connects to the device and asks its "power" service for the status of one power strip by its
 * identifier. It prints the returned TreeNode, then closes the service and then the connection.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.TreeNode;

public class TestPower {

    protected static String  DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
    protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();
    protected static String  USER = "admin";
    protected static String  PASS = "<password>";

    public static void main(String[] args)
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

            PowerService power =
                (PowerService)connection.createService("power");
            // println prints the TreeNode through toString, or "null" if no result came back.
            TreeNode result =  power.powerStripStatus("P_FNcc0008");
            System.out.println(result);
            power.close();
            connection.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // If any step throws, the trace goes to standard error. The connection, when it exists
            // and is still open, is then closed with its own errors ignored.
            try {
                if (connection != null &&
                    !connection.isClosed())
                    connection.close();
            } catch (Exception dummye) {}
        }
    }

}
