package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

/**
 * Stand-in for the browser plug-in's JSObject (gone from JDK 17): the window of the page that holds
 * an applet, through which the applet calls the page's script functions. The page is the applet's
 * context; the applet host (standin.applet.AppletHost) gives each applet a context that is also its
 * window. Runs that load this class limit the JDK's modules so that jdk.jsobject does not hide it.
 */
public abstract class JSObject
{
	/**
	 * Calls the page script function of that name.
	 */
	public abstract Object call(String methodName, Object[] args);

	public static JSObject getWindow(Applet applet)
	{
		AppletContext context = applet.getAppletContext();
		if (context instanceof JSObject)
			return (JSObject) context;
		// This stub throws IllegalStateException here, where the plug-in's JSObject throws
		// JSException.
		throw new IllegalStateException("applet has no page window: " + applet.getClass().getName());
	}
}
