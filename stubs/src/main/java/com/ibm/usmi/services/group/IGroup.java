// Stand-in for the management server's API: a group of managed elements.
package com.ibm.usmi.services.group;

import com.ibm.usmi.services.manageableelement.IManageableElement;

public interface IGroup extends IManageableElement {

	String getName();

	/** The kind of the members, for example System or Group. */
	String getMemberType();

	IGroupMemberIterator getGroupMemberIterator();
}
