// Stand-in for the management server's API: the credentials stored for a service access point.
package com.ibm.usmi.client.remotesession;

public interface IRemoteSessionService {

	/** The user stored for the access info, or null when there is none. */
	String getUsername(String accessInfo);

	char[] getPassword(String accessInfo);
}
