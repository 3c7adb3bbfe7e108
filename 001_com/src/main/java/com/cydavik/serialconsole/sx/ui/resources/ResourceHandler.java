/*
 * Opens a named resource stream relative to this class.
 */
package com.cydavik.serialconsole.sx.ui.resources;

import java.io.InputStream;

public class ResourceHandler {
	public static InputStream getResource(String name) {
		return ResourceHandler.class.getResourceAsStream(name);
	}
}
