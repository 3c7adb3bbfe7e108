/*
 * Declares the privilege names and access-type strings used with permissions, plus accessors for a
 * permission's name, access type and access node.
 */
package com.cydavik.protocol.rdm;

/**
 * Permission.
 * 
 *
 */
public interface Permission {

	/**
	 * The twelve privilege names that can be checked.
	 */
	public static final String[] USER_PERMISSIONS = { "ViewStatus", "Restart", "UserManagement",
			"GroupManagement", "DeviceAccess", "DeviceManagement", "Security", "Authentication",
			"Accounting", "Performance", "Diagnostics", "Interface" };

	public static final String ACCESS_TYPE_NONE = "none";

	public static final String ACCESS_TYPE_READ_ONLY = "readonly";

	public static final String ACCESS_TYPE_READ_WRITE = "readwrite";

	public String getName();

	public String getAccessType();

	public String getAccessNode();

}
