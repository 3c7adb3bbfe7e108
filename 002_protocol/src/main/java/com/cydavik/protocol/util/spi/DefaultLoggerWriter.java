/*
 * Formats each log call as one line on standard output: a timestamp, the caller text right-aligned
 * in a 45-character column, the level name and the message. The variant that takes a Throwable
 * also appends its message and top stack frame. When the logger has full debug enabled, it prints
 * that throwable's full stack trace and the trace of its cause.
 */
package com.cydavik.protocol.util.spi;

import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.LoggerWriter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Default LoggerWriter implementation.
 */
public class DefaultLoggerWriter implements LoggerWriter {

  /**
   * Indexed directly by the level argument, so only levels 0 through 6 are accepted; any other
   * value throws ArrayIndexOutOfBoundsException.
   */
  protected static String 		levelNames[] = new String[]{ "Disabled", "FATAL", "ERROR", " INFO", "ASSRT", "DEBUG", "FULLD" };
  protected static SimpleDateFormat	dateFormatter = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS");
  protected static int			maxCallerSize = 45;
  protected static String		emptyString = null;

  /**
   * Builds the shared padding string of maxCallerSize spaces once, on the first construction.
   */
  public DefaultLoggerWriter() {
    if (emptyString == null) {
      StringBuffer	buf = new StringBuffer();
      for (int i=0; i<maxCallerSize; i++)
	buf.append(' ');
      emptyString = buf.toString();
    }
  }

  @Override
  public synchronized void init(Properties properties) {
  }

  @Override
  public void log(int level, Logger logger, StackTraceElement caller, Object o) {

    StringBuffer	buf = new StringBuffer();
    String		callerStr = null;

    // SimpleDateFormat keeps internal state, so the shared formatter is used by one thread at a
    // time.
    synchronized (dateFormatter) {
      buf.append(dateFormatter.format(new Date(System.currentTimeMillis())));
    }
    buf.append(' ');

    // Uses the stack frame text when a caller is given, and otherwise the logger's name.
    if (caller != null)
      callerStr = caller.toString();
    else
      callerStr = logger.getLoggerName();

    // A long caller keeps its last 45 characters, while a shorter one is left-padded; for example,
    // a 30-character caller gets 15 spaces from the padding string.
    if (callerStr.length() > maxCallerSize)
      buf.append(callerStr.substring(callerStr.length() - maxCallerSize, callerStr.length()));
    else {
      buf.append(emptyString.substring(0, maxCallerSize - callerStr.length()));
      buf.append(callerStr);
    }

    buf.append(' ');
    buf.append(levelNames[level]);
    buf.append(' ');
    buf.append(o);
    System.out.println(buf.toString());
  }

  @Override
  public void log(int level, Logger logger, StackTraceElement caller, Object o, Throwable e) {

    StringBuffer	buf = new StringBuffer();
    String		callerStr = null;

    synchronized (dateFormatter) {
      buf.append(dateFormatter.format(new Date(System.currentTimeMillis())));
    }
    buf.append(' ');

    if (caller != null)
      callerStr = caller.toString();
    else
      callerStr = logger.getLoggerName();

    if (callerStr.length() > maxCallerSize)
      buf.append(callerStr.substring(callerStr.length() - maxCallerSize, callerStr.length()));
    else {
      buf.append(emptyString.substring(0, maxCallerSize - callerStr.length()));
      buf.append(callerStr);
    }

    buf.append(' ');
    buf.append(levelNames[level]);
    buf.append(' ');
    buf.append(o);

    // With a null throwable the suffix reads: (With Exception: 'null').
    buf.append(" (With Exception: '");
    if (e != null) {
      buf.append(e.getMessage());
      buf.append("' thrown from ");
      if ((e.getStackTrace() != null) && (e.getStackTrace().length > 0))
        buf.append(e.getStackTrace()[0].toString());
      else
        buf.append("Unknown");
    } else {
      buf.append("null'");
    }
    buf.append(")");
    
    System.out.println(buf.toString());

    if (logger.isFullDebugEnabled() && e!=null) {
      e.printStackTrace(System.out);
      if (e.getCause() != null) {
        System.out.println("With Cause:");
        e.getCause().printStackTrace(System.out);
      }
    }
  }
}
