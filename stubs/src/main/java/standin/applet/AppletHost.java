package standin.applet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.TreeMap;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

/**
 * Stand-in for the browser's Java plug-in and the page around an applet, which cannot be had here.
 * It does the host's part only: loads the applet class named on the command line, gives it the
 * page parameters (name=value arguments; names match ignoring case, as in a page), an AppletStub,
 * an AppletContext that is also the page's window for netscape.javascript.JSObject, and a window;
 * it calls init and start, and stop and destroy when the window closes.
 * <p>
 * The page's script is read from standard input, one call of an applet method per line:
 * {@code <method> [argument ...]}, e.g. {@code connect 127.0.0.1 5000 1 $sessionid $sessionkey};
 * {@code $name} stands for the page parameter of that name. With --login=user:password the host
 * first gets a session from the device as the device's web page does (see login). Results are printed; a frame component
 * returned is shown as the page would (an internal frame inside the host window). Calls of page
 * functions by the applet (JSObject.call), "connection" property changes and observer
 * notifications are printed as "page: ...". The line {@code quit} destroys the applet and exits.
 * <p>
 * Runs must limit the JDK's modules (--limit-modules java.se,jdk.unsupported,...) so that the
 * JDK's jdk.jsobject does not hide the JSObject stand-in.
 */
public class AppletHost extends JSObject implements AppletStub, AppletContext
{
	private final Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String, InputStream> streams = new HashMap<String, InputStream>();
	private final List<String> pageCalls = Collections.synchronizedList(new ArrayList<String>());
	private final Applet applet;
	private final URL codeBase;
	private JFrame window;
	private JDesktopPane desktop;
	private boolean active;
	private com.cydavik.protocol.rdm.Connection rdm;

	public AppletHost(String className, Map<String, String> pageParameters) throws Exception
	{
		parameters.putAll(pageParameters);
		Class<?> c = Class.forName(className);
		URL location = c.getProtectionDomain().getCodeSource().getLocation();
		// the page lies beside the jar (or beside the classes folder)
		codeBase = new URL(location, location.toString().endsWith("/") ? ".." : ".");
		applet = (Applet) c.getDeclaredConstructor().newInstance();
		applet.setStub(this);
	}

	public Applet getApplet()
	{
		return applet;
	}

	/** The page functions the applet called and what else the page saw, in order. */
	public List<String> getPageCalls()
	{
		return pageCalls;
	}

	/**
	 * Opens the host window with the applet, then calls init and start on the calling thread, as the
	 * plug-in does on the applet's own thread.
	 */
	public void open() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				window = new JFrame("Applet host: " + applet.getClass().getName());
				desktop = new JDesktopPane();
				desktop.setPreferredSize(new Dimension(900, 640));
				applet.setPreferredSize(new Dimension(intParameter("width", 400), intParameter("height", 30)));
				window.getContentPane().add(applet, BorderLayout.NORTH);
				window.getContentPane().add(desktop, BorderLayout.CENTER);
				window.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				window.addWindowListener(new java.awt.event.WindowAdapter()
				{
					public void windowClosing(java.awt.event.WindowEvent e)
					{
						new Thread("applet host close")
						{
							public void run()
							{
								close();
								System.exit(0);
							}
						}.start();
					}
				});
				window.pack();
				window.setVisible(true);
			}
		});
		applet.addPropertyChangeListener("connection", e -> seen("property " + e.getPropertyName() + ": " + e.getOldValue() + " -> " + e.getNewValue()));
		applet.init();
		Method addObserver = findMethod("addObserver", 1);
		if (addObserver != null && addObserver.getParameterTypes()[0] == Observer.class)
		{
			try
			{
				addObserver.invoke(applet, (Observer) (o, arg) -> seen("observer " + arg));
			}
			catch (InvocationTargetException e)
			{
				System.out.println("addObserver failed: " + e.getCause());
			}
		}
		active = true;
		applet.start();
	}

	/** stop and destroy, as when the page is left. */
	public void close()
	{
		if (!active)
			return;
		active = false;
		applet.stop();
		applet.destroy();
		if (window != null)
			SwingUtilities.invokeLater(window::dispose);
		try
		{
			if (rdm != null)
				rdm.close();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Plays one line of page script: calls the applet's public method of that name with the
	 * arguments converted to its parameter types, and shows a returned frame component.
	 */
	public Object call(String line) throws Exception
	{
		String[] words = line.trim().split("\\s+");
		Method m = findMethod(words[0], words.length - 1);
		if (m == null)
			throw new NoSuchMethodException(line);
		Object[] args = new Object[words.length - 1];
		for (int i = 0; i < args.length; i++)
		{
			String w = words[i + 1].startsWith("$") ? parameters.get(words[i + 1].substring(1)) : words[i + 1];
			Class<?> t = m.getParameterTypes()[i];
			args[i] = t == int.class ? (Object) Integer.valueOf(w) : t == boolean.class ? (Object) Boolean.valueOf(w) : w;
		}
		Object result;
		try
		{
			result = m.invoke(applet, args);
		}
		catch (InvocationTargetException e)
		{
			throw (Exception) e.getCause();
		}
		if (result instanceof Component)
			show((Component) result);
		return result;
	}

	private void show(final Component c) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				if (c instanceof JInternalFrame)
				{
					JInternalFrame f = (JInternalFrame) c;
					if (f.getParent() == null)
						desktop.add(f);
					f.pack();
					f.setVisible(true);
				}
				else if (c instanceof Window)
					c.setVisible(true);
			}
		});
	}

	private Method findMethod(String name, int argc)
	{
		for (Method m : applet.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == argc)
				return m;
		return null;
	}

	private int intParameter(String name, int fallback)
	{
		String v = parameters.get(name);
		return v == null ? fallback : Integer.parseInt(v);
	}

	private void seen(String what)
	{
		pageCalls.add(what);
		System.out.println("page: " + what);
	}

	// ----- the page window (JSObject) -----

	public Object call(String methodName, Object[] args)
	{
		// Page functions are only recorded, and this always gives null. The plug-in's
		// JSObject.call runs the page's script function and returns its result.
		seen(methodName + (args == null ? "()" : Arrays.toString(args)));
		return null;
	}

	// ----- AppletStub -----

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		// The document base is the same URL as the code base here. In the plug-in it is the URL of
		// the page holding the applet, which can differ from the code base.
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return parameters.get(name);
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
		applet.setSize(width, height);
	}

	// ----- AppletContext -----

	public AudioClip getAudioClip(URL url)
	{
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return name.equalsIgnoreCase(parameters.get("name")) ? applet : null;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target)
	{
		// This is only recorded. The plug-in would show the page in the browser.
		seen("showDocument " + url + " " + target);
	}

	public void showStatus(String status)
	{
		// This is printed instead of being shown in the browser's status line.
		seen("status " + status);
	}

	public void setStream(String key, InputStream stream)
	{
		streams.put(key, stream);
	}

	public InputStream getStream(String key)
	{
		return streams.get(key);
	}

	public Iterator<String> getStreamKeys()
	{
		return streams.keySet().iterator();
	}

	/**
	 * Does what the device's web page does before it writes the applet tag: logs in over RDM and
	 * asks for the session (GetSessionID), whose id and key become the page parameters sessionid and
	 * sessionkey. The RDM connection stays open while the page is.
	 */
	public void login(String user, String password) throws Exception
	{
		String port = parameters.containsKey("TCPPort") ? parameters.get("TCPPort") : parameters.get("port");
		rdm = new com.cydavik.protocol.rdm.spi.Driver().connect(parameters.get("host"),
				port == null ? 5000 : Integer.parseInt(port), user, password, 30000, 0);
		com.cydavik.protocol.rdm.Session session =
				((com.cydavik.protocol.rdm.SessionService) rdm.createService("session")).getCurrentSession();
		parameters.put("sessionid", session.getId());
		parameters.put("sessionkey", com.cydavik.protocol.util.spi.Base64.encodeBytes(session.getKey().getEncoded()));
		System.out.println("page: session " + session.getId());
	}

	/**
	 * AppletHost &lt;applet class&gt; [--login=user:password] [name=value ...]; page script lines on
	 * standard input.
	 */
	public static void main(String[] args) throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		String login = null;
		for (int i = 1; i < args.length; i++)
		{
			int eq = args[i].indexOf('=');
			if (args[i].startsWith("--login="))
				login = args[i].substring(eq + 1);
			else
				params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		AppletHost host = new AppletHost(args[0], params);
		if (login != null)
			host.login(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
		host.open();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
		{
			if (line.trim().isEmpty())
				continue;
			try
			{
				Object result = host.call(line);
				System.out.println(line.trim() + " -> " + (result instanceof Component ? result.getClass().getName() : result));
			}
			catch (Exception e)
			{
				System.out.println(line.trim() + " failed: " + e);
			}
		}
		host.close();
		System.exit(0);
	}
}
