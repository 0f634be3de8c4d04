package net.melnevik.appzorter.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Button;

import net.melnevik.appzorter.lib.errors.AuthException;
import net.melnevik.appzorter.lib.errors.LibException;
import net.melnevik.appzorter.lib.errors.NetworkException;
import net.melnevik.appzorter.lib.errors.ParseException;
import net.melnevik.appzorter.lib.errors.StorageException;
import net.melnevik.appzorter.lib.errors.TimeoutException;
import net.melnevik.appzorter.lib.errors.ValidationException;

/**
 * Abstract main activity base class.
 *
 */
public abstract class MainActivity extends PreferenceActivity {
	
	/**
	 * Log tag constant.
	 */
	static final String TAG = MainActivity.class.getName();
	
	/**
	 * Reference to the layout arranger where we store and retrieve launcher information.
	 */
	volatile LauncherLayout arranger;
	
	/**
	 * Sorting flags for use in the arrangement task.
	 */
	volatile int sortFlags;
	
	/**
	 * Instance of preferences for accessing settings.
	 */
	volatile SharedPreferences prefs;
	
	/**
	 * Default page size read from the resources.
	 */
	volatile int defaultPageSize;
	
	/**
	 * Instance of our license check task for re-running to check state.
	 */
	volatile LicenseCheckTask licenseTask;
	
	/**
	 * Instance of our arrangement task for cancelling on license failure.
	 */
	ApplyChangesTask arrangeTask;
	
	/**
	 * Error dialog builder object.
	 */
	AlertDialog.Builder errorDialog;
	
	/**
	 * Current activity state to be resolved in the state task.
	 */
	final LauncherResolveTask state = new LauncherResolveTask(this);
	
	/**
	 * Read selected settings from the XML preferences into a set of bit flags for arrangement.
	 */
	final void loadSettings() {
		// Reset first so repeated calls never keep bits from an earlier run; every setting below
		// only ORs bits in.
		sortFlags = 0;
		
		final String sortType = prefs.getString("sort_type", "title");
		// Sort type takes bit 0x20 for date or 0x10 for title; any other value leaves both clear.
		if (sortType.equalsIgnoreCase("date")) sortFlags |= 0x20;
		else if (sortType.equalsIgnoreCase("title")) sortFlags |= 0x10;
		
		if (prefs.getBoolean("group_apps", false)) {
			// Bit 1 marks app grouping; bits 2, 4 and 8 are only set when it is on, so a disabled
			// group never leaves an order bit behind.
			sortFlags |= 1;
			
			final String groupOrder = prefs.getString("group_apps_order", "system,user");
			// Order strings are matched exactly, ignoring case; an unknown order sets neither 2
			// nor 4.
			if (groupOrder.equalsIgnoreCase("system,user")) sortFlags |= 2;
			else if (groupOrder.equalsIgnoreCase("user,system")) sortFlags |= 4;
			
			if (prefs.getBoolean("group_apps_separate", false)) sortFlags |= 8;
		}
		
		if (prefs.getBoolean("group_folders", false)) {
			// Folder grouping uses the bits above 0x20, 0x40 to 0x200, so it never collides with
			// app grouping. Example: folders on, folders first, separate gives 0x40|0x80|0x200 =
			// 0x2C0.
			sortFlags |= 0x40;
			
			final String groupOrder = prefs.getString("group_folders_order", "folders,apps");
			if (groupOrder.equalsIgnoreCase("folders,apps")) sortFlags |= 0x80;
			else if (groupOrder.equalsIgnoreCase("apps,folders")) sortFlags |= 0x100;
			
			if (prefs.getBoolean("group_folders_separate", false)) sortFlags |= 0x200;
		}
		
		if (prefs.getBoolean("sort_members", false)) sortFlags |= 0x400;
		
		if (prefs.getBoolean("reverse_members", false)) sortFlags |= 0x800;
		
		// The default is used when the override is off, the key is absent or the stored page size
		// is not a whole number.
		if (prefs.getBoolean("override_page_size", false)) {
			try {
				arranger.setCellsPerPage(Integer.valueOf(prefs.getString("custom_page_size", String.valueOf(defaultPageSize))));
			} catch (NumberFormatException e) {
				arranger.setCellsPerPage(defaultPageSize);
			}
		} else {
			arranger.setCellsPerPage(defaultPageSize);
		}
	}
	
	/**
	 * Load package and launcher information.
	 */
	protected abstract void loadItems();
	
	/**
	 * Show appropriate error dialog for the exception argument.
	 * @param error : The exception to process.
	 */
	protected final void showError(LibException error) {
		// A fresh builder is stored on each call because onCreateDialog case 0 reads this field
		// when dialog 0 is built.
		errorDialog = new AlertDialog.Builder(this);
		
		errorDialog.setTitle("Error!");
		errorDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Cancelling or choosing Exit finishes the activity, so every error shown here ends the
		// screen unless another button is pressed.
		errorDialog.setOnCancelListener(new FinishOnCancelListener(this));
		
		errorDialog.setNegativeButton("Exit", new FinishClickListener(this));
		
		// no report button for the storage exception
		if (!(error instanceof StorageException)) errorDialog.setPositiveButton("Report", new ErrorReportListener(this, error));
		
		// identify error type and show appropriate user-friendly message
		if (error instanceof StorageException) {
			errorDialog.setMessage(getString(StringIds.error_no_touchwiz));
		} else if (error instanceof TimeoutException) {
			errorDialog.setMessage(getString(StringIds.error_installed));
		} else if (error instanceof NetworkException) {
			errorDialog.setMessage(getString(StringIds.error_load));
			// Only network errors get a Reset button, which leads on to the reset warning dialog.
			errorDialog.setNeutralButton("Reset", new ShowDialogListener(this));
		} else if (error instanceof ValidationException) {
			errorDialog.setMessage(getString(StringIds.error_update));
		} else if (error instanceof ParseException) {
			errorDialog.setMessage(getString(StringIds.error_recover));
		} else {
			// Null also lands here, since instanceof is false for null.
			errorDialog.setMessage("Unknown error.");
		}
		
		// Dialog 0 is cached by the activity after its first creation, so it is removed first and
		// built again from the new builder.
		removeDialog(0);
		showDialog(0);
	}
	
	/**
	 * Perform various component-specific initialization steps.
	 */
	protected abstract void initialize();
	
	/**
	 * Check license status and throw an exception if license does not exist or has expired.
	 * @see LicenseCheckTask.verifyLicense
	 */
	protected abstract void checkLicense() throws AuthException;
	
	/**
	 * @see android.preference.PreferenceActivity.onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// view setup
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById below, or the button lookups return null.
		setContentView(LayoutResources.main);
		
		// initialize common activity resources
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Kept as the fallback when no custom page size is stored.
		defaultPageSize = getResources().getInteger(DimenResources.pageSize);
		
		// perform global state initialization in an async resolve task
		state.execute();
		
		// preference button behaviors
		((Button)findViewById(IdResources.buttonSort)).setOnClickListener(new ScanClickListener(this));
		((Button)findViewById(IdResources.buttonArrange)).setOnClickListener(new RescanClickListener(this));
	}
	
	/**
	 * Create dialogs of the specified ID's.
	 * @param id : Unique ID of the dialog to create.
	 * @see android.app.Activity.onCreateDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// declare dialog to return
		AlertDialog dialog;
		
		// IDs: 0 error, 1 reset warning, 2 success result, 3 restart failed; any other ID yields
		// no dialog.
		switch (id) {
			case 0:
				// build the error dialog prepared in showError
				dialog = errorDialog.create();
				break;
			case 1:
				// show a reset warning
				dialog = new AlertDialog.Builder(this)
					.setTitle("Warning!")
					.setMessage(StringIds.warning_recover)
					.setPositiveButton("Reset", new ReorderClickListener(this))
					.setNegativeButton("Cancel", new DismissListener(this))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.create();
				break;
			case 2:
				// result dialog after a successful arrangement
				dialog = new AlertDialog.Builder(this)
					.setTitle(getText(StringIds.result_title))
					.setMessage(getText(StringIds.result_message))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("OK", new ReloadListener(this))
					.create();
				break;
			case 3:
				// result dialog when the launcher restart failed, with an option to restart manually
				dialog = new AlertDialog.Builder(this)
					.setTitle(getText(StringIds.result_title))
					.setMessage(getText(StringIds.restart_failed_message))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("OK", new RetryClickListener(this))
					.setNeutralButton("Manual restart", new OpenSettingsListener(this))
					.create();
				break;
			default:
				// no dialog loaded
				dialog = null;
		}
		
		return dialog;
	}
}
