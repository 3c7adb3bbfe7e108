/*
 * Defines the integer command codes a client puts in each request header; as interface fields they
 * are implicitly public, static and final. The codes run without gaps from 0x00 to 0x3b, sixty in
 * all, and each TrCmd packet class passes one of them to both its PacketDef and its PacketHeader.
 */
package com.cydavik.protocol.trsp.spi.payload.c2s;

/**
 * Client to server commands to be used with the trcmd field of the c2sheader
 *
 */
public interface C2sCommands {
	static final int TRCMD_NOP = 0x00;
	/**
	 * Several commands have two codes, a _200 one in the low range and an unsuffixed one from 0x2b
	 * up. For example, TRCMD_HANDSHAKE_ACK_200 is 0x01 while TRCMD_HANDSHAKE_ACK is 0x2b, so a
	 * packet class must name the exact one it sends.
	 */
	static final int TRCMD_HANDSHAKE_ACK_200 = 0x01;
	static final int TRCMD_QUERY_ID = 0x02;
	static final int TRCMD_PING = 0x03;
	static final int TRCMD_CLIENT_CHALLENGE = 0x04;
	static final int TRCMD_CLIENT_RESPONSE = 0x05;
	static final int TRCMD_ACCESS_REQUEST = 0x06;
	static final int TRCMD_LOGOUT = 0x07;
	static final int TRCMD_ENUM_VIDEO_DEVICES = 0x08;
	static final int TRCMD_START_VIDEO_STREAM_200 = 0x09;
	static final int TRCMD_STOP_VIDEO_STREAM = 0x0a;
	static final int TRCMD_GET_VIDEO_PARAMS = 0x0b;
	static final int TRCMD_SET_VIDEO_PARAMS_200 = 0x0c;
	static final int TRCMD_GET_COMP_PARAMS = 0x0d;
	static final int TRCMD_SET_COMP_PARAMS_200 = 0x0e;
	static final int TRCMD_REFRESH_200 = 0x0f;
	static final int TRCMD_VIDEO_SYNC_200 = 0x10;
	static final int TRCMD_KB = 0x11;
	static final int TRCMD_MOUSE = 0x12;
	static final int TRCMD_RAW_MOUSE = 0x13;
	static final int TRCMD_SYNC_MOUSE_200 = 0x14;
	static final int TRCMD_ENUM_SERIAL_DEVICES = 0x15;
	static final int TRCMD_START_SERIAL_STREAM = 0x16;
	static final int TRCMD_STOP_SERIAL_STREAM = 0x17;
	static final int TRCMD_SEND_SERIAL = 0x18;
	static final int TRCMD_SET_SERIAL_PARAMS = 0x19;
	static final int TRCMD_GET_SERIAL_PARAMS = 0x1a;
	static final int TRCMD_SET_SERVER_PARAMS = 0x1b;
	static final int TRCMD_GET_SERVER_PARAMS = 0x1c;
	static final int TRCMD_ADD_USER_ACCOUNT = 0x1d;
	static final int TRCMD_SET_USER_ACCOUNT = 0x1e;
	static final int TRCMD_GET_USER_ACCOUNT = 0x1f;
	static final int TRCMD_ENUM_USER_ACCOUNT = 0x20;
	static final int TRCMD_DELETE_USER_ACCOUNT = 0x21;
	static final int TRCMD_GET_LOG = 0x22;
	static final int TRCMD_CLEAR_LOG = 0x23;
	static final int TRCMD_RESET_SERVER = 0x24;
	static final int TRCMD_GET_TIME_DATE = 0x25;
	static final int TRCMD_SET_TIME_DATE_200 = 0x26;
	static final int TRCMD_CHANGE_PASSWORD = 0x27;
	static final int TRCMD_SET_DATA_ITEM_200 = 0x28;
	static final int TRCMD_GET_DATA_ITEM_200 = 0x29;
	static final int TRCMD_IDENTIFY_REMOTE = 0x2a;
	static final int TRCMD_HANDSHAKE_ACK = 0x2b;
	static final int TRCMD_START_VIDEO_STREAM = 0x2c;
	static final int TRCMD_SET_VIDEO_PARAMS = 0x2d;
	static final int TRCMD_SET_COMP_PARAMS = 0x2e;
	static final int TRCMD_REFRESH = 0x2f;
	static final int TRCMD_VIDEO_SYNC = 0x30;
	static final int TRCMD_SYNC_MOUSE = 0x31;
	static final int TRCMD_SET_TIME_DATE = 0x32;
	static final int TRCMD_SET_DATA_ITEM = 0x33;
	static final int TRCMD_GET_DATA_ITEM = 0x34;
	static final int TRCMD_RFP_MESSAGE = 0x35;
	static final int TRCMD_DATABASE_REQUEST = 0x36;
	static final int TRCMD_CONNECT_VIDEO_STREAM = 0x37;
	static final int TRCMD_CONNECT_SERIAL_STREAM = 0x38;
	static final int TRCMD_SWITCH_VIDEO_STREAM = 0x39;
	static final int TRCMD_SUN_BREAK = 0x3a;
	static final int TRCMD_RADIUS_PACKET = 0x3b;
	/**
	 * One past the highest code: 0x3b + 1 = 0x3c = 60, which is also the number of codes, so it
	 * can size a table indexed by code. It is derived from TRCMD_RADIUS_PACKET, so adding a code
	 * after that one means changing this line as well.
	 */
	static final int TRCMD_MAX = TRCMD_RADIUS_PACKET + 1;
}
