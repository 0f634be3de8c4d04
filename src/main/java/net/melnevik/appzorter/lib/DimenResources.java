package net.melnevik.appzorter.lib;

/**
 * Integer resource IDs.
 *
 */
public final class DimenResources  {
	/**
	 * Integer resource read as the default page size.
	 */
	public static final int pageSize = 2131034112;
}
