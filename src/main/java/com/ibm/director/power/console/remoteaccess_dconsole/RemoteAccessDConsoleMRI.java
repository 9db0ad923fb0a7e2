/*
 * Supplies the plug-in's English texts as a ListResourceBundle. ResourceBundle.getBundle finds the
 * class by its name, and on first lookup ListResourceBundle reads the key-value rows that
 * getContents returns into its own table. Some values are whole messages; others are fragments
 * that the caller joins to a target, group or operating system name, as the row comments mark. The
 * tests look the texts up by key. Rewording a value changes what they expect along with it, but
 * renaming a key breaks every lookup of the old key.
 */
package com.ibm.director.power.console.remoteaccess_dconsole;

import java.util.ListResourceBundle;

/**
 * The plug-in's messages, read through BaseLocalizedStringFetcher by the dconsole command and the
 * console task.
 */
public class RemoteAccessDConsoleMRI extends ListResourceBundle {

	/**
	 * Each row is a key and then its text, and a repeated key would leave only one of its texts
	 * reachable. The two not-found fragments join differently: target_not_found ends with a colon
	 * and a space, so a target nosuch prints as "Target not found: nosuch", while group_not_found
	 * has no trailing space and its caller adds one. The limit of 25 stands in two texts and must
	 * match the count the command enforces. The --help manual page is manpage_header,
	 * usage_options and manpage_trailer back to back, each ending in a blank line, so nothing goes
	 * between them.
	 */
	private static final Object[][] CONTENTS = {
			// Preceded by the operating system's name and ": "
			{ "dconsole_command_not_supported", "the dconsole command is supported only on AIX." },
			{ "dconsole_dsmcore_not_installed",
					"The dsm.core file set is not installed in /opt/ibm/sysmgt/dsm; install it to open remote consoles." },
			{ "dconsole_usage_header", "Usage:\n" },
			{ "dconsole_usage_options_short",
					"  dconsole {-n names | -N groups | -i addresses} [-c] [-r] [-o] [-l] [-v]\n"
							+ "  dconsole {-h | -? | --help}\n" },
			{ "dconsole_manpage_header",
					"NAME\n"
							+ "  dconsole - opens remote consoles to LPARs and blades\n\n"
							+ "SYNOPSIS\n"
							+ "  dconsole {-n names | -N groups | -i addresses} [-c] [-r] [-o] [-l] [-v]\n"
							+ "  dconsole {-h | -? | --help}\n\n"
							+ "DESCRIPTION\n"
							+ "  Opens a remote console, on the X display named by DISPLAY, to each target: an LPAR\n"
							+ "  through the HMC or IVM that controls its server, or a blade through the management\n"
							+ "  module of its chassis. Give the targets with exactly one of -n, -N and -i; at most\n"
							+ "  25 consoles are opened at a time.\n\n" },
			{ "dconsole_usage_options",
					"OPTIONS\n"
							+ "  -n, --names=names          Comma-separated display names or object IDs of the targets.\n"
							+ "  -N, --groups=groups        Comma-separated group names; the members of each are the targets.\n"
							+ "  -i, --ipaddress=addresses  Comma-separated host names or IPv4 addresses of the targets.\n"
							+ "  -c, --close                Closes each console window when its session ends.\n"
							+ "  -r, --read                 Opens each console read-only.\n"
							+ "  -o, --force                Forces each console open, taking over an open session.\n"
							+ "  -l, --log                  Logs each console session.\n"
							+ "  -v, --verbose              Shows each console's connect stanza and each group's members.\n"
							+ "  -h, -?                     Shows the usage.\n"
							+ "  --help                     Shows this manual page.\n\n" },
			{ "dconsole_manpage_trailer",
					"EXIT STATUS\n"
							+ "  0    Every console was launched, or the usage or manual page was shown.\n"
							+ "  1    The options, the platform, the dsm.core file set or DISPLAY is wrong.\n"
							+ "  10   The console router script could not be written.\n"
							+ "  20   No targets were given.\n"
							+ "  29   The locale is not valid.\n"
							+ "  122  The command failed.\n"
							+ "  200+ 200 plus the number of targets not found or not launched.\n" },
			{ "solveza_no_display",
					"The DISPLAY environment variable is not set; set it to the X display that the consoles open on." },
			{ "solveza_no_router_script", "The console router script could not be written." },
			{ "solveza_target_flags_already_specified", "Give the targets with only one of -n, -N and -i." },
			{ "solveza_no_valid_targets", "No valid targets were given." },
			// Preceded by the target's name and ": "
			{ "solveza_cannot_launch_too_many", "not launched: at most 25 consoles are opened at a time." },
			{ "solveza_launching_console", "launching the console." },
			{ "solveza_error_launching_console", "the console could not be launched." },
			{ "solveza_target_not_supported_type",
					"not an LPAR or blade whose controller can be reached, so no console can be opened to it." },
			// Preceded by the operating system's name and ": "
			{ "solveza_cannot_start_daemon", "the console daemon could not be started." },
			{ "solveza_context_label", "Select the servers and groups to open remote consoles to." },
			{ "solveza_description_label",
					"Opens remote consoles to the selected LPARs and blades, and to the members of the selected groups." },
			{ "solveza_task_label", "Remote Console" },
			{ "solveza_target_vios", "The target is the Virtual I/O Server of its IVM; no console is opened to it." },
			// Preceded by the target's name and ": "
			{ "solveza_target_communication_off", "the target is not managed: communication with it is off." },
			// Followed by the target's name
			{ "solveza_target_not_found", "Target not found: " },
			// Preceded by the group's name and ": "
			{ "solveza_group_has_no_members", "the group has no systems as members." },
			// Followed by a space and the group's name
			{ "solveza_group_not_found", "Group not found:" } };

	/**
	 * ListResourceBundle calls this to fill its lookup table. It throws NullPointerException if
	 * any row holds a null key or value, so every row needs both.
	 */
	@Override
	protected Object[][] getContents() {
		return CONTENTS;
	}
}
