/*
 * Writes a console session's text to a user-chosen .log file in UTF-8. The constructor runs
 * initLogger at once, which shows a save dialog. For an existing file, the user picks overwrite,
 * append, another location or cancel, and the method then opens the writer and turns logging on.
 * log writes and flushes only while logging is on, and stopLogging writes a closing timestamp and
 * closes the writer. A cancelled dialog leaves logging off, so later log calls do nothing.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Title: Logger
 * <p>
 *
 */

public class SerialConsoleLogger {

	private File logFile = null;
	private boolean logging = false;
	private Component parentComponent = null;
	private OutputStreamWriter out = null;
	private SCPropertyResourceBundle bundle = null;
	
	/**
	 * The pattern gives day.month.year then a 24-hour hour:minute:second.
	 */
	private static final SimpleDateFormat formatter
        = new SimpleDateFormat ("dd.MM.yyyy HH:mm:ss");

	
	public SerialConsoleLogger(Component parentComponent) throws IOException
	{
		bundle = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());
		this.parentComponent = parentComponent;
		initLogger();
	}
	
	public void initLogger() throws IOException
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilter()
			{
		        public boolean accept(File f)
		        {
		            // Directories are accepted so the user can browse into them.
		            if (f.isDirectory())
		            {
		                return true;
		            }
		            String extension = null;
		            String s = f.getName();
		            int i = s.lastIndexOf('.');
		
		            // The first test rejects names that start with the dot, and the second rejects
		            // a trailing dot. For example, "Session.LOG" gives i=7 and the extension
		            // "log", so it is accepted, while ".log" gives i=0 and is rejected.
		            if (i > 0 &&  i < s.length() - 1)
		            {
		                extension = s.substring(i+1).toLowerCase();;
		            }
		            if (extension != null)
		            {
		            	if (extension.equals("log"))
		            	{
		                    return true;
		            	}
		            	else
		            	{
		                    return false;
		            	}
		            }
		            else
		            {
		                return false;
		            }
		        }

				@Override
				public String getDescription()
				{
					return "Log Files";
				}
		
			});
		
		chooser.setDialogTitle(bundle.getString("logger.dialog.title"));
		
        int returnVal = chooser.showSaveDialog(parentComponent);
       
        // Any result other than approve returns with logging still false.
        if (returnVal != JFileChooser.APPROVE_OPTION)
        	return;
        
       	logFile = chooser.getSelectedFile();
        
       	if (logFile == null)
       		return;

       	boolean append = false;
       	boolean newFile = false;
       	
       	if (logFile.exists())
       	{
			Object[] buttons = {
       			bundle.getString("logger.exists.overwrite"), 
       			bundle.getString("logger.exists.append"),
       			bundle.getString("logger.exists.other"),
       			bundle.getString("logger.exists.cancel")
			};
			
			// The index of the chosen button drives the switch below. Closing the dialog returns
			// -1, which reaches default and cancels. The initially selected button is "other
			// location".
			int n = JOptionPane.showOptionDialog( 
       			parentComponent,
       			bundle.getString("logger.exists.text"), 
       			bundle.getString("logger.exists.title"), 
       			JOptionPane.YES_NO_CANCEL_OPTION, 
       			JOptionPane.QUESTION_MESSAGE,
       			null,     
       			buttons,  
       			buttons[2]);
				
			switch (n)
			{
				case 0: //overwrite
					break;
				case 1: //append
					append = true;
					break;
				case 2: //other location (call ourselves again)
					// The nested call runs a new dialog and fully decides the logger's state.
					initLogger();
					return;
				case 3: //cancel;
				default:
					return;
			}
       	}
       	else
       	{
       		logFile.createNewFile();
       		newFile = true;
       	}

		// Append mode keeps the existing contents; otherwise the file is truncated.
		FileOutputStream fos = new FileOutputStream(logFile, append);
        out = new OutputStreamWriter(fos, "UTF-8");
    	// logging must be true before the header lines, because log writes nothing otherwise.
    	logging = true;
       	
        if (newFile)
        	log("// file created, this file is using UTF-8 encoding");

       	log("\n" + formatter.format(new Date ()) + " Logging Started\n");
	}
	
	public void log(String data)
	{
		if (logging)
		{
			try {
				out.write(data);
				// Flushing after every write keeps the file current with all data logged so far.
				out.flush();
			} catch (IOException e) {
			}
		}
	}
	
	public void stopLogging()
	{
		// out is null when no file was opened. The stop line is written before close because log
		// still sees logging as true at that point.
		if (out != null)
		{
			log("\n" + formatter.format(new Date ()) + " Logging Stopped\n");
			try {
				out.close();
			} catch (IOException e) {
			}
		}
		
		logging = false;
	}


	public boolean isLogging()
	{
		return logging;
	}

}
