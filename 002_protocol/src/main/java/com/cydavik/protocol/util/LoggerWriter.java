package com.cydavik.protocol.util;

import java.util.Properties;

/** Logger Writer Interface to abstract the actual Logger Implementation,
 * such as writing to console, file, etc.
 */
public interface LoggerWriter {
	/** Initialize Logger Writer from loaded and parsed Properties
	 * @param properties All loaded Logger properties, with all derived property files
	 */
	public void init(Properties properties);
	
	/** Logs using very simple code behind the interface
	 * @param level
	 */
	public void log(int level, Logger logger, StackTraceElement caller, Object o);

	/** Logs using very simple code behind the interface
	 * @param level
	 */
	public void log(int level, Logger logger, StackTraceElement caller, Object o, Throwable e);
}
