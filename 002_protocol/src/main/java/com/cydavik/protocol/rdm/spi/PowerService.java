/*
 * Drives power outlets and strips. Each public method wraps one command node in a Power root,
 * sends it on the service connection, logs request and reply when debug logging is on, and reads
 * the outcome through getErrorCode. The three switching methods report failure as false.
 * powerStripStatus, associate and setPowerPort instead throw an RdmException that carries the
 * device's error code. getInfo supplies the default ServiceInfo for this service when the
 * connection has none.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.csc.spi.DeviceInfo;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;

public class PowerService extends Service implements com.cydavik.protocol.rdm.PowerService
{  
   private static final Logger log = Logger.getLogger(PowerService.class.getName());

	private static final boolean RDM_RETRIEVE_SERVICE_INFO_FROM_DEVICE = false;
	
   protected static final int SERVICE_MAJVER = 1;
   protected static final int SERVICE_MINVER = 0;
   protected static final String SERVICE_NAME = "Power";
   protected static final String SERVICE_DESC = "Power Service Ver" + SERVICE_MAJVER + "." + SERVICE_MINVER;

   protected static final String CMD_VERSION = "Version";
   protected static final String CMD_ON = "On";
   protected static final String CMD_OFF = "Off";
   protected static final String CMD_CYCLE = "Cycle";
   protected static final String CMD_POWERSTRIP_STATUS = "PowerStripStatus";
   protected static final String CMD_ASSOCIATE = "Associate";
   protected static final String CMD_ASSOCIATED_PORT = "AssociatedPort";
   protected static final String CMD_ASSOCIATED_OUTLET = "AssociatedOutlet";
   protected static final String CMD_SET_POWER_PORT = "SetPowerPort";
   
   /**
    * Child names used inside a SetPowerPort command.
    */
   protected static final String NODE_TARGET = "Target";
   protected static final String NODE_PRODUCTCODE = "ProductCode";

   /**
    * Attribute on AssociatedPort and AssociatedOutlet nodes that carries the identifier.
    */
   protected static final String ATTR_ASSOCIATED_ID = "ConnID";
	/**
	 * Power cycle outlet
	 * 
	 * @param portId Unique identifier for the outlet (e.g. '00012345.Ch1.Port1')
	 * @return True if successful, otherwise False
	 */
   @Override
   public boolean powerCycle(String portId) throws IOException, RdmException {
      // The outlet id is the value of a single Cycle node under the Power root.
      TreeNode cmd = new TreeNode(PowerService.SERVICE_NAME);
      cmd.appendChild(new TreeNode(PowerService.CMD_CYCLE, (String) null, portId));
      
      // Logging happens after the send so that the reply can be shown too; toString2 is used only
      // at full-debug level.
      TreeNode res = getConnection().send(cmd);
      if (log.isDebugEnabled()) {
         log.debug("POWER CYCLE: cmd=" + cmd.toString());

         if (res == null) {
            log.debug("POWER CYCLE: res=null!");
         }
         else if (log.isFullDebugEnabled()) {
            log.full("POWER CYCLE: res=" + res.toString2());
         }
         else {
            log.debug("POWER CYCLE: res=" + res.toString());
         }
      }
      
      // Any nonzero code maps to false rather than to an exception; a null reply gives ERROR_NULL
      // and so also false.
      if (getErrorCode(res) == 0) {
         return true;
      } 
      
      return false;
   }
      
	/**
	 * Turn outlet OFF
	 * 
	 * @param portId
	 * @return True if successful, otherwise False
	 */
   @Override
   public boolean powerOff(String portId) throws IOException, RdmException {
      TreeNode cmd = new TreeNode(PowerService.SERVICE_NAME);
      // Same shape as powerCycle, with an Off node in place of Cycle.
      cmd.appendChild(new TreeNode(PowerService.CMD_OFF, (String) null, portId));
      
      TreeNode res = getConnection().send(cmd);
      if (log.isDebugEnabled()) {
         log.debug("POWER OFF: cmd=" + cmd.toString());

         if (res == null) {
            log.debug("POWER OFF: res=null!");
         }
         else if (log.isFullDebugEnabled()) {
            log.full("POWER OFF: res=" + res.toString2());
         }
         else {
            log.debug("POWER OFF: res=" + res.toString());
         }
      }
      
      // Device error codes are not passed on here; callers only see false.
      if (getErrorCode(res) == 0) {
         return true;
      } 
      
      return false;
   }
      
	/**
	 * Turn outlet ON
	 * 
	 * @param portId
	 * @return True if successful, otherwise False
	 */
   @Override
   public boolean powerOn(String portId) throws IOException, RdmException {
      TreeNode cmd = new TreeNode(PowerService.SERVICE_NAME);
      // Same shape as powerOff, with an On node.
      cmd.appendChild(new TreeNode(PowerService.CMD_ON, (String) null, portId));
      
      TreeNode res = getConnection().send(cmd);
      if (log.isDebugEnabled()) {
         log.debug("POWER ON: cmd=" + cmd.toString());

         if (res == null) {
            log.debug("POWER ON: res=null!");
         }
         else if (log.isFullDebugEnabled()) {
            log.full("POWER ON: res=" + res.toString2());
         }
         else {
            log.debug("POWER ON: res=" + res.toString());
         }
      }
      
      // As in powerOff, a null reply or a device error yields false.
      if (getErrorCode(res) == 0) {
         return true;
      } 
      
      return false;
   }

   /**
    * Retrieves the status of a PowerStrip.
    * 
    * @param powerStripId Unique identifier for the PowerStrip (e.g. '00012345.Ch1')
    * @return PowerStrip status node, or null if the response has none
    */   
   @Override
   public TreeNode powerStripStatus(String powerStripId) throws IOException, RdmException {
      TreeNode cmd = new TreeNode(PowerService.SERVICE_NAME);
      cmd.appendChild(new TreeNode(PowerService.CMD_POWERSTRIP_STATUS, (String) null, powerStripId));

      TreeNode res = getConnection().send(cmd);
      if (log.isDebugEnabled()) {
         log.debug("POWERSTRIP STATUS: cmd=" + cmd.toString());

         if (res == null) {
            log.debug("POWERSTRIP STATUS: res=null!");
         }
         else if (log.isFullDebugEnabled()) {
            log.full("POWERSTRIP STATUS: res=" + res.toString2());
         }
         else {
            log.debug("POWERSTRIP STATUS: res=" + res.toString());
         }
      }
      
      int errorCode = 0;
      // A reply whose root has no children counts as success (code 0), so the first child returned
      // here can be null.
      if ((errorCode = getErrorCode(res)) == 0) {
         // The call returns with success, return the first child of the response
         return res.getFirstChild();
      }
      
      // A nonzero code, including ERROR_NULL for no reply, becomes an RdmException. The return
      // below only satisfies the compiler, since that call always throws.
      this.throwRdmException(String.valueOf(errorCode));
      return null;
   }

   /**
    * Associates an interface with one or several power outlets. 
    * 
    * @param interfaceId Unique identifier for the interface (e.g. '00012345.Ch1.Port1')
    * @param outletIds Array containing the Unique identifiers for the outlets (e.g. '00012345.Ch1.O1/Outlet1')
    */   
	@Override
	public void associate(String interfaceId, String[] outletIds) throws IOException, RdmException {
      // The interface goes first as AssociatedPort, then one AssociatedOutlet per outlet id, all
      // under one Associate node. A null or empty outlet array sends only the port.
      TreeNode associatedPort = new TreeNode(PowerService.CMD_ASSOCIATED_PORT);
      associatedPort.setAttribute(PowerService.ATTR_ASSOCIATED_ID, interfaceId);
      
      TreeNode associateContainer = new TreeNode(PowerService.CMD_ASSOCIATE);
      associateContainer.appendChild(associatedPort);
      
      for (int i=0; outletIds != null && i<outletIds.length; i++) {
         TreeNode associatedOutlet = new TreeNode(PowerService.CMD_ASSOCIATED_OUTLET);
         associatedOutlet.setAttribute(PowerService.ATTR_ASSOCIATED_ID, outletIds[i]);
         
         associateContainer.appendChild(associatedOutlet);
      }
      
      TreeNode cmd = new TreeNode(PowerService.SERVICE_NAME);
      cmd.appendChild(associateContainer);
      
      TreeNode res = getConnection().send(cmd);
      if (log.isDebugEnabled()) {
         log.debug("ASSOCIATE: cmd=" + cmd.toString());

         if (res == null) {
            log.debug("ASSOCIATE: res=null!");
         }
         else if (log.isFullDebugEnabled()) {
            log.full("ASSOCIATE: res=" + res.toString2());
         }
         else {
            log.debug("ASSOCIATE: res=" + res.toString());
         }
      }
      
      // Unlike the switching methods, a failure here throws rather than returning a flag.
      int errorcode = getErrorCode(res);
      if (errorcode != 0) {
         this.throwRdmException(String.valueOf(errorcode));
      }
	}
   
   @Override
   protected ServiceInfo getInfo(Connection connection) {
      ServiceInfo serviceinfo = null;
      
      try {
         serviceinfo = (ServiceInfo)connection.getServiceInfo(SERVICE_NAME);
      }
      catch (Exception e) { }
      if (serviceinfo != null) {
         return serviceinfo;
      }
      
      serviceinfo = new ServiceInfo(SERVICE_NAME, SERVICE_DESC,
              SERVICE_MAJVER, SERVICE_MINVER);

      serviceinfo.setServerVersion(SERVICE_MAJVER, SERVICE_MINVER);
      
      serviceinfo.setClass(getClass());
      
      return serviceinfo;
   }


	@Override
	public void setPowerPort(String powerPortId, String portId, String pduProductCode)
			throws IOException, RdmException{
		
	 // portId becomes the Target text and pduProductCode the ProductCode text. powerPortId is not
	 // sent; it is used only as an argument of the exception on failure.
	 TreeNode setPowerPort = new TreeNode(CMD_SET_POWER_PORT);	  
	 TreeNode target = new TreeNode(NODE_TARGET);
	 target.setText(portId);	
	 TreeNode productCode = new TreeNode(NODE_PRODUCTCODE);
	 productCode.setText(pduProductCode);	 
	 	 
	 setPowerPort.appendChild(target);
	 setPowerPort.appendChild(productCode);	 
	 
     TreeNode cmd = new TreeNode(PowerService.SERVICE_NAME);
     cmd.appendChild(setPowerPort);
     
     TreeNode res = getConnection().send(cmd);
     if (log.isDebugEnabled()) {
        log.debug("SETPORTPORT: cmd=" + cmd.toString());

        if (res == null) {
           log.debug("SETPORTPORT: res=null!");
        }
        else if (log.isFullDebugEnabled()) {
           log.full("SETPORTPORT: res=" + res.toString2());
        }
        else {
           log.debug("SETPORTPORT: res=" + res.toString());
        }
     }
     
     int errorcode = getErrorCode(res);
     if (errorcode != 0) {
        // Passes a DeviceInfo naming a PowerStrip in place of the connection's own device info.
        this.throwRdmException(String.valueOf(errorcode), new Object[]{powerPortId}, new DeviceInfo(null, "PowerStrip", null, null, null));
     }
		
	}
   
	
}
