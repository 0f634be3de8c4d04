package net.melnevik.appzorter.lib;

import java.util.Comparator;

/**
 * Orders items by their folder field with natural String order, despite the class name.
 */
public final class PackageNameComparator implements Comparator {

    public PackageNameComparator() {
    }

    /**
     * Case-sensitive comparison, so "Z" sorts before "a".
     */
    public int compareByPackageName(net.melnevik.appzorter.lib.AppListItem appListItem, net.melnevik.appzorter.lib.AppListItem appListItem1) {
        return appListItem.folder.compareTo(appListItem1.folder);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByPackageName(
                (net.melnevik.appzorter.lib.AppListItem) obj, (net.melnevik.appzorter.lib.AppListItem) obj1);
    }
}
