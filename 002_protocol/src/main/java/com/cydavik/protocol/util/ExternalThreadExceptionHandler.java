package com.cydavik.protocol.util;

/** Interface to allow exceptions to be processed if an unhandled exception
 * is thrown in an external thread.
 */
public interface ExternalThreadExceptionHandler {
    /** If an exception is not explicitly handled by code running in the
     * external thread, and the exception would bubble up to the external
     * thread's top level, then the external thread passes it to this method
     * invocation.
     * 
     * @param e Exception object
     * @param node interface node for the external thread when the exception happened
     */
    public void exceptionOccured(Throwable e, TreeNode node);
}
