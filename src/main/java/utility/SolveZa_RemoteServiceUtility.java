/*
 * Looks up the endpoint, group and resource-caching OSGi services from a BundleContext and caches
 * each one in a static field. The constructor stores the context in a static field, so an instance
 * must be created with a non-null context before any getter is called. Each getter runs its lookup
 * only while its field is null. A lookup that returns null is therefore tried again on the next
 * call.
 */
package utility;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class SolveZa_RemoteServiceUtility {

	private static IManageableEndpointService mEndpointSrv = null;
	private static IGroupService 			  groupSrv = null;
	private static	ResourceCachingService 	  rcsSrv 		= null;
	private static  BundleContext 			 myContext 		= null;
	
	public SolveZa_RemoteServiceUtility( BundleContext m_Ctx )
	{
		// A null argument keeps whatever context an earlier instance stored, because the context
		// is shared by all instances.
		if( m_Ctx != null ) myContext = m_Ctx;
	}
	
	
	private static IManageableEndpointService acquireMEndpointService( BundleContext m_Ctx )
	{
		// Without a ServiceReference the lookup prints an error and returns null instead of
		// throwing.
		ServiceReference ref = m_Ctx.getServiceReference( IManageableEndpointService.class.getName() );
		if( ref == null ) 
		{
			System.out.println(" $$$--> Error: No service by that name found " + IManageableEndpointService.class.getName() );
			return( null );
		}
		return( (IManageableEndpointService)m_Ctx.getService( ref ) );	
	}
	
	
	public static IManageableEndpointService getMElementService()
    {
		if( mEndpointSrv == null )
		{
			// The assignment and return happen in one step; a null result leaves the field null,
			// so a later call tries again.
			return( mEndpointSrv = acquireMEndpointService( myContext ) );
		}
		return( mEndpointSrv );
    }
	
	
	private static IGroupService acquireGroupService( BundleContext m_Ctx )
	{
		ServiceReference ref = m_Ctx.getServiceReference( IGroupService.class.getName() );
		if( ref == null ) 
		{
			System.out.println(" $$$--> Error: No service by that name found " + IGroupService.class.getName() );
			return( null );
		}
		return( (IGroupService)m_Ctx.getService( ref ) );		
	}
	
	
	public static IGroupService getGElementService()
    {
		if( groupSrv == null )
		{
			return( groupSrv = acquireGroupService( myContext ) );
		}
		return( groupSrv );
    }
	
	
	private static ResourceCachingService acquireResourceCachingService( BundleContext m_Ctx )
	{
		ServiceReference ref = m_Ctx.getServiceReference( ResourceCachingService.class.getName() );
		if( ref == null ) 
		{
			System.out.println(" $$$--> Error: No service by that name found " + ResourceCachingService.class.getName() );
			return( null );
		}
		return( (ResourceCachingService)m_Ctx.getService( ref ) );		
	}
	
	
	public static ResourceCachingService getResourceCachingService()
	{
		if( rcsSrv == null )
		{
			return( rcsSrv = acquireResourceCachingService( myContext ) );
		}
		return( rcsSrv );
	}
	
}
