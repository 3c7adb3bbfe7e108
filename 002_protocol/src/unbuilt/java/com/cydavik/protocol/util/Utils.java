package com.cydavik.protocol.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * General use utilities.
 *
 */
public class Utils {

  /**
   * Load properties file.
   * <p>
   * This method will search for a properties file with given name over classpath.
   * <p>
   * If not found on classpath it will search for a properties file with given name on local filesystem.
   * <p>
   * If not found on local filesystem it will try to interpret the given name as a URL.
   * <p>
   * If none of all three cases above yield an InputStream, null will be returned.
   * <p>
   * @param clazz				Probably the class invoking this method
   * @param propertiesResourceFileName	The name of the properties file to search
   * @return An InputStream pointing to the properties file with the given name
   */
  public static InputStream getPropertiesInputStream(Class clazz, String propertiesResourceFileName) {

    InputStream	in = null;
    File 	file = null;
    URL		url = null;

    in = clazz.getResourceAsStream(propertiesResourceFileName);
    // The search order is classpath, then the local file, then a URL. The classpath lookup
    // resolves a name relative to the package of clazz unless it starts with '/'.
    if(in == null) {
      file = new File(propertiesResourceFileName);
      // If the file vanishes between exists() and opening, the trace is printed and null is
      // returned.
      if (file.exists()) {
	try {
	  in = new FileInputStream(file);
	} catch (FileNotFoundException e) {
          e.printStackTrace();
	}
      } else {
	// A name that is not a valid URL, or that fails to open, gives null without any message.
	try {
  	  url = new URL(propertiesResourceFileName);
	  in = url.openStream();
	} catch (MalformedURLException e) {
	} catch (IOException e) {
	}
      }
    }

    // Null when all three lookups fail. The caller owns the returned stream and must close it.
    return in;
  }
}
