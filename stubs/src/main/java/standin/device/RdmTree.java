/*
 * Part of the device stand-in (see DeviceStandIn): the device's in-memory database (the RDM tree),
 * built at start from the settings and the user table, and the path selection the Database service
 * uses. The RDM side reads and changes it; the TRSP side's database requests answer from it.
 *
 * Tree:  <System><Name/><Users><User id=..><Type/></User>..</Users>
 *          <Ports><Port id="P_n"><Name/><Index/></Port>..</Ports>           (setting ports, default 4)
 *          <PowerStrips><PowerStrip id=..><Name/><Outlet id="<strip>_n" State="on"/>..</PowerStrip></PowerStrips>
 *        </System>                                 (settings powerStrip (default PS1) and outlets (default 8))
 * Paths: "/" is the document, "/System/Users/User" the users; a step is a name or "*", "//" searches
 * all levels below, a step may carry predicates [@id='x'], [@Attr='v'], [Child='text'] or [n] (1-based).
 */
package standin.device;

import com.cydavik.protocol.util.TreeIter;
import com.cydavik.protocol.util.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class RdmTree {

	/** The document node: its one child is the root element System. */
	public static TreeNode build(DeviceStandIn device) {
		TreeNode document = new TreeNode("Document");
		TreeNode root = new TreeNode(document, "System");
		text(root, "Name", device.getSetting("name", "DeviceStandIn"));
		TreeNode users = new TreeNode(root, "Users");
		for (DeviceStandIn.User u : device.getUsers())
			text(new TreeNode(users, "User", u.name), "Type", u.type);
		TreeNode ports = new TreeNode(root, "Ports");
		int n = Integer.parseInt(device.getSetting("ports", "4"));
		for (int i = 1; i <= n; i++) {
			TreeNode port = new TreeNode(ports, "Port", "P_" + i);
			text(port, "Name", "Port" + i);
			text(port, "Index", Integer.toString(i));
		}
		TreeNode strips = new TreeNode(root, "PowerStrips");
		String stripId = device.getSetting("powerStrip", "PS1");
		TreeNode strip = new TreeNode(strips, "PowerStrip", stripId);
		text(strip, "Name", stripId);
		int outlets = Integer.parseInt(device.getSetting("outlets", "8"));
		for (int i = 1; i <= outlets; i++)
			new TreeNode(strip, "Outlet", stripId + "_" + i).setAttribute("State", "on");
		return document;
	}

	static TreeNode text(TreeNode parent, String name, String text) {
		TreeNode n = new TreeNode(name, (String) null, text);
		parent.appendChild(n);
		return n;
	}

	public static List<TreeNode> children(TreeNode node) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		if (node.hasChilds()) {
			TreeIter it = node.getChilds();
			while (it.hasNext())
				list.add(it.next());
		}
		return list;
	}

	/** Removes a node from its parent. */
	public static void remove(TreeNode node) {
		TreeNode parent = node.getParent();
		if (parent == null || !parent.hasChilds())
			return;
		TreeIter it = parent.getChilds();
		while (it.hasNext()) {
			if (it.next() == node) {
				it.remove();
				return;
			}
		}
	}

	/** First node anywhere in the tree with this name and id (ids compared ignoring case). */
	public static TreeNode findById(TreeNode node, String name, String id) {
		if ((name == null || name.equals(node.getName())) && node.getId() != null && node.getId().equalsIgnoreCase(id))
			return node;
		for (TreeNode c : children(node)) {
			TreeNode f = findById(c, name, id);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Nodes the path selects in the document (see build); "/" or an empty path selects the document. */
	public static List<TreeNode> select(TreeNode document, String path) {
		List<TreeNode> cur = new ArrayList<TreeNode>();
		cur.add(document);
		if (path == null || path.trim().length() == 0 || path.trim().equals("/"))
			return cur;
		String p = path.trim();
		int i = 0;
		while (i < p.length()) {
			boolean deep = false;
			if (p.startsWith("//", i)) {
				deep = true;
				i += 2;
			} else if (p.charAt(i) == '/') {
				i++;
			}
			int end = i;
			int depth = 0;
			while (end < p.length() && (depth > 0 || p.charAt(end) != '/')) {
				char c = p.charAt(end);
				if (c == '[')
					depth++;
				else if (c == ']')
					depth--;
				end++;
			}
			String step = p.substring(i, end);
			i = end;
			if (step.length() == 0)
				continue;
			List<TreeNode> next = new ArrayList<TreeNode>();
			for (TreeNode n : cur)
				for (TreeNode c : deep ? descendants(n) : children(n))
					if (!next.contains(c))
						next.add(c);
			cur = filter(next, step);
		}
		return cur;
	}

	static List<TreeNode> descendants(TreeNode n) {
		List<TreeNode> list = new ArrayList<TreeNode>();
		for (TreeNode c : children(n)) {
			list.add(c);
			list.addAll(descendants(c));
		}
		return list;
	}

	static List<TreeNode> filter(List<TreeNode> nodes, String step) {
		int b = step.indexOf('[');
		String name = b < 0 ? step : step.substring(0, b);
		List<TreeNode> out = new ArrayList<TreeNode>();
		for (TreeNode n : nodes)
			if (name.equals("*") || name.equals(n.getName()))
				out.add(n);
		while (b >= 0) {
			int e = step.indexOf(']', b);
			String pred = step.substring(b + 1, e).trim();
			List<TreeNode> kept = new ArrayList<TreeNode>();
			if (pred.matches("\\d+")) {
				int k = Integer.parseInt(pred);
				if (k >= 1 && k <= out.size())
					kept.add(out.get(k - 1));
			} else {
				int eq = pred.indexOf('=');
				String key = pred.substring(0, eq).trim();
				String value = pred.substring(eq + 1).trim().replaceAll("^['\"]|['\"]$", "");
				for (TreeNode n : out) {
					String v;
					if (key.equalsIgnoreCase("@id"))
						v = n.getId();
					else if (key.startsWith("@"))
						v = n.getAttribute(key.substring(1));
					else {
						List<TreeNode> sub = filter(children(n), key);
						v = sub.isEmpty() ? null : sub.get(0).getText();
					}
					if (value.equals(v))
						kept.add(n);
				}
			}
			out = kept;
			b = step.indexOf('[', e);
		}
		return out;
	}

	/** The path of a node as the Database service selects it, e.g. /System/Users/User[@id='bob']. */
	public static String pathOf(TreeNode n) {
		if (n.getParent() == null)
			return "";
		return pathOf(n.getParent()) + "/" + n.getName() + (n.getId() != null ? "[@id='" + n.getId() + "']" : "");
	}
}
