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
	final Integer id;
	final Integer folderId;
	final Integer gridIndex;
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
	 * @param id : Row id of this item in the launcher's table.
	 * @param folderId : Id of the folder holding this item, or null at the top level.
	 * @param lbl : Item title.
	 * @param gridIndex : Position in the grid, page by page.
	 * @param timestamp : Timestamp, kept only for non-system items.
	 * @param sys : Whether we should count this item as a system item.
	 */
	public AppListItem(Integer id, Integer folderId, String lbl, Integer gridIndex, Long timestamp, boolean sys) {
		this.id = id;
		this.folderId = folderId;
		this.gridIndex = gridIndex;
		
		// The label is never null, so it can be compared without null checks.
		if (lbl != null) label = lbl;
		else label = "";
		
		system = sys;
		
		// System items, and items without a timestamp, always store 0, so they never differ by
		// date.
		if (!sys && timestamp != null) this.timestamp = timestamp;
		else this.timestamp = 0L;
	}
	
	/**
	 * Constructor variant that doesn't require timestamp value.
	 * @param id : Row id of this item in the launcher's table.
	 * @param folderId : Id of the folder holding this item, or null at the top level.
	 * @param lbl : Item title.
	 * @param gridIndex : Position in the grid, page by page.
	 * @param sys : Whether we should count this item as a system item.
	 */
	public AppListItem(Integer id, Integer folderId, String lbl, Integer gridIndex, boolean sys) {
		this(id, folderId, lbl, gridIndex, 0L, sys);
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
	 * @return	row id of the item in the launcher's table.
	 */
	public Integer getId() {
		return id;
	}
	
	/**
	 * @return	id of the folder holding the item.
	 */
	public Integer getFolderId() {
		return folderId;
	}
	
	/**
	 * @return	whether item is marked as a system item.
	 */
	public boolean isSystem() {
		return system;
	}
}
