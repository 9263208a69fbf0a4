/*
 * Iterates an ArrayBackedSortedMap's entries by walking its sorted entry list by index and then
 * continuing into the overflow map's entry iterator. Removal deletes from whichever part the last
 * returned entry came from.
 */
package unnamed;

import java.util.Iterator;

public final class EntryIterator implements java.util.Iterator {

    public int index;
    public boolean canRemove;
    public Iterator overflowIterator;
    public final ArrayBackedSortedMap owner;

    public EntryIterator(ArrayBackedSortedMap owner, EntryIteratorTag tag) {
        this.owner = owner;
        // index holds the position of the last returned entry, so -1 means none has been returned
        // yet.
        this.index = -1;
    }

    public final Iterator getOverflowIterator() {
        // The overflow iterator is created lazily and then reused, so iteration continues where it
        // left off.
        if (this.overflowIterator == null) {
            this.overflowIterator = ArrayBackedSortedMap.overflowMap(this.owner).entrySet().iterator();
        }
        return this.overflowIterator;
    }

    @Override
    public final boolean hasNext() {
        if (this.index + 1 < ArrayBackedSortedMap.entryList(this.owner).size()) {
            return true;
        }
        if (ArrayBackedSortedMap.overflowMap(this.owner).isEmpty()) {
            return false;
        }
        return getOverflowIterator().hasNext();
    }

    @Override
    public final Object next() {
        this.canRemove = true;
        return ++this.index < ArrayBackedSortedMap.entryList(this.owner).size() ? (java.util.Map.Entry) ArrayBackedSortedMap.entryList(this.owner).get(this.index) : (java.util.Map.Entry) getOverflowIterator().next();
    }

    @Override
    public final void remove() {
        if (!this.canRemove) {
            throw new IllegalStateException("remove() was called before next()");
        }
        this.canRemove = false;
        ArrayBackedSortedMap.checkMutable(this.owner);
        // An index inside the list means the last entry came from the list; otherwise it came from
        // the overflow iterator.
        if (this.index < ArrayBackedSortedMap.entryList(this.owner).size()) {
            // Decrementing after removal makes the next call to next return the entry that shifted
            // into the removed slot. For example, removing at 2 leaves index 1, so next returns
            // the new entry 2.
            ArrayBackedSortedMap.removeEntryAt(this.owner, this.index--);
            return;
        }
        getOverflowIterator().remove();
    }

}
