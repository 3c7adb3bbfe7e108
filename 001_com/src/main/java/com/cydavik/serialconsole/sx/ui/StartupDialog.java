/*
 * Login window that collects user name, password, host, port and target, checks host, port and
 * target as they change, and opens a connection frame on a background thread. Edits and focus
 * changes go through performValidation. It keeps one shared message in the message component and
 * enables OK only when that message is empty or is flagged by notValidationError as not a field
 * error. Pressing OK or Enter revalidates, locks the inputs and starts a daemon thread that builds
 * an RSCFrame from login properties. On success the field values are saved to user preferences and
 * the window is disposed; on failure the exception is mapped to a localized message and the inputs
 * are unlocked.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.ProtocolException;
import com.cydavik.protocol.csc.CscBadLoginException;
import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.ComponentValidator;
import com.cydavik.serialconsole.sx.util.Util;
import com.cydavik.serialconsole.sx.util.ValidatorHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Top-level login window; closing it, or pressing Close or Escape, exits the JVM.
 */
class StartupDialog extends JFrame {
    
    /**
     * Sent as the user name when the user field is empty; a stored value equal to it is shown as
     * an empty field instead.
     */
    final static String ANONYMOUS_LOGIN = "anonymous";    
    
    /**
     * Preference keys for the last successful login, read back to seed the fields at startup.
     */
    private static final String USER_NAME = "user name";
    private static final String HOST = "host";
    private static final String PORT = "port";
    private static final String TARGET = "target";
    JTextField user;
    JTextField pass;
    JTextField host;
    JTextField port;
    JTextField target;
    JButton start;
    JButton close = new JButton();
    /**
     * User name of the latest attempt, with empty input replaced by ANONYMOUS_LOGIN.
     */
    private String username = "";

    /**
     * Shows a field validation error, a connection error or an informational hint, one at a time.
     */
    private MessageComponent myMsgComponent;
    private SCPropertyResourceBundle bundle;
    private MyComponentFocusListener componentFocusListener;
    /**
     * True when the shown message is informational or a connection error rather than a field
     * validation failure; okAction and performValidation read it to let OK proceed despite a
     * non-empty message.
     */
    private boolean notValidationError = false;
    private Preferences prefs;

    // lazily resolved class of ProtocolException
    static Class protocolExceptionClass;

    /**
     * Bound to the Start button and to Enter; validates, then starts the connection attempt.
     */
    private Action okAction = new AbstractAction("OK") {
        public void actionPerformed (ActionEvent event)
        {
            // Revalidates every field first, so a message left over from earlier cannot hide a new
            // field error.
            validateAll ();

            // Stops when a field error is showing; a non-empty message passes only when
            // notValidationError marks it as a hint or an earlier connection failure.
            if ((myMsgComponent.getErrorMessage () != null)
                && !"".equals (myMsgComponent.getErrorMessage ())
                && !notValidationError)
                return;

            // Locks the inputs and both buttons for the attempt; only the thread's failure branch
            // unlocks them again.
            okAction.setEnabled (false);
            // Cleared here so that only a fresh connection failure sets it again.
            notValidationError = false;
            close.setEnabled (false);
            user.setEnabled (false);
            pass.setEnabled (false);
            host.setEnabled (false);
            port.setEnabled (false);
            target.setEnabled (false);

            myMsgComponent.setErrorMessage (bundle
                    .getString ("msg.session.connectingWait.text"), false);
                    
            // Wait cursor stays until the thread restores the default on either outcome.
            setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
            
            username = user.getText();
            
            if(Util.isEmptyString(username))
               username = ANONYMOUS_LOGIN;

            // Final because the connect thread reads it after this method has returned.
            final Properties loginProps = new Properties();

            loginProps.setProperty ("SXusername", username);
            loginProps.setProperty ("SXpassword", pass.getText ());
            loginProps.setProperty ("SXhost", host.getText ());
            loginProps.setProperty ("SXport", port.getText ());
            loginProps.setProperty ("SXtarget", target.getText ());
            loginProps.setProperty ("HELP_ROOT", Util.getStandaloneHelpRoot ());

            // The connection runs off the event thread so the window keeps repainting the wait
            // state; as a daemon thread it does not on its own keep the JVM alive.
            Thread connectThreadLogin = new Thread ("Connect-Thread") {
                {
                    this.setDaemon (true);
                }

                public void run ()
                {
                    // Stays null when the constructor throws; the null check after the catch picks
                    // the failure path.
                    RSCFrame connectionFrame = null;
                    
                    try
                    {
                        // Added inside the thread, before the frame constructor reads the
                        // properties.
                        loginProps.put ("HEARTBEAT", Boolean.TRUE.toString());
                        // try to connect
                        connectionFrame = new RSCFrame (loginProps, true,
                                                        JFrame.EXIT_ON_CLOSE);
                    }
                    catch (Exception exc)
                    {
                        exc.printStackTrace();
                        
                        String reason = null;
                        
                        // Clears the previous tooltip so only details of this failure are shown.
                        myMsgComponent.setToolTipText(null);
                        
                        CscBadLoginException cle = null;
                        // Only a CscBadLoginException set as the cause gets the key lookup below;
                        // one whose code is -1 is treated like any other exception.
                        if (exc.getCause() instanceof CscBadLoginException)
                        	cle = (CscBadLoginException)exc.getCause();
                        if (cle == null || cle.getProtocolErrorCode() == -1)
                        {
                        	// Util.parseException reduces the exception to text; known texts are
                        	// then swapped for localized messages, matched exactly except for the
                        	// connection-refused case.
                        	reason = Util.parseException (exc);

                            // remap the known messages
                            if ("Incorrect Username or Password!".equals (reason))
                                reason = bundle
                                    .getString ("msg.session.connect.incorrectusernamepassword.text");

                            // Matched as a substring, so the localized text replaces any reason
                            // containing it.
                            if ((reason != null) 
                                && (!"".equals (reason)) 
                                && reason.indexOf ("Connection refused") > -1)
                                reason = bundle
                                    .getString ("msg.session.connectionrefused.text");

                            if ("No route to host".equals (reason))
                                reason = bundle
                                    .getString ("msg.session.unknownhost.text");

                            if ("Host is not a well formed address!".equals (reason))
                                reason = bundle
                                    .getString ("msg.session.hostnotwellformed.text");

                            if ("Unknown host:".equals (reason))
                                reason = bundle
                                    .getString ("msg.session.hostnotknown.text");

                            if ("Connection timed out: connect".equals (reason))
                                reason = bundle
                                    .getString ("msg.session.connectiontimedout.text");

                            String message = null;
                            
                            // Checks whether the exception itself is a ProtocolException, loading
                            // the class on first use and caching it in the static field.
                            if (protocolExceptionClass != null ? protocolExceptionClass.isAssignableFrom(exc.getClass())
                                    : ((protocolExceptionClass = StartupDialog.classForName("com.cydavik.protocol.ProtocolException")).isAssignableFrom(exc.getClass()))) {
                                // ProtocolException
                                message = getMessage((ProtocolException)exc, new Object[] {target.getText()});
                            }
                            // The cause is checked after the exception, so when both are
                            // ProtocolExceptions the cause's message wins.
                            if (exc.getCause () != null &&
                                    (protocolExceptionClass != null ? protocolExceptionClass.isAssignableFrom(exc.getCause().getClass())
                                    					  : ((protocolExceptionClass = StartupDialog.classForName("com.cydavik.protocol.ProtocolException")).isAssignableFrom(exc.getCause().getClass())))) {
                                // ProtocolException
                                message = getMessage((ProtocolException)exc.getCause(), new Object[] {target.getText()});
                            }                                                                                                                

                            // A message derived from the protocol code replaces the parsed reason
                            // and becomes the tooltip; when getMessage returns null the parsed
                            // reason stays.
                            if (message != null)
                            {
                            	reason = message;
                            	myMsgComponent.setToolTipText(message);
                            }
                            
                        }
                        else 
                        {
	                        try 
	                        {
	                        	// The key is "exception.", the protocol, a dot and the error code;
	                        	// for example, code 7 yields a key ending in ".7".
	                        	String keyString = 
	                        		new StringBuffer("exception.")
	                        			.append(cle.getProtocol())
	                        			.append(".")
	                        			.append(cle.getProtocolErrorCode())
	                        			.toString();
	                        	reason = bundle.getString(keyString);
	                        } 
	                        catch (MissingResourceException me2) 
	                        {
	                        	// With no entry for that code, falls back to the protocol's
	                        	// "unknown" key, formatted with the code as its single argument.
	                        	String keyErrString = 
	                        		new StringBuffer("exception.")
	                        			.append(cle.getProtocol())
	                        			.append(".")
	                        			.append("unknown")
	                        			.toString();
	                        	reason = MessageFormat.format(bundle.getString(keyErrString), 
	                        				new Integer(cle.getProtocolErrorCode()));
	                        }
	                        myMsgComponent.setToolTipText(reason);
                        }

                        myMsgComponent.setErrorMessage(reason);
                        
                        // Flags the message as a connection error, so OK stays enabled for a retry
                        // without editing any field.
                        notValidationError = true;
                    } // catch

                    // Runs on both outcomes, after the catch has set any error message.
                    setCursor (Cursor.getPredefinedCursor (Cursor.DEFAULT_CURSOR));

                    // Success path: the raw field texts are saved, so an empty user field is
                    // stored as empty rather than as ANONYMOUS_LOGIN.
                    if (connectionFrame != null)
                    {
                        // everything is going well

                        prefs.put (USER_NAME, user.getText ());
                        prefs.put (HOST, host.getText ());
                        prefs.put (PORT, port.getText ());
                        prefs.put (TARGET, target.getText ());

                        try
                        {
                            // Writes the preferences to the backing store before the window goes;
                            // a BackingStoreException is ignored and disposal still happens.
                            prefs.sync ();
                        }
                        catch (BackingStoreException e)
                        {
                        }

                        //dispose of StartupDialog frame
                        dispose();
                    }
                    else
                    {
                        // unable to "connect"                         
                        okAction.setEnabled (true);
                        // Failure path: unlocks the inputs so the user can edit and retry;
                        // okAction is re-enabled just above.
                        close.setEnabled (true);
                        user.setEnabled (true);
                        pass.setEnabled (true);
                        host.setEnabled (true);
                        port.setEnabled (true);
                        target.setEnabled (true);                        
                    }

                }
            };
            
            // Returns at once; the thread applies the outcome later.
            connectThreadLogin.start();
        } // actionPerformed (ActionEvent)
    };

    /**
     * Maps a ProtocolException to a notification text through Util.getNotificationMessage, passing
     * the parameters only when there are any; codes of zero or below give null, so the caller
     * keeps its parsed reason.
     */
    private String getMessage (ProtocolException exc, Object[] parameters )
    {
    	String message = null;
    	if ( exc.getProtocolErrorCode () > 0 ) 
    	{
    		if ( parameters != null && parameters.length > 0 )  
    		{
    			message = Util.getNotificationMessage(exc.getProtocolErrorCode(), parameters);
    		} 
    		else 
    		{
    			message = Util.getNotificationMessage(exc.getProtocolErrorCode());
    		}
    	}
    	return message;
    }

    /**
     * Loads the preferences for this package and the bundle for the saved language before
     * initComponents, since field seeding and labels need both; the window is visible when the
     * constructor returns.
     */
    StartupDialog () throws HeadlessException {
        
        prefs = Preferences.userNodeForPackage (getClass ());
        
        bundle = SCResourceBundle.getResourceBundle(new ApplicationSettings().loadLanguage());

        setTitle (bundle.getString ("login.dialog.title"));

        initComponents ();

        pack ();

        setResizable (false);

        setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);

          // Centers the window on the screen; it runs after pack, so the final size is used.
          setLocationRelativeTo (null);

        setIconImage(Util.getImageIcon("company_header.gif", this).getImage ());

        setVisible (true);
    }

    /**
     * Creates and lays out the fields, wires Enter and Escape, attaches validators and listeners,
     * then shows the first message; prefs and bundle must already be set.
     */
    private void initComponents ()
    {
        JPanel loginPanel = new JPanel ();

        JLabel userLabel = new JLabel (bundle.getString ("login.label.user.text"));
        JLabel passLabel = new JLabel (bundle.getString ("login.label.pass.text"));
        JLabel hostLabel = new JLabel (bundle.getString ("login.label.host.text"));
        JLabel portLabel = new JLabel (bundle.getString ("login.label.port.text"));
        JLabel targetLabel = new JLabel (bundle.getString ("login.label.target.text"));

        // Keeps the label's default style and size but uses the configured GUI font name.
        Font labelFont = new Font (ApplicationSettings.getFontGUI (), userLabel
                .getFont ().getStyle (), userLabel.getFont ().getSize ());

        userLabel.setFont (labelFont);
        passLabel.setFont (labelFont);
        hostLabel.setFont (labelFont);
        portLabel.setFont (labelFont);
        targetLabel.setFont (labelFont);

        start = new JButton (okAction);

        // A saved anonymous login is shown as a blank user field.
        String userNameValue = prefs.get (USER_NAME, ""); //$NON-NLS-1$
        if (userNameValue.equals(ANONYMOUS_LOGIN))
           userNameValue = "";
        user = new JTextField (userNameValue, 29);
        pass = new JPasswordField ("", 10); //$NON-NLS-1$
        host = new JTextField (prefs.get (HOST, ""), 29); //$NON-NLS-1$
        port = new JTextField (prefs.get (PORT, ""), 5); //$NON-NLS-1$
        target = new JTextField (prefs.get (TARGET, ""), 5); //$NON-NLS-1$
        
        // A port never saved defaults to 5000.
        if (port.getText ().equals ("")) //$NON-NLS-1$
            port.setText ("5000"); //$NON-NLS-1$

        JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));

        start.setText (bundle.getString ("login.button.start.text"));
        close.setText (bundle.getString ("login.button.close.text"));

        start.setFont (new Font (ApplicationSettings.getFontGUI (), start
                .getFont ().getStyle (), start.getFont ().getSize ()));
        // Derived from start's font, so both buttons match.
        close.setFont (new Font (ApplicationSettings.getFontGUI (), start
                .getFont ().getStyle (), start.getFont ().getSize ()));

        getContentPane ().setLayout (new BorderLayout (5, 5));

        loginPanel.setLayout (new GridBagLayout ());

        loginPanel.setBorder (BorderFactory.createLineBorder (Color.BLACK));

        // Grid layout: row 0 holds the user and password labels and row 1 their fields, three
        // columns each; rows 2 and 3 hold host, port and target, two columns each. One constraints
        // object is reused, so each add first resets every value it relies on.
        GridBagConstraints gridBag = new GridBagConstraints ();
        gridBag.gridx = 0;
        gridBag.gridy = 0;
        gridBag.gridwidth = 3;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (10, 10, 0, 0);
        loginPanel.add (userLabel, gridBag);

        gridBag.gridx = 3;
        gridBag.gridy = 0;
        gridBag.gridwidth = 3;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (10, 10, 0, 10);
        loginPanel.add (passLabel, gridBag);

        gridBag.gridx = 0;
        gridBag.gridy = 2;
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (10, 10, 0, 0);
        loginPanel.add (hostLabel, gridBag);

        gridBag.gridx = 2;
        gridBag.gridy = 2;
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (10, 8, 0, 0);
        loginPanel.add (portLabel, gridBag);

        gridBag.gridx = 4;
        gridBag.gridy = 2;
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (10, 10, 0, 10);
        loginPanel.add (targetLabel, gridBag);

        gridBag.gridx = 0;
        gridBag.gridy = 1;
        gridBag.gridwidth = 3;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.insets = new Insets (0, 10, 0, 10);
        gridBag.anchor = GridBagConstraints.WEST;
        loginPanel.add (user, gridBag);

        gridBag.gridx = 3;
        gridBag.gridy = 1;
        gridBag.gridwidth = 3;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (0, 10, 0, 10);
        loginPanel.add (pass, gridBag);

        gridBag.gridx = 0;
        gridBag.gridy = 3;
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (0, 10, 10, 0);
        loginPanel.add (host, gridBag);

        gridBag.gridx = 2;
        gridBag.gridy = 3;
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (0, 10, 10, 0);
        loginPanel.add (port, gridBag);

        gridBag.gridx = 4;
        gridBag.gridy = 3;
        gridBag.gridwidth = 2;
        gridBag.fill = GridBagConstraints.HORIZONTAL;
        gridBag.anchor = GridBagConstraints.WEST;
        gridBag.insets = new Insets (0, 10, 10, 10);
        loginPanel.add (target, gridBag);

        getContentPane ().add (loginPanel, BorderLayout.CENTER);

        KeyStroke ks = KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0);
        // Enter anywhere in the window fires okAction, which still validates first.
        getRootPane ().registerKeyboardAction (okAction, "CONNECT", ks, //$NON-NLS-1$
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The Close button and Escape both end the JVM at once, without trying to connect.
        ActionListener al = new ActionListener(){
            public void actionPerformed (ActionEvent e)
            {
                System.exit (0);
            }
        };

        close.addActionListener (al);

        ks = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0);
        getRootPane ().registerKeyboardAction (al, "EXIT", ks, //$NON-NLS-1$
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        buttonPanel.add (start);
        buttonPanel.add (close);
        getContentPane ().add (buttonPanel, BorderLayout.SOUTH);

		myMsgComponent = new MessageComponent();
		getContentPane().add (myMsgComponent, BorderLayout.NORTH);
		
		// Only host, target and port get validators; user and password are never checked.
		ValidatorHelper.setValidator(host, ValidatorHelper.createEmptyStringValidator(bundle.getString("msg.validation.host.empty.text"))); //$NON-NLS-1$
        
		ValidatorHelper.setValidator(target, ValidatorHelper.createMinMaxValueValidator(bundle.getString("msg.validation.target.interval.text"))); //$NON-NLS-1$
        
		ValidatorHelper.setValidator(port, ValidatorHelper.createMinMaxValueValidator(bundle.getString("msg.validation.port.interval.text"))); //$NON-NLS-1$
        
        //add focus listener      
        componentFocusListener = new MyComponentFocusListener();
        // Each focus change revalidates, so an error is shown as soon as a field is entered or
        // left.
        host.addFocusListener(componentFocusListener);
        target.addFocusListener(componentFocusListener);
        port.addFocusListener(componentFocusListener);
        
        //put component into document properties
        host.getDocument().putProperty("component", host);
        target.getDocument().putProperty("component", target);
        port.getDocument().putProperty("component", port);

        //add document listeners
        MyDocumentListener documentListener = new MyDocumentListener();
        // check() ignores documents lacking the "component" property set just above.
        host.getDocument().addDocumentListener(documentListener);
        target.getDocument().addDocumentListener(documentListener);
        port.getDocument().addDocumentListener(documentListener);
		
		// Validates the seeded values, so an error in them shows at once.
		validateAll();        
        
		// default value
		if ((myMsgComponent.getErrorMessage() == null
				|| "".equals(myMsgComponent.getErrorMessage()))) {
			// With no field error, shows the default hint, flagged as non-validation so that OK is
			// usable.
			myMsgComponent.setErrorMessage(bundle
					.getString("msg.validation.default.text"), false);

			notValidationError = true;
		}

        ApplicationSettings as = new ApplicationSettings ();
        
        as.loadSettings();
        
        // Message keeps its style and size but uses the configured GUI font name.
        myMsgComponent.setFont (new Font(ApplicationSettings.getFontGUI (), myMsgComponent.getFont ()
                .getStyle (), myMsgComponent.getFont ().getSize ()));

    }
    
	// handle login dialog changes
	private void performValidation(final Component component) {
		// Validates one field and updates the shared message and OK state. A failing field shows
		// its error; a passing field clears the message only when the message is its own error. It
		// then restores the "error" client property if that differs, otherwise shows the default
		// hint.
		if (component instanceof JComponent == false) {
			return;
		}

		ComponentValidator componentValidator = ValidatorHelper
				.getValidator((JComponent) component);
		// A null result means the field passed its validator.
		String errMsg = componentValidator.validate((JComponent) component);
		if (errMsg != null) {
			myMsgComponent.setErrorMessage(errMsg);
			notValidationError = false;
		} else if (myMsgComponent.getErrorMessage().equals(
				componentValidator.getErrorMessage())) {
			// This class only ever clears this property; a non-empty value differing from this
			// field's error is shown in its place.
			String errMsg2 = (String) myMsgComponent
					.getClientProperty("error");
			if (errMsg2 != null && !errMsg2.equals("")
					&& !errMsg2.equals(componentValidator.getErrorMessage())) {
				myMsgComponent.setErrorMessage(errMsg2);

				notValidationError = false;
			} else {
				myMsgComponent.setErrorMessage(bundle
						.getString("msg.validation.default.text"), false);

				notValidationError = true;
				myMsgComponent.putClientProperty("error", null);
			}
		}
		// OK is enabled exactly when the message is empty or flagged as non-validation.
		okAction
				.setEnabled((myMsgComponent.getErrorMessage() == null || ""
						.equals(myMsgComponent.getErrorMessage()))
						|| notValidationError);
	}    
    
	/**
	 * Gaining focus checks that field; losing it checks the field and then all three, so an error
	 * in another field reappears when this one is fine.
	 */
	private class MyComponentFocusListener implements FocusListener {

		public void focusGained(final FocusEvent e) {
			performValidation(e.getComponent());
		}

		public void focusLost(final FocusEvent e) {
			performValidation(e.getComponent());

			validateAll();
		}
	}
    
	/**
	 * Every insert, remove or attribute change in host, port or target checks that field and then
	 * all three.
	 */
	private class MyDocumentListener implements DocumentListener {

		public void changedUpdate(final DocumentEvent documentEvent) {
			check(documentEvent);
		}

		public void insertUpdate(final DocumentEvent documentEvent) {
			check(documentEvent);
		}

		public void removeUpdate(final DocumentEvent documentEvent) {
			check(documentEvent);
		}

		private void check(final DocumentEvent documentEvent) {
			Object componentObj = (documentEvent.getDocument())
					.getProperty("component");

			// Documents without the stored field are ignored.
			if (componentObj == null || componentObj instanceof JComponent == false) {
				return;
			}

			performValidation((JComponent) componentObj);

			validateAll();
		}

	}
    
    /**
     * Order host, port, target: each failure overwrites the message, so when several fields fail
     * the last failing one in this order stays shown.
     */
    private void validateAll() {
		performValidation(host);
		performValidation(port);
		performValidation(target);
	}

	/**
	 * Loads a class by name; a missing class surfaces as NoClassDefFoundError with the
	 * ClassNotFoundException as its cause.
	 */
	static Class classForName(String x) {
		try {
			return Class.forName(x);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		throw (T) exception;
	}
    
}
