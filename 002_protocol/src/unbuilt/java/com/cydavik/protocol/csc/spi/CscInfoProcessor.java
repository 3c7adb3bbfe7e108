/*
 * Parses the reply to an information request: a CSC_Info root holding a Device element with Name
 * and ClusterID children, and Protocol elements. Device attributes and child text fill a new
 * DeviceInfo, and each Protocol element becomes a ProtocolInfo added to the connection. endCommand
 * hands the DeviceInfo to the connection once the document ends. The state stack mirrors element
 * nesting, so getState names the element that encloses the current event.
 */
package com.cydavik.protocol.csc.spi;

import org.xml.sax.Attributes;

public class CscInfoProcessor extends CscCommandProcessor {

	/* CSC_Info states */
	protected static final int STATE_ERROR = -1;
	protected static final int STATE_BEGIN = 0;
	protected static final int STATE_INFO = 1;
	protected static final int STATE_DEVICE = 2;
	protected static final int STATE_NAME = 3;
	protected static final int STATE_CLUSTERID = 4;
	protected static final int STATE_PROTOCOL = 5;
	protected static final int STATE_UNKNOWN = 666;

	protected DeviceInfo m_DeviceInfo = null;
	
	public void characters(String characters) {
		switch (getState()) {
		// Only text inside Name or ClusterID is kept, trimmed; text anywhere else is ignored.
		case STATE_NAME:
			m_DeviceInfo.setName(characters.trim());
			break;
			
		case STATE_CLUSTERID:
			m_DeviceInfo.setClusterId(characters.trim());
			break;
			
		default:
			break;
		}
	}

	public void endCommand() {
		// Runs at the end of the document and gives the connection whatever DeviceInfo was built,
		// which is still null if this processor never parsed a Device element.
		getConnection().setDeviceInfo(m_DeviceInfo);
	}

	public void startCommand() {
		m_Stack.empty();
		pushState(STATE_BEGIN);
	}

	public void startElement(String qName, Attributes atts) {
	    switch (getState()) {
		    case STATE_BEGIN:
				if ("CSC_Info".equalsIgnoreCase(qName)) {
		       		pushState(STATE_INFO);
				} else {
	        		// A root other than CSC_Info pushes the error state; no case handles that
	        		// state, so all children fall to unknown and nothing is read.
	        		pushState(STATE_ERROR);
				}
	       		break;
	            
			case STATE_INFO:
				if ("Device".equalsIgnoreCase(qName)) {
					m_DeviceInfo = new DeviceInfo();
					m_DeviceInfo.setType(getSafeAttribute("Type", atts));
					m_DeviceInfo.setModel(getSafeAttribute("Model", atts));
					m_DeviceInfo.setVersion(getSafeAttribute("Version", atts));
					m_DeviceInfo.setProductName(getSafeAttribute("ProductName", atts));
					m_DeviceInfo.setProductCode(getSafeAttribute("ProductCode", atts));
					m_DeviceInfo.setSerialNumber(getSafeAttribute("SerialNo", atts));
		        	pushState(STATE_DEVICE);
				} else if ("Protocol".equalsIgnoreCase(qName)) {
					// This branch reads and updates m_DeviceInfo, so a Device element must come
					// before any Protocol element in the reply.
					ProtocolInfo pi = new ProtocolInfo(getSafeAttribute("id", atts), getSafeAttribute("Version", atts), getSafeAttribute("OldestVersion", atts));
					pi.setSupportedAuths(getSafeAttribute("Auth", atts));
					pi.setSupportedCompressions(getSafeAttribute("Compression", atts));
					pi.setSupportedEncryptions(getSafeAttribute("Encrypt", atts));
					pi.setTLSVersion(getSafeAttribute("RequireTLS", atts));
					getConnection().addSupportedProtocol(pi);
					// The TLS version is copied to the device only for an RDM protocol whose
					// preferred encryption is SSL and whose RequireTLS is 1.0; encryption is
					// copied for every Protocol element, so the last one wins.
					if ("RDM".equalsIgnoreCase(pi.getId()) && "SSL".equalsIgnoreCase(pi.getPrefferedEncryption()) && "1.0".equalsIgnoreCase(pi.getTLSVersion())) {
						m_DeviceInfo.setTLSVersion(pi.getTLSVersion());
					}
					m_DeviceInfo.setEncryption(pi.getPrefferedEncryption());
		        	pushState(STATE_PROTOCOL);
		     	} else {
	        		pushState(STATE_UNKNOWN);
		     	}
				break;
				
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

}
