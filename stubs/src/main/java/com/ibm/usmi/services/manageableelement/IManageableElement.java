// Stand-in for the management server's API: an element it manages, a system or a group.
package com.ibm.usmi.services.manageableelement;

import com.ibm.sysmgmt.resource.collection.Property;

import java.util.List;
import java.util.Locale;

public interface IManageableElement {

	/** The property, or null when the element has none of that id. */
	Property getProperty(String id, Locale locale);

	String getElementType();

	/** The ids of the element's properties, an ArrayList. */
	List getPropertyIDList();

	List getProperties(List ids, Locale locale);
}
