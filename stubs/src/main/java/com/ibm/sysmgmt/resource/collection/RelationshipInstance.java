// Stand-in for the management server's API: a relationship from one resource to another.
package com.ibm.sysmgmt.resource.collection;

import java.util.Arrays;

public class RelationshipInstance {

	private final ResourceReference source;

	private final ResourceReference target;

	private final Property[] properties;

	public RelationshipInstance(ResourceReference source, ResourceReference target, Property[] properties) {
		this.source = source;
		this.target = target;
		this.properties = properties;
	}

	public Property[] getProperties() {
		return properties;
	}

	/** The property, or null when the relationship has none of that name. */
	public Property getProperty(String name) {
		return Arrays.stream(properties).filter(p -> p.getDisplayName().equals(name)).findFirst().orElse(null);
	}

	public ResourceReference getSourceReference() {
		return source;
	}

	public ResourceReference getTargetReference() {
		return target;
	}
}
