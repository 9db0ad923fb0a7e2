// Stand-in for the management server's API: a resource of the cache with its properties.
package com.ibm.sysmgmt.resource.collection;

import java.util.Map;

public class ResourceInstance {

	private final String resourceType;

	private final String resourceId;

	private final Map<String, Property> properties;

	public ResourceInstance(String resourceType, String resourceId, Map<String, Property> properties) {
		this.resourceType = resourceType;
		this.resourceId = resourceId;
		this.properties = properties;
	}

	/** The property, or null when the resource has none of that name. */
	public Property getProperty(String name) {
		return properties.get(name);
	}

	public String[] getPropertyNames() {
		return properties.keySet().toArray(new String[0]);
	}

	public String getResourceType() {
		return resourceType;
	}

	public String getResourceId() {
		return resourceId;
	}
}
