/*
 * Integer view ids kept as constants; MainActivity.onCreate finds its two buttons with buttonSort
 * and buttonArrange.
 */
package net.melnevik.appzorter.lib;

/**
 * View resource IDs.
 *
 */
public final class IdResources  {
	public static final int main_stub = 2131230725;
	public static final int main_header = 2131230726;
	public static final int button_bar = 2131230727;
	/**
	 * Its button gets a ScanClickListener; buttonArrange gets a RescanClickListener.
	 */
	public static final int buttonSort = 2131230728;
	public static final int buttonArrange = 2131230729;
	public static final int ad_view = 2131230721;
	public static final int alt_ad_view = 2131230722;
	public static final int load_ad_view = 2131230720;
	public static final int button_donate = 2131230723;
	public static final int main = 2131230724;
}
