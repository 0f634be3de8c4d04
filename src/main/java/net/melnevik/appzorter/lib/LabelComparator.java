/*
 * Orders AppListItems by label using a Collator, so the ordering follows the locale instead of raw
 * character codes.
 */
package net.melnevik.appzorter.lib;

import java.text.Collator;
import java.util.Comparator;

public final class LabelComparator implements Comparator<AppListItem> {

    /**
     * The first instance creates the Collator for the default locale and stores it in
     * AppListItem's static field. Later instances reuse it.
     */
    public LabelComparator() {
        if (AppListItem.collator == null) {
            AppListItem.collator = Collator.getInstance();
        }
    }

    public int compareByLabel(AppListItem appListItem, AppListItem appListItem1) {
        return AppListItem.collator.compare(appListItem.label, appListItem1.label);
    }

    @Override
    public int compare(AppListItem appListItem, AppListItem appListItem1) {
        return compareByLabel(appListItem, appListItem1);
    }
}
