package net.melnevik.appzorter.lib;

/**
 * Placeholder item that starts a new page; it adds nothing to AppListItem.
 */
public final class PageBreakItem extends AppListItem {
}
