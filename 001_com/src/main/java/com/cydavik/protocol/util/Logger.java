package com.cydavik.protocol.util;

import com.cydavik.protocol.util.spi.DefaultLoggerWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Named logger with a configurable log level.
 * Add the logger name to each log.
 * 
 */
public class Logger {
    /**
     * Log Levels:
     * FULLDEBUG: Full Debug Message. usually print binary data.
     * DEBUG: Debug Message. 
     */
    public static final int FULLDEBUG = 6; // full debug
    public static final int DEBUG = 5; // debug
    public static final int ASSERT = 4; // assert
    public static final int INFO = 3; // info
    public static final int ERROR = 2; // error
    public static final int FATAL = 1; // fatal
    public static final int DISABLED = 0; // disabled
    
    /**
     * Default properties.
     */
    public static final String loggerDefaultPropertiesFile = "/com/cydavik/protocol/util/spi/logger.properties";
    /**
     * System property that could be used to set the level.
     */
    public static final String LOGGER_SYSTEM_PROPERTY_FOR_FILE = "RPLoggerConfiguration";
    
    private static Logger log = null; // Default logger
    
    private String loggerName = null; // logger name
    private boolean resolveCallers = false; // master switch for whether resolve caller name or no
    private boolean fullEnabled = false; // log full enabled
    private boolean debugEnabled = false; // log debug enabled
    private boolean assertEnabled = false; // log assert enabled
    private boolean infoEnabled = false; // log info enabled
    private boolean errorEnabled = true; // log error enabled
    private boolean fatalEnabled = true; // log fatal enabled
    private static Properties properties = null;
    private static HashMap loggers = new HashMap(); // All opened loggers
    private static LoggerWriter logWriter = null;
    
    // Initialize logger
    static {
    	initProperties();
    	initLogWriter();
        
        // The internal logger is created before log is assigned, so lookups made while building it
        // skip their debug lines.
        log = Logger.getLogger(Logger.class.getName());
        log.info("Logger is Initialized!");
    }

    /**
     * Private Constructor
     * @param loggerName
     * @param level
     * @param resolveCallers
     * 
     */
    private Logger(String loggerName, int level, boolean resolveCallers) {
        this.loggerName = loggerName;
        this.resolveCallers = resolveCallers;

        setLogLevel(level);
    }
    
	/**
	 * Properties missing from a file fall back to defProps, which builds the chain used by
	 * initProperties.
	 */
	private static Properties loadProperties(String propfile, Properties defProps) {
		InputStream in = Utils.getPropertiesInputStream(Logger.class, propfile);
		if(in == null) {
			System.err.println("[LoggerError] Cannot load properties: "+propfile);
			return null;
		}
		
		Properties result = new Properties(defProps);
		
		try {
	        result.load(in);
        } catch (IOException e) {
	        System.err.println("IOException: "+e.getMessage()+" when reading resource file: "+propfile);
	        return null;
        }
		
		return result;
	}
	
	/**
	 * Loads the default file, then an optional file named by the system property, then follows
	 * each "Properties" key to another file; every file defaults to the previous one.
	 */
	private static void initProperties() {
		HashMap loaded = new HashMap();
		Properties logProps = loadProperties(loggerDefaultPropertiesFile, null);
		if(logProps == null) {
			System.err.println("BUG! Unable to load/locate default logger properties '"+loggerDefaultPropertiesFile+"'! Logging is disabled!");
			properties = new Properties();
			return;
		}
		
		loaded.put(loggerDefaultPropertiesFile, logProps);
		
		String configuration = System.getProperty(LOGGER_SYSTEM_PROPERTY_FOR_FILE);
		
		if((configuration != null) && (configuration.length() > 0)) {
			// A numeric value selects one of the "Properties<n>" entries
			try {
				// A number such as 2 is looked up as key "Properties2" in the defaults; any other
				// value is taken as a file name.
				int configInt = Integer.parseInt(configuration);
				configuration = logProps.getProperty("Properties"+configInt);
        	} catch (NumberFormatException e) {
        		// DO NOTHING
        	}
			
			// If "Properties<n>" is absent, configuration is null here and loadProperties receives
			// a null name.
			if(!loaded.containsKey(configuration)) {
				Properties newProps = loadProperties(configuration, logProps);
				if(newProps != null) {
					loaded.put(configuration, newProps);
					logProps = newProps;
				}
			}
		}
		
		String next;
		while(true) {
			next = logProps.getProperty("Properties");
			
			if((next == null) || (next.length() == 0))
				break;
			
			// Stops on a file already loaded, so a cycle of "Properties" references cannot loop
			// forever.
			if(loaded.containsKey(next)) {
				properties = logProps;
				return;
			}
			
			Properties newProps = loadProperties(next, logProps);
			if(newProps == null) {
				properties = logProps;
				return;
			}

			loaded.put(next, newProps);
			logProps = newProps;
		}
		
		properties = logProps;
	}
	
	private static void initLogWriter() {
		String logWriterClass = properties.getProperty("LogWriterClass");
		
		try {
	        logWriter = (LoggerWriter) Class.forName(logWriterClass).newInstance();
        } catch (Exception e) {
        	System.err.println("BUG! Unable to load/instantiate logger writer:"+e.getMessage());
        	logWriter = new DefaultLoggerWriter(); 
        }
		
		logWriter.init(properties);
	}

	/**
	 * Order of lookup: ForceLevel, then the logger name and each shorter prefix, then
	 * DefaultLevel, then DEBUG.
	 */
	private static int getLogLevel(String loggerName) {
		int level = -1;
		
		String forceLevel = properties.getProperty("ForceLevel");
		if((forceLevel != null) && (forceLevel.length() > 0)) {
			try {
				level = Integer.parseInt(forceLevel);

				if(log != null)
					log.debug("Force Log Level to "+level+" for logger '"+loggerName+"'.");

				return level;
        	} catch (NumberFormatException e) {
        		// DO NOTHING
        		forceLevel = properties.getProperty(forceLevel.trim()); 
        		try {
        			level = Integer.parseInt(forceLevel);

    				if(log != null)
    					log.debug("Force Log Level to "+level+" for logger '"+loggerName+"'.");

    				return level;
            	} catch (NumberFormatException e2) {
            		// DO NOTHING
            	}
        	}
		}
		
		int pos = -1;
		while (loggerName.length()>0) {
			String current = loggerName;
			
            String logLevel = properties.getProperty(current);
            // see if we have a defined level for this particular logger
            if((logLevel!=null) && (logLevel.length()>0)) {
                try {
                	level = Integer.parseInt(logLevel);

    				if(log != null)
    					log.debug("Log Level to "+level+" for logger '"+loggerName+"'.");

    				return level;
            	} catch (NumberFormatException e) {
            		// DO NOTHING
            		logLevel = properties.getProperty(logLevel.trim());
            		try {
            			level = Integer.parseInt(logLevel);

        				if(log != null)
        					log.debug("Log Level to "+level+" for logger '"+loggerName+"'.");

        				return level;
                	} catch (NumberFormatException e2) {
                		// DO NOTHING
                	}
            		
            	}
            }
            
            // Couldn't find a definition to current level, go down one level if available
            pos = loggerName.lastIndexOf('.');
            if(pos<0) pos = loggerName.lastIndexOf('/');
            if(pos<0) pos = loggerName.lastIndexOf('-');
            if(pos>=0) {
                // Drop one level
                loggerName = loggerName.substring(0, pos);
            } else {
                // Already reached to bottom.
                break;
            }
        }
		
		String defaultLevel = properties.getProperty("DefaultLevel");
		if((defaultLevel != null) && (defaultLevel.length() > 0)) {
			try {
				level = Integer.parseInt(defaultLevel);

				if(log != null)
					log.debug("Log Level to default="+level+" for logger '"+loggerName+"'.");

				return level;
        	} catch (NumberFormatException e) {
        		// DO NOTHING
        		defaultLevel = properties.getProperty(defaultLevel.trim());
        		
        		try {
        			level = Integer.parseInt(defaultLevel);

    				if(log != null)
    					log.debug("Log Level to default="+level+" for logger '"+loggerName+"'.");

    				return level;
            	} catch (NumberFormatException e2) {
            		// DO NOTHING
            	}
        	}
		}
		
		// Reach here mean there's something wrong with the log properties file, so all logger enabled.
		if(log != null)
			log.error("BUG! Default Log Level is not defined in 'logger.properties' file! Switch to DEBUG for all loggers!");
		else
			System.err.println("BUG! Default Log Level is not defined in 'logger.properties' file! Switch to DEBUG for all loggers!");
		
        return DEBUG;
	}
	
	/**
	 * Same prefix walk as getLogLevel over "ResolveCallers-<name>" keys, then the "ResolveCallers"
	 * default, then true.
	 */
	private static boolean getResolveCallers(String loggerName) {
		int pos = -1;
		
		while (loggerName.length()>0) {
            String resolveCaller = properties.getProperty("ResolveCallers-"+loggerName);
            // see if we have a defined ResolveCallers setting for this particular logger
            if((resolveCaller != null) && (resolveCaller.length()>0)) {
            	// Only a per-logger value of true, yes, y or on enables it; "1" is accepted only
            	// for the default key.
            	if("true".equalsIgnoreCase(resolveCaller) || "yes".equalsIgnoreCase(resolveCaller) || "y".equalsIgnoreCase(resolveCaller) || "on".equalsIgnoreCase(resolveCaller)) {
            		if(log != null)
            			log.debug("Resolve Callers to TRUE for logger '"+loggerName+"'.");
            		
            		return true;
            	} else {
            		if(log != null)
            			log.debug("Resolve Callers to FALSE for logger '"+loggerName+"'.");
            		
            		return false;
            	}
            }
            
            // Couldn't find a definition to current level, go down one level if available
            pos = loggerName.lastIndexOf('.');
            if(pos<0) pos = loggerName.lastIndexOf('/');
            if(pos<0) pos = loggerName.lastIndexOf('-');
            if(pos>=0) {
                // Drop one level
                loggerName = loggerName.substring(0, pos);
            } else {
                // Already reached to bottom.
                break;
            }
        }
		
		String defaultResolveCallers = properties.getProperty("ResolveCallers");
		if((defaultResolveCallers != null) && (defaultResolveCallers.length() > 0)) {
        	if("true".equalsIgnoreCase(defaultResolveCallers) || "yes".equalsIgnoreCase(defaultResolveCallers) || "y".equalsIgnoreCase(defaultResolveCallers) || "1".equalsIgnoreCase(defaultResolveCallers) || "on".equalsIgnoreCase(defaultResolveCallers)) {
        		if(log != null)
        			log.debug("Resolve Callers to default=TRUE for logger '"+loggerName+"'.");
        		
        		return true;
        	} else {
        		if(log != null)
        			log.debug("Resolve Callers to default=FALSE for logger '"+loggerName+"'.");
        		
        		return false;
        	}
		}
		
		// Reach here mean there's something wrong with the log properties file, so call stack shown for all loggers
		if(log != null)
			log.error("BUG! Default 'Resolve Callers' is not defined in 'logger.properties' file! Switch to TRUE for all loggers!");
		else
			System.err.println("BUG! Default 'Resolve Callers' is not defined in 'logger.properties' file! Switch to TRUE for all loggers!");
		
        return true;
	}

    /**
     * Get the logger with the given name, creating it if needed.
     * @param loggerName logger name
     * @return logger, or null if the name is null or empty
     */
    public static synchronized Logger getLogger(String loggerName) {
    	if(loggerName == null)
    		return null;
    	
    	// Names are trimmed first, so " a" and "a" share one cached logger.
    	loggerName = loggerName.trim();
    	
    	if(loggerName.length() == 0)
    		return null;
    	
        Logger log = (Logger)loggers.get(loggerName);
        if(log != null){
            return log;
        }
        log = new Logger(loggerName, getLogLevel(loggerName), getResolveCallers(loggerName));
        loggers.put(loggerName, log);
        
        return log;
    }

    /**
     * Set Logging Level.
     * @param logLevel
     * 
     */
    public synchronized void setLogLevel(int logLevel) {
    	// Out-of-range levels are clamped to DISABLED..FULLDEBUG rather than rejected.
    	if(logLevel > FULLDEBUG)
    		logLevel = FULLDEBUG;
    	else if(logLevel < DISABLED)
    		logLevel = DISABLED;
    	
    	this.fullEnabled = false;
        this.debugEnabled = false;
        this.assertEnabled = false;
        this.infoEnabled = false;
        this.errorEnabled = false;
        this.fatalEnabled = false;

        // Each level also enables all lower levels
        switch (logLevel) {
        // Cases fall through on purpose so each level also enables all the ones below; DISABLED
        // matches none and leaves all off.
        case FULLDEBUG:
        	this.fullEnabled = true;
        case DEBUG:
        	this.debugEnabled = true;
        case ASSERT:
        	this.assertEnabled = true;
        case INFO:
        	this.infoEnabled = true;
        case ERROR:
        	this.errorEnabled = true;
        case FATAL:
        	this.fatalEnabled = true;
        }
    }

    /**
     * get logger name
     * @return
     * 
     */
    public String getLoggerName() {
        return loggerName;
    }
    
    /**
     * get current caller info.
     * slow method.
     * @return last caller info.
     */
    private StackTraceElement getCaller(int level) {
    	try {
    		throw new NullPointerException();
    	} catch(NullPointerException e) {
    		StackTraceElement[] stack = e.getStackTrace();
    		
    		if((stack == null) || (level >= stack.length))
    			return null;
    		
    		return stack[level]; 
    	}
    }

    /**
     * Advanced Debugging: should include hex data.
     * 
     * @return <code>true</code> if <em>full debug</em> logging is enabled,
     *         otherwise <code>false</code>
     */
    public boolean isFullDebugEnabled() {
        return fullEnabled;
    }

    /**
     * Advanced Debugging: should include hex data.
     * 
     * @param message
     *            a message to log
     */
    public void full(Object message) {
    	if(!fullEnabled)
    		return; 
 
    	// Locking on the shared writer keeps messages from different threads from interleaving.
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.FULLDEBUG, this, getCaller(2), message);
	        else
	        	logWriter.log(Logger.FULLDEBUG, this, null, message);
    	}
    }

    /**
     * Advanced Debugging: should include hex data.
     * 
     * @param message
     *            a message to log
     * @param t
     *            a throwable to log
     */
    public void full(Object message, Throwable t) {
    	if(!fullEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.FULLDEBUG, this, getCaller(2), message, t);
	        else
	        	logWriter.log(Logger.FULLDEBUG, this, null, message, t);
    	}
    }

    /**
     * Return <code>true</code> if <em>debug</em> messages should be
     * generated.
     * 
     * @return <code>true</code> if <em>debug</em> logging is enabled,
     *         otherwise <code>false</code>
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Debug Logging
     * 
     * @param message
     *            a message to log
     */
    public void debug(Object message) {
    	if(!debugEnabled)
    		return; 
 
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.DEBUG, this, getCaller(2), message);
	        else
	        	logWriter.log(Logger.DEBUG, this, null, message);
    	}
    }

    /**
     * Debug Logging
     * 
     * @param message
     *            a message to log
     * @param t
     *            a throwable to log
     */
    public void debug(Object message, Throwable t) {
    	if(!debugEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.DEBUG, this, getCaller(2), message, t);
	        else
	        	logWriter.log(Logger.DEBUG, this, null, message, t);
    	}
    }

    /**
     * Return <code>true</code> if <em>assert</em> messages should be
     * generated.
     * 
     * @return <code>true</code> if <em>assert</em> messages are being logged,
     *         otherwise <code>false</code>
     */
    public boolean isAssertEnabled() {
        return assertEnabled;
    }

    /**
     * ASSERT: check if expr is true
     * @param expr
     * @param message
     */
    public void logAssert(boolean expr, Object message) {
    	// Logs only when the assertion fails, that is when expr is false.
    	if(!assertEnabled || expr)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.ASSERT, this, getCaller(2), message);
	        else
	        	logWriter.log(Logger.ASSERT, this, null, message);
    	}
    }

    /**
     * ASSERT: check if expr is true
     * @param expr
     * @param message
     * @param t
     */
    public void logAssert(boolean expr, Object message, Throwable t) {
    	if(!assertEnabled || expr)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.ASSERT, this, getCaller(2), message, t);
	        else
	        	logWriter.log(Logger.ASSERT, this, null, message, t);
    	}
    }

    /**
     * Return <code>true</code> if <em>info</em> messages should be
     * generated.
     * 
     * @return <code>true</code> if <em>info</em> messages are being logged,
     *         otherwise <code>false</code>
     */
    public boolean isInfoEnabled() {
        return infoEnabled;
    }

    /**
     * INFO Logging
     * 
     * @param message
     *            a message to log
     */
    public void info(Object message) {
    	if(!infoEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.INFO, this, getCaller(2), message);
	        else
	        	logWriter.log(Logger.INFO, this, null, message);
    	}
    }

    /**
     * INFO Logging
     * 
     * @param message
     *            a message to log
     * @param t
     *            a throwable to log
     */
    public void info(Object message, Throwable t) {
    	if(!infoEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.INFO, this, getCaller(2), message, t);
	        else
	        	logWriter.log(Logger.INFO, this, null, message, t);
    	}
    }

    /**
     * ERROR Logging
     * 
     * @param message
     *            a message to log
     */
    public void error(Object message) {
    	if(!errorEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.ERROR, this, getCaller(2), message);
	        else
	        	logWriter.log(Logger.ERROR, this, null, message);
    	}
    }

    /**
     * ERROR Logging
     * 
     * @param message
     *            a message to log
     * @param t
     *            a throwable to log
     */
    public void error(Object message, Throwable t) {
    	if(!errorEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.ERROR, this, getCaller(2), message, t);
	        else
	        	logWriter.log(Logger.ERROR, this, null, message, t);
    	}
    }

    /**
     * FATAL Logging
     * 
     * @param message
     *            a message to log
     */
    public void fatal(Object message) {
    	if(!fatalEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.FATAL, this, getCaller(2), message);
	        else
	        	logWriter.log(Logger.FATAL, this, null, message);
    	}
    }

    /**
     * FATAL Logging
     * 
     * @param message
     *            a message to log
     * @param t
     *            a throwable to log
     */
    public void fatal(Object message, Throwable t) {
    	if(!fatalEnabled)
    		return;
    	
    	synchronized (logWriter) {
	        if(resolveCallers)
	            logWriter.log(Logger.FATAL, this, getCaller(2), message, t);
	        else
	        	logWriter.log(Logger.FATAL, this, null, message, t);
    	}
    }
    
    private void setResolveCallers(boolean resolve) {
    	this.resolveCallers = resolve;
    }

    /**
     * Rebuilds properties and writer, then recomputes level and caller resolution for every cached
     * logger.
     */
    public static void reloadLoggerConfiguration() {
    	initProperties();
    	initLogWriter();
    	log.info("Logger configuration is RELOADED!");
    	
    	Logger curLog;
    	// The logger map is iterated without the class lock, so getLogger running on another
    	// thread can change it mid-loop.
    	for (Iterator i = loggers.values().iterator(); i.hasNext();) {
			curLog = (Logger) i.next();
			
			curLog.setLogLevel(getLogLevel(curLog.loggerName));
			curLog.setResolveCallers(getResolveCallers(curLog.loggerName));
		}
    }
}
