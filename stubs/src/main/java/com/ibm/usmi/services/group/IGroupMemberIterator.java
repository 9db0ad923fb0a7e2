// Stand-in for the management server's API: walks the members of a group.
package com.ibm.usmi.services.group;

public interface IGroupMemberIterator {

	boolean hasNext();

	/** The next member, an IManageableElement. */
	Object next();
}
