/*
 * Holds the login banner text and its flags; the no-argument form means no banner, while the
 * two-argument form always enables it and turns null content into an empty string.
 */
package com.cydavik.protocol.sxp.spi;

/**
 * Connection banner information
 */
public class Banner {
	private boolean enabled;
	private boolean auditing;
	private String content = "";

	public Banner() {
	}

	public Banner(boolean auditing, String content) {
		this.auditing = auditing;
		this.content = (content != null ? content : "");
		this.enabled = true;
	}

	public boolean isAuditing() {
		return auditing;
	}

	public String getContent() {
		return content;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
