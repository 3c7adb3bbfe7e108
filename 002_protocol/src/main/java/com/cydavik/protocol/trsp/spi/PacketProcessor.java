/*
 * Base class for one exchange over a Connection. start registers the processor and runs onStart,
 * and subclasses handle packets in onReceive. end unregisters the processor, stores a result or
 * exception, marks it ended, runs onEnd and wakes one thread waiting on its monitor.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.util.Logger;

import java.io.IOException;

public abstract class PacketProcessor
{
    protected static final Logger log = Logger.getLogger(PacketProcessor.class.getName());

    protected Connection connection;
    protected Object result = null;
    protected Throwable exception = null;
    protected boolean isEnded = false;
    
    public PacketProcessor(Connection connection)
    {
        this.connection = connection;
    }
    public void send(Packet cmd) throws IOException
    {
        connection.send(this, cmd);
    }
    /**
     * An IOException from onStart ends the processor at once with a null result.
     */
    public synchronized void start() {
        isEnded = false;
        connection.registerProcessor(this);
        try
        {
            onStart();
        }
        catch (IOException ioe)
        {
            end(null, ioe);
        }
    }
    public synchronized void stop() {
        // onStop runs only while not ended, so stopping after end does nothing.
        if( !isEnded )
        {
            try
            {
                onStop();
            }
            catch (IOException ioe)
            {
                end(null, ioe);
            }
        }
    }
    public synchronized void end(Object result, Throwable exception)
    {
        connection.unregisterProcessor(this);
        this.result = result;
        this.exception = exception;
        isEnded = true;
        
        onEnd();

        // notify wakes a single thread blocked in wait on this processor; the call is legal here
        // because end is synchronized.
        notify();
    }
    
    public abstract void onStart() throws IOException;
    public abstract void onStop() throws IOException;
    public void onEnd()
    {
    }
    public void onProcess() throws IOException
    {
    }
    public abstract void onReceive(Packet cmd, Packet rsp) throws IOException;
    /**
     * Default returns false for the single-argument form.
     */
    public boolean onReceive(Packet rsp) throws IOException
    {
        return false;
    }

    public synchronized boolean isEnded()
    {
        return isEnded;
    }

    public synchronized Throwable getException()
    {
        return exception;
    }

    public synchronized Object getResult()
    {
        return result;
    }
}
