package com.sshtools.profile;

import java.util.Properties;

/**
 * Stand-in for the SSHTools terminal framework's resource profile: a URI and its string
 * application properties; it makes its transport through the scheme handler registered for the
 * URI's scheme.
 */
public class ResourceProfile {

	private URI uri;
	private Properties applicationProperties = new Properties();

	public ResourceProfile(URI uri) {
		this.uri = uri;
	}

	public URI getURI() {
		return uri;
	}

	public String getName() {
		return uri == null ? null : uri.toString();
	}

	public void setApplicationProperty(String key, String value) {
		if (value == null)
			applicationProperties.remove(key);
		else
			applicationProperties.setProperty(key, value);
	}

	public String getApplicationProperty(String key, String defaultValue) {
		return applicationProperties.getProperty(key, defaultValue);
	}

	public ProfileTransport createProfileTransport() throws ProfileException {
		SchemeHandler handler = ConnectionManager.getInstance().getSchemeHandler(uri.getScheme());
		if (handler == null)
			throw new ProfileException("No handler for scheme " + uri.getScheme());
		return handler.createProfileTransport(this);
	}
}
