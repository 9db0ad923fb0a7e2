// Stand-in for the management server's API: the service that holds the managed systems.
package com.ibm.usmi.services.manageableendpoint;

import java.util.List;

public interface IManageableEndpointService {

	List<IManageableEndpoint> getAll();

	/** The systems whose object ids are in the list. */
	List getByID(List<Long> objectIDs);
}
