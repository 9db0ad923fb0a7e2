// Stand-in for the management server's API: reads a localized text from a plug-in's message bundle.
package com.ibm.usmi.console.utils;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BaseLocalizedStringFetcher {

	/** The key's text from the bundle, formatted with args when given, or defaultText when it has none. */
	public static String getString(ClassLoader loader, String key, String bundleName, Locale locale, Object[] args,
			String defaultText) {
		try {
			String text = ResourceBundle.getBundle(bundleName, locale != null ? locale : Locale.getDefault(), loader)
					.getString(key);
			return args == null ? text : MessageFormat.format(text, args);
		} catch (MissingResourceException e) {
			return defaultText;
		}
	}
}
