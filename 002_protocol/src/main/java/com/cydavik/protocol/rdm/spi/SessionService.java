/*
 * Acts as the client side of the device's Session service. Each public call builds a request tree
 * rooted at a Session node, sends it through the inherited connection, logs request and reply at
 * debug level, and checks the reply's error code before decoding anything else. Opening or
 * querying a session turns the reply's child nodes into a Session object. Permission checks turn
 * Permission children into Permission objects, kept in reply order. The overloads of openSession,
 * closeSession and checkPermission each delegate to a single worker, and service metadata comes
 * from the connection's cache or from built-in version constants.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;
import com.cydavik.protocol.util.spi.Base64;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.crypto.spec.SecretKeySpec;

/**
 * The Cydavik Device Management Session Service.<br>
 */
public class SessionService extends Service implements com.cydavik.protocol.rdm.SessionService
{
	private static final Logger log = Logger.getLogger(SessionService.class.getName());
	private static final boolean RDM_RETRIEVE_SERVICE_INFO_FROM_DEVICE = false;

	//RDM session service info
	protected static final int SERVICE_MAJVER = 1;
	/**
	 * Version 1.0 is what getInfo reports, as both client and server version, when the connection
	 * has no cached info.
	 */
	protected static final int SERVICE_MINVER = 0;
	protected static final String SERVICE_NAME = "Session";
	protected static final String SERVICE_DESC = "Session Service Ver1.0";

	//service specific command tags
	protected static final String CMD_VERSION = "Version";
	/**
	 * Element names used in requests and in replies; reply nodes are matched against them
	 * case-insensitively.
	 */
	protected static final String CMD_OPEN = "Open";
	protected static final String CMD_CLOSE = "Close";
	protected static final String CMD_GETSESSIONID = "GetSessionID";
	protected static final String CMD_SESSIONID = "SessionID";
	protected static final String CMD_SESSIONKEY = "SessionKey";
	protected static final String CMD_IP_ADDRESS = "IPAddress";
	protected static final String CMD_IP_PORT = "IPPort";
	protected static final String CMD_PERMISSION = "Permission";
	protected static final String CMD_RESOURCE_USED = "ResourceUsed";
	protected static final String CMD_USER = "User";
	protected static final String CMD_NAME = "Name";

	//attributes used as permission attributes
	protected static final String ATTR_ACCESSTYPE = "AccessType";
	/**
	 * Attribute names carried on each Permission node, both when sent and when read back.
	 */
	protected static final String ATTR_ACCESSNODE = "AccessNode";

	/**
	 * Maps a numeric code to text: 0 gives "No Error!", and any other value, e.g. 7, gives
	 * "Unknown error code 7!".
	 */
	protected String getError(int code)
	{
		if (code == 0) {
			return "No Error!";
		}
		return "Unknown error code " + code + "!";
	}

	/**
	 * Closes the session
	 */
	public boolean closeSession(com.cydavik.protocol.rdm.Session session) throws IOException, RdmException {
		// A null session sends nothing and reports false; otherwise only its id is used.
		if (session == null) {
			return false;
		}
		return closeSession(session.getId());
	}

	/**
	 * Closes the session with sessionID
	 */
	public boolean closeSession(String sessionId) throws IOException, RdmException {
		// A null id sends nothing and reports false; otherwise the request is a Session node
		// holding a Close node that holds one SessionID node with the id.
		if (sessionId == null) {
			return false;
		}

		//create the session tree node
		TreeNode cmd = new TreeNode(SERVICE_NAME);
		TreeNode close = new TreeNode(CMD_CLOSE);
		//append the child node: <SessionID>
		close.appendChild(new TreeNode(CMD_SESSIONID, (String) null, sessionId));
		cmd.appendChild(close);

		TreeNode res = getConnection().send(cmd);
		// Request and reply are logged only at debug level; the full-debug level prints the reply
		// with toString2 instead of toString.
		if (log.isDebugEnabled()) {
			log.debug("CLOSE: cmd=" + cmd.toString());
			if (res == null) {
				log.debug("CLOSE: res=null!");
			} else {
				if (log.isFullDebugEnabled()) {
					log.full("CLOSE: res=" + res.toString2());
				} else {
					log.debug("CLOSE: res=" + res.toString());
				}
			}
		}

		// A zero code leads to true; a non-zero code, e.g. 5, is handed to throwRdmException as
		// the text "5".
		int errorcode = getErrorCode(res);
		if (errorcode != 0) {
			throwRdmException(String.valueOf(errorcode));
		}

		return true;
	}

	/**
	 * creates a session with the given resource and rdm user name
	 */
	public com.cydavik.protocol.rdm.Session openSession(String resourceUsed, String user) throws IOException, RdmException {
		//create the session tree node
		TreeNode cmd = new TreeNode(SERVICE_NAME);
		//append the child node: <Open>
		TreeNode cmdOpen = new TreeNode(CMD_OPEN);
		cmd.appendChild(cmdOpen);

		// ResourceUsed and User are sent only with a non-null resource, so a user name given
		// without a resource is dropped. A blank name is omitted, and a name such as "  ops " is
		// sent trimmed as "ops".
		if (resourceUsed != null) {
			cmdOpen.appendChild(new TreeNode(CMD_RESOURCE_USED, (String) null, resourceUsed));

			if (user != null && user.trim().length() != 0) {
				//append <User> Node
				TreeNode userNode = new TreeNode(CMD_USER);
				//append <Name> Node
				userNode.appendChild(new TreeNode(CMD_NAME, (String) null, user.trim()));

				cmdOpen.appendChild(userNode);
			}

		}
		
		//send the command and get the result
		TreeNode res = getConnection().send(cmd);

		if (log.isDebugEnabled()) {
			log.debug("OPEN: cmd=" + cmd.toString());
			if (res == null) {
				log.debug("OPEN: res=null!");
			} else {
				if (log.isFullDebugEnabled()) {
					log.full("OPEN: res=" + res.toString2());
				} else {
					log.debug("OPEN: res=" + res.toString());
				}
			}
		}

		int error = 0;
		// On a zero code the reply's first child must be the Open node; any other first child
		// leads to null being returned without an exception from this method.
		if ((error = getErrorCode(res)) == 0) {
			//get the <Open> node
			res = res.getFirstChild();

			if (CMD_OPEN.equalsIgnoreCase(res.getName())) {
				//init the session info
				TreeIter iter = res.getChilds();
				String sessionId = null;
				SecretKeySpec sessionKey = null;
				String ipAddress = null;
				Integer ipPort = null;
				TreeNode cur;

				// Unknown children are ignored, and if a tag appears twice its last value wins.
				while (iter != null && iter.hasNext()) {
					cur = iter.next();

					if (CMD_SESSIONID.equalsIgnoreCase(cur.getName())) {
						sessionId = cur.getText();
					} else if (CMD_SESSIONKEY.equalsIgnoreCase(cur.getName())) {
						String text = cur.getText();
						// Empty or missing SessionKey text leaves the key null; otherwise the
						// Base64 text is decoded to raw bytes and wrapped as a key labelled with
						// the RC4 algorithm name.
						sessionKey = (text == null || text.length() == 0) ? null : new SecretKeySpec(Base64.decode(text), "RC4");
					} else if (CMD_IP_ADDRESS.equalsIgnoreCase(cur.getName())) {
						ipAddress = cur.getText();
					} else if (CMD_IP_PORT.equalsIgnoreCase(cur.getName())) {
						// A non-numeric port such as "abc" is silently dropped, leaving ipPort
						// null so the session gets port -1, while "5000" gives 5000.
						if (cur.getText() != null) {
							try {
								ipPort = Integer.valueOf(cur.getText());
							} catch (NumberFormatException undefException) {
							}
						}
					}
				}

				// Only the session id is required here; key, address and port may each be absent.
				// InetAddress.getByName may throw UnknownHostException, an IOException, for an
				// address that cannot be resolved.
				if (sessionId != null) {
					//session initiated
					Session newSession = new Session(
						sessionId,
						sessionKey,
						ipAddress != null ? InetAddress.getByName(ipAddress) : null, //no address given by the device
						ipPort != null ? ipPort.intValue() : -1);
					// The new session is tagged with the connection's device info at the time of
					// opening.
					newSession.setDeviceInfo(getConnection().getDeviceInfo());
					return newSession;
				} else {
					// A reply without SessionID is reported under the R0011 key, with the parsed
					// id and key as message arguments.
					throwRdmException("R0011", new Object[] {sessionId, sessionKey});
				}
			}
		} else {
			throwRdmException(String.valueOf(error));
		}
		return null;
	}

	/**
	 * creates a session with the given resource
	 */
	public com.cydavik.protocol.rdm.Session openSession(String resourceUsed) throws IOException, RdmException {
		// Same as the two-argument form with no user, so no User node is sent.
		return openSession(resourceUsed, null);
	}

	/**
	 * creates a session without resource
	 */
	public com.cydavik.protocol.rdm.Session openSession() throws IOException, RdmException {
		// With no resource, no User node is added either, so the Open node goes out with no
		// children.
		return openSession(null, null);
	}
	
	/**
	 * returns the current session
	 */
	public com.cydavik.protocol.rdm.Session getCurrentSession() throws IOException, RdmException {
		//create the session tree node
		TreeNode cmd = new TreeNode(SERVICE_NAME);
		// The GetSessionID request carries no children; the device answers with the id and key of
		// its current session.
		cmd.appendChild(new TreeNode(CMD_GETSESSIONID));
		
		//send the command and get the result
		TreeNode res = getConnection().send(cmd);

		if (log.isDebugEnabled()) {
			log.debug("GETSESSIONID: cmd=" + cmd.toString());
			if (res == null) {
				log.debug("GETSESSIONID: res=null!");
			} else {
				if (log.isFullDebugEnabled()) {
					log.full("GETSESSIONID: res=" + res.toString2());
				} else {
					log.debug("GETSESSIONID: res=" + res.toString());
				}
			}
		}

		int error = 0;
		if ((error = getErrorCode(res)) == 0) {
			//get the <GetSessionID> node
			res = res.getFirstChild();
			
			// The reply's first child must be the GetSessionID node; otherwise null is returned
			// without an exception from this method.
			if (CMD_GETSESSIONID.equalsIgnoreCase(res.getName())) {
				//init the session info
				TreeIter iter = res.getChilds();
				String sessionId = null;
				SecretKeySpec sessionKey = null;
				TreeNode cur;

				while (iter != null && iter.hasNext()) {
					cur = iter.next();

					if (CMD_SESSIONID.equalsIgnoreCase(cur.getName())) {
						sessionId = cur.getText();
					} else if (CMD_SESSIONKEY.equalsIgnoreCase(cur.getName())) {
						// The SessionKey text is Base64-decoded and wrapped as an RC4-labelled
						// key.
						sessionKey = new SecretKeySpec(Base64.decode(cur.getText()), "RC4");
					}
				}

				// Both id and key are required here. Address and port are not read from this
				// reply; they come from the connection's DeviceInfo instead.
				if (sessionId != null && sessionKey != null) {
					//retrieve device ipaddr and port from device info 
					DeviceInfo deviceInfo = getConnection().getDeviceInfo();
					//session initiated
					Session newSession = new Session(
						sessionId,
						sessionKey,
						deviceInfo.getInetAddress(),
						deviceInfo.getPort());
					newSession.setDeviceInfo(deviceInfo);
					return newSession;
				} else {
					throwRdmException("R0011", new Object[] {sessionId, sessionKey});
				}
			}
		} else {
			throwRdmException(String.valueOf(error));
		}
		return null;
	}
	
	
	/**
	 * Single-name form of checkPermissions: null or empty text returns null without a request;
	 * otherwise the first returned Permission, or null if the reply holds none.
	 */
	public com.cydavik.protocol.rdm.Permission checkPermission(String permission) throws IOException, RdmException {
		if (permission == null || permission.equals("")) {
			return null;
		}
		// The name is wrapped in a one-element array so the array form builds and parses the
		// request.
		com.cydavik.protocol.rdm.Permission[] permissions = checkPermissions(new String[] {permission});
		if (permissions != null && permissions.length > 0) {
			return permissions[0];
		}
		return null;
	}

	/**
	 * Checks the given permissions against the permission model of the
	 * device.
	 */
	public com.cydavik.protocol.rdm.Permission[] checkPermissions(String[] permissions) throws IOException, RdmException {
		// A null or empty array returns null before anything is sent.
		if (permissions == null || permissions.length == 0) {
			return null;
		}

		//create the session tree node
		TreeNode cmd = new TreeNode(SERVICE_NAME);
		//append child nodes
		for (int i=0; i < permissions.length; i++) {
			// Null or empty names are skipped, so for example an array of three names with one
			// blank sends two Permission nodes.
			if(permissions[i] == null || permissions[i].equals("")) {
				continue;
			}
			// Permission nodes sit directly under the Session node, with no sub-command node
			// between them.
			cmd.appendChild(new TreeNode(CMD_PERMISSION, (String) null, permissions[i]));
		}

		//send the command and get the result
		TreeNode res = getConnection().send(cmd);

		if (log.isDebugEnabled()) {
			log.debug("PERMISSION: cmd=" + cmd.toString());
			if (res == null) {
				log.debug("PERMISSION: res=null!");
			} else {
				if (log.isFullDebugEnabled()) {
					log.full("PERMISSION: res=" + res.toString2());
				} else {
					log.debug("PERMISSION: res=" + res.toString());
				}
			}
		}

		int error = 0;
		// A non-zero code returns null without throwing, unlike openSession and closeSession.
		if ((error = getErrorCode(res)) == 0) {
			//res is <Permission> node array
			ArrayList resList = new ArrayList();
			TreeIter resIter = res.getChilds();
			TreeNode curRes;
			while(resIter.hasNext()) {
				curRes = resIter.next();
				// Only children named Permission are kept. Each becomes a Permission built from
				// its text, its AccessType attribute and its AccessNode attribute, in that
				// argument order.
				if (CMD_PERMISSION.equalsIgnoreCase(curRes.getName())) {
					resList.add(new Permission(curRes.getText(),
													curRes.getAttribute(ATTR_ACCESSTYPE),
													curRes.getAttribute(ATTR_ACCESSNODE)));
				}
			}
			return (com.cydavik.protocol.rdm.Permission[]) resList.toArray(new com.cydavik.protocol.rdm.Permission[0]);
		}
		return null;
	}
	
	/**
	 * Like the name-based form, but each request node also carries the caller's AccessNode and
	 * AccessType as attributes.
	 */
	public com.cydavik.protocol.rdm.Permission[] checkPermissions(com.cydavik.protocol.rdm.Permission[] permissions) throws IOException, RdmException {
		if (permissions == null || permissions.length == 0) {
			return null;
		}

		//create the session tree node
		TreeNode cmd = new TreeNode(SERVICE_NAME);
		//append child nodes
		for (int i=0; i < permissions.length; i++) {
			// Null entries and entries with an empty name are skipped.
			if(permissions[i] == null || permissions[i].getName().equals("")) {
				continue;
			}
			TreeNode permission = new TreeNode(CMD_PERMISSION, (String) null, permissions[i].getName());
			permission.setAttribute(ATTR_ACCESSNODE, permissions[i].getAccessNode());	
			permission.setAttribute(ATTR_ACCESSTYPE, permissions[i].getAccessType());
			cmd.appendChild(permission);
		}

		//send the command and get the result
		TreeNode res = getConnection().send(cmd);

		if (log.isDebugEnabled()) {
			log.debug("PERMISSION: cmd=" + cmd.toString());
			if (res == null) {
				log.debug("PERMISSION: res=null!");
			} else {
				if (log.isFullDebugEnabled()) {
					log.full("PERMISSION: res=" + res.toString2());
				} else {
					log.debug("PERMISSION: res=" + res.toString());
				}
			}
		}

		int error = 0;
		if ((error = getErrorCode(res)) == 0) {
			//res is <Permission> node array
			ArrayList resList = new ArrayList();
			TreeIter resIter = res.getChilds();
			TreeNode curRes;
			// The reply is decoded exactly as in the name-based overload.
			while(resIter.hasNext()) {
				curRes = resIter.next();
				if (CMD_PERMISSION.equalsIgnoreCase(curRes.getName())) {
					resList.add(new Permission(curRes.getText(),
													curRes.getAttribute(ATTR_ACCESSTYPE),
													curRes.getAttribute(ATTR_ACCESSNODE)));
				}
			}
			return (com.cydavik.protocol.rdm.Permission[]) resList.toArray(new com.cydavik.protocol.rdm.Permission[0]);
		}
		return null;
	}

	//-----------------------------------------------------------------------------------------------------------------
	//shared functions
	//-----------------------------------------------------------------------------------------------------------------
	//Service API
	protected ServiceInfo getInfo(Connection connection)
	{
		//first try to get info by the cached service info
		ServiceInfo info = null;
		// A cached entry is used if present; any exception from the lookup, including a failed
		// cast, leaves info null.
		try {
			info = (ServiceInfo)connection.getServiceInfo(SERVICE_NAME);
		} catch (Exception e) {
		}
		if (info != null) {
			return info;
		}
		//fall back to the built-in service version
		info = new ServiceInfo(SERVICE_NAME, SERVICE_DESC, SERVICE_MAJVER, SERVICE_MINVER);
		info.setServerVersion(SERVICE_MAJVER, SERVICE_MINVER);
		info.setClass(getClass());
		return info;
	}
}
