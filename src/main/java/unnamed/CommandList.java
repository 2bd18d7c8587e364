package unnamed;

import java.util.Vector;

/**
 * Growable list of objects; safe to change from one thread while another takes a snapshot.
 */
public class CommandList {

    private final Vector items;

    public CommandList() {
        // Room for 10 at first; increment 0 doubles the capacity on growth.
        this(10, 0);
    }

    public CommandList(int capacity) {
        this(capacity, 0);
    }

    /**
     * An increment of 0 doubles the capacity when the list grows.
     */
    public CommandList(int capacity, int increment) {
        items = new Vector(capacity, increment);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized boolean contains(Object o) {
        return items.contains(o);
    }

    public synchronized int indexOf(Object o) {
        return items.indexOf(o);
    }

    public synchronized void add(Object o) {
        items.addElement(o);
    }

    public synchronized void insert(int index, Object o) {
        items.insertElementAt(o, index);
    }

    public synchronized void remove(Object o) {
        items.removeElement(o);
    }

    public synchronized void removeAt(int index) {
        items.removeElementAt(index);
    }

    public synchronized void clear() {
        items.removeAllElements();
    }

    /**
     * A snapshot of the list.
     */
    public synchronized Object[] toArray() {
        // The lock is held over both the sizing and the copy, so the array is exactly full even
        // while another thread adds.
        return toArray(new Object[items.size()]);
    }

    /**
     * Copies the list into the array, which must hold it, and returns the array.
     */
    public synchronized Object[] toArray(Object[] array) {
        // copyInto throws when the array is shorter than the list; a longer array keeps its
        // elements past the list's size.
        items.copyInto(array);
        return array;
    }
}
