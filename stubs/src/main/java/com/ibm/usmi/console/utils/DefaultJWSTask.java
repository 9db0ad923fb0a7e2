// Stand-in for the management server's API: the base of a console task that hands a web-start
// launcher the values of its context map.
package com.ibm.usmi.console.utils;

import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.services.task.IUserInterfaceActivationContext;

import java.util.HashMap;
import java.util.Locale;

public abstract class DefaultJWSTask {

	public abstract boolean isMultiTargeted();

	/** The values for the launcher, or null when the task cannot be launched. */
	public abstract HashMap getContextMap(IUserInterfaceActivationContext context);

	public abstract String getContextChooserDescription(Locale locale);

	public abstract String getDescription(Locale locale);

	/** The resources the task may be launched on. */
	public abstract ResourceListCriteria getTargetSpec();

	public abstract String getTaskID();

	public abstract String getTitle(Locale locale);

	public abstract String getCategory();
}
