/*
 * Orders AppListItem objects by ascending timestamp, using that field's compareTo; compare simply
 * forwards to compareByTimestamp, so both give the same result.
 */
package net.melnevik.appzorter.lib;

import java.util.Comparator;

public final class TimestampComparator implements Comparator<AppListItem> {

    public TimestampComparator() {
    }

    public int compareByTimestamp(AppListItem appListItem, AppListItem appListItem1) {
        return appListItem.timestamp.compareTo(appListItem1.timestamp);
    }

    @Override
    public int compare(AppListItem appListItem, AppListItem appListItem1) {
        return compareByTimestamp(appListItem, appListItem1);
    }
}
