package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.protocol.sxp.CommandProcessor;
import com.cydavik.protocol.sxp.ErrorHandler;
import com.cydavik.protocol.sxp.ResponseListener;
import com.cydavik.protocol.sxp.UserInfo;
import com.cydavik.protocol.sxp.spi.Banner;
import com.cydavik.serialconsole.sx.transport.ExtendedResourceProfile;
import com.cydavik.serialconsole.sx.transport.SXPSchemeHandler;
import com.cydavik.serialconsole.sx.ui.help.HelpHandler;
import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.ObservableContainer;
import com.cydavik.serialconsole.sx.util.Util;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.ProfileTransport;
import com.sshtools.profile.URI;
import com.sshtools.terminal.ISendDataListener;
import com.sshtools.terminal.VirtualTerminal;
import com.sshtools.terminal.swing.SwingVirtualTerminal;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;
import com.sshtools.virtualsession.ui.swing.SwingVirtualSessionManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FontUIResource;

public class RSCApplication
{
    /**
     * These privilege strings are matched case-insensitively against the user's privileges in
     * connect(). Any other value, or none, leaves userType at TYPE_OBSERVER.
     */
    private static final String PRIV_ADMIN = "administrator";
    private static final String PRIV_OPERATOR = "operator";
    /**
     * Elsewhere the code only tests whether the user type differs from TYPE_OBSERVER. Operator and
     * administrator therefore enable the same actions.
     */
    private static final int TYPE_OBSERVER = 0;
    private static final int TYPE_OPERATOR = 1;
    private static final int TYPE_ADMINISTRATOR = 2;

    // ---- members ----
    private JRootPane applicationRoot = new JRootPane();

    // ---- core components ----
    private VirtualTerminal session;

    // ---- ui components ----
    private Footer footer;
    /**
     * The window that hosts this application. Connection properties are read from it, and its
     * exit() is what finally closes the console.
     */
    private AbstractSerialConsole abstractConsole;
    /**
     * Stays empty until connect() sets it to ": " plus the port name. Dialog titles are built from
     * it when each dialog is first created, and setComponentText rebuilds those titles later.
     */
    private String titlePostfix = "";
    /**
     * Starts at the lowest level so that write-related actions stay disabled until connect() reads
     * the real privileges.
     */
    private int userType = TYPE_OBSERVER;
    private SCMenuBar scMenuBar;
    /**
     * Replaced whenever setComponentText runs, so that text built afterwards follows a language
     * change.
     */
    private SCPropertyResourceBundle bundle;
    /**
     * When true, a disconnect closes the console instead of leaving the window open in a disabled
     * state.
     */
    private boolean exitOnDisconnect = false;
    /**
     * Set by closeSession before its dialog is queued. This stops the disconnect callback from
     * exiting, and from writing the connection-lost text, while the user still has to read the
     * server's message.
     */
    private boolean waitDialogBeforeExit = false;
    private HelpHandler hh = null;
    private CommandProcessor commandProcessor;
    private UserListDialog userListDialog;
    private ChatFrame chatFrame;
    private SendKeyStrokeDialog sendKeyStrokeDialog = null;
    private SettingsDialog settingsDialog = null;
    /**
     * Holds user names in server order. masterIndex is a zero-based index into this list, or -1
     * when no user holds write access.
     */
    private List userList = new ArrayList();
    private boolean hasWriteAccess = false;    // If I have the write access
    /**
     * Tracks whether the write lock is held. It is combined with hasWriteAccess and userType to
     * enable the lock and unlock actions.
     */
    private boolean isLocked = false;
    private int masterIndex;
    private String fullName = "";
    private ToolBarButton chatButton = null;
    private SerialConsoleLogger logger = null;
    /**
     * Set once by disablePrivileges. chatAction reads it so that a chat frame created after a
     * disconnect also starts with sending disabled.
     */
    private boolean disableMessageSending = false;
    /**
     * Becomes true once the server has sent an emulation type. After that, connect() no longer
     * overwrites the type with the port default.
     */
    private boolean initialUpdateForEmulation = false;
    //check if HEARTBEAT message received at intervals
    private boolean checkHeartbeat = Boolean.FALSE.booleanValue();
    /**
     * Filled in by connect() from the profile and consumed later by prosessBanner; it may be null.
     */
    private Banner banner;
    private boolean chatMsgFirstTime = true;
    /**
     * Stays null unless the two-argument constructor or setObservableContainer supplies one. On
     * exit it receives the string "Exited_" followed by the target.
     */
    private ObservableContainer observableContainer = null;
    /**
     * When true, processExit closes without asking, and the settings dialog disables its
     * confirm-on-exit option.
     */
    private boolean suppressConfirmation = false;
    
    /**
     * Stays null until connect() reads it from the transport. A settings dialog created before
     * that point keeps the null it was given.
     */
    private DeviceInfo devInfo = null;

    // ---- external components ----
    private ErrorHandler errorHandler = new ErrorHandler () {
        // The transport may call this off the event thread, so the warning is queued with
        // invokeLater. Only a warning is shown here; nothing is disconnected or closed.
        public void handleException(IOException e) {
            SwingUtilities.invokeLater(new Runnable () {
                public void run ()
                {
                    // A single OK button. createNewOptionPane makes the first array element the
                    // initial value.
                    final Object[] buttons = 
                    {
                        bundle.getString("msg.button.OK"),
                    };

                    JOptionPane optionPane = 
                    	createNewOptionPane (bundle.getString ("msg.warning.communicationError.text"), 
                    	                        JOptionPane.WARNING_MESSAGE, 
                    	                        buttons);

                    JDialog dialog = optionPane.createDialog(applicationRoot, 
                    											bundle.getString ("msg.warning.title"));

                    dialog.setVisible(true);
                }
            });
        }
    };
    
    /**
     * Each overridden setter compares the new value with the current one and, only on a change,
     * stores it through super and then calls the matching sync method, so the emulator follows
     * edits made in the settings dialog. The backspace, delete and accelerator setters skip that
     * comparison and always resync. The constructor pushes the initial values itself, because
     * these overrides only fire on later changes.
     */
    private ApplicationSettings settings = new ApplicationSettings () {
    	void setCharSet(String charSet)
    	{
    		if (getCharSet().equals(charSet) == false)
    		{
    			super.setCharSet (charSet);

    			syncCharSet();
    		}
    	}
    	void setCursorType (int cursorType)
    	{
    		if (getCursorType() != cursorType)
    		{
    			super.setCursorType (cursorType);

    			syncCursor();
    		}
    	}
    	void setFontProperties(String font, int size)
    	{
    		// A change of either the size or the family name is enough. For example, the same font
    		// going from size 12 to 14 still resyncs.
    		if ((getFontSize() != size)|| (font.equals(getFont()) == false))
    		{
    			super.setFontProperties(font, size);

    			syncFontProperties();
    		}
    	}
    	void setBufferSize(int bufferSize)
    	{
    		if (getBufferSize() != bufferSize)
    		{
    			super.setBufferSize (bufferSize);

    			syncBufferSize();
    		}
    	}
    	void setColors(Color fontColor, Color backgroundColor)
    	{
    		// Either colour changing triggers syncColors, which also recolours the cursor with the
    		// font colour.
    		if ((fontColor.equals(getFontColor()) == false) ||
    				(backgroundColor.equals(getBackgroundColor()) == false))
    		{
    			super.setColors(fontColor, backgroundColor);

    			syncColors();
    		}
    	}
    	public void setScreenSize (Dimension dimension)
    	{
    		// Dimension.equals compares width and height, so an equal size passed as a new object
    		// causes no resync.
    		if (dimension.equals(getScreenSize()) == false)
    		{
    		
    			super.setScreenSize (dimension);
    		
    			syncScreenSize();
    		}
    	}
    	// A language change reloads the bundle and relabels every open window through
    	// setComponentText.
    	void setLanguage(String language)
    	{
    		if (getLanguage().equals(language) == false)
    		{
    			super.setLanguage (language);
    		
    			setComponentText();
    		}
    	}
    	// A change of GUI font also goes through setComponentText, which reapplies the font family
    	// to the menus and dialogs.
    	public void setFontGUI(String fontGUI){
    	    if (getFontGUI().equals(fontGUI) == false){
                super.setFontGUI (fontGUI);
            
                setComponentText();
            }
    	}
    	// There is no equality check here; the emulator is updated on every call.
    	void setBackspaceBinding(String binding)
    	{
    		super.setBackspaceBinding (binding);
    		
    		syncBackspaceBinding();
    	}
    	void setDeleteBinding(String binding)
    	{
    		super.setDeleteBinding (binding);
    		
    		syncDeleteBinding();
    	}
    	
    	// Recomputes the key code, rebinds the menu bar and updates the emulator on every call.
    	void setMenuBarAcceleratorIndex(int index)
    	{
    		super.setMenuBarAcceleratorIndex(index);
    		syncMenuBarAccelerator();
    	}
    	
    };
   
    /**
     * Receives protocol callbacks from the transport. connect() hands it over as the
     * RESPONSE_LISTENER property. Apart from the methods that explicitly use invokeLater, each
     * method runs its UI work on whatever thread calls it.
     */
    private ResponseListener listener = new ResponseListener () {
        private long lastHeartbeat;
        {
            // The heartbeat clock starts when the application is constructed, so the first
            // 40-second window counts from here and not from the connection.
            lastHeartbeat = System.currentTimeMillis();
        }

        // The master index is passed through unchanged. syncUsers converts it from one-based to
        // zero-based.
        public void userListRecieved(List list, int masterIndex) {
            syncUsers(list, masterIndex);
        }

        public void getWriteAccessFailed(final String host, final String user) {
            SwingUtilities.invokeLater(new Runnable () {
                public void run ()
                {
                    // Builds the text as the localized failure text, a newline, user@host of the
                    // lock holder, then the localized holds-lock text.
                    String message = new StringBuffer()
                    	.append(bundle.getString ("msg.warning.WriteLockFail.text"))
                        .append ("\n")
	                    .append (user) 
	                    .append ("@")
	                    .append (host)
	                    .append (" ")
                    	.append (bundle.getString ("msg.warning.holdsWriteLock.text"))
                        .toString();
                    
                    final Object[] buttons = 
                    {
                        bundle.getString("msg.button.OK"),
                    };

                    JOptionPane optionPane = 
                    	createNewOptionPane (message, JOptionPane.WARNING_MESSAGE, buttons);

                    JDialog dialog = optionPane.createDialog(applicationRoot, 
                    											bundle.getString ("msg.warning.title"));

                    dialog.setVisible(true);
                }
            });
        }

        public void getWriteLock(boolean response) {
            // Runs on the calling thread and updates the lock actions and the footer directly.
            setLockObtained(response);
        }

        public void closeSession(final String description) {
        	// don't call exit yet because server might call disconnect with lines. 
        	waitDialogBeforeExit = true;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    String message = description;

                    // Only these two exact server descriptions are swapped for localized text. Any
                    // other description is shown as received.
                    if ("Your session has been terminated due to inactivity.(System).".equals(description))
                    {
                    	message = bundle.getString ("msg.session.inactivity.text");
                    }
                    
                    if ("Your session has been closed by the administrator.(System).".equals(description))
                    {
                    	message = bundle.getString ("msg.session.forcedclose.text");
                    }

                    final Object[] buttons = 
                    {
                        bundle.getString("msg.button.OK"),
                    };

                    JOptionPane optionPane =
                        createNewOptionPane (message,
                            JOptionPane.WARNING_MESSAGE,
                            buttons);

                    JDialog dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.warning.title"));

                    // The dialog is modal, so exit() below runs only after the user has pressed
                    // OK.
                    dialog.setVisible (true);
                    
                    abstractConsole.exit();
                }
            });
        }

        // The chat frame is created the first time it is needed, either here or in chatAction, and
        // every later message reuses it.
        public void messageArrived(String username, String message) {
            if (chatFrame == null) {
                chatFrame = new ChatFrame (JOptionPane.getFrameForComponent(applicationRoot),
                    new StringBuffer()
                    	.append (bundle.getString ("chatFrame.frame.title"))
                        .append (getTitlePostfix())
                        .toString(),
                    getCommandProcessor());
                chatFrame.setCharsetName (settings.getCharSet());
            }
            
            chatFrame.receiveMessage (username, message);
    
            // The first message that arrives while the frame is hidden opens the frame. Later ones
            // only turn the chat button yellow, and chatAction clears that colour when the user
            // opens the chat.
            if (chatFrame.isVisible() == false)
            {
                // If this is the first time show the popup window
                if ( chatMsgFirstTime ) 
                {
                    chatFrame.setVisible (true);
                    chatMsgFirstTime = false;
                }
                else
                {
                    // If not the first time change the button color to yellow
                    chatButton.setBackground (Color.YELLOW);
                }
            }
        }

        // The dialog is shown without invokeLater, so this call blocks its caller until OK is
        // pressed.
        public void sendBreakAck() {
            Object[] buttons = 
            {
                bundle.getString("msg.button.OK"),
            };

            JOptionPane optionPane = 
            	createNewOptionPane (bundle.getString ("msg.information.sendBreakAck.text"), 
	                                    JOptionPane.INFORMATION_MESSAGE, 
	                                    buttons);
            JDialog dialog = optionPane.createDialog (applicationRoot, bundle.getString ("msg.information.sendBreakAck.title"));
            dialog.setVisible (true);
        }

        public void setEmulationType(String type) {
            // Applies the server's type right away. initialUpdateForEmulation then stops connect()
            // from replacing it with the port default.
            setEmulation(type);

            if (initialUpdateForEmulation == false) {
                initialUpdateForEmulation = true;
            }
        }

        public void process1506() {
            // Answers only after connect() has supplied a command processor; before that the
            // callback is ignored.
            if (checkCommandProcessor() == true) {
                commandProcessor.send1508();
            }
        }
        
        // Status 0 and 1 ask a yes/no question, whereas the negative codes and any other value
        // only report an error with OK. Example: status 0 followed by YES calls setPowerStatusOn
        // and returns early, skipping the re-enable at the end, so the power action stays disabled
        // until a later getPowerStatus or cyclePower callback re-enables it.
        public void getPowerStatus(int status) {
            JOptionPane optionPane = null;

            Object[] buttons = 
            {
                bundle.getString("msg.button.OK"),
            };

            // NO comes first and YES second. The answer is found by comparing the selected value
            // with the YES string, not by its position in the array.
            Object[] buttons2 = 
            {
                bundle.getString("msg.button.NO"),
				bundle.getString("msg.button.YES"),
            };

            switch (status)
            {
            case 0:
                String message = bundle.getString("msg.information.poweroutletoff.text");
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons2);
    
                JDialog dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.information.powercycle.title"));
                dialog.setVisible (true);
                
				// getValue returns the chosen button object, or something other than the YES
				// string if the dialog is closed. Any answer other than YES falls through to
				// re-enable the power action.
				if (bundle.getString("msg.button.YES").equals(optionPane.getValue())) {
                    commandProcessor.setPowerStatusOn();
                    return;
                }
				break;
            case 1:
                message = bundle.getString("msg.information.poweroutleton.text");
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons2);
                
                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.information.powercycle.title"));
                dialog.setVisible (true);
                if (bundle.getString("msg.button.YES").equals(optionPane.getValue())) {
                    commandProcessor.setPowerStatusOff();
                    return;
                }
                break;
            // Each negative code selects its own message key, following the key names: -2
            // hardware, -1 software, -3 no ports. Every other value uses the unknown-error text.
            case -2:
                message = bundle.getString("msg.error.powercycle.hardware.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);

                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            case -1:
                message = bundle.getString("msg.error.powercycle.software.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);
                
                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            case -3:
                message = bundle.getString("msg.error.powercycle.noports.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);
                
                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            default:
                message = bundle.getString("msg.error.powercycle.unknown.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);
                
                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            }
            
            // Re-enables the action that powerCycleAction disabled while it waited for this reply.
            powerCycleAction.setEnabled(true);
        }

        // Status 1 is accepted silently. Every other value shows an error, using the same message
        // keys as getPowerStatus.
        public void cyclePower(int status) {
            JOptionPane optionPane = null;

            Object[] buttons = 
            {
                bundle.getString("msg.button.OK"),
            };

            switch (status)
            {
            case 1:
                break;
            case -2:
                String message = bundle.getString("msg.error.powercycle.hardware.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);

                JDialog dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            case -1:
                message = bundle.getString("msg.error.powercycle.software.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);
                
                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            case -3:
                message = bundle.getString("msg.error.powercycle.noports.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);
                
                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            default:
                message = bundle.getString("msg.error.powercycle.unknown.text");
                
                optionPane =
                    createNewOptionPane (
                        message,
                        JOptionPane.ERROR_MESSAGE,
                        buttons);
                
                dialog = optionPane.createDialog (applicationRoot,
                        bundle.getString ("msg.error.powercycle.title"));
                dialog.setVisible (true);
                break;
            }
            powerCycleAction.setEnabled(true);
        }

                
        public String getEncoding () {
            // The transport decodes data with the charset currently chosen in the settings.
            return settings.getCharSet();
        }

        public void heartbeatAck () {
            // Records the time of the latest acknowledgement, which checkHeartbeat compares
            // against.
            lastHeartbeat = System.currentTimeMillis();
        }

        // Does nothing unless connect() enabled heartbeat checking. Math.abs keeps a clock set
        // backwards from producing a negative gap. Example: last acknowledgement at t=0 and a
        // check at t=41000 ms gives a gap of 41000, which is above 40000, so the console exits; a
        // check at t=40000 does not exit.
        public void checkHeartbeat () {
            if (checkHeartbeat == true) {
                long now = System.currentTimeMillis();
                long diff = Math.abs(now - lastHeartbeat);
                if (diff > 40000) {
                    System.out.println("Exiting because no ACK for heartbeat");
                    if (logger != null) {
                        logger.log("Exiting because no ACK for heartbeat");
                    }
                    abstractConsole.exit();            	
                }
            }
        }
    };
    
    /**
     * Simple Action for getting write access to the current terminal. Shows up
     * in the menu and the quick launch.
     */
    private Action getWriteAccessAction = new AbstractAction ("Get Write Access") {
        public void actionPerformed (ActionEvent e) {
            // Before connect() there is no command processor, so the request is silently ignored.
            if (checkCommandProcessor() == true) {
                commandProcessor.getWriteAccess();
            }
        }
    };

    /**
     * Settings dialog action.
     */
    private Action settingsAction = new AbstractAction ("Settings...") {
        public void actionPerformed(ActionEvent e) {
            // The dialog is created once and reused. devInfo and the help handler are captured at
            // creation time.
            if (settingsDialog == null) {
                settingsDialog =
                    new SettingsDialog(JOptionPane.getFrameForComponent(
                        applicationRoot), new StringBuffer()
                        .append(bundle.getString("settings.frame.title"))
						.append(titlePostfix)
						.toString(), settings, getHelpHandler(), devInfo);
            }
            // Settings are reloaded only when the dialog is hidden. Reopening an already visible
            // dialog therefore keeps the user's unsaved edits.
            if (settingsDialog.isShowing() == false){
                settingsDialog.loadSettings();
                settingsDialog.pack();
                // When the host suppresses confirmation, the dialog's confirm-on-exit option is
                // disabled.
                settingsDialog.setConfirmationExitEnable(!isSuppressConfirmation());
                settingsDialog.setVisible(true);
            }
        }
    };

    /** Helper action for getting the history from the connected server. */
    private Action getHistoryAction = new AbstractAction ("Get History") {
        public void actionPerformed (ActionEvent e) {
            // Enabled only while the user has write access and is not an observer, as set in
            // syncPrivileges.
            if (checkCommandProcessor() == true) {
                commandProcessor.getHistory();
            }
        }
    };

    /**
     * Simple Action to clear the current history records from the connected
     * server.
     */
    private Action clearHistoryAction = new AbstractAction ("Clear History") {
        public void actionPerformed (ActionEvent e) {
            // Subject to the same write-access and observer rule as getHistoryAction.
            if (checkCommandProcessor() == true) {
                commandProcessor.clearHistory();
            }
        }
    };

    /**
     * Action for getting the write lock. Accessed from the menu.
     */
    private Action getWriteLockAction = new AbstractAction ("Get Write Lock") {
        public void actionPerformed (ActionEvent e) {
            // Whether the lock was granted arrives later through the listener's getWriteLock,
            // which updates isLocked.
            if (checkCommandProcessor() == true) {
                commandProcessor.getWriteLock();
            }
        }
    };
    
    /**
     * Action for releasing the write lock. Accessed from the menu.
     */
    private Action writeUnlockAction = new AbstractAction ("Write Unlock") {
        public void actionPerformed (ActionEvent e) {
            // Enabled only while the lock is held, the user has write access and is not an
            // observer.
            if (checkCommandProcessor() == true) {
                commandProcessor.writeUnlock();
            }
        }
    };
    
    /**
     * Action for sending the break signal to the connected terminal. Accessed
     * from the menu.
     */
    private Action sendBreakAction = new AbstractAction ("Send Break") {
        public void actionPerformed (ActionEvent e) {
            // The server's acknowledgement arrives through the listener's sendBreakAck.
            if (checkCommandProcessor() == true) {
                commandProcessor.sendBreak();
            }
        }
    };
    
    /**
     * Action for displaying a list of the users connected to the same serial
     * device. Accessed from the menu.
     */
    private Action userListAction = new AbstractAction ("User List...") {
        public void actionPerformed (ActionEvent e) {
            // A new dialog is built each time from the current list and master index. syncUsers
            // later refreshes only the most recent dialog, and only while it is showing.
            userListDialog = new UserListDialog(
                JOptionPane.getFrameForComponent(applicationRoot), new StringBuffer()
                    .append(bundle.getString("connUsers.dialog.title"))
                    .append(titlePostfix)
                    .toString(), userList, masterIndex, bundle);
            userListDialog.setVisible(true);
        }
    };
    /**
     * Action for closing the connection. Accessable from the menu.
     */
    private Action closeAction = new AbstractAction ("Exit") {
        public void actionPerformed (ActionEvent e) {
            // Goes through processExit so that the confirm-on-exit setting and the suppression
            // flag apply.
            processExit();
        }
    };
    
    /**
     * Action for copying the selection onto the clipboard. Accessable from the
     * menu and toolbar.
     */
    private Action copyAction = new AbstractAction ("Copy") {
        ClipboardOwner owner = new ClipboardOwner () {
            public void lostOwnership (Clipboard aClipboard, Transferable aContents) {
            }
        };
        public void actionPerformed (ActionEvent e) {
            // Does nothing once exit() has cleared the session.
            if (session != null) {
                session.getEmulation().doCopy();
            }
        }
    };

    private final int BUFF_LENGTH = 4096;
    /**
     * Action for pasting the contents of the clipboard. Accessable from the
     * menu and toolbar.
     */
    private Action pasteAction = new AbstractAction ("Paste") {
        public void actionPerformed (ActionEvent e) {
            // Pasting sends text to the device, so syncPrivileges enables this action only for
            // users with write access.
            if (session != null) {
                session.getEmulation().doPaste();
            }
        }
    };
    
    /**
     * Action for loading a textfile in and sending it. Accessable from the
     * menu.
     */
    private Action pasteFromFileAction = new AbstractAction ("Send Text File") {   
        // One chooser is kept for the life of the action, so it reopens in the last folder used.
        private JFileChooser fc = new JFileChooser ();
        private FileFilter textFilter = new FileFilter () {
            public boolean accept (File f) {
                // Directories are accepted so the user can browse into them. Files match on a
                // case-insensitive .txt ending.
                return f.getName ().toLowerCase ().endsWith (".txt") || f.isDirectory ();
            }
            public String getDescription () {
                return bundle.getString ("filechooser.textfile");
            }
        };
        public void actionPerformed (ActionEvent e) {
            if (session == null) {
                return;
            }
            // The filter is set only when it is not already current.
            if (fc.getFileFilter() != textFilter) {
                fc.setFileFilter (textFilter);
            }

            // recursively set the GUI font on the file chooser and all its children
            recursivelySetFonts (fc, ApplicationSettings.getFontGUI());

			// Cancelling or closing the chooser ends the action without sending anything.
			if (fc.showOpenDialog(JOptionPane.getFrameForComponent(applicationRoot)) != JFileChooser.APPROVE_OPTION) {
				return;
			}
			final File selected = fc.getSelectedFile();
			
            if (selected == null) {
                return;
            }

            // A file name typed into the chooser that does not exist is ignored without a message.
            if (!selected.exists()) {
                return;
            }

            // The emulator sends the file and reports back through this listener. A failure may be
            // reported off the event thread, so the warning is queued with invokeLater.
            session.getEmulation().sendFile (selected, new ISendDataListener () {
                /**
                 * A data send operation failed.
                 * 
                 * @param e an exception describing the cause of the failure
                 */
                public void dataSendFailed (Throwable e) {
                    SwingUtilities.invokeLater (new Runnable() {
                        public void run() {
                            JLabel l = new JLabel(bundle.getString ("msg.warning.pastefromfilefailed"));
                            // The label carries the configured GUI font family, keeping the
                            // label's default style and size.
                            l.setFont (new Font(ApplicationSettings.getFontGUI(), l.getFont().getStyle(), l.getFont().getSize()));
                            JOptionPane.showMessageDialog (applicationRoot, 
                                    l, 
                                    bundle.getString ("msg.warning.title"), 
                                    JOptionPane.WARNING_MESSAGE);
                        }
                    });
                }

                /**
                 * Data send operation in progress
                 * 
                 * @param progress a description of the current progress
                 */
                public void dataSendProgress (String progress) {
                }
            });
        }
    };
    
    /**
     * Action for cycling power.
     */
    private Action powerCycleAction = new AbstractAction ("Toggle Power") {
        public void actionPerformed (ActionEvent e) {
            
            // Disabled first so that repeated clicks cannot stack requests. The getPowerStatus and
            // cyclePower callbacks re-enable it once the server replies.
            setEnabled(false);
            //check the power status and take appropriate action
            commandProcessor.getPowerStatus();
        }
    };

    /**
     * Action for selecting all the text on the screen.
     */
    private Action selectAllAction = new AbstractAction ("Select All") {
        public void actionPerformed (ActionEvent e) {
            if (session != null) {
                // Does nothing when no session exists.
                session.getEmulation().selectAll();
            }
        }
    };

    /**
     * Chat Action for getting access to the chat window.
     */
    private Action chatAction = new AbstractAction ("Chat...") {
        public void actionPerformed (ActionEvent e) {
            // A chat frame created here after a disconnect starts with sending already disabled.
            if (chatFrame == null) {
                chatFrame = new ChatFrame (JOptionPane.getFrameForComponent(applicationRoot),
                    new StringBuffer()
                    	.append (bundle.getString ("chatFrame.frame.title"))
                        .append (getTitlePostfix())
                        .toString(),
                    getCommandProcessor());
                chatFrame.setCharsetName (settings.getCharSet());
                if (disableMessageSending) {
                    chatFrame.disableMessageSending();
                }
            }
        
            // Reset chat button color to default
            if (Color.YELLOW.equals(chatButton.getBackground())) {
                chatButton.setBackground (null);
            }
        
            // Reset minimized chat frame
            if (chatFrame.isShowing()) {
                // chat frame is showing, have to check if it's minimized
                if ((chatFrame.getExtendedState() == JFrame.ICONIFIED)) {
                    chatFrame.setExtendedState (JFrame.NORMAL);
                    chatFrame.toFront();
                    // have to reset chatButton so that chat window stays above 
                    // Main serial console window
                    chatButton.doClick();
                }
                else {
                  chatFrame.toFront();
                }
              }
              else {
                // A frame that is not yet showing is displayed.
                chatFrame.show();
            }
        }
    };
    
    /**
     * Action for starting the serial logger.
     */
    private Action startLoggingAction = new AbstractAction ("Start Logging") {
        public void actionPerformed (ActionEvent e) {
            // One logger is kept while logging runs; a failed construction shows a message and
            // leaves logger null.
            if (logger == null) {
                try {
                    logger = new SerialConsoleLogger (applicationRoot);
                }
                catch (IOException io) {
                    Object[] buttons = 
                    {
                        bundle.getString("msg.button.OK"),
                    };

                    JOptionPane optionPane = 
                    	createNewOptionPane (bundle.getString ("msg.warning.errorStartLogging.text"), 
		                                        JOptionPane.INFORMATION_MESSAGE, 
		                                        buttons);
                    JDialog dialog = optionPane.createDialog (applicationRoot, bundle.getString ("msg.warning.title"));
                    dialog.setVisible (true);
                    return;
                }
            }

            // A logger that is not logging straight after construction is discarded, and the start
            // and stop actions keep their current state.
            if (logger.isLogging() == false) {
                logger = null;
                return;
            }

            // Once logging starts, only stop remains enabled, and the footer shows the logging
            // state.
            setEnabled(false);
            stopLoggingAction.setEnabled(true);
            footer.setLogging (true, bundle);
        }
    };

    /**
     * Action for stopping the serial logger.
     */
    private Action stopLoggingAction = new AbstractAction ("Stop Logging") {
        public void actionPerformed (ActionEvent e) {
            // Start is re-enabled before the logger is stopped and cleared, and the footer
            // indicator is turned off last.
            setEnabled(false);
            startLoggingAction.setEnabled(true);
            logger.stopLogging();
            logger=null;
            footer.setLogging(false ,bundle);
        }
    };

    /**
     * Action for displaying the SendKeyStroke dialog.
     */
    private Action sendKeyStrokeAction = new AbstractAction ("Send KeyStroke") {
        public void actionPerformed(ActionEvent e) {
            // The dialog is built only once, and only when a session exists. Later calls show the
            // hidden dialog again or bring a visible one to the front.
            if (session != null && sendKeyStrokeDialog == null){
                sendKeyStrokeDialog =
                    new SendKeyStrokeDialog (JOptionPane.getFrameForComponent(
                            applicationRoot), new StringBuffer()
                            .append(bundle.getString("sendkeystroke.frame.title"))
                            .append(titlePostfix)
                            .toString(), getHelpHandler(), session.getEmulation());
                sendKeyStrokeDialog.setVisible(true);
            }
            else if (sendKeyStrokeDialog.isShowing() == false){
                sendKeyStrokeDialog.setVisible(true);
            }
            else {
                sendKeyStrokeDialog.toFront();
            }
        }
    };


    /**
     * Action that creates a new About frame.
     */
    private Action aboutAction = new AbstractAction ("About") {
        public void actionPerformed(ActionEvent e) {
            // A new About dialog is created on every invocation.
            new AboutDialog(JOptionPane.getFrameForComponent(applicationRoot)).setVisible(true);
        }
    };

    /**
     * Action that starts viewing the doc.
     */
    private Action helpAction = new AbstractAction ("Help") {
        public void actionPerformed (ActionEvent e) {
            // The help handler is created on first use from the HELP_ROOT connection property.
            getHelpHandler().showHelp(applicationRoot);
        }
    };

    /** Sets the focus on the terminal. */
    public void focusTerminal() {
        // Ignored after exit() has cleared the session.
        if (session != null) {
            session.getDisplay().focusTerminal();
        }
    }


    /**
     * Returns the internal frame in which this window may be placed, starting
     * from the application root (wherever that may be)
     */
    private JInternalFrame getParentInternalFrame() {
        // Walks up from the root pane until it reaches a JInternalFrame or the top of the
        // hierarchy. Example: root, desktop panel, internal frame returns the internal frame; a
        // root that sits directly in a JFrame returns null.
        Container parent = applicationRoot.getParent();
        if (parent != null) {
            while (parent.getParent() != null && !(parent instanceof JInternalFrame)) {
                parent = parent.getParent();
            }
            if (parent instanceof JInternalFrame) {
                return (JInternalFrame)parent;
            }
        }
        return null;
    }

    /**
     * Creates a new UI and initiates the application too.
     */
    RSCApplication (AbstractSerialConsole abstractWindow) {
    	// Settings must load first, because the bundle, the window bounds and every sync call
    	// below read them.
    	settings.loadSettings();
        
		// The menu bar and footer created next take their text from this bundle.
		bundle = SCResourceBundle.getResourceBundle (settings.getLanguage());
        abstractConsole = abstractWindow;
        scMenuBar = new SCMenuBar();
        applicationRoot.setJMenuBar(scMenuBar);
        FooterPanel footerPanel = new FooterPanel();
        footer = footerPanel;
        applicationRoot.getContentPane ().add (footerPanel, BorderLayout.SOUTH);

        // Resize and move only frames; other containers are already placed
        // and sized by their owner.
        if (abstractConsole instanceof JFrame) {
            // The maximum window bounds exclude taskbars. If the saved window would reach or pass
            // the right or bottom edge, the default bounds are used. Example: a width of 1920 with
            // x=1500 and width 800 gives 2300, which is at least 1920, so the defaults apply.
            Rectangle r = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            // If the old location exceeds the screen bounds, use the default bounds.
            if (r.width <= settings.getPositionX() + settings.getWindowWidth()
                    || r.height <= settings.getPositionY() + settings.getWindowHeight()) {
                settings.setDefaultBounds();
            }
            ((JFrame) abstractConsole).setBounds(settings.getPositionX(), settings.getPositionY(), settings.getWindowWidth(), settings.getWindowHeight());
        }

        // The hosting window is passed to the terminal as its container.
        session = new SwingVirtualTerminal((Container) abstractWindow);

        // Every sync method returns early while session is null, so these calls must come after
        // the terminal is created. They push the loaded settings once, because the settings
        // overrides react only to later changes.
        syncCharSet();
        syncCursor();
        syncBufferSize();
        syncFontProperties();
        syncColors();
        syncMenuBarAccelerator();
        syncScreenSize();
        syncBackspaceBinding();
        syncDeleteBinding();
        syncCopyCrNl();

        SwingVirtualSessionManager virtualSessionManager = new SwingVirtualSessionManager();
        // With one session in the manager, no tab heading is shown.
        virtualSessionManager.setHideSingleTabHeading (true);

        // Add the controls
        applicationRoot.getContentPane().add(virtualSessionManager);
        // The session manager takes the default centre region, the toolbar sits to the north and
        // the footer to the south.
        applicationRoot.getContentPane().add(constructToolbar(), BorderLayout.NORTH);

        ConnectionManager.getInstance().registerSchemeHandler(new SXPSchemeHandler());

        session.addVirtualSessionListener(new VirtualSessionListener() {
            public void titleChanged(VirtualSession vs, String title) {
            }
            
            public void connected(VirtualSession vs) {
            }
            
            // With exitOnDisconnect set, the console closes at once unless a server close dialog
            // is pending; in that case closeSession exits after its dialog. Otherwise the window
            // stays open with input and privileges turned off.
            public void disconnected(VirtualSession vs) {
                if (exitOnDisconnect == true) {
                    if (waitDialogBeforeExit == false) {
                        abstractConsole.exit();
                    }
                    return;
                }
                
                // Normal closing will already have been handled, so we know
                // this came from outside where there are some outstanding
                // things to be handled, I.E. write-lock, chat messages.
                // Connection has also been severed so no point trying to send
                // messages.
                setWriteAccess (false, false);
                disablePrivileges();
                
                // The connection-lost text is written only for a real session and when no close
                // dialog is pending. Any failure while writing it is ignored.
                if (vs != null && waitDialogBeforeExit == false) {
                    // Tell the user the connection was lost, ignoring any failure.
                    try {
                        session.getEmulation().writeString (bundle.getString ("msg.session.connectionlost.text"));
                    }
                    catch (Throwable t) {
                    }
                }
            }
            
            // Wakes every thread waiting on the emulation's monitor; the monitor has to be held
            // for notifyAll.
            public void dataSent (VirtualSession vs, byte[] buf, int count) {
            	synchronized (session.getEmulation())
				{
                    session.getEmulation().notifyAll();					
				}
            }
            
            // Only the first count bytes are valid, so they are copied out and decoded with the
            // current charset before logging. A chunk in an unsupported charset is dropped from
            // the log.
            public void dataReceived(VirtualSession vs, byte[] buf, int count) {
                if (logger != null) {
                    byte[] outputArray = new byte[count];
                    System.arraycopy (buf, 0, outputArray, 0, count);
                    
                    try {
                        logger.log (new String (outputArray, settings.getCharSet()));
                    }
                    catch (UnsupportedEncodingException uee) {
                    }
                }
            }
        });

        virtualSessionManager.addVirtualSession (session);

        // A new session starts without write access. This disables terminal input and sets every
        // action for that state before any connection exists.
        setWriteAccess (false, false);
        setComponentText();
    }

    /**
     * Creates a new UI that sends notifications to <code>windowContainer</code>.
     */
    RSCApplication (AbstractSerialConsole abstractWindow, ObservableContainer windowContainer) {
        // Delegates all setup to the main constructor and attaches the container afterwards, so
        // only notifications sent after construction reach it.
        this (abstractWindow);
        observableContainer = windowContainer;
    }

    /**
     * Sets up the initial connection.
     */
    void connect ()
        throws ProfileException, AuthenticationException, IOException {
        StringBuffer uri = new StringBuffer()
            .append ("sxp://")
            .append (abstractConsole.getConnectionProperty ("SXhost"))
            .append (" ")
            .append (abstractConsole.getConnectionProperty ("SXport"))
            .append ("/")
            .append (abstractConsole.getConnectionProperty ("SXtarget"));
        URI aUri = new URI (uri.toString());

        // Writes the connecting text to the terminal before any network work starts.
        session.getEmulation().writeString (new StringBuffer ()
            .append (bundle.getString ("msg.session.connecting1.text"))
            .append (aUri)
            .append (bundle.getString ("msg.session.connecting2.text")).toString());

        ExtendedResourceProfile cp = new ExtendedResourceProfile (aUri);

        // A username means password login. Without one, a session id and key are used, and proxy
        // mode with its connection id is added only when SXproxymode is present.
        if (abstractConsole.getConnectionProperty ("SXusername") != null) {
            cp.setApplicationProperty ("SXusername", abstractConsole.getConnectionProperty ("SXusername"));
            cp.setApplicationProperty ("SXpassword", abstractConsole.getConnectionProperty ("SXpassword"));
        }
        else {
            cp.setApplicationProperty ("SXsessionID", abstractConsole.getConnectionProperty ("SXsessionID"));
            cp.setApplicationProperty ("SXsessionKey", abstractConsole.getConnectionProperty ("SXsessionKey"));
            
            if (abstractConsole.getConnectionProperty ("SXproxymode") != null) {
            	cp.setApplicationProperty ("SXproxymode", abstractConsole.getConnectionProperty ("SXproxymode"));
            	cp.setApplicationProperty ("ConnectionId", abstractConsole.getConnectionProperty ("ConnectionId"));
            }
        }
        
        // A missing HEARTBEAT property is stored as "false", so the lookup below always finds a
        // value.
        if (abstractConsole.getConnectionProperty ("HEARTBEAT") != null) {
            cp.setApplicationProperty ("HEARTBEAT", abstractConsole.getConnectionProperty ("HEARTBEAT"));
        }
        else {
            cp.setApplicationProperty ("HEARTBEAT", Boolean.FALSE.toString());
        }
        // Boolean.valueOf is true only for "true", ignoring case; any other text leaves heartbeat
        // checking off.
        checkHeartbeat = Boolean.valueOf (cp.getApplicationProperty ("HEARTBEAT", Boolean.FALSE.toString())).booleanValue();
        
        // The listener and the error handler reach the transport through profile properties and
        // must be set before createProfileTransport and connect.
        cp.putProperty ("RESPONSE_LISTENER", listener);

        cp.putProperty ("ERROR_HANDLER", errorHandler);

        ProfileTransport s = cp.createProfileTransport();

        // The transport connects before the terminal is attached to it.
        s.connect (cp);
        session.connect (s);
        
        session.getEmulation().writeString ("\n\rSuccessfully Connected!\n\r");
        devInfo = (DeviceInfo)s.getDeviceInfo();
        
        // These profile properties are read only after a successful connect; an exception thrown
        // above leaves commandProcessor null.
        commandProcessor = (CommandProcessor) cp.getProperty ("COMMAND_PROCESSOR");
        fullName = ((UserInfo) cp.getProperty ("USER_INFO")).getFullName();
        // An empty name never matches a user list entry, so the user gets no write access.
        if (fullName == null) {
        	fullName = "";
        }
        titlePostfix = new StringBuffer()
        	.append (": ")
            .append (cp.getProperty ("PORT_NAME"))
            .toString();
    
        // Set the privilege levels.
        String userPrivilege = ((UserInfo) cp.getProperty("USER_INFO")).getPrivileges();
        
        // A privilege that matches neither string leaves the user as an observer.
        if (PRIV_ADMIN.equalsIgnoreCase(userPrivilege)) {
            userType = TYPE_ADMINISTRATOR;
        }
        else if (PRIV_OPERATOR.equalsIgnoreCase(userPrivilege)) {
            userType = TYPE_OPERATOR;
        }
    
        // Banner shown later by prosessBanner()
        banner = (Banner) cp.getProperty("BANNER");
    
        // The user list may already have arrived through a callback during the connect. The user
        // has write access only if the name at masterIndex equals fullName. Passing false
        // suppresses the master-release dialog.
        setWriteAccess (masterIndex >= 0 && masterIndex < userList.size() ? fullName
            .equals(userList.get(masterIndex)) : false, false);
        // If the server has not sent an emulation type, the port's default is used, and
        // setEmulation maps null to vt100.
        if (initialUpdateForEmulation == false) {
            Object defaultEmulation = cp.getProperty ("PORT_EMULATION");
            setEmulation (defaultEmulation != null ? String.valueOf(defaultEmulation) : null);
        }    
    }

    
    /**
     * Call this after connect(), since it reads the banner that connect() stored. A SXsessionID
     * property means consent was already given, so no dialog is shown.
     */
    void prosessBanner() {
        // if there is a SXsessionID in console config param, then the banner 
        // consent was given already so don't do it again
        if (banner != null
            && banner.isEnabled() == true
            && abstractConsole.getConnectionProperty ("SXsessionID") == null ) {
            SwingUtilities.invokeLater(new Runnable () {
                public void run() {
                    BannerDialog bannerDialog = new BannerDialog(JOptionPane.getFrameForComponent(
                        applicationRoot), abstractConsole);
                    
                    // isAccepted is read immediately after init returns, and the answer is sent
                    // only if a command processor exists.
                    bannerDialog.init(
                            banner.isAuditing(), 
                            banner.getContent());
                    
                    if ((checkCommandProcessor() == true)) {
                        commandProcessor.sendBannerConsent(bannerDialog.isAccepted());
                    }
                }
            });
        }
    }

    void processExit() {
    	// Skips the question when the confirm-on-exit setting is off or the host suppresses
    	// confirmation. The console is closed before the observer is notified.
    	if ((settings != null && settings.isShowConfirmationOnExit() == false) || suppressConfirmation == true)
    	{
    		abstractConsole.exit();
            sendNotification(new StringBuffer()
                    .append ("Exited_")
                    .append (abstractConsole.getConnectionProperty ("SXtarget"))
                    .toString());
    	}
    	else
    	{
        	String question = bundle.getString ("msg.confirmation.exit.text");
	        	
	    	// With null buttons the pane uses the standard Yes/No pair, and getValue returns an
	    	// Integer.
	    	JOptionPane optionPane = createNewOptionPane (
    								question,
                                    JOptionPane.YES_NO_OPTION,
									null);
			// Sets a global Swing default so that Enter activates the focused button. The tree
			// update applies it to the new dialog.
			UIManager.put ("Button.defaultButtonFollowsFocus", Boolean.TRUE);
	        JDialog dialog = optionPane.createDialog (applicationRoot,
	        	bundle.getString ("msg.confirmation.exit.title"));
	        SwingUtilities.updateComponentTreeUI (dialog);
	        dialog.setVisible (true);
	        
	        Object obj = optionPane.getValue();
	
	        // Closing the dialog yields a value that is not an Integer, and any Integer other than
	        // YES_OPTION keeps the console open.
	        if (obj instanceof Integer)
	        {
	            if (((Integer)obj).intValue() == JOptionPane.YES_OPTION)
	            {
	            	abstractConsole.exit();
	                sendNotification(new StringBuffer()
	                    .append ("Exited_")
	                    .append (abstractConsole.getConnectionProperty ("SXtarget"))
	                    .toString());
	            }
	        }
    	}
    }

    private void setEmulation(String emulationType) {
        // The type is lowercased before it is applied, and null falls back to "vt100". Example:
        // "VT220" becomes "vt220".
        String defaultEmulation = emulationType != null ? emulationType.toLowerCase() : "vt100";
        if (session != null) {
            session.getEmulation().setTerminalType(defaultEmulation);
        }
    }

    void disconnect() {
        // Drops the terminal's connection but leaves settings and windows untouched, unlike
        // exit().
        session.disconnect(true);
    }


    private void syncUsers (List usernamesv, int masterind) {
        // The server's master index is one-based and this class works with a zero-based one.
        // Example: masterind 2 with [a, b, c] selects b, and the user has write access if fullName
        // is b. masterind 0 becomes -1, which means no write access.
        masterIndex = masterind - 1;
        userList.clear();
        userList.addAll (usernamesv);
        footer.setUsers (userList.size());
        // Passing true allows setWriteAccess to tell the user when they have just lost write
        // access.
        setWriteAccess (masterIndex >= 0 && masterIndex < usernamesv.size() ?
        					fullName.equals (usernamesv.get (masterIndex)) : false, true);

        // Only a visible user list dialog is refreshed; a hidden one keeps its old snapshot.
        if ((userListDialog != null) && userListDialog.isShowing()) {
        	userListDialog.updateUsers (usernamesv, masterIndex);
        }
    }

    void syncScreenSize() {
        if (session != null) {
            // Applies the configured columns and rows to the emulator. The call is skipped once
            // the session has been cleared.
            session.getEmulation().setScreenSize (
                settings.getScreenSize().width, settings.getScreenSize().height, false);
        }
    }

    /**
     * Maps the settings index to the key code used by the menu bar. NONE and any unknown index
     * give 0.
     */
    private int getAcceleratorKeyEvent (int acceleratorIndex) {
        switch (acceleratorIndex) {
        case ApplicationSettings.MENU_ACCELERATOR_NONE_INDEX:
            return 0;
        case ApplicationSettings.MENU_ACCELERATOR_F10_INDEX:
            return KeyEvent.VK_F10;
        case ApplicationSettings.MENU_ACCELERATOR_ALT_INDEX:
            return KeyEvent.VK_ALT;
        }
        return 0;
    }

    private void syncMenuBarAccelerator()
    {
        if (session != null) {
        	// The menu bar and the emulator receive the same code, with 0 meaning no accelerator
        	// key.
        	int iAccelerator = getAcceleratorKeyEvent (settings.getMenuBarAcceleratorIndex()); 

        	scMenuBar.setMenuBarAccelerator (iAccelerator);
			session.getEmulation().setIgnoredKey (iAccelerator);
        }
    }

    
    private void syncBackspaceBinding() {
        if (session != null) {
            // ASCII DEL and Control-H are the only bindings handled; any other value leaves the
            // emulator's setting unchanged.
            if (settings.getBackspaceBinding().equals(ApplicationSettings.BINDING_ASCII_DEL)) {
                session.getEmulation().setBackspaceSendsDel (true);
            }
            else if (settings.getBackspaceBinding().equals(ApplicationSettings.BINDING_CONTROL_H)) {
                session.getEmulation().setBackspaceSendsDel (false);
            }
        }
    }
    
    private void syncDeleteBinding() {
        if (session != null) {
            // The escape-sequence binding sends "erase"; every other value sends "del".
            if (settings.getDeleteBinding().equals(ApplicationSettings.BINDING_ESCAPE_SEQ)) {
                session.getEmulation().setDeleteSendsKey ("erase");
            }
            else {
                session.getEmulation().setDeleteSendsKey ("del");
            }
        }
    }

    private void syncCopyCrNl() {
        if (session != null) {
            if (settings.isCopyCrNl()) {
                // The emulator takes this flag as the string "true" or "false".
                session.getEmulation().setCopyCRNL ("true");
            }
            else {
                session.getEmulation().setCopyCRNL ("false");
            }
        }
    }

    private void setWriteAccess (boolean newWriteAccess, boolean wasMasterRelease) {
        // exit() clears both fields, so a late server callback after closing has no effect.
        if (settings == null || session == null) {
        	// may happen while the console is being closed or disconnected
        	return;
        }

        // Captured before the field is overwritten, so the method can tell that access was just
        // lost.
        final boolean previousWriteAccess = hasWriteAccess;
        hasWriteAccess = newWriteAccess;
        footer.setWriteAccess (hasWriteAccess);
        // Disabling the terminal component is what blocks typing without write access.
        session.getDisplay().getComponent().setEnabled (hasWriteAccess);
        syncPrivileges();

        // The dialog appears only on a server user-list update that removed this user's write
        // access. Example: master moves from this user to another, so the message names
        // userList[masterIndex]; with masterIndex -1 the name part is empty.
        if (wasMasterRelease && previousWriteAccess && !hasWriteAccess && userList.size() > masterIndex) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    Object[] buttons = 
                    {
                        bundle.getString("msg.button.OK"),
                    };

                    String message = new StringBuffer()
                        .append (bundle.getString ("msg.warning.masteruser1.text"))
                        .append (masterIndex >= 0 && masterIndex < userList.size() ? userList.get (masterIndex) : "")
                        .append (" ")
                        .append (bundle.getString ("msg.warning.masteruser2.text"))
                        .toString();

                    JOptionPane optionPane = 
                    	createNewOptionPane (message, 
		                                        JOptionPane.WARNING_MESSAGE, 
		                                        buttons);
                    JDialog dialog = optionPane.createDialog (applicationRoot, bundle.getString ("msg.warning.masteruser.title"));
                    dialog.setVisible (true);
                    focusTerminal();
                }
            });
            
            // An open keystroke dialog is disposed once access is lost. Its reference is kept, so
            // sendKeyStrokeAction can show it again.
            if (sendKeyStrokeDialog != null && sendKeyStrokeDialog.isShowing()){
                sendKeyStrokeDialog.dispose();
            }
        }
    }

    public void setLockObtained(boolean response) {
        // Recomputes only the two lock actions, with the same conditions that syncPrivileges uses.
        isLocked = response;
        getWriteLockAction.setEnabled(hasWriteAccess && !isLocked && userType != TYPE_OBSERVER);
        writeUnlockAction.setEnabled(hasWriteAccess && isLocked && userType != TYPE_OBSERVER);
        footer.setLockObtained(response);
    }

    /**
     * Called before we start closing the console window. Disconnects, saves
     * properties, etc.
     */
    public synchronized void exit() {
        // exit() clears settings at the end, so a second call returns here. Being synchronized,
        // two threads calling together cannot both pass this check.
        if (settings == null) {
        	// return, this might be called from exit already.
        	return;
        }
    	
    	// Only a JFrame host records its bounds; other containers are positioned by their owner.
    	if (abstractConsole instanceof JFrame)
    	{
    		Rectangle rec = ((JFrame)abstractConsole).getBounds();

    		settings.setPositionX (rec.x);
    		settings.setPositionY (rec.y);
    		settings.setWindowWidth (rec.width);
    		settings.setWindowHeight (rec.height);
    	}

    	// Settings are saved before the field is cleared below.
    	settings.storeSettings();
    	
        if (chatFrame != null && chatFrame.isVisible() == true) {
            chatFrame.dispose();
        }
        if (hh != null) {
            hh.close();
        }

        // Disconnects before clearing the fields. Methods called afterwards check for null session
        // and settings.
        session.disconnect (true);
        
        session = null;
        settings = null;
        applicationRoot = null;
    }

    /** Public method to stop serial logging. */
    public void stopLogging() {
    	// Does nothing when logging was never started; otherwise it stops and clears the logger
    	// and resets the footer.
    	if (logger != null) {
            logger.stopLogging();
            logger = null;
            footer.setLogging (false, bundle);
    	}
    }

    /** Returns the HelpHandler object. */
    private HelpHandler getHelpHandler () {
        // Created on first use and reused; exit() closes it if it exists.
        if (hh == null) {
            hh = new HelpHandler (abstractConsole.getConnectionProperty ("HELP_ROOT"));
        }
        return hh;
    }

    private void syncCharSet () {
        if (session != null) {
            session.getEmulation().setCharsetName (settings.getCharSet());
			if (settings.getCharSet() != null && !"".equals(settings.getCharSet()))
			{
				session.getEmulation().setCharsetName (settings.getCharSet());
			}

            // The screen is repainted so that text already displayed follows the new charset. The
            // footer and any chat frame take the same charset.
            session.getDisplay().redisplay();    // re-paint the screen to
													// match charset.
            footer.setCodeSet (settings.getCharSet());

            if (chatFrame != null) {
                chatFrame.setCharsetName (settings.getCharSet());
            }
        }
    }

    private void syncCursor() {
        if (session != null) {
            // cursor type 2 is the block cursor
            session.getEmulation().setCursorStyle ((settings.getCursorType() == ApplicationSettings.CURSOR_BLOCK) ? "block" : "line");
        }
    }

    private void syncBufferSize() {
        if (session != null) {
            // Uses the configured buffer size; skipped after exit.
            session.getEmulation().setBufferSize (settings.getBufferSize());
        }
    }
	
    private void syncFontProperties()
    {
        if (session == null) {
            return;
        }
		
        Font font = null;
        // Before the settings dialog exists, the font is built directly from the settings. The
        // file name "SystemFont" selects a font by family name; any other value is loaded as a
        // TrueType file and derived to plain style at the configured size. On failure the stack
        // trace is printed and font stays null.
        if (settingsDialog == null) {
            if (settings.getFontFilename ().equals ("SystemFont")) {
                font = new Font (settings.getFont(), Font.PLAIN, settings.getFontSize());
            }
            else {
            	// load a TrueType font from the configured file
    			try {
					font = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream (settings.getFontFilename())).deriveFont(Font.PLAIN, settings.getFontSize());
				}
			    catch (Throwable e) {
			        e.printStackTrace();
				}
            }
       }
        else {
            // Once the settings dialog exists, its font map supplies the font for the family name
            // and size.
            font = settingsDialog.getFontMap().getFont(settings.getFont(),
                    Font.PLAIN, settings.getFontSize());
        }
       session.getDisplay().setTerminalFont(font);
       // Adds one pixel between terminal lines after the font is set.
       session.getDisplay().setLineSpaceDelta(1);
    }

    private void syncColors() {
        if (session != null) {
            // The cursor takes the font colour, so it stays visible against the background.
            session.getEmulation().setCursorColor (settings.getFontColor());
            session.getEmulation().setBackgroundColor (settings.getBackgroundColor());
            session.getEmulation().setForegroundColor (settings.getFontColor());
        }
    }

    /** Verify that the terminal is ok for sending messages. */
    private boolean checkCommandProcessor() {
        // A command processor exists only after a successful connect().
        return (commandProcessor != null);
    }

    /** Modifies GUI to suit privilege level. */
    private void syncPrivileges() {
        // Observers never get the write-related actions, whereas the keystroke action depends only
        // on write access. Example: an operator with write access and no lock can take the lock
        // but not release it.
        getWriteAccessAction.setEnabled (!hasWriteAccess && userType != TYPE_OBSERVER);
        getWriteLockAction.setEnabled (hasWriteAccess && !isLocked && userType != TYPE_OBSERVER);
        writeUnlockAction.setEnabled (hasWriteAccess && isLocked && userType != TYPE_OBSERVER);
        sendBreakAction.setEnabled (hasWriteAccess && userType != TYPE_OBSERVER);
        getHistoryAction.setEnabled (hasWriteAccess && userType != TYPE_OBSERVER);
        pasteAction.setEnabled(hasWriteAccess && userType != TYPE_OBSERVER);
        pasteFromFileAction.setEnabled(hasWriteAccess && userType != TYPE_OBSERVER);
        clearHistoryAction.setEnabled (hasWriteAccess && userType != TYPE_OBSERVER);
        sendKeyStrokeAction.setEnabled (hasWriteAccess);
    }

    /** Returns the applicationRoot. */
    public JRootPane getApplicationRoot() {
        return applicationRoot;
    }

    /** Returns the internal CommandProcessor. */
    public CommandProcessor getCommandProcessor() {
        return commandProcessor;
    }

    /** Constructs the toolBar. */
    private JToolBar constructToolbar () {
        // The toolbar is fixed in place. chatButton is kept in a field so chat activity can
        // recolour it.
        JToolBar toolbar = new JToolBar ();
        toolbar.setFloatable (false);

        // Construct the actual toolbar buttons
        ToolBarButton writeAccessButton = new ToolBarButton (getWriteAccessAction, "write_access_24.gif");
        ToolBarButton copyButton = new ToolBarButton (copyAction, "copy_24.gif");
        ToolBarButton pasteButton = new ToolBarButton (pasteAction, "paste_24.gif");
        chatButton = new ToolBarButton (chatAction, "chat_24.gif");

        toolbar.add (writeAccessButton);
        toolbar.add (copyButton);
        toolbar.add (pasteButton);
        toolbar.add (chatButton);

        return toolbar;
    }

    /** Sets some static text for various UI components. */
    void setComponentText() {
        // Reloads the bundle from the statically stored language before relabelling the frame,
        // footer, menu bar and any dialogs that exist.
        bundle = SCResourceBundle.getResourceBundle (ApplicationSettings.getLanguage());
        if (abstractConsole instanceof JFrame) {
            ((JFrame) abstractConsole).setTitle (getTitle());
        }
        footer.setComponentText (bundle);
        scMenuBar.setComponentText();
        if (chatFrame != null) {
            chatFrame.setTitle (new StringBuffer()
                .append (bundle.getString ("chatFrame.frame.title"))
				.append (getTitlePostfix())
				.toString());
            chatFrame.setComponentText();
        }

        if (sendKeyStrokeDialog != null) {
        	sendKeyStrokeDialog.setTitle (new StringBuffer ()
                .append (bundle.getString ("sendkeystroke.frame.title"))
                .append (getTitlePostfix ())
                .toString());
        	sendKeyStrokeDialog.setComponentText(bundle);
        }

        if (settingsDialog != null) {
            settingsDialog.setTitle(new StringBuffer()
                .append(bundle.getString("settings.frame.title"))
                .append(titlePostfix)
                .toString());
            settingsDialog.setComponentText();
        }
        // Reapplies the GUI font after the text has changed.
        setComponentFont(ApplicationSettings.getFontGUI());
    }
    void setComponentFont(String s)
    {
    	String isMPCLaunch;
    	
        // The tooltip font is changed for the whole application only when isMPCLaunch is present
        // and not "true". A missing property skips this, just as "true" does.
        if (abstractConsole != null
            && (isMPCLaunch = abstractConsole.getConnectionProperty ("isMPCLaunch")) != null
            && Boolean.valueOf(isMPCLaunch).booleanValue()==false)
        {
            Font f = (Font)UIManager.get("ToolTip.font");
            UIManager.put ("ToolTip.font", new FontUIResource (new Font (s, f.getStyle(), f.getSize())));
            // Refreshes every component under the host frame so that the new UIManager font takes
            // effect.
            SwingUtilities.updateComponentTreeUI (JOptionPane.getFrameForComponent (applicationRoot));
        }
        if (chatFrame != null)
        {
        	// Each open window keeps its style and size and changes only the font family.
        	chatFrame.setFont(new Font(s, chatFrame.getFont().getStyle(), chatFrame.getFont().getSize()));        
        }
        if (sendKeyStrokeDialog !=null)
        {
        	sendKeyStrokeDialog.setFont(new Font(s, sendKeyStrokeDialog.getFont().getStyle(), sendKeyStrokeDialog.getFont().getSize()));
        }
        if (settingsDialog!=null)
        {
        	settingsDialog.setFont(new Font(s, settingsDialog.getFont().getStyle(), settingsDialog.getFont().getSize()));
        }
    }


    /** Disables all the user rights. Used in the disconnect methods. */
    private void disablePrivileges() {
        // Recorded so that a chat frame created later also starts with sending disabled.
        disableMessageSending = true;

        if (chatFrame != null) {
            chatFrame.disableMessageSending();
        }
        
        // The actions listed here are disabled, while copy, select all, settings, chat, help,
        // about, exit and power keep their state.
        getWriteAccessAction.setEnabled(false);
        userListAction.setEnabled(false);
        getWriteLockAction.setEnabled(false);
        writeUnlockAction.setEnabled(false);
        sendBreakAction.setEnabled(false);
        getHistoryAction.setEnabled(false);
        pasteAction.setEnabled(false);
        pasteFromFileAction.setEnabled(false);
        clearHistoryAction.setEnabled(false);
        startLoggingAction.setEnabled(false);
        stopLoggingAction.setEnabled(false);
        sendKeyStrokeAction.setEnabled(false);
    }

    /** Returns the titlePostfix. */
    String getTitlePostfix() {
        return titlePostfix;
    }

    /** Get title to be set on the applicationRoot. */
    String getTitle() {
        // The localized base title followed by the port postfix, which stays empty until
        // connect().
        return new StringBuffer()
            .append (bundle.getString ("frame.title"))
            .append (titlePostfix)
            .toString();
    }

    /**
     * Wraps the message in a label with the GUI font. The message type is fixed to ERROR_MESSAGE,
     * and the int argument is used as the option type.
     */
    private JOptionPane createNewOptionPane (String message, int optionType, Object[] buttons) {
    	JOptionPane pane;

        JLabel l = new JLabel(message);
        l.setFont (new Font(ApplicationSettings.getFontGUI(), l.getFont().getStyle(), l.getFont().getSize()));

        // Null buttons give the standard buttons for the option type, and getValue then returns an
        // Integer. Otherwise the given objects are the buttons, the first is the default, and
        // getValue returns the chosen object.
        if (buttons == null) {
	        pane = 
	        	new JOptionPane (l, 
                    JOptionPane.ERROR_MESSAGE, 
                    optionType, 
                    null, 
                    null, 
                    null);
       }
        else {
	        pane = 
	        	new JOptionPane (l, 
                    JOptionPane.ERROR_MESSAGE, 
                    optionType, 
                    null, 
                    buttons, 
                    buttons [0]);
        }
        // Applies the GUI font family to the pane's own subcomponents as well.
        recursivelySetFonts(pane, ApplicationSettings.getFontGUI());

        return pane;
    }
    
    /**
     * Setter for exitOnDisconnect.
     */
    void setExitOnDisconnect(boolean exitOnDisconnect) {
        this.exitOnDisconnect = exitOnDisconnect;
    }

    /** Returns the size of the application. */
    Dimension getSize() {
        // Returns the size saved in the settings, not the live window size; it fails once exit()
        // has cleared settings.
        return new Dimension (settings.getWindowWidth(), settings.getWindowHeight());
    }

    /**
     * SCMenuBar for a RSCApplication window
     */
    private class SCMenuBar extends JMenuBar {
        /**
         * Every item is built from a shared action, so enabling or disabling an action also
         * changes its menu item.
         */
        JMenu emulatorMenu = new JMenu();
        JMenuItem settingsMenuItem = new JMenuItem(settingsAction);
        JMenuItem getHistoryMenuItem = new JMenuItem(getHistoryAction);
        JMenuItem clearHistoryMenuItem = new JMenuItem(clearHistoryAction);
        JMenuItem getWriteAccessMenuItem = new JMenuItem(getWriteAccessAction);
        JMenuItem getWriteLockMenuItem = new JMenuItem(getWriteLockAction);
        JMenuItem writeUnlockMenuItem = new JMenuItem(writeUnlockAction);
        JMenuItem sendBreakMenuItem = new JMenuItem(sendBreakAction);
        JMenuItem userListMenuItem = new JMenuItem(userListAction);
        JMenuItem closeMenuItem = new JMenuItem(closeAction);
        
        JMenu editMenu = new JMenu();
        JMenuItem copyMenuItem = new JMenuItem(copyAction);
        JMenuItem pasteMenuItem = new JMenuItem(pasteAction);
        JMenuItem selectAllMenuItem = new JMenuItem(selectAllAction);
        
        JMenu toolsMenu = new JMenu();
        JMenuItem startLoggingMenuItem = new JMenuItem(startLoggingAction);
        JMenuItem stopLoggingMenuItem = new JMenuItem(stopLoggingAction);
        JMenuItem sendKeyStrokeMenuItem = new JMenuItem(sendKeyStrokeAction);
        JMenuItem pasteFromFileMenuItem = new JMenuItem(pasteFromFileAction);
        JMenuItem powerCycleMenuItem = new JMenuItem(powerCycleAction);
        
        JMenu chatMenu = new JMenu();
        JMenuItem chatMenuItem = new JMenuItem(chatAction);
        
        JMenu helpMenu = new JMenu();
        JMenuItem helpMenuItem = new JMenuItem(helpAction);
        JMenuItem aboutMenuItem = new JMenuItem(aboutAction);

		/**
		 * Applies until setMenuBarAccelerator runs with the configured value.
		 */
		private int menuBarAccelerator = KeyEvent.VK_F10;	// defaults to F10
		
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) 
		{
            // F10 only opens the menu when it is the selected accelerator
            if (ks.getKeyCode() == KeyEvent.VK_F10 && getMenuBarAccelerator() != KeyEvent.VK_F10) {
                return false;
            }
            return super.processKeyBinding(ks, e, condition, pressed);
        }    	

	    /**
	     * @return the key that opens the menu bar, 
	     * 0 means none, 
	     * {@link KeyEvent#VK_F10} for <F10> Key,
	     * {@link KeyEvent#VK_ALT} for <Alt> Key
	     */
	    public int getMenuBarAccelerator() {
            return menuBarAccelerator;
        }
    
	    public void setMenuBarAccelerator(int aMenuBarAccelerator) {
            menuBarAccelerator = aMenuBarAccelerator;
        
            // Works on window-wide bindings, so the key opens the menu whichever component has
            // focus. The old bindings are removed first, so only one accelerator is ever bound.
            InputMap iMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
            cleanMenuBarAccelerators(iMap);
        
            AbstractAction AltAction = new ToggleMenuAction();
            ActionMap aMap = getActionMap();
            // The action name "myToggleMenuAction" is the key that links the input map to the
            // action map.
            Object key = AltAction.getValue("Name");
            aMap.put(key, AltAction);

            int mba = getMenuBarAccelerator ();

            switch (mba) {
                case KeyEvent.VK_F10:
                    iMap.put(KeyStroke.getKeyStroke(mba, 0), key);
                    break;
                case KeyEvent.VK_ALT:
                    // Pressing Alt alone is reported as VK_ALT with the Alt modifier already down,
                    // so the binding includes ALT_DOWN_MASK.
                    iMap.put(KeyStroke.getKeyStroke(mba, InputEvent.ALT_DOWN_MASK), key);
                    break;
                case 0:
                    break;
            }
	    }
    
        /**
         * Removes both possible bindings, whichever one is currently set.
         */
        private void cleanMenuBarAccelerators(InputMap iMap) 
        {
            iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
            iMap.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, InputEvent.ALT_DOWN_MASK));
        }

		/**
		 * Opens the first menu when none is open, and closes the open menus when one is showing.
		 */
		private class ToggleMenuAction
    	    extends AbstractAction
    	{
            public ToggleMenuAction() 
            {
	            super("myToggleMenuAction");
            }
        
            public void actionPerformed(ActionEvent e) 
            {
	            Object obj = e.getSource();
	            // Registered on this menu bar's own bindings, a key press arrives with the bar as
	            // its source. Any other source is rejected.
	            if (obj instanceof JMenuBar) 
	            {
	            	boolean selected = false;
		            JMenuBar menubar = (JMenuBar) obj;
		            if (menubar.isSelected()) 
		            {
		            	// A menu counts as open only when a menu is selected and its popup is
		            	// visible.
		            	int idx = menubar.getSelectionModel().getSelectedIndex();
		            	if (idx != -1) 
		            	{
		            		JMenu curMenu = menubar.getMenu(idx);
		            		if (curMenu != null && curMenu.isPopupMenuVisible()) 
		            		{
		            			selected = true;
		            		}
		            	}
		            }
		            if (selected) 
		            {
		            	snapUpMenu();
		            } 
		            else 
		            {
		            	pullDownMenu(menubar);
		            }
	            } 
	            else 
	            {
	            	// obj == null if invoked programmitically with null
	            	// obj != null if invoked via KeyStroke but this action is registered with
	            	// InputMap != WHEN_IN_FOCUSED_WINDOW or in a different component or
	            	// ActionMap. 
		            throw new IllegalArgumentException("action must be registered with a JMenuBar");
	            }
            }
        
            private void snapUpMenu() 
            {
	            MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        
            private void pullDownMenu(JMenuBar menubar) 
            {
	            JMenu nextMenu = menubar.getMenu(0);
	            if (nextMenu != null) 
	            {
	            	// The selection manager needs the full path from the bar through the menu to
	            	// its popup in order to show it.
	            	MenuElement[] newChoices = new MenuElement[3];
	            	newChoices[0] = menubar;
	            	newChoices[1] = nextMenu;
	            	newChoices[2] = nextMenu.getPopupMenu();
	            	MenuSelectionManager.defaultManager().setSelectedPath(newChoices);
	            }
            }
        }

        SCMenuBar ()
        {
            // The menu order is: emulator, edit, tools, chat, help.
            emulatorMenu.add (settingsMenuItem);
            emulatorMenu.add (new JSeparator());
            emulatorMenu.add (getHistoryMenuItem);
            emulatorMenu.add (clearHistoryMenuItem);
            emulatorMenu.add (new JSeparator());
            emulatorMenu.add (getWriteAccessMenuItem);
            emulatorMenu.add (getWriteLockMenuItem);
            emulatorMenu.add (writeUnlockMenuItem);
            emulatorMenu.add (sendBreakMenuItem);
            emulatorMenu.add (userListMenuItem);
            emulatorMenu.add (closeMenuItem);
            add (emulatorMenu);
            

	        add (editMenu);
            editMenu.add(copyMenuItem);
            editMenu.add(pasteMenuItem);
            editMenu.add (selectAllMenuItem);
	        
            add (toolsMenu);
            toolsMenu.add(startLoggingMenuItem);
            toolsMenu.add(stopLoggingMenuItem);
            toolsMenu.add(sendKeyStrokeMenuItem);
            // Logging is off at start, so only the start action is enabled.
            stopLoggingAction.setEnabled(false);
            toolsMenu.add(pasteFromFileMenuItem);
            
            String isCCLaunch;
            // Only when isCCLaunch is "true" does PowerControl decide whether the power item is
            // enabled. Otherwise the item keeps the action's enabled state.
            if (abstractConsole != null
                    && (isCCLaunch = abstractConsole.getConnectionProperty("isCCLaunch")) != null
                    && Boolean.valueOf(isCCLaunch).booleanValue() == true) {
                String powerCycle;
                if ((powerCycle = abstractConsole.getConnectionProperty("PowerControl")) != null) {
                    try {
                    	// PowerControl must parse as an integer above zero. Example: "2" enables
                    	// the item, while "0", a missing value or "abc" disable it.
                    	if (Integer.parseInt(powerCycle) > 0) {
                            powerCycleMenuItem.setEnabled(true);                	    
                    	}
            	        else {
                            powerCycleMenuItem.setEnabled(false);
            	        }                	    
                    }
                    catch (Exception e) {
                        powerCycleMenuItem.setEnabled(false);
                	}
                }
                else {
                    powerCycleMenuItem.setEnabled(false);
            	}
            }
            
            toolsMenu.add(powerCycleMenuItem);
            
            add (chatMenu);
            chatMenu.add (chatMenuItem);
            add (helpMenu);
            helpMenu.add (helpMenuItem);
            helpMenu.add (aboutMenuItem);

            // Runs inside the outer constructor, after the bundle has been loaded.
            setComponentText();
		}

        void setComponentText ()
        {
        	// Sets menu text, tooltip descriptions and mnemonics from the current bundle. The
        	// outer setComponentText calls this again after each language change.
        	emulatorMenu.setText (bundle.getString ("menu.emulator.text"));
        	settingsMenuItem.setText (bundle.getString ("menu.emulator.settings.text"));
            getHistoryMenuItem.setText (bundle.getString ("menu.emulator.gethistory.text"));
            clearHistoryMenuItem.setText (bundle.getString ("menu.emulator.clearhistory.text"));
            getWriteAccessMenuItem.setText (bundle.getString ("menu.emulator.getwriteaccess.text"));
            getWriteLockMenuItem.setText (bundle.getString ("menu.emulator.getwritelock.text"));
            writeUnlockMenuItem.setText (bundle.getString ("menu.emulator.writeunlock.text"));
        	sendBreakMenuItem.setText (bundle.getString ("menu.emulator.sendbreak.text"));
        	userListMenuItem.setText (bundle.getString ("menu.emulator.userlist.text"));
        	closeMenuItem.setText (bundle.getString ("menu.emulator.close.text"));

	        editMenu.setText(bundle.getString("menu.edit.text"));
        	copyMenuItem.setText (bundle.getString ("menu.edit.copy.text"));
        	pasteMenuItem.setText (bundle.getString ("menu.edit.paste.text"));
            selectAllMenuItem.setText (bundle.getString ("menu.edit.selectAll.text"));

        	toolsMenu.setText (bundle.getString ("menu.tools.text"));
        	startLoggingMenuItem.setText (bundle.getString ("menu.tools.startlogging.text"));
        	stopLoggingMenuItem.setText (bundle.getString ("menu.tools.stoplogging.text"));
        	sendKeyStrokeMenuItem.setText (bundle.getString ("menu.tools.sendkeystroke.text"));
        	pasteFromFileMenuItem.setText (bundle.getString ("action.pastefromfile.text"));
        	powerCycleMenuItem.setText(bundle.getString ("action.cyclepower.text"));
        	
        	chatMenu.setText (bundle.getString ("menu.chat.text"));
        	chatMenuItem.setText (bundle.getString ("menu.chat.chat.text"));
        	helpMenu.setText (bundle.getString ("menu.help.text"));
        	helpMenuItem.setText (bundle.getString ("menu.help.help.text"));
        	aboutMenuItem.setText (bundle.getString ("menu.help.about.text"));

            getWriteAccessAction.putValue (AbstractAction.SHORT_DESCRIPTION, bundle.getString ("action.getWriteAccess.description"));
            getWriteAccessMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.getwriteaccess.mnemonic"));
        	settingsMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.settings.mnemonic"));
        	getHistoryMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.getHistory.mnemonic"));
        	clearHistoryMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.clearHistory.mnemonic"));
            getWriteLockMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.getlock.mnemonic"));
            writeUnlockMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.unlock.mnemonic"));
            sendBreakMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.sendBreak.mnemonic"));
            userListMenuItem.setMnemonic(bundle.getMnemonic("menu.emulator.userlist.mnemonic"));
        	closeMenuItem.setMnemonic (bundle.getMnemonic ("menu.emulator.close.mnemonic"));
            copyAction.putValue (AbstractAction.SHORT_DESCRIPTION, bundle.getString ("action.copy.description"));
            copyMenuItem.setMnemonic (bundle.getMnemonic ("menu.edit.copy.mnemonic"));
            pasteAction.putValue (AbstractAction.SHORT_DESCRIPTION, bundle.getString ("action.paste.description"));
            pasteMenuItem.setMnemonic (bundle.getMnemonic ("menu.edit.paste.mnemonic"));
            selectAllMenuItem.setMnemonic (bundle.getMnemonic ("menu.edit.select.mnemonic"));
            startLoggingMenuItem.setMnemonic (bundle.getMnemonic ("menu.tools.startlog.mnemonic"));
            stopLoggingMenuItem.setMnemonic (bundle.getMnemonic ("menu.tools.stoplog.mnemonic"));
            sendKeyStrokeMenuItem.setMnemonic (bundle.getMnemonic ("menu.tools.sendkeystroke.mnemonic"));
            pasteFromFileMenuItem.setMnemonic (bundle.getMnemonic ("menu.tools.pastefromfile.mnemonic"));
            chatAction.putValue (AbstractAction.SHORT_DESCRIPTION, bundle.getString ("action.chat.description"));
            chatMenuItem.setMnemonic (bundle.getMnemonic ("menu.chat.chat.mnemonic"));
            helpMenuItem.setMnemonic (bundle.getMnemonic ("menu.help.help.mnemonic"));
            aboutMenuItem.setMnemonic (bundle.getMnemonic ("menu.help.about.mnemonic"));
        	
            // The GUI font comes from the settings, which are still present while the console is
            // open.
            setComponentFont(settings.getFontGUI());
        }
        
    	void setComponentFont(String name)
    	{
    		// Each menu and item keeps its own style and size and takes only the new family name.
    		emulatorMenu.setFont(new Font(name, emulatorMenu.getFont().getStyle(), emulatorMenu.getFont().getSize()));
    		settingsMenuItem.setFont(new Font(name, settingsMenuItem.getFont().getStyle(), settingsMenuItem.getFont().getSize()));
    		getHistoryMenuItem.setFont(new Font(name, getHistoryMenuItem.getFont().getStyle(), getHistoryMenuItem.getFont().getSize()));
    		clearHistoryMenuItem.setFont(new Font(name, clearHistoryMenuItem.getFont().getStyle(), clearHistoryMenuItem.getFont().getSize()));
    		getWriteAccessMenuItem.setFont(new Font(name, getWriteAccessMenuItem.getFont().getStyle(), getWriteAccessMenuItem.getFont().getSize()));
    		getWriteLockMenuItem.setFont(new Font(name, getWriteLockMenuItem.getFont().getStyle(), getWriteLockMenuItem.getFont().getSize()));
    		writeUnlockMenuItem.setFont(new Font(name, writeUnlockMenuItem.getFont().getStyle(), writeUnlockMenuItem.getFont().getSize()));
    		sendBreakMenuItem.setFont(new Font(name, sendBreakMenuItem.getFont().getStyle(), sendBreakMenuItem.getFont().getSize()));
    		userListMenuItem.setFont(new Font(name, userListMenuItem.getFont().getStyle(), userListMenuItem.getFont().getSize()));
    		closeMenuItem.setFont(new Font(name, closeMenuItem.getFont().getStyle(), closeMenuItem.getFont().getSize()));
    		
    		editMenu.setFont(new Font(name, editMenu.getFont().getStyle(), editMenu.getFont().getSize()));
    		copyMenuItem.setFont(new Font(name, copyMenuItem.getFont().getStyle(), copyMenuItem.getFont().getSize()));
    		pasteMenuItem.setFont(new Font(name, pasteMenuItem.getFont().getStyle(), pasteMenuItem.getFont().getSize()));
    		selectAllMenuItem.setFont(new Font(name, selectAllMenuItem.getFont().getStyle(), selectAllMenuItem.getFont().getSize()));
    		
            toolsMenu.setFont(new Font(name, toolsMenu.getFont().getStyle(), toolsMenu.getFont().getSize()));
            startLoggingMenuItem.setFont(new Font(name, startLoggingMenuItem.getFont().getStyle(), startLoggingMenuItem.getFont().getSize()));
            stopLoggingMenuItem.setFont(new Font(name, stopLoggingMenuItem.getFont().getStyle(), stopLoggingMenuItem.getFont().getSize()));
            sendKeyStrokeMenuItem.setFont(new Font(name, sendKeyStrokeMenuItem.getFont().getStyle(), sendKeyStrokeMenuItem.getFont().getSize()));
            pasteFromFileMenuItem.setFont(new Font(name, pasteFromFileMenuItem.getFont().getStyle(), pasteFromFileMenuItem.getFont().getSize()));
            powerCycleMenuItem.setFont(new Font(name, powerCycleMenuItem.getFont().getStyle(), powerCycleMenuItem.getFont().getSize()));
            
            chatMenu.setFont(new Font(name, chatMenu.getFont().getStyle(), chatMenu.getFont().getSize()));
            chatMenuItem.setFont(new Font(name, chatMenuItem.getFont().getStyle(), chatMenuItem.getFont().getSize()));
            helpMenu.setFont(new Font(name, helpMenu.getFont().getStyle(), helpMenu.getFont().getSize()));
            helpMenuItem.setFont(new Font(name, helpMenuItem.getFont().getStyle(), helpMenuItem.getFont().getSize()));
            aboutMenuItem.setFont(new Font(name, aboutMenuItem.getFont().getStyle(), aboutMenuItem.getFont().getSize()));
    	}
    }

    /**
     * An icon-only button driven by an action; the action still controls its enabled state and
     * tooltip.
     */
    public class ToolBarButton extends JButton {

        /**
         * ToolBarButton without label but with icon.
         * 
         * @param action
         * @param icon
         */
        public ToolBarButton(Action action, String icon) {
            super(action);
            // The text and mnemonic copied from the action are cleared, so only the icon shows.
            setText(null);
            setMnemonic(0);
            setIcon(Util.getIcon(icon, RSCApplication.this));
            // Not focusable, so a click leaves keyboard focus in the terminal.
            setFocusable(false);
            setBorder (BorderFactory.createEmptyBorder (0, 3, 0, 3));
        }
    }

    /** Sends a notification to the observing ObservableContainer, if any. */
    private void sendNotification(Object message) {
        // Nothing is sent when no observer container has been set.
        if (observableContainer != null) {
            observableContainer.setObject(message);
        }
    }
    /**
     * Setter for observableContainer.
     */
    protected void setObservableContainer(ObservableContainer observableContainer) {
        // Replaces any container given to the constructor; only notifications sent after this call
        // reach it.
        this.observableContainer = observableContainer;
    }
    
    /*
     * Getter for suppressConfirmation. 
     */
    public boolean isSuppressConfirmation() {
        // Read by processExit and the settings dialog.
        return suppressConfirmation;
    }
    /*
     * Setter for suppressConfirmation.
     */
    public void setSuppressConfirmation(boolean suppressConfirmation) {
        // Takes effect at the next exit request and the next time the settings dialog opens.
        this.suppressConfirmation = suppressConfirmation;
    }
    
	
	/**
	 * Get the virtual terminal object to allow for resetting
	 * of the virtualterminal to ensure that session colours
	 * are refreshed with default colours
	 * 
	 * @return A VirtualTerminal object
	 */
	public VirtualTerminal getVirtualTerminal() {
		// Returns null once exit() has run.
		return this.session;
	}
	
	
	
	/**
	 * Sets the font family on the given component and all of its children,
	 * keeping each component's style and size.
	 * @param root
	 * @param s
	 */
    public void recursivelySetFonts (Component root, String s){
        // Components with no font are left as they are, but their children are still visited. The
        // walk is depth first and keeps each component's style and size.
        if (root.getFont() != null) {
            root.setFont (new Font (s, root.getFont().getStyle(), root.getFont().getSize()));
        }
        
        if (root instanceof Container) {
            Container container = (Container) root;
            // Every child of a container is visited, including nested containers and their
            // children.
            for (int i = 0, c = container.getComponentCount(); i < c; i++) {
                recursivelySetFonts (container.getComponent (i), s);
            }
        }
        
    }
}
