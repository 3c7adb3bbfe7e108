/*
 * Keeps two static lookup tables of packet definitions indexed by command code 0 to 255, one for
 * client-to-server and one for server-to-client. Initialising the class loads and initialises
 * every class in the name list. The tables are filled only by the two register methods and read by
 * the two get methods, and all callers share them.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Logger;

public class PacketFactory
{
    private static final Logger log = Logger.getLogger( PacketFactory.class.getName() );
    
    /**
     * Indexed directly by command, so a command outside 0..255 throws
     * ArrayIndexOutOfBoundsException on registration or lookup. Unused slots stay null.
     */
    private static PacketDef c2sDefs[] = new PacketDef[0x100];
    private static PacketDef s2cDefs[] = new PacketDef[0x100];
    
    /**
     * Fully qualified class names loaded at startup. The loader treats the two direction groups
     * alike; the grouping is only for reading.
     */
    private static String[] packetClassNames = {
    // c2s
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdNop" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdPing" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdQueryId" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdIdentifyRemote" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdHandshakeAck" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdClientChallenge" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdClientResponse" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdAccessRequest" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdConnectSerialStream" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdGetSerialParams" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSetSerialParams" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdStopSerialStream" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSendSerial" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSunBreak" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdResetServer" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdChangePassword" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdConnectVideoStream" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdStopVideoStream" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdVideoSync" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdRefresh" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdKb" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdMouse" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSyncMouse" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdDatabaseRequest" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdGetVideoParams" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSetVideoParams" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdGetCompParams" ,
        "com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSetCompParams" ,
    
    // s2c
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNop" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspAck" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNack" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspId" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspPong" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspStrangeHandshakeAck" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspServerChallenge" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspServerResponse_200" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspServerResponse" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspAccessResponse" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspSerialConnected" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspVideoConnected" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspSerialParams" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspVideoParams" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspCompParams" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspReceiveSerial" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNewVideoMode" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspCellData" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspVideoMarker" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNotify" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspRdmEvent" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspKbStatus" ,
        "com.cydavik.protocol.trsp.spi.payload.s2c.TrRspDatabaseResponse"    
    };
    
    static{
        // Class.forName with one argument also initialises the class, running its static
        // initialisers. A missing class is logged and skipped so the rest still load.
        for (int i=0; i<packetClassNames.length; i++){
            try {
                Class.forName( packetClassNames[i] );
            }
            catch(ClassNotFoundException cnfe){
                log.error("BUG! Unable to register/load class '" + packetClassNames[i] + "'! Skip this class registration!", cnfe );
            }
        }
    }
    
    /**
     * A duplicate command is logged but still overwrites the slot, so the last registration wins.
     */
    public static void registerClientToServerDef( PacketDef packetDef)
    {
        log.debug("Register C2S PacketDef: " + packetDef.getName() );
        if( c2sDefs[packetDef.getCommand()] != null){
            log.error("BUG! Duplicate C2S PacketDef! The old one is: " + c2sDefs[packetDef.getCommand()].getName() );
        }
        c2sDefs[packetDef.getCommand()] = packetDef;
    }
    
    public static void registerServerToClientDef( PacketDef packetDef)
    {
        log.debug("Register S2C PacketDef: " + packetDef.getName() );
        if( s2cDefs[packetDef.getCommand()] != null){
            log.error("BUG! Duplicate S2C PacketDef! The old one is: " + s2cDefs[packetDef.getCommand()].getName() );
        }
        s2cDefs[packetDef.getCommand()] = packetDef;
    }

    /**
     * Returns null for a command with no registered definition, so callers must check the result
     * before use.
     */
    public static PacketDef getClientToServerDef( int command )
    {
        return c2sDefs[command];
    }

    public static PacketDef getServerToClientDef( int command )
    {
        return s2cDefs[command];
    }

    
}
