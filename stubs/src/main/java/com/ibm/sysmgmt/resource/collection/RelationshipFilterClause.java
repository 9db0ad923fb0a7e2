// Stand-in for the management server's API: relationship filters that must all hold (the
// "intersection" operator, the one the plug-in uses).
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public class RelationshipFilterClause {

	private final List<RelationshipFilter> filters = new ArrayList<>();

	public RelationshipFilterClause(String operator) {
	}

	public void addRelationshipFilter(RelationshipFilter filter) {
		filters.add(filter);
	}

	boolean matches(BiPredicate<String, ResourceFilter> related) {
		return filters.stream().allMatch(filter -> related.test(filter.relationshipType, filter.targetFilter));
	}
}
