/*
 * Runs one change-password exchange over a Connection: onStart sends a command carrying the stored
 * old and new passwords, and onReceive turns the reply into a Result handed to end. A reply with
 * command code 2 counts as success, 3 as a nack whose error code is kept, and anything else as
 * failure with code 0.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdChangePassword;
import com.cydavik.protocol.trsp.spi.payload.struct.ChangePassword;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;

/**
 * Change Password Command/Response processor
 * 
 */
public class ChPassProcessor extends PacketProcessor {
    protected final static Logger log = Logger.getLogger(ChPassProcessor.class.getName());
    protected  String oldPassword;
    protected  String newPassword;
    
    /**
     * done, not errorCode, tells success: the unknown-packet case also carries errorCode 0.
     */
    public class Result {
        public boolean done = false;
        public int errorCode = 0;
        protected Result(boolean done, int errorCode) {
            this.done = done;
            this.errorCode = errorCode;
        }
    }
    
    /**
     * Passwords are kept as given until onStart sends them; nothing is checked here.
     */
    public ChPassProcessor(Connection connection, String oldPassword,String newPassword) {
        super(connection);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
    
    private void sendChPass() throws IOException {
        TrCmdChangePassword cmd = new TrCmdChangePassword();
        ((ChangePassword) cmd.getPayload()).oldPassword = oldPassword;
        ((ChangePassword) cmd.getPayload()).newPassword = newPassword;
        send(cmd);
    }
    
    @Override
    public void onStart() throws IOException {
      sendChPass();
    }

    @Override
    public void onStop() throws IOException {
    }

    @Override
    public void onReceive(Packet cmd, Packet rsp) throws IOException {
        // Each branch calls end once with a null second argument.
        switch(rsp.getPacketCommand()) {
        case 2: // change password response
            log.debug("Password is changed successfuly!");
            end(new Result(true, 0), null);
            break;
        case 3: // nack
            Nack nack = (Nack)rsp.getPayload();
            log.debug("Password Change failed! error="+nack.getErrorName());
            end(new Result(false, nack.error), null);
            break;
        default:
            log.error("Unknown Packet Received: "+rsp.toString());
            end(new Result(false, 0), null);
            break;
        }
    }

}
