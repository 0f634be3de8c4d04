package net.melnevik.appzorter.lib;

/**
 * Layout resource IDs.
 *
 */
public final class LayoutResources  {
	public static final int main;
	public static final int ads = 2130903040;
	
	static {
		// The content view set in MainActivity.onCreate.
		main = 2130903041;
	}
}
