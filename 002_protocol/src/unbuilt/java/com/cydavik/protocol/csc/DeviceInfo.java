package com.cydavik.protocol.csc;

import java.net.InetAddress;

/**
 * This interface represents the commonly used properties of a Cydavik Control Data Provider.
 * It is used to retrieve device information when connecting to a device for the first time.
 */
public interface DeviceInfo {
    
    /**
     * Returns the type of this device.
     * @return the device type
     */
    public String getType();

    /**
     * Returns the model of this device.
     * @return the device model
     */
    public String getModel();

    /**
     * Returns the version of this device.
     * @return the device version
     */
    public String getVersion();
    
    /**
     * Returns the given name of this device.
     * @return the given name of this device
     */
    public String getName();
    
    /**
     * Returns cluster id of this device.
     * @return the cluster id of this device
     */
    public String getClusterId();
        
    /**
     * Returns product name of this device. Needed for string localization.
     * @return product name of this device
     */
    public String getProductName();
    
    /**
     * Returns the host (resolved DNS) where this device is connected to.
     * @return the host
     */
    public String getHost();
    
    /**
     * Returns the inet address where this device is connected to.
     * @return the inet address
     */
    public InetAddress getInetAddress();
    
    /**
     * Returns the port where this device is connected to.
     * @return the device port
     */
    public int getPort();
    
    /**
     * Returns a numeric value that represents the product in Cydavik Explorer.
     * @return product code
     */
    public String getProductCode();

    /**
     * Returns the device's serial number
     * @return serial number
     */
    public String getSerialNumber();

    /**
     * Returns the TLS version string of the connection.
     */
    public String getTLSVersion();
    
    /**
     * Returns whether the device is an KSX G2 IP Reach device or not.
     * @return true if IP Reach Device
     */
    public boolean isKsxG2Device();
    
    /**
     * Returns the encryption CSC protocol that possibly was negotiated, "None" if no encryption negotiated.
     *
     * @return Returns the encryption.
     */
    public String getEncryption();
}
