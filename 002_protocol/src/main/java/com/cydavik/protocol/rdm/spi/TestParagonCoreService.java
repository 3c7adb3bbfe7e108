/*
 * Connects to the device, obtains the "ParagonCore" service, and issues startTCP and then
 * startDownload, printing each returned TreeNode. It closes the service before the connection.
 * Host and port come from the device.host and device.port system properties when set.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.TreeNode;

public class TestParagonCoreService {

    protected static String  DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
    protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();
    protected static String  USER = "admin";
    protected static String  PASS = "<password>";

    public static void main(String[] args) {
         
        Connection connection = null;

        try {
            Driver driver = new Driver();

            connection = (Connection) driver.connect(DEVICE_HOST, 
                                                    DEVICE_PORT, 
                                                    USER,
                                                    PASS,
                                                    120000,
                                                    120000); 

            ParagonCoreService paragonService = (ParagonCoreService) connection.createService("ParagonCore");
           
            // The four string arguments are passed exactly as written. Each result is printed with
            // println, so a null result prints as "null".
            TreeNode result = paragonService.startTCP("10.0.0.244", "3000", "", "0");
            System.out.println(result);

            result = paragonService.startDownload("1");
            System.out.println(result);
            paragonService.close();
            connection.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // On failure the connection is closed only if it was opened and is still open,
            // ignoring errors from that close.
            try { if (connection != null && !connection.isClosed()) connection.close(); } catch (Exception dummye) {}
        }  
    }
}
