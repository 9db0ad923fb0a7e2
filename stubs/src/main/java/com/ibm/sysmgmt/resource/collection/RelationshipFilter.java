// Stand-in for the management server's API: selects resources that are the source of a
// relationship of a type to a target that passes a filter.
package com.ibm.sysmgmt.resource.collection;

public class RelationshipFilter {

	final String relationshipType;

	ResourceFilter targetFilter;

	public RelationshipFilter(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public void setTargetResourceFilter(ResourceFilter targetFilter) {
		this.targetFilter = targetFilter;
	}
}
