/*
 * Immutable holder for one session's user name, full name and privileges string, set once in the
 * constructor and read through getters.
 */
package com.cydavik.protocol.sxp;

/**
 * UserInfo class
 *
 */
public class UserInfo {

	private String userName;
	private String fullName;
	private String privileges;
	
	public UserInfo(String userName, String fullName, String privileges)
	{
		this.userName = userName;
		this.fullName = fullName;
		this.privileges = privileges;
	}

	public String getFullName() 
	{
		return fullName;
	}
	
	public String getPrivileges()
	{
		return privileges;
	}

	public String getUserName()
	{
		return userName;
	}
}
