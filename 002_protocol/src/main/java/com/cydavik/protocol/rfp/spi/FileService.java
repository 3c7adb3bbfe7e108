/*
 * Transfers files over an RFP Connection. upload streams a local file to the device in data
 * packets of up to 4084 bytes and waits for the device's verdict. download requests named files
 * and assembles the reply into one byte array. Both can first send an XML request as request
 * start, data and done packets; upload does this only when backup options are given. Progress goes
 * to a listener list that is also handed to the connection's send and receive queues, so
 * queue-level and service-level events reach the same listeners. While sending, uploads hold a
 * lock object shared through FileServiceLocker.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.branding.BrandingInformationProvider;
import com.cydavik.protocol.rfp.RfpException;
import com.cydavik.protocol.rfp.RfpFatalException;
import com.cydavik.protocol.rfp.RfpMessage;
import com.cydavik.protocol.rfp.event.ProgressEvent;
import com.cydavik.protocol.rfp.event.ProgressListener;
import com.cydavik.protocol.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class FileService implements com.cydavik.protocol.rfp.FileService {

    /**
     * Headroom of 20 MiB (20,971,520 bytes) required beyond the file size before an upload starts
     * reading.
     */
    private static final long ADDITIONALL_FREE_HEAP = 20 * 1024 * 1024;

    private static final Logger log = Logger.getLogger(FileService.class.getName());

    /**
     * Milliseconds to sleep between heap checks.
     */
    private static final long CHECK_HEAP_AVAILABILITY_PERIOD = 1000;

    /**
     * Shared with every FileService through FileServiceLocker, so synchronizing on it serializes
     * uploads between connections, not just within one instance.
     */
    private Object lock = null;

    protected Connection m_Connection = null;

    /**
     * The same Vector object is given to both connection queues in the constructor, so adding or
     * removing a listener here also changes what the queues notify.
     */
    private Vector m_ProgressListeners = new Vector();

    FileService(Connection connection) {
        m_Connection = connection;
        m_Connection.getSendQueue().setProgressListeners(m_ProgressListeners);
        m_Connection.getReceiveQueue().setProgressListeners(m_ProgressListeners);

        lock = FileServiceLocker.getInstance();

    }

    /**
     * Tells each listener the transfer ended, with type 3, before closing the connection;
     * afterwards the reference is null and isClosed returns true.
     */
    public void close() throws IOException, RfpException {
        Iterator i = m_ProgressListeners.iterator();
        while(i.hasNext())
        {
            ProgressListener listener = (ProgressListener) i.next();
            listener.progressEnded(3);
        }
        m_Connection.close();
        m_Connection = null;
    }

    /**
     * Once the connection reports closed, the reference is cleared so later calls return true
     * without asking it again.
     */
    public boolean isClosed() throws IOException, RfpException {
        if( m_Connection == null) {
            return true;
        }

        if (m_Connection.isClosed()) {
            m_Connection = null;
            return true;
        }

        return false;
    }

    /**
     * Waits until max heap minus used heap exceeds the file size plus the headroom, running a GC
     * and sleeping one second between checks. When the max heap can never satisfy this, checkFlag
     * is false and the do-while makes just one attempt before returning; otherwise it keeps
     * waiting. An interrupt prints the trace and returns without the check having passed.
     */
    private void checkForHeapAvailability(long firmwareFileSize) {
        MemoryMXBean memory = ManagementFactory.getMemoryMXBean();
        boolean checkFlag = memory.getHeapMemoryUsage().getMax() > firmwareFileSize + ADDITIONALL_FREE_HEAP;
        do {
            long freeHeapMemory = memory.getHeapMemoryUsage().getMax() - memory.getHeapMemoryUsage().getUsed();
            if (freeHeapMemory > firmwareFileSize + ADDITIONALL_FREE_HEAP) {
                return;
            }
            System.gc();

            try {
                Thread.currentThread().sleep(CHECK_HEAP_AVAILABILITY_PERIOD);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
       }while(checkFlag);
    }

    /**
     * Wire order: an optional backup request, then START with the file length, DATA packets and
     * DONE, all sent inside the lock. The wait for the device's result happens after the lock is
     * released. Returns true only on a success or auto-reboot result; a cancel throws with the
     * device's code.
     */
    public boolean upload(File file, Map backupOptions) throws IOException, RfpException {


        boolean uploadResult = false;
        int totalPackets = 0;

        InputStream fis = null;
        InputStream is = null;

        String deviceIpAddress = "Device: [" + m_Connection.getDeviceInfo().getInetAddress().getHostAddress() + "] ";

        try {

            synchronized (lock) {
                is = new FileInputStream(file);
                // available() gives the bytes readable without blocking, used here as the image
                // size to reserve heap for before sending starts.
                checkForHeapAvailability(is.available());
                setListenersListenType(1);
                fireProgressStarted(ProgressEvent.RFP_EVENT_TYPE_UPLOAD);
                log.debug("Start uploading upgrade file. Phase: [RFP_EVENT_TYPE_UPLOAD] " + deviceIpAddress);

                // The backup request lists only the option keys, each as the rpid of an RP
                // element; the values are not sent. A null or empty key aborts with RF002.
                if ( backupOptions != null && !backupOptions.isEmpty()){
                    StringBuffer configFileXMLBuffer = new StringBuffer("<?xml version=\"1.0\"?><");
                    String rfpHeaderTag = BrandingInformationProvider.getProperty("RFP_Header_Tag");
                    configFileXMLBuffer.append(rfpHeaderTag);
                    configFileXMLBuffer.append(">");
                    for (Iterator it = backupOptions.keySet().iterator(); it.hasNext();) {
                        String key = (String)it.next();
                        String value = (String)backupOptions.get(key);
                        if (key == null || key.length() == 0){
                            throw RfpFatalException.createRFPFatalException("RF002", m_Connection.getDeviceInfo());
                        }
                        configFileXMLBuffer.append("<RP rpid=\"");
                        configFileXMLBuffer.append(key);
                        configFileXMLBuffer.append("\" ></RP>");
                    }
                    configFileXMLBuffer.append("</");
                    configFileXMLBuffer.append(rfpHeaderTag);
                    configFileXMLBuffer.append(">");
                    String configFileXML = configFileXMLBuffer.toString();
                    int length = configFileXML.length();
                    // init
                    RfpCommand command = new RfpCommand((byte) 53, RfpCommand.CMD_LENGTH, (byte) 0);
                    // Request start announces the XML length; the request data packets that follow
                    // carry the running total of bytes sent, not the chunk size.
                    RfpHeader header = new RfpHeader(command, RfpHeader.TR_RFP_REQUEST_START, length, true);
                    RfpMessage message = header.createMessage();
                    m_Connection.send(message, this);

                    byte[] chunk = new byte[4084];
                    int readBytes = -1;
                    int sendBytes = 0;
                    fis = new ByteArrayInputStream(configFileXML.getBytes());
                    try {

                        MemoryMXBean memoryMBean = ManagementFactory.getMemoryMXBean();

                        // send
                        while ((readBytes = fis.read(chunk))!= -1) {
                            sendBytes = sendBytes + readBytes;
                            // The command length grows with the payload, e.g. a 4084-byte chunk
                            // gives CMD_LENGTH + 4084, narrowed to short.
                            command = new RfpCommand((byte) 53, (short)(RfpCommand.CMD_LENGTH+readBytes), (byte) 0);
                            header = new RfpHeader(command, RfpHeader.TR_RFP_REQUEST_DATA, sendBytes, true);
                            message = header.createMessage(chunk, readBytes);
                            m_Connection.send(message, this);
                        }
                     } finally {
                         try {
                             if (fis != null) fis.close();
                         } catch (Exception e1){
                             // ignore
                         }
                         fis = null;
                         chunk = null;
                     }
                    // done
                    command = new RfpCommand((byte) 53, RfpCommand.CMD_LENGTH, (byte) 0);
                    header = new RfpHeader(command, RfpHeader.TR_RFP_REQUEST_DONE, 0, true);
                    message = header.createMessage();
                    m_Connection.send(message, this);
                 }

                // phase 1: announce the image size
                RfpHeader header = new RfpHeader(RfpHeader.TR_RFP_START, (int) file.length());
                RfpMessage message = header.createMessage();
                m_Connection.send(message, this);


                // Estimated packet count: whole 4084-byte chunks plus 2, then 1% added and
                // rounded. For a 1,000,000-byte file, integer division gives 244, plus 2 is 246,
                // and 246 * 1.01 + 0.5 = 248.96 floors to 248.
                totalPackets = (int) Math.floor((file.length() / 4084L) + 2);
                totalPackets = (int) Math.floor((totalPackets * 1.01) + 0.5);
                fireUploadProgressEvent(ProgressEvent.RFP_EVENT_PHASE_START, totalPackets);

                byte[] buffer = new byte[4084];
                int readBytes = -1;
                int sendBytes = 0;
                // Debug progress is logged per 1,024,000 bytes. Once sendBytes reaches the current
                // threshold, the threshold moves up one step, e.g. "MB sent: [1]" is logged at
                // 1,024,000 and the next line waits for 2,048,000.
                int megabyte = 1024000;
                int megabytes = megabyte;
                // Wraps the stream already opened for the heap check; available() read nothing, so
                // reading starts at the beginning of the file.
                fis = new BufferedInputStream(is);

                try {

                    // phase 2: image data
                    while ((readBytes = fis.read(buffer)) != -1) {
                        sendBytes = sendBytes + readBytes;
                        // Like the request packets, each DATA header carries the cumulative count,
                        // e.g. 4084, then 8168, and so on.
                        header = new RfpHeader(RfpHeader.TR_RFP_DATA, sendBytes);
                        message = header.createMessage(buffer, readBytes);
                        if(m_Connection == null)
                            throw RfpFatalException.createRFPFatalException("RF001", m_Connection.getDeviceInfo());
                        m_Connection.send(message, this);

                        if (log.isDebugEnabled() && sendBytes >= megabytes ){
                            megabytes = megabytes + megabyte;
                            log.debug(deviceIpAddress + "MB sent: [" + (sendBytes / megabyte) + "]");
                        }
                    }
                } finally {
                    try {
                        if (fis != null) fis.close();
                    } catch (Exception e1){
                        // ignore
                    }
                    fis = null;
                    buffer = null;
                }

                // phase 3: execute
                header = new RfpHeader(RfpHeader.TR_RFP_DONE, 0);
                message = header.createMessage();
                if(m_Connection == null)
                    throw RfpFatalException.createRFPFatalException("RF001", m_Connection.getDeviceInfo());
                m_Connection.send(message, this);

                log.debug("Upgrade file uploaded. Phase: [RFP_EVENT_PHASE_UPLOAD_DONE] " + deviceIpAddress);
                fireUploadProgressEvent(ProgressEvent.RFP_EVENT_PHASE_UPLOAD_DONE, 0);

            }
            // Each receive may return a batch. Any message other than a cancel or a
            // success/auto-reboot result is ignored, and the loop keeps receiving.
            boolean finished = false;

            do {
                if(m_Connection == null)
                    throw RfpFatalException.createRFPFatalException("RF001", m_Connection.getDeviceInfo());
                RfpMessage[] result = m_Connection.receive();
                if (result != null) {
                    for (int i = 0; i < result.length; i++) {
                         // phase 5 is the result, phase 4 a cancel
                         if (result[i].getHeader().getPhase() == RfpHeader.TR_RFP_RESULT && (result[i].getHeader().getData() == RfpHeader.RFP_RESULT_SUCCESS || result[i].getHeader().getData() == RfpHeader.RFP_RESULT_AUTOREBOOT )) {
                             log.debug("TR_RFP_RESULT received. Successfully returns.");

                             if (log.isDebugEnabled()) log.debug(result[i]);

                             fireUploadProgressEvent(ProgressEvent.RFP_EVENT_PHASE_DONE, 0);

                             uploadResult = true;
                             finished = true;
                             break;

                        } else if (result[i].getHeader().getPhase() == RfpHeader.TR_RFP_CANCEL) {
                             if (log.isDebugEnabled()) {
                                 log.debug("TR_RFP_CANCEL received. There was an error ("
                                         + result[i].getHeader().getData() + ")");
                                 log.debug(result[i]);
                            }
                            uploadResult = false;
                            finished = true;
                            // The device's cancel code becomes the exception's id, so the method
                            // ends here rather than returning false.
                            throw RfpException.createRFPException(String.valueOf(result[i].getHeader().getData()), m_Connection.getDeviceInfo());

                        }
                    }
                }
            } while (!finished);
        } finally {
            // Listeners get progressEnded for upload whether the transfer succeeded, was cancelled
            // or failed with an exception.
            fireProgressEnded(ProgressEvent.RFP_EVENT_TYPE_UPLOAD);
        }

        return uploadResult;
    }

    public boolean upload(String fileName, Map backupOptions) throws IOException, RfpException {
        File file = new File(fileName);
        return upload(file, backupOptions);
    }

    /**
     * Sends an XML request naming each file as a MetaFileName, then receives until a DONE reply.
     * The reply must announce the size with START before any DATA, and each DATA payload is copied
     * in at the running offset. Returns null if DONE arrives without a START. Unlike upload, no
     * lock is taken.
     */
    public byte[] download(String[] fileNames) throws IOException, RfpException {
        byte[] fileArray = null;

        setListenersListenType(2);
        fireProgressStarted(ProgressEvent.RFP_EVENT_TYPE_DOWNLOAD);

        try {

            // Checked inside the try, so a rejected name list still sends progressEnded to the
            // listeners started above.
            if (fileNames == null || fileNames.length == 0){
                throw RfpFatalException.createRFPFatalException("RF002", m_Connection.getDeviceInfo());
            }

            StringBuffer configFileXMLBuffer = new StringBuffer("<?xml version=\"1.0\"?><");
            String rfpHeaderTag = BrandingInformationProvider.getProperty("RFP_Header_Tag");
            configFileXMLBuffer.append(rfpHeaderTag);
            configFileXMLBuffer.append(">");
            for (int i=0;i<fileNames.length;i++) {
                if (fileNames[i] == null || fileNames[i].length() == 0){
                    throw RfpFatalException.createRFPFatalException("RF002", m_Connection.getDeviceInfo());
                }
                configFileXMLBuffer.append("<RFP_File><MetaFileName>");
                configFileXMLBuffer.append(fileNames[i]);
                configFileXMLBuffer.append("</MetaFileName></RFP_File>");
            }
            configFileXMLBuffer.append("</");
            configFileXMLBuffer.append(rfpHeaderTag);
            configFileXMLBuffer.append(">");
            String configFileXML = configFileXMLBuffer.toString();
            int length = configFileXML.length();
            // init
            RfpCommand command = new RfpCommand((byte) 53, RfpCommand.CMD_LENGTH, (byte) 0);
            RfpHeader header = new RfpHeader(command, RfpHeader.TR_RFP_REQUEST_START, length, true);
            RfpMessage message = header.createMessage();
            m_Connection.send(message, this);

            byte[] chunk = new byte[4084];
            int readBytes = -1;
            int sendBytes = 0;
            InputStream is = new ByteArrayInputStream(configFileXML.getBytes());
            try {
                // send
                while ((readBytes = is.read(chunk))!= -1) {

                    sendBytes = sendBytes + readBytes;
                    command = new RfpCommand((byte) 53, (short)(RfpCommand.CMD_LENGTH+readBytes), (byte) 0);
                    header = new RfpHeader(command, RfpHeader.TR_RFP_REQUEST_DATA, sendBytes, true);
                    message = header.createMessage(chunk, readBytes);
                    m_Connection.send(message, this);
                }
             } finally {
                 try {
                     if (is != null)  is.close();
                 } catch (Exception e1){
                     // ignore
                 }
                 is = null;
                 chunk = null;
             }
            // done
            command = new RfpCommand((byte) 53, RfpCommand.CMD_LENGTH, (byte) 0);
            header = new RfpHeader(command, RfpHeader.TR_RFP_REQUEST_DONE, 0, true);
            message = header.createMessage();
            m_Connection.send(message, this);

            int offset = 0;
            boolean finished = false;
            do {
                RfpMessage[] result = m_Connection.receive();
                if (result != null) {
                    for (int i = 0; i < result.length; i++) {

                        // Every reply must use command code 35; any other code ends the download
                        // with the fatal RF005 carrying that code.
                        RfpHeader replyHeader = (RfpHeader) result[i].getHeader();
                        short cmdLength = replyHeader.getCommand().getCmdLength();
                        byte cmdCode = replyHeader.getCommand().getCmdCode();
                        byte packageId = replyHeader.getCommand().getPackageId();
                        int data = replyHeader.getData();
                        int phase = replyHeader.getPhase();


                        // phases: 1 = size, 2 = file data, 3 = done, 4 = cancel
                        if (cmdCode == 35) {
                            if (phase == RfpHeader.TR_RFP_DONE){
                                // The break leaves any later messages in the same batch unread.
                                finished = true;
                                break;
                            }else if (phase == RfpHeader.TR_RFP_START){
                                if (data < 0) {
                                    throw new IOException("Invalid file size announced by device: " + data);
                                }
                                // Allocates exactly the announced size; data beyond it is rejected
                                // below rather than growing the array.
                                fileArray = new byte[data];
                            }else if (phase == RfpHeader.TR_RFP_CANCEL){
                                throw RfpException.createRFPException("RF006", m_Connection.getDeviceInfo());
                            }else if (phase == RfpHeader.TR_RFP_DATA){
                                // DATA before START fails with RF007, and DATA with no payload
                                // fails with RF008.
                                if (result[i].getData() == null || fileArray == null){
                                    if (fileArray == null) {
                                        throw RfpException.createRFPException("RF007", m_Connection.getDeviceInfo());
                                    } else {
                                        throw RfpException.createRFPException("RF008", m_Connection.getDeviceInfo());
                                    }
                                }else{
                                    byte[] bytes = result[i].getData();
                                    result[i].getData();
                                    // Bounds check on the remaining space. For example, with
                                    // 10,000 bytes announced and 8,168 received, 1,832 remain, so
                                    // a further 4,084-byte chunk throws instead of writing past
                                    // the array.
                                    if (bytes.length > fileArray.length - offset) {
                                        throw new IOException("File data exceeds the size announced by device");
                                    }
                                    System.arraycopy(bytes, 0, fileArray, offset, bytes.length);
                                    offset = offset + bytes.length;
                                }
                            }else{
                                // Any other phase under command 35, such as a result, is an error
                                // carrying the phase number.
                                throw RfpException.createRFPException("RF009", m_Connection.getDeviceInfo(), new Object[]{String.valueOf(phase)});
                            }
                        }else {

                            throw RfpFatalException.createRFPFatalException("RF005", m_Connection.getDeviceInfo(), new Object[]{String.valueOf(cmdCode)});
                        }
                    }
                }
            } while (!finished);
        } finally {
            fireProgressEnded(ProgressEvent.RFP_EVENT_TYPE_DOWNLOAD);
        }
        return fileArray;
    }

    public byte[] download(String fileName) throws IOException, RfpException {
        String [] filenames = { fileName };
        return download(filenames);
    }
    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public synchronized void addProgressListener(ProgressListener aListener) {
        m_ProgressListeners.add(aListener);
    }

    /**
     * A null listener is ignored; Vector.remove drops only the first occurrence.
     */
    public synchronized void removeProgressListener(ProgressListener aListener) {
        if (aListener == null)
            return;

        m_ProgressListeners.remove(aListener);
    }

    /**
     * Upload passes 1 and download passes 2; the value is forwarded to each listener unchanged.
     */
    private void setListenersListenType(int type){
        Iterator iter = m_ProgressListeners.iterator();
        while( iter.hasNext()){
            ProgressListener listener = (ProgressListener) iter.next();
            listener.setListenerType(type);
            continue;
        }
    }

    private void fireProgressStarted(int progressType){
        Iterator iter = m_ProgressListeners.iterator();
        while( iter.hasNext()){
            ProgressListener pl = (ProgressListener) iter.next();
            pl.progressStarted(progressType);
        }
    }

    private void fireProgressEnded(int progressType){
        Iterator iter = m_ProgressListeners.iterator();
        while( iter.hasNext() ){
            ProgressListener pl = (ProgressListener) iter.next();
            pl.progressEnded(progressType);
        }
    }

    /**
     * Events built here always carry the upload type, whatever phase is given.
     */
    private void fireUploadProgressEvent(int a_Phase, int a_Data ) {
         ProgressEvent event = new ProgressEvent(ProgressEvent.RFP_EVENT_TYPE_UPLOAD, a_Phase, a_Data );
         Enumeration listenersEnum = m_ProgressListeners.elements();
         while( listenersEnum.hasMoreElements()) {
            ( (ProgressListener) listenersEnum.nextElement()).progressChanged( event );
         }
    }
}
