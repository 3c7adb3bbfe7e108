/*
 * Console program that downloads the device configuration file over RFP and saves it locally. It
 * authenticates over RDM and opens an RFP connection on the current session. It then lets the user
 * pick a file in a chooser filtered to JPG and GIF images and registers a ProgressListener1 window
 * on the file service. It downloads "DeviceConfigFile" and writes any returned bytes to
 * /data/temp<i>.txt. Services and the RFP connection are closed at the end of the round, and a
 * finally block closes any connection that is still open.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.rdm.Session;
import com.cydavik.protocol.rdm.SessionService;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

public class TestFileServiceDownload
{
    protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");

    protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();

    protected static String USER = "admin";

    protected static String PASS = "<PASSWORD>";

    /**
     * These are the same texts as the title and label built in ProgressListener1.
     */
    protected final static String TITLE_PROGRESS_DLG = "Progress Dialog";
    
    protected final static String TXT_FILE_DOWNLOAD = "Downloading File ";

    public static void main( String[] args )
    {
        Connection connection = null;
        com.cydavik.protocol.rdm.Connection rdmConnection = null;
        
        try
        {
            // With count 2 the loop runs once, with i equal to 1, so the output file is
            // /data/temp1.txt.
            int count = 2;
            for(int i=1; i<count; i++)
            {
            // authenticating against the RDM service
            com.cydavik.protocol.rdm.Driver rdmDriver = new com.cydavik.protocol.rdm.spi.Driver();
            rdmConnection = rdmDriver.connect( DEVICE_HOST,
                    DEVICE_PORT, USER, PASS, 120000, 120000 );
            SessionService sessionService = (SessionService) rdmConnection.
                    createService( "session" );
        
            // acquire an available session connection to the device 
            Driver driver = new Driver();
            Session currentSession = sessionService.getCurrentSession();
            connection = ( Connection) driver.connect(currentSession,
                120000, 120000 );
        
            com.cydavik.protocol.rfp.FileService fileService = connection.createFileService();
           
           // Select local file to download
           JFileChooser chooser = new JFileChooser();
           FileFilter1 filter = new FileFilter1();
           filter.addExtension( "jpg" );
           filter.addExtension( "gif" );
           filter.setDescription( "JPG & GIF Images" );
           chooser.setFileFilter( filter );
           // A bare frame serves as parent for the modal chooser and is disposed once the chooser
           // returns.
           JFrame dialog = new JFrame();
           int returnVal = chooser.showOpenDialog( dialog );
           if ( returnVal == JFileChooser.APPROVE_OPTION )
           {
                System.out.println( "You chose to open this file: "
                        + chooser.getSelectedFile().getName() );
           }
           dialog.dispose();

           // show the download progress
                            ProgressListener1 progressDialog = new ProgressListener1();
                            // Registering the listener before the download call lets the dialog
                            // receive events fired during that call.
                            fileService.addProgressListener( progressDialog );

           // download the device configuration file
           byte[] res = fileService.download("DeviceConfigFile");

           // store the downloaded data
           if (res != null)
           {
                // A null result writes nothing; otherwise any existing file with this name is
                // deleted and the bytes are written in one call.
                File file = new File("/data/temp"+i+".txt");
                if(file.exists())
                    file.delete();
                
                FileOutputStream fileOutputStream = new FileOutputStream(file );
                      fileOutputStream.write(res );
                      fileOutputStream.flush();
                      fileOutputStream.close();
           }

               // The session service, file service and RFP connection are closed in that order at
               // the end of each round.
               sessionService.close();
               fileService.close();
               // loose the connection
               connection.close();
            }
        } catch ( Exception e )
        {
            e.printStackTrace( System.err );
        }
        finally
        {
        	try
        	{
	        	if( ( null != connection ) && !( connection.isClosed() ) )
	        	{
	        		connection.close();
	        	}
        	} catch( Exception e )
        	{
        	}
        	try
        	{
	        	// The RDM connection is closed only here, in the finally block, after the RFP
	        	// connection.
	        	if( ( null != rdmConnection ) && !( rdmConnection.isClosed() ) )
	        	{
	        		rdmConnection.close();
	        	}
        	} catch( Exception e )
        	{
        	}
        }
    }
}
