/*
 * Base for request/response services: subclasses build TreeNode commands, send them through
 * getConnection, and decode replies with getErrorCode and the throw helpers. The connection is
 * shared mutable state guarded by synchronized methods. isClosed drops it once the underlying
 * connection reports closed, after which getConnection throws fatal R0010. getErrorCode(TreeNode)
 * uses the name from m_ServiceInfo, so setInfo must have been called first.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.rdm.RdmFatalException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;

public abstract class Service implements com.cydavik.protocol.rdm.Service
{  
   private static final Logger log = Logger.getLogger(Service.class.getName());

   /**
    * Negative sentinels returned by getErrorCode: the first for an unparseable or zero error code,
    * the second for a missing reply.
    */
   public static final int ERROR_UNKNOWN = -10000;
   public static final int ERROR_NULL = -10001;
   
   protected static final String CMD_ERROR = "Error";
   
   protected Connection m_Connection = null;
   protected com.cydavik.protocol.rdm.ServiceInfo m_ServiceInfo = null;
   
   /**
    * Leaves m_Connection null, so isClosed reports true until connect is called.
    */
   protected Service() {
   }
   
   protected Service(Connection connection) {
      connect(connection);
   }

   protected void connect(Connection connection) {
      m_Connection = connection;
   }

   protected synchronized Connection getConnection() throws IOException, RdmException {
      if (isClosed()) {
         log.debug("Connection is closed!");
         
         throwRdmFatalException("R0010");
      }
      
      return m_Connection;
   }

   protected synchronized NotifyConnection getNotifyConnection() throws IOException, RdmException {
      if (isClosed()) {
         log.debug("Connection is closed!");
         
         throwRdmFatalException("R0010");
      }
      
      return m_Connection.getNotifyConnection();
   }

   protected abstract ServiceInfo getInfo(Connection connection);   

   /**
    * Only drops the reference; the Connection object itself is not closed here, and later calls
    * fail with R0010.
    */
   @Override
   public synchronized void close() throws IOException, RdmException {
      m_Connection = null;
   }

   @Override
   public com.cydavik.protocol.rdm.ServiceInfo getInfo() {
      return m_ServiceInfo;
   }
   
   protected void setInfo(com.cydavik.protocol.rdm.ServiceInfo serviceInfo){
	   m_ServiceInfo = serviceInfo;
   }

   /**
    * Also clears m_Connection when the underlying connection reports closed, so every later check
    * returns true without asking that connection again.
    */
   @Override
   public synchronized boolean isClosed() throws IOException, RdmException {
      if (m_Connection == null) {
         return true;
      }
      else {
         if (m_Connection.isClosed()) {
            m_Connection = null;
            return true;
         }
      }
      return false;
   }
   
   /**
    * Looks for an Error node at most one level below an optional service root. The root is skipped
    * if it is named after serviceName; then either that node or its first child must be named
    * Error, and missing children mean success (0). Example with serviceName Power: Power
    * containing Error "7" gives 7, and Power with no child gives 0. Error "0" or "abc" gives
    * ERROR_UNKNOWN, so an Error node never reads as success.
    */
   protected int getErrorCode(TreeNode result, String serviceName) {
      if (result == null) {
         return ERROR_NULL;
      }

      if (serviceName.equalsIgnoreCase(result.getName())) {
         result = result.getFirstChild();
         if (result == null) {
            //No error code returned - Command successful
            return 0;
         }
      }
      
      if (CMD_ERROR.equalsIgnoreCase(result.getName())) {
         int error;
         
         try {
            error = Integer.parseInt(result.getText());
         }
         catch (Exception ex) {
            log.error("Unable to get Error Code", ex);
            return ERROR_UNKNOWN;
         }
         
         if (error == 0) {
            return ERROR_UNKNOWN;
         }
         
         return error;
      }
      else {
         // no error node found, check the first child
         result = result.getFirstChild();
         
         if (result == null) {
            //No error code returned - Command successful
            return 0;
         }
         
         if (CMD_ERROR.equalsIgnoreCase(result.getName())) {
            int error;
            
            try {
               error = Integer.parseInt(result.getText());
            }
            catch (Exception ex) {
               log.error("Unable to get Error Code", ex);
               return ERROR_UNKNOWN;
            }
            
            if (error == 0) {
               return ERROR_UNKNOWN;
            }
            
            return error;
         }
         else {
            //No error code returned - Command successful !!
            return 0;
         }
      }
   }
   
   protected int getErrorCode(TreeNode result) {
      return getErrorCode(result, m_ServiceInfo.getName());
   }
   
   protected void throwRdmException(String errorcode) throws RdmException {
      this.throwRdmException(errorcode, null);
   }

   /**
    * Requires an open connection, since the device info comes from m_Connection; the fatal variant
    * below accepts a null connection.
    */
   protected void throwRdmException(String errorcode, Object[] args) throws RdmException {
      RdmException e = RdmException.createRDMException(errorcode, m_Connection.m_DeviceInfo, args);
      log.debug("Rdm Exception", e);
      throw e;
   }
   
   /**
    * Uses the given device info instead of the connection's.
    */
   protected void throwRdmException(String errorcode, Object[] args, DeviceInfo deviceInfo) throws RdmException {
      RdmException e = RdmException.createRDMException(errorcode, deviceInfo, args);
      log.debug("Rdm Exception", e);
      throw e;
   }
   
   protected void throwRdmFatalException(String errorcode) throws RdmException {
      this.throwRdmFatalException(errorcode, null);
   }

   protected void throwRdmFatalException(String errorcode, Object[] args) throws RdmException {
      // Fatal variants are raised when the connection may already be gone, hence the null check
      // and the logging at error level.
      RdmException e = RdmFatalException.createRDMFatalException(errorcode, (m_Connection != null ? m_Connection.m_DeviceInfo : null), args);
      log.error("Rdm Fatal Exception", e);
      throw e;
   }
}
