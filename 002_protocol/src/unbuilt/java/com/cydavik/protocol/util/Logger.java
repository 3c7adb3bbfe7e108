package com.cydavik.protocol.util;

import com.cydavik.protocol.util.spi.DefaultLoggerWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/** Very simplified Logger. Custom for simplicity.
 */
public class Logger {
    /**
     * Null until the static initializer finishes; methods run during initialization check for null
     * before logging.
     */
    private static Logger log = null;
    
    /* Log Level constants */
    public static final int FULLDEBUG = 6;
    public static final int DEBUG     = 5;
    public static final int ASSERT    = 4;
    public static final int INFO      = 3;
    public static final int ERROR     = 2;
    public static final int FATAL     = 1;
    public static final int DISABLED  = 0;
    
    /** Optional properties file name (or its number) is defined in this system
     * property. If not defined, only the default logger properties file is used.
     */
    public static final String LOGGER_SYSTEM_PROPERTY_FOR_FILE = "RPLoggerConfiguration";

    /** Default properties file name (used when not defined in installation or
     * by command line).
     */
    public static final String loggerDefaultPropertiesFile = "/com/cydavik/protocol/util/spi/logger.properties";
    
    /** Loaded properties (including derived/delegated properties) to control
     * logging behavior. It is NOT thread safe, and must not be modified.
     */
    private static Properties properties = null;
    
    /** Map of already created logger instances to keep only unique
     * class per Logger name.
     */
    private static HashMap loggers = new HashMap();
    
    private static LoggerWriter logWriter = null;
    
    /** Logger name, normally it's the class name.
     */
    private String loggerName = null;
    
    /** Resolve callers for this logger */
    private boolean resolveCallers = false;
    
    /* Enabled flags */
    private boolean fullEnabled  = false;
    private boolean debugEnabled = false;
    private boolean assertEnabled = false;
    private boolean infoEnabled  = false;
    private boolean errorEnabled = true;
    private boolean fatalEnabled = true;

    // Static Initializer for Logger Class itself
    static {
        /* Load properties file: properties file name may be defined in the
         * system for a single installation/configuration, or by command line
         * when run as application
         */
        initProperties();
        
        // Initialize the Log Writer Instance configured in properties
        initLogWriter();
        
        // Create first Static Logger for this class
        log = getLogger(Logger.class.getName());
        log.info("Logger is Initialized!");
    }
    
    /** Create new Logger instance
     * @param loggerName
     * @param logLevel
     * @param resolveCallers
     */
    private Logger(String loggerName, int logLevel, boolean resolveCallers) {
    	this.loggerName = loggerName;
    	this.resolveCallers = resolveCallers;
    	setLogLevel(logLevel);
        }
    
    /* Load a single logger properties file.
     * @param propertiesResourceFileName resource name for the properties file to load
     * @param defaultProperties default properties backing the loaded ones
     * @return created properties instance if loaded successfully, or null, if not
     */
    private static Properties loadProperties(String propertiesResourceFileName, Properties defaultProperties) {
        // Load properties from resource file
        InputStream in = Utils.getPropertiesInputStream(Logger.class, propertiesResourceFileName);
        if(in == null) {
            System.err.println("[LoggerError] Cannot load properties: " + propertiesResourceFileName);
            return null;
            }
        Properties result = new Properties(defaultProperties);
        try {
            result.load(in);
            } catch (IOException ioe) {
            System.err.println("IOException: " + ioe.getMessage() + " when reading resource file: " + propertiesResourceFileName);
            return null;
            }
        return result;
        }

    /**
     * Loads the default file, then an optional file named by the system property, then follows the
     * "Properties" chain. Each loaded file takes the previous one as its defaults, so later files
     * override earlier ones. Duplicate names stop the chain, which prevents endless loops.
     */
    private static void initProperties() {
        // Keep map of name vs. properties to check for duplicates
        HashMap checkForDuplicates = new HashMap();
        
        // Load Default Properties from Default File defined as a constant
        Properties def = loadProperties(loggerDefaultPropertiesFile, null);
        // Falls back to empty properties, so no level or writer settings are found and the later
        // lookups use their fallbacks.
        if(def == null) {
            // There is always a Default properties file with the Master Logger Properties, something is wrong
            System.err.println("BUG! Unable to load/locate default logger properties '" + loggerDefaultPropertiesFile + "'! Logging is disabled!");
            properties = new Properties();
            return;
	    	}
        checkForDuplicates.put(loggerDefaultPropertiesFile, def);
        
        /* Check if Optional Properties File defined in a system property
         * (normally on command line of the application). If such defined, load it.
         */
        String propsFileName = System.getProperty(LOGGER_SYSTEM_PROPERTY_FOR_FILE);
        if(propsFileName != null && propsFileName.length() > 0) {
            // A numeric value selects the file named in the "Properties<number>" property
            try {
                // A number, e.g. 2, selects the file named by property "Properties2" in the
                // default file; that lookup can yield null.
                int i = Integer.parseInt(propsFileName);
                propsFileName = def.getProperty("Properties" + i);
                } catch(NumberFormatException nfe) {
                // Ignore the exception - the String must be just a file name
                }
            // Check if this file name is duplicate (same logger config file)
            if(!checkForDuplicates.containsKey(propsFileName)) {
                // Load user installed properties file
                Properties newProps = loadProperties(propsFileName, def);
                if(newProps != null) {
                    // new properties file loaded OK - keep it as the current properties
                    checkForDuplicates.put(propsFileName, newProps);
                    def = newProps;
                    }
                }
            }
        
        // Check the current Properties for possible CHAIN Properties File
	    while(true) {
            // Look for next Properties file
            propsFileName = def.getProperty("Properties");
            if(propsFileName == null || propsFileName.length() == 0) {
                // No Properties files chain, the current properties store is ready
                properties = def;
                return;
            	}
            // Check if this file name is duplicate (same logger config file)
            if(checkForDuplicates.containsKey(propsFileName)) {
               // Keep current properties definition (never reload caused by duplicates)
                properties = def;
                return;
            }
            // Load next properties file
            Properties newProps = loadProperties(propsFileName, def);
            if(newProps == null) {
                // Cannot load a defined properties file - keep current properties definition
                properties = def;
                return;
    	        }
            // new properties file loaded OK - keep it as the current properties
            checkForDuplicates.put(propsFileName, newProps);
            def = newProps;
    	    }
        }

    /** Load configured LogWriter instance. If cannot load, use Default Log Writer
     */
    private static void initLogWriter() {
        String writerClassName = properties.getProperty("LogWriterClass");
        try {
            // Load Logger Writer class and create its instance
            Class writerClass = Class.forName(writerClassName);
            logWriter = (LoggerWriter)writerClass.newInstance();
            } catch(Exception e) {
            System.err.println("BUG! Unable to load/instantiate logger writer:" + e.getMessage());
            logWriter = new DefaultLoggerWriter();
            }
        // Called with the current properties, which may be empty.
        logWriter.init(properties);
        }
    
    /**
     * Resolution order: ForceLevel, then the logger name and each shorter prefix, then
     * DefaultLevel, else DEBUG. Each value may be a number or the name of another property holding
     * a number, one level of indirection only.
     */
    private static int getLogLevel(String loggerName) {
    	int level = -1;
        
        // Always check for the Force Level property first
        String forceLevel = properties.getProperty("ForceLevel");
        if(forceLevel != null && forceLevel.length() > 0) {
            // Check if such value is a constant
            try {
            level = Integer.parseInt(forceLevel);
            // Valid Force Level, just return it for this logger
            if(log != null) {
                log.debug("Force Log Level to " + level + " for logger '" + loggerName + "'.");
                }
            return level;
            } catch(NumberFormatException nfe) {
                // Not a number - the value names another property holding the level
                forceLevel = properties.getProperty(forceLevel.trim());
                try {
                    level = Integer.parseInt(forceLevel);
                    // Found forced level at last!
                    if(log != null) {
                        log.debug("Force Log Level to " + level + " for logger '" + loggerName + "'.");
                        }
                    return level;
                    } catch(NumberFormatException nfe2) {
                    // Ignore - log level may be defined below
            		}
            	}
            }

        // Try to find Log Level defined for the given loggerName
	    for( ; loggerName.length() > 0; ) {
    		String levelStr = properties.getProperty(loggerName);
    		if(levelStr != null && levelStr.length() > 0) {
                try {
                    level = Integer.parseInt(levelStr);
                    if(log != null) {
                        log.debug("Log Level to " + level + " for logger '" + loggerName + "'.");
                        }
                    // Found Log Level for current Logger Name
                    return level;
                    } catch(NumberFormatException nfe) {
                    // Not a number - the value names another property holding the level
                    levelStr = properties.getProperty(levelStr.trim());
                    try {
                        level = Integer.parseInt(levelStr);
                        if(log != null) {
                            log.debug("Log Level to " + level + " for logger '" + loggerName + "'.");
                            }
                        return level;
                        } catch(NumberFormatException nfe2) {
                        // Ignore - continue to find log level for subclass/parent class
                        }
                	}
        		}
        	// Search for Last index for subclass separator ('.', then '/', then '-')
    		int index = loggerName.lastIndexOf('.');
    		if(index < 0) {
        		index = loggerName.lastIndexOf('/');
        		}
            if(index < 0) {
                index = loggerName.lastIndexOf('-');
                }
    		if(index < 0) {
        		// No separator found - don't search anymore for this particular logger name
        		break;
        		}
    		// Try finding log level for a parent subclass by stripping out last separator
    		loggerName = loggerName.substring(0, index);
    	    }

    	// Default log level
    	String defaultLevel = properties.getProperty("DefaultLevel");
            if(defaultLevel != null && defaultLevel.length() > 0) {
            try {
            level = Integer.parseInt(defaultLevel);
            if(log != null) {
                log.debug("Log Level to default=" + level + " for logger '" + loggerName + "'.");
                }
            return level;
            } catch(NumberFormatException nfe) {
                // Not a number - the value names another property holding the level
                defaultLevel = properties.getProperty(defaultLevel.trim());
                try {
                    level = Integer.parseInt(defaultLevel);
                    if(log != null) {
                        log.debug("Log Level to default=" + level + " for logger '" + loggerName + "'.");
                        }
                    return level;
                    } catch(NumberFormatException nfe2) {
                    // Ignore - continue as if this property does not exist
            		}
        	}
        }

        // This is a strange situation, potential BUG! Default Level should always be defined!
        if(log != null) {
            log.error("BUG! Default Log Level is not defined in 'logger.properties' file! Switch to DEBUG for all loggers!");
            } else {
            System.err.println("BUG! Default Log Level is not defined in 'logger.properties' file! Switch to DEBUG for all loggers!");
            }
    	return DEBUG;
    	}

    /**
     * Looks up "ResolveCallers-" plus the name and each prefix, then "ResolveCallers". A named
     * entry accepts true, yes, y and on, while the default also accepts "1". Any other value means
     * false, and true applies when nothing is defined.
     */
    private static boolean getResolveCallers(String loggerName) {
	    for( ; loggerName.length() > 0; ) {
    		String callersStr = properties.getProperty("ResolveCallers-" + loggerName);
    		if(callersStr != null && callersStr.length() > 0) {
                // Perform case-insensitive comparison
                if("true".equalsIgnoreCase(callersStr)
                    || "yes".equalsIgnoreCase(callersStr)
                    || "y".equalsIgnoreCase(callersStr)
                    || "on".equalsIgnoreCase(callersStr)) {
                    if(log != null) {
                        log.debug("Resolve Callers to TRUE for logger '" + loggerName + "'.");
                        }
                    return true;
                    } else {
                    if(log != null) {
                        log.debug("Resolve Callers to FALSE for logger '" + loggerName + "'.");
                        }
                    return false;
                	}
        		}
    		// Search for Last index for subclass separator ('.', then '/', then '-')
    		int index = loggerName.lastIndexOf('.');
    		if(index < 0) {
        		index = loggerName.lastIndexOf('/');
        		}
            if(index < 0) {
                index = loggerName.lastIndexOf('-');
                }
    		if(index < 0) {
        		// No separator found - don't search anymore for this particular logger name
        		break;
        		}
    		// Try finding the setting for a parent subclass by stripping out last separator
    		loggerName = loggerName.substring(0, index);
    	    }

    	// Default 'Resolve Callers' setting
    	String defaultCallers = properties.getProperty("ResolveCallers");
    	if(defaultCallers != null && defaultCallers.length() > 0) {
            if("true".equalsIgnoreCase(defaultCallers)
              || "yes".equalsIgnoreCase(defaultCallers)
              || "y".equalsIgnoreCase(defaultCallers)
              || "1".equalsIgnoreCase(defaultCallers)
              || "on".equalsIgnoreCase(defaultCallers)) {
                if(log != null) {
                    log.debug("Resolve Callers to default=TRUE for logger '" + loggerName + "'.");
                    }
                return true;
                } else {
                if(log != null) {
                    log.debug("Resolve Callers to default=FALSE for logger '" + loggerName + "'.");
                    }
                return false;
                }
        	}

        // This is a strange situation, potential BUG! Default setting should always be defined!
        if(log != null) {
            log.error("BUG! Default 'Resolve Callers' is not defined in 'logger.properties' file! Switch to TRUE for all loggers!");
            } else {
            System.err.println("BUG! Default 'Resolve Callers' is not defined in 'logger.properties' file! Switch to TRUE for all loggers!");
            }
    	return true;
    	}
    
    /**
     * Returns null for a null or blank name; names are trimmed, and one instance exists per name.
     */
    public static synchronized Logger getLogger(String loggerName) {
    	if(loggerName == null) return null;
    	loggerName = loggerName.trim();
    	if(loggerName.length() == 0) return null;
    	Logger logger = (Logger)loggers.get(loggerName);
    	if(logger != null) return logger;
    	logger = new Logger(loggerName, getLogLevel(loggerName), getResolveCallers(loggerName));
    	loggers.put(loggerName, logger);
    	return logger;
    	}
    
    /**
     * Out-of-range levels are clamped to 0..6. The fall-through enables the chosen level and every
     * lower number, e.g. INFO (3) enables INFO, ERROR and FATAL.
     */
    public synchronized void setLogLevel(int logLevel) {
    	if(logLevel > FULLDEBUG) logLevel = FULLDEBUG;
    	else if(logLevel < DISABLED) logLevel = DISABLED;
    	// Start by disabling all levels (including explicitly disabled)
    	fullEnabled  = false;
    	debugEnabled = false;
    	assertEnabled = false;
    	infoEnabled  = false;
    	errorEnabled = false;
    	fatalEnabled = false;
    	// Simple & efficient switch
    	switch(logLevel) {
    	case FULLDEBUG:
            fullEnabled = true;
    	    // Fall thru below
    	case DEBUG:
    	    debugEnabled = true;
    	    // Fall thru below
    	case ASSERT:
            assertEnabled = true;
            // Fall thru below
    	case INFO:
    	    infoEnabled = true;
    	    // Fall thru below
    	case ERROR:
    	    errorEnabled = true;
    	    // Fall thru below
    	case FATAL:
    	    fatalEnabled = true;
    	    }
    	}
    
    /** Get Logger Name for this instance
     * @return Logger Name
     */
    public String getLoggerName() {
        return loggerName;
    	}
    
    /** Get Caller StackTrace Item. This method must be called only from other
     * Log Methods, never called directly from utility or application code!
     * @param level - number of levels to lookup for actual Caller. Zero means
     * this method, one means its caller, etc.
     * @return Caller as StackTraceElement or null, if it cannot be determined
     */
    private StackTraceElement getCaller(int level) {
    	try {
            throw new NullPointerException();
            } catch(NullPointerException npe) {
            StackTraceElement[] callStack = npe.getStackTrace();
            if(callStack == null || level >= callStack.length)
                return null;
            return callStack[level];
        	}
    	}
    	
    /* FULL DEBUG */

    public boolean isFullDebugEnabled() {
        return fullEnabled;
    	}
    
    public void full(Object o) {
    	if(!fullEnabled) return;
    	// log thru synchronized LogWriter
        synchronized(logWriter) {
            if(resolveCallers)
                logWriter.log(FULLDEBUG, this, getCaller(2), o);
            else
                logWriter.log(FULLDEBUG, this, null, o);
        	}
    	}
    
    public void full(Object o, Throwable e) {
    	if(!fullEnabled) return;
    	// log thru synchronized LogWriter
        synchronized(logWriter) {
            if(resolveCallers)
                logWriter.log(FULLDEBUG, this, getCaller(2), o, e);
            else
                logWriter.log(FULLDEBUG, this, null, o, e);
        	}
    	}

    /* DEBUG */

    public boolean isDebugEnabled() {
        return debugEnabled;
    	}
    
    public void debug(Object o) {
    	if(!debugEnabled) return;
    	// log thru synchronized LogWriter
        synchronized(logWriter) {
            if(resolveCallers)
                logWriter.log(DEBUG, this, getCaller(2), o);
            else
                logWriter.log(DEBUG, this, null, o);
        	}
    	}
    
    public void debug(Object o, Throwable e) {
    	if(!debugEnabled) return;
    	// log thru synchronized LogWriter
        synchronized(logWriter) {
            if(resolveCallers)
                logWriter.log(DEBUG, this, getCaller(2), o, e);
            else
                logWriter.log(DEBUG, this, null, o, e);
            }
    	}
    
    /* ASSERT */

    public boolean isAssertEnabled() {
        return assertEnabled;
    	}
    
    public void logAssert(boolean condition, Object o) {
    	// This is gated by debugEnabled, not assertEnabled; logs only when the condition is false.
    	if(!debugEnabled) return;
    	if(!condition) {
        	// log thru synchronized LogWriter
            synchronized(logWriter) {
            if(resolveCallers)
                logWriter.log(ASSERT, this, getCaller(2), o);
                else
                logWriter.log(ASSERT, this, null, o);
            	}
    		}
    	}
    
    public void logAssert(boolean condition, Object o, Throwable e) {
    	if(!debugEnabled) return;
    	// log thru synchronized LogWriter
        if(!condition) {
            synchronized(logWriter) {
            if(resolveCallers)
                logWriter.log(ASSERT, this, getCaller(2), o, e);
                else
                logWriter.log(ASSERT, this, null, o, e);
            	}
    		}
    	}
    
    /* INFO */

    public boolean isInfoEnabled() {
        return infoEnabled;
    	}
    
    public void info(Object o) {
    	if(!infoEnabled) return;
    	// log thru synchronized LogWriter
        synchronized (logWriter) {
            if(resolveCallers)
                logWriter.log(INFO, this, getCaller(2), o);
                else
                logWriter.log(INFO, this, null, o);
        	}
    	}
    
    public void info(Object o, Throwable e) {
    	if(!infoEnabled) return;
    	// log thru synchronized LogWriter
        synchronized (logWriter) {
            if(resolveCallers)
                logWriter.log(INFO, this, getCaller(2), o, e);
                else
                logWriter.log(INFO, this, null, o, e);
        	}
    	}
    
    /* ERROR */

    public void error(Object o) {
    	if(!errorEnabled) return;
    	// log thru synchronized LogWriter
        synchronized (logWriter) {
            if(resolveCallers)
                logWriter.log(ERROR, this, getCaller(2), o);
                else
                logWriter.log(ERROR, this, null, o);
        	}
    	}
    
    public void error(Object o, Throwable e) {
    	if(!errorEnabled) return;
    	// log thru synchronized LogWriter
        synchronized (logWriter) {
            if(resolveCallers)
            logWriter.log(ERROR, this, getCaller(2), o, e);
                else
            logWriter.log(ERROR, this, null, o, e);
        	}
    	}
    
    /* FATAL */

    public void fatal(Object o) {
    	if(!fatalEnabled) return;
    	// log thru synchronized LogWriter
        synchronized (logWriter) {
            if(resolveCallers)
                logWriter.log(FATAL, this, getCaller(2), o);
                else
                logWriter.log(FATAL, this, null, o);
        	}
        }
    
    public void fatal(Object o, Throwable e) {
    	if(!fatalEnabled) return;
    	// log thru synchronized LogWriter
        synchronized (logWriter) {
            if(resolveCallers)
                logWriter.log(FATAL, this, getCaller(2), o, e);
                else
                logWriter.log(FATAL, this, null, o, e);
        	}
        }
    
    private void setResolveCallers(boolean resolveCallers) {
        this.resolveCallers = resolveCallers;
    	}
    
    /** Reload and refresh all loggers, used when the logger properties
     * change, i.e. log levels, log location and format.
     */
    public static void reloadLoggerConfiguration() {
		// Initialize/Reload properties file based on current properties definition
		initProperties();

		// Initialize the Log Writer Instance configured in properties
        initLogWriter();

		// Refresh already created Loggers with the new properties
        log.info("Logger configuration is RELOADED!");
        Iterator iter = loggers.values().iterator();
        while(iter.hasNext()) {
            Logger logger = (Logger)iter.next();
            logger.setLogLevel(getLogLevel(logger.loggerName));
            logger.setResolveCallers(getResolveCallers(logger.loggerName));
        	}
    	}
}
