// Stand-in for the management server's API: refers to a resource of the cache by its id.
package com.ibm.sysmgmt.resource.collection;

public class ResourceReference {

	private final String resourceId;

	public ResourceReference(String context, String resourceId, String resourceType) {
		this.resourceId = resourceId;
	}

	public String getResourceId() {
		return resourceId;
	}
}
