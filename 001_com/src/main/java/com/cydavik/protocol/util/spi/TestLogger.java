/*
 * Runs a console check of Logger: main logs entry, its arguments at debug level, a constructor
 * message, then leaving.
 */
package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.Logger;

public class TestLogger
{
  static final Logger log         = Logger.getLogger(TestLogger.class.getName());

  static public void main(String[] args)
  {
    log.info("Enter in Main!");
    log.debug("Main Arguments are:");
    log.debug(args);

    new TestLogger();

    log.info("Leave Main!");
  }

  public TestLogger()
  {
    log.info("Constructor!");
  }

}
