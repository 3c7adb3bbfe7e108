/*
 * Holds the state of one session: id, key, remote address and port, plus device info attached
 * later through setDeviceInfo. Subclasses or code in the same package can replace the id and key,
 * while the address and port have public setters.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.csc.DeviceInfo;

import java.net.InetAddress;
import java.security.Key;

public class Session implements com.cydavik.protocol.rdm.Session
{
   protected String m_SessionId = null;
   protected Key m_SessionKey = null;

   /**
    * Starts false and has no setter in this class, so isClosed reports false unless a subclass or
    * code in the same package changes it.
    */
   protected boolean m_IsClosed = false;

   protected DeviceInfo m_DeviceInfo = null;
   
   protected InetAddress m_InetAddress = null;
   protected int m_Port = -1;
   
   /**
    * Private, so a Session can only be built with its identifying values.
    */
   private Session() { }

   public Session(String id,
         Key sessionkey,
         InetAddress inetaddress,
         int port) {
      m_SessionId = id;
      m_SessionKey = sessionkey;
      m_InetAddress = inetaddress;
      m_Port = port;
   }

   public String getId() {
      return m_SessionId;
   }

   protected void setId(String sessionid) {
      m_SessionId = sessionid;
   }

   public Key getKey() {
      return m_SessionKey;
   }

   protected void setKey(Key sessionkey) {
      m_SessionKey = sessionkey;
   }

   public boolean isClosed() {
      return m_IsClosed;
   }
   
   public DeviceInfo getDeviceInfo() {
      return m_DeviceInfo;
   }
   
   protected void setDeviceInfo(DeviceInfo deviceinfo) {
      m_DeviceInfo = deviceinfo;
   }
   
   public InetAddress getInetAddress() {
      return m_InetAddress;
   }
   
   public int getPort() {
      return m_Port;
   }
   
   public void setInetAddress(InetAddress inetAddress) {
      this.m_InetAddress = inetAddress;
   }

   public void setPort(int port) {
      this.m_Port = port;
   }
   
}
