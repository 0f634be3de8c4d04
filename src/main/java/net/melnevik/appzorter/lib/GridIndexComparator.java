/*
 * Orders AppListItem objects by ascending gridIndex, using that field's own compareTo; compare
 * just forwards to compareByGridIndex, so a sort with this comparator and a direct call agree.
 */
package net.melnevik.appzorter.lib;

import java.util.Comparator;

/**
 * Orders items by their grid index, ascending.
 */
public final class GridIndexComparator implements Comparator<AppListItem> {

    public GridIndexComparator() {
    }

    public int compareByGridIndex(AppListItem appListItem, AppListItem appListItem1) {
        return appListItem.gridIndex.compareTo(appListItem1.gridIndex);
    }

    @Override
    public int compare(AppListItem appListItem, AppListItem appListItem1) {
        return compareByGridIndex(appListItem, appListItem1);
    }
}
