/*
 * Holds the values returned by a port-selection exchange: session and key strings, port identity,
 * the logged-in user's details, the encryption method with four byte arrays of key sources, and a
 * banner. SXPInitHelper.parseSXPInit fills it through the setters; an element absent from the
 * response leaves its field null or 0, except banner, which that parser always sets. Only
 * getUserInfo derives anything, bundling the three user fields into a fresh UserInfo on each call.
 */
package com.cydavik.protocol.sxp.spi;

import com.cydavik.protocol.sxp.UserInfo;

class SXPInit {
    private String session;
    private String key;
    /**
     * Parsed from the Port element's Index child; a non-numeric value fails in the parser before
     * this is set.
     */
    private int portIndex;
    private int SXPPort;
    private String portId;
    private String portName;
    private String portEmulatioType;

    private String userLogin;
    private String userFullName;
    private String userType;

    private String encryptionMethod;
    /**
     * The four key-source arrays are set together by fillRC4Keys as 16-byte arrays, or stay null
     * when the response has no RC4 element.
     */
    private byte[] consoleEncryptSource;
    private byte[] consoleDecryptSource;
    private byte[] commandEncryptSource;
    private byte[] commandDecryptSource;

    /**
     * Non-null after parseSXPInit, which substitutes an empty Banner when none was sent.
     */
    private Banner banner;
    /**
     * The byte-array accessors store and return the array reference itself, so changes made
     * through it are seen by every holder.
     */
    public byte[] getCommandDecryptSource() {
        return commandDecryptSource;
    }
    public void setCommandDecryptSource(byte[] commandDecryptSource) {
        this.commandDecryptSource = commandDecryptSource;
    }
    public byte[] getCommandEncryptSource() {
        return commandEncryptSource;
    }
    public void setCommandEncryptSource(byte[] commandEncryptSource) {
        this.commandEncryptSource = commandEncryptSource;
    }
    public byte[] getConsoleDecryptSource() {
        return consoleDecryptSource;
    }
    public void setConsoleDecryptSource(byte[] consoleDecryptSource) {
        this.consoleDecryptSource = consoleDecryptSource;
    }
    public byte[] getConsoleEncryptSource() {
        return consoleEncryptSource;
    }
    public void setConsoleEncryptSource(byte[] consoleEncryptSource) {
        this.consoleEncryptSource = consoleEncryptSource;
    }
    public String getEncryptionMethod() {
        return encryptionMethod;
    }
    public void setEncryptionMethod(String encryptionMethod) {
        this.encryptionMethod = encryptionMethod;
    }
    public String getPortId() {
        return portId;
    }
    public void setPortId(String portId) {
        this.portId = portId;
    }
    public int getPortIndex() {
        return portIndex;
    }
    public void setPortIndex(int portIndex) {
        this.portIndex = portIndex;
    }
    public String getPortName() {
        return portName;
    }
    public void setPortName(String portName) {
        this.portName = portName;
    }
    public String getSession() {
        return session;
    }
    public void setSession(String session) {
        this.session = session;
    }
    public String getUserFullName() {
        return userFullName;
    }
    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }
    public String getUserLogin() {
        return userLogin;
    }
    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }
    public int getSXPPort() {
        return SXPPort;
    }
    public void setSXPPort(int port) {
        SXPPort = port;
    }
    public String getUserType() {
        return userType;
    }
    public void setUserType(String userType) {
        this.userType = userType;
    }
    /**
     * Builds a new UserInfo on each call from the current login, full name and type, so later
     * setter calls affect only results obtained afterwards.
     */
    public UserInfo getUserInfo() {
        return new UserInfo(this.userLogin, this.userFullName, this.userType);
    }
    public String getPortEmulatioType() {
        return portEmulatioType;
    }
    public void setPortEmulatioType(String portEmulatioType) {
        this.portEmulatioType = portEmulatioType;
    }
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public Banner getBanner() {
        return banner;
    }
    public void setBanner(Banner banner) {
        this.banner = banner;
    }    
}
