package com.cydavik.serialconsole.sx.ui;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JApplet;

/**
 * Base of the serial console applets: the page parameters are copied into appletParameters by
 * setParameters before doInit builds the console from them.
 */
public abstract class AbstractSApplet extends JApplet
{
	protected Properties appletParameters = new Properties();

	public void init()
	{
		// Swapping these would let doInit see an empty appletParameters.
		setParameters();
		doInit();
	}

	public void destroy()
	{
		doDestroy();
	}

	protected abstract void setParameters();

	protected abstract void doInit();

	protected abstract void doDestroy();

	/**
	 * Applets that open their console only when the page asks for it override this.
	 */
	public Boolean connect()
	{
		return Boolean.FALSE;
	}

	public Boolean disconnect()
	{
		return Boolean.FALSE;
	}

	public Component getFrameComponent()
	{
		// Null unless a subclass returns a component.
		return null;
	}
}
