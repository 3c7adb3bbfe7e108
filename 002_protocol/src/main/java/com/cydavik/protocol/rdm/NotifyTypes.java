/*
 * Defines a fixed set of notification event types as shared constant instances, each pairing a
 * numeric id with a name, and registers every one of them in the static events set. The two
 * getEventType lookups scan that set linearly, by id or by name, and return the matching constant
 * or throw an RdmException with code R0014 naming the unknown value. Java runs static initializers
 * in textual order, so all constants and the set exist before the static block fills it, and
 * lookups work as soon as the class is loaded.
 */
package com.cydavik.protocol.rdm;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class NotifyTypes {

	/**
	 * Bounds for event ids. Each predefined id below lies between 1 and 159, but neither lookup
	 * checks a value against these bounds.
	 */
	public static final int		MIN_TYPE_ID									= 1;
	public static final int		MAX_TYPE_ID									= 159;
	
	/**
	 * Ids come in numbered blocks with gaps: 1-2 modem, 16-37 system, 64-77 device, 80-84 port,
	 * 96-99 user, 112-115 group and 128-138 access. An id that falls in a gap, such as 3, has no
	 * constant, so getEventType(3) throws.
	 */
	public static final NotifyTypes MODEM_CONNECT							= new NotifyTypes(1, "Modem_Connect");
	public static final NotifyTypes MODEM_DISCONNECT						= new NotifyTypes(2, "Modem_Disconnect");
	
	public static final NotifyTypes SYSTEM_HEART_BEAT						= new NotifyTypes(16, "System_Heart_Beat");
	public static final NotifyTypes SYSTEM_PROGRESS_UPDATE					= new NotifyTypes(17, "System_Progress_Update");
	public static final NotifyTypes SYSTEM_STARTUP							= new NotifyTypes(32, "System_Startup");
	public static final NotifyTypes SYSTEM_SHUTDOWN							= new NotifyTypes(33, "System_Shutdown");
	public static final NotifyTypes SYSTEM_INIT_ERROR						= new NotifyTypes(34, "System_Init_Error");
	public static final NotifyTypes SYSTEM_FATAL_ERROR						= new NotifyTypes(35, "System_Fatal_Error");
	public static final NotifyTypes SYSTEM_RUN_ERROR						= new NotifyTypes(36, "System_Run_Error");
	public static final NotifyTypes SYSTEM_GENERAL							= new NotifyTypes(37, "System_General");

	public static final NotifyTypes DEVICE_ADDED							= new NotifyTypes(64, "Device_Added");			
	public static final NotifyTypes DEVICE_CHANGED							= new NotifyTypes(65, "Device_Changed");			
	public static final NotifyTypes DEVICE_DELETED							= new NotifyTypes(66, "Device_Deleted");			
	public static final NotifyTypes DEVICE_CHANGE_REQUEST					= new NotifyTypes(67, "Device_Change_Request");			
	public static final NotifyTypes DEVICE_SETTING_CHANGE					= new NotifyTypes(68, "Device_Setting_Change");			
	public static final NotifyTypes DEVICE_SETTING_CHANGE_REQUEST			= new NotifyTypes(69, "Device_Setting_Change_Request");			
	public static final NotifyTypes POWER_SUPPLY_STATUS_CHANGED				= new NotifyTypes(77, "PowerSupply_Status_Changed");			
	
	public static final NotifyTypes PORT_ADDED								= new NotifyTypes(80, "Port_Added");			
	public static final NotifyTypes PORT_CHANGED							= new NotifyTypes(81, "Port_Changed");			
	public static final NotifyTypes PORT_DELETED							= new NotifyTypes(82, "Port_Deleted");			
	public static final NotifyTypes PORT_CHANGE_REQUEST						= new NotifyTypes(83, "Port_Change_Request");			
	public static final NotifyTypes PORT_STATUS_CHANGED						= new NotifyTypes(84, "Port_Status_Changed");			

	public static final NotifyTypes USER_ADDED								= new NotifyTypes(96, "User_Added");			
	public static final NotifyTypes USER_CHANGED							= new NotifyTypes(97, "User_Changed");			
	public static final NotifyTypes USER_DELETED							= new NotifyTypes(98, "User_Deleted");			
	public static final NotifyTypes USER_CHANGE_REQUEST						= new NotifyTypes(99, "User_Change_Request");			
	
	public static final NotifyTypes GROUP_ADDED								= new NotifyTypes(112, "Group_Added");			
	public static final NotifyTypes GROUP_CHANGED							= new NotifyTypes(113, "Group_Changed");			
	public static final NotifyTypes GROUP_DELETED							= new NotifyTypes(114, "Group_Deleted");			
	public static final NotifyTypes GROUP_CHANGE_REQUEST					= new NotifyTypes(115, "Group_Change_Request");			
	
	public static final NotifyTypes ACCESS_LOGIN							= new NotifyTypes(128, "Access_Login");			
	public static final NotifyTypes ACCESS_LOGOUT							= new NotifyTypes(129, "Access_Logout");			
	public static final NotifyTypes ACCESS_LOGIN_FAILED						= new NotifyTypes(130, "Access_Login_Failed");			
	public static final NotifyTypes ACCESS_CONNECTION_LOST					= new NotifyTypes(131, "Access_Connection_Lost");			
	public static final NotifyTypes ACCESS_CONNECTION_TIMEOUT				= new NotifyTypes(132, "Access_Connection_Timeout");			
	public static final NotifyTypes ACCESS_CONNECTION_DENIED				= new NotifyTypes(133, "Access_Connection_Denied");			
	public static final NotifyTypes ACCESS_CONSOLE_LOGIN					= new NotifyTypes(134, "Access_Console_Login");			
	public static final NotifyTypes ACCESS_CONSOLE_LOGOUT					= new NotifyTypes(135, "Access_Console_Logout");			
	public static final NotifyTypes ACCESS_WRONG_IP							= new NotifyTypes(136, "Access_Wrong_Ip");			
	/**
	 * The stored name differs from the field name. getEventType("Access_Port_Connected") returns
	 * this constant, but "Access_Port_Connect" throws R0014.
	 */
	public static final NotifyTypes ACCESS_PORT_CONNECT						= new NotifyTypes(137, "Access_Port_Connected");			
	public static final NotifyTypes ACCESS_PORT_DISCONNECT					= new NotifyTypes(138, "Access_Port_Disconnected");	
	
	/**
	 * Registry that both lookups search. The class does not override equals or hashCode, so the
	 * set holds the constants by identity. The set is public and modifiable, so entries added or
	 * removed elsewhere change what the lookups find. It is declared before the static block so it
	 * is non-null when that block fills it.
	 */
	public static final Set			events						= new HashSet();		
	
	private int eventId;
	
	private String eventName;
	
	static {
		// A constant left out of these calls cannot be found by either getEventType.
		events.add(MODEM_CONNECT);
		events.add(MODEM_DISCONNECT);
		events.add(SYSTEM_HEART_BEAT);
		events.add(SYSTEM_PROGRESS_UPDATE);
		events.add(SYSTEM_STARTUP);
		events.add(SYSTEM_SHUTDOWN);
		events.add(SYSTEM_INIT_ERROR);
		events.add(SYSTEM_FATAL_ERROR);
		events.add(SYSTEM_RUN_ERROR);
		events.add(SYSTEM_GENERAL);
		events.add(DEVICE_ADDED);
		events.add(DEVICE_CHANGED);
		events.add(DEVICE_DELETED);
		events.add(DEVICE_CHANGE_REQUEST);
		events.add(DEVICE_SETTING_CHANGE);
		events.add(DEVICE_SETTING_CHANGE_REQUEST);
		events.add(PORT_ADDED);
		events.add(PORT_CHANGED);
		events.add(PORT_DELETED);
		events.add(PORT_CHANGE_REQUEST);
		events.add(PORT_STATUS_CHANGED);
		events.add(USER_ADDED);
		events.add(USER_CHANGED);
		events.add(USER_DELETED);
		events.add(USER_CHANGE_REQUEST);
		events.add(GROUP_ADDED);
		events.add(GROUP_CHANGED);
		events.add(GROUP_DELETED);
		events.add(GROUP_CHANGE_REQUEST);
		events.add(ACCESS_LOGIN);
		events.add(ACCESS_LOGOUT);
		events.add(ACCESS_LOGIN_FAILED);
		events.add(ACCESS_CONNECTION_LOST);
		events.add(ACCESS_CONNECTION_TIMEOUT);
		events.add(ACCESS_CONNECTION_DENIED);
		events.add(ACCESS_CONSOLE_LOGIN);
		events.add(ACCESS_CONSOLE_LOGOUT);
		events.add(ACCESS_WRONG_IP);
		events.add(ACCESS_PORT_CONNECT);
		events.add(ACCESS_PORT_DISCONNECT);
		
		// Added last although it is declared with the device types. Order in a HashSet has no
		// effect on lookups.
		events.add(POWER_SUPPLY_STATUS_CHANGED);
	}
	
	/**
	 * Protected, so outside this package only subclasses can create new types. Such instances are
	 * not in events unless something adds them.
	 */
	protected NotifyTypes(int eventId, String eventName) {
		this.eventId = eventId;
		this.eventName = eventName;
	}
	
	public int getEventId() {
		return this.eventId;
	}
	
	public String getEventName() {
		return this.eventName;
	}
	
	/**
	 * Get the event type by the event identifier.
	 */
	public static NotifyTypes getEventType(int eventId) throws RdmException {
		NotifyTypes result = null;
		NotifyTypes t = null;
		// Stops at the first id match. The predefined ids are distinct, so at most one of them can
		// match. Example: 84 returns PORT_STATUS_CHANGED.
		for(Iterator it = events.iterator(); it.hasNext();) {
			t = (NotifyTypes)it.next();
			if(t.getEventId() == eventId) {
				result = t;
				break;
			}
		}
		// On no match, the id is passed as text so the R0014 message can show it; for example, 3
		// becomes "3".
		if(result == null) {
			throw RdmException.createRDMException(RdmException.ERROR_R0014, null, 
					new Object[] {String.valueOf(eventId)});
		}
		return result;
	}
	
	/**
	 * Get event type by the event name.
	 */
	public static NotifyTypes getEventType(String eventName) throws RdmException {
		NotifyTypes result = null;
		NotifyTypes t = null;
		for(Iterator it = events.iterator(); it.hasNext();) {
			t = (NotifyTypes)it.next();
			// Compares with equals on the stored name, so matching is case-sensitive: "Port_Added"
			// matches but "port_added" does not. A null eventName matches nothing and ends in
			// R0014 with a null parameter.
			if(t.getEventName().equals(eventName)) {
				result = t;
				break;
			}
		}
		if(result == null) {
			throw RdmException.createRDMException(RdmException.ERROR_R0014, null, 
					new Object[] {eventName});
		}
		return result;
	}
	
}
