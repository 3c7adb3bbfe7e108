package com.sshtools.profile;

/**
 * Stand-in for the SSHTools terminal framework's URI: scheme://authority/path, where the
 * authority is the host and, after a space (hosts may hold colons), the port.
 */
public class URI {

	private String text;
	private String scheme;
	private String host;
	private int port = -1;
	private String path = "";

	public URI(String text) throws ProfileException {
		this.text = text;
		int i = text.indexOf("://");
		if (i <= 0)
			throw new ProfileException("Not a URI: " + text);
		scheme = text.substring(0, i);
		String rest = text.substring(i + 3);
		int slash = rest.indexOf('/');
		String authority = slash < 0 ? rest : rest.substring(0, slash);
		path = slash < 0 ? "" : rest.substring(slash + 1);
		int space = authority.lastIndexOf(' ');
		host = space < 0 ? authority : authority.substring(0, space);
		if (space >= 0) {
			try {
				port = Integer.parseInt(authority.substring(space + 1).trim());
			} catch (NumberFormatException e) {
				throw new ProfileException("Bad port in URI: " + text);
			}
		}
	}

	public String getScheme() {
		return scheme;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public String toString() {
		return text;
	}
}
