package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.Logger;

import java.util.LinkedList;

/**
 * Just a simple implementation of thread which allow to run notify object in independed thread
 * global changing.
 */
public class NotifyWorkerThread extends Thread
{
    private static final Logger log = Logger.getLogger(NotifyWorkerThread.class.getName());
    /**
     * The queue is guarded by its own monitor; notify and stopWorker signal on it, and run waits
     * on it.
     */
    protected LinkedList m_NotifyQueue = new LinkedList();

    protected class NotifyQueueItem
    {
        protected NotifySubscription subscription = null;
        protected NotifyEvent event = null;

        protected NotifyQueueItem(final NotifySubscription sub, final NotifyEvent ev){
            subscription = sub;
            event = ev;
        }
    }

    public NotifyWorkerThread()
    {
        super("NotifyWorkerThread");
    }
    /**
     * Delivers event and corresponding subscription to notify queue
     * @param subscription A subscription for this event
     * @param event Correct event
     */
    public void notify(final NotifySubscription subscription, final NotifyEvent event)
    {
        // Events are delivered in the order they arrive, one at a time, on this single thread.
        synchronized(m_NotifyQueue)
        {
            m_NotifyQueue.addLast(new NotifyQueueItem(subscription, event));
            // This wakes the worker if it is waiting on an empty queue. The lock is held, so the
            // signal cannot be lost between the worker's empty check and its wait.
            m_NotifyQueue.notify();
        }
    }
    /**
     * Start queue processing
     */
    public void startWorker()
    {
        // Thread.start throws IllegalThreadStateException if called a second time, so each worker
        // can be started only once.
        super.start();
    }
    /**
     * Stop queue processing
     */
    public void stopWorker()
    {
        // The interrupt is set before the notify, so the woken worker sees the interrupted state
        // and exits. Items still in the queue are dropped.
        interrupt();
        synchronized(m_NotifyQueue)
        {
            m_NotifyQueue.notify();
        }
    }

    /**
     * Sends notification objects from syncronized queue and
     * wait again when queue is empty
     */
    public void run()
    {
        log.debug("Notify Thread Started!");
        // One item is handled per pass. If the worker is interrupted while items remain, it stops
        // at the next check and leaves them undelivered.
        while(!isInterrupted())
        {
            NotifyQueueItem notify = null;

            synchronized(m_NotifyQueue)
            {
                if(!m_NotifyQueue.isEmpty())
                {
                    notify = (NotifyQueueItem)m_NotifyQueue.removeFirst();
                }
                else
                {
                    if(isInterrupted())
                    {
                        log.debug("Notify Thread Stopped!");
                        return;
                    }

                    try
                    {
                        m_NotifyQueue.wait();
                    }
                    catch(InterruptedException ie) // When thread is interrupted
                    {
                        // Catching InterruptedException clears the interrupt flag, so it is set
                        // again here and the check below sees it.
                        interrupt();
                        if(isInterrupted())
                        {
                            log.debug("Notify Thread Stopped!");
                            return;
                        }
                    }
                }
            }
            // The handler runs outside the queue lock, so new events can be queued while a slow
            // handler is running.
            if(notify != null)
                if(!notify.subscription.isCancelled())
                    notify.subscription.notify(notify.event);
        }
        log.debug("Notify Thread Stopped!");
    }
}
