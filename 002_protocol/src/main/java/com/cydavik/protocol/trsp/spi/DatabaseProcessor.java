/*
 * Sends one XML query over a Connection and reports the reply: onStart puts the query string in a
 * database request command, and onReceive maps the reply to a Result passed to end. Command code
 * 36 yields the reply's XML text with error 0, 3 a nack with null text and its error code, and any
 * other packet null text with code 0.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdDatabaseRequest;
import com.cydavik.protocol.trsp.spi.payload.struct.DatabaseRequest;
import com.cydavik.protocol.trsp.spi.payload.struct.DatabaseResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;

public class DatabaseProcessor extends PacketProcessor {

    /**
     * A null response with errorCode 0 means an unexpected packet, not success.
     */
    public class Result {
        public String response = null;
        public int errorCode = 0;

        protected Result(String response, int errorCode) {
            this.response = response;
            this.errorCode = errorCode;
        }
    }

    protected final static Logger log = Logger.getLogger(DatabaseProcessor.class.getName());
    
    /**
     * Stored unchanged and sent as given; the processor neither builds nor checks the XML.
     */
    protected String xmlQuery = null;
    
    public DatabaseProcessor(Connection connection, String xmlQuery) {
        super(connection);
        this.xmlQuery = xmlQuery;
    }
    
    private void sendRequest() throws IOException {
        TrCmdDatabaseRequest cmd = new TrCmdDatabaseRequest();
        ((DatabaseRequest) cmd.getPayload()).xml = xmlQuery;
        send(cmd);
    }
    
    @Override
    public void onStart() throws IOException {
        sendRequest();
    }

    @Override
    public void onStop() throws IOException {
      
    }

    @Override
    public void onReceive(Packet cmd, Packet rsp) throws IOException {
        // Each branch calls end once with null as its second argument.
        switch(rsp.getPacketCommand()) {
        case 36: // database response
            log.debug("Database Request is done...");
            end(new Result(((DatabaseResponse)rsp.getPayload()).xml, 0), null);
            break;
        case 3: // nack
            Nack nack = (Nack)rsp.getPayload();
            log.debug("Database Request is Fail! error="+nack.getErrorName());
            end(new Result(null, nack.error), null);
            break;
        default:
            log.error("Unknown Packet Received: "+rsp.toString());
            end(new Result(null, 0), null);
            break;
        }
    }

}
