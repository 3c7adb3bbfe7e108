package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldUInt32;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

/**
 * Carries one error code; the name helpers map it to a text name.
 */
public class Nack
    extends Payload
{
    public static final int INVALID_PARAM      = 1;      /* Invalid parameter passed */
    public static final int INVALID_COMMAND    = 2;      /* Invalid command executed */
    public static final int ALREADY_EXISTS     = 3;      /* Resource already exists */
    public static final int USER_NOT_FOUND     = 4;      /* Support for remote authentication */
    public static final int PERMISSION_DENIED  = 5;      /* Not enough permissions */
    public static final int PUBLIC_VIEW_DENIED = 6;      /* Not allowed access as public view */
    public static final int NO_RESOURCES       = 7;      /* Some system resouce not available */
    public static final int INTERNAL_ERROR     = 8;      /* Internal error, like resource could not
                                                            be obtained */
    public static final int CONSOLE_BUSY       = 9;
    public static final int DEVICE_BUSY        = 10;     /* Single access device already connected */
    public static final int SERVER_BUSY        = 11;     /* Server busy doing something */
    public static final int DEVICE_REMOTE_PRIORITY = 12; /* Device connected at remote priority */

    public static final int FILE_NOT_FOUND     = 13;
    public static final int GROUP_ALREADY_EXISTS = 14;
    public static final int GROUP_NOT_FOUND    = 15;     /* modification, deletion of group failed as group was not found */
    public static final int USER_ASSOCIATED_TO_GROUP = 16;/* users cannot be deleted as they are associated to group */
    public static final int GROUP_NOT_SAVED = 17;

    /**
     * The index is the error code: entry 0 is for no error, and the order must match the constants
     * above. Add a new code here at the same position.
     */
    private static final String[] error_names =
    {
            "no_error",
            "INVALID_PARAM",
            "INVALID_COMMAND",
            "ALREADY_EXISTS",
            "USER_NOT_FOUND",
            "PERMISSION_DENIED",
            "PUBLIC_VIEW_DENIED",
            "NO_RESOURCES",
            "INTERNAL_ERROR",
            "CONSOLE_BUSY",
            "DEVICE_BUSY",
            "SERVER_BUSY",
            "DEVICE_REMOTE_PRIORITY",
            "FILE_NOT_FOUND",
            "GROUP_ALREADY_EXISTS",
            "GROUP_NOT_FOUND",
            "USER_ASSOCIATED_TO_GROUP",
            "GROUP_NOT_SAVED",
    };

    protected static class Definition
        extends PayloadDef
    {
        protected Definition()
        {
            super("Nack", Nack.class, new PayloadMemberDef[] { new FieldUInt32("error") });
        }

        public Payload newPayload()
        {
            return new Nack();
        }
    }

    public static PayloadDef def = new Definition();

    public PayloadDef getDef()
    {
        return def;
    }

    public String getErrorName()
    {
        String result;

        // Codes outside the table, including negative ones, still yield a readable name, for
        // example "Unknown_Error_42".
        if ( error >= 0 && error < error_names.length)
        {
            result = error_names[ error];
        }
        else
        {
            result = "Unknown_Error_" + error;
        }

        return result;
    }

    /**
     * Static form of the same lookup for a bare code; keep both in step.
     */
    public static String getErrorName( int error)
    {
        String result;

        if ( error >= 0 && error < error_names.length)
        {
            result = error_names[ error];
        }
        else
        {
            result = "Unknown_Error_" + error;
        }

        return result;
    }

    public String toString()
    {
        return "Nack[ error=" + getErrorName() + " ]";
    }

    /**
     * Decoded from an unsigned 32-bit member, so very large codes appear as negative values and
     * take the unknown-name path.
     */
    public int error;
}
