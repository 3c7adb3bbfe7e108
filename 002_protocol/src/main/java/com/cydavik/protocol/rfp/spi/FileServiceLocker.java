/*
 * Lazily creates one shared instance under a class-level lock, for callers to synchronize on.
 */
package com.cydavik.protocol.rfp.spi;

public class FileServiceLocker {

    private static FileServiceLocker locker = null;

    public synchronized static Object getInstance(){
        if (locker == null){
            locker = new FileServiceLocker();
        }
        return locker;
    }

    private FileServiceLocker() {

    }
}
