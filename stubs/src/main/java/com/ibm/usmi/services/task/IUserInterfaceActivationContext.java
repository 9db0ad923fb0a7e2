// Stand-in for the management server's API: what the user selected when launching a task.
package com.ibm.usmi.services.task;

import java.util.List;

public interface IUserInterfaceActivationContext {

	/** The selected targets, each an IManageableElement. */
	List getTargets();
}
