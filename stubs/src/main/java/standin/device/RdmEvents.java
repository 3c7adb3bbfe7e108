/*
 * Part of the device stand-in (see DeviceStandIn): the device's event log and notify subscriptions.
 * An event fired here is logged (for Notify GetEvents) and, for each subscription whose event
 * types and node selection match it, pushed as <e ec="code"><i/><t/><s/><n/>[<d/>]</e> to the
 * listeners of the subscription's session (the RDMEvent connections logged in with that session).
 */
package standin.device;

import com.cydavik.protocol.rdm.NotifyTypes;
import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RdmEvents {

	/** Receives the events of one session (e.g. an RDMEvent connection). */
	public interface Listener {
		void deliver(TreeNode event) throws IOException;
	}

	public static class Event {
		public final int serial;
		public final NotifyTypes type;
		public final Date time;
		public final String nodeId;
		public final String data;

		Event(int serial, NotifyTypes type, Date time, String nodeId, String data) {
			this.serial = serial;
			this.type = type;
			this.time = time;
			this.nodeId = nodeId;
			this.data = data;
		}

		public String toText() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time) + " " + type.getEventName() + " " + nodeId
					+ (data != null ? " " + data : "");
		}

		/** The event as the Notify service sends it, for a subscription (or null) and with data or not. */
		public TreeNode toNode(String subscriptionId, boolean withData) {
			TreeNode e = new TreeNode("e");
			e.setAttribute("ec", Integer.toString(type.getEventId()));
			if (subscriptionId != null)
				RdmTree.text(e, "i", subscriptionId);
			RdmTree.text(e, "t", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time));
			RdmTree.text(e, "s", Integer.toString(serial));
			RdmTree.text(e, "n", nodeId);
			if (withData && data != null)
				RdmTree.text(e, "d", data);
			return e;
		}
	}

	static class Subscription {
		final String id;
		final String sessionId;
		final Set<Integer> types;
		final String select;
		final boolean sendData;
		final Object owner;

		Subscription(String id, String sessionId, Set<Integer> types, String select, boolean sendData, Object owner) {
			this.id = id;
			this.sessionId = sessionId;
			this.types = types;
			this.select = select;
			this.sendData = sendData;
			this.owner = owner;
		}

		boolean matches(Event e) {
			if (types != null && !types.contains(Integer.valueOf(e.type.getEventId())))
				return false;
			return select == null || select.equals("*") || select.equals(e.nodeId)
					|| (e.nodeId != null && e.nodeId.startsWith(select + "/"));
		}
	}

	protected final List<Event> m_Log = new ArrayList<Event>();
	protected final Map<String, Subscription> m_Subscriptions = new LinkedHashMap<String, Subscription>();
	protected final Map<String, List<Listener>> m_Listeners = new LinkedHashMap<String, List<Listener>>();
	protected int m_NextSubscription = 1;

	/**
	 * Adds a subscription for a session; types are event names or ids separated by blanks, "*" for
	 * all. Returns its id, or null if a type is unknown. The owner's subscriptions end with cancelAll.
	 */
	public synchronized String subscribe(String sessionId, String types, String select, boolean sendData, Object owner) {
		Set<Integer> set = null;
		if (types != null && !types.trim().equals("*") && types.trim().length() > 0) {
			set = new HashSet<Integer>();
			for (String t : types.trim().split("\\s+")) {
				try {
					set.add(Integer.valueOf(t.matches("\\d+") ? NotifyTypes.getEventType(Integer.parseInt(t)).getEventId()
							: NotifyTypes.getEventType(t).getEventId()));
				} catch (Exception e) {
					return null;
				}
			}
		}
		String id = "S" + (m_NextSubscription++);
		m_Subscriptions.put(id.toLowerCase(), new Subscription(id, sessionId.toLowerCase(), set, select, sendData, owner));
		return id;
	}

	/** Cancels a subscription of the owner; false if it has none by that id. */
	public synchronized boolean cancel(String id, Object owner) {
		Subscription s = id == null ? null : m_Subscriptions.get(id.trim().toLowerCase());
		if (s == null || s.owner != owner)
			return false;
		m_Subscriptions.remove(s.id.toLowerCase());
		return true;
	}

	public synchronized void cancelAll(Object owner) {
		for (Subscription s : new ArrayList<Subscription>(m_Subscriptions.values()))
			if (s.owner == owner)
				m_Subscriptions.remove(s.id.toLowerCase());
	}

	public synchronized void addListener(String sessionId, Listener l) {
		List<Listener> list = m_Listeners.get(sessionId.toLowerCase());
		if (list == null)
			m_Listeners.put(sessionId.toLowerCase(), list = new ArrayList<Listener>());
		list.add(l);
	}

	public synchronized void removeListener(String sessionId, Listener l) {
		List<Listener> list = m_Listeners.get(sessionId.toLowerCase());
		if (list != null)
			list.remove(l);
	}

	/** Logs an event and pushes it to the matching subscriptions' listeners. */
	public void fire(NotifyTypes type, String nodeId, String data) {
		List<Object[]> deliveries = new ArrayList<Object[]>();
		synchronized (this) {
			Event e = new Event(m_Log.size() + 1, type, new Date(), nodeId, data);
			m_Log.add(e);
			for (Subscription s : m_Subscriptions.values()) {
				List<Listener> list = m_Listeners.get(s.sessionId);
				if (s.matches(e) && list != null)
					for (Listener l : list)
						deliveries.add(new Object[] { l, e.toNode(s.id, s.sendData) });
			}
		}
		for (Object[] d : deliveries) {
			try {
				((Listener) d[0]).deliver((TreeNode) d[1]);
			} catch (IOException ex) {
				// listener gone
			}
		}
	}

	/**
	 * Logged events from start ("Oldest", "Newest" or a serial number), count of them ("*" = all),
	 * forwards ("+") or backwards ("-").
	 */
	public synchronized List<Event> getEvents(String start, String count, String direction) {
		List<Event> out = new ArrayList<Event>();
		if (m_Log.isEmpty())
			return out;
		boolean back = "-".equals(direction);
		int i;
		if (start == null || "Oldest".equalsIgnoreCase(start))
			i = 0;
		else if ("Newest".equalsIgnoreCase(start))
			i = m_Log.size() - 1;
		else
			i = Integer.parseInt(start.trim()) - 1;
		int n = count == null || count.trim().equals("*") ? Integer.MAX_VALUE : Integer.parseInt(count.trim());
		for (; i >= 0 && i < m_Log.size() && out.size() < n; i += back ? -1 : 1)
			out.add(m_Log.get(i));
		return out;
	}
}
