/*
 * Holds one launchable activity: its component, label, install and update times, and whether its
 * package is a system one. All values are fixed at construction.
 */
package net.melnevik.appzorter.lib.apps;

import android.content.ComponentName;

public final class AppEntry {
    private final ComponentName component;
    private final String packageName;
    private final String className;
    private final CharSequence label;
    private final long installTime;
    private final long updateTime;
    private final boolean system;

    public AppEntry(ComponentName component, CharSequence label, long installTime, long updateTime, boolean system) {
        this.component = component;
        // The package and class names are copied out of the component here, so a null component
        // throws at construction.
        this.packageName = component.getPackageName();
        this.className = component.getClassName();
        this.label = label;
        this.installTime = installTime;
        this.updateTime = updateTime;
        this.system = system;
    }

    public ComponentName getComponent() {
        return component;
    }

    public String getLabel() {
        // The label is converted on each call, and a null label would throw here.
        return label.toString();
    }

    public boolean isSystem() {
        return system;
    }

    public long getInstallTime() {
        return installTime;
    }
}
