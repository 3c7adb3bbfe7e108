/*
 * Lets a file chooser show directories and files whose last extension is one of those added,
 * compared without regard to case.
 */
package com.cydavik.protocol.rfp.spi;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and files with one of the added extensions.
 */
public class FileFilter1 extends FileFilter {

	protected Hashtable m_Extensions = new Hashtable();
	protected String m_Description = null;

	public void addExtension(String extension) {
		// The key is the lower-case form, so adding "TXT" and then "txt" keeps one entry.
		m_Extensions.put(extension.toLowerCase(), extension);
	}

	public void setDescription(String description) {
		m_Description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// dot > 0 refuses names with no dot and names whose only dot comes first, such as
		// ".profile"; "a.tar.gz" is checked against "gz" only.
		return dot > 0 && m_Extensions.containsKey(name.substring(dot + 1).toLowerCase());
	}

	public String getDescription() {
		return m_Description;
	}
}
