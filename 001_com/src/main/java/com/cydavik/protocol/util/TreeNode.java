/*
 * Builds a mutable tree of named nodes, each with an optional id, text, string attributes, an
 * ordered child list and per-node user data, and renders a subtree as XML-like markup.
 * Constructors that take a parent attach the new node through appendChild; that method,
 * prependChild, the delete methods and TreeIter all keep each child's m_Parent pointing at the
 * node whose list holds it. findNext walks a subtree in preorder, sharing one flag across the
 * recursion so that a search can resume after an earlier match. toString writes a subtree on one
 * line and toString2 writes it indented over several lines.
 */
package com.cydavik.protocol.util;

import com.cydavik.protocol.util.spi.StringEnumerationAttsImpl;

import java.util.Hashtable;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class TreeNode {
    protected String m_Name = null;
    protected String m_Text = null;
    protected String m_Id = null;
    /**
     * Holds every attribute except id, keyed by qualified name; it stays null until setAttribute
     * first runs, and delAttributes sets it back to null.
     */
    protected AttributesImpl m_Atts = null;
    protected TreeNode m_Parent = null;
    /**
     * TreeNode elements in document order; created by the first appendChild, prependChild or
     * getChilds call.
     */
    protected LinkedList m_Childs = null;
    protected Hashtable m_UserData = null;

    public TreeNode(String name) {
        m_Name = name;
    }

    public TreeNode(String name, String id) {
        this(name, id, null);
    }

    public TreeNode(String name, String id, String text) {
        m_Name = name;
        m_Id = id;
        m_Text = text;
    }

    /**
     * An attribute named id in any letter case goes to m_Id, not the table; the others pass
     * through setAttribute, so a repeated name keeps only its last value.
     */
    public TreeNode(String name, Attributes attribs, String text) {
        m_Name = name;
        m_Text = text;
        if(attribs != null) {
            for(int i = 0; i < attribs.getLength(); i++) {
                if("id".equalsIgnoreCase(attribs.getQName(i))) {
                    m_Id = attribs.getValue(i);
                } else {
                    setAttribute(attribs.getQName(i), attribs.getValue(i));
                }
            }
        }
    }

    public TreeNode(String name, Attributes attribs) {
        this(name, attribs, null);
    }

    /**
     * The parent must be non-null; the node is appended as the parent's last child only after its
     * own fields are set.
     */
    public TreeNode(TreeNode parent, String name) {
        this(name);
        parent.appendChild(this);
    }

    public TreeNode(TreeNode parent, String name, String id) {
        this(name, id, null);
        parent.appendChild(this);
    }

    public TreeNode(TreeNode parent, String name, String id, String text) {
        this(name, id, text);
        parent.appendChild(this);
    }

    public TreeNode(TreeNode parent, String name, Attributes attribs, String text) {
        this(name, attribs, text);
        parent.appendChild(this);
    }

    public TreeNode(TreeNode parent, String name, Attributes attribs) {
        this(name, attribs);
        parent.appendChild(this);
    }

    public String getName() {
        return m_Name;
    }

    public String getId() {
        return m_Id;
    }

    public String getText() {
        return m_Text;
    }

    /**
     * Uses the first preorder match, which may be this node itself, and returns null both when
     * nothing matches and when the match has no text.
     */
    public String getText(String name, String id) {
        TreeNode node = findFirst(name, id);
        if(node != null) return node.getText();
        return null;
    }

    /**
     * Depth-first preorder search; null name or id matches anything. Nodes up to and including
     * after in preorder are skipped, so passing a match found earlier resumes the walk past it.
     */
    public TreeNode findNext(TreeNode after, String name, String id) {
        // passed is a one-element array so that a flag set deep inside one branch is still seen by
        // the sibling branches visited later.
        return findNext(after, name, id, new boolean[] { after == null });
    }

    private TreeNode findNext(TreeNode after, String name, String id, boolean[] passed) {
        // The match test runs before the after check, so after itself is never returned. Example:
        // under A with children B and C, all named x, findNext(B, "x", null) on A skips A (flag
        // false), sets the flag at B, then returns C. A node with a null name or id fails any
        // non-null filter.
        if(passed[0] && (name == null || name.equalsIgnoreCase(getName())) &&
                (id == null || id.equalsIgnoreCase(getId()))) return this;
        if(after == this) passed[0] = true;
        // getChilds creates an empty child list on a leaf as a side effect of this walk.
        TreeIter it = getChilds();
        while(it != null && it.hasNext()) {
            TreeNode tn_res = it.next().findNext(after, name, id, passed);
            if(tn_res != null) return tn_res;
        }
        return null;
    }

    public TreeNode findFirst(String name, String id) {
        return findNext(null, name, id);
    }

    public boolean hasAttribute(String name) {
        return m_Atts != null ? m_Atts.getIndex(name) >= 0 : false;
    }

    public String getAttribute(String name) {
        return m_Atts != null ? m_Atts.getValue(name) : null;
    }

    public StringEnumeration getAttributeNames() {
        // Returns null rather than an empty enumeration when no attribute was ever set; once every
        // attribute is deleted, the table exists but is empty.
        return m_Atts != null ? new StringEnumerationAttsImpl(m_Atts) : null;
    }

    public String setName(String name) {
        String old = m_Name;
        m_Name = name;
        return old;
    }

    public String setId(String id) {
        String old = m_Id;
        m_Id = id;
        return old;
    }

    public String setText(String text) {
        String old = m_Text;
        m_Text = text;
        return old;
    }

    public String delText() {
        return setText(null);
    }

    public String delId() {
        return setId(null);
    }

    /**
     * A null value turns the call into a delete. Removing the old entry first keeps one entry per
     * name, and the new one moves to the end of the attribute order. Returns the previous value or
     * null.
     */
    public synchronized String setAttribute(String name, String value) {
        if(value == null) return delAttribute(name);
        if(name == null) return null;
        if(m_Atts == null) m_Atts = new AttributesImpl();
        String old = delAttribute(name);
        // Namespace URI and local name are left empty; only the qualified name is stored, and that
        // is what the single-argument lookups use.
        m_Atts.addAttribute("", "", name, "CDATA", value);
        return old;
    }

    public synchronized String delAttribute(String name) {
        if(m_Atts == null || name == null) return null;
        String old = getAttribute(name);
        int i = m_Atts.getIndex(name);
        if(i >= 0) m_Atts.removeAttribute(i);
        return old;
    }

    public void delAttributes() {
        m_Atts = null;
    }

    public boolean hasParent() {
        return m_Parent != null;
    }

    public boolean hasChilds() {
        return m_Childs != null ? ! m_Childs.isEmpty() : false;
    }

    public boolean isRoot() {
        return m_Parent == null;
    }

    public TreeNode getParent() {
        return m_Parent;
    }

    /**
     * The iterator runs over the live list, so its add, remove and set change this node's children
     * directly.
     */
    public synchronized TreeIter getChilds() {
        if(m_Childs == null) m_Childs = new LinkedList();
        return new TreeIter(this, m_Childs.listIterator());
    }

    /**
     * The list may exist but be empty after getChilds or deletions, and then null is returned.
     */
    public TreeNode getFirstChild() {
        if(m_Childs != null && !m_Childs.isEmpty()) {
            return (TreeNode) m_Childs.getFirst();
        }
        return null;
    }

    public TreeNode getLastChild() {
        if(m_Childs != null && !m_Childs.isEmpty()) {
            return (TreeNode) m_Childs.getLast();
        }
        return null;
    }

    public TreeNode getRoot() {
        TreeNode node = this;
        while(node.hasParent()) {
            node = node.getParent();
        }
        return node;
    }

    /**
     * A null node is ignored. Only the node's m_Parent is overwritten, so a node still held in
     * another parent's list is not removed from it.
     */
    public synchronized TreeNode appendChild(TreeNode node) {
        if(node == null) return null;
        if(m_Childs == null) m_Childs = new LinkedList();
        node.m_Parent = this;
        m_Childs.addLast(node);
        return node;
    }

    public synchronized TreeNode prependChild(TreeNode node) {
        if(node == null) return null;
        if(m_Childs == null) m_Childs = new LinkedList();
        node.m_Parent = this;
        m_Childs.addFirst(node);
        return node;
    }

    /**
     * Clears the removed child's parent link so that it becomes a root; returns null when there
     * are no children.
     */
    public synchronized TreeNode deleteFirshChild() {
        if(!hasChilds()) return null;
        TreeNode node = (TreeNode) m_Childs.removeFirst();
        if(node != null) node.m_Parent = null;
        return node;
    }

    public synchronized TreeNode deleteLastChild() {
        if(!hasChilds()) return null;
        TreeNode node = (TreeNode) m_Childs.removeLast();
        if(node != null) node.m_Parent = null;
        return node;
    }

    public boolean hasUserData(String key) {
        return m_UserData != null ? m_UserData.containsKey(key) : false;
    }

    public Object getUserData(String key) {
        return m_UserData != null ? m_UserData.get(key) : null;
    }

    /**
     * Hashtable accepts neither null keys nor null values, so a null key is ignored and a null
     * value deletes the entry. The previous value is returned.
     */
    public synchronized Object setUserData(String key, Object value) {
        if(key == null) return null;
        if(value == null) return delUserData(key);
        Object old = getUserData(key);
        if(m_UserData == null) m_UserData = new Hashtable();
        m_UserData.put(key, value);
        return old;
    }

    public synchronized Object delUserData(String key) {
        if(key == null) return null;
        if(m_UserData == null) return null;
        Object old = m_UserData.get(key);
        m_UserData.remove(key);
        return old;
    }

    /**
     * Writes id first and then the other attributes in table order; names, values and text are
     * appended as they are, with no escaping. Example: node a with id 1 and one child b whose text
     * is t gives <a id="1"><b>t</b></a>.
     */
    protected static StringBuffer convertToStringBuffer(TreeNode node, StringBuffer sb) {
        sb.append('<');
        sb.append(node.getName());
        if(node.getId() != null) {
            sb.append(" id=\"");
            sb.append(node.getId());
            sb.append('"');
        }

        StringEnumeration names = node.getAttributeNames();
        while(names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            sb.append(' ');
            sb.append(name);
            sb.append("=\"");
            sb.append(node.getAttribute(name));
            sb.append('"');
        }

        // A node with neither text nor children becomes a self-closing tag.
        if(node.getText() == null && !node.hasChilds()) {
            sb.append("/>");
            return sb;
        }
        sb.append('>');

        // Text always comes before any child elements, and there is no separator between the two.
        if(node.getText() != null) sb.append(node.getText());

        if(!node.hasChilds()) {
            sb.append("</");
            sb.append(node.getName());
            sb.append(">");
            return sb;
        }

        TreeIter it = node.getChilds();
        while(it != null && it.hasNext()) {
            sb = convertToStringBuffer(it.next(), sb);
        }

        sb.append("</");
        sb.append(node.getName());
        sb.append(">");

        return sb;
    }

    /**
     * The caller writes the indentation in front of each child, two spaces for each depth level,
     * and every closing tag ends its line. Example: a with child b whose text is t gives "<a>\n
     * <b>t</b>\n</a>\n".
     */
    protected StringBuffer convertToStringBuffer(TreeNode node, StringBuffer sb, int depth) {
        sb.append('<');
        sb.append(node.getName());
        if(node.getId() != null) {
            sb.append(" id=\"");
            sb.append(node.getId());
            sb.append('"');
        }

        StringEnumeration names = node.getAttributeNames();
        while(names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            sb.append(' ');
            sb.append(name);
            sb.append("=\"");
            sb.append(node.getAttribute(name));
            sb.append('"');
        }

        if(node.getText() == null && !node.hasChilds()) {
            sb.append("/>\n");
            for(int i = 0; i < depth; i++) sb.append("  ");
            return sb;
        }
        sb.append('>');

        if(node.getText() != null) sb.append(node.getText());

        if(!node.hasChilds()) {
            sb.append("</");
            sb.append(node.getName());
            sb.append(">\n");
            return sb;
        }

        // Children start on a new line; a text-only node stays on one line, with the text between
        // its tags.
        sb.append('\n');

        TreeIter it = node.getChilds();
        while(it != null && it.hasNext()) {
            for(int i = 0; i < depth + 1; i++) sb.append("  ");
            sb = convertToStringBuffer(it.next(), sb, depth + 1);
        }

        for(int i = 0; i < depth; i++) sb.append("  ");
        sb.append("</");
        sb.append(node.getName());
        sb.append(">\n");

        return sb;
    }

    public String toString() {
        return convertToStringBuffer(this, new StringBuffer()).toString();
    }

    public String toString2() {
        return convertToStringBuffer(this, new StringBuffer(), 0).toString();
    }
}
