// Stand-in for the management server's API: the service that holds the groups.
package com.ibm.usmi.services.group;

import java.util.List;

public interface IGroupService {

	List<IGroup> getAll();
}
