// Stand-in for the management server's API: a managed system.
package com.ibm.usmi.services.manageableendpoint;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IManageableEndpoint extends IManageableElement {

	long getObjectID();

	String getResourceType();

	String getGUID();
}
