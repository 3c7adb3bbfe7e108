/*
 * Holds the properties of one device as plain mutable fields behind the public DeviceInfo
 * interface. CscInfoProcessor fills type, model, version, product name and code, serial number,
 * name and cluster id from a CSC_Info reply, and may set the TLS version from a protocol entry.
 * Host, port and address are set separately through setHost and setInetAddress. toString dumps
 * every field except the TLS version, and isKsxG2Device classifies the device by type and product
 * code.
 */
package com.cydavik.protocol.csc.spi;

import java.net.InetAddress;

public class DeviceInfo implements com.cydavik.protocol.csc.DeviceInfo {
	protected String		m_Name			= null;
	protected String		m_Model			= null;
	protected String		m_Type			= null;
	protected String		m_ClusterId		= null;
	protected String		m_ProductName	= null;
	protected String		m_Version		= null;
	protected String		m_Host			= null;
	protected InetAddress	m_InetAddress	= null;
	/**
	 * Zero until setHost supplies a port.
	 */
	protected int			m_Port			= 0;
	protected String		m_SerialNumber	= null;
	protected String		m_ProductCode	= null;
	/**
	 * CscInfoProcessor sets this from a protocol entry with id RDM, SSL as preferred encryption
	 * and RequireTLS of 1.0.
	 */
	protected String        m_TLSVersion    = null;
	
	public DeviceInfo() {
		super();
	}
	
	/**
	 * Product name and code, serial number, host, address and TLS version stay null and the port
	 * stays 0; the parameter order is name, type, model, which differs from the assignment order
	 * below.
	 */
	public DeviceInfo(String name, String type, String model, String clusterId, String version) {
		super();
		
		m_Name = name;
		m_Model = model;
		m_Type = type;
		m_ClusterId = clusterId;
		m_Version = version;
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
	
	public void setClusterId(String clusterId) {
		m_ClusterId = clusterId;
	}
	
	public void setModel(String model) {
		m_Model = model;
	}
	
	public void setName(String name) {
		m_Name = name;
	}
	
	public void setType(String type) {
		m_Type = type;
	}
	
	public void setVersion(String version) {
		m_Version = version;
	}
	
	public String getHost() {
		return m_Host;
	}
	
	public void setHost(String host, int port) {
		// Host and port are always replaced together.
		m_Host = host;
		m_Port = port;
	}
	
	public int getPort() {
		return m_Port;
	}
	
	public String getProductName() {
		return m_ProductName;
	}
	
	public void setProductName(String productName) {
		m_ProductName = productName;
	}
	
	public String toString() {
		// Null fields print as "null".
		StringBuffer buff = new StringBuffer("\n---------- Device Info -------------");
		
		buff.append("\n\tName: ").append(m_Name);
		buff.append("\n\tType: ").append(m_Type);
		buff.append("\n\tModel: ").append(m_Model);
		buff.append("\n\tVersion: ").append(m_Version);
		buff.append("\n\tClusterID: ").append(m_ClusterId);
		buff.append("\n\tProductName: ").append(m_ProductName);
		buff.append("\n\tHost: ").append(m_Host);
		buff.append("\n\tInetAddress: ").append(m_InetAddress);
		buff.append("\n\tPort: ").append(m_Port);
		buff.append("\n\tSerialNo: ").append(m_SerialNumber);
		buff.append("\n\tProductCode: ").append(m_ProductCode);
		buff.append("\n------------------------------------");
		
		return buff.toString();
	}
	
	public InetAddress getInetAddress() {
		return m_InetAddress;
	}
	
	public void setInetAddress(InetAddress address) {
		m_InetAddress = address;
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
	
	
	/**
	 * @return the TLS version
	 */
	public String getTLSVersion() {
		return m_TLSVersion;
	}

	/**
	 * @param tlsVersion the TLS version to set
	 */
	public void setTLSVersion(String tlsVersion) {
		m_TLSVersion = tlsVersion;
	}


	public boolean isKsxG2Device() {
		// Comparisons here are exact and case-sensitive, unlike the case-insensitive tag and
		// attribute lookups that filled the fields. The type must equal the literal, and the
		// product code must be AE1 or AE2; a null type or code gives false.
		if ("Dominion_KSX2".equals(getType()) && ("AE1".equals(getProductCode()) || "AE2".equals(getProductCode()))) {
			return true;
		}
		return false;
	}

}
