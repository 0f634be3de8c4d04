/*
 * Detects which of several known table layouts a launcher's content provider exposes, loads the
 * launcher's drawer rows into item lists, and writes back new page and cell positions. The
 * constructor picks a schema by comparing column names. After that, a cycle of reloadPackageInfo,
 * loadLayout and writeLayout follows. reloadPackageInfo fills the label, flag and time maps.
 * loadLayout consumes the label map while splitting rows into system, other, folder and member
 * lists, and marks rows with no label as stale. writeLayout either clears the table, or orders the
 * lists, renumbers them and deletes the stale rows. The provider client is shared state:
 * loadLayout acquires it if needed, and each write path releases it when done.
 */
package net.melnevik.appzorter.lib;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseIntArray;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melnevik.appzorter.lib.apps.AppEntry;
import net.melnevik.appzorter.lib.apps.AppLoader;
import net.melnevik.appzorter.lib.errors.NetworkException;
import net.melnevik.appzorter.lib.errors.ParseException;
import net.melnevik.appzorter.lib.errors.StorageException;
import net.melnevik.appzorter.lib.errors.ValidationException;

/**
 * Reads and rewrites the app drawer order of supported launchers through
 * their content providers.
 */
public final class LauncherLayout {

	/**
	 * Content provider Uris of the supported launchers, by package name. This
	 * is initialized in a static block below.
	 */
	public static final Map<String, Uri> launcherUris;
	
	/**
	 * Column layouts of the app tables of the supported launchers. Each entry
	 * is initialized in a static block below.
	 */
	private static final EnumMap appsSchema;
	private static final EnumMap appsTitleSchema;
	private static final EnumMap foldersSchema;
	private static final EnumMap menuItemSchema;
	private static final EnumMap menuItemSortSchema;
	private static final EnumMap menuItemPageSchema;
	private static final EnumMap menuItemsSchema;
	private static final EnumMap appOrderSchema;

	/**
	 * A list of known database schemas for various launchers that will work
	 * with this tool. This is initialized in a static block below.
	 */
	private static final List knownSchemas;

	static {
		/**
		 * Initialize all of the Uri paths for each supported launcher.
		 */
		Map<String, Uri> uris = new HashMap<String, Uri>();
		// Keys are matched exactly against the package name given to the constructor; each value
		// is a provider root, and the table name from the schema is appended to it for every
		// query.
		uris.put("com.sec.android.app.twlauncher", Uri.parse("content://com.sec.android.app.twlauncher.settings"));
		uris.put("com.android.launcher", Uri.parse("content://com.android.launcher2.settings"));
		uris.put("com.sec.android.app.launcher", Uri.parse("content://com.sec.android.app.launcher.settings"));
		uris.put("samsung.tw4.nextgen", Uri.parse("content://samsung.tw4.nextgen"));
		uris.put("com.sec.android.smando.launcher", Uri.parse("content://com.sec.android.smando.launcher.settings"));
		launcherUris = uris;
		
		/**
		 * apps table
		 */
		appsSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		// FEATURES is a bit set read with masks in this class: 4 means rows are placed by a single
		// cell index with no page column, and 2 means provider observers are notified after a
		// write; 0 sets neither.
		appsSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(0));
		appsSchema.put(ProviderContract.TABLE, "apps");
		appsSchema.put(ProviderContract.COLUMNS, new String[] { "_id",
				"componentname", "top_number", "page_number", "cell_number" });
		// Selection and order strings are passed verbatim to the provider query as where clause
		// and sort order; only rows matching MAIN_SELECTION become top-level items.
		appsSchema.put(ProviderContract.MAIN_SELECTION, "top_number=65535");
		appsSchema.put(ProviderContract.MAIN_ORDER, "page_number, cell_number");
		appsSchema.put(ProviderContract.COLUMN_ID, "_id");
		appsSchema.put(ProviderContract.COLUMN_PAGE, "page_number");
		appsSchema.put(ProviderContract.COLUMN_CELL, "cell_number");
		appsSchema.put(ProviderContract.COLUMN_COMPONENT, "componentname");
		
		/**
		 * apps table with a title column
		 */
		appsTitleSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		// Value 2 turns on the change notification after arrangeItems writes.
		appsTitleSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(2));
		appsTitleSchema.put(ProviderContract.TABLE, "apps");
		// The detected column set must equal this one exactly, so the extra title column is what
		// tells this schema apart from appsSchema.
		appsTitleSchema.put(ProviderContract.COLUMNS, new String[] { "_id",
				"componentname", "top_number", "page_number", "cell_number",
				"title" });
		appsTitleSchema.put(ProviderContract.MAIN_SELECTION, "top_number=65535");
		appsTitleSchema
				.put(ProviderContract.MAIN_ORDER, "page_number, cell_number");
		appsTitleSchema.put(ProviderContract.COLUMN_ID, "_id");
		appsTitleSchema.put(ProviderContract.COLUMN_PAGE, "page_number");
		appsTitleSchema.put(ProviderContract.COLUMN_CELL, "cell_number");
		appsTitleSchema.put(ProviderContract.COLUMN_COMPONENT, "componentname");
		
		/**
		 * apps table with folders
		 */
		foldersSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		// Value 3 includes bit 2, so writes are followed by a change notification; bit 4 is clear,
		// so both page and cell are written.
		foldersSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(3));
		foldersSchema.put(ProviderContract.TABLE, "apps");
		foldersSchema.put(ProviderContract.COLUMNS, new String[] {
				"_id", "componentname", "top_number", "page_number", "cell_number",
				"title", "parent_id" });
		// Top-level rows need parent_id -1 and a component; component-less rows are loaded
		// separately as folders, and rows with another parent_id as folder members.
		foldersSchema.put(ProviderContract.MAIN_SELECTION,
				"top_number=65535 AND parent_id=-1 and componentname IS NOT NULL");
		foldersSchema
				.put(ProviderContract.MAIN_ORDER, "page_number, cell_number");
		foldersSchema.put(ProviderContract.FOLDERS_SELECTION,
				"componentname IS NULL");
		foldersSchema.put(ProviderContract.FOLDERS_ORDER,
				"page_number, cell_number");
		foldersSchema.put(ProviderContract.MEMBERS_SELECTION,
				"parent_id<>-1");
		foldersSchema.put(ProviderContract.MEMBERS_ORDER, "cell_number");
		foldersSchema.put(ProviderContract.COLUMN_ID, "_id");
		foldersSchema.put(ProviderContract.COLUMN_PAGE, "page_number");
		foldersSchema.put(ProviderContract.COLUMN_CELL, "cell_number");
		foldersSchema.put(ProviderContract.COLUMN_COMPONENT, "componentname");
		foldersSchema.put(ProviderContract.COLUMN_PARENT, "parent_id");
		// Member positions inside a folder are stored in the same cell_number column used for
		// top-level cells.
		foldersSchema.put(ProviderContract.COLUMN_PARENT_POS,
				"cell_number");
		foldersSchema.put(ProviderContract.COLUMN_TITLE, "title");
		
		/**
		 * menu_item table
		 */
		menuItemSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		menuItemSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(1));
		menuItemSchema.put(ProviderContract.TABLE, "menu_item");
		menuItemSchema.put(ProviderContract.COLUMNS, new String[] { "_id",
				"parent_id", "page_number", "cell_number", "component_name",
				"title" });
		// Top-level app rows with page_number -1 match none of the three selections, so loadLayout
		// never loads them and arrangeItems leaves them as they are.
		menuItemSchema.put(ProviderContract.MAIN_SELECTION,
				"parent_id=-1 AND page_number<>-1 AND component_name IS NOT NULL");
		menuItemSchema.put(ProviderContract.MAIN_ORDER,
				"page_number, cell_number");
		menuItemSchema.put(ProviderContract.FOLDERS_SELECTION,
				"component_name IS NULL");
		menuItemSchema.put(ProviderContract.FOLDERS_ORDER,
				"page_number, cell_number");
		menuItemSchema.put(ProviderContract.MEMBERS_SELECTION,
				"parent_id<>-1");
		menuItemSchema.put(ProviderContract.MEMBERS_ORDER, "cell_number");
		menuItemSchema.put(ProviderContract.COLUMN_ID, "_id");
		menuItemSchema.put(ProviderContract.COLUMN_PAGE, "page_number");
		menuItemSchema.put(ProviderContract.COLUMN_CELL, "cell_number");
		menuItemSchema.put(ProviderContract.COLUMN_COMPONENT, "component_name");
		menuItemSchema.put(ProviderContract.COLUMN_PARENT, "parent_id");
		menuItemSchema.put(ProviderContract.COLUMN_PARENT_POS,
				"cell_number");
		menuItemSchema.put(ProviderContract.COLUMN_TITLE, "title");
		
		/**
		 * menu_item table with sort columns
		 */
		menuItemSortSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		menuItemSortSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(1));
		menuItemSortSchema.put(ProviderContract.TABLE, "menu_item");
		menuItemSortSchema.put(ProviderContract.COLUMNS, new String[] { "_id",
				"parent_id", "page_number", "cell_number", "component_name",
				"title", "default_sort", "create_time" });
		menuItemSortSchema.put(ProviderContract.MAIN_SELECTION,
				"parent_id=-1 AND page_number<>-1 AND component_name IS NOT NULL");
		menuItemSortSchema.put(ProviderContract.MAIN_ORDER,
				"page_number, cell_number");
		menuItemSortSchema.put(ProviderContract.FOLDERS_SELECTION,
				"component_name IS NULL");
		menuItemSortSchema.put(ProviderContract.FOLDERS_ORDER,
				"page_number, cell_number");
		menuItemSortSchema.put(ProviderContract.MEMBERS_SELECTION,
				"parent_id<>-1");
		menuItemSortSchema.put(ProviderContract.MEMBERS_ORDER, "cell_number");
		menuItemSortSchema.put(ProviderContract.COLUMN_ID, "_id");
		menuItemSortSchema.put(ProviderContract.COLUMN_PAGE, "page_number");
		menuItemSortSchema.put(ProviderContract.COLUMN_CELL, "cell_number");
		menuItemSortSchema
				.put(ProviderContract.COLUMN_COMPONENT, "component_name");
		menuItemSortSchema.put(ProviderContract.COLUMN_PARENT, "parent_id");
		menuItemSortSchema.put(ProviderContract.COLUMN_PARENT_POS,
				"cell_number");
		menuItemSortSchema.put(ProviderContract.COLUMN_TITLE, "title");
		
		/**
		 * menu_item table with page and cell columns
		 */
		menuItemPageSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		menuItemPageSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(1));
		menuItemPageSchema.put(ProviderContract.TABLE, "menu_item");
		// The column names page and cell, instead of page_number and cell_number, are what
		// separate this schema from menuItemSortSchema in the column comparison.
		menuItemPageSchema.put(ProviderContract.COLUMNS, new String[] { "_id",
				"parent_id", "page", "cell", "component_name", "title",
				"default_sort", "create_time" });
		menuItemPageSchema.put(ProviderContract.MAIN_SELECTION,
				"parent_id=-1 AND page<>-1 AND component_name IS NOT NULL");
		menuItemPageSchema.put(ProviderContract.MAIN_ORDER, "page, cell");
		menuItemPageSchema.put(ProviderContract.FOLDERS_SELECTION,
				"component_name IS NULL");
		menuItemPageSchema.put(ProviderContract.FOLDERS_ORDER, "page, cell");
		menuItemPageSchema.put(ProviderContract.MEMBERS_SELECTION,
				"parent_id<>-1");
		menuItemPageSchema.put(ProviderContract.MEMBERS_ORDER, "cell");
		menuItemPageSchema.put(ProviderContract.COLUMN_ID, "_id");
		menuItemPageSchema.put(ProviderContract.COLUMN_PAGE, "page");
		menuItemPageSchema.put(ProviderContract.COLUMN_CELL, "cell");
		menuItemPageSchema.put(ProviderContract.COLUMN_COMPONENT,
				"component_name");
		menuItemPageSchema.put(ProviderContract.COLUMN_PARENT, "parent_id");
		menuItemPageSchema.put(ProviderContract.COLUMN_PARENT_POS,
				"cell");
		menuItemPageSchema.put(ProviderContract.COLUMN_TITLE, "title");
		
		/**
		 * menuitems table
		 */
		menuItemsSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		menuItemsSchema.put(ProviderContract.TABLE, "menuitems");
		// Value 5 includes bit 4, so this table is handled as cells only: it has no COLUMN_PAGE
		// entry, and loadLayout and arrangeItems never read or write a page column for it.
		menuItemsSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(5));
		menuItemsSchema.put(ProviderContract.COLUMNS, new String[] { "_id",
				"title", "component_name", "menu_index", "last_accessed_time",
				"parent_id", "parent_position", "access_count" });
		// No page filter is possible here, since this table has no page column.
		menuItemsSchema.put(ProviderContract.MAIN_SELECTION,
				"parent_id=-1 AND component_name IS NOT NULL");
		menuItemsSchema.put(ProviderContract.MAIN_ORDER, "menu_index");
		menuItemsSchema.put(ProviderContract.FOLDERS_SELECTION,
				"component_name IS NULL");
		menuItemsSchema.put(ProviderContract.FOLDERS_ORDER, "menu_index");
		menuItemsSchema.put(ProviderContract.MEMBERS_SELECTION,
				"parent_id<>-1");
		menuItemsSchema.put(ProviderContract.MEMBERS_ORDER,
				"parent_position");
		menuItemsSchema.put(ProviderContract.COLUMN_ID, "_id");
		menuItemsSchema.put(ProviderContract.COLUMN_CELL, "menu_index");
		menuItemsSchema.put(ProviderContract.COLUMN_COMPONENT, "component_name");
		menuItemsSchema.put(ProviderContract.COLUMN_PARENT, "parent_id");
		menuItemsSchema.put(ProviderContract.COLUMN_PARENT_POS,
				"parent_position");
		menuItemsSchema.put(ProviderContract.COLUMN_TITLE, "title");
		
		/**
		 * appOrder table
		 */
		appOrderSchema = new EnumMap<ProviderContract, String>(
				ProviderContract.class);
		appOrderSchema.put(ProviderContract.TABLE,
				"appOrder");
		appOrderSchema.put(ProviderContract.FEATURES,
				Integer.valueOf(1));
		appOrderSchema.put(ProviderContract.COLUMNS, new String[] { "_id", "folderId",
				"screen", "cell", "hidden", "title", "componentName" });
		// Rows with hidden other than 0 are not loaded, so arrangeItems neither moves nor deletes
		// them.
		appOrderSchema.put(ProviderContract.MAIN_SELECTION,
				"folderId=-1 AND componentName IS NOT NULL AND hidden=0");
		appOrderSchema.put(ProviderContract.MAIN_ORDER, "screen, cell");
		appOrderSchema.put(ProviderContract.FOLDERS_SELECTION,
				"componentName IS NULL");
		appOrderSchema.put(ProviderContract.FOLDERS_ORDER, "screen, cell");
		appOrderSchema.put(ProviderContract.MEMBERS_SELECTION,
				"folderId<>-1");
		// Member positions for this table are written to the screen column, as COLUMN_PARENT_POS
		// below also says.
		appOrderSchema.put(ProviderContract.MEMBERS_ORDER, "screen");
		appOrderSchema.put(ProviderContract.COLUMN_ID, "_id");
		appOrderSchema.put(ProviderContract.COLUMN_CELL, "cell");
		appOrderSchema.put(ProviderContract.COLUMN_PAGE, "screen");
		appOrderSchema.put(ProviderContract.COLUMN_COMPONENT, "componentName");
		appOrderSchema.put(ProviderContract.COLUMN_PARENT, "folderId");
		appOrderSchema.put(ProviderContract.COLUMN_PARENT_POS, "screen");
		appOrderSchema.put(ProviderContract.COLUMN_TITLE, "title");

		/**
		 * The schemas are tried in this order when detecting the launcher's
		 * table; the first one whose columns match exactly is used.
		 */
		knownSchemas = new ArrayList();
		knownSchemas.add(menuItemSortSchema);
		knownSchemas.add(menuItemSchema);
		knownSchemas.add(menuItemPageSchema);
		knownSchemas.add(foldersSchema);
		knownSchemas.add(appOrderSchema);
		knownSchemas.add(appsTitleSchema);
		knownSchemas.add(appsSchema);
		knownSchemas.add(menuItemsSchema);
	}

	private static final String className = LauncherLayout.class.getName();
	private final Context context;
	private final ContentResolver resolver;
	private final String packageName;
	private final Uri providerUri;
	private ContentProviderClient client;
	/**
	 * Maps column name to cursor index and is filled once from the detection query; loadLayout
	 * looks indexes up here rather than on its own cursors, relying on each all-column query
	 * returning the same columns in the same order.
	 */
	private Map<String, Integer> columnIndexes = new HashMap<String, Integer>();
	/**
	 * Holds the top-level non-system apps after loadLayout; arrangeItems adds the other lists into
	 * it, and its final order is what gets renumbered.
	 */
	private List<AppListItem> orderedItems = new ArrayList<AppListItem>();
	private List<AppListItem> folderItems = new ArrayList<AppListItem>();
	/**
	 * Top-level apps whose system flag is true.
	 */
	private List<AppListItem> appItems = new ArrayList<AppListItem>();
	private List<AppListItem> memberItems = new ArrayList<AppListItem>();
	/**
	 * Row ids whose component had no label left in labels at load time; arrangeItems deletes each
	 * of them.
	 */
	private List<Integer> staleIds = new ArrayList<Integer>();
	/**
	 * Maps folder id to the next free position inside that folder; loadLayout sets it to 0 for
	 * each loaded folder and arrangeItems advances it as members are written. A folder id with no
	 * entry also yields 0 from SparseIntArray.get.
	 */
	private SparseIntArray nextCellByFolder = new SparseIntArray();
	/**
	 * The detected schema; entries are read with casts, FEATURES as Integer, COLUMNS as String[]
	 * and all others as String, and a key the schema lacks yields null.
	 */
	private EnumMap schema = null;

	private List<AppEntry> packageInfos;
	/**
	 * Used both to combine page and cell into one index at load time and to wrap to a new page
	 * while renumbering.
	 */
	private int cellsPerPage;
	/**
	 * Keyed by component; loadLayout removes entries as it matches rows, so a second row for the
	 * same component finds no label and is marked stale.
	 */
	private Map<ComponentName, String> labels = new HashMap<ComponentName, String>();
	private Map<ComponentName, Boolean> systemFlags = new HashMap<ComponentName, Boolean>();
	private Map<ComponentName, Long> timestamps = new HashMap<ComponentName, Long>();
	
	/**
	 * Create a {@link net.melnevik.appzorter.lib.LauncherLayout} for a
	 * specific supported launcher.
	 * 
	 * @param context
	 *            The context to use when looking up the launcher.
	 * @param packageName
	 *            The package name of the supported launcher, one of the keys
	 *            of {@link #launcherUris}.
	 * @param cellsPerPage
	 *            The number of cells in the application grid. This is: columns
	 *            &times; rows (per page).
	 * @throws StorageException
	 *             The specified package name is not supported, or no known
	 *             schema matches the launcher's table.
	 */
	public LauncherLayout(Context context, String packageName, int cellsPerPage)
			throws StorageException {
		this.context = context;
		this.cellsPerPage = cellsPerPage;
		resolver = this.context.getContentResolver();
		// A null or unlisted package name fails before any provider is contacted, so there is no
		// client to release yet.
		if (packageName != null && launcherUris.containsKey(packageName)) {
			this.packageName = packageName;
		} else {
			throw new StorageException();
		}
		providerUri = launcherUris.get(packageName);
		// After a successful detection the client stays held and is used by loadLayout.
		client = resolver.acquireContentProviderClient(providerUri);
		try {
			// Each schema is probed with an all-column query of its table; any failure, including
			// a missing table or a null client or cursor, is caught below and the next schema is
			// tried.
			for (Object eo : knownSchemas) {
				EnumMap<ProviderContract, Object> mapSchema = (EnumMap<ProviderContract, Object>) eo;
				Uri uri = null;
				Cursor c = null;
				try {
					uri = Uri.withAppendedPath(providerUri,
							(String) mapSchema.get(ProviderContract.TABLE));
					c = client.query(uri, null, null, null, null);
					List<String> columnNames = Arrays.asList(c.getColumnNames());
					List<String> compareNames = Arrays
							.asList((String[]) mapSchema
									.get(ProviderContract.COLUMNS));
					// Mutual containsAll compares the column sets while ignoring order, so a table
					// with one extra or one missing column rejects the schema.
					if ((columnNames.containsAll(compareNames) && compareNames
							.containsAll(columnNames))) {
						schema = mapSchema;
						for (String name : c.getColumnNames()) {
							columnIndexes.put(name, c.getColumnIndex(name));
						}
						c.close();
						break;
					} else {
						// A mismatch is thrown only to reach the catch below, which closes the
						// cursor before the loop moves on.
						throw new Exception();
					}
				} catch (Exception e) {
					if (c != null) {
						c.close();
					}
					// Clears a schema set just before a failure, so a half-detected schema is
					// never kept.
					if (schema != null) {
						schema = null;
					}
				}
			}
			// No schema matched; this exception is caught by the outer handler and wrapped again.
			if (schema == null) {
				throw new StorageException();
			}
		} catch (Exception e) {
			// The client is released on every failure path, so a caller that catches the exception
			// has nothing left to release.
			release();
			throw new StorageException(e);
		}
	}

	/**
	 * Writes the new positions of the loaded items to the provider and deletes
	 * the rows of apps that are no longer installed.
	 */
	private void arrangeItems(int itemOrdering, int arrangeBy) throws ValidationException {
		// Expects loadLayout to have run with the client still held; because the finally block
		// releases the client, any provider call in a second call made without another loadLayout
		// fails on a null client and surfaces as ValidationException.
		try {
			// One ContentValues is reused for every update, with its keys overwritten row by row.
			ContentValues values = new ContentValues();
			// With feature bit 4 set, items are positioned by cell only
			boolean cellsOnly = (((Integer) schema
					.get(ProviderContract.FEATURES) & 4) == 4);

			// Only 0 and 1 rearrange; any other value leaves orderedItems in load order, so just
			// the top-level non-system apps are renumbered.
			switch (itemOrdering) {
			case 0:
				// arrangeBy is a bit set of layout options
				LabelComparator lc = new LabelComparator();
				TimestampComparator sc = null;
				
				// Placeholder item that starts a new page
				PageBreakItem splitter = null;
				
				// Grouping only takes effect where pages exist: in cells-only schemas no splitter
				// is made and no page break is inserted.
				boolean groupApps = ((arrangeBy & 0x8) == 0x8);
				boolean groupFolders = ((arrangeBy & 0x200) == 0x200);
				
				if ((arrangeBy & 0x20) == 0x20) {
					sc = new TimestampComparator();
				}

				// splitter is non-null exactly when a later guarded add can insert it, so a null
				// item never reaches orderedItems.
				if (!cellsOnly && (groupApps || groupFolders)) {
					splitter = new PageBreakItem();
				}
				
				// Without 0x40 the folders are sorted and put ahead of the non-system apps, and
				// the whole-list sort below may still move them.
				if ((arrangeBy & 0x40) != 0x40) {
					Collections.sort(folderItems, lc);
					orderedItems.addAll(0, folderItems);
				}

				// Without 0x1 the system apps join the same list; with 0x20 they are first sorted
				// with lc, and because Collections.sort is stable that order survives among items
				// that sc ranks equal.
				if ((arrangeBy & 0x1) != 0x1) {
					if ((arrangeBy & 0x20) == 0x20) {
						Collections.sort(appItems, lc);
					}
					orderedItems.addAll(appItems);
				}

				// 0x10 sorts the whole combined list by label; otherwise 0x20 sorts it with
				// TimestampComparator.
				if ((arrangeBy & 0x10) == 0x10) {
					Collections.sort(orderedItems, lc);
				} else if ((arrangeBy & 0x20) == 0x20) {
					Collections.sort(orderedItems, sc);
				}
				
				// With 0x1 the system apps form a block, placed first with 0x2 (break after it) or
				// last with 0x4 (break before it); with neither bit they stay out of orderedItems
				// and keep their stored positions.
				if ((arrangeBy & 0x1) == 0x1) {
					Collections.sort(appItems, lc);
					if ((arrangeBy & 0x2) == 0x2) {
						if (!cellsOnly && groupApps
								&& !appItems.isEmpty()) {
							appItems.add(splitter);
						}
						orderedItems.addAll(0, appItems);
					} else if ((arrangeBy & 0x4) == 0x4) {
						if (!cellsOnly && groupApps
								&& !appItems.isEmpty()) {
							appItems.add(0, splitter);
						}
						orderedItems.addAll(appItems);
					}
				}
				
				// This runs after the app block, so with 0x80 the folders end up ahead of a
				// leading app block. Example: 0x1|0x2|0x8|0x40|0x80|0x200 gives folders, break,
				// system apps, break, other apps.
				if ((arrangeBy & 0x40) == 0x40) {
					Collections.sort(folderItems, lc);
					if ((arrangeBy & 0x80) == 0x80) {
						if (!cellsOnly && groupFolders
								&& !folderItems.isEmpty()) {
							folderItems.add(splitter);
						}
						orderedItems.addAll(0, folderItems);
					} else if ((arrangeBy & 0x100) == 0x100) {
						if (!cellsOnly && groupFolders
								&& !folderItems.isEmpty()) {
							// The same PageBreakItem instance can sit in the list twice; the
							// renumbering loop treats each occurrence as its own break.
							folderItems.add(0, splitter);
						}
						orderedItems.addAll(folderItems);
					}
				}
				
				// Member positions are written here, one update per row, before the top-level
				// loop. Example: after sorting, members X and Y of folder 7 get positions 0 and 1.
				if ((arrangeBy & 0x400) == 0x400) {
					Collections.sort(memberItems, lc);
					if ((arrangeBy & 0x800) == 0x800) {
						Collections.reverse(memberItems);
					}
					for (AppListItem item : memberItems) {
						int folderId = item.getFolderId();
						int position = nextCellByFolder.get(folderId);
						values.put((String) schema
								.get(ProviderContract.COLUMN_PARENT_POS),
								Integer.valueOf(position));
						client.update(Uri.withAppendedPath(providerUri,
								(String) schema.get(ProviderContract.TABLE)),
								values, schema
										.get(ProviderContract.COLUMN_ID)
										+ "=" + item.getId(), null);
						nextCellByFolder.put(folderId, position + 1);
						// Cleared so the parent position key does not ride along into the page and
						// cell updates below.
						values.clear();
					}
				}
				break;
			// Sorts the two lists together by GridIndexComparator; folder members keep their
			// positions and no page breaks are added.
			case 1:
				orderedItems.addAll(appItems);
				orderedItems.addAll(folderItems);
				Collections.sort(orderedItems, new GridIndexComparator());
				break;
			}

			// In cells-only schemas, cell simply counts through the whole list. Example with
			// cellsPerPage 4 and items A, B, break, C, D, E, F, G as page/cell: A 0/0, B 0/1, C
			// 1/0, D 1/1, E 1/2, F 1/3, G 2/0.
			int page = 0;
			int cell = 0;
			for (AppListItem item : orderedItems) {
				if (item instanceof PageBreakItem) {
					if (!cellsOnly) {
						page++;
						cell = 0;
					}
					continue;
				}
				if (!cellsOnly) {
					values.put((String) schema
							.get(ProviderContract.COLUMN_PAGE),
							Integer.valueOf(page));
				}
				values.put((String) schema.get(ProviderContract.COLUMN_CELL),
						Integer.valueOf(cell));
				client.update(
						Uri.withAppendedPath(providerUri,
								(String) schema.get(ProviderContract.TABLE)),
						values,
						schema.get(ProviderContract.COLUMN_ID) + "="
								+ item.getId(), null);
				cell++;
				// If cellsPerPage is 0 or less, cell never equals it after incrementing, so
				// everything stays on page 0 unless a break moves it.
				if (!cellsOnly && cell == cellsPerPage) {
					page++;
					cell = 0;
				}
			}
			
			values.clear();
			
			// Stale rows are removed only after renumbering, each with its own delete by id.
			for (Integer id : staleIds) {
				client.delete(
						Uri.withAppendedPath(providerUri,
								(String) schema.get(ProviderContract.TABLE)),
						schema.get(ProviderContract.COLUMN_ID) + "=" + id,
						null);
			}
		} catch (Exception e) {
			// Updates made before the failure stay written; nothing here undoes them.
			throw new ValidationException(e);
		} finally {
			// The client is released on success and failure alike, so this instance needs
			// loadLayout again before another write.
			if (client != null) {
				client.release();
				client = null;
			}
			// Feature bit 2: notify observers of the provider after writing
			if ((getFeatures() & 2) == 2
					&& this.resolver != null) {
				this.resolver.notifyChange(providerUri, null);
			}
		}
	}

	/**
	 * Deletes every row of the detected table through a null selection, acquiring the client if
	 * needed and releasing it afterwards; failures are rethrown as ParseException.
	 */
	private void clearTable() throws ParseException {
		if (client == null) {
			client = resolver.acquireContentProviderClient(providerUri);
		}
		try {
			client.delete(Uri.withAppendedPath(providerUri,
					(String) schema.get(ProviderContract.TABLE)), null, null);
		} catch (Exception e) {
			throw new ParseException(e);
		} finally {
			if (client != null) {
				client.release();
				client = null;
			}
		}
	}

	/**
	 * Restarts the launcher package, then checks whether its process is
	 * still running.
	 * 
	 * @return 1 if a process of the launcher is still running, 0 otherwise.
	 */
	public int restartAndCheck() {
		// The check runs straight after the restart call, so it reflects the process list the
		// system reports at that moment.
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		manager.restartPackage(packageName);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Process names are compared with the package name ignoring case, and the first match
			// returns 1.
			if (process.processName.equalsIgnoreCase(packageName)) {
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Takes effect at the next loadLayout, which combines page and cell with this value, and at
	 * the next write, which wraps pages by it.
	 */
	public void setCellsPerPage(int cellsPerPage) {
		this.cellsPerPage = cellsPerPage;
	}

	/**
	 * Clears the launcher's table when itemOrdering is 3, otherwise writes the
	 * loaded items in the given order.
	 */
	void writeLayout(int itemOrdering, int arrangeBy) throws ParseException, ValidationException {
		// Value 3 deletes all rows and skips renumbering and stale deletion; every other value
		// goes to arrangeItems, including values it has no case for.
		if (itemOrdering == 3) {
			clearTable();
		} else {
			arrangeItems(itemOrdering, arrangeBy);
		}
	}

	/**
	 * Reloads the installed apps and caches the label, flag and time of each
	 * one by its component.
	 */
	public void reloadPackageInfo() {
		// The three maps below are rebuilt from this list and keyed by component, so a later entry
		// with the same component replaces an earlier one.
		AppLoader loader = new AppLoader(context);
		packageInfos = loader.getApps();

		// Must run before each loadLayout, since loadLayout removes labels as it matches rows; a
		// second loadLayout without it would mark every previously matched row stale.
		if (!labels.isEmpty()) {
			labels.clear();
		}
		if (!systemFlags.isEmpty()) {
			systemFlags.clear();
		}
		if (!timestamps.isEmpty()) {
			timestamps.clear();
		}
		for (AppEntry info : packageInfos) {
			labels.put(info.getComponent(), info.getLabel());
			systemFlags.put(info.getComponent(), info.isSystem());
			timestamps.put(info.getComponent(), info.getInstallTime());
		}
	}

	/**
	 * Loads the launcher's app, folder and folder member items from its
	 * provider. Rows of apps that are no longer installed are remembered for
	 * deletion.
	 */
	public void loadLayout() throws NetworkException {
		Cursor home = null;
		Cursor folders = null;
		Cursor members = null;

		// The collator is set on AppListItem itself rather than on one item, using the current
		// locale, on every load.
		AppListItem.setCollator(Collator.getInstance(context.getResources()
				.getConfiguration().locale));
		// Reacquires the client released by a previous write, so the load and write cycle can
		// repeat.
		if (client == null) {
			client = resolver.acquireContentProviderClient(providerUri);
		}
		// Every per-load list is emptied, so repeated loads do not pile up items.
		if (!orderedItems.isEmpty()) {
			orderedItems.clear();
		}
		if (!appItems.isEmpty()) {
			appItems.clear();
		}
		if (!folderItems.isEmpty()) {
			folderItems.clear();
		}
		if (!memberItems.isEmpty()) {
			memberItems.clear();
		}
		if (nextCellByFolder.size() > 0) {
			nextCellByFolder.clear();
		}
		if (!staleIds.isEmpty()) {
			staleIds.clear();
		}

		// Cells-only schemas have no page column, so the grid index is left null there instead of
		// reading COLUMN_PAGE.
		boolean cellsOnly = (((Integer) schema
				.get(ProviderContract.FEATURES) & 4) == 4);

		try {
			home = client.query(Uri.withAppendedPath(providerUri,
					(String) schema.get(ProviderContract.TABLE)), null,
					(String) schema.get(ProviderContract.MAIN_SELECTION), null,
					(String) schema.get(ProviderContract.MAIN_ORDER));
			/**
			 * Process top-level app items
			 */
			if (home.moveToFirst()) {
				do {
					int id = home.getInt(columnIndexes.get(schema
							.get(ProviderContract.COLUMN_ID)));
					String componentName = home.getString(columnIndexes
							.get(schema.get(ProviderContract.COLUMN_COMPONENT)));
					// Removing the label, not just reading it, ties each component to at most one
					// row: a duplicate row for the same component gets null and is queued for
					// deletion, as is a row whose component is not among the loaded apps.
					String label = labels.remove(ComponentName
							.unflattenFromString(componentName));

					if (label != null) {
						AppListItem item = new AppListItem(id, null,
								label,
								(cellsOnly ? null : Integer.valueOf(GridIndex
										.toIndex(home
												.getInt(columnIndexes
														.get(schema
																.get(ProviderContract.COLUMN_PAGE))),
												home.getInt(columnIndexes
														.get(schema
																.get(ProviderContract.COLUMN_CELL))),
												cellsPerPage))),
								timestamps.get(ComponentName
										.unflattenFromString(componentName)),
								systemFlags.get(ComponentName
										.unflattenFromString(componentName)));
						// Items whose system flag is true go to appItems; all others go to
						// orderedItems, the list arrangeItems starts from.
						if (item.isSystem()) {
							appItems.add(item);
						} else {
							orderedItems.add(item);
						}
					} else {
						staleIds.add(Integer.valueOf(id));
					}
				} while (home.moveToNext());
			}

			// The two apps-table schemas have no folder or member entries, so get returns null and
			// both of these queries are skipped.
			if (schema.get(ProviderContract.FOLDERS_SELECTION) != null) {
				folders = client
						.query(
								Uri.withAppendedPath(providerUri,
										(String) schema
												.get(ProviderContract.TABLE)),
								null,
								(String) schema
										.get(ProviderContract.FOLDERS_SELECTION),
								null, (String) schema
										.get(ProviderContract.FOLDERS_ORDER));
				/**
				 * Process folder items
				 */
				if (folders.moveToFirst()) {
					do {
						int id = folders.getInt(columnIndexes.get(schema
								.get(ProviderContract.COLUMN_ID)));
						// Folder rows are never checked against labels; their title comes straight
						// from the title column, and they are never marked stale.
						String label = folders.getString(columnIndexes
								.get(schema.get(ProviderContract.COLUMN_TITLE)));
						folderItems.add(
								new AppListItem(id,
										null, // <-- No parent folder
										label,
										(cellsOnly ? null :
												Integer.valueOf(GridIndex.toIndex(folders
														.getInt(columnIndexes
																.get(schema
																		.get(ProviderContract.COLUMN_PAGE))),
														folders.getInt(columnIndexes
																.get(schema
																		.get(ProviderContract.COLUMN_CELL))),
														cellsPerPage))), false));
						// Starts each folder's member counter at 0 for arrangeItems.
						nextCellByFolder.put(id, 0);
					} while (folders.moveToNext());
				}
			}

			if (schema.get(ProviderContract.MEMBERS_SELECTION) != null) {
				members = client
						.query(Uri.withAppendedPath(providerUri, (String) schema
								.get(ProviderContract.TABLE)), null,
								(String) schema
										.get(ProviderContract.MEMBERS_SELECTION),
								null, (String) schema
										.get(ProviderContract.MEMBERS_ORDER));
				/**
				 * Process folder member items
				 */
				if (members.moveToFirst()) {
					do {
						int id = members.getInt(columnIndexes.get(schema
								.get(ProviderContract.COLUMN_ID)));
						String componentName = members.getString(columnIndexes
								.get(schema.get(ProviderContract.COLUMN_COMPONENT)));
						int groupId = members.getInt(columnIndexes.get(schema
								.get(ProviderContract.COLUMN_PARENT)));
						// Shares the labels map with the top-level pass, so a component already
						// matched at top level makes its member row stale.
						String label = labels.remove(ComponentName.unflattenFromString(componentName));
						
						if (label != null) {
							// Members keep their folder id and get no grid index; only the 0x400
							// path of arrangeItems repositions them.
							memberItems.add(new AppListItem(id,
									Integer.valueOf(groupId),
									label,
									null,
									timestamps.get(ComponentName
											.unflattenFromString(componentName)),
									systemFlags.get(ComponentName
											.unflattenFromString(componentName))));
						} else {
							staleIds.add(Integer.valueOf(id));
						}
					} while (members.moveToNext());
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing client, surfaces as NetworkException; items
			// gathered before the failure stay in the lists.
			throw new NetworkException(e);
		} finally {
			// Cursors are closed here whether or not loading succeeded, while the client is kept
			// for the following write.
			if (home != null && !home.isClosed()) {
				home.close();
			}
			if (folders != null && !folders.isClosed()) {
				folders.close();
			}
			if (members != null && !members.isClosed()) {
				members.close();
			}
		}
	}

	/**
	 * Getter for the feature flags of the detected schema.
	 * 
	 * @return The flags set for the Layout.
	 */
	public Integer getFeatures() {
		// arrangeItems unboxes this value, which relies on FEATURES being set, as it is in all
		// eight schemas.
		return (Integer) schema.get(ProviderContract.FEATURES);
	}
	
	/**
	 * Clean up resources used by this instance.
	 */
	public final void release() {
		// Nulled after releasing, so a later call here or from finalize releases nothing twice.
		if (client != null) {
			client.release();
			client = null;
		}
	}
	
	/**
	 * Clean up resources used by this instance in case the object has been garbage collected before {@link #release()}
	 * is called.
	 *
	 * @throws Throwable A problem occurred while cleaning up.
	 */
	@Override
	protected void finalize() throws Throwable {
		// release already does nothing when the client is null, so this adds nothing after an
		// explicit release.
		release();
		super.finalize();
	}
}
