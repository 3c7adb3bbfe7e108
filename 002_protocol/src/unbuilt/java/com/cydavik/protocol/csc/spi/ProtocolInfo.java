/*
 * Holds what a device advertises for one protocol: id, version, minimal version, an optional TLS
 * version, and three name tables for authentication, encryption and compression. Each table maps a
 * lowercased name to the name as the device spelled it. A setter fills each table by splitting a
 * whitespace-separated list, and the first name it sees becomes the preferred one. The
 * isXSupported checks lowercase their argument, while the getSupportedX(String) lookups use the
 * key as passed.
 */
package com.cydavik.protocol.csc.spi;

import com.cydavik.protocol.util.StringEnumeration;
import com.cydavik.protocol.util.spi.StringEnumerationImpl;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class ProtocolInfo implements com.cydavik.protocol.csc.ProtocolInfo
{
	protected String m_Id	= null;
	protected String m_Version	= null;
	protected String m_MinimalVersion = null;
	
	/**
	 * Keys are lowercased names and values the original spelling; m_Encryptions and m_Compressions
	 * use the same layout.
	 */
	protected Hashtable m_Auths	= new Hashtable();
	/**
	 * First name seen by setSupportedAuths; stays null until a non-empty list has been set.
	 */
	protected String m_PreAuth  	= null;
	
	protected Hashtable m_Encryptions  	= new Hashtable();
	protected String m_PreEncryption	= null;
	
	protected Hashtable m_Compressions = new Hashtable();
	protected String m_PreCompression = null;
	
	/**
	 * Kept apart from the parsed tables and not included in toString.
	 */
	protected String m_TLSVersion      = null;
	
	public ProtocolInfo(String id, String version, String minimalVersion){
		m_Id = id;
		m_Version = version;
		m_MinimalVersion = minimalVersion;
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer("ProtocolInfo[ id='");
		sb.append(m_Id);
		sb.append("' Ver="); sb.append(m_Version);
		sb.append(" MinVer="); sb.append(m_MinimalVersion);
		
		sb.append(" Auths="); sb.append(m_Auths.toString());
      	sb.append(" PrefAuth="); sb.append(m_PreAuth);
      	sb.append(" Encrypts="); sb.append(m_Encryptions.toString());
      	sb.append(" PrefEncrypt="); sb.append(m_PreEncryption);
      	sb.append(" Compr="); sb.append(m_Compressions);
      	sb.append(" PrefCompr="); sb.append(m_PreCompression);

		sb.append(" ]");
		return sb.toString();
	}

	//----------------------------------------------------------------------------------------------
	// com.cydavik.protocol.csc.ProtocolInfo
	//----------------------------------------------------------------------------------------------
	public String getId(){		
    	return m_Id;
  	}

	public String getMinimalVersion(){
		return m_MinimalVersion;
	}

	public StringEnumeration getSupportedAuths(){
		// Enumerates the original spellings in Hashtable order, not the order the device listed
		// them.
		return new StringEnumerationImpl(m_Auths.elements());
	}
	
	public String getSupportedAuth(String auth){
		// The argument is used as the key unchanged, so only a lowercase name matches: after the
		// list "PAP CHAP", getSupportedAuth("pap") returns "PAP".
		return (String)m_Auths.get(auth);
	}
	
	public String getPrefferedAuth(){
    	return m_PreAuth;
  	}
  	
  	protected void setSupportedAuths(String authsSequence){
		// Only the table is cleared; m_PreAuth is kept, so a later call leaves the preferred name
		// from the first non-empty list.
		m_Auths.clear();
		StringTokenizer st = new StringTokenizer(authsSequence);
    	while(st.hasMoreTokens()){
    		String auth = st.nextToken();
    		if(m_PreAuth == null) m_PreAuth = auth;
    		// Names that differ only in case share one key and the later spelling wins: "CHAP
    		// chap" stores chap mapped to chap but prefers CHAP.
    		m_Auths.put(auth.toLowerCase(), auth);
    	}
	}
	
	public StringEnumeration getSupportedCompressions(){
		return new StringEnumerationImpl(m_Compressions.elements());
	}
	
	public String getSupportedCompression(String compression){
		return (String)m_Compressions.get(compression);
	}
	
	public String getPrefferedCompression(){
    	return m_PreCompression;
  	}
  	
  	/**
  	 * Same parsing and preferred-name rule as setSupportedAuths.
  	 */
  	protected void setSupportedCompressions(String compressionsSequence){
		m_Compressions.clear();
		StringTokenizer st = new StringTokenizer(compressionsSequence);
    	while(st.hasMoreTokens()){
    		String comp = st.nextToken();
    		if(m_PreCompression == null) m_PreCompression = comp;
    		m_Compressions.put(comp.toLowerCase(), comp);
    	}
	}
	
	public StringEnumeration getSupportedEncryptions(){
		return new StringEnumerationImpl(m_Encryptions.elements());
	}
	
	public String getSupportedEncryption(String encryption){
		return (String)m_Encryptions.get(encryption);
	}
	
	public String getPrefferedEncryption(){
    	return m_PreEncryption;
  	}
  	
  	/**
  	 * Same parsing and preferred-name rule as setSupportedAuths.
  	 */
  	protected void setSupportedEncryptions(String encryptionsSequence){
		m_Encryptions.clear();
		StringTokenizer st = new StringTokenizer(encryptionsSequence);
    	while(st.hasMoreTokens()){
    		String encryption = st.nextToken();
    		if(m_PreEncryption == null) m_PreEncryption = encryption;
    		m_Encryptions.put(encryption.toLowerCase(), encryption);
    	}
	}
  	
  	public String getVersion(){
  		return m_Version;	
  	}
  	
  	public boolean isAuthSupported(String auth){
  		// Lowercasing here makes the check case-insensitive; a null argument throws
  		// NullPointerException.
  		return m_Auths.containsKey((auth.toLowerCase()));
  	}

	public boolean isCompressionSupported(String compression){
		return m_Compressions.containsKey((compression.toLowerCase()));
	}
	
	public boolean isEncryptionSupported(String encryption){
		return m_Encryptions.containsKey((encryption.toLowerCase()));
	}
	
	public String getTLSVersion(){
  		return m_TLSVersion;	
  	}
  	
  	public void setTLSVersion(String version){
  		m_TLSVersion = version;	
  	}
  	
  	
}
