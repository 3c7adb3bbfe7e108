package com.cydavik.protocol.rfp;

import com.cydavik.protocol.rfp.event.ProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * @interface FileService
 * 
 */

public interface FileService extends Service {
    /**
     * send file to remote server for udpate.
     * 
     * @throws RfpException
     *             if the upload fails
     */

    public boolean upload(File file, Map profile) throws IOException,
            RfpException;
    

    /**
     * Same upload as the File overload, but the file is given by name; the returned boolean
     * reports the outcome and the profile map is passed through.
     */
    public boolean upload(String filename, Map profile) throws IOException,
            RfpException;

    /**
     * Reads a file from the CSC.
     * 
     * @param filename
     *            the name of the file.
     * 
     * @return the contents of the file
     * 
     * @throws RfpException
     *             if any of the reads or transmissions fail.
     * @throws IOException
     *             if a read fails.
     * 
     */

    public byte[] download(String filename) throws IOException, RfpException;

    /**
     * Reads a file from the CSC.
     * 
     * @param filePath
     *            filePath to download
     * 
     * @return the contents of the file
     * 
     * @throws RfpException
     *             if any of the reads or transmissions fail.
     * @throws IOException
     *             if a read fails.
     * 
     */
    public byte[] download(String[] filePath) throws IOException, RfpException;
    

	/**
	 * Adds a ProgressListener to the list of listeners.
	 * 
	 * @param listener
	 *            to add
	 */
	public void addProgressListener(ProgressListener listener);

	/**
	 * Removes a ProgressListener from the list of listeners.
	 * 
	 * @param listener
	 *            to remove. Removing a listener that is not received does
	 *            nothing.
	 * 
	 */

	public void removeProgressListener(ProgressListener listener);


}
