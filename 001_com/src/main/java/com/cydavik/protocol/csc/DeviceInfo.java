package com.cydavik.protocol.csc;

import java.net.InetAddress;

/**
 * Read-only view of a discovered device; the values come from its implementing class.
 */
public interface DeviceInfo {

    /**
     * Gets the device type.
     * 
     * @return A string identifying the type of the device.
     */
    String getType();

    /**
     * Returns the model name of the device.
     * @return the model name
     */
    String getModel();
    
    /**
     * Returns the version string of the device.
     * 
     * @return A string containing the version information.
     */
    String getVersion();

    /**
     * Returns the device name.
     * 
     * @return A string containing the name of the device.
     */
    String getName();
    
    /**
     * For devices that are part of a cluster, this call will return the cluster ID.
     * 
     * @return The cluster ID as an unique string.
     */
    String getClusterId();
    
    /**
     * Returns the device product name.
     * 
     * @return The product name of the device.
     */
    String getProductName();
    
    /**
     * Returns the host of the device.
     * 
     * @return A string containing the host of the device.
     */
    String getHost();
    
    /**
     * Returns the InetAddress of the device. 
     * 
     * @return the InetAddress for this device
     */
    InetAddress getInetAddress();
    
    /**
     * Returns the port number at which we first discovered the device.
     * 
     * @return port number at which we found this device first
     */
    int getPort();
    
    /**
     * Returns the product code of the device.
     * @return the product code
     */
    String getProductCode();
    
    /**
     * Returns the serial number of the device.
     * @return the serial number
     */
    String getSerialNumber();

    /**
     * Returns the TLS version.
     * @return A string containing the TLS version
     */
    public String getTLSVersion();
    
    /**
	 * Returns whether this device is a KSX G2 device.
	 * 
	 * @return Whether this device is a KSX G2 device.
	 */
    public boolean isKsxG2Device();
}
