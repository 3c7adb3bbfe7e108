/*
 * Console program that repeats an upload round. Each round connects to the RDM service, takes its
 * session service, opens an RFP connection on the current session and creates a file service. It
 * then uploads the path /data/temp.txt and closes the session service, the file service and the
 * RFP connection. A finally block closes whatever connections the two variables hold when the
 * rounds end or an exception stops them.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.rdm.SessionService;

import java.io.File;

public class TestFileService
{
    protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");

    protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();

    protected static String USER = "admin";

    protected static String PASS = "<PASSWORD>";

    public static void main( String[] args )
    {
        Connection connection = null;
        com.cydavik.protocol.rdm.Connection rdmConnection = null;
        
        try
        {
            // With i running from 1 while it stays below 100, the loop makes 99 rounds.
            int count = 100;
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
                // The RFP connection reuses the session authenticated over RDM instead of passing
                // the user and password again.
                connection = ( Connection) driver.connect(sessionService.getCurrentSession(),
                    120000, 120000 );
            
                com.cydavik.protocol.rfp.FileService fileService = connection.createFileService();

                   System.out.println("Start file upload");
                   new File("/data/temp.txt");
                   
                   if ( !fileService.upload( "/data/temp.txt", 
                           null ) )
                   {
                       System.out.println("Start file re-upload");
                       System.out.println("End file re-upload");
                   }
                       System.out.println("End file upload");
               sessionService.close();
               fileService.close();
               
               // loose the connection
               connection.close();
            }
        } catch ( Exception e )
        {
            System.err.println( "Exception:" + e.getMessage() );
        	e.printStackTrace();
        }
        finally
        {
        	try
        	{
	        	// Each close is checked and wrapped on its own, so a failure closing the RFP
	        	// connection still lets the RDM connection be closed.
	        	if( ( null != connection ) && !( connection.isClosed() ) )
	        	{
	        		connection.close();
	        	}
        	} catch( Exception e )
        	{
        	}
        	try
        	{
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
