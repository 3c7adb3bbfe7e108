/*
 * Describes a notification event whose 32-bit error code is split into group, severity and message
 * fields; the severity constants are what getSeverity returns and the two masks split the top
 * byte.
 */
package com.cydavik.protocol;

public interface INotificationEvent {
	
	public static final byte SeverityError = 0;

	public static final byte SeverityWarning = 1;

	public static final byte SeverityInfo = 2;

	public static final byte SeverityDebug = 3;

	public static final byte upperNibbleMask = (byte) 0xF0;

	public static final byte lowerNibbleMask = 0x0F;

	public boolean isQuit();

	public boolean isError();

	public boolean isWarning();

	public boolean isInfo();

	public boolean isDebug();

	public int getErrorCode();

	public byte getSeverity();

	public byte getGroupId();

	public int getMessageGroupId();

	public int getMessageGroupErrorCode();

	byte[] getErrorCodeBytes();
	
}
