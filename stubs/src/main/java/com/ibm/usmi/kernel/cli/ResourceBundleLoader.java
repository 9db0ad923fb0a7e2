// Stand-in for the management server's CLI message bundle loader.
package com.ibm.usmi.kernel.cli;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceBundleLoader {

	private final ResourceBundle bundle;

	private final boolean localeValid;

	ResourceBundleLoader(ResourceBundle bundle, boolean localeValid) {
		this.bundle = bundle;
		this.localeValid = localeValid;
	}

	/** The locale the bundle resolved to. */
	public Locale getLocale() {
		return bundle.getLocale();
	}

	/** Whether the requested locale is one this Java runtime knows. */
	public boolean isLocaleValid() {
		return localeValid;
	}

	public String getTString(String key) {
		return bundle.getString(key);
	}

	public String getTString(String key, String[] args) {
		return MessageFormat.format(bundle.getString(key), (Object[]) args);
	}
}
