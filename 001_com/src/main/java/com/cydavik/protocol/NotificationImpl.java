/*
 * Decodes one 32-bit error code at construction into fields returned as stored; the is-methods
 * compare the severity nibble with the interface constants, so severities 4 to 15 match none, and
 * isQuit is always false.
 */
package com.cydavik.protocol;

public class NotificationImpl implements INotificationEvent {

	private byte flag;
	private int errorCode;
	private byte groupId;
	private byte severity;
	private byte messageGroupId;
	private int messageGroupErrorCode;
	private byte[] errorCodeBytes;

	public NotificationImpl(int errorCode) {
		super();
		this.errorCode = errorCode;
		errorCodeBytes = new byte[4];
		// The top byte's upper nibble is the group; the mask widens as a sign-extended byte, so
		// nibbles 8 to 15 come out negative, e.g. 0xA becomes -6.
		groupId = (byte) ((errorCode >> 24 & upperNibbleMask) >> 4);
		severity = (byte) ((errorCode >> 24) & lowerNibbleMask);
		// Second byte and low 16 bits, both sign-extended: 0x40010003 gives messageGroupId 1 and
		// messageGroupErrorCode 3.
		messageGroupId = (byte) (errorCode << 8 >> 24);
		messageGroupErrorCode = errorCode << 16 >> 16;
		// Big-endian split, so 0x40010003 yields {0x40, 0x01, 0x00, 0x03}.
		errorCodeBytes[0] = (byte) (errorCode >> 24);
		errorCodeBytes[1] = (byte) (errorCode  << 8 >> 24);
		errorCodeBytes[2] = (byte) (errorCode  << 16 >> 24);
		errorCodeBytes[3] = (byte) (errorCode  << 24 >> 24);
		
	}

	public int getErrorCode() {
		return errorCode;
	}

	public byte getGroupId() {
		return groupId;
	}

	public int getMessageGroupErrorCode() {
		return messageGroupErrorCode;
	}

	public int getMessageGroupId() {
		return messageGroupId;
	}

	public byte getSeverity() {
		return severity;
	}

	public boolean isDebug() {
		return severity == SeverityDebug;
	}

	public boolean isError() {
		return severity == SeverityError;
	}

	public boolean isInfo() {
		return severity == SeverityInfo;
	}

	public boolean isQuit() {
		return false;
	}

	public boolean isWarning() {
		return severity == SeverityWarning;
	}
	
	public byte[] getErrorCodeBytes() {
		return errorCodeBytes;
	}
	
	public String toString(){
		return "[flag=" + flag + " errorCode=" + errorCode + " groupId=" + groupId + " severity=" + severity 
				+ " messageGroupId=" + messageGroupId + " messageGroupErrorCode=" + messageGroupErrorCode + "]";
	}
}
