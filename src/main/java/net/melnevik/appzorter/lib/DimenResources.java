package net.melnevik.appzorter.lib;

/**
 * Integer resource IDs.
 *
 */
public final class DimenResources  {
	public static final int pageSize;
	
	static {
		// Integer resource read as the default page size.
		pageSize = 2131034112;
	}
}
