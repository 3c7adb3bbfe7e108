package com.cydavik.protocol.util;

/** 
 * Interface for iterating thru a List of String objects.
 */
public interface StringEnumeration 
{
    /**
     * Call before nextElement; the end-of-list behavior of nextElement is left to implementations.
     */
    public boolean hasMoreElements();
    public String nextElement();
}
