// Stand-in for the management server's API: helpers of the web console's faces pages.
package com.ibm.usmi.console.faces.utils;

import java.util.Locale;

import javax.faces.context.FacesContext;

public class UIFacesUtils {

	/** The user's locale, the one of the user's request. */
	public static Locale getLocale(FacesContext context) {
		return context.getExternalContext().getRequestLocale();
	}
}
