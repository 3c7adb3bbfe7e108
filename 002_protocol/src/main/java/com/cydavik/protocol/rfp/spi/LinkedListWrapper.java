/*
 * Wraps a LinkedList used as a message queue. When listeners are set, each RfpMessage appended
 * with addLast is first turned into a ProgressEvent based on its header phase, then queued. Only
 * addLast reports progress; the other methods pass straight to the list.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.rfp.event.ProgressEvent;
import com.cydavik.protocol.rfp.event.ProgressListener;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

public class LinkedListWrapper {

    private LinkedList m_LinkedList = new LinkedList();
    private Vector m_ProgressListeners = null;
    /**
     * Remembers the transfer type between calls: it is set to download when a START message is
     * queued and reset to none by DONE, so DATA events use whatever the last START set.
     */
    private int m_Transfer_Type = 0;

    public void setProgressListeners(Vector a_ProggressListeners) {
        m_ProgressListeners = a_ProggressListeners;
    }

    public void addFirst(Object a_Obj) {
        m_LinkedList.addFirst(a_Obj);
    }

    public Object[] toArray(Object[] a_Obj) {
        return m_LinkedList.toArray(a_Obj);
    }

    public boolean isEmpty() {
        return m_LinkedList.isEmpty();
    }


    public void addLast(Object a_Obj) {

        // Progress is skipped when no listener Vector is set or it is empty, but the object is
        // still queued.
        if (m_ProgressListeners != null && m_ProgressListeners.size() > 0) {
            if (a_Obj instanceof RfpMessage) {
                com.cydavik.protocol.rfp.RfpHeader header = ((RfpMessage) a_Obj).getHeader();
                // report progress for init (1), image data (2), execute (3) and result (5)
                switch (header.getPhase()) {
                case RfpHeader.TR_RFP_START:
                    m_Transfer_Type = ProgressEvent.RFP_EVENT_TYPE_DOWNLOAD;
                    fireProgressEvent(ProgressEvent.RFP_EVENT_PHASE_START,
                            header.getData());
                    break;
                // Reports the payload size, e.g. a command length of CMD_LENGTH + 4084 yields
                // 4084.
                case RfpHeader.TR_RFP_DATA:
                    fireProgressEvent(ProgressEvent.RFP_EVENT_PHASE_DATA,
                            header.getCommand().getCmdLength() - RfpCommand.CMD_LENGTH);
                    break;
                case RfpHeader.TR_RFP_DONE:
                    fireProgressEvent(ProgressEvent.RFP_EVENT_PHASE_DONE,
                            0);
                    m_Transfer_Type = ProgressEvent.RFP_EVENT_TYPE_NONE;
                    break;
                case RfpHeader.TR_RFP_RESULT:
                    // A result always reports as an upload data step of 1, ignoring the stored
                    // transfer type.
                    fireProgressEvent(
                            ProgressEvent.RFP_EVENT_TYPE_UPLOAD,
                            ProgressEvent.RFP_EVENT_PHASE_DATA, 1);
                    break;
                default:
                    break;
                }

            }
        }
        m_LinkedList.addLast(a_Obj);
    }

    public Object removeLast() {
        return m_LinkedList.removeLast();
    }

    public void clear() {
        m_LinkedList.clear();
    }

    private void fireProgressEvent(int a_Phase, int a_Data) {
        fireProgressEvent(m_Transfer_Type, a_Phase, a_Data);
    }

    private void fireProgressEvent(int a_TransferType, int a_Phase, int a_Data) {
        ProgressEvent event = new ProgressEvent(a_TransferType, a_Phase,a_Data);
        Enumeration e = m_ProgressListeners.elements();
        while( e.hasMoreElements()) {
           ( (ProgressListener) e.nextElement()).progressChanged( event );
        }
    }


}
