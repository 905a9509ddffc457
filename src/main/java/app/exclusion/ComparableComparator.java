/*
 * Raw Comparator over natural ordering: compare casts both arguments to Comparable and calls
 * compareTo, so any other argument type throws ClassCastException.
 */
package app.exclusion;

import java.util.Comparator;

class ComparableComparator implements Comparator {
    public int compareComparables(Comparable first, Comparable second) {
        return first.compareTo(second);
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareComparables((Comparable) first, (Comparable) second);
    }
}
