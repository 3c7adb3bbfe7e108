/*
 * Runs the client side of the login handshake over a Connection and finishes with a Result that
 * holds the outcome and a derived session key. onStart sends two random nonces, r1 and r2. The
 * server answers with r3 and r4. The client then proves it knows the shared private key with an
 * MD5 over r1, r3 and the key, and checks the server's MD5 over r2, r4 and the key. Once the
 * server is verified, a RADIUS-style access request goes out, with a plain or challenge-based
 * password as the server's security flags select. Accept, reject, retry or password-expiry replies
 * then decide whether to send again or call end.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.csc.AuthChallengeHandler;
import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdAccessRequest;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdChangePassword;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdClientChallenge;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdClientResponse;
import com.cydavik.protocol.trsp.spi.payload.radius.Radius;
import com.cydavik.protocol.trsp.spi.payload.radius.RadiusAttribute;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessRequest;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponseFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.AccessResponsePermissions;
import com.cydavik.protocol.trsp.spi.payload.struct.ChangePassword;
import com.cydavik.protocol.trsp.spi.payload.struct.ClientChallenge;
import com.cydavik.protocol.trsp.spi.payload.struct.ClientResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerChallenge;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerIdSecurityFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerResponse;
import com.cydavik.protocol.trsp.spi.payload.struct.ServerResponse_200;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.MD5;

import java.io.IOException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class LoginProcessor extends PacketProcessor {

    protected static final Logger log = Logger.getLogger(LoginProcessor.class.getName());

    /**
     * SecureRandom source for the two client nonces filled in onStart.
     */
    private Random generator = new SecureRandom();

    /**
     * Length the private key is padded to; an encoded key longer than this makes System.arraycopy
     * in setPrivateKey throw.
     */
    private static final int TR_MAX_PRIVATE_KEY = 24;

    private AuthChallengeHandler authHandler = null;

    /**
     * Always TR_MAX_PRIVATE_KEY bytes after construction: the encoded key followed by zero
     * padding.
     */
    private byte[] privateKey = null;

    /**
     * Handshake nonces: r1 and r2 are generated in onStart, r3 and r4 come from the server
     * challenge; r1 and r3 feed the client proof, r2 and r4 the server proof and the session key.
     */
    private byte[] r1 = null;
    private byte[] r2 = null;
    private byte[] r3 = null;
    private byte[] r4 = null;
    /**
     * CHAP challenge and identifier copied from the verified server response and reused for every
     * access request, retries included; chapId is -1 until then.
     */
    private byte[] chap = null;
    private int chapId = -1;

    /**
     * Set when an access response reports an expired password, so later ACK and NACK packets are
     * read as the outcome of the password change rather than as protocol errors.
     */
    private boolean passwordChangeInProcess = false;
    private boolean isAuthenticated = false;

    /**
     * Permissions from the latest access response, copied into each Result.
     */
    private AccessResponsePermissions permissions = null;

    /**
     * Snapshot of the processor's state at the moment login ends, passed to end as the processor's
     * result.
     */
    public class Result {
        public static final int RESULT_AUTHENTICATED = 1;
        public static final int RESULT_REJECTED = 2;
        public static final int RESULT_TERMINATED = 3;
        public static final int RESULT_PROTOCOL_ERROR = -1;
        public static final int RESULT_INVALID_SERVER = -2;

        public int result = 0;
        public boolean isAuthenticated = false;
        public byte[] rc4keyIn = null;
        public byte[] rc4keyOut = null;
        public AccessResponsePermissions permissions = null;

        protected Result(LoginProcessor p, int result)
        {
            this.result = result;
            this.isAuthenticated = p.isAuthenticated;
            this.permissions = p.permissions;
            // Session key is MD5 over r2, r4 and the padded key, the same inputs as the server
            // proof minus the label string; privateKey here is the enclosing LoginProcessor's
            // field, not read through p, and rc4keyOut is the same array object as rc4keyIn.
            MD5 md5 = new MD5();
            md5.update(p.r2);
            md5.update(p.r4);
            md5.update(privateKey);
            rc4keyIn = md5.encode();
            rc4keyOut = rc4keyIn;
        }
    }

    public LoginProcessor(Connection connection, AuthChallengeHandler authHandler) {
        super(connection);
        this.authHandler = authHandler;
        // A null key from the handler is accepted and still yields a full-length buffer.
        Key key = authHandler.authGetPrivateKey();
        if( key != null )
        {
            setPrivateKey(key.getEncoded());
        }
        else
        {
            setPrivateKey(null);
        }
    }

    private void setPrivateKey(byte[] privateKey) {
        byte[] tmp = new byte[TR_MAX_PRIVATE_KEY];
        Arrays.fill(tmp, (byte) 0);
        if (privateKey != null) {
            // Bytes past the key stay zero; a 16-byte key fills indexes 0 to 15 and leaves 16 to
            // 23 at 0.
            System.arraycopy(privateKey, 0, tmp, 0, privateKey.length);
        }

        this.privateKey = tmp;
    }

    /**
     * Used for the first attempt after the server is verified and again for each try-again reject.
     */
    private void sendAccessRequest(boolean firstAttempt) throws IOException {
        TrCmdAccessRequest cmd = new TrCmdAccessRequest();
        Radius r = new Radius(null, 1);
        ((AccessRequest)(cmd.getPayload())).radius = r;
        r.setIdentifier(0);
        // authStart runs on every attempt, before the user name and password are fetched.
        authHandler.authStart("trsp");
        String userName = authHandler.authGetUserName();
        // User name goes into attribute 1, upper-cased and trimmed.
        r.add(new RadiusAttribute(1, userName.toUpperCase().trim()));
        // PAP_LOGIN selects a plain password attribute; otherwise the password is combined with
        // chapId and chap, which must already hold the values from the server response.
        if (connection.serverId.securityFlags.isSet(ServerIdSecurityFlags.PAP_LOGIN)) {
            r.addUserPassword(authHandler.authGetUserPassword(userName));
        } else {
            r.addChapPassword(authHandler.authGetUserPassword(userName), chapId, chap);
        }
        authHandler.authStatus(19);
        send(cmd);
    }

    /**
     * Returns false without sending anything when the handler supplies no new password, after
     * reporting a status and a failure to it; the caller then ends the login.
     */
    private boolean sendChPass() throws IOException {
        TrCmdChangePassword cmd = new TrCmdChangePassword();
        authHandler.authStart("trsp-newpass");
        String userName = authHandler.authGetUserName();
        ((ChangePassword)cmd.getPayload()).oldPassword = authHandler.authGetUserPassword(userName);
        ((ChangePassword)cmd.getPayload()).newPassword = authHandler.authGetUserNewPassword(userName);
        if (((ChangePassword)cmd.getPayload()).newPassword == null) {
            authHandler.authStatus(23);
            authHandler.authFail(14);
            return false;
        }
        authHandler.authStatus(22);
        send(cmd);

        return true;
    }

    @Override
    public void onStart()  throws IOException {

        // The payload's nonce arrays are filled in place, and r1 and r2 keep references so later
        // proofs use exactly the bytes that were sent.
        TrCmdClientChallenge cmd = new TrCmdClientChallenge();
        ClientChallenge cmdData = (ClientChallenge)(cmd.getPayload());
        generator.nextBytes(cmdData.r1);
        generator.nextBytes(cmdData.r2);
        cmdData.flags = 0;

        r1 = cmdData.r1;
        r2 = cmdData.r2;

        authHandler.authStatus(17);

        send(cmd);
    }

    @Override
    public void onReceive(Packet cmd, Packet rsp) throws IOException {
        MD5 md5 = null;
        // Each branch either sends the next packet and keeps the processor running, or calls end
        // with a Result and returns.
        switch ( rsp.getPacketCommand() )
        {
            case 7: // server challenge
                ServerChallenge srvCha = (ServerChallenge)(rsp.getPayload());
                // r4 is kept for the server proof and the session key as well.
                r3 = srvCha.r3;
                r4 = srvCha.r4;

                TrCmdClientResponse cmdCliResp = new TrCmdClientResponse();
                ClientResponse cliResp = (ClientResponse)(cmdCliResp.getPayload());
                // Client proof: MD5 over the client label, r1, r3 and the padded key, so the key
                // itself is never sent.
                md5 = new MD5();
                md5.update("TeleReach Client");
                md5.update(r1);
                md5.update(r3);
                md5.update(privateKey);
                cliResp.md5 = md5.encode();
                cliResp.flags = 0;
                send(cmdCliResp);
                break;
            case 8: // server response
                // The server must return MD5 over the server label, r2, r4 and the key; a mismatch
                // ends with RESULT_INVALID_SERVER before any password is sent.
                ServerResponse_200 srvResp_200 = (ServerResponse_200)(rsp.getPayload());
                md5 = new MD5();
                md5.update("TeleReach Server");
                md5.update(r2);
                md5.update(r4);
                md5.update(privateKey);
                if (!Arrays.equals(srvResp_200.md5, md5.encode())) {
                    log.debug("---MD5 MISMATCH---");
                    authHandler.authStatus(18);
                    authHandler.authFail(13);
                    // mark MD5 authentication failure
                    end(new Result(this, Result.RESULT_INVALID_SERVER), null);
                    return;
                }
                chap = srvResp_200.chap;
                chapId = srvResp_200.chapId;

                // server verified, proceeding to access request
                sendAccessRequest(true);
                break;
            // Same check as command 8, read through the ServerResponse payload type.
            case 28: // server response
                ServerResponse srvResp = (ServerResponse)(rsp.getPayload());
                md5 = new MD5();
                md5.update("TeleReach Server");
                md5.update(r2);
                md5.update(r4);
                md5.update(privateKey);
                if (!Arrays.equals(srvResp.md5, md5.encode())) {
                    log.debug("---MD5 MISMATCH---");
                    authHandler.authStatus(18);
                    authHandler.authFail(13);
                    // mark MD5 authentication failure
                    end(new Result(this, Result.RESULT_INVALID_SERVER), null);
                    return;
                }
                chap = srvResp.chap;
                chapId = srvResp.chapId;

                sendAccessRequest(true);
                break;
            case 9: // access response
                AccessResponse accResp = (AccessResponse)(rsp.getPayload());
                // Stored before any flag check so every Result built below carries them.
                permissions = accResp.permissions;

                // Password expiry is checked before the RADIUS code; the processor stays running
                // and waits for an ACK or NACK to the change request.
                if( accResp.flags.isSet(AccessResponseFlags.USER_PASSWORD_EXPIRED) )
                {
                    log.debug("Notify User for password expiration!");
                    passwordChangeInProcess = true;
                    authHandler.authStatus(20);
                    if( !sendChPass() )
                    {
                        log.debug("Cancel password change process! User set newpassword=null!");
                        end(new Result(this, Result.RESULT_TERMINATED), null);
                        return;
                    }
                    break;
                }

                Radius r = accResp.radius;

                switch ( r.getCode() )
                {
                    case 2:
                        log.debug("AccessResponse: ACCEPT!");
                        // Set before the Result is built, because its constructor copies this
                        // flag.
                        isAuthenticated = true;
                        authHandler.authDone();
                        end( new Result(this, Result.RESULT_AUTHENTICATED), null);
                        return;
                    case 6:
                        log.debug("AccessResponse: CHALLENGE!");
                        log.fatal("NOT IMPLEMENTED!");
                        authHandler.authFail(10);
                        end( new Result(this, Result.RESULT_PROTOCOL_ERROR), null);
                        return;
                    case 3:
                        log.debug("AccessResponse: REJECT!");
                        // ACCESS_TRY_AGAIN resends the access request with the same chap values
                        // and keeps running; without it the login ends as RESULT_REJECTED.
                        if (accResp.flags.isSet(AccessResponseFlags.ACCESS_TRY_AGAIN)) {
                            log.debug("AccessResponse: TRY AGAIN!");
                            authHandler.authStatus(21);
                            sendAccessRequest(false);
                            return;
                        } else {
                            log.debug("AccessResponse: LOG FAIL!");
                            authHandler.authFail(6);
                            end(new Result(this, Result.RESULT_REJECTED), null);
                            return;
                        }
                    default:
                        log.error("Unknown Radius Code Received: " + r.toString());
                        authHandler.authFail(10);
                        end( new Result(this, Result.RESULT_PROTOCOL_ERROR), null);
                        return;
                }
            // NACK and ACK are only expected as replies to a password change; outside one, either
            // ends as a protocol error.
            case 3: // NACK
                if( passwordChangeInProcess )
                {
                    Nack nack = (Nack)(rsp.getPayload());
                    log.debug("Login-ChangePassword: FAIL!");
                    authHandler.authFail(6);
                    // User choosen wrong password or proper chPass failed on Server side
                    end(new Result(this, Result.RESULT_REJECTED), null);
                    return;
                }
                else
                {
                    log.error("Unknown NACK Packet Received! " + rsp.toString());
                    authHandler.authFail(10);
                    end( new Result(this, Result.RESULT_PROTOCOL_ERROR), null);
                    return;
                }
            case 2: // ACK
                if( passwordChangeInProcess )
                {
                    log.debug("Password is changed successfuly!");
                    // A successful change counts as authenticated without a further access
                    // request.
                    isAuthenticated = true;
                    authHandler.authDone();
                    // Password has been successfuly changed
                    end(new Result(this, Result.RESULT_AUTHENTICATED), null);
                    return;
                }
                else
                {
                    log.error("Unknown ACK Packet Received! " + rsp.toString());
                    authHandler.authFail(10);
                    end( new Result(this, Result.RESULT_PROTOCOL_ERROR), null);
                    return;
                }
            default:
                log.error("Unknown Packet Received: " + rsp.toString());
                authHandler.authFail(10);
                end( new Result(this, Result.RESULT_PROTOCOL_ERROR), null);
                return;
        }
    }

    /**
     * PacketProcessor.stop calls this only while not yet ended; the Result reports termination
     * with whatever state has been gathered so far.
     */
    @Override
    public void onStop()  throws IOException  {
        end(new Result(this, Result.RESULT_TERMINATED), null);
    }

}
