// Stand-in for the management server's API: a failed query of the resource cache.
package com.ibm.sysmgmt.resource.caching;

public class ResourceCachingException extends Exception {
}
