/*
 * Acts as the client side of the device's System service: restart, shutdown, reading and setting
 * the clock, and starting or stopping management. Each call builds a command node under a fresh
 * System root, sends the whole tree through the inherited connection, logs at debug level and maps
 * the reply's error code to a result. How failure is reported differs by call: restart and
 * shutdown return false, the clock calls throw IOException, and the management calls throw an
 * RdmException built from the code. Unlike the session service, getInfo asks the device for its
 * version when the connection has none cached.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The Cydavik Device Management System Service.<br>
 */
public class SystemService extends Service implements com.cydavik.protocol.rdm.SystemService
{
    private static final Logger log = Logger.getLogger(SystemService.class.getName());
    private static final boolean RDM_RETRIEVE_SERVICE_INFO_FROM_DEVICE = true;

    //RDM system service info
    protected static final int SERVICE_MAJVER = 1;
    /**
     * Client-side version 1.0, which getInfo reports alongside the version read from the device.
     */
    protected static final int SERVICE_MINVER = 0;
    protected static final String SERVICE_NAME = "System";
    protected static final String SERVICE_DESC = "System Service Ver1.0";

    //service specific command tags
    protected static final String CMD_VERSION = "Version";
    /**
     * Element names for commands and for the children of a StartManagement request; replies are
     * matched case-insensitively.
     */
    protected static final String CMD_RESTART = "Restart";
    protected static final String CMD_SHUTDOWN = "Shutdown";
    protected static final String CMD_GETTIME = "GetTime";
    protected static final String CMD_SETTIME = "SetTime";
    /**
     * Clock text format used in both directions: four-digit year, month and day, then 24-hour time
     * to the second, read and written in the JVM's default time zone.
     */
    protected static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    protected static final String CMD_STOP_MANAGEMENT = "StopManagement";
    protected static final String CMD_START_MANAGEMENT = "StartManagement";
    protected static final String CLUSTER_ID = "ClusterID";
    protected static final String CC_USER = "CCUser";
    protected static final String CC_PASSWORD = "CCPassword";
    protected static final String IP_ADDRESS = "IPAddress";
    protected static final String IP_PORT = "IPPort";
    protected static final String HEARTBEAT_TIME =  "HeartbeatTime";
    protected static final String EVENT_KEY = "EventKey";
    protected static final String TIMEOUT = "Timeout";
    protected static final String ALLOW_ACCESS = "AllowAccess";

    public boolean restart() throws IOException, RdmException
    {
        // cmd is the Restart node created under a new System node, and getRoot() sends the tree
        // starting from that System node.
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_RESTART);
        TreeNode res = getConnection().send(cmd.getRoot());

        if (log.isDebugEnabled()) {
            log.debug("RESTART: cmd=" + cmd.toString());
            if (res == null) {
                log.debug("RESTART: res=null!");
            } else {
                if (log.isFullDebugEnabled()) {
                    log.full("RESTART: res=" + res.toString2());
                } else {
                    log.debug("RESTART: res=" + res.toString());
                }
            }
        }

        int errorCode = getErrorCode(res);
        //error code 1 is accepted as success as well
        if (errorCode != 0 && errorCode != 1) {
            // Any code other than 0 or 1, e.g. 2, gives false rather than an exception.
            return false;
        }
        return true;
    }

    public boolean shutdown() throws IOException, RdmException
    {
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_SHUTDOWN);
        TreeNode res = getConnection().send(cmd.getRoot());

        if (log.isDebugEnabled()) {
            log.debug("SHUTDOWN: cmd=" + cmd.toString());
            if (res == null) {
                log.debug("SHUTDOWN: res=null!");
            } else {
                if (log.isFullDebugEnabled()) {
                    log.full("SHUTDOWN: res=" + res.toString2());
                } else {
                    log.debug("SHUTDOWN: res=" + res.toString());
                }
            }
        }

        // Shutdown counts only code 0 as success, unlike restart.
        if (getErrorCode(res) == 0) {
            return true;
        }
        return false;
    }

    //Service API
    protected ServiceInfo getInfo(Connection connection)
    {
        //first try to get info by the cached service info
        ServiceInfo info = null;
        try {
            // A cached entry wins; any exception from the lookup, including a failed cast, is
            // swallowed and leaves info null.
            info = (ServiceInfo) connection.getServiceInfo(SERVICE_NAME);
        } catch (Exception e) {
        }
        if (info != null) {
            return info;
        }
        //now retrieve info data from the remote server
        TreeNode version = new TreeNode(SERVICE_NAME);
        version.appendChild(new TreeNode(CMD_VERSION));
        TreeNode result = null;
        try {
            // The request is a System node holding an empty Version node; any send failure makes
            // getInfo return null instead of propagating.
            result = connection.send(version);
        } catch (Exception e) {
            return null;
        }
        if (result != null) {
            // The Version node is expected as the reply's first child; a reply without children
            // gives null.
            result = result.getFirstChild();
            if (result == null) {
                return null;
            }
            if (CMD_VERSION.equalsIgnoreCase(result.getName())) {
                String sversion = result.getText();
                int majver = -1;
                int minver = 0;
                // The version text is split at the first dot. "2.5" gives 2 and 5, "3" gives 3 and
                // 0, and "2.x" gives 2 and 0 because the failed minor parse keeps the default.
                // Text whose major part does not parse leaves the major version at -1.
                int dotindex = sversion.indexOf('.');
                try {
                    if (dotindex < 0) {
                        majver = Integer.parseInt(sversion);
                    } else {
                        majver = Integer.parseInt(sversion.substring(0, dotindex));
                        minver = Integer.parseInt(sversion.substring(dotindex + 1, sversion.length()));
                    }
                } catch (Exception e) {
                    //use the default
                }
                // The client-side version stays at the constants; only the server version comes
                // from the reply.
                info = new ServiceInfo(SERVICE_NAME, SERVICE_DESC, SERVICE_MAJVER, SERVICE_MINVER);
                info.setServerVersion(majver, minver);
                info.setClass(getClass());
                return info;
            }
        }
        return null;
    }


    public Date getSystemTime() throws IOException, RdmException
    {
        Date date = null;
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_GETTIME);
        TreeNode res = getConnection().send(cmd.getRoot());

        if (log.isDebugEnabled()) {
            log.debug("GETSYSTEMTIME: cmd=" + cmd.toString());
            if (res == null) {
                log.debug("GETSYSTEMTIME: res=null!");
            } else {
                if (log.isFullDebugEnabled()) {
                    log.full("GETSYSTEMTIME: res=" + res.toString2());
                } else {
                    log.debug("GETSYSTEMTIME: res=" + res.toString());
                }
            }
        }

        // The time text is read from the reply's first child and parsed with TIME_FORMAT in the
        // default time zone.
        if (getErrorCode(res) == 0) {
            SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
            try {
                return format.parse(res.getFirstChild().getText());
            } catch(ParseException e) {
                // Text that does not match the pattern becomes an IOException quoting both the
                // text and the pattern.
                throw new IOException("Can't parse <" + res.getFirstChild().getText() + "> against <" + TIME_FORMAT + "> time format");
            }
        } else {
            // A non-zero code is also raised as IOException, not RdmException; getErrorCode is
            // called again to build the message.
            throw new IOException("RDM errorCode=" + getErrorCode(res));
        }
    }

    public void setSystemTime(Date date) throws IOException, RdmException
    {
        // A null date is rejected before anything is sent.
        if (date == null) {
            throw new IOException("Can't send <null> systemtime to device <SYSTEM> service");
        }
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_SETTIME);
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        // The date is formatted with TIME_FORMAT and carried as the SetTime node's text.
        cmd.setText(format.format(date));
        TreeNode res = getConnection().send(cmd.getRoot());

        if (log.isDebugEnabled()) {
            log.debug("SETSYSTEMTIME: cmd=" + cmd.toString());
            if (res == null) {
                log.debug("SETSYSTEMTIME: res=null!");
            } else {
                if (log.isFullDebugEnabled()) {
                    log.full("SETSYSTEMTIME: res=" + res.toString2());
                } else {
                    log.debug("SETSYSTEMTIME: res=" + res.toString());
                }
            }
        }

        if (getErrorCode(res) != 0) {
            throw new IOException("RDM errorCode=" + getErrorCode(res));
        }    	
    }

    public void startManagement(String clusterId,
                                String ccUserName,
                                String ccPassword,
                                String ipAddress,
                                String ipPort,
                                String heartbeatTime,
                                String eventKey,
                                String timeout,
                                List access) throws IOException, RdmException {

        // Children are appended in a fixed order: ClusterID, CCUser, CCPassword, IPAddress,
        // optional IPPort, HeartbeatTime, EventKey, optional Timeout, then one AllowAccess per
        // list entry.
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_START_MANAGEMENT);
        TreeNode node = new TreeNode(CLUSTER_ID);
        // This node and CCUser, CCPassword, IPAddress, HeartbeatTime and EventKey are appended
        // even when their value is null; only IPPort and Timeout are left out when null.
        node.setText(clusterId);
        cmd.appendChild(node);

        node = new TreeNode(CC_USER);
        node.setText(ccUserName);
        cmd.appendChild(node);

        node = new TreeNode(CC_PASSWORD);
        node.setText(ccPassword);
        cmd.appendChild(node);
        
        node = new TreeNode(IP_ADDRESS);
        node.setText(ipAddress);
        cmd.appendChild(node);
        
        if (ipPort != null) {
            node = new TreeNode(IP_PORT);
            node.setText(ipPort);
            cmd.appendChild(node);
        }

        node = new TreeNode(HEARTBEAT_TIME);
        node.setText(heartbeatTime);
        cmd.appendChild(node);

        node = new TreeNode(EVENT_KEY);
        node.setText(eventKey);
        cmd.appendChild(node);

        if (timeout != null) {
            node = new TreeNode(TIMEOUT);
            node.setText(timeout);
            cmd.appendChild(node);
        }

        if (access != null) {
            for (Iterator it = access.iterator(); it.hasNext(); ) {
                // Each list element must be a String, or the cast throws ClassCastException. Null
                // or blank entries still add an AllowAccess node, just without text: a list of " a
                // ", an empty string and null adds three nodes, the first holding "a".
                String currAccess = (String) it.next();
                node = new TreeNode(ALLOW_ACCESS);
                if (currAccess != null && currAccess.trim().length() != 0) {
                    node.setText(currAccess.trim());
                }
                cmd.appendChild(node);
            }
        }

        TreeNode res = getConnection().send(cmd.getRoot());

        if (log.isDebugEnabled()) {
            //the command carries the CC password and event key, so only its name is logged
            log.debug("START MANAGEMENT: cmd=" + CMD_START_MANAGEMENT);
            if (res == null) {
                log.debug("START MANAGEMENT: res=null!");
            } else {
                if (log.isFullDebugEnabled()) {
                    log.full("START MANAGEMENT: res=" + res.toString2());
                } else {
                    log.debug("START MANAGEMENT: res=" + res.toString());
                }
            }
        }

        int errorCode = getErrorCode(res);
        if(errorCode != 0) {
            // A non-zero code is raised through createRDMException, together with the connection's
            // device info.
            throw RdmException.createRDMException(String.valueOf(errorCode), m_Connection.m_DeviceInfo);
        }
    }

    public void stopManagement() throws IOException, RdmException {

        // Sends a System node holding an empty StopManagement node.
        TreeNode cmd = new TreeNode(new TreeNode(SERVICE_NAME), CMD_STOP_MANAGEMENT);
        TreeNode res = getConnection().send(cmd.getRoot());

        if (log.isDebugEnabled()) {
            log.debug("STOP MANAGEMENT: cmd=" + cmd.toString());
            if (res == null) {
                log.debug("STOP MANAGEMENT: res=null!");
            } else {
                if (log.isFullDebugEnabled()) {
                    log.full("STOP MANAGEMENT: res=" + res.toString2());
                } else {
                    log.debug("STOP MANAGEMENT: res=" + res.toString());
                }
            }
        }

        int errorCode = getErrorCode(res);
        if(errorCode != 0) {
            // A non-zero code is raised the same way as in startManagement.
            throw RdmException.createRDMException(String.valueOf(errorCode), m_Connection.m_DeviceInfo);
        }
    }
}
