/*
 * SAX error handler that logs every parse problem. Errors and fatal errors are rethrown as
 * SAXException with the line number and message, which ends the parse. Warnings are only logged
 * and, optionally, printed.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.Logger;

import java.io.PrintStream;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class RdmSAXErrorHandler implements ErrorHandler
{  
   private static final Logger log = Logger.getLogger(RdmSAXErrorHandler.class.getName());
   private PrintStream out;
   
   /**
    * A null stream turns off printing of warnings; they are still logged.
    */
   public RdmSAXErrorHandler(PrintStream warningsOut) {
      out = warningsOut;
   }
      
   private String getParseExceptionInfo(SAXParseException spe) {
      return "Line=" + spe.getLineNumber() + ": " + spe.getMessage();
   }

   public void error(SAXParseException spe) throws SAXException {
      String message = "Error: " + getParseExceptionInfo(spe);
      log.error(message, spe);
      throw new SAXException(message);
   }

   public void fatalError(SAXParseException spe) throws SAXException {
      String message = "Fatal Error: " + getParseExceptionInfo(spe);
      log.fatal(message, spe);
      throw new SAXException(message);
   }

   public void warning(SAXParseException spe) throws SAXException {
      // Returning normally lets the parser continue after a warning.
      log.info("Warning!", spe);
      if (out != null) {
          out.println("Warning: " + getParseExceptionInfo(spe));
      }
   }
}
