/*
 * Layout ids; MainActivity.onCreate sets main as its content view.
 */
package net.melnevik.appzorter.lib;

/**
 * Layout resource IDs.
 *
 */
public final class LayoutResources  {
	public static final int main = 2130903041;
	public static final int ads = 2130903040;
}
