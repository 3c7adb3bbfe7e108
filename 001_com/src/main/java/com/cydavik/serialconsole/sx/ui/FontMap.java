/*
 * Maps a path key to a list of CustomFont entries: SYSTEM_FONT_PATH holds installed families that
 * pass a monospace width test, and each scanned directory or .ttf path holds the TrueType fonts
 * loaded from it. Lookups flatten every list, so getFamilyNames returns a sorted set of unique
 * family names. getFontFile returns the first match in HashMap iteration order. getFont builds a
 * font by family name for system entries, or loads it from the matching file for the others.
 * addSystemFonts measures glyphs with comp, so comp must be set before it runs.
 */
package com.cydavik.serialconsole.sx.ui;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

class FontMap extends HashMap {
    
	/**
	 * A null file name marks the entry as a system font, which is created by family name rather
	 * than loaded from disk.
	 */
	private class CustomFont {
		private String fileName;
		private String family;
		private boolean systemFont = false;
		
		public CustomFont(String family, String fileName ) {
			this.family = family;
			this.fileName = fileName;
			
			if( fileName == null )
				systemFont = true;
		}
		
		public CustomFont(String family) {
			this.family=family;
			this.fileName=null;
			systemFont = true;
		}
		
		
		public String getFileName() {
			return fileName;
		}
		public String getFamily() {
			return family;
		}
		
		boolean isSystemFont() {
			return systemFont;
		}
		
		void setSystemFont( boolean val ) {
			this.systemFont=val;
		}
		
		
	}
	final static String SYSTEM_FONT_PATH = "SystemFonts";
	final static String SYSTEM_FONT = "SystemFont";
	
	/**
	 * Ensures the installed families are scanned only once for each map.
	 */
	private boolean initHappened = false;
	
	private Component comp;
	FontMap(Component comp) {
		this.comp=comp;
		
	}
	
	/**
	 * 
	 * @param pathes paths to scan
	 */
	FontMap(String[] pathes) {
		// addSystemFonts reads comp, so a plain component is used to measure fonts.
		this.comp = new Canvas();
		// System fonts are added before the given paths; each path becomes its own key.
		addSystemFonts();
		addPaths(pathes);
	}
	
	/**
	 * Scans directory path for fonts.
	 * If a file is given in path tries to load it as font.
	 * 
	 * @param paths
	 */
	public void addPaths(String[] paths) {
		// Passes each entry to addPath; a null array throws NullPointerException.
		for( int i=0;i<paths.length;i++ ) {
			addPath(paths[i]);
		}
		
	}
	
	/**
	 * Concatenates every stored list; the order follows HashMap iteration and is not defined.
	 */
	private ArrayList getAllFonts() {
	    ArrayList list = new ArrayList();
		    
		Iterator it = values().iterator();
		while (it.hasNext()) {
			ArrayList fontList = (ArrayList)it.next();
			list.addAll(fontList);
		}
		return list;
	}
	
	public String[] getFamilyNames() {
	    // The TreeSet sorts the names and merges duplicates, so a family found both on the system
	    // and in a file is listed once.
	    TreeSet sortedFonts = new TreeSet();
	    
	    ArrayList fontList = getAllFonts();
	    for( Iterator it=fontList.iterator();it.hasNext();) {
	        CustomFont customFont = (CustomFont)it.next();
	        sortedFonts.add(customFont.getFamily());
	    }
	    
	    return (String[]) sortedFonts.toArray( new String[sortedFonts.size()]);
	    
	}
	
	/**
	 * Returns the SYSTEM_FONT marker, the font file path, or null when no entry has that family.
	 */
	public String getFontFile(String family) {
        String fontFile=null;
        
        ArrayList list = getAllFonts();
        
        Iterator it=list.iterator();
        while( it.hasNext() ) {
            CustomFont customFont = (CustomFont)it.next();
            if( !customFont.getFamily().equals(family) ) {
                continue;
            }
            
            if( customFont.isSystemFont() ) {
                fontFile = SYSTEM_FONT;
            } else {
                fontFile = customFont.getFileName();
            }
            break;
        }
        
        return fontFile;
	}
	
	public Font getFont(String family, int style, int size) {
	    
	    Font f=null;
	    
	    String file = getFontFile(family);
	    
	    // Unknown families and system families are both built by name.
	    if( file==null || file.equals(SYSTEM_FONT) ) {
	        f = new Font(family, style, size);
	    } else {
            // Any failure while loading the file is printed and getFont returns null.
            try {
                f = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(file));
                f=f.deriveFont(style, size);
            } catch (FontFormatException e) {
                e.printStackTrace();
            } catch ( Throwable e ) {
                e.printStackTrace();
            }
	    }
	    return f;
	}
	
	/**
	 * A directory stores every loadable .ttf file in it under its absolute path, even when the
	 * list is empty. A single .ttf file is stored only if it loads. Other paths are ignored, as is
	 * a directory that cannot be listed.
	 */
	public void addPath(String pathStr) {
		ArrayList l=null;
		Font f=null;
		File file;
		String path;
		
		file = new File(pathStr);
		path = file.getAbsolutePath();

		String[] fileList=null;
		ArrayList fontList = new ArrayList(); 
		if( file.isDirectory() ) {
			
			
			fileList = file.list();
			if( fileList== null ) {
				return;
			}
			
			for( int i=0;i<fileList.length;i++ ) {
				
				try {
					// Case-insensitive suffix match: "Mono.TTF" matches, "mono.ttf.bak" does not.
					if ( fileList[i].matches(".*\\.[tT][tT][fF]$") ) {
						file = new File(path + File.separator + fileList[i]);
						f =  Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(file.toString()));
						fontList.add( new CustomFont(f.getFamily(), file.toString() ));
					}
				} catch ( Throwable e ) {
					e.printStackTrace();
					// Ignore
					continue;
				}
			}
			
			
			
			// Adding the same directory again replaces its earlier list.
			put(path, fontList);
		} else {
			try {
				if (path.matches(".*\\.[tT][tT][fF]$") ) {
					f = Font.createFont( Font.TRUETYPE_FONT, new FileInputStream(path));
					fontList.add( new CustomFont(f.getFamily(), path));
					put(path, fontList);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public void addSystemFonts() {
		
		if( initHappened == false ) {
			GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] fontFamName= env.getAvailableFontFamilyNames();
			ArrayList fontList = new ArrayList();
			for( int i=0;i<fontFamName.length;i++ ) {
				
				Font f = new Font(fontFamName[i], Font.PLAIN, 1);
				// Needs a non-null comp; the Component constructor uses whatever component it was
				// given.
				FontMetrics m = comp.getFontMetrics(f);
				
				// keep only monospaced families
				if( m.charWidth('i')==m.charWidth('W') ) {
					fontList.add( new CustomFont(fontFamName[i]));
				}
				
			}
			put(SYSTEM_FONT_PATH, fontList);
			initHappened = true;
		}
		
	}
	
}
