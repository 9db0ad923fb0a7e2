// Stand-in for the management server's API: resources that pass any of its filters.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

public class ResourceListCriteria {

	private final List<ResourceFilter> filters = new ArrayList<>();

	public ResourceListCriteria() {
	}

	public void addResourceFilter(ResourceFilter filter) {
		filters.add(filter);
	}

	/** Whether the resource passes one of the filters; related as in ResourceFilter.matches. */
	public boolean matches(ResourceInstance resource, BiPredicate<String, ResourceFilter> related) {
		return filters.stream().anyMatch(filter -> filter.matches(resource, related));
	}
}
