/*
 * Builds a list of AppEntry objects in a single pass in the constructor, one for each activity
 * that answers a main launcher intent. For each activity it looks up the package. Where the
 * platform level allows, it reads install and update times through reflection; otherwise it falls
 * back to the APK file's modification time. getApps then hands out that list.
 */
package net.melnevik.appzorter.lib.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AppLoader {
    private static final String TAG = AppLoader.class.getName();

    /**
     * getApps returns this list itself, so all callers share it and can change it.
     */
    private List<AppEntry> apps = new ArrayList<AppEntry>();

    public AppLoader(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = manager.queryIntentActivities(home, 0);
		Field packageLastUpdateTimeField = null;
		Field packageFirstInstallTimeField = null;
		boolean canUseFirstInstallTime = false;
		// The fields are fetched once by reflection and reused for every package.
		// canUseFirstInstallTime stays false on older platforms or if either lookup fails.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
    		try
    		{
    			packageLastUpdateTimeField = PackageInfo.class.getField ("lastUpdateTime"); // Has to  Gingerbread (2.3) or later
    			packageFirstInstallTimeField = PackageInfo.class.getField ("firstInstallTime"); // Has to  Gingerbread (2.3) or later
    			canUseFirstInstallTime = true;
    		} catch (Exception e) {

    		}
		}

        // A package with several launcher activities appears once per activity, and each entry
        // gets the same times.
        for(ResolveInfo app : activities) {
        	try {
        		PackageInfo pi = manager.getPackageInfo(app.activityInfo.packageName, 0);
        		// File.lastModified gives 0 when the APK can't be read, so the fallback times may
        		// be 0.
        		Long lastSharedModified = new File(pi.applicationInfo.sourceDir).lastModified();
        		boolean system = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;

        		Long updateTime = null;
        		Long installTime = null;

        		try {
        			if (canUseFirstInstallTime) {
        				installTime = packageFirstInstallTimeField.getLong(pi);
        				updateTime = packageLastUpdateTimeField.getLong(pi);
        			}
        		} catch (Exception e) {

        		} finally {
        			// Fall back to the APK file's modification time
        			if (updateTime == null)
        				updateTime = lastSharedModified;
        			if (installTime == null)
        				installTime = lastSharedModified;
        		}

        		AppEntry item = new AppEntry(
                        new ComponentName(
                                app.activityInfo.packageName,
                                app.activityInfo.name),
                                app.loadLabel(manager),
                                installTime,
                                updateTime,
                                system
                        );
        		this.apps.add(item);
        	} catch (PackageManager.NameNotFoundException e) {
        		// An activity whose package can no longer be looked up is left out of the list.
        		continue;
        	}
        }
    }

    public List<AppEntry> getApps() {
        return apps;
    }
}
