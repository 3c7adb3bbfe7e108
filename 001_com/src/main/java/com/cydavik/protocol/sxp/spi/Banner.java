package com.cydavik.protocol.sxp.spi;

/** Banner content */

public class Banner
{
    private boolean enabled;
    private boolean auditing;
    private String content = "";
    
    /**
     * Disabled banner: not auditing, content empty.
     */
    public Banner()
    {
    }
    
    /**
     * Any banner built with content counts as enabled; null content becomes "" so getContent never
     * returns null here.
     */
    public Banner(boolean auditing, String content)
    {
        this.auditing = auditing;        
        this.content = content != null ? content : "";
        enabled = true;
    }

	/**
	 * Is access auditing enabled
	 * @return
	 */
	public boolean isAuditing() {
		return auditing;
	}

	/**
	 * Returns banner content
	 * @return
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Returns true, if banner is enabled
	 * @return
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
