/*
 * Builds the launch context for a multi-target remote console task. getContextMap first checks
 * that the console host reports AIX and has SolveZaCLI.DSM_CORE_DIR. It then turns each selected
 * server, and each member of a selected group, into a connect string and joins them with
 * SEPARATOR, under one limit of SolveZaCLI.MAX_TARGETS. Names that cannot be resolved or go over
 * the limit are listed after FAILED:. When any target resolved, the daemon is started before the
 * map is returned; expandGroup adds to targets_counter, which getContextMap resets on each call.
 */
package solveza;

import com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.usmi.console.faces.utils.UIFacesUtils;
import com.ibm.usmi.console.portlet.ErrorMessageHelper;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.console.utils.DefaultJWSTask;
import com.ibm.usmi.console.widgets.utils.UsmcUIUtils;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupMemberIterator;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.task.IUserInterfaceActivationContext;

import java.io.File;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.context.FacesContext;

import utility.SolveZa_GeneralUtility;
import utility.SolveZa_TargetUtility;

public class SolveZaTask extends DefaultJWSTask
{
	/**
	 * Placed after every connect string, both for plain nodes and for group members, and once more
	 * before the FAILED: part.
	 */
	public static final String SEPARATOR = ";";
	public static final String FAILED    = "FAILED:";
	/**
	 * Counts the targets put into the connect string during the current getContextMap call, so the
	 * limit covers plain nodes and group members together.
	 */
	private int 	targets_counter 	 = 0;
	
	
	@Override
	public boolean isMultiTargeted () { return true; }

	
	/**
	 * Returns null when no target is selected, the host is not AIX, dsm is absent, the daemon cannot
	 * be started, or an exception occurs. VtAppTargetHost is "All" when every target resolved, "Some" when some
	 * failed and "Failed" when none resolved.
	 */
	@Override
	public HashMap getContextMap (IUserInterfaceActivationContext context)
	{
		HashMap map 			= new HashMap();
		String connectString 	= "";
		String name				= null;
		// Holds entries of the form " name,", for example " n1, n2,"; the trailing comma is
		// trimmed before use.
		String failedTargets	= "";
		// Maps a failed member name to its group name. It is filled by expandGroup and not cleared
		// between groups, so it keeps entries from earlier groups.
		HashMap failedGroupMembers = new HashMap();  
		targets_counter			= 0;
		
		try
		{
			Iterator it         = context.getTargets().listIterator();
			if( !it.hasNext() ) 
			{
				// Without any selected target there is nothing to launch to.
				System.err.println( "no targets found - exiting" );
				return( null );
			}
			
			InetAddress host   = InetAddress.getLocalHost();			
			map.put( "consoleClass",   "licFramework.VtWebStart" );

			// Get the user specified locale
			FacesContext facesContext = FacesContext.getCurrentInstance();
			Locale selectedLocale     = null; 			
			if( facesContext != null ){ selectedLocale     = UIFacesUtils.getLocale(facesContext); }
			else { System.err.println ("facesContext is null"); return( null ); }
			
			/// check operating system
			String mySystem = System.getProperty("os.name");
			// matches needs the whole os.name to equal "AIX"; a value such as "AIX 7" would not
			// pass.
			if( !mySystem.matches("AIX") )
			{ 
				// dconsole command is supported only on the AIX platform
				ErrorMessageHelper.displayMessage( UsmcUIUtils.getPortletSession(facesContext), 
	                      mySystem + ": " + BaseLocalizedStringFetcher.getString(
	                  		  RemoteAccessDConsoleMRI.class.getClassLoader(), "dconsole_command_not_supported",
	                  		  RemoteAccessDConsoleMRI.class.getName(),selectedLocale, null,
	                  		  "dconsole_command_not_supported"  ));
			    return( null );
			}
			File f = new File( SolveZaCLI.DSM_CORE_DIR );
			if( !f.exists() )
			{ 
				// dsm.core is not installed on the host the console is used from
				ErrorMessageHelper.displayMessage( UsmcUIUtils.getPortletSession(facesContext), 
	                      mySystem + ": " + BaseLocalizedStringFetcher.getString(
	                  		  RemoteAccessDConsoleMRI.class.getClassLoader(), "dconsole_dsmcore_not_installed",
	                  		  RemoteAccessDConsoleMRI.class.getName(),selectedLocale, null,
	                  		  "dconsole_dsmcore_not_installed"  ));
			    return( null );
			}
			// clear the password directory; the result is not checked
			SolveZa_GeneralUtility.issueCommand( new String[] { "/bin/rm", "-rf", SolveZa_TargetUtility.DPASSWORD_FILE_DIR }, ",", false, null );
			
			while( it.hasNext() )
			{
				// could be a group or node (leaf)
				IManageableElement item = (IManageableElement)it.next();				
				// Groups are told apart from endpoints by the ElementType string; anything else is
				// cast to IManageableEndpoint below.
				if( ((String)item.getProperty( "ElementType", Locale.getDefault() ).getValueObject()).equals( "com.ibm.usmi.services.group.IGroup" ) )
				{
					// a group needs to be expanded into its node members before launching
					String groupConnectString = expandGroup( (IGroup)item, failedGroupMembers, connectString );
					if( groupConnectString != null ) 
					{
						SolveZa_GeneralUtility.logger.log( Level.FINE, "Built group connect string : " + groupConnectString );
						connectString = connectString + groupConnectString;
					}
					// check if any target we failed to resolve
					if( failedGroupMembers.size() > 0 )
					{
						String groupName = null;
						Iterator  it2 = failedGroupMembers.entrySet().iterator();
						
				        while( it2.hasNext() )
				        {
				            Map.Entry me = (Map.Entry)it2.next();
				            String member = (String) me.getKey();
				            groupName = (String) me.getValue();
				            // The contains check is needed because failedGroupMembers still holds
				            // members from earlier groups, which would otherwise be listed again.
				            if( failedTargets.indexOf( " " + member + "," ) < 0  ) { failedTargets = failedTargets + " " + member + ","; }
				        }
						SolveZa_GeneralUtility.logger.log( Level.FINE, "Failed targets after processing " + groupName + " group : " + failedTargets );
					}
				}
				else
				{
					name  = SolveZa_TargetUtility.getStringAttribute( (IManageableEndpoint)item, "DisplayName" );				
					String host_connect_str = SolveZa_TargetUtility.buildNodeConnectionString( (IManageableEndpoint)item, name );
					if( host_connect_str != null )
					{
						SolveZa_GeneralUtility.logger.log( Level.FINE, "Built node connect string : " + host_connect_str );
						// A resolvable node over the limit is reported as failed rather than
						// dropped without notice.
						if( targets_counter >= SolveZaCLI.MAX_TARGETS )
						{
							SolveZa_GeneralUtility.logger.log( Level.FINE, name + " pushes the count " + targets_counter + " over the limit" );
							failedTargets = failedTargets + " " + name + ",";
						}
						else
						{
							connectString = connectString + host_connect_str + SEPARATOR;
							targets_counter++;
						}
					}
					else
					{
						failedTargets = failedTargets + " " + name +  ",";
					}
				}
			}
			
			if( connectString == null ) return( null );
			
			// Only node strings and group strings end in SEPARATOR. For example, nodes "a" and "b"
			// give "a;b;", which becomes "a;b".
			if( connectString.endsWith( SEPARATOR ) )
				connectString = connectString.substring( 0, connectString.length() - 1 );

			SolveZa_GeneralUtility.logger.log( Level.FINE, "FINAL Full connect string (" + connectString.length()  + "): " + connectString );
			map.put( SolveZaConstants.VTAPP_CMD_STRING_KEY, connectString );
			// The daemon host is the console's own host, taken from InetAddress.getLocalHost
			// above.
			map.put( SolveZaConstants.VTAPP_DAEMON_HOST_KEY, host.getHostName() );
			map.put( SolveZaConstants.VTAPP_TARGET_HOST_KEY, "All" );
			// Indicates any failure to resolve a target
			if( failedTargets.length() > 0 && failedTargets.endsWith(",") ) failedTargets = failedTargets.substring( 0, failedTargets.length()-1 ); 
			// An empty connect string means no target resolved, so the daemon is not started and
			// the Failed branch is taken.
			if( connectString.length() > 0 ) 
			{
				SolveZa_GeneralUtility.logger.log( Level.FINE, "Launching console to " + targets_counter + " multiple targets" );
				// A return of 0 means only that exec did not throw; the daemon's exit status is
				// not waited for.
				int resp =  SolveZa_GeneralUtility.startConsoleDaemon( SolveZaCLI.SOLVEZA_DAEMON );
				if( resp != 0 )
				{
					ErrorMessageHelper.displayMessage( UsmcUIUtils.getPortletSession(facesContext), 
	                          mySystem + ": " + BaseLocalizedStringFetcher.getString(
	                      		  RemoteAccessDConsoleMRI.class.getClassLoader(), "solveza_cannot_start_daemon",
			                  		  RemoteAccessDConsoleMRI.class.getName(),selectedLocale, null,
			                  		  "solveza_cannot_start_daemon"  ));
					return( null );
				
				}
				else // the daemon is launched
				{
					if( failedTargets.length() > 0 ) 
					{
						// For example, "a;b" with failures " c" gives "a;b;FAILED: c", and the
						// status becomes "Some".
						map.put( SolveZaConstants.VTAPP_CMD_STRING_KEY, connectString + SEPARATOR + FAILED + failedTargets );
						map.put( SolveZaConstants.VTAPP_TARGET_HOST_KEY, "Some" );
					}
					return( map );
				}
			}
			else
			{ 
				// For example, failures " n1, n2" give "FAILED: n1, n2;" with the status "Failed".
				map.put( SolveZaConstants.VTAPP_CMD_STRING_KEY, FAILED + failedTargets + SEPARATOR );
				map.put( SolveZaConstants.VTAPP_DAEMON_HOST_KEY, host.getHostName() );
				map.put( SolveZaConstants.VTAPP_TARGET_HOST_KEY, "Failed" );
				return( map );
			}
		}
		catch( Exception e)
		{
			System.err.println(e);
			e.printStackTrace();
	        return( null );
		}
	}
	
	
	@Override
	public String getContextChooserDescription(Locale locale) 
	{
		return( BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(), 
		                 "solveza_context_label",
		                 RemoteAccessDConsoleMRI.class.getName(),locale, null,  
		                 "solveza_context_label" ));
	}
	

	@Override public String getDescription(Locale locale)
	{		
		return( BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(), 
		                 "solveza_description_label",
		                 RemoteAccessDConsoleMRI.class.getName(),locale, null,  
		                 "solveza_description_label" ));
	}

	
	@Override
	public ResourceListCriteria getTargetSpec() 
	{
		// Plain servers, plus groups whose MemberType is 'System'.
		ResourceListCriteria ret = new ResourceListCriteria();
		ret.addResourceFilter(new ResourceFilter( "Server" ));
		ret.addResourceFilter(new ResourceFilter( "Group", null, "MemberType == 'System'"));
		return( ret );
	}

	
	@Override
	public String getTaskID ()
    {
		return( SolveZaConstants.VTAPP_TASK_ID );
    }
	

	@Override
	public String getTitle( Locale locale )
	{
		return( 
				BaseLocalizedStringFetcher.getString(RemoteAccessDConsoleMRI.class.getClassLoader(), 
		                 "solveza_task_label",
		                 RemoteAccessDConsoleMRI.class.getName(),locale, null,  
		                 "solveza_task_label" ));
	}
	

	@Override
	public String getCategory()
	{
		return "RemoteAccessSubMenu";
	}

	
	/**
	 * Resolves group to its member nodes.
	 * 
	 */
	private String expandGroup( IGroup group, HashMap<String, String> failedTargets, String previousConnectString  )
	{   
		// The method returns the connect strings of newly added members, each followed by
		// SEPARATOR, or null when none was added. Members that fail or exceed the limit are
		// recorded in failedTargets as member name mapped to group name.
		String target = null;
		String bld_console_str = "";
        boolean m_failedTargetFound = false;
        boolean m_connectedTargetFound = false;
        SolveZa_GeneralUtility.logger.log( Level.FINE, "About to expand the group: " + group.getName() );
		IGroupMemberIterator groupMIt = group.getGroupMemberIterator(); 
		while( groupMIt.hasNext() )
		{		
			IManageableElement mep = (IManageableElement)groupMIt.next();
			// Members that are not endpoints are skipped without being reported.
			if( mep.getElementType().matches( "com.ibm.usmi.services.manageableendpoint.IManageableEndpoint" ) )
			{
				target = (String) mep.getProperty( "DisplayName", Locale.getDefault()).getValueObject();
				if( target != null ) 
				{
					SolveZa_GeneralUtility.logger.log( Level.FINE, "     Target Group Member Name: " + target );
					String host_connect_str = SolveZa_TargetUtility.buildNodeConnectionString( (IManageableEndpoint)mep, target );
					if( host_connect_str != null )
					{
						SolveZa_GeneralUtility.logger.log( Level.FINE, "          Built connect string : " + host_connect_str );
						if( targets_counter >= SolveZaCLI.MAX_TARGETS )
						{
							SolveZa_GeneralUtility.logger.log( Level.FINE, "Group " + group.getName() + ":" + target + " pushes the count " + targets_counter + " over the limit" );
							failedTargets.put( target, group.getName() );
							m_failedTargetFound = true;
						}
						else
						{
							// This is a substring test against the earlier string only, so a
							// duplicate counts as connected and is neither added nor reported as
							// failed.
							if( previousConnectString.indexOf( host_connect_str ) < 0 )
							{
								bld_console_str = bld_console_str + host_connect_str + SEPARATOR;
								targets_counter++;
							}
							else
							{
								SolveZa_GeneralUtility.logger.log( Level.FINE, "Connection string for " + target + " was already build from another group." );
								m_connectedTargetFound = true;
								continue;
							}
						}
					}
					else
					{
						failedTargets.put( target, group.getName() );
						m_failedTargetFound = true;
					}
					// Every member with a name ends its iteration here or at the continue above;
					// the log below runs only when DisplayName is null.
					continue;
				}
				SolveZa_GeneralUtility.logger.log( Level.FINE, "mepTarget is null" );
			}
		}
		if( bld_console_str.length() > 0 ) return( bld_console_str );
		// if nothing was built, no member failed and none was connected already, the group itself is
		// reported as failed
		else
		{
			// For example, an empty group "G1" adds G1 mapped to G1, so the group name itself
			// appears in the failed list.
			if( !m_failedTargetFound && !m_connectedTargetFound ) failedTargets.put( group.getName(), group.getName() );
		}
		return( null );
	}
}
