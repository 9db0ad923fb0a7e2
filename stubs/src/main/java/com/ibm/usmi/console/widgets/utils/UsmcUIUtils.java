// Stand-in for the management server's API: helpers of the web console's widgets.
package com.ibm.usmi.console.widgets.utils;

import java.util.Map;

import javax.faces.context.FacesContext;

public class UsmcUIUtils {

	/** The attributes of the user's session. */
	public static Map<String, Object> getPortletSession(FacesContext context) {
		return context.getExternalContext().getSessionMap();
	}
}
