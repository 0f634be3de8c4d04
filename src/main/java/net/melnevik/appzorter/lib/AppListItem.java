package net.melnevik.appzorter.lib;

import java.text.Collator;

/**
 * Representation of an item in the app list in arrangement.
 *
 */
public class AppListItem {
	/**
	 * Shared by every item; it stays null until setCollator is called.
	 */
	static Collator collator;
	
	final String label;
	final Integer position;
	final Integer group;
	final Integer folder;
	final Boolean system;
	final Long timestamp;
	
	/**
	 * Initialize to null value.
	 */
	public AppListItem() {
		// The null label becomes an empty string and the timestamp becomes 0.
		this(null, null, null, null, false);
	}
	
	/**
	 * Initialize instance variables.
	 * @param pos : Original position value for this item.
	 * @param grp : Sort group.
	 * @param lbl : Item title.
	 * @param fld : Folder position.
	 * @param timestamp : Timestamp, kept only for non-system items.
	 * @param sys : Whether we should count this item as a system item.
	 */
	public AppListItem(Integer pos, Integer grp, String lbl, Integer fld, Long timestamp, boolean sys) {
		position = pos;
		group = grp;
		folder = fld;
		
		// The label is never null, so it can be compared without null checks.
		if (lbl != null) label = lbl;
		else label = new String();
		
		system = sys;
		
		// System items, and items without a timestamp, always store 0, so they never differ by
		// date.
		if (!sys && timestamp != null) this.timestamp = timestamp;
		else this.timestamp = 0L;
	}
	
	/**
	 * Constructor variant that doesn't require timestamp value.
	 * @param pos : Original position value for this item.
	 * @param grp : Sort group.
	 * @param lbl : Item title.
	 * @param fld : Folder position.
	 * @param sys : Whether we should count this item as a system item.
	 */
	public AppListItem(Integer pos, Integer grp, String lbl, Integer fld, boolean sys) {
		this(pos, grp, lbl, fld, 0L, sys);
	}
	
	/**
	 * Sets locale-sensitive collator object.
	 * @param item : Collator object.
	 */
	public static final void setCollator(Collator item) {
		// Replaces the collator for all items at once.
		collator = item;
	}
	
	/**
	 * @return	table position for the item.
	 */
	public Integer getPosition() {
		return position;
	}
	
	/**
	 * @return	sorting group for the item.
	 */
	public Integer getGroup() {
		return group;
	}
	
	/**
	 * @return	whether item is marked as a system item.
	 */
	public boolean isSystem() {
		return system;
	}
}
