package com.cydavik.protocol.sxp;

/**
 * Holds the logged-in user's name, full name and privileges as given by the server; the fields are
 * never changed after construction.
 */
public class UserInfo {

	private String userName;
	private String fullName;
	private String privileges;

	public UserInfo(String userName, String fullName, String privileges) {
		this.userName = userName;
		this.fullName = fullName;
		this.privileges = privileges;
	}

	/**
	 * Get user's full name.
	 * If user was authenticated using public/private key it will return default value for server host name.  
	 * 
	 * @return full name.
	 */
	public String getFullName() {
		return fullName;
	}

	/**
	 * Get user's privileges.
	 * If user was authenticated using public/private key it will be always without any privileges.
	 * 
	 * @return privileges string.
	 */
	public String getPrivileges() {
		return privileges;
	}

	/**
	 * Get user's name, specified at login time.
	 * 
	 * @return user name.
	 */
	public String getUserName() {
		return userName;
	}
}
