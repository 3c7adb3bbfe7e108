/*
 * Base exception for CSC calls, whose message constructor passes the fixed label "CSC" and the
 * message to ProtocolException.
 */
package com.cydavik.protocol.csc;

import com.cydavik.protocol.ProtocolException;

/**
 * <p>Exception thrown by the CSC related classes.</p>
 */

public class CscException extends ProtocolException
{	
    private static final long serialVersionUID = 3546357344729707316L;

    public CscException(String msg)
    {
        super("CSC", msg);
    }

    /**
     * The no-argument subclass constructors shown here chain to this form.
     */
    public CscException()
    {
        super();
    }
}
