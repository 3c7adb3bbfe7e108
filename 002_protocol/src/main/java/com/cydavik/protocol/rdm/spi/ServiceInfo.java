/*
 * Describes a service by name, description and client version. The server version and
 * implementation class are set afterwards by the service's getInfo. The class lets newInstance
 * create a fresh Service by reflection.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.Logger;

public class ServiceInfo implements com.cydavik.protocol.rdm.ServiceInfo
{  
   private static final Logger log = Logger.getLogger(ServiceInfo.class.getName());

   protected int m_MajorVersion = -1;
   protected int m_MinorVersion = -1;
   protected String m_Name = null;
   protected String m_Description = null;

   /**
    * Stay -1 until setServerVersion is called.
    */
   protected int m_SrvMajorVersion = -1;
   protected int m_SrvMinorVersion = -1;

   /**
    * Must be a Service subclass, since newInstance casts to Service.
    */
   protected Class m_ServiceClass = null;

   public ServiceInfo(String name,
         String description,
         int majver,
         int minver)
   {
      m_Name = name;
      m_Description = description;
      m_MajorVersion = majver;
      m_MinorVersion = minver;
   }   

   public int getClientMajorVersion() {
      return m_MajorVersion;
   }

   public int getClientMinorVersion() {
      return m_MinorVersion;
   }

   public String getDescription() {
      return m_Description;
   }

   public String getName() {
      return m_Name;
   }

   public int getServerMajorVersion() {
      return m_SrvMajorVersion;
   }

   public int getServerMinorVersion() {
      return m_SrvMinorVersion;
   }

   protected void setServerVersion(int major, int minor) {
      m_SrvMajorVersion = major;
      m_SrvMinorVersion = minor;
   }

   protected void setClass(Class serviceclass) {
      m_ServiceClass = serviceclass;
   }

   /**
    * Needs a no-argument constructor that reflection can reach. Returns null when no class was set
    * or when instantiation fails, after logging the cause.
    */
   protected Service newInstance() {
      if (m_ServiceClass != null) {
         try {
            return (Service)m_ServiceClass.newInstance();
         }
         catch (Exception e) {
            log.error("Unable to create new service instance!", e);
         }
      }
      return null;
   }
}
