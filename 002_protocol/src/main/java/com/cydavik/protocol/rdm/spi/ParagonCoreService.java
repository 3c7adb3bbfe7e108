/*
 * Sends ParagonCore requests over the service's connection and returns either the raw reply or an
 * integer parsed from it. Each request is a ParagonCore root node that wraps one command node.
 * startTCP and startDownload hand back the reply without checking it, while both addUMT forms
 * first run getErrorCode and then extractIntResult. createUMTTreeNode only builds a UMT entry and
 * sends nothing, so its result can be passed to addUMT. Every send goes through getConnection,
 * which throws fatal R0010 once the connection has closed.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;

public class ParagonCoreService extends Service implements com.cydavik.protocol.rdm.ParagonCoreService
{  
   private static final Logger log = Logger.getLogger(ParagonCoreService.class.getName());

	private static final boolean RDM_RETRIEVE_SERVICE_INFO_FROM_DEVICE = false;
	
   protected static final int SERVICE_MAJVER = 1;
   protected static final int SERVICE_MINVER = 0;
   protected static final String SERVICE_NAME = "ParagonCore";
   protected static final String SERVICE_DESC = "ParagonCore Service Ver" + SERVICE_MAJVER + "." + SERVICE_MINVER;
   protected static final String CMD_VERSION = "Version";
   protected static final String CMD_START_TCP = "StartTCP";
   protected static final String CMD_IPADDRESS = "IPAddress";
   protected static final String CMD_PORT = "Port";
   protected static final String CMD_KEY = "Key";
   protected static final String CMD_PROTOCOL = "Protocol";
   protected static final String CMD_START_DOWNLOAD = "StartDownload";
   protected static final String CMD_RELOAD = "Reload";
   protected static final String CMD_ADD_UMT = "AddUMT";
   protected static final String CMD_UMT = "UMT";
   protected static final String CMD_IPPORT = "IPPort";
   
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
	
   public TreeNode startTCP(String ipaddress, String port,
		   String key, String protocol) throws IOException, RdmException {
		  // Each of the four values becomes a named child of one StartTCP node under the
		  // ParagonCore root. The reply is returned as it is, so the caller must check it for an
		  // Error node.
		  TreeNode cmd = new TreeNode(ParagonCoreService.SERVICE_NAME);
		
		  TreeNode startTCP = new TreeNode(ParagonCoreService.CMD_START_TCP);
		  startTCP.appendChild(new TreeNode(ParagonCoreService.CMD_IPADDRESS, (String) null, ipaddress));
		  startTCP.appendChild(new TreeNode(ParagonCoreService.CMD_PORT, (String) null, port));
		  startTCP.appendChild(new TreeNode(ParagonCoreService.CMD_KEY, (String) null, key));
		  startTCP.appendChild(new TreeNode(ParagonCoreService.CMD_PROTOCOL, (String) null, protocol));
		  cmd.appendChild(startTCP);
		
		  return getConnection().send(cmd);
   }
   
   public TreeNode startDownload(String reload) throws IOException, RdmException {
		  TreeNode cmd = new TreeNode(ParagonCoreService.SERVICE_NAME);
		
		  // The reload value travels as the value of a Reload node placed directly under the
		  // ParagonCore root.
		  TreeNode startDownload = new TreeNode(ParagonCoreService.CMD_RELOAD, (String) null, reload);
		  cmd.appendChild(startDownload);
		
		  return getConnection().send(cmd);
   }
   
   public int addUMT(TreeNode data) throws IOException, RdmException {
	     // Wraps exactly one entry from the caller; the TreeIter overload below puts several
	     // entries under the same AddUMT node.
	     TreeNode cmd = new TreeNode(ParagonCoreService.CMD_ADD_UMT);
	     cmd.appendChild(data);

	     TreeNode servicecmd = new TreeNode(SERVICE_NAME);
	     servicecmd.appendChild(cmd);

	     TreeNode result = getConnection().send(servicecmd);
	     if (log.isDebugEnabled()) {
	        log.debug("addUMT: cmd=" + servicecmd.toString());

	        if (result == null) {
	           log.debug("addUMT: res=null!");
	        }
	        else if (log.isFullDebugEnabled()) {
	           log.full("addUMT: res=" + result.toString2());
	        }
	        else {
	           log.debug("addUMT: res=" + result.toString());
	        }
	     }
	     
	     // A nonzero code, including ERROR_NULL for a missing reply, throws an RdmException built
	     // from that code before any result is parsed.
	     int errorcode = getErrorCode(result);
	  	 if (errorcode != 0) {
	  	 	this.throwRdmException(String.valueOf(errorcode));
	  	 }
	  	 
	  	 // Example: a reply of ParagonCore containing AddUMT with the text 3 yields 3.
	  	 return extractIntResult(CMD_ADD_UMT, result);
   }

   public int addUMT(TreeIter multidata) throws IOException, RdmException {
	     TreeNode cmd = new TreeNode(ParagonCoreService.CMD_ADD_UMT);
	     // Drains the iterator; an empty iterator still sends an AddUMT node with no children.
	     while (multidata.hasNext()) {
	        cmd.appendChild(multidata.next());
	     }
	     
	     TreeNode servicecmd = new TreeNode(SERVICE_NAME);
	     servicecmd.appendChild(cmd);

	     TreeNode result = getConnection().send(servicecmd);
	     if (log.isDebugEnabled()) {
	        log.debug("addUMT: cmd=" + servicecmd.toString());

	        if (result == null) {
	           log.debug("addUMT: res=null!");
	        }
	        else if (log.isFullDebugEnabled()) {
	           log.full("addUMT: res=" + result.toString2());
	        }
	        else {
	           log.debug("addUMT: res=" + result.toString());
	        }
	     }

	     int errorcode = getErrorCode(result);
	  	 if (errorcode != 0) {
	  	 	this.throwRdmException(String.valueOf(errorcode));
	  	 }
	  	 
	  	 return extractIntResult(CMD_ADD_UMT, result);
   }
   

   public TreeNode createUMTTreeNode(String ipaddress, String ipport,
		   String key) {
		  // Each value is set as the text of its own child node, in the order IPAddress, IPPort,
		  // Key.
		  TreeNode cmd = new TreeNode(CMD_UMT);
		
		  TreeNode node = new TreeNode(ParagonCoreService.CMD_IPADDRESS);
		  node.setText(ipaddress);
		  cmd.appendChild(node);
		 
		  node = new TreeNode(ParagonCoreService.CMD_IPPORT);
		  node.setText(ipport);
		  cmd.appendChild(node);
		  
		  node = new TreeNode(ParagonCoreService.CMD_KEY);
		  node.setText(key);
		  cmd.appendChild(node);

		  return cmd;
   }
   
   /**
    * Parses an integer reply in one of two shapes. The first is a childless node whose own text is
    * the number. The second is a node named after cmd, compared case-insensitively, which may be
    * wrapped in a ParagonCore node. Any parse failure or name mismatch throws R0000.
    */
   protected int extractIntResult(String cmd, TreeNode result) throws RdmException
	{
		// sanity check
		if (!result.hasChilds()) {
			try
			{
				return Integer.parseInt(result.getText());
			}
			catch (Exception e)
			{
				this.throwRdmException("R0000");
			}
		}

		// Step into the service node if the result is wrapped in it
		if (ParagonCoreService.SERVICE_NAME.equalsIgnoreCase(result.getName()))
			result = result.getFirstChild();
	
		// After unwrapping, the node must be the command node itself; for example, a reply of
		// ParagonCore containing Error fails here with R0000.
		if (!cmd.equalsIgnoreCase(result.getName()))
			this.throwRdmException("R0000");

		try {
			return Integer.parseInt(result.getText());
		} catch (Exception e) {
			this.throwRdmException("R0000");
		}

		// Never reached at runtime, because throwRdmException always throws; the line only
		// satisfies the compiler.
		return -1;
	}

}
