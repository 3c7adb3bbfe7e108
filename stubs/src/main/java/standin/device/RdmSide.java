/*
 * Part of the device stand-in (see DeviceStandIn): the device's RDM protocol. Each XML packet is
 * one service request (<Database>, <Session>, <Notify>, <Power>, <System>, <ParagonCore>); the
 * reply has the same root name. A request works on a copy of the device tree that replaces the
 * tree only when every command in it succeeded (so a Database transaction is all or nothing);
 * a failure (also a request whose values do not parse) answers <Service><Error>code</Error></Service>
 * with one of the codes below.
 */
package standin.device;

import com.cydavik.protocol.rdm.NotifyTypes;
import com.cydavik.protocol.rdm.Permission;
import com.cydavik.protocol.util.TreeNode;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RdmSide extends Side {

	/** Request not understood (unknown service, command, event type or value). */
	public static final int ERROR_REQUEST = -19900;
	/** The node, session, subscription or outlet named does not exist. */
	public static final int ERROR_UNKNOWN_NODE = -19901;
	/** The user's type does not allow the request. */
	public static final int ERROR_PERMISSION = -19902;

	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	static class Failure extends RuntimeException {
		final int code;

		Failure(int code) {
			super(Integer.toString(code));
			this.code = code;
		}
	}

	/** One RDM connection: who logged in, and the owner of its subscriptions. */
	class Conn {
		final DeviceStandIn.Login login;
		final Socket socket;
		boolean shutdown;

		Conn(DeviceStandIn.Login login, Socket socket) {
			this.login = login;
			this.socket = socket;
		}

		void mayWrite() {
			if (login.user.isObserver())
				throw new Failure(ERROR_PERMISSION);
		}
	}

	/** Ids an update changed: old id -> new id (for GetUpdatedID). */
	protected final Map<String, String> m_Renamed = new HashMap<String, String>();
	protected long m_TimeOffset = 0;

	public RdmSide(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return "RDM";
	}

	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		Conn conn = new Conn(login, socket);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		try {
			String xml;
			while ((xml = XmlPackets.read(in)) != null) {
				XmlPackets.write(out, handle(conn, XmlPackets.parse(xml)));
				if (conn.shutdown) {
					m_Device.stop();
					return;
				}
			}
		} finally {
			m_Device.getEvents().cancelAll(conn);
		}
	}

	static TreeNode text(TreeNode parent, String name, String text) {
		return RdmTree.text(parent, name, text);
	}

	static String childText(TreeNode node, String name) {
		for (TreeNode c : RdmTree.children(node))
			if (name.equalsIgnoreCase(c.getName()))
				return c.getText();
		return null;
	}

	static TreeNode child(TreeNode node, String name) {
		for (TreeNode c : RdmTree.children(node))
			if (name.equalsIgnoreCase(c.getName()))
				return c;
		return null;
	}

	/** Answers one request; events it causes are fired once the tree holds its changes. */
	protected TreeNode handle(Conn conn, TreeNode req) {
		String service = req.getName();
		TreeNode res = new TreeNode(service);
		List<Object[]> events = new ArrayList<Object[]>();
		TreeNode tree = m_Device.getTree();
		synchronized (tree) {
			TreeNode work = XmlPackets.copy(tree);
			try {
				for (TreeNode cmd : RdmTree.children(req)) {
					if ("Version".equalsIgnoreCase(cmd.getName()))
						text(res, "Version", getVersion());
					else if ("Database".equalsIgnoreCase(service))
						res.appendChild(database(conn, work, cmd, events));
					else if ("Session".equalsIgnoreCase(service))
						res.appendChild(session(conn, cmd));
					else if ("Notify".equalsIgnoreCase(service))
						res.appendChild(notify(conn, cmd, events));
					else if ("Power".equalsIgnoreCase(service))
						res.appendChild(power(conn, work, cmd, events));
					else if ("System".equalsIgnoreCase(service))
						res.appendChild(system(conn, work, cmd, events));
					else if ("ParagonCore".equalsIgnoreCase(service))
						res.appendChild(paragonCore(conn, work, cmd));
					else
						throw new Failure(ERROR_REQUEST);
				}
				while (tree.hasChilds())
					tree.deleteFirshChild();
				for (TreeNode c : RdmTree.children(work))
					tree.appendChild(c);
			} catch (RuntimeException f) {
				res = new TreeNode(service);
				text(res, "Error", Integer.toString(f instanceof Failure ? ((Failure) f).code : ERROR_REQUEST));
				events.clear();
				conn.shutdown = false;
			}
		}
		for (Object[] e : events)
			m_Device.getEvents().fire((NotifyTypes) e[0], (String) e[1], (String) e[2]);
		return res;
	}

	static void event(List<Object[]> events, NotifyTypes type, String nodeId, String data) {
		events.add(new Object[] { type, nodeId, data });
	}

	/** The event type for a node that was added/changed/deleted, e.g. User_Added; Device_* for others. */
	static NotifyTypes eventType(TreeNode node, String what) {
		try {
			return NotifyTypes.getEventType(node.getName() + "_" + what);
		} catch (Exception e) {
			return what.equals("Added") ? NotifyTypes.DEVICE_ADDED : what.equals("Deleted") ? NotifyTypes.DEVICE_DELETED
					: NotifyTypes.DEVICE_CHANGED;
		}
	}

	// ------------------------------------------------------------------ Database

	protected TreeNode database(Conn conn, TreeNode work, TreeNode cmd, List<Object[]> events) {
		String name = cmd.getName();
		String select = childText(cmd, "Select");
		TreeNode r = new TreeNode(name);
		if ("GetUpdatedID".equalsIgnoreCase(name)) {
			String old = childText(cmd, "OldID");
			text(r, "OldID", old);
			if (old != null && RdmTree.findById(work, null, old) == null) {
				String now = old;
				while (m_Renamed.containsKey(now.toLowerCase()))
					now = m_Renamed.get(now.toLowerCase());
				if (now.equals(old))
					throw new Failure(ERROR_UNKNOWN_NODE);
				text(r, "NewID", now);
			}
			return r;
		}
		List<TreeNode> nodes = RdmTree.select(work, select);
		if ("Count".equalsIgnoreCase(name)) {
			r.setText(Integer.toString(nodes.size()));
			return r;
		}
		if (nodes.isEmpty())
			throw new Failure(ERROR_UNKNOWN_NODE);
		TreeNode data = child(cmd, "Data");
		int count = 0;
		if ("Get".equalsIgnoreCase(name)) {
			String depth = childText(cmd, "Depth");
			TreeNode out = new TreeNode(r, "Data");
			for (TreeNode n : nodes) {
				if (n == work) {
					for (TreeNode c : RdmTree.children(n))
						out.appendChild(filtered(c, childText(cmd, "Nodes"), childText(cmd, "SubNodes"),
								depth == null ? 0 : Integer.parseInt(depth)));
				} else {
					out.appendChild(filtered(n, childText(cmd, "Nodes"), childText(cmd, "SubNodes"),
							depth == null ? 0 : Integer.parseInt(depth)));
				}
			}
			return r;
		}
		conn.mayWrite();
		if ("Append".equalsIgnoreCase(name)) {
			for (TreeNode parent : nodes) {
				for (TreeNode d : data == null ? new ArrayList<TreeNode>() : RdmTree.children(data)) {
					TreeNode added = parent.appendChild(XmlPackets.copy(d));
					event(events, eventType(added, "Added"), RdmTree.pathOf(added), null);
					count++;
				}
			}
		} else if ("Update".equalsIgnoreCase(name)) {
			for (TreeNode n : nodes) {
				if (n == work)
					throw new Failure(ERROR_REQUEST);
				String oldId = n.getId();
				for (TreeNode d : data == null ? new ArrayList<TreeNode>() : RdmTree.children(data)) {
					if (d.getName().equals(n.getName()))
						merge(n, d);
					else
						replaceChild(n, d);
				}
				if (oldId != null && n.getId() != null && !oldId.equalsIgnoreCase(n.getId()))
					m_Renamed.put(oldId.toLowerCase(), n.getId());
				event(events, eventType(n, "Changed"), RdmTree.pathOf(n), null);
				count++;
			}
		} else if ("Delete".equalsIgnoreCase(name)) {
			for (TreeNode n : nodes) {
				if (n == work || n.getParent() == work)
					throw new Failure(ERROR_REQUEST);
				event(events, eventType(n, "Deleted"), RdmTree.pathOf(n), null);
				RdmTree.remove(n);
				count++;
			}
		} else {
			throw new Failure(ERROR_REQUEST);
		}
		r.setText(Integer.toString(count));
		return r;
	}

	/** Copy of a node with the children Nodes ("*" or names) and SubNodes ("*" or a name prefix) allow, down to depth levels. */
	static TreeNode filtered(TreeNode n, String nodes, String subNodes, int depth) {
		TreeNode c = XmlPackets.shallowCopy(n);
		if (depth == 1)
			return c;
		List<String> names = nodes == null || nodes.trim().equals("*") ? null : Arrays.asList(nodes.trim().split("[\\s,]+"));
		for (TreeNode k : RdmTree.children(n))
			if ((names == null || names.contains(k.getName())) && (subNodes == null || subNodes.trim().equals("*") || k.getName().startsWith(subNodes)))
				c.appendChild(filtered(k, "*", null, depth > 1 ? depth - 1 : 0));
		return c;
	}

	static void merge(TreeNode n, TreeNode d) {
		if (d.getId() != null)
			n.setId(d.getId());
		com.cydavik.protocol.util.StringEnumeration names = d.getAttributeNames();
		while (names != null && names.hasMoreElements()) {
			String a = names.nextElement();
			n.setAttribute(a, d.getAttribute(a));
		}
		if (d.getText() != null)
			n.setText(d.getText());
		for (TreeNode c : RdmTree.children(d))
			replaceChild(n, c);
	}

	/** Replaces the child of the same name and id by a copy of d, or appends one. */
	static void replaceChild(TreeNode n, TreeNode d) {
		for (TreeNode c : RdmTree.children(n)) {
			if (c.getName().equals(d.getName()) && (d.getId() == null || d.getId().equalsIgnoreCase(c.getId()))) {
				merge(c, d);
				return;
			}
		}
		n.appendChild(XmlPackets.copy(d));
	}

	// ------------------------------------------------------------------ Session

	protected TreeNode session(Conn conn, TreeNode cmd) {
		String name = cmd.getName();
		TreeNode r = new TreeNode(name);
		DeviceStandIn.User me = conn.login.user;
		if ("GetSessionID".equalsIgnoreCase(name)) {
			text(r, "SessionID", conn.login.session.id);
			text(r, "SessionKey", conn.login.session.getKeyBase64());
		} else if ("Open".equalsIgnoreCase(name)) {
			DeviceStandIn.User user = me;
			TreeNode u = child(cmd, "User");
			if (u != null) {
				user = m_Device.getUser(childText(u, "Name"));
				if (user == null)
					throw new Failure(ERROR_UNKNOWN_NODE);
				if (user != me && !me.isAdministrator())
					throw new Failure(ERROR_PERMISSION);
			}
			DeviceStandIn.Session s = m_Device.issueSession(user);
			text(r, "SessionID", s.id);
			text(r, "SessionKey", s.getKeyBase64());
			text(r, "IPAddress", conn.socket.getLocalAddress().getHostAddress());
			text(r, "IPPort", Integer.toString(m_Device.getPort()));
		} else if ("Close".equalsIgnoreCase(name)) {
			DeviceStandIn.Session s = m_Device.findSession(childText(cmd, "SessionID"));
			if (s == null)
				throw new Failure(ERROR_UNKNOWN_NODE);
			if (s.user != me && !me.isAdministrator())
				throw new Failure(ERROR_PERMISSION);
			m_Device.closeSession(s);
		} else if ("Permission".equalsIgnoreCase(name)) {
			r.setText(cmd.getText());
			r.setAttribute("AccessType", access(me, cmd.getText()));
			r.setAttribute("AccessNode", cmd.getAttribute("AccessNode") != null ? cmd.getAttribute("AccessNode") : "/");
		} else {
			throw new Failure(ERROR_REQUEST);
		}
		return r;
	}

	/** Administrators may do all; operators use and see ports and status, read the rest; observers only see. */
	static String access(DeviceStandIn.User user, String permission) {
		if (!Arrays.asList(Permission.USER_PERMISSIONS).contains(permission))
			return Permission.ACCESS_TYPE_NONE;
		boolean portOrStatus = "DeviceAccess".equals(permission) || "ViewStatus".equals(permission);
		if (user.isAdministrator() || (portOrStatus && !user.isObserver()))
			return Permission.ACCESS_TYPE_READ_WRITE;
		if (portOrStatus || !user.isObserver())
			return Permission.ACCESS_TYPE_READ_ONLY;
		return Permission.ACCESS_TYPE_NONE;
	}

	// ------------------------------------------------------------------ Notify

	protected TreeNode notify(Conn conn, TreeNode cmd, List<Object[]> fired) {
		String name = cmd.getName();
		TreeNode r = new TreeNode(name);
		RdmEvents events = m_Device.getEvents();
		if ("Subscribe".equalsIgnoreCase(name)) {
			String id = events.subscribe(conn.login.session.id, childText(cmd, "Events"), childText(cmd, "ID"),
					child(cmd, "SendData") != null, conn);
			if (id == null)
				throw new Failure(ERROR_REQUEST);
			text(r, "SubscriptionID", id);
		} else if ("Cancel".equalsIgnoreCase(name)) {
			if (!events.cancel(childText(cmd, "SubscriptionID"), conn))
				throw new Failure(ERROR_UNKNOWN_NODE);
		} else if ("GetEvents".equalsIgnoreCase(name)) {
			boolean xml = "XML".equalsIgnoreCase(childText(cmd, "Format"));
			try {
				for (RdmEvents.Event e : events.getEvents(childText(cmd, "Start"), childText(cmd, "Count"),
						childText(cmd, "Direction"))) {
					if (xml)
						r.appendChild(e.toNode(null, true));
					else
						text(r, "Text", e.toText()).setAttribute("serialNo", Integer.toString(e.serial));
				}
			} catch (NumberFormatException e) {
				throw new Failure(ERROR_REQUEST);
			}
		} else if ("Notify".equalsIgnoreCase(name)) {
			NotifyTypes type;
			try {
				type = NotifyTypes.getEventType(childText(cmd, "Event"));
			} catch (Exception e) {
				throw new Failure(ERROR_REQUEST);
			}
			event(fired, type, childText(cmd, "ID"), childText(cmd, "Data"));
		} else {
			throw new Failure(ERROR_REQUEST);
		}
		return r;
	}

	// ------------------------------------------------------------------ Power

	protected TreeNode power(Conn conn, TreeNode work, TreeNode cmd, List<Object[]> events) {
		String name = cmd.getName();
		TreeNode r = new TreeNode(name);
		if ("PowerStripStatus".equalsIgnoreCase(name)) {
			TreeNode strip = RdmTree.findById(work, "PowerStrip", cmd.getText());
			if (strip == null)
				throw new Failure(ERROR_UNKNOWN_NODE);
			r.setId(strip.getId());
			for (TreeNode o : RdmTree.children(strip))
				if ("Outlet".equals(o.getName()))
					r.appendChild(XmlPackets.copy(o));
			return r;
		}
		conn.mayWrite();
		if ("On".equalsIgnoreCase(name) || "Off".equalsIgnoreCase(name) || "Cycle".equalsIgnoreCase(name)) {
			List<TreeNode> outlets = new ArrayList<TreeNode>();
			TreeNode outlet = RdmTree.findById(work, "Outlet", cmd.getText());
			TreeNode port = RdmTree.findById(work, "Port", cmd.getText());
			if (outlet != null)
				outlets.add(outlet);
			else if (port != null)
				for (TreeNode a : RdmTree.children(port))
					if ("AssociatedOutlet".equals(a.getName()))
						outlets.add(RdmTree.findById(work, "Outlet", a.getAttribute("ConnID")));
			if (outlets.isEmpty() || outlets.contains(null))
				throw new Failure(ERROR_UNKNOWN_NODE);
			for (TreeNode o : outlets) {
				if ("Cycle".equalsIgnoreCase(name))
					event(events, NotifyTypes.PORT_STATUS_CHANGED, RdmTree.pathOf(o), "off");
				o.setAttribute("State", "Off".equalsIgnoreCase(name) ? "off" : "on");
				event(events, NotifyTypes.PORT_STATUS_CHANGED, RdmTree.pathOf(o), o.getAttribute("State"));
			}
		} else if ("Associate".equalsIgnoreCase(name)) {
			TreeNode p = child(cmd, "AssociatedPort");
			TreeNode port = p == null ? null : RdmTree.findById(work, "Port", p.getAttribute("ConnID"));
			if (port == null)
				throw new Failure(ERROR_UNKNOWN_NODE);
			for (TreeNode a : RdmTree.children(port))
				if ("AssociatedOutlet".equals(a.getName()))
					RdmTree.remove(a);
			for (TreeNode a : RdmTree.children(cmd)) {
				if ("AssociatedOutlet".equals(a.getName())) {
					if (RdmTree.findById(work, "Outlet", a.getAttribute("ConnID")) == null)
						throw new Failure(ERROR_UNKNOWN_NODE);
					port.appendChild(XmlPackets.copy(a));
				}
			}
			event(events, NotifyTypes.PORT_CHANGED, RdmTree.pathOf(port), null);
		} else if ("SetPowerPort".equalsIgnoreCase(name)) {
			TreeNode port = RdmTree.findById(work, "Port", childText(cmd, "Target"));
			if (port == null)
				throw new Failure(ERROR_UNKNOWN_NODE);
			port.setAttribute("PowerPort", childText(cmd, "ProductCode") != null ? childText(cmd, "ProductCode") : "");
			event(events, NotifyTypes.PORT_CHANGED, RdmTree.pathOf(port), null);
		} else {
			throw new Failure(ERROR_REQUEST);
		}
		return r;
	}

	// ------------------------------------------------------------------ System

	protected TreeNode system(Conn conn, TreeNode work, TreeNode cmd, List<Object[]> events) {
		String name = cmd.getName();
		TreeNode r = new TreeNode(name);
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		if ("GetTime".equalsIgnoreCase(name)) {
			r.setText(format.format(new Date(System.currentTimeMillis() + m_TimeOffset)));
			return r;
		}
		conn.mayWrite();
		TreeNode device = work.getFirstChild();
		if ("SetTime".equalsIgnoreCase(name)) {
			try {
				m_TimeOffset = format.parse(cmd.getText().trim()).getTime() - System.currentTimeMillis();
			} catch (Exception e) {
				throw new Failure(ERROR_REQUEST);
			}
		} else if ("Restart".equalsIgnoreCase(name)) {
			event(events, NotifyTypes.SYSTEM_SHUTDOWN, "System", null);
			event(events, NotifyTypes.SYSTEM_STARTUP, "System", null);
		} else if ("Shutdown".equalsIgnoreCase(name)) {
			event(events, NotifyTypes.SYSTEM_SHUTDOWN, "System", null);
			conn.shutdown = true;
		} else if ("StartManagement".equalsIgnoreCase(name)) {
			String cluster = childText(cmd, "ClusterID");
			if (cluster == null || cluster.trim().length() == 0)
				throw new Failure(ERROR_REQUEST);
			TreeNode old = child(device, "Management");
			if (old != null)
				RdmTree.remove(old);
			TreeNode m = new TreeNode(device, "Management");
			for (TreeNode c : RdmTree.children(cmd))
				if (!"CCPassword".equals(c.getName()))
					m.appendChild(XmlPackets.copy(c));
			event(events, NotifyTypes.DEVICE_SETTING_CHANGE, "/System/Management", null);
		} else if ("StopManagement".equalsIgnoreCase(name)) {
			TreeNode m = child(device, "Management");
			if (m == null)
				throw new Failure(ERROR_UNKNOWN_NODE);
			RdmTree.remove(m);
			event(events, NotifyTypes.DEVICE_SETTING_CHANGE, "/System/Management", null);
		} else {
			throw new Failure(ERROR_REQUEST);
		}
		return r;
	}

	// ------------------------------------------------------------------ ParagonCore

	protected TreeNode paragonCore(Conn conn, TreeNode work, TreeNode cmd) {
		String name = cmd.getName();
		TreeNode r = new TreeNode(name);
		conn.mayWrite();
		TreeNode device = work.getFirstChild();
		TreeNode core = child(device, "ParagonCore");
		if (core == null)
			core = new TreeNode(device, "ParagonCore");
		if ("StartTCP".equalsIgnoreCase(name)) {
			String ip = childText(cmd, "IPAddress");
			String port = childText(cmd, "Port");
			if (ip == null || !ip.matches("[0-9.]+|[0-9A-Fa-f:]+") || port == null || !port.matches("\\d{1,5}")
					|| Integer.parseInt(port) > 65535)
				throw new Failure(ERROR_REQUEST);
			TreeNode tcp = child(core, "TCP");
			if (tcp == null)
				tcp = new TreeNode(core, "TCP");
			tcp.setAttribute("IPAddress", ip);
			tcp.setAttribute("Port", port);
			tcp.setAttribute("Protocol", childText(cmd, "Protocol"));
		} else if ("Reload".equalsIgnoreCase(name)) {
			TreeNode tcp = child(core, "TCP");
			if (tcp == null)
				throw new Failure(ERROR_UNKNOWN_NODE);
			tcp.setAttribute("Reload", cmd.getText());
			r.setText(cmd.getText());
		} else if ("AddUMT".equalsIgnoreCase(name)) {
			TreeNode umts = child(core, "UMTs");
			if (umts == null)
				umts = new TreeNode(core, "UMTs");
			int n = 0;
			for (TreeNode u : RdmTree.children(cmd)) {
				if (!"UMT".equals(u.getName()) || childText(u, "IPAddress") == null)
					throw new Failure(ERROR_REQUEST);
				umts.appendChild(XmlPackets.copy(u));
				n++;
			}
			r.setText(Integer.toString(n));
		} else {
			throw new Failure(ERROR_REQUEST);
		}
		return r;
	}
}
