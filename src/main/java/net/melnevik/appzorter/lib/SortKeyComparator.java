package net.melnevik.appzorter.lib;

import java.util.Comparator;

/**
 * Orders list items by their timestamp field, ascending. A null timestamp on the left-hand item
 * throws.
 */
public final class SortKeyComparator implements Comparator {

    public SortKeyComparator() {
    }

    /**
     * Negative when the first item's timestamp is earlier.
     */
    public int compareBySortKey(net.melnevik.appzorter.lib.AppListItem appListItem, net.melnevik.appzorter.lib.AppListItem appListItem1) {
        return appListItem.timestamp.compareTo(appListItem1.timestamp);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareBySortKey((net.melnevik.appzorter.lib.AppListItem) obj, (net.melnevik.appzorter.lib.AppListItem) obj1);
    }
}
