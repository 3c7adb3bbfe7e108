/*
 * Wraps a ListIterator over a parent TreeNode's children. It remembers the node last returned by
 * next or prev so that get, remove and set act on it. It also keeps each child's m_Parent link in
 * step as nodes are replaced, added or removed.
 */
package com.cydavik.protocol.util;

import java.util.ListIterator;

public class TreeIter {
    protected ListIterator m_Iterator = null;
    protected TreeNode m_Node = null;
    protected TreeNode m_Parent = null;
    
    public TreeIter(TreeNode parent, ListIterator iter) {
        m_Parent = parent;
        m_Iterator = iter;
    }
    
    public boolean hasNext() {
        return m_Iterator.hasNext();
    }

    public boolean hasPrev() {
        return m_Iterator.hasPrevious();
    }

    public boolean isFirst() {
        return !hasPrev();
    }

    public boolean isLast() {
        return !hasNext();
    }

    public TreeNode next() {
        m_Node = (TreeNode)m_Iterator.next();
        return m_Node;
    }

    public TreeNode prev() {
        m_Node = (TreeNode)m_Iterator.previous();
        return m_Node;
    }

    public TreeNode get() { 
        return m_Node;
    }
    
    public TreeNode remove() {
        m_Iterator.remove();
        if (m_Node != null) {
        	m_Node.m_Parent = null;
        }
        return m_Node;
    }

    /**
     * Returns the replaced node with its parent link cleared. m_Node still points at that old
     * node, so a later get returns it rather than newNode.
     */
    public TreeNode set(TreeNode newNode) {
        newNode.m_Parent = m_Parent;
        m_Iterator.set(newNode);
        m_Node.m_Parent = null;
        return m_Node;
    }

    public void add(TreeNode newNode) {
        newNode.m_Parent = m_Parent;
        m_Iterator.add(newNode);
    }

}
