// Stand-in for the management server's API: shows an error message to the web console's user.
package com.ibm.usmi.console.portlet;

import java.util.Map;

public class ErrorMessageHelper {

	/** Puts the message in the user's session under this class's name, where the console shows it. */
	public static void displayMessage(Map<String, Object> session, String message) {
		session.put(ErrorMessageHelper.class.getName(), message);
	}
}
