package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.util.StringEnumeration;
import com.cydavik.protocol.util.spi.StringEnumerationImpl;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * 	This class represents the ProtocolInfo.
 *
 */
public class ProtocolInfo implements com.cydavik.protocol.csc.ProtocolInfo {
	
	/**
	 * The protocol version fields are kept as strings; no numeric comparison is done in this
	 * class.
	 */
	protected String m_Id = null;
	protected String m_Version = null;
	protected String m_MinimalVersion = null;
	
	/**
	 * Each method map is keyed by the lower-cased name and holds the name as the device sent it,
	 * so lookups ignore case while the original spelling stays available.
	 */
	protected Hashtable m_Auths = new Hashtable();
	protected String m_PreAuth = null;
	
	protected Hashtable m_Encryptions = new Hashtable();
	protected String m_PreEncryption = null;
	
	protected Hashtable m_Compressions = new Hashtable();
	protected String m_PreCompression = null;
	protected String m_TLSVersion = null;
	
	/**
	 * 	Constructs a new ProtocolInfo Object
	 * 
	 * 	@param id Protocol Identifier
	 * 	@param version the supported version of the protocol
	 * 	@param minimalVersion the minimal reqired version of the protocol
	 */
	public ProtocolInfo(String id, String version, String minimalVersion) {
		m_Id = id;
		m_Version = version;
		m_MinimalVersion = minimalVersion;
	}
	
	/**
	 * 	Returns parameters of the ProtocolInfo as string
	 * 
	 * 	@return string
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("ProtocolInfo[ id='");
		result.append(m_Id);
		result.append("' Ver=");
		result.append(m_Version);
		result.append(" MinVer=");
		result.append(m_MinimalVersion);
		result.append(" Auths=");
		result.append(m_Auths.toString());
		result.append(" PrefAuth=");
		result.append(m_PreAuth);
		result.append(" Encrypts=");
		result.append(m_Encryptions.toString());
		result.append(" PrefEncrypt=");
		result.append(m_PreEncryption);
		result.append(" Compr=");
		result.append(m_Compressions);
		result.append(" PrefCompr=");
		result.append(m_PreCompression);
		result.append(" ]");
		return result.toString();
	}
	
	/**
	 * 	Returns the ID of the protocol
	 * 
	 * 	@return the Protocol Identifier
	 */
	public String getId() {
		return m_Id;
	}
	
	/**
	 * 	Returns the Minimal protocol version<br>
	 * 
	 * 	@return the protocol version
	 */
	public String getMinimalVersion() {
		return m_MinimalVersion;
	}
	
	/**
	 * 	Returns the authentication methods supported
	 * 
	 * 	@return enumeration of strings
	 */
	public StringEnumeration getSupportedAuths() {
		// Hashtable enumeration order is unspecified, so callers should use getPrefferedAuth
		// rather than the first enumerated element.
		return new StringEnumerationImpl(m_Auths.elements());
	}
	
	/**
	 * 	Returns the original Authentication Method name
	 * 
	 * 	@param authNameLowerCase the lower case version of the authentication method
	 * 
	 * 	@return string
	 */
	public String getSupportedAuth(String authNameLowerCase) {
		// Expects an already lower-cased key; a mixed-case argument returns null even when the
		// method is supported.
		return (String)m_Auths.get(authNameLowerCase);
	}
	
	/**
	 * 	Returns the preferred Authentication Method
	 * 
	 * 	@return string
	 */
	public String getPrefferedAuth() {
		return m_PreAuth;
	}
	
	/**
	 * 	Sets the supported Authentication methods
	 * 
	 * 	@param auths whitespace separated string with authentication methods
	 */
	protected void setSupportedAuths(String auths) {
		// Clears the map but not m_PreAuth, so on a second call the preferred method stays the
		// first token from the earliest call that had tokens, even if that method is no longer
		// listed.
		m_Auths.clear();
		StringTokenizer st = new StringTokenizer(auths);
		while (st.hasMoreTokens()) {
			String authName = st.nextToken();
			//First AuthMethod is preferred Auth
			if (m_PreAuth==null) {
				m_PreAuth = authName;
			}
			// Duplicate names that differ only in case collapse into one entry, and the spelling
			// seen last is kept.
			m_Auths.put(authName.toLowerCase(),authName);
		}
	}
	
	/**
	 * 	Returns the compressions methods supported 
	 * 
	 * 	@return enumeration of strings
	 */
	public StringEnumeration getSupportedCompressions() {
		return new StringEnumerationImpl(m_Compressions.elements());
	}
	
	/**
	 * 	Returns the original Compression Method name
	 * 
	 * 	@param compNameLowerCase the lower case version of the compression method
	 * 
	 * 	@return string
	 */
	public String getSupportedCompression(String compNameLowerCase) {
		return (String)m_Compressions.get(compNameLowerCase);
	}
	
	/**
	 * 	Returns the preferred Compression Method
	 * 
	 * 	@return string
	 */
	public String getPrefferedCompression() {
		return m_PreCompression;
	}
	
	/**
	 * 	Sets the supported Compression methods
	 * 
	 * 	@param compressions whitespace separated string with compression methods
	 */
	protected void setSupportedCompressions(String compressions) {
		// As with authentications, the preferred compression survives clear() and is set only
		// once.
		m_Compressions.clear();
		StringTokenizer st = new StringTokenizer(compressions);
		while (st.hasMoreTokens()) {
			String compName = st.nextToken();
			if (m_PreCompression==null) {
				m_PreCompression = compName;
			}
			m_Compressions.put(compName.toLowerCase(),compName);
		}
	}
	
	/**
	 * 	Returns the encryption methods supported 
	 * 
	 * 	@return enumeration of strings
	 */
	public StringEnumeration getSupportedEncryptions() {
		return new StringEnumerationImpl(m_Encryptions.elements());
	}
	
	/**
	 * 	Returns the original Encryption Method name
	 * 
	 * 	@param encrNameLowerCase the lower case version of the encryption method
	 * 
	 * 	@return string
	 */
	public String getSupportedEncryption(String encrNameLowerCase) {
		return (String)m_Encryptions.get(encrNameLowerCase);
	}
	
	/**
	 * 	Returns the preferred Encryption Method
	 * 
	 * 	@return string
	 */
	public String getPrefferedEncryption() {
		return m_PreEncryption;
	}
	
	/**
	 * 	Sets the supported Encryption methods
	 * 
	 * 	@param encryptions whitespace separated string with encryption methods
	 */
	protected void setSupportedEncryptions(String encryptions) {
		// As with authentications, the preferred encryption survives clear() and is set only once.
		m_Encryptions.clear();
		StringTokenizer st = new StringTokenizer(encryptions);
		while (st.hasMoreTokens()) {
			String encrName = st.nextToken();
			if (m_PreEncryption==null) {
				m_PreEncryption = encrName;
			}
			m_Encryptions.put(encrName.toLowerCase(),encrName);
		}
	}
	
	/**
	 * 	Retrieves the supported version of the Protocol 
	 * 
	 * 	@return the protocol version
	 */
	public String getVersion() {
		return m_Version;
	}
	
	/**
	 * 	Returns if the specified Authentication method is supported 
	 * 
	 * 	@param authName the Authentication Method name
	 * 
	 * 	@return true if it is supported, otherwise false
	 */
	public boolean isAuthSupported(String authName) {
		// Lower-cases the argument, so this check ignores case; a null name throws
		// NullPointerException.
		return m_Auths.containsKey(authName.toLowerCase());
	}
	
	/**
	 * 	Returns if the specified Compression method is supported 
	 * 
	 * 	@param compName the Compression Method name
	 * 
	 * 	@return true if it is supported, otherwise false
	 */
	public boolean isCompressionSupported(String compName) {
		return m_Compressions.containsKey(compName.toLowerCase());
	}
	
	/**
	 * 	Returns if the specified Encryption method is supported 
	 * 
	 * 	@param encrName the Encryption Method name
	 * 
	 * 	@return true if it is supported, otherwise false
	 */
	public boolean isEncryptionSupported(String encrName) {
		return m_Encryptions.containsKey(encrName.toLowerCase());
	}

	/**
	 * 	Returns minimum TLS version required for secure connection
	 * 
	 * 	@return TLS version
	 */
	public String getTLSVersion() {
		return m_TLSVersion;
	}

	/**
	 *	Set minimum TLS version required for secure connection
	 * 
	 * 	@param tlsVersion TLS version
	 */
	public void setTLSVersion(String tlsVersion) {
		this.m_TLSVersion = tlsVersion;
	}
}
