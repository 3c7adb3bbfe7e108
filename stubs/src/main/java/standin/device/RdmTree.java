/*
 * Part of the device stand-in (see DeviceStandIn): the device's in-memory database (the RDM tree),
 * built at start from the settings and the user table. The RDM side's Database service reads and
 * changes it; the TRSP side's database requests answer from it.
 */
package standin.device;

import com.cydavik.protocol.util.TreeNode;

public class RdmTree {

	public static TreeNode build(DeviceStandIn device) {
		TreeNode root = new TreeNode("Device");
		new TreeNode(root, "Name", (String) null, device.getSetting("name", "DeviceStandIn"));
		TreeNode users = new TreeNode(root, "Users");
		for (DeviceStandIn.User u : device.getUsers()) {
			TreeNode user = new TreeNode(users, "User", u.name);
			new TreeNode(user, "Type", (String) null, u.type);
		}
		return root;
	}
}
