package solveza;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import utility.SolveZa_RemoteServiceUtility;

/**
 * Plug-in activator that records the running instance and the bundle context in static fields for
 * the static getters below.
 */
public class SolveZaActivator extends Plugin {

	/**
	 * getPluginId returns PLUGIN_ID, not this one.
	 */
	public static final String PLUGIN_ID_FOR_RAD = "com.ibm.sysmgt.remoteaccess.SolveZa";

	public static final String PLUGIN_ID = "com.ibm.director.power.console.remoteaccess_dconsole";

	private static BundleContext mContext = null;

	// The shared instance
	private static SolveZaActivator	plugin;

	/**
	 * The constructor
	 */
	public SolveZaActivator() {
		super();
		plugin = this;
	}

	/**
	 * Load and initialize the bundle
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Stop clears only the instance, so this field keeps holding the last context after stop.
		mContext = context;

		System.out.println("$$$--> SolveZa_Plugin activated");

		new SolveZa_RemoteServiceUtility(context);

	}

	/**
	 * This method is called when the SolveZa plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared here so getDefault returns null once the plug-in is stopped.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the default instance of the SolveZaActivator
	 * 
	 * @return The default instance of the SolveZaActivator
	 */
	public static SolveZaActivator getDefault() {
		return plugin;
	}

	/**
	 * Returns the bundle context
	 * 
	 * @return The bundle context.
	 */
	public static BundleContext getBundleContext() {
		return mContext;
	}

	/**
	 * Returns the plug-in id.
	 * 
	 * @return The plug-in id.
	 */
	public static String getPluginId() {
		return PLUGIN_ID;
	}

}
