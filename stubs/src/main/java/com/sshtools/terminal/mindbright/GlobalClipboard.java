/*
 * One shared instance, whatever the owner, reads and writes the system clipboard; failed reads
 * give null.
 */
package com.sshtools.terminal.mindbright;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Stand-in for the terminal window's clipboard handler: the system clipboard shared by all
 * terminal windows.
 */
public class GlobalClipboard {

	private static GlobalClipboard instance;

	public static synchronized GlobalClipboard getClipboardHandler(Object owner) {
		if (instance == null)
			instance = new GlobalClipboard();
		return instance;
	}

	private Clipboard clipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	public void setSelection(String text) {
		if (text != null) {
			StringSelection s = new StringSelection(text);
			clipboard().setContents(s, s);
		}
	}

	public String getSelection() {
		try {
			Transferable t = clipboard().getContents(this);
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
				return (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
		}
		return null;
	}
}
