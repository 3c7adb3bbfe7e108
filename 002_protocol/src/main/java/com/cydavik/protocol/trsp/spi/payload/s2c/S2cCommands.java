/*
 * Defines the integer command codes that mark server-to-client packets. Each TrRsp packet class
 * passes one of these codes twice, once to its PacketDef and once to its PacketHeader, and the two
 * agree only while both name the same constant.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

/**
 * Holds constants only and maps no code to a class. The codes run from 0 to 46 without gaps, so a
 * new code fits only by taking the next free number, and renumbering an existing one changes the
 * code every class using it puts in its header.
 */
public interface S2cCommands
{
    public static final int TRRSP_NOP = 0;
    public static final int TRRSP_HANDSHAKE = 1;
    public static final int TRRSP_ACK = 2;
    public static final int TRRSP_NACK = 3;
    public static final int TRRSP_NOTIFY_250 = 4;
    public static final int TRRSP_PONG = 5;
    public static final int TRRSP_ID = 6;
    public static final int TRRSP_SERVER_CHALLENGE = 7;
    public static final int TRRSP_SERVER_RESPONSE_200 = 8;
    public static final int TRRSP_ACCESS_RESPONSE = 9;
    public static final int TRRSP_VIDEO_PARAMS_200 = 10;
    public static final int TRRSP_COMP_PARAMS = 11;
    public static final int TRRSP_NEW_VIDEO_MODE_200 = 12;
    public static final int TRRSP_CACHE_250 = 13;
    public static final int TRRSP_COMPRESSED_250 = 14;
    public static final int TRRSP_BITPLANE_250 = 15;
    public static final int TRRSP_PACKED = 16;
    public static final int TRRSP_VIDEO_MARKER_200 = 17;
    public static final int TRRSP_KB_STATUS_200 = 18;
    public static final int TRRSP_SERIAL_PARAMS = 19;
    public static final int TRRSP_RECEIVE_SERIAL = 20;
    public static final int TRRSP_SERVER_PARAMS = 21;
    public static final int TRRSP_USER_ACCOUNT = 22;
    public static final int TRRSP_LOG = 23;
    public static final int TRRSP_TIME_DATE_200 = 24;
    public static final int TRRSP_DATA_ITEM_200 = 25;
    public static final int TRRSP_VIDEO_DEVICE = 26;
    public static final int TRRSP_SERIAL_DEVICE = 27;
    public static final int TRRSP_SERVER_RESPONSE = 28;
    public static final int TRRSP_VIDEO_PARAMS = 29;
    public static final int TRRSP_NEW_VIDEO_MODE_250 = 30;
    public static final int TRRSP_VIDEO_MARKER = 31;
    public static final int TRRSP_KB_STATUS = 32;
    public static final int TRRSP_TIME_DATE = 33;
    public static final int TRRSP_DATA_ITEM = 34;
    public static final int TRRSP_RFP_MESSAGE = 35;
    public static final int TRRSP_DATABASE_RESPONSE = 36;
    public static final int TRRSP_VIDEO_CONNECTED = 37;
    public static final int TRRSP_SERIAL_CONNECTED = 38;
    public static final int TRRSP_NEW_VIDEO_MODE = 39;
    public static final int TRRSP_CACHE = 40;
    public static final int TRRSP_COMPRESSED = 41;
    public static final int TRRSP_BITPLANE = 42;
    public static final int TRRSP_NOTIFY = 43;
    public static final int TRRSP_ID_RSP_NO_HEADER = 44;
    public static final int TRRSP_CELL_DATA = 45;
    public static final int TRRSP_RDM_EVENT = 46;
    /**
     * One past the highest real code: codes 0 through 46 make 47 entries, so this equals the
     * number of codes, and adding a code at 47 means raising this to 48.
     */
    public static final int TRRSP_MAX = 47;
    
}
