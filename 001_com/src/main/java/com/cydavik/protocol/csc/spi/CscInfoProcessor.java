/*
 * Turns a CSC_Info reply into a DeviceInfo and a list of the protocols the device offers. The
 * state stack tracks nesting, and the root must be CSC_Info. Its Device element fills the device
 * attributes, with Name and ClusterID children supplying text, and each Protocol element becomes a
 * ProtocolInfo registered on the connection at once. endCommand hands the collected DeviceInfo to
 * the connection; it is null if the reply had no Device element and no qualifying Protocol
 * element.
 */
package com.cydavik.protocol.csc.spi;

import org.xml.sax.Attributes;

public class CscInfoProcessor extends CscCommandProcessor {
	protected static final int	STATE_ERROR		= -1;
	
	protected static final int	STATE_BEGIN		= 0;
	protected static final int	STATE_INFO		= 1;
	protected static final int	STATE_DEVICE	= 2;
	protected static final int	STATE_NAME		= 3;
	protected static final int	STATE_CLUSTERID	= 4;
	protected static final int	STATE_PROTOCOL	= 5;
	
	protected static final int	STATE_UNKNOWN	= 666;
	
	protected DeviceInfo		m_DeviceInfo	= null;
	
	public void startCommand() {
		m_Stack.empty();
		// Drops the previous reply's device so each CSC_Info starts from nothing.
		m_DeviceInfo = null;
		pushState(STATE_BEGIN);
	}
	
	public void endCommand() {
		getConnection().setDeviceInfo(m_DeviceInfo);
	}
	
	public void startElement(String qName, Attributes atts) {
		switch (getState()) {
			// A root other than CSC_Info leaves STATE_ERROR on the stack, and every element under
			// it is then marked unknown and ignored.
			case STATE_BEGIN:
				if ("CSC_Info".equalsIgnoreCase(qName)) {
					pushState(STATE_INFO);
				} else {
					pushState(STATE_ERROR);
				}
				break;
			
			case STATE_INFO:
				if ("Device".equalsIgnoreCase(qName)) {
					// Reuses an object that an earlier Protocol element may have created, so the
					// TLS version it set survives; a second Device element overwrites the same
					// fields.
					if (m_DeviceInfo == null) {
						m_DeviceInfo = new DeviceInfo();
					}
					m_DeviceInfo.setType(getSafeAttribute("Type", atts));
					m_DeviceInfo.setModel(getSafeAttribute("Model", atts));
					m_DeviceInfo.setVersion(getSafeAttribute("Version", atts));
					m_DeviceInfo.setProductName(getSafeAttribute("ProductName", atts));
					m_DeviceInfo.setProductCode(getSafeAttribute("ProductCode", atts));
					m_DeviceInfo.setSerialNumber(getSafeAttribute("SerialNo", atts));
					pushState(STATE_DEVICE);
				} else if ("Protocol".equalsIgnoreCase(qName)) {
					// Lookups are case-insensitive and absent attributes give null; SerialNo,
					// Encrypt and RequireTLS feed setters with different names.
					ProtocolInfo pInfo = new ProtocolInfo(getSafeAttribute("id", atts),
							getSafeAttribute("Version", atts),
							getSafeAttribute("OldestVersion", atts));
					pInfo.setSupportedAuths(getSafeAttribute("Auth", atts));
					pInfo.setSupportedCompressions(getSafeAttribute("Compression", atts));
					pInfo.setSupportedEncryptions(getSafeAttribute("Encrypt", atts));
                    pInfo.setTLSVersion(getSafeAttribute("RequireTLS", atts));
					getConnection().addSupportedProtocol(pInfo);
					
					// for an RDM protocol over SSL requiring TLS 1.0,
					// keep the TLS version on the device
        			if ("RDM".equalsIgnoreCase(pInfo.getId()) &&
        					"SSL".equalsIgnoreCase(pInfo
        							.getPrefferedEncryption()) &&
        							"1.0".equalsIgnoreCase(pInfo.getTLSVersion())) {
						if (m_DeviceInfo == null) {
							m_DeviceInfo = new DeviceInfo();
						}
						m_DeviceInfo.setTLSVersion(pInfo.getTLSVersion());
					} 

					pushState(STATE_PROTOCOL);
				} else {
					pushState(STATE_UNKNOWN);
				}
				break;
			
			// Name and ClusterID are reached only under a Device element, which always created
			// m_DeviceInfo, so characters can use it without a null check.
			case STATE_DEVICE:
				if ("Name".equalsIgnoreCase(qName)) {
					pushState(STATE_NAME);
				} else if ("ClusterID".equalsIgnoreCase(qName)) {
					pushState(STATE_CLUSTERID);
				} else {
					pushState(STATE_UNKNOWN);
				}
				break;
			
			default:
				pushState(STATE_UNKNOWN);
				break;
		}
	}
	
	public void endElement(String qName) {
		popState();
	}
	
	public void characters(String sData) {
		// Text outside Name and ClusterID is ignored.
		switch (getState()) {
			case STATE_NAME:
				m_DeviceInfo.setName(sData.trim());
				break;
			
			case STATE_CLUSTERID:
				m_DeviceInfo.setClusterId(sData.trim());
				break;
		}
	}
}
