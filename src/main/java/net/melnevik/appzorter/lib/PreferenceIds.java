/*
 * Holds the resource id that showResult passes to addPreferencesFromResource.
 */
package net.melnevik.appzorter.lib;

public final class PreferenceIds {
    public static final int settings = 2130968576;
}
