// Stand-in for the management server's API: the cache of resources and their relationships.
package com.ibm.sysmgmt.resource.caching;

import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;

public interface ResourceCachingService {

	ResourceInstance getResource(ResourceReference reference);

	/** The cache's reference to the resource with the reference's id, or null. */
	ResourceReference getResourceReference(ResourceReference reference);

	RelationshipInstance[] getRelationships(String relationshipType);

	/** The resources that pass one of the criteria's filters. */
	ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException;

	/** The resources of a type that are the targets of relationships of a type from the source. */
	ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType, String resourceType)
			throws ResourceCachingException;
}
