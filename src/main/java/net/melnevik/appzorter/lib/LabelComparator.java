package net.melnevik.appzorter.lib;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders items by label using a locale-aware Collator shared through AppListItem.
 */
public final class LabelComparator implements Comparator {

    /**
     * The collator is created lazily, once, for the default locale and reused by every later
     * instance.
     */
    public LabelComparator() {
        if (net.melnevik.appzorter.lib.AppListItem.collator == null) {
            net.melnevik.appzorter.lib.AppListItem.collator = Collator.getInstance();
        }
    }

    public int compareByLabel(net.melnevik.appzorter.lib.AppListItem appListItem, net.melnevik.appzorter.lib.AppListItem appListItem1) {
        // Locale rules apply here, so accents and case may sort differently than with
        // String.compareTo.
        return net.melnevik.appzorter.lib.AppListItem.collator.compare(appListItem.label, appListItem1.label);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByLabel(
                (net.melnevik.appzorter.lib.AppListItem) obj, (net.melnevik.appzorter.lib.AppListItem) obj1);
    }
}
