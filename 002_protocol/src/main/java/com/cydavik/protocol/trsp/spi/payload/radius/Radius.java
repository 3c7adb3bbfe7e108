/*
 * Builds, serializes, parses and checks RADIUS messages. The layout is a code byte, an identifier
 * byte, a two-byte length, a 16-byte authenticator and a list of type/length/data attributes.
 * Requests come from the two-argument constructor, and responses from the one taking the request
 * they answer. write computes the authenticator from the current attributes, so attributes must be
 * final before writing. read fills a blank or reused object from a stream. isValidResponse
 * recomputes a response authenticator against a given request to check it.
 */
package com.cydavik.protocol.trsp.spi.payload.radius;

import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.MD5;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;

public class Radius
{
    private static final Logger log = Logger.getLogger(Radius.class.getName());

    /**
     * While true, read ignores the length field on the wire and trusts the byte count passed in by
     * the caller instead.
     */
    private static boolean TRSP_FIX_BOGUS_RADIUS_PACKET_SIZE = true;

    /**
     * The 20-byte minimum is the fixed header: 1 code + 1 identifier + 2 length + 16
     * authenticator.
     */
    private static final int RADIUS_PACKET_MIN_LEN = 20;
    private static final int RADIUS_PACKET_MAX_LEN = 0xFFF;
    private static final int RADIUS_AUTHENTICATOR_SIZE = 16;
    
    public static final int CODE_Access_Request = 1;
    public static final int CODE_Access_Accept = 2;
    public static final int CODE_Access_Reject = 3;
    public static final int CODE_Accounting_Request = 4;
    public static final int CODE_Accounting_Response = 5;
    public static final int CODE_Access_Challenge = 6;
    public static final int CODE_Restrict_Ip = 7;

    private int code = CODE_Access_Request;
    private int identifier = 1;
    /**
     * This stays null until the constructor, makeAuthenticator or read fills it. For
     * Access_Request it must exist before addUserPassword hashes it.
     */
    private byte[] authenticator = null;

    private byte[] sharedSecret = null;
    /**
     * This holds RadiusAttribute entries in wire order; each entry's length counts its 2 header
     * bytes plus its data.
     */
    private LinkedList attributes = new LinkedList();
    /**
     * The request this packet answers. Response authenticators hash its authenticator, so it must
     * be non-null before a response is written.
     */
    private Radius responseTo = null;

    /**
     * This is indexed by code value; slot 0 has no code, which is why toString only uses indices 1
     * to 7.
     */
    private static final String[] CODE_NAMES = new String[]
    {
        "null", "Access_Request", "Access_Accept", "Access_Reject", "Accounting_Request", "Accounting_Response", "Access_Challenge",
        "Restrict_Ip"
    };

    /**
     * This is only used by read to get an empty target; fields keep their defaults until parsing
     * overwrites them.
     */
    private Radius()
    {

    }

    public Radius(byte[] sharedSecret, int code)
    {
        this.sharedSecret = sharedSecret;
        this.code = code;

        switch (code)
        {
            case CODE_Access_Request:
                // The random authenticator is fixed here so that addUserPassword can hide the
                // password with it, and later writes keep it.
                authenticator = makeAuthenticator();
                break;
            case CODE_Access_Accept:
            case CODE_Access_Reject:
                log.fatal("BUG! Please use different Radius constructor!");
                throw new NullPointerException();
            // An accounting request leaves the authenticator null; write computes it from the
            // finished message.
            case CODE_Accounting_Request:
                break;
            // Any other code, including Accounting_Response, Access_Challenge and Restrict_Ip,
            // ends in a NullPointerException.
            default:
                log.fatal("BUG! Unimplemented Case!");
                throw new NullPointerException();
        }
    }

    public Radius(byte[] sharedSecret, int code, Radius responseTo)
    {
        this.sharedSecret = sharedSecret;
        this.responseTo = responseTo;
        this.code = code;
        // A response carries the request's identifier; a null responseTo fails here with a
        // NullPointerException.
        this.identifier = responseTo.identifier;
        switch (code)
        {
            case CODE_Access_Request:
            case CODE_Accounting_Request:
                log.fatal("BUG! Please use different Radius constructor!");
                throw new NullPointerException();
            case CODE_Access_Accept:
            case CODE_Access_Reject:
            case CODE_Accounting_Response:
                break;
            default:
                log.fatal("BUG! Unimplemented Case!");
                throw new NullPointerException();
        }
    }

    public void add(RadiusAttribute attr)
    {
        attributes.addLast(attr);
    }

    public RadiusAttribute get(int index)
    {
        return (RadiusAttribute) attributes.get(index);
    }

    public RadiusAttribute remove(int index)
    {
        return (RadiusAttribute) attributes.remove(index);
    }

    public boolean remove(RadiusAttribute attr)
    {
        return attributes.remove(attr);
    }

    public void clear()
    {
        attributes.clear();
    }

    public int size()
    {
        return attributes.size();
    }

    public int getIdentifier()
    {
        return identifier;
    }

    public void setIdentifier(int identifier)
    {
        // Only Accounting_Response refuses a new identifier; other codes accept any value.
        if (code == CODE_Accounting_Response)
        {
            log.fatal("BUG!: This is Radius Response Packet! Identifier is equal to Request identifier! Unable to set new Identifier!");
            throw new IllegalArgumentException();
        }
        this.identifier = identifier;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        // The code is not checked here, but it later selects the makeAuthenticator branch. A code
        // with no branch there makes write throw.
        this.code = code;
    }

    public void setSharedSecret(byte[] sharedSecret)
    {
        this.sharedSecret = sharedSecret;
    }

    protected int getPacketSize()
    {
        int packetSize = 0;

        for (int i = 0; i < size(); i++)
        {
            packetSize += get(i).length;
        }

        // The size is the sum of attribute lengths plus 16 authenticator bytes and 4 header bytes.
        // Attributes of 6 and 10 bytes give 6 + 10 + 16 + 4 = 36.
        return packetSize + RADIUS_AUTHENTICATOR_SIZE + 4;
    }

    /**
     * Access_Request keeps an existing 16-byte authenticator so that passwords hidden with it stay
     * decodable. Accounting and access response codes hash the header, then zeros (request) or the request
     * authenticator (response), then the attributes and the secret.
     */
    protected byte[] makeAuthenticator()
    {
        switch (code)
        {
            case CODE_Access_Request:
            {
                if ((authenticator != null) && (authenticator.length == 16))
                {
                    return authenticator;
                }
                else
                {
                    // generate random Authenticator
                    byte[] result = new byte[16];
                    // A new random 16 bytes is drawn only when no valid authenticator exists yet.
                    SecureRandom rnd = new SecureRandom();
                    rnd.nextBytes(result);
                    return result;
                }
            }
            case CODE_Accounting_Request:
            case CODE_Accounting_Response:
            case CODE_Access_Accept:
            case CODE_Access_Reject:
            {
                MD5 md5 = new MD5();

                md5.update(code);
                md5.update(identifier);

                int len = getPacketSize();

                // The length is split high byte first, as write emits it, so the hash covers the
                // header as sent. 36 becomes 0x00, 0x24.
                md5.update((len >>> 8) & 0xFF);
                md5.update((len >>> 0) & 0xFF);

                if (code == CODE_Accounting_Request)
                {
                    for (int i = 0; i < RADIUS_AUTHENTICATOR_SIZE; i++)
                    {
                        // For an accounting request, sixteen zero bytes take the place of the
                        // authenticator field in the hash.
                        md5.update(0);
                    }
                }
                else
                {
                    // a response is hashed over the request authenticator
                    md5.update(responseTo.authenticator, RADIUS_AUTHENTICATOR_SIZE);
                }

                // Attributes are fed in the same type, length, data layout that write uses, with
                // data of length minus 2 bytes.
                for (int i = 0; i < size(); i++)
                {
                    RadiusAttribute attr = get(i);
                    md5.update(attr.type);
                    md5.update(attr.length);
                    md5.update(attr.data, 0, attr.length - 2);
                }

                // With no secret, the hash is still returned without it, and the problem is only
                // logged.
                if (sharedSecret != null)
                {
                    md5.update(sharedSecret);
                }
                else
                {
                    log.full("Warning! Radius Shared Secret is null!");
                }

                return md5.encode();
            }
            default:
            {
                log.fatal("BUG! Unimplemented Yet!");
                throw new NullPointerException();
            }
        }
    }

    protected void write(DataOutput out) throws IOException
    {
        out.writeByte(code);
        out.writeByte(identifier);

        // The length comes from the attributes as they are now, and makeAuthenticator below
        // derives it the same way.
        int len = getPacketSize();

        int b1 = (len >>> 8) & 0xFF;
        int b2 = (len >>> 0) & 0xFF;

        out.writeByte(b1);
        out.writeByte(b2);

        // This is recomputed on each write because response and accounting authenticators cover
        // every attribute. Adding an attribute after a write changes the next result.
        authenticator = makeAuthenticator();
        out.write(authenticator, 0, RADIUS_AUTHENTICATOR_SIZE);

        log.logAssert(size() > 0, "BUG! Write EMPTY Radius packet to output stream!");

        for (int i = 0; i < size(); i++)
        {
            RadiusAttribute attr = get(i);
            out.writeByte(attr.type);
            out.writeByte(attr.length);
            out.write(attr.data, 0, attr.length - 2);
        }
    }

    protected static Radius read(DataInput in, int bytesAvail, Radius dst) throws IOException
    {
        // The target's code and identifier are overwritten, even if it was built as a request or
        // response.
        dst.code = in.readUnsignedByte();
        log.full("read code=" + dst.code);

        dst.identifier = in.readUnsignedByte();
        log.full("read identifier=" + dst.identifier);

        // The two bytes are combined big-endian, so 0x00, 0x24 reads as 36.
        int len = (in.readUnsignedByte() << 8) + in.readUnsignedByte();
        log.full("read len=" + len);
        if (TRSP_FIX_BOGUS_RADIUS_PACKET_SIZE)
        {
            log.debug("Fix Bogus Radius packet size! len=" + len + ", fixedLen=" + bytesAvail);
            len = bytesAvail;
        }

        // A null return means the header bytes have already been consumed from the stream.
        if (len < RADIUS_PACKET_MIN_LEN)
        {
            log.error("Invalid Radius packet size was readed from input stream! Stop reading and return null!");
            return null;
        }

        // An existing authenticator array is reused and refilled rather than replaced.
        if (dst.authenticator == null)
        {
            dst.authenticator = new byte[16];
        }

        in.readFully(dst.authenticator, 0, RADIUS_AUTHENTICATOR_SIZE);

        // overwrite all attributes
        dst.clear();

        // Subtracting the 20 header bytes leaves only the attribute bytes. A length of 36 leaves
        // 16.
        len -= (RADIUS_PACKET_MIN_LEN);

        log.full("all attributes size=" + len);

        // Each attribute needs at least its 2-byte type/length header to start.
        while (len >= 2)
        {
            log.full("begin read attribute");
            int attrType = in.readUnsignedByte();
            int attrSize = in.readUnsignedByte();
            log.full("attr type=" + attrType + " size=" + attrSize);
            
            // An attribute must have at least one data byte and fit in what is left. With 16 bytes
            // left, a size of 17 is rejected.
            if (attrSize <= 2 || attrSize > len) {
                log.error("Invalid Radius packet size was readed from input stream! Stop reading and return null!");
                return null;
            }

            byte[] attrData = new byte[attrSize - 2];
            in.readFully(attrData);
            dst.add(new RadiusAttribute(attrType, attrSize, attrData));

            len -= attrSize;
        }

        // Attributes must use up the length exactly. Attributes of 6 and 10 out of 16 leave 0, but
        // a single leftover byte gives null.
        if (len != 0)
        {
            log.error("Invalid Radius packet size was readed from input stream! Stop reading and return null!");
            return null;
        }

        return dst;
    }

    protected static Radius read(DataInput in, int bytesAvail) throws IOException
    {
        return read(in, bytesAvail, new Radius());
    }

    public boolean isValidResponse(Radius request)
    {
        // Only Accounting_Response, Access_Accept and Access_Reject are checked; any other code
        // returns false at once.
        if ((code != CODE_Accounting_Response) && (code != CODE_Access_Accept) && (code != CODE_Access_Reject))
        {
            log.error("This Radius packet is not Response!");
            return false;
        }

        if (identifier != request.identifier)
        {
            return false;
        }

        if (authenticator == null)
        {
            // A locally built response gets its authenticator computed here. A parsed one keeps
            // the bytes read from the stream.
            authenticator = makeAuthenticator();
        }

        // compute the expected authenticator against the given request, then restore
        Radius tmp = responseTo;
        // responseTo is swapped to the given request so makeAuthenticator hashes that request's
        // authenticator, then the old value is put back.
        responseTo = request;
        byte[] md5 = makeAuthenticator();
        responseTo = tmp;

        // The result is true only if all 16 expected bytes equal the stored authenticator.
        for (int i = 0; i < RADIUS_AUTHENTICATOR_SIZE; i++)
        {
            // expected authenticator != received authenticator
            if (md5[i] != authenticator[i])
            {
                return false;
            }
        }

        return true;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("Radius[");

        if (code > 0 && code < CODE_NAMES.length)
        {
            buf.append(CODE_NAMES[code]);
        }
        else
        {
            buf.append(code);
        }

        // The length is included only at full debug level, since it walks every attribute.
        if (log.isFullDebugEnabled())
        {
            buf.append(", len=" + getPacketSize());
        }

        buf.append(", id=");
        buf.append(identifier);
        buf.append(", {");
        for (int i = 0; i < size(); i++)
        {
            if (i > 0) buf.append("; ");
            buf.append(get(i).toString());
        }
        buf.append("}]");
        return buf.toString();
    }

    public void addUserPassword(String password)
    {
        log.logAssert(code == CODE_Access_Request, "BUG! code != CODE_Access_Request");

        byte[] orgPass = password.getBytes();
        byte[] pass = null;

        // The password is padded with zeros up to a multiple of 16. 5 bytes become 16, 17 become
        // 32, and an empty password still gets one 16-byte block.
        int passLen = 16 * ((orgPass.length + 15) / 16);
        if (orgPass.length == 0)
        {
            passLen = 16;
        }
        pass = new byte[passLen];

        Arrays.fill(pass, (byte) 0);
        System.arraycopy(orgPass, 0, pass, 0, orgPass.length);

        MD5 md5;

        if (sharedSecret != null)
        {
            md5 = new MD5();
            md5.update(sharedSecret);
            // The first key is MD5 of the secret followed by the request authenticator, so the
            // authenticator must not change after this call.
            md5.update(authenticator);

            byte[] key = md5.encode();

            for (int beg = 0; beg < pass.length; beg += 16)
            {
                md5 = new MD5();
                md5.update(sharedSecret);

                // Each 16-byte block is XORed with the current key. The resulting hidden bytes are
                // fed into the next key's hash, chaining block to block.
                for (int i = 0; i < 16; i++)
                {
                    pass[beg + i] = (byte) (pass[beg + i] ^ key[i]);
                    md5.update(pass[beg + i]);
                }

                key = md5.encode();
            }
        }

        // The hidden password is stored as attribute type 2.
        add(new RadiusAttribute(2, pass));
    }

    public void addChapPassword(String password, int chapIdent, byte[] chap)
    {
        // The value is 17 bytes: the CHAP ident, then the 16-byte hash of the ident, password and
        // challenge in that order. It is stored as attribute type 3.
        byte[] pass = new byte[1 + 16];
        MD5 md5 = new MD5();
        md5.update(chapIdent);
        md5.update(password);
        md5.update(chap);

        pass[0] = (byte) (chapIdent & 0xFF);
        System.arraycopy(md5.encode(), 0, pass, 1, 16);

        add(new RadiusAttribute(3, pass));
    }
}
