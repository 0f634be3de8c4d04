/*
 * Holds int resource ids for strings. For example, init_message is passed to getText for the
 * progress dialog's message in LauncherResolveTask.onPreExecute. The ids are fixed numbers, so
 * they must match the resource table they were taken from, or getText will resolve to the wrong
 * string.
 */
package net.melnevik.appzorter.lib;

public final class StringIds {
    public static final int settings_no_restart_title = 2131099656;
    public static final int settings_recover_title = 2131099658;
    public static final int button_arrange = 2131099649;
    public static final int settings_reverse_members_descr = 2131099663;
    public static final int settings_no_restart_descr = 2131099657;
    public static final int result_message = 2131099666;
    public static final int restart_failed_message = 2131099664;
    public static final int init_message = 2131099667;
    public static final int settings_recover_descr = 2131099659;
    public static final int result_title = 2131099665;
    public static final int settings_reverse_members_title = 2131099662;
    public static final int settings_sort_members_title = 2131099650;
    public static final int settings_sort_members_descr = 2131099651;
    public static final int button_sort = 2131099648;
    public static final int error_installed = 2131099653;
    public static final int warning_recover = 2131099660;
    public static final int error_update = 2131099655;
    public static final int error_load = 2131099654;
    public static final int error_recover = 2131099661;
    public static final int error_no_touchwiz = 2131099652;
    public static final int app_name = 2131099668;
}
