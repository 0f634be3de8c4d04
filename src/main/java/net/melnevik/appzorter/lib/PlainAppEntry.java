package net.melnevik.appzorter.lib;

/**
 * Concrete item type that adds nothing to AppListItem.
 */
public final class PlainAppEntry extends AppListItem {
}
