package com.cydavik.protocol.csc;

import com.cydavik.protocol.util.StringEnumeration;

/**
 * Cydavik CSC protocol info interface.
 *
 */
public interface ProtocolInfo
{    
    /**
     * Gets the id of the protocol.
     * 
     * @return Id of the protocol
     */
    public String getId();
    
    /**
     * Gets the version of the protocol.
     * 
     * @return Version of the protocol
     */
    public String getVersion();

    /**
     * Gets the minimal supported version of the protocol.
     * 
     * @return Minimal supported version of the protocol
     */
    public String getMinimalVersion();

    /**
     * Returns <code>true</code> if CSC encrytion encryption is supported,
     * otherwise <code>false</code>.
     * 
     * @param encryption The encryption to check for
     * @return <code>true</code> if the given encryption is supported by the protocol.
     */
    public boolean isEncryptionSupported(String encryption);

    /**
     * Gets the supported CSC encryption types.
     * @return The supported encryption types by this protocol
     */
    public StringEnumeration getSupportedEncryptions();
    
    /**
     * Returns <code>true</code> if CSC compression is supported,
     * otherwise <code>false</code>.
     * 
     * @return <code>true</code> if CSC compression is supported
     */
    public boolean isCompressionSupported(String compression);
    
    /**
     * Gets the supported CSC compression types.
     * @return The supported compression types by this protocol
     */
    public StringEnumeration getSupportedCompressions();
    
    /**
     * Returns <code>true</code> if CSC authentification is supported,
     * otherwise <code>false</code>.
     * 
     * @param auth The authentification to check for.
     * @return <code>true</code> if the given authentification is supported by the protocol.
     */
    public boolean isAuthSupported(String auth);
    
    /**
     * Gets the supported CSC authentification types.
     * @return The supported authentification types by this protocol
     */
    public StringEnumeration getSupportedAuths();
}
