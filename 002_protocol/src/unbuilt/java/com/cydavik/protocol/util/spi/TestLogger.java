package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.Logger;

public class TestLogger {
   /** A common logger for the package to easily log tracing and other runtime messages. */
   static final Logger log = Logger.getLogger(TestLogger.class.getName());
   
   public TestLogger() {
      log.info("Constructor!");
   }
   
   /**
    * Test main program
    */
   public static void main(String[] args) {
      // The enter and leave messages bracket the constructor's own message, which shows the order
      // of output.
      log.info("Enter in Main!");
      log.debug("Main Arguments are:");
      log.debug((Object[])args);
      new TestLogger();
      log.info("Leave Main!");
   }
   
}
