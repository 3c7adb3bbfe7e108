/*
 * Stand-in for the device's XML packet framing (part of the device stand-in, see DeviceStandIn).
 * A packet is a 4-byte big-endian size (size field + data + end byte), the XML text and a zero byte,
 * as the client's PacketXmlInputStream reads it.
 */
package standin.device;

import com.cydavik.protocol.util.StringEnumeration;
import com.cydavik.protocol.util.TreeNode;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Frames XML text as packets made of a 4-byte size, the ISO-8859-1 text and one end byte. read
 * gives null at end of stream and drops trailing zero bytes, and write holds the output stream's
 * lock for the whole packet. A SAX handler builds a TreeNode tree from packet text, tracking the
 * open element and trimming its text. toXml escapes a tree back into XML, and copy walks children
 * through RdmTree the same way.
 */
public class XmlPackets {

	/** Reads one packet; returns null at end of stream. */
	public static String read(DataInputStream in) throws IOException {
		int size;
		try {
			size = in.readInt();
		} catch (java.io.EOFException e) {
			return null;
		}
		if (size < 5)
			throw new IOException("bad packet size " + size);
		byte[] data = new byte[size - 5];
		in.readFully(data);
		in.readByte();
		int len = data.length;
		while (len > 0 && data[len - 1] == 0)
			len--;
		return new String(data, 0, len, StandardCharsets.ISO_8859_1);
	}

	public static void write(OutputStream out, String xml) throws IOException {
		byte[] data = xml.getBytes(StandardCharsets.ISO_8859_1);
		DataOutputStream dos = new DataOutputStream(out);
		synchronized (out) {
			dos.writeInt(data.length + 5);
			dos.write(data);
			dos.writeByte(0);
			dos.flush();
		}
	}

	public static void write(OutputStream out, TreeNode node) throws IOException {
		write(out, toXml(node));
	}

	/** Parses XML text into a TreeNode tree (an "id" attribute becomes the node id). */
	public static TreeNode parse(String xml) throws IOException {
		final TreeNode[] cur = new TreeNode[1];
		final TreeNode[] root = new TreeNode[1];
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(
					new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)), new DefaultHandler() {
				public void startElement(String uri, String local, String qName, Attributes atts) {
					TreeNode n = new TreeNode(qName, atts);
					if (cur[0] != null)
						cur[0].appendChild(n);
					else
						root[0] = n;
					cur[0] = n;
				}

				public void characters(char[] ch, int start, int length) {
					String t = cur[0].getText();
					cur[0].setText(t == null ? new String(ch, start, length) : t + new String(ch, start, length));
				}

				public void endElement(String uri, String local, String qName) {
					String t = cur[0].getText();
					if (t != null) {
						t = t.trim();
						if (t.length() == 0 && cur[0].hasChilds())
							cur[0].delText();
						else
							cur[0].setText(t);
					}
					cur[0] = cur[0].getParent();
				}
			});
		} catch (Exception e) {
			throw new IOException("bad XML: " + e.getMessage());
		}
		return root[0];
	}

	public static String escape(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&apos;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	public static String toXml(TreeNode node) {
		StringBuffer b = new StringBuffer();
		append(node, b);
		return b.toString();
	}

	private static void append(TreeNode node, StringBuffer b) {
		b.append('<').append(node.getName());
		if (node.getId() != null)
			b.append(" id=\"").append(escape(node.getId())).append('"');
		StringEnumeration names = node.getAttributeNames();
		while (names != null && names.hasMoreElements()) {
			String name = names.nextElement();
			b.append(' ').append(name).append("=\"").append(escape(node.getAttribute(name))).append('"');
		}
		if (node.getText() == null && !node.hasChilds()) {
			b.append("/>");
			return;
		}
		b.append('>');
		if (node.getText() != null)
			b.append(escape(node.getText()));
		for (TreeNode c : RdmTree.children(node))
			append(c, b);
		b.append("</").append(node.getName()).append('>');
	}

	/** Copy of a node's name, id, attributes and text, without children. */
	public static TreeNode shallowCopy(TreeNode node) {
		TreeNode c = new TreeNode(node.getName(), node.getId(), node.getText());
		StringEnumeration names = node.getAttributeNames();
		while (names != null && names.hasMoreElements()) {
			String name = names.nextElement();
			c.setAttribute(name, node.getAttribute(name));
		}
		return c;
	}

	/** Deep copy of a node and its children. */
	public static TreeNode copy(TreeNode node) {
		TreeNode c = shallowCopy(node);
		for (TreeNode child : RdmTree.children(node))
			c.appendChild(copy(child));
		return c;
	}
}
