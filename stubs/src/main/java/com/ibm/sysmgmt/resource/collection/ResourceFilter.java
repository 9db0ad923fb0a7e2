// Stand-in for the management server's API: selects resources by type, by a filter string of the
// form Property='value' or Property == 'value', and by clauses on their relationships.
package com.ibm.sysmgmt.resource.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceFilter {

	private static final Pattern COMPARISON = Pattern.compile("\\s*(\\w+)\\s*==?\\s*'([^']*)'\\s*");

	private final String resourceType;

	private String filterString;

	private final List<RelationshipFilterClause> clauses = new ArrayList<>();

	public ResourceFilter(String resourceType) {
		this.resourceType = resourceType;
	}

	public ResourceFilter(String resourceType, String context, String filterString) {
		this(resourceType);
		this.filterString = filterString;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public void addRelationshipFilterClause(RelationshipFilterClause clause) {
		clauses.add(clause);
	}

	/**
	 * Whether the resource passes the filter. related tells whether the resource is the source of a
	 * relationship of a type to a target that passes a filter.
	 */
	public boolean matches(ResourceInstance resource, BiPredicate<String, ResourceFilter> related) {
		if (!resource.getResourceType().equals(resourceType)) {
			return false;
		}
		if (filterString != null) {
			Matcher comparison = COMPARISON.matcher(filterString);
			if (!comparison.matches()) {
				throw new IllegalArgumentException("Unsupported filter: " + filterString);
			}
			Property property = resource.getProperty(comparison.group(1));
			if (property == null || !property.getDisplayValue().equals(comparison.group(2))) {
				return false;
			}
		}
		return clauses.stream().allMatch(clause -> clause.matches(related));
	}
}
