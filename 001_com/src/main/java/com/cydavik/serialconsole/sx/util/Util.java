package com.cydavik.serialconsole.sx.util;

import com.cydavik.protocol.INotificationEvent;
import com.cydavik.protocol.NotificationImpl;
import com.cydavik.protocol.sxp.SXPException;
import com.cydavik.serialconsole.sx.ui.ApplicationSettings;
import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Utilities class containing useful static helper methods.
 * 
 */
public final class Util {
    /**
     * Prevent from constructing utilities class
     */
    private Util() {
        
    }
    
    /**
     * Creates menu
     * 
     * @param title menu title
     * @param mnemonic menu mnemonic (not applied)
     * 
     * @return new menu
     */
    public static JMenu createMenu(String title, char mnemonic) {
        return new JMenu(title);
    }
    
    /**
     * Creates menu item
     * 
     * @param title menu item title
     * @param mnemonic menu item mnemonic
     * @param accelerator menu item accelerator
     * @param listener action listener
     * 
     * @return new menu item
     */
    public static JMenuItem createMenuItem(
            String title, 
            char mnemonic, 
            KeyStroke accelerator, 
            ActionListener listener) {
        
        JMenuItem menuItem = new JMenuItem(title);
        menuItem.setMnemonic(mnemonic);
        
        if (accelerator != null) {
            menuItem.setAccelerator(accelerator);
        }
        
        if (listener != null) {
            menuItem.addActionListener(listener);
        }
        
        return menuItem;
    }
  
    /**
     * Loads the icon with the specified name.
     * @param name The name of the icon to load
     * @param obj The object whose class loader is used to locate the icons
     * @return An icon for the image specified
     * @see ImageIcon
     */
    public static Icon getIcon(String name, Object obj) {
        try {
            // A null base leaves name to be parsed as an absolute URL; a bare name then throws
            // MalformedURLException and null is returned.
            URL url = new URL(getIconBase(obj), name);
            return new ImageIcon(url);
        } catch (MalformedURLException e) {
        }
        return null;
    }
    
    /**
     * Same lookup as getIcon, returning the concrete ImageIcon type.
     */
    public static ImageIcon getImageIcon(String name, Object obj) {
        try {
            URL url = new URL(getIconBase(obj), name);
            return new ImageIcon(url);
        } catch (MalformedURLException e) {
        }
        return null;
    }
    
    /**
     * A relative "icons/" folder is resolved against the process working directory, so the result
     * depends on where the program was launched.
     */
    public static URL getIconBase(Object obj) {
        try {
            // prefer a local "icons/" folder, otherwise fall back to the class path
            File folder = new File("icons/");
            if(!folder.exists()) 
                return obj.getClass().getClassLoader().getResource("icons/");
            else {
                return folder.toURL();
            }
        } catch (MalformedURLException e) {}
        return null;
    }
    
    /**
     * Checks if string is empty string
     * 
     * @param value value to be checked
     * @return true if value is null or empty string (contains spaces only), otherwise false
     */
    public static boolean isEmptyString(String value) {
        return value == null || value.trim().length() == 0;
    }
    
    /**
     * Ensures string variable will not be null
     * @param value Value to check
     * @return Empty string if null, original value if not null
     */
    public static String getNotNull(String value) {
        return value == null ? "" : value;
    }
    
    /**
     * Parses exception and returns user-friendly, localized exception message.
     * 
     * @param e exception to be parsed
     * 
     * @return exception message
     */
    public static String parseException(Exception e) {
        SCPropertyResourceBundle serialRB = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());
        String errMessage = e.getMessage();
        
        // The placeholder only survives for exceptions that are neither SXPException nor carry a
        // message.
        if (errMessage == null || errMessage.equals("")) {
            errMessage = "Unknown Error!";
        }
        
        if (e instanceof SXPException) {
            String errCode = ((SXPException)e).getErrorCode();
            // SXPException messages are replaced entirely by the localized text keyed on the error
            // code.
            errMessage = serialRB.getString("exception.sxp." + errCode);
        }
        else {
            // "CSC" anywhere in the message triggers the cut, yet the first 4 characters are
            // always dropped, so the marker is expected at the start followed by one separator
            // character.
            if (errMessage.indexOf("CSC") > -1) {
                errMessage = errMessage.substring(4);
            }
        }
        
        return errMessage;
    }
    
    /**
     * Creates notification event
     * 
     * @param eventCode event code
     * 
     * @return notification event
     */
    public static INotificationEvent createNotification(int eventCode) {
        return new NotificationImpl(eventCode);
    }

    public static String getNotificationMessage(int eventCode) {
        SCPropertyResourceBundle serialRB = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());
        // Example: eventCode 255 gives the prefix "[0xff]: " before the localized text keyed
        // "exception.255".
        String result = "[0x" + Integer.toHexString(eventCode) + "]: ";
        result += serialRB.getString("exception." + eventCode);
        
        return result;
    }

    public static String getNotificationMessage(int eventCode, Object[] args) {
    	SCPropertyResourceBundle serialRB = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());
        String result = "[0x" + Integer.toHexString(eventCode) + "]: ";
        result += serialRB.getString("exception." + eventCode);
        
        if (args != null && args.length > 0) {
        	// The hex prefix goes through MessageFormat too; a single quote in the localized text
        	// is treated as a quote character and not printed literally.
        	result = MessageFormat.format(result, args);
        }
        
        return result;
    }

	/**
	 * True only for text that Integer.parseInt accepts: no whitespace, within int range; null
	 * yields false.
	 */
	public static boolean isNumber(String text) {
		boolean ret = true;
		try {
			Integer.parseInt(text);
		}catch (NumberFormatException nfe) {
			ret = false;
		}
		return ret;
	}

    /**
     * Resolve help content for stand-alone app
     * @return file path to the help content
     */
        
    public static String getStandaloneHelpRoot() {
        Class util = Util.class;
        // getFile returns the URL path, so when loaded from a jar it starts with "file:" and ends
        // in "RSC.jar!/...".
        String resRoot = util.getResource("Util.class").getFile();
        if (resRoot.indexOf("RSC.jar") >= 0) {
            // Keeps everything before "RSC.jar", so the help jar is looked up beside the
            // application jar.
            resRoot = resRoot.substring(0, resRoot.indexOf("RSC.jar"));
            return "jar:" + resRoot + "RSC_help.jar!/help/";
        }
        else
            return  "help/";
    }
            
    /**
     * Resolve help content for applet
     * @param applet to get applet codebase
     * @return composed URL of the help content
     */
    
    public static String getAppletHelpRoot(JApplet applet) {
        // The codebase already ends with "/", so the help jar name is appended directly.
        String resRoot = applet.getCodeBase().toString();
        return "jar:" + resRoot + "RSC_help.jar!/help/";
    }
    public static String getAppletHelpRoot(String webDir) {
        String resRoot = "https://" + webDir +"/";
        return "jar:" + resRoot + "RSC_help.jar!/help/";
    }

    
    public static String decodeString(String encodedCharSet, String str) throws UnsupportedEncodingException
    {
        // Java strings are UTF-16, so this short-circuit returns the input unchanged for the one
        // charset the round trip would not alter.
        if ("UTF-8".equals(encodedCharSet))
            return str;
        
        String toDecode = str;
        // Re-reads the string's UTF-8 bytes as encodedCharSet; for example "é" becomes two bytes,
        // which decode as two characters in a single-byte charset.
        byte[] st = toDecode.getBytes("UTF-8");
        String newStr = new String(st, encodedCharSet);
        return newStr;
    }

}
