/*
 * Wraps a ListIterator over a TreeNode's child list and keeps parent links in step with the list.
 * next and prev record the node they return, and get, remove and set then act on it. add and set
 * give the new node this iterator's parent, while remove and set clear the parent of the node
 * taken out.
 */
package com.cydavik.protocol.util;

import java.util.ListIterator;

public class TreeIter {
    protected ListIterator m_Iterator = null;
    protected TreeNode m_Node = null;
    protected TreeNode m_Parent = null;

    public TreeIter(TreeNode parent, ListIterator it) {
        m_Parent = parent;
        m_Iterator = it;
    }

    public boolean hasNext() {
        return m_Iterator.hasNext();
    }

    public boolean hasPrev() {
        return m_Iterator.hasPrevious();
    }

    public boolean isFirst() {
        return ! hasPrev();
    }

    public boolean isLast() {
        return ! hasNext();
    }

    public TreeNode next() {
        m_Node = (TreeNode) m_Iterator.next();
        return m_Node;
    }

    public TreeNode prev() {
        m_Node = (TreeNode) m_Iterator.previous();
        return m_Node;
    }

    public TreeNode get() {
        return m_Node;
    }

    /**
     * After removal the detached node is still returned by get until next or prev is called again.
     */
    public TreeNode remove() {
        m_Iterator.remove();
        if(m_Node != null) m_Node.m_Parent = null;
        return m_Node;
    }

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
