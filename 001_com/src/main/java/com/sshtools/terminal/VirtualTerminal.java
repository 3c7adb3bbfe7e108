/*
 * Declares a virtual session that exposes a terminal. It gives access to two things: the display,
 * where output is drawn, and the emulation, which carries the byte streams and settings. It also
 * fixes the string keys under which terminal settings are looked up in a profile.
 */
package com.sshtools.terminal;

import com.sshtools.virtualsession.VirtualSession;

/**
 * A VirtualTerminal is a virtual session that provides access to a remote or
 * local terminal.
 * 
 * @see com.sshtools.terminal.ISendDataListener
 * @see com.sshtools.terminal.IVDUDisplay
 */
public interface VirtualTerminal extends VirtualSession {

	/**
	 * Each constant's value is the literal key string used in a profile. Renaming the Java field
	 * leaves stored keys unaffected, but changing a string value changes which key is looked up.
	 * The keys are all upper case with underscores, and each value matches its field name minus
	 * the PROFILE_PROPERTY_ prefix, except TERM for the terminal type and TERM_SCREEN_SIZE for the
	 * screen size.
	 */
	public static final String PROFILE_PROPERTY_TERMINAL = "TERM";
	public static final String PROFILE_PROPERTY_EOL = "EOL";
	public static final String PROFILE_PROPERTY_SCREEN_SIZE = "TERM_SCREEN_SIZE";
	public static final String PROFILE_PROPERTY_RESIZE_STRATEGY = "RESIZE_STRATEGY";
	public static final String PROFILE_PROPERTY_ANTIALIAS = "ANTIALIAS";
	public static final String PROFILE_PROPERTY_FONT_SIZE = "FONT_SIZE";
	public static final String PROFILE_PROPERTY_BACKGROUND_COLOR = "BACKGROUND_COLOR";
	public static final String PROFILE_PROPERTY_FOREGROUND_COLOR = "FOREGROUND_COLOR";
	public static final String PROFILE_PROPERTY_COLOR_PRINTING = "COLOR_PRINTING";
	public static final String PROFILE_PROPERTY_CURSOR_FOREGROUND = "CURSOR_FOREGROUND";
	public static final String PROFILE_PROPERTY_CURSOR_BACKGROUND = "CURSOR_BACKGROUND";
	public static final String PROFILE_PROPERTY_CURSOR_STYLE = "CURSOR_STYLE";
	public static final String PROFILE_PROPERTY_CURSOR_BLINK = "CURSOR_BLINK";
	public static final String PROFILE_PROPERTY_CHARSET_NAME = "CHARSET_NAME";
	public static final String PROFILE_PROPERTY_ANSWERBACK_STRING = "ANSWERBACK_STRING";
	public static final String PROFILE_PROPERTY_REVERSE_VIDEO = "REVERSE_VIDEO";
	public static final String PROFILE_PROPERTY_KEYCODE_FILE = "KEYCODE_FILE";
	public static final String PROFILE_PROPERTY_USE_IBM_CHARSET = "USE_IBM_CHARSET";
	public static final String PROFILE_PROPERTY_HOST_IS_VMS = "HOST_IS_VMS";
	public static final String PROFILE_PROPERTY_KEEP_CENTRAL = "KEEP_CENTRAL";
	public static final String PROFILE_PROPERTY_BACKGROUND_IMAGE_TYPE = "BACKGROUND_IMAGE_TYPE";
	public static final String PROFILE_PROPERTY_BACKGROUND_IMAGE = "BACKGROUND_IMAGE";
	public static final String PROFILE_PROPERTY_FONT_STYLE = "FONT_STYLE";
	public static final String PROFILE_PROPERTY_FONT_NAME = "FONT_NAME";
	public static final String PROFILE_PROPERTY_BACKSPACE_IS_DEL = "BACKSPACE_IS_DEL";

	/**
	 * Get the terminal display
	 * 
	 * @return terminal display
	 */
	public IVDUDisplay getDisplay();

	/**
	 * Get the terminal emulation interface
	 * 
	 * @return emulation
	 */
	public ITerminalEmulation getEmulation();
}
