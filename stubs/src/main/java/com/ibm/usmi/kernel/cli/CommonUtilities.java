// Stand-in for the management server's shared CLI helpers.
package com.ibm.usmi.kernel.cli;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CommonUtilities {

	/** The named bundle for the locale, or null, with a message on err, when it cannot be loaded. */
	public static ResourceBundleLoader getResourceBundleLoader(Locale locale, String bundleName, PrintWriter err) {
		try {
			return new ResourceBundleLoader(ResourceBundle.getBundle(bundleName, locale),
					Arrays.asList(Locale.getAvailableLocales()).contains(locale));
		} catch (MissingResourceException e) {
			err.println("The message bundle " + bundleName + " cannot be loaded for the locale " + locale + ".");
			return null;
		}
	}

	/** 1, with a message on err, when other options were given beside the help option; else 0. */
	public static int getWrongOptionsError(CLIGetOpts options, ResourceBundleLoader bundle, PrintWriter err) {
		if (options.givenCount() <= 1) {
			return 0;
		}
		err.write(bundle.getTString("usage.err.HelpWithOtherOptions"));
		return 1;
	}
}
