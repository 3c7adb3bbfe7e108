/*
 * Mutable tree of named nodes, each with an optional id, text, attribute list, user-data map and
 * ordered children, which can be rendered as XML-like markup. Constructors that take a parent
 * attach the new node through appendChild, which also sets the node's parent link. The Attributes
 * constructor moves any attribute named id, in any case, into the id field. Searches walk the
 * subtree depth-first in pre-order, and toString and toString2 render it recursively, the first
 * escaping values and the second indenting by depth.
 */
package com.cydavik.protocol.util;

import com.cydavik.protocol.util.spi.StringEnumerationAttsImpl;

import java.util.Hashtable;
import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class TreeNode {

  protected String		m_Name = null;
  protected String		m_Text = null;
  protected String		m_Id = null;
  /**
   * Created on the first setAttribute call with a non-null name and value. Null means there are no
   * attributes, and delAttributes drops it.
   */
  protected AttributesImpl	m_Atts = null;
  protected TreeNode		m_Parent = null;
  /**
   * Ordered TreeNode children, created lazily by getChilds, appendChild or prependChild, so it may
   * be null or empty.
   */
  protected LinkedList		m_Childs = null;
  protected Hashtable		m_UserData = null;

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
   * Copies the attributes one by one. An attribute whose qualified name is id in any case becomes
   * the node id, with the last one winning if several appear. Null-valued attributes end up
   * skipped through setAttribute.
   */
  public TreeNode(String name, Attributes atts, String text) {

    m_Name = name;
    m_Text = text;

    if (atts == null)
      return;

    for (int i=0; i<atts.getLength(); i++)
      if ("id".equalsIgnoreCase(atts.getQName(i)))
	m_Id = atts.getValue(i);
      else
	setAttribute(atts.getQName(i), atts.getValue(i));
  }

  public TreeNode(String name, Attributes atts) {
    this(name, atts, null);
  }

  /**
   * The parent must be non-null. The node is fully built before appendChild links it as the last
   * child.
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

  public TreeNode(TreeNode parent, String name, Attributes atts, String text) {
    this(name, atts, text);
    parent.appendChild(this);
  }

  public TreeNode(TreeNode parent, String name, Attributes atts) {
    this(name, atts);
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
   * Returns the text of the first match in this subtree, this node included. It returns null both
   * when nothing matches and when the match has no text.
   */
  public String getText(String name, String id) {

    TreeNode		found;

    found = findFirst(name, id);

    if (found != null)
      return found.getText();

    return null;
  }

  /**
   * Pre-order search that returns the first node after current whose name and id match
   * case-insensitively, with null meaning any value. A null current starts matching at this node
   * itself; otherwise current is never returned, and null comes back if current lies outside the
   * subtree. For example, with children B and C both named x, findNext(B, "x", null) returns C.
   */
  public TreeNode findNext(TreeNode current, String name, String id) {
    return findAfter(current, name, id, new boolean[] { current == null });
  }

  /**
   * passed is a one-element array, so meeting current deep in one branch also enables matching in
   * every later sibling branch.
   */
  private TreeNode findAfter(TreeNode current, String name, String id, boolean[] passed) {

    TreeIter		iter;
    TreeNode		res;

    if (this == current)
      passed[0] = true;
    else if (passed[0] &&
	((name == null) || name.equalsIgnoreCase(getName())) &&
	((id == null) || id.equalsIgnoreCase(getId())))
      return this;

    // getChilds creates an empty child list as a side effect, so a search allocates lists on leaf
    // nodes.
    iter = getChilds();
    while ((iter != null) && iter.hasNext()) {
      res = iter.next().findAfter(current, name, id, passed);
      if (res != null)
	return res;
    }

    return null;
  }

  public TreeNode findFirst(String name, String id) {
    return findNext(null, name, id);
  }

  public boolean hasAttribute(String attributeName) {
    return (m_Atts != null) ? (m_Atts.getIndex(attributeName) >= 0) : false;
  }

  public String getAttribute(String attributeName) {
    return (m_Atts != null) ? m_Atts.getValue(attributeName) : null;
  }

  public StringEnumeration getAttributeNames() {
    return (m_Atts != null) ? new StringEnumerationAttsImpl(m_Atts) : null;
  }

  public String setName(String name) {

    String		prev;

    prev = m_Name;
    m_Name = name;
    return prev;
  }

  public String setId(String id) {

    String		prev;

    prev = m_Id;
    m_Id = id;
    return prev;
  }

  public String setText(String text) {

    String		prev;

    prev = m_Text;
    m_Text = text;
    return prev;
  }

  public String delText() {
    return setText(null);
  }

  public String delId() {
    return setId(null);
  }

  /**
   * Returns the previous value. A null value removes the attribute and a null name is ignored. An
   * existing attribute is deleted and re-added, so it moves to the end of the attribute order.
   */
  public synchronized String setAttribute(String attributeName, String attributeValue) {

    String		prev;

    if (attributeValue == null)
      return delAttribute(attributeName);
    if (attributeName == null)
      return null;

    if (m_Atts == null)
      m_Atts = new AttributesImpl();

    prev = delAttribute(attributeName);
    m_Atts.addAttribute("", "", attributeName, "CDATA", attributeValue);

    return prev;
  }

  public synchronized String delAttribute(String attributeName) {

    String		prev;
    int			index;

    if ((m_Atts == null) || (attributeName == null))
      return null;

    prev = getAttribute(attributeName);
    index = m_Atts.getIndex(attributeName);
    if (index >= 0)
      m_Atts.removeAttribute(index);

    return prev;
  }

  public void delAttributes() {
    m_Atts = null;
  }

  public boolean hasParent() {
    return (m_Parent == null) ? false : true;
  }

  public boolean hasChilds() {
    return (m_Childs == null) ? false : !m_Childs.isEmpty();
  }

  public boolean isRoot() {
    return (m_Parent == null);
  }

  public TreeNode getParent() {
    return m_Parent;
  }

  /**
   * Never returns null: an empty child list is created first, and the iterator works on the live
   * list.
   */
  public synchronized TreeIter getChilds() {
    if (m_Childs == null)
      m_Childs = new LinkedList();
    return new TreeIter(this, m_Childs.listIterator());
  }

  public TreeNode getFirstChild() {
    return hasChilds() ? (TreeNode)m_Childs.getFirst() : null;
  }

  public TreeNode getLastChild() {
    return hasChilds() ? (TreeNode)m_Childs.getLast() : null;
  }

  public TreeNode getRoot() {

    TreeNode		cur;

    cur = this;
    while (cur.hasParent())
      cur = cur.getParent();

    return cur;
  }

  /**
   * Ignores null. Only the new node's parent link and this node's list change, so a node still
   * held in another parent's list ends up in both lists.
   */
  public synchronized TreeNode appendChild(TreeNode newNode) {

    if (newNode == null)
      return null;

    if (m_Childs == null)
      m_Childs = new LinkedList();

    newNode.m_Parent = this;
    m_Childs.addLast(newNode);

    return newNode;
  }

  public synchronized TreeNode prependChild(TreeNode newNode) {

    if (newNode == null)
      return null;

    if (m_Childs == null)
      m_Childs = new LinkedList();

    newNode.m_Parent = this;
    m_Childs.addFirst(newNode);

    return newNode;
  }

  /**
   * Returns the removed child with its parent link cleared, or null when there are no children.
   */
  public synchronized TreeNode deleteFirshChild() {

    TreeNode	node;

    if (!hasChilds())
      return null;

    node = (TreeNode)m_Childs.removeFirst();
    if (node != null)
      node.m_Parent = null;

    return node;
  }

  public synchronized TreeNode deleteLastChild() {

    TreeNode	node;

    if (!hasChilds())
      return null;

    node = (TreeNode)m_Childs.removeLast();
    if (node != null)
      node.m_Parent = null;

    return node;
  }

  public boolean hasUserData(String userKey) {
    return (m_UserData != null) ? m_UserData.containsKey(userKey) : false;
  }

  public Object getUserData(String userKey) {
    return (m_UserData != null) ? m_UserData.get(userKey) : null;
  }

  /**
   * Returns the previous value. A null key is ignored and null data removes the entry, since
   * Hashtable cannot store null values.
   */
  public synchronized Object setUserData(String userKey, Object data) {

    Object	prev;

    if (userKey == null)
      return null;

    if (data == null)
      return delUserData(userKey);

    prev = getUserData(userKey);

    if (m_UserData == null)
      m_UserData = new Hashtable();

    m_UserData.put(userKey, data);

    return prev;
  }

  public synchronized Object delUserData(String userKey) {

    Object	prev;

    if (userKey == null)
      return null;

    if (m_UserData == null)
      return null;

    prev = m_UserData.get(userKey);

    m_UserData.remove(userKey);

    return prev;
  }

  /*
   * Output
   */
  private static String escape(String s) {

    // Replaces ampersand, less-than, greater-than and double quote with entities, so a<b&c becomes
    // a&lt;b&amp;c; other characters pass through unchanged.
    StringBuffer	b = new StringBuffer();

    for (int i=0; i<s.length(); i++) {
      char c = s.charAt(i);
      if (c == '&') b.append("&amp;");
      else if (c == '<') b.append("&lt;");
      else if (c == '>') b.append("&gt;");
      else if (c == '"') b.append("&quot;");
      else b.append(c);
    }
    return b.toString();
  }
  /**
   * Writes the id first, then the other attributes, with values escaped. A node with neither text
   * nor children becomes a self-closing tag; otherwise its text comes before its children, so a
   * node a with id 1 and text x renders as <a id="1">x</a>.
   */
  protected static StringBuffer convertToStringBuffer(TreeNode node, StringBuffer buffer) {

    TreeIter		iter;
    String		attName;
    StringEnumeration	e;

    buffer.append('<');
    buffer.append(node.getName());
    if (node.getId() != null) {
      buffer.append(" id=\"");
      buffer.append(escape(node.getId()));
      buffer.append('"');
    }

    e = node.getAttributeNames();
    while ((e != null) && (e.hasMoreElements())) {
      attName = e.nextElement();
      buffer.append(' ');
      buffer.append(attName);
      buffer.append("=\"");
      buffer.append(escape(node.getAttribute(attName)));
      buffer.append('"');
    }

    if ((node.getText() == null) && (!node.hasChilds())) {

      buffer.append("/>");

    } else {

      buffer.append('>');

      if (node.getText() != null)
	buffer.append(escape(node.getText()));

      if (!node.hasChilds()) {

	buffer.append("</");
	buffer.append(node.getName());
	buffer.append(">");

      } else {

	iter = node.getChilds();
	while ((iter != null) && iter.hasNext())
	  buffer = convertToStringBuffer(iter.next(), buffer);

	buffer.append("</");
	buffer.append(node.getName());
	buffer.append(">");
      }
    }

    return buffer;
  }

  /**
   * Indented variant of the rendering above, with no escaping. Every child is preceded by two
   * spaces per level of depth, and every closing tag ends with a newline. A self-closing tag is
   * followed by a newline and the indentation of its own level.
   */
  protected StringBuffer convertToStringBuffer(TreeNode node, StringBuffer buffer, int level) {

    TreeIter		iter;
    String		attName;
    StringEnumeration	e;
    int			i;

    buffer.append('<');
    buffer.append(node.getName());
    if (node.getId() != null) {
      buffer.append(" id=\"");
      buffer.append(node.getId());
      buffer.append('"');
    }

    e = node.getAttributeNames();
    while ((e != null) && (e.hasMoreElements())) {
      attName = e.nextElement();
      buffer.append(' ');
      buffer.append(attName);
      buffer.append("=\"");
      buffer.append(node.getAttribute(attName));
      buffer.append('"');
    }

    if ((node.getText() == null) && (!node.hasChilds())) {

      buffer.append("/>\n");
      for (i=0; i<level; i++)
	buffer.append("  ");

    } else {

      buffer.append('>');

      if (node.getText() != null)
	buffer.append(node.getText());

      if (!node.hasChilds()) {

	buffer.append("</");
	buffer.append(node.getName());
	buffer.append(">\n");

      } else {

	buffer.append('\n');

	iter = node.getChilds();
	while ((iter != null) && iter.hasNext()) {
	  for (i=0; i<level+1; i++)
	    buffer.append("  ");
	  buffer = convertToStringBuffer(iter.next(), buffer, level+1);
	}

	for (i=0; i<level; i++)
	  buffer.append("  ");
	buffer.append("</");
	buffer.append(node.getName());
	buffer.append(">\n");
      }
    }

    return buffer;
  }

  @Override
  public String toString() {
    return convertToStringBuffer(this, new StringBuffer()).toString();
  }

  /**
   * Indented, unescaped form of this subtree, starting at depth 0.
   */
  public String toString2() {
    return convertToStringBuffer(this, new StringBuffer(), 0).toString();
  }
}
