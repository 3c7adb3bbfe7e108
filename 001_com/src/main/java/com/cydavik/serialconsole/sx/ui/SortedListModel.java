package com.cydavik.serialconsole.sx.ui;

import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.AbstractListModel;

/**
 * List model keeping its strings sorted and without repeats.
 */
public class SortedListModel extends AbstractListModel {

    /**
     * Elements must be mutually comparable and not null, else TreeSet's add throws.
     */
    private TreeSet model = new TreeSet();

    public int getSize() {
        return model.size();
    }

    public Object getElementAt(int index) {
        // The set has no index access, so the array is rebuilt in sort order on every call.
        return model.toArray()[index];
    }

    public void add(Object element) {
        // A repeat is dropped and fires no event.
        if (model.add(element)) {
            fireContentsChanged(this, 0, getSize());
        }
    }

    public void addAll(Object[] elements) {
        model.addAll(Arrays.asList(elements));
        fireContentsChanged(this, 0, getSize());
    }

    /** The rows are removed, so a list showing this model loses its selection. */
    public void clear() {
        int size = getSize();
        model.clear();
        if (size > 0)
            fireIntervalRemoved(this, 0, size - 1);
    }

    public boolean removeElement(Object element) {
        boolean removed = model.remove(element);
        if (removed) {
            fireContentsChanged(this, 0, getSize());
        }
        return removed;
    }
}
