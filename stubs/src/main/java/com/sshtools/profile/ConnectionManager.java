package com.sshtools.profile;

import java.util.Hashtable;

/**
 * Stand-in for the SSHTools terminal framework's connection manager: the registry of scheme
 * handlers by scheme name.
 */
public class ConnectionManager {

	private static ConnectionManager instance = new ConnectionManager();

	private Hashtable handlers = new Hashtable();

	public static ConnectionManager getInstance() {
		return instance;
	}

	public void registerSchemeHandler(SchemeHandler handler) {
		handlers.put(handler.getName().toLowerCase(), handler);
	}

	public SchemeHandler getSchemeHandler(String scheme) {
		return scheme == null ? null : (SchemeHandler) handlers.get(scheme.toLowerCase());
	}
}
