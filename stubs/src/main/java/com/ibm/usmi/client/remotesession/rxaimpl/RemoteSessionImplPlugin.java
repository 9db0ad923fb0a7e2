// Stand-in for the management server's remote session plug-in: it finds the services it hands on
// in the bundle context it is started with.
package com.ibm.usmi.client.remotesession.rxaimpl;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import org.osgi.framework.BundleContext;

public class RemoteSessionImplPlugin {

	private static IManageableEndpointService elementService;

	private static ResourceCachingService resourceCachingService;

	public void start(BundleContext context) {
		elementService = context.getService(context.getServiceReference(IManageableEndpointService.class));
		resourceCachingService = context.getService(context.getServiceReference(ResourceCachingService.class));
	}

	public static IManageableEndpointService getElementService() {
		return elementService;
	}

	public static ResourceCachingService getResourceCachingService() {
		return resourceCachingService;
	}
}
