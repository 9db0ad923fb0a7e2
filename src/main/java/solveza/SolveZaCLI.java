package solveza;

import com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.kernel.cli.CLIGetOpts;
import com.ibm.usmi.kernel.cli.CLIInvalidArgumentException;
import com.ibm.usmi.kernel.cli.CLINoValueGivenToOptionException;
import com.ibm.usmi.kernel.cli.CLIOptionNotInUsageException;
import com.ibm.usmi.kernel.cli.CommonUtilities;
import com.ibm.usmi.kernel.cli.ResourceBundleLoader;
import com.ibm.usmi.services.cli.ICLI;
import com.tivoli.twg.cli.CLIEnvironment;

import java.io.File;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import utility.SolveZa_GeneralUtility;
import utility.SolveZa_TargetUtility;

/**
 * CLI entry for dconsole. It checks for AIX and dsm.core, resolves one kind of target list into a
 * node map and launches up to MAX_TARGETS consoles through the router script.
 */
public class SolveZaCLI implements ICLI {
	/** OS COMMANDS **/

	private static final String			COMMON_RESOURCE_BUNDLE	= "com.ibm.usmi.kernel.cli.nls.CLICommon";

	public static final String			SOLVEZA_DAEMON		= "/bin/dconsole -sdo";

	private static final String			SOLVEZA_ROUTER_SCRIPT	= "/tmp/dconsole_router";

	/** GENERAL **/
	public static final String			DSM_CORE_DIR			= "/opt/ibm/sysmgt/dsm";

	// SOLVEZA CLI options
	private static final String			SOLVEZA_CLOSE_FLAG	= "-c";
	private static final String			SOLVEZA_FORCE_FLAG	= "-f";
	private static final String			SOLVEZA_READONLY_FLAG	= "-r";
	private static final String			SOLVEZA_LOGGING_FLAG	= "-l";

	// Maximum number of consoles launched per invocation
	public static final int				MAX_TARGETS				= 25;

	private ResourceBundleLoader		common_resources		= null;	// Resource
																		// bundle

	/**
	 * The dconsole CLI
	 * 
	 * @param locale the requested locale
	 * @param args input args
	 * @param envArgs input environment args
	 * @param out the output write stream
	 * @param err the error write stream
	 * @param r the input stream
	 * @return the return code
	 * @exception Exception on failure
	 */
	public int dconsole(Locale locale, String[] args, String[] envArgs, Writer out, Writer err, Reader r) throws Exception {
		int return_code = 0;

		// temp values for command line parms we need
		String[] envvars = { null, null };

		// now create out stream
		PrintWriter stdout = new PrintWriter(out);
		PrintWriter stderr = new PrintWriter(err);

		HashMap targets = new HashMap();

		// arguments
		int groups = 0;
		int names = 0;
		int ipaddress = 0;
		boolean verbose = false;

		// Arguments and descriptions into map
		String[] optionSpecs = new String[] { "N|groups=", "n|names=", "i|ipaddress=", "l|log", "c|close", "o|force",
				"r|read", "h|?", "help", "v|verbose" };

		// initialize the resource bundler to use
		common_resources = CommonUtilities.getResourceBundleLoader(locale, COMMON_RESOURCE_BUNDLE, stderr);

		// Have locale so can now fetch error strings
		if (common_resources == null) {
			// Code 29 also marks an invalid locale on the help paths below.
			return 29;
		}
		// From here on the loader's resolved locale is used, which may differ from the one
		// requested.
		locale = common_resources.getLocale();

		/*
		 * Ensure we are on AIX, if not write unsupported message and return
		 * right away.
		 */
		String os = System.getProperty("os.name");
		// matches() compares the whole string, so os.name must be exactly "AIX".
		if (!os.matches("AIX")) {
			stdout.write(os
					+ ": "
					+ BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_command_not_supported", RemoteAccessDConsoleMRI.class.getName(), locale,
							null, "dconsole_command_not_supported") + "\n");

			return 1;
		}

		String command_flags = "";

		// check if the dsm.core files are installed
		File dsm_core_file = new File(DSM_CORE_DIR);
		if (!dsm_core_file.exists()) {
			stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
					"dconsole_dsmcore_not_installed", RemoteAccessDConsoleMRI.class.getName(), locale, null,
					"dconsole_dsmcore_not_installed")
							+ "\n");
			return 1;
		}

		try {

			CLIGetOpts _options = new CLIGetOpts(optionSpecs);
			_options.parseCommandLine(args);

			// Help is checked before anything else. A 1 from getWrongOptionsError means invalid
			// options were given alongside it, and no usage is printed.
			if (_options.argumentGiven("h|?")) { // Does user have valid cmdline
													// opts?
				// Check if user also specified valid long opt
				return_code = CommonUtilities.getWrongOptionsError(_options, common_resources, stderr);
				if (return_code == 1) {
					return 1;
				}

				// Valid user options
				stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
						"dconsole_usage_header", RemoteAccessDConsoleMRI.class.getName(), locale, null,
						"dconsole_usage_header") + "\n");
				stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
						"dconsole_usage_options_short", RemoteAccessDConsoleMRI.class.getName(), locale, null,
						"dconsole_usage_options_short") + "\n");

				// The usage text is still printed, but the caller sees 29 when the locale was not
				// valid.
				if ((return_code == 0) && (!common_resources.isLocaleValid()))
					return_code = 29;

				return return_code;

			} else {
				// Check if user provided valid longopt
				if (_options.argumentGiven("help")) {
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_manpage_header", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_manpage_header"));
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_usage_options", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_usage_options"));
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_manpage_trailer", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_manpage_trailer"));

					// Don't return success if invalid locale
					if ((return_code == 0) && (!common_resources.isLocaleValid()))
						return_code = 29;

					return return_code;
				}
			} // else

			// initialize arguments from command line
			if (_options.argumentGiven("v|verbose")) {
				verbose = true;
			}

			if (_options.argumentGiven("c|close")) {
				command_flags += " " + SOLVEZA_CLOSE_FLAG;
			}

			if (_options.argumentGiven("r|read")) {
				command_flags += " " + SOLVEZA_READONLY_FLAG;
			}

			if (_options.argumentGiven("o|force")) {
				// The user option is -o/--force, but the daemon receives -f.
				command_flags += " " + SOLVEZA_FORCE_FLAG;
			}

			if (_options.argumentGiven("l|log")) {
				command_flags += " " + SOLVEZA_LOGGING_FLAG;
			}

			// get the targets
			if (_options.argumentGiven("N|groups")) {
				groups = 1;
			}

			if (_options.argumentGiven("n|names")) {
				names = 1;
			}

			if (_options.argumentGiven("i|ipaddress")) {
				ipaddress = 1;
			}

			// build environment vars
			CLIEnvironment clienv = CLIEnvironment.getInstance();

			// get DISPLAY
			String display = clienv.getenv("DISPLAY");
			if (display == null || display.length() <= 0) {
				stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
						"solveza_no_display", RemoteAccessDConsoleMRI.class.getName(), locale, null,
						"solveza_no_display")
								+ "\n");
				return 1;
			}
			envvars[0] = "DISPLAY=" + display;

			// get PATH
			String path = clienv.getenv("PATH");
			// If PATH is unset, this becomes the literal string "PATH=null".
			envvars[1] = "PATH=" + path;

			// insure no buffered data would be lost
			stdout.flush();

			// Get the SolveZa router script
			String dconsole_router_file = SolveZa_GeneralUtility.getSolveZaRouterScript(SOLVEZA_ROUTER_SCRIPT);
			if (dconsole_router_file == null) {
				stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
						"solveza_no_router_script", RemoteAccessDConsoleMRI.class.getName(), locale, null,
						"solveza_no_router_script")
								+ "\n");
				return 10;
			}

			// Remove any leftover password directory
			SolveZa_GeneralUtility.issueCommand(new String[] { "/bin/rm", "-rf", SolveZa_TargetUtility.DPASSWORD_FILE_DIR }, ",", false, null);

			// Check if user has specified groups on command line
			if (_options.argumentGiven("N|groups")) {

				// ensure no other target option was specified
				if ((names == 1) || (ipaddress == 1)) {
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"solveza_target_flags_already_specified", RemoteAccessDConsoleMRI.class.getName(), locale,
							null, "solveza_target_flags_already_specified")
									+ "\n");
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_usage_header", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_usage_header"));
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_usage_options_short", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_usage_options_short"));

					return 1;
				}

				// convert group names into map of name & objectId
				targets = SolveZa_TargetUtility.getMapFromGroupNames(_options.argumentValue("N|groups"), ",", stdout,
						verbose, locale);
			}

			// Check if user has specified names on command line
			if (_options.argumentGiven("n|names")) {
				// ensure no other target option was specified
				if ((groups == 1) || (ipaddress == 1)) {
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"solveza_target_flags_already_specified", RemoteAccessDConsoleMRI.class.getName(), locale,
							null, "solveza_target_flags_already_specified")
									+ "\n");
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_usage_header", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_usage_header"));
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_usage_options_short", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_usage_options_short"));

					return 1;
				}
				// convert names into map of name & objectId
				targets = SolveZa_TargetUtility.getMapFromMEPNames(_options.argumentValue("n|names"), ",", stdout,
						locale);
			}

			// Check if user has specified host names on command line
			if (_options.argumentGiven("i|ipaddress")) {
				// ensure no other target option was specified
				if ((groups == 1) || (names == 1)) {
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"solveza_target_flags_already_specified", RemoteAccessDConsoleMRI.class.getName(), locale,
							null, "solveza_target_flags_already_specified")
									+ "\n");
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_usage_header", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_usage_header"));
					stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
							"dconsole_usage_options_short", RemoteAccessDConsoleMRI.class.getName(), locale, null,
							"dconsole_usage_options_short"));

					return 1;
				}
				// convert IP addresses into map of name & objectId
				targets = SolveZa_TargetUtility.getMapFromHostNames(_options.argumentValue("i|ipaddress"), ",",
						stdout, locale);
			}

			// Now have the targets
			if (targets.size() == 0) {
				stdout.write(BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
						"solveza_no_valid_targets", RemoteAccessDConsoleMRI.class.getName(), locale, null,
						"solveza_no_valid_targets")
								+ "\n");
				// With no usable targets, the code is 21 when groups were given and 20 otherwise.
				if (groups == 1) {
					return 21;
				} else {
					return 20;
				}
			}

			// Get number of targets that were not found
			Integer targets_notfound = 0;
			// The target map may carry a "NOT FOUND" entry whose value is an Integer count of
			// unresolved targets. It is removed here so the launch loop never treats it as a node.
			if (targets.get("NOT FOUND") == null) {
				targets_notfound = 0;
			} else {
				targets_notfound = (Integer) targets.get("NOT FOUND");
				targets.remove("NOT FOUND");
			}

			// now launch dconsoles for the specified targets
			int launch_failures = 0;
			int targets_launched = 0;

			Iterator it = targets.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				Object key = entry.getKey();
				Object value = entry.getValue();

				// a null value marks a target that failed
				if (value == null) {
					launch_failures += 1;
				} else {
					// Refuse targets beyond the maximum
					if (targets_launched >= MAX_TARGETS) {
						stdout.write(key
								+ ": "
								+ BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(),
										"solveza_cannot_launch_too_many", RemoteAccessDConsoleMRI.class.getName(),
										locale, null, "solveza_cannot_launch_too_many") + "\n");
						stdout.flush();
						launch_failures += 1;
					} else {
						/*
						 * Build a stanza from the key (node name) in the map
						 * and the value
						 */
						String node_stanza = SolveZa_TargetUtility.buildNodeStanza(key, value, stdout, verbose,
								locale);
						if (node_stanza != null) {
							// launch console
							if (SolveZa_GeneralUtility.launchDConsole(SOLVEZA_ROUTER_SCRIPT + " " + node_stanza
									+ command_flags, envvars, verbose, stdout) == 0) {
								stdout.write(key
										+ ": "
										+ BaseLocalizedStringFetcher.getString(
												RemoteAccessDConsoleMRI.class.getClassLoader(),
												"solveza_launching_console", RemoteAccessDConsoleMRI.class.getName(),
												locale, null, "solveza_launching_console") + "\n");
								stdout.flush();
								targets_launched += 1;
							} else {
								stdout.write(key
										+ ": "
										+ BaseLocalizedStringFetcher.getString(
												RemoteAccessDConsoleMRI.class.getClassLoader(),
												"solveza_error_launching_console",
												RemoteAccessDConsoleMRI.class.getName(), locale, null,
												"solveza_error_launching_console") + "\n");
								stdout.flush();
								launch_failures += 1;
							}
						} else {
							stdout.write(key
									+ ": "
									+ BaseLocalizedStringFetcher.getString(
											RemoteAccessDConsoleMRI.class.getClassLoader(),
											"solveza_target_not_supported_type",
											RemoteAccessDConsoleMRI.class.getName(), locale, null,
											"solveza_target_not_supported_type") + "\n");
							stdout.flush();
							launch_failures += 1;
						}
					} // else
				} // else
			} // while

			if ((targets_notfound <= 0) && (launch_failures <= 0)) {
				return 0;
			} else {
				// Exit code counts both kinds of miss. For example, 2 names not found and 1 failed
				// launch give 203.
				return 200 + targets_notfound + launch_failures;
			}

		} catch (CLIInvalidArgumentException e) {
			stderr.write(common_resources.getTString("usage.err.InvalidCmdOpt",
					new String[] { e.getInvalidArg().toString() }));
			return 1;

		} catch (CLINoValueGivenToOptionException e) {
			stderr.write(common_resources.getTString("usage.err.NoValueGivenToOption",
					new String[] { e.getInvalidArg().toString() }));
			return 1;

		} catch (CLIOptionNotInUsageException e) {
			stderr.write(common_resources.getTString("exec.err.GenFailure"));
			return 122;
		}

	} // end dconsole command
} // end class
