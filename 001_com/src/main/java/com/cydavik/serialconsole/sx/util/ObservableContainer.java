/*
 * Holds a name and the last object set, and pushes each new object to registered observers as the
 * notification argument.
 */
package com.cydavik.serialconsole.sx.util;

import java.util.Observable;

public class ObservableContainer extends Observable {
    private String containerName;
    private Object component;
    
    public ObservableContainer(String containerName_) {
        containerName = containerName_;
    }
    
    public String getContainerName() {
        return containerName;
    }
    
    /**
     * Get component that just notified.
     * 
     * @return the last object set
     */
    public Object getComponent() {
        return component;
    }
    
    public synchronized void setObject(Object object) {
        component = object;
        // Without marking the state changed, notifyObservers would skip every observer.
        setChanged();
        notifyObservers(object);
    }
}
