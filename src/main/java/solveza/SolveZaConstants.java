package solveza;

import com.ibm.usmi.console.lic.framework.ConsoleConstants;

/**
 * Class SolveZaConstants contains constant values for this plug-in
 */
public class SolveZaConstants extends ConsoleConstants {
	// ///////////////////////////////////////////////////////////////////////////
	// TASK PROPERTY KEYS USED WITHIN THE PLUG-IN
	// ///////////////////////////////////////////////////////////////////////////

	public static final String			VTAPP_TASK_ID			= "Vt Console Application";
	/**
	 * Each value is the literal property key string. Changing a value renames the stored key, not
	 * just the Java constant.
	 */
	public static final String			VTAPP_CMD_STRING_KEY	= "VtAppCommandString";
	public static final String			VTAPP_DAEMON_HOST_KEY	= "VtAppDaemonHost";
	public static final String			VTAPP_TARGET_HOST_KEY	= "VtAppTargetHost";
};
