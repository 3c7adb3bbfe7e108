/*
 * Holds what is known about one device: the name, model, version and codes read from its
 * information reply, plus a host, port and network address set separately. CscInfoProcessor fills
 * it attribute by attribute through the setters, so any field the reply lacks stays null, and the
 * port stays 0 until setHost is called. It implements the DeviceInfo interface of the parent
 * package, which shares its simple name and is therefore written out in full.
 */
package com.cydavik.protocol.csc.spi;

import java.net.InetAddress;

public class DeviceInfo implements com.cydavik.protocol.csc.DeviceInfo {
	/**
	 * Type and product-code values that isKsxG2Device compares against.
	 */
	private static final String KSX2_DEVICE_TYPE = "Dominion_KSX2";
	private static final String AE1_KSX2_DEVICE_TYPE = "AE1";
	private static final String AE2_KSX2_DEVICE_TYPE = "AE2";

    protected String m_Name = null;
    protected String m_Model = null;
    protected String m_Type = null;
    protected String m_ClusterId = null;
    protected String m_ProductName = null;
    protected String m_Version = null;
    protected String m_Host = null;
    protected InetAddress m_InetAddress = null;
    protected int m_Port = 0;
    protected String m_SerialNumber = null;
    protected String m_ProductCode = null;
    protected String m_TLSVersion = null;
    protected String m_Encryption = null;
    
	public DeviceInfo() {
		// Blank DeviceInfo
	}

	/**
	 * Sets only the five descriptive fields; the rest keep their defaults of null, and the port
	 * stays 0.
	 */
	public DeviceInfo(String Name, String Type, String Model, String ClusterId, String Version) {
		m_Name = Name;
		m_Model = Model;
		m_Type = Type;
		m_ClusterId = ClusterId;
		m_Version = Version;
	}

	public String getClusterId() {
		return m_ClusterId;
	}

	public String getModel() {
		return m_Model;
	}

	public String getName() {
		return m_Name;
	}

	public String getType() {
		return m_Type;
	}

	public String getVersion() {
		return m_Version;
	}

	/**
	 * @param ClusterId The ClusterId to set.
	 */
	public void setClusterId(String ClusterId) {
		m_ClusterId = ClusterId;
	}

	/**
	 * @param Model The Model to set.
	 */
	public void setModel(String Model) {
		m_Model = Model;
	}

	/**
	 * @param Name The Name to set.
	 */
	public void setName(String Name) {
		m_Name = Name;
	}

	/**
	 * @param Type The Type to set.
	 */
	public void setType(String Type) {
		m_Type = Type;
	}

	/**
	 * @param Version The Version to set.
	 */
	public void setVersion(String Version) {
		m_Version = Version;
	}

	public String getHost() {
		return m_Host;
	}

	/**
	 * Host and port are set together here; no other method sets the port.
	 */
	public void setHost(String host, int port) {
		m_Host = host;
		m_Port = port;
	}

	public int getPort() {
		return m_Port;
	}

	public String getProductName() {
		return m_ProductName;
	}

	/**
	 * @param productName The Product Name to set.
	 */
	public void setProductName(String productName) {
		m_ProductName = productName;
	}

	public InetAddress getInetAddress() {
		return m_InetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		m_InetAddress = inetAddress;
	}
	
	public String getProductCode() {
		return m_ProductCode;
	}
	
	public void setProductCode(String productCode) {
		m_ProductCode = productCode;
	}
	
	public String getSerialNumber() {
		return m_SerialNumber;
	}
	
	public void setSerialNumber(String serialNumber) {
		m_SerialNumber = serialNumber;
	}
	
	public String getTLSVersion() {
		return m_TLSVersion;
	}

	public void setTLSVersion(String version) {
		m_TLSVersion = version;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Lists the main fields one per line between rule lines; the TLS version and encryption
		// are not included.
		StringBuffer sb = new StringBuffer("\n---------- Device Info -------------");
		sb.append("\n\tName: " + m_Name);
		sb.append("\n\tType: " + m_Type);
		sb.append("\n\tModel: " + m_Model);
		sb.append("\n\tVersion: " + m_Version);
		sb.append("\n\tClusterID: " + m_ClusterId);
		sb.append("\n\tProductName: " + m_ProductName);
		sb.append("\n\tHost: " + m_Host);
		sb.append("\n\tInetAddress: " + m_InetAddress);
		sb.append("\n\tPort: " + m_Port);
		sb.append("\n\tSerialNo: " + m_SerialNumber);
		sb.append("\n\tProductCode: " + m_ProductCode);
		sb.append("\n------------------------------------");
		return sb.toString();
	}

	public boolean isKsxG2Device() {
		// The constants sit on the left of equals, so a null type or product code gives false
		// instead of throwing; true needs the KSX2 type and a product code of AE1 or AE2.
		return KSX2_DEVICE_TYPE.equals(getType()) && (AE1_KSX2_DEVICE_TYPE.equals(getProductCode())||AE2_KSX2_DEVICE_TYPE.equals(getProductCode()));
	}
	
	public String getEncryption() {
		return m_Encryption;
	}

	/**
	 * CscInfoProcessor sets this from each Protocol element's preferred encryption, so it reflects
	 * the last Protocol parsed.
	 */
	public void setEncryption(String encryption) {
		m_Encryption = encryption;
	}
}
