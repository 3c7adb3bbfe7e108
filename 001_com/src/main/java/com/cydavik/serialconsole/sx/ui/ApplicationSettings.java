/*
 * Holds the terminal and GUI settings, each starting at a default, and moves them to and from the
 * per-user Preferences node of this class's package. loadSettings reads each key with its default,
 * calls loadLanguage to settle the language and charset, then checks that the chosen terminal and
 * GUI fonts exist and falls back to a default or Monospaced font. storeSettings writes the same
 * values back and syncs. The fields language, fontGUI, prefs, firstTime and copyCrNl are static,
 * so every instance shares them and other UI classes can read the language and GUI font without an
 * instance. Whichever of loadSettings, loadLanguage or storeSettings runs first creates the
 * Preferences node.
 */
package com.cydavik.serialconsole.sx.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

/**
 * Holds the user settings of the console and loads them from / stores them to the preference store.
 */
public class ApplicationSettings {
	
	/**
	 * Matches file names ending in ".ttf" in any letter case, such as "Mono.TTF". fontExists only
	 * tries to load a font file when its name matches this pattern.
	 */
	static final String FONT_NAME_REGEX = ".*\\.[tT][tT][fF]$";
	
	/**
	 * Column-by-row choices for the terminal screen. Index 1, 80x25, is the default.
	 */
	static final Dimension SCREEN_SIZES[] = {
			new Dimension( 40, 25),
			new Dimension( 80, 25),
			new Dimension( 80, 28),
			new Dimension( 80, 30),
			new Dimension( 80, 34),
			new Dimension( 80, 43),
			new Dimension( 80, 50),
			new Dimension( 80, 60),
			new Dimension(132, 25),
			new Dimension(132, 43),
			new Dimension(132, 50),
			new Dimension(132, 60),
	};
	
	static final String ENCODING_US_ASCII = "US-ASCII";
	static final String ENCODING_ISO_8859_1 = "ISO-8859-1";
	static final String ENCODING_ISO_8859_15 = "ISO-8859-15";
	static final String ENCODING_JIS_X_0201 = "JIS X 0201";
	static final String ENCODING_JIS_X_0208 = "JIS X 0208";
	static final String ENCODING_JIS_X_0213 = "JIS X 0213";
	static final String ENCODING_JIS_X_0202 = "JIS X 0202";	
	static final String ENCODING_SHIFT_JIS = "Shift-JIS";
	static final String ENCODING_EUC_CN = "EUC-CN";
	static final String ENCODING_EUC_JP = "EUC-JP";
	static final String ENCODING_EUC_KR = "EUC-KR";
	static final String ENCODING_EUC_TW = "EUC-TW";
	static final String ENCODING_UTF_8 = "UTF-8";
	
	
	static final int MENU_ACCELERATOR_NONE_INDEX = 0;
	static final int MENU_ACCELERATOR_F10_INDEX = 1;
	static final int MENU_ACCELERATOR_ALT_INDEX = 2;
	
	static final int ALT_SENDS_ESCAPE = 1;
	static final int ALT_SETS_EIGHT_BIT = 2;
	
	static final String BINDING_ASCII_DEL = "ASCII DEL";
	static final String BINDING_ESCAPE_SEQ = "Escape Sequence ";
	static final String BINDING_CONTROL_H = "CONTROL-H";
	
	static final int CURSOR_LINE = 1;
	static final int CURSOR_BLOCK = 2;

	/**
	 * The platform's path separator, for example ":" on Unix-like systems and ";" on Windows. The
	 * font directory list is stored as one preference string joined and split on this separator.
	 */
	static final String PATH_SERPARATOR = System.getProperty("path.separator");

	static final int DEFAULT_POSITION_X = 0;
	static final int DEFAULT_POSITION_Y = 0;
	static final int DEFAULT_WINDOW_WIDTH = 587;
	static final int DEFAULT_WINDOW_HEIGHT = 446;
	static final int DEFAULT_BUFFER_SIZE = 75;
	static final int DEFAULT_FONT_SIZE = 11;
	static final String DEFAULT_LANGUAGE = "en";
	static final Dimension DEFAULT_SCREEN_SIZE = SCREEN_SIZES[1];
	static final Color DEFAULT_COLOR_FONT = Color.WHITE;
	static final Color DEFAULT_COLOR_BACKGROUND = Color.BLACK;
	static final int DEFAULT_CURSOR_TYPE = CURSOR_BLOCK;
	static final String DEFAULT_CHARSET = ApplicationSettings.ENCODING_US_ASCII;
	static final String MONOSPACED_FONT = "Monospaced";
	static final String DEFAULT_FONT = "Lucida Console";
	static final String SYSTEM_FONTS_FILENAME = "SystemFont";
	/**
	 * Using this marker as a font filename makes fontExists search the installed font families
	 * instead of opening a file.
	 */
	static final String DEFAULT_FONT_FILENAME = SYSTEM_FONTS_FILENAME;
	static final String DEFAULT_FONT_DIRECTORIES_PATH = "";
	static final int DEFAULT_MENU_BAR_ACCELERATOR_INDEX = ApplicationSettings.MENU_ACCELERATOR_NONE_INDEX;
	static final String DEFAULT_BACKSPACE_BINDING = BINDING_ASCII_DEL;
	static final String DEFAULT_DELETE_BINDING = BINDING_ESCAPE_SEQ;
	static final boolean DEFAULT_SHOW_CONFIRMATION_ON_EXIT = true;
	static final boolean DEFAULT_COPY_CRNL = true;
	
	private static String language = ApplicationSettings.DEFAULT_LANGUAGE;
	private boolean showConfirmationOnExit = DEFAULT_SHOW_CONFIRMATION_ON_EXIT;
	private int cursorType = DEFAULT_CURSOR_TYPE;
	private String charSet = DEFAULT_CHARSET;
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	private int positionX = DEFAULT_POSITION_X;
	private int positionY = DEFAULT_POSITION_Y;
	private int windowWidth = DEFAULT_WINDOW_WIDTH;
	private int windowHeight = DEFAULT_WINDOW_HEIGHT;
	private Color fontColor = DEFAULT_COLOR_FONT;
	private Color backgroundColor = DEFAULT_COLOR_BACKGROUND;
	private Dimension screenSize = DEFAULT_SCREEN_SIZE;
	private int fontSize = DEFAULT_FONT_SIZE;
	private String font = DEFAULT_FONT;
	private String fontFilename = DEFAULT_FONT_FILENAME;
	/**
	 * The list starts as one empty string, which is also what an empty stored preference splits
	 * into.
	 */
	private String fontDirectories[] = { DEFAULT_FONT_DIRECTORIES_PATH };
	private String backspaceBinding = DEFAULT_BACKSPACE_BINDING;
	private String deleteBinding = DEFAULT_DELETE_BINDING;
	private int menuBarAcceleratorIndex = DEFAULT_MENU_BAR_ACCELERATOR_INDEX;
	private static String fontGUI = ApplicationSettings.DEFAULT_FONT;
	private String fontGUIFilename = DEFAULT_FONT_FILENAME; 
	/**
	 * Shared by all instances and created lazily by the first method that needs it.
	 */
	private static Preferences prefs = null;
	/**
	 * Guards the Monospaced font switch and the warning dialog in loadLanguage. It is cleared only
	 * when that dialog is shown.
	 */
	private static boolean firstTime = true;
	private static boolean copyCrNl = true;

	public void loadSettings() {
		
		// service to manage the preference store
		if ( null == prefs ) {
			prefs = Preferences.userNodeForPackage( this.getClass() );
		}

		// Menu Bar (Auxilliary menu options)
		menuBarAcceleratorIndex = prefs.getInt( "menuBarAccelerator", ApplicationSettings.DEFAULT_MENU_BAR_ACCELERATOR_INDEX );
		
		// Detailed Settings

		this.showConfirmationOnExit = prefs.getBoolean("showConfirmationOnExit", ApplicationSettings.DEFAULT_SHOW_CONFIRMATION_ON_EXIT );

		this.backspaceBinding = prefs.get("backspaceBinding", ApplicationSettings.DEFAULT_BACKSPACE_BINDING );
		this.deleteBinding = prefs.get("deleteBinding", ApplicationSettings.DEFAULT_DELETE_BINDING );
		copyCrNl = prefs.getBoolean("copyCrNl", DEFAULT_COPY_CRNL );

		// cursor Type
		this.cursorType = prefs.getInt("cursor", ApplicationSettings.DEFAULT_CURSOR_TYPE);

		// buffer size
		this.bufferSize = prefs.getInt("buffer Size", ApplicationSettings.DEFAULT_BUFFER_SIZE);

		// set the starting locations
		this.positionX = prefs.getInt("positionX", ApplicationSettings.DEFAULT_POSITION_X);
		this.positionY = prefs.getInt("positionY", ApplicationSettings.DEFAULT_POSITION_Y);
		this.windowWidth = prefs.getInt("windowWidth", ApplicationSettings.DEFAULT_WINDOW_WIDTH);
		this.windowHeight = prefs.getInt("windowHeight", ApplicationSettings.DEFAULT_WINDOW_HEIGHT);

		// set the font properties
		this.fontColor = new Color( prefs.getInt("fontColor" , DEFAULT_COLOR_FONT.getRGB() ) );
		this.backgroundColor = new Color( prefs.getInt("backgroundColor", DEFAULT_COLOR_BACKGROUND.getRGB() ) );
		this.fontSize = prefs.getInt("fontSize", ApplicationSettings.DEFAULT_FONT_SIZE );
		this.screenSize = new Dimension( 
				prefs.getInt("screenSizeColumns", ApplicationSettings.DEFAULT_SCREEN_SIZE.width ),
				prefs.getInt("screenSizeRows", ApplicationSettings.DEFAULT_SCREEN_SIZE.height ) );

		// set the locale properties
		loadLanguage();
		
		// The default here is the current field value, which may be Monospaced from loadLanguage,
		// so a stored font still overrides it.
		this.font = prefs.get("font", this.font );
		this.fontFilename = prefs.get("fontFilename", DEFAULT_FONT_FILENAME );
		// An empty stored string splits into a single empty element.
		this.fontDirectories = prefs.get("fontDirectories", "").split ( PATH_SERPARATOR );
		fontGUI = prefs.get( "fontGUI", fontGUI );
		fontGUIFilename = prefs.get("fontGUIFilename", DEFAULT_FONT_FILENAME );
		
		// If the stored font is not found, reset to the default font and system marker. Monospaced
		// is used instead when that default is not installed or the language is not "en". For
		// example, with language "jp" and a missing stored font, the result is Monospaced even if
		// the default font is installed.
		if ( !ApplicationSettings.this.fontExists( font, fontFilename ) ) {
			font = DEFAULT_FONT;
			fontFilename = DEFAULT_FONT_FILENAME;
			if ( !ApplicationSettings.this.fontExists( font, fontFilename ) || ! "en".equals(language) )
				font = MONOSPACED_FONT;
		}
		
		// Applies the same fallback rules to the GUI font.
		if ( !ApplicationSettings.this.fontExists( fontGUI, fontGUIFilename ) ) {
			fontGUI = DEFAULT_FONT;
			fontGUIFilename = DEFAULT_FONT_FILENAME;
			if ( !ApplicationSettings.this.fontExists( fontGUI, fontGUIFilename ) || ! "en".equals(language) )
				fontGUI = MONOSPACED_FONT;
		}
	}
		
	/**
	 * Store the user settings when the user exits the application.
	 */
	void storeSettings() {
		if ( null == prefs ) {
			prefs = Preferences.userNodeForPackage( this.getClass() );
		}
		prefs.putInt( "menuBarAccelerator", this.menuBarAcceleratorIndex);
		prefs.putBoolean( "showConfirmationOnExit", this.showConfirmationOnExit);
		prefs.putBoolean( "copyCrNl", copyCrNl );

		prefs.putInt( "cursor", this.cursorType );
		// The charset is read back in loadLanguage, not in loadSettings.
		prefs.put( "charSet", this.charSet );
		prefs.putInt( "buffer Size", this.bufferSize );

		prefs.put( "backspaceBinding", this.backspaceBinding );
		prefs.put( "deleteBinding", this.deleteBinding );
		
		prefs.putInt( "positionX", this.positionX );
		prefs.putInt( "positionY", this.positionY );
		prefs.putInt( "windowWidth", this.windowWidth );
		prefs.putInt( "windowHeight", this.windowHeight );

		prefs.put( "font", this.font );
		// Preferences.put rejects null values, so a null filename is replaced by the system-font
		// marker before storing.
		if ( null == fontFilename ) fontFilename = SYSTEM_FONTS_FILENAME;
		prefs.put( "fontFilename", fontFilename );
		prefs.put( "fontGUI", fontGUI );
		if ( null == fontGUIFilename ) fontGUIFilename = SYSTEM_FONTS_FILENAME;
		prefs.put( "fontGUIFilename", fontGUIFilename );
		// Joined with the same separator that loadSettings splits on.
		prefs.put( "fontDirectories", joinStrings( this.fontDirectories, ApplicationSettings.PATH_SERPARATOR ) );
		
		prefs.putInt( "fontColor", this.fontColor.getRGB());
		prefs.putInt( "backgroundColor", this.backgroundColor.getRGB());
		// The key uses a capital L, matching the key read in loadLanguage.
		prefs.put("Language", language);

		prefs.putInt( "fontSize", this.fontSize );
		
		prefs.putInt( "screenSizeColumns", this.screenSize.width );
		prefs.putInt( "screenSizeRows", this.screenSize.height );
		
		// A BackingStoreException is swallowed so the rest of the exit path continues.
		try {
			prefs.sync();
		} catch (BackingStoreException e) {
			// IGNORE!
		}
	}


	/**
	 * Returns the internal array itself, so a caller changing it changes these settings.
	 */
	String[] getFontDirectories() {
		return this.fontDirectories;
	}
	
	
	void setFontDirectories( String fontDirectories[] ) {
		this.fontDirectories = fontDirectories;
	}
	
	String getFont() {
		return font;
	}

	String getCharSet() {
		return charSet;
	}

	void setCharSet( String charSet ) {
		this.charSet = charSet;
	}

	int getCursorType() {
		return cursorType;
	}

	void setCursorType(int cursorType) {
		this.cursorType = cursorType;
	}

	int getBufferSize() {
		return bufferSize;
	}

	void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * Changes only the name and size. fontFilename stays as it was.
	 */
	void setFontProperties( String name, int size ) {
		this.fontSize = size;
		this.font = name;
	}

	int getPositionX() {
		return positionX;
	}

	void setPositionX(int positionX) {
		this.positionX = positionX;
	}

	int getPositionY() {
		return positionY;
	}

	void setPositionY(int positionY) {
		this.positionY = positionY;
	}

	int getWindowHeight() {
		return windowHeight;
	}

	void setWindowHeight(int windowHeight) {
		this.windowHeight = windowHeight;
	}

	int getWindowWidth() {
		return windowWidth;
	}

	void setWindowWidth(int windowWidth) {
		this.windowWidth = windowWidth;
	}

	/**
	 * Resets only the window position and size.
	 */
	void setDefaultBounds() {
		positionX = DEFAULT_POSITION_X;
		positionY = DEFAULT_POSITION_Y;
		windowWidth = DEFAULT_WINDOW_WIDTH;
		windowHeight = DEFAULT_WINDOW_HEIGHT;
	}

	Color getBackgroundColor() {
		return backgroundColor;
	}

	void setColors(Color fontColor, Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		this.fontColor = fontColor;
	}

	Color getFontColor() {
		return fontColor;
	}

	int getFontSize() {
		return fontSize;
	}
	
	public static String getLanguage() {
		return language;
	}

	/**
	 * Instance method writing the static field, so the change is seen through every instance and
	 * through getLanguage.
	 */
	void setLanguage( String language ) {
		ApplicationSettings.language = language;
	}

	Dimension getScreenSize() {
		return this.screenSize;
	}
	
	void setScreenSize( Dimension d ) {
		this.screenSize = d;
	}
	
	/**
	 * Puts the separator between elements but not after the last one. For example, {"a","b"} with
	 * ":" gives "a:b", and an empty array gives "".
	 */
	public static String joinStrings( String[] strings, String separator ) {
		if ( strings.length > 0 ) {
			StringBuffer strbuf = new StringBuffer( );
			for ( int i=0; i < (strings.length-1); i++ ) {
				strbuf.append( strings[i] );
				strbuf.append(separator);
			}
			strbuf.append(strings[strings.length-1]);
			return strbuf.toString();
		}
		else
			return "";
	}
	
	
	/**
	 * Works in two modes. With the system-font marker, it looks for an exact match among the
	 * installed family names. With a .ttf file name, it loads that file as TrueType and compares
	 * its family name, treating any failure as not found. Any other filename gives false.
	 */
	public boolean fontExists( String requestedfontName, String filename ) {
		boolean retval = false;
		if ( filename.equals( DEFAULT_FONT_FILENAME ) ) {
			 String[] fontFamilyNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			 for (String fontName : fontFamilyNames) { 
				 if (fontName.equals( requestedfontName )) { 
					 retval = true;
					 break; 
				 }
			 }
		}
		else if ( filename.matches( FONT_NAME_REGEX ) ) {
			try {
				Font font = Font.createFont( Font.TRUETYPE_FONT, new FileInputStream ( filename ) );
				if (font.getFamily().equals( requestedfontName ) )
					retval = true;
			}
			catch ( Throwable e ) {
			}
		}
		return retval;
	}


	String getBackspaceBinding() {
		return backspaceBinding;
	}


	void setBackspaceBinding(String backspaceBinding) {
		this.backspaceBinding = backspaceBinding;
	}


	String getDeleteBinding() {
		return deleteBinding;
	}


	void setDeleteBinding(String deleteBinding) {
		this.deleteBinding = deleteBinding;
	}
	
	/**
	 * Reads the stored language and charset. When no language is stored, it derives one from the
	 * default locale. An English locale leaves it blank here and it becomes "en" below. A locale
	 * matching one of the four listed codes takes that code, with "ja" turned into "jp", and
	 * forces UTF-8. For example, locale "ko" gives language "ko" and charSet UTF-8. Returns the
	 * final language.
	 */
	public String loadLanguage() {
		// service to manage the preference store
		if ( null == prefs ) {
			prefs = Preferences.userNodeForPackage( this.getClass() );
		}
		
		String defaultLocaleLangage = Locale.getDefault().getLanguage();
		
		language = prefs.get("Language", "");
		charSet = prefs.get("charSet", ApplicationSettings.DEFAULT_CHARSET );

		// no stored language: derive it from the default locale
		if (language.equals("")) {
			// The four locale codes are split out of a single literal on "&&".
			String asian = "bg&&ja&&ko&&zh";
			String[] split = asian.split( "&&" );
			boolean found = defaultLocaleLangage.equals( DEFAULT_LANGUAGE );

			if ( !found ) {
				for (int i = 0; i < split.length; i++) {
					if (split[i].equals( defaultLocaleLangage ) ) {
						language = split[i];
						if ( "ja".equals( language ) )
							language = "jp";
						charSet = ENCODING_UTF_8;
						found = true;
						break;
					}
				}
			}
		}
		
		// While firstTime is set, any non-English language switches both fonts to Monospaced.
		// loadSettings can still override this with stored font names.
		if ( firstTime && !"".equals( language ) && ! "en".equals( language ) ) {
			font = MONOSPACED_FONT;
			fontGUI = MONOSPACED_FONT;
		}
		
		// With no language found, English is used. On the first call with a non-English locale, a
		// modal warning about US-ASCII is shown and firstTime is cleared. For example, locale "fr"
		// gives "en" plus one warning per process, and the charset is left as stored or at its
		// default.
		if ( "".equals( language ) ) {
			language = "en";
			if ( firstTime && ! defaultLocaleLangage.equals( DEFAULT_LANGUAGE ) ) {
			 	Object[] buttons = new Object[] { "OK" };
				JOptionPane.showOptionDialog(null,"RSC character encoding is set to US-ASCII. It is possible to experience problems displaying some characters while you use that character set.","Warning!",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,null, buttons,null);
			 	firstTime = false;
			}
		}
		
		return language;
	}


	int getMenuBarAcceleratorIndex() {
		return menuBarAcceleratorIndex;
	}


	void setMenuBarAcceleratorIndex(int menuBarAcceleratorIndex) {
		this.menuBarAcceleratorIndex = menuBarAcceleratorIndex;
	}


	String getFontFilename() {
		return fontFilename;
	}


	void setFontFilename( String fontFilename ) {
		this.fontFilename = fontFilename;
	}


	boolean isShowConfirmationOnExit() {
		return showConfirmationOnExit;
	}


	void setShowConfirmationOnExit(boolean showConfirmationOnExit) {
		this.showConfirmationOnExit = showConfirmationOnExit;
	}


	boolean isCopyCrNl() {
		return copyCrNl;
	}


	void setCopyCrNl(boolean copyCrNl) {
		// Writes the static field, so the value is shared by all instances.
		ApplicationSettings.copyCrNl  = copyCrNl;
	}


	public static String getFontGUI() {
		return fontGUI;
	}


	public void setFontGUI( String fontGUI) {
		// Instance method writing the shared static GUI font name.
		ApplicationSettings.fontGUI = fontGUI;
	}


	public String getFontGUIFilename() {
		return fontGUIFilename;
	}


	public void setFontGUIFilename(String fontGUIFilename) {
		this.fontGUIFilename = fontGUIFilename;
	}
	
}
