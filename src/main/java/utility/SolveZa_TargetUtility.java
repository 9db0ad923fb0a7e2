/*
 * Resolves comma-separated target lists into maps of managed endpoints, taken from the endpoint
 * and group services. A target can be a display name, a numeric object ID, a host name or IP, or a
 * group name. It then builds a '|' stanza or a '*' connection string for a resolved blade or LPAR.
 * The builders find the controlling BCMM, HMC or IVM through resource-caching relationships and
 * pick its first IPv4 address that answers a reachability test. They read stored credentials from
 * service access points through the remote session service and have /bin/dpasswd write them to a
 * file under /tmp/dc_pw/ whose path goes into the string. The lookups share the static meps and
 * groups lists, which each call refills; user messages go to the PrintWriter as localized strings,
 * diagnostics to the FINE logger or standard output.
 */
package utility;

import com.ibm.director.power.console.remoteaccess_dconsole.RemoteAccessDConsoleMRI;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipFilter;
import com.ibm.sysmgmt.resource.collection.RelationshipFilterClause;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.client.remotesession.rxaimpl.RemoteSessionImplPlugin;
import com.ibm.usmi.console.utils.BaseLocalizedStringFetcher;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupMemberIterator;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import solveza.SolveZaActivator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.osgi.framework.ServiceReference;

/**
 * Every field and method is static; apart from the two scratch lists the class keeps no state
 * between calls.
 */
public class SolveZa_TargetUtility {

	// Constants for signing on 
	private static final String TARGET_HW_TYPE_MODEL = "TargetHWTypeModel=";
	/**
	 * The long "...=" keys go into '|' stanzas and into the blade connection string; the short s_
	 * keys appear only in the LPAR connection string built by constructLPARConnectString.
	 */
	private static final String TARGET_HW_TYPE_MODEL_SHORT = "s_M=";
	private static final String TARGET_HW_SERIAL_NUM = "TargetHWSerialNum=";
	private static final String TARGET_HW_SERIAL_NUM_SHORT = "s_N=";
	private static final String TARGET_LPARID = "TargetLPARID=";
	private static final String TARGET_LPARID_SHORT = "s_D=";
	private static final String TARGET_NAME = "TargetName=";
	private static final String TARGET_NAME_SHORT = "s_A=";
	private static final String TARGET_ACCESS_ID = "TargetAccessID=";

	// Hardware management types
	private static final String HMC= "hmc";
	/**
	 * These values become the first field of each stanza or connection string;
	 * getControllerInfoForLPAR stores hmc or ivm under its "Type" key.
	 */
	private static final String IVM = "ivm";
	private static final String BCMM = "bcmm";
	private static final String FSP = "fsp";

	// Various constant values needed
	private static final String COMMAND_STRING_SIGNATURE = "C1A0";
	/**
	 * buildNodeConnectionString places the signature, a hex length field and this value ahead of
	 * the suffix; the two flag values are appended inside the suffix by the connect-string
	 * builders.
	 */
	private static final String COMMAND_STRING_OPEN_CONSOLE = "0001";
	private static final String COMMAND_STRING_LOGGING_DISABLED = "0";
	private static final String COMMAND_STRING_WRITABLE_SESSION = "1";

	// Current platform attribute for use in determining the type of target node
	// we have
	private static final String PHYSICAL_PLATFORM_TYPE = "PHYSICAL_PLATFORM_TYPE";
	/**
	 * isBlade and isFSP compare PHYSICAL_PLATFORM_TYPE against these with String.matches; the
	 * texts hold no regex metacharacters, so only an exact value matches.
	 */
	private static final String PHYSICAL_PLATFORM_CEC = "PHYSICAL_PLATFORM_CEC";
	private static final String PHYSICAL_PLATFORM_BLADE = "PHYSICAL_PLATFORM_BLADE";
	
	/**
	 * Keys of the map getLoginEntry returns; every stanza and connect-string builder reads the
	 * credentials back under these same names.
	 */
	private static final String STORED_USERID = "userid";
	private static final String STORED_PW = "password";

	// Dpsswd constant
	private static final String DPASSWORD_COMMAND = "/bin/dpasswd";
	public static final String DPASSWORD_FILE_DIR = "/tmp/dc_pw/";
	public static final String DPASSWORD_FILE = DPASSWORD_FILE_DIR +"dp";
	
	// Some remote agent specific variables
	private static List<IManageableEndpoint> meps = null;
	/**
	 * Each endpoint lookup reassigns meps with a fresh getAll() and getMapFromGroupName reassigns
	 * groups; each method reads only the list it has just filled.
	 */
	private static List<IGroup> groups = null;
	
	/**
	 * Each comma-separated piece is resolved by getMepFromMEPName and stored under the piece
	 * exactly as typed. Pieces are not trimmed, so "a, b" looks up " b", and a repeated piece
	 * simply overwrites its own key. Example: "a,b,c" where only b is found and managed gives
	 * {b=<endpoint>, NOT FOUND=2}.
	 */
	public static HashMap getMapFromMEPNames(String targetList, String hostName, PrintWriter pw, Locale locale){

		HashMap commandMap = new HashMap();

		final String comma = ",";
		String targetName = "";
		IManageableEndpoint currentManEp = null;
		int numEndpointsNotFound = 0;
		String[] stringBreakup = targetList.split(comma);

		for (int j = 0; j < stringBreakup.length; j++) {

			// string is a single target name
			currentManEp = getMepFromMEPName(stringBreakup[j], pw, locale);

			if (currentManEp != null) {
				commandMap.put(stringBreakup[j], currentManEp);
			} else {
				numEndpointsNotFound++;
			}
		}
		// Put after the loop, so the Integer count is present even when it is 0; callers iterating
		// the map must skip this key, whose value is not an endpoint.
		commandMap.put("NOT FOUND", numEndpointsNotFound);
		return commandMap;
	}
	
	// Function will parse the target list and then fill a hashtable with all
	// the MEPs which do match the group name
	// resourceType can be null or can be set to Server to search for only servers 
	public static HashMap getMapFromGroupNames(String targetList, String resourceType, PrintWriter pw, boolean verbose, Locale locale) {

		// Group member maps are merged with putAll keyed by member display name, so a member of
		// two groups appears once, with the later group's value. The "NOT FOUND" key is created
		// only on the first group that yields null or an empty map, so unlike the name and host
		// variants it is absent when every group resolved.
		HashMap commandMap = null;
		final String comma = ",";
		String[] stringBreakup = targetList.split(comma);
		HashMap groupEntry = null;
		commandMap = new HashMap();

		for (int j = 0; j < stringBreakup.length; j++) {
			groupEntry = getMapFromGroupName(stringBreakup[j], resourceType, pw, verbose, locale);
			if (groupEntry != null && groupEntry.size() > 0 ){
				commandMap.putAll(groupEntry);
			}else {
				if(commandMap!=null){
					// The count is kept as an Integer; auto-unboxing increments it and the new
					// boxed value is put back, e.g. 1 becomes 2 after a second failed group.
					Integer numbFails = (Integer)commandMap.get("NOT FOUND");
					if(numbFails!=null){
						numbFails++;
						commandMap.put("NOT FOUND", numbFails);
					}else{
						commandMap.put("NOT FOUND", 1);
					}
				}
			}
		}
		return commandMap;
	}
	
	//Function for putting together a single MEP which matches the hostname 
	public static HashMap getMapFromHostNames(String targetList, String hostName, PrintWriter pw, Locale locale) {

		// Same shape as getMapFromMEPNames but each piece goes through getMepFromHostName, so a
		// piece may be an IP address or a host name; found endpoints are keyed by the piece and
		// misses counted under "NOT FOUND".
		HashMap commandMap = null;
		final String comma = ",";
		IManageableEndpoint currentManEp = null;
		int numEndpointsNotFound = 0;
		String[] stringBreakup = targetList.split(comma);
		commandMap = new HashMap();

		for (int j = 0; j < stringBreakup.length; j++) {
			currentManEp = getMepFromHostName(stringBreakup[j], pw, locale);
			if (currentManEp != null) {
				commandMap.put(stringBreakup[j], currentManEp);
			} else {
				numEndpointsNotFound++;
			}
		}
		commandMap.put("NOT FOUND", numEndpointsNotFound);
		return commandMap;
	}
	
	// Function for getting a MEP from a MEP name property
	public static IManageableEndpoint getMepFromMEPName(String mepName, PrintWriter pw, Locale locale) {
		// Fetches every endpoint and scans all of them. A name of 2 to 7 digits (isOID) is
		// compared with getObjectID, anything else with the DisplayName property. A match whose
		// CommunicationState is not 2 writes the communication-off message and returns null at
		// once, even if an earlier duplicate was already accepted. Otherwise the scan continues,
		// so among duplicates the last accepted match is returned. If the service is missing or
		// nothing matches, the not-found text followed by the name is written when pw is non-null.
		IManageableEndpoint candidateMep = null;

		IManageableEndpointService mElementService = SolveZa_RemoteServiceUtility.getMElementService();

		if (mElementService != null) {
			meps = mElementService.getAll();
			long targetOID = -1;
			boolean isOID=false;

			//Is mepName an OID?
			if (isOID(mepName)) {
				isOID = true;
				// isOID admitted only 2 to 7 ASCII digits, so parseLong always succeeds here; e.g.
				// "12345" becomes 12345L, while "7" or "12345678" go down the display-name path.
				targetOID = (Long.parseLong(mepName));
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with OID: "+targetOID);
			}else{
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with name: "+mepName);
			}

			// Iterate through the MEPs and see if you get matched the criteria
			for (IManageableEndpoint next : meps) {
				if (next != null) {
					if (isOID){
						long tempOID = next.getObjectID();
						SolveZa_GeneralUtility.logger.log(Level.FINE, "Examening MEP with OID of: "+tempOID);	
						//Is the OID provided associated with the mep 
						if (tempOID == targetOID){
							//check if it is managed
							int commState = ((Integer) next.getProperty("CommunicationState", Locale.getDefault()).getValueObject()).intValue();
							// Only the value 2 accepts the endpoint; any other value writes the
							// message prefixed by the OID and ends the search with null.
							if (commState == 2){
								candidateMep = next;
							}else{
								pw.write(targetOID+": "+
									BaseLocalizedStringFetcher.getString(
									RemoteAccessDConsoleMRI.class.getClassLoader(),
									"solveza_target_communication_off",
									RemoteAccessDConsoleMRI.class.getName(),
									locale,
									null,
									"solveza_target_communication_off")+"\n");
								return null;
							}
						}
						
					}else{
						// Case-sensitive exact comparison; compareTo returning 0 is the same test
						// as equals for two strings.
						if (((String) next.getProperty("DisplayName", Locale.getDefault()).getValueObject()).compareTo(mepName) == 0) {
							int commState = ((Integer) next.getProperty("CommunicationState", Locale.getDefault()).getValueObject()).intValue();
							if (commState == 2) {
								candidateMep = next;
							} else {
								pw.write(((String) next.getProperty("DisplayName", Locale.getDefault()).getValueObject()) + ": "
										+ BaseLocalizedStringFetcher.getString(
										RemoteAccessDConsoleMRI.class.getClassLoader(),
										"solveza_target_communication_off",
										RemoteAccessDConsoleMRI.class.getName(),
										locale,
										null,
										"solveza_target_communication_off") + "\n");
								return null;
							}
						}
					}
				}
			}
		} else {
			// really big error
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not get manageable element service.");
		}
		
		// Reached both when no endpoint matched and when the endpoint service could not be
		// obtained; the localized text is followed directly by the name, with no separator added.
		if ((candidateMep == null) && (pw!=null) ){
			pw.write(
				BaseLocalizedStringFetcher.getString(
				RemoteAccessDConsoleMRI.class.getClassLoader(),
				"solveza_target_not_found",
				RemoteAccessDConsoleMRI.class.getName(),
				locale,
				null,
				"solveza_target_not_found")+
				mepName+"\n");
		}
		return candidateMep;
	}
	
	//Function for getting a single MEP from the corresponding host name
	// We need to make sure to check for not managed and any string of repeats
	public static IManageableEndpoint getMepFromHostName(String hostName, PrintWriter pw, Locale locale) {

		// For each endpoint it tests whether hostName fits SolveZa_GeneralUtility.IP_PATTERN. For
		// an IP, every IPv4Address entry is compared, but only endpoints of resource type "Server"
		// are accepted. For a name, only the first HostName entry is compared, for any resource
		// type. Endpoints lacking the needed property are skipped. As in getMepFromMEPName, a
		// matching endpoint whose CommunicationState is not 2 ends the call with null, and
		// otherwise the last accepted match is returned.
		IManageableEndpoint candidateMep = null;
		Property tempProp = null;

		IManageableEndpointService mElementService = SolveZa_RemoteServiceUtility.getMElementService();

		if (mElementService != null) {
			meps = mElementService.getAll();

			SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with hostname: " + hostName);
			
			// Iterate through all the least of meps to match for either ip or
			// hostname, then check for the issues common to both
			for (IManageableEndpoint next : meps) {
				if (next != null) {
					// Is the name given a valid IP address
					if (hostName.matches(SolveZa_GeneralUtility.IP_PATTERN)) {
						// Try to find a hostname which matches this IP
						if ((tempProp = next.getProperty("IPv4Address", Locale.getDefault())) == null) {
							// can not do much with this mep; move on.
							SolveZa_GeneralUtility.logger.log(Level.FINE, "Skipping MEP, no IP Addr Property");
							continue;
						}
						String addressList[] = ((String[]) tempProp.getValueObject());
						for (int i = 0; i < addressList.length; i++) {
							if (addressList[i].compareTo(hostName) == 0) {
								SolveZa_GeneralUtility.logger.log(Level.FINE, "Found match on hostname. Type is: " + next.getResourceType());
								if (next.getResourceType().equals("Server")) {
									int commState = ((Integer) next.getProperty("CommunicationState", Locale.getDefault()).getValueObject()).intValue();
									if (commState == 2) {
										SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same IP: " + addressList[i]);
										candidateMep = next;
										// Leaves only the address loop; the outer scan goes on, so
										// a later Server with the same address either replaces
										// this result or, if its state is not 2, makes the call
										// return null.
										break;
									} else {
										pw.write(hostName + ": "
												+ BaseLocalizedStringFetcher.getString(
												RemoteAccessDConsoleMRI.class.getClassLoader(),
												"solveza_target_communication_off",
												RemoteAccessDConsoleMRI.class.getName(),
												locale,
												null, "solveza_target_communication_off") + "\n");
										return null;
									}
								}
							}
						}
					} else {
						// Try to find a hostname.
						if ((tempProp = next.getProperty("HostName", Locale.getDefault())) == null) {
							// can not do much with this mep; move on.
							SolveZa_GeneralUtility.logger.log(Level.FINE, "Skipping MEP, no IP Hosts Property");
							continue;
						}
						// In HostName case, this property is the first entry in
						// an array.
						String tempString[] = (String[]) tempProp.getValueObject();
						// Only index 0 counts: an endpoint whose HostName is {"nodeA",
						// "nodeA.lab"} matches "nodeA" but not "nodeA.lab".
						if (tempString.length > 0) {
							if (tempString[0].compareTo(hostName) == 0) {
								SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same host name.");
								int commState = ((Integer) next.getProperty("CommunicationState", Locale.getDefault()).getValueObject()).intValue();
								if (commState == 2) {
									candidateMep = next;
								} else {
									pw.write(hostName + ": "
											+ BaseLocalizedStringFetcher.getString(
											RemoteAccessDConsoleMRI.class.getClassLoader(),
											"solveza_target_communication_off",
											RemoteAccessDConsoleMRI.class.getName(),
											locale,
											null, "solveza_target_communication_off") + "\n");
									return null;
								}
							}
						}
					}
				}
			}
		}
		if ((candidateMep == null) && (pw!=null)){
			pw.write(
				BaseLocalizedStringFetcher.getString(
				RemoteAccessDConsoleMRI.class.getClassLoader(),
				"solveza_target_not_found",
				RemoteAccessDConsoleMRI.class.getName(),
				locale,
				null ,
				"solveza_target_not_found")+
				hostName+"\n");
		}
		return candidateMep;
	}
	
	// Function to get a HashTable that contains all of the MEPs which match a Group's name
	public static HashMap getMapFromGroupName(String groupName, String resourceType, PrintWriter pw, boolean verbose, Locale locale) {
		// Returns the members of the first group whose DisplayName equals groupName, keyed by
		// member display name, as built by getGroupMembersMeps. Values can be null, because a
		// member that getMepFromMEPName rejects is still stored under its name. A found group with
		// a null or empty result writes the no-members message and returns null. If no group
		// matches, the empty map is returned and the not-found message is written when pw is
		// non-null. With verbose, names are listed as "Group's g1 members are: \na, b, \n".
		String compareName = null;
		HashMap groupEnts = new HashMap();

		IGroupService gElementService = SolveZa_RemoteServiceUtility.getGElementService();
		if (gElementService != null) {
			groups = gElementService.getAll();
			for (IGroup nextGroup : groups) {
				compareName = (String) nextGroup.getProperty("DisplayName", Locale.getDefault()).getValueObject();
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking at group: " + compareName);
				if (compareName.compareTo(groupName) == 0) {
					// case where you find it
					groupEnts = getGroupMembersMeps(nextGroup,resourceType,pw,locale);
					if ((groupEnts == null) || (groupEnts.isEmpty())){
						pw.write(groupName+": "+
								BaseLocalizedStringFetcher.getString(
								RemoteAccessDConsoleMRI.class.getClassLoader(),
								"solveza_group_has_no_members",
								RemoteAccessDConsoleMRI.class.getName(),
								locale,
								null,
								"solveza_group_has_no_members")+"\n");
						return null;
					}
					if (verbose){
						pw.write("Group's "+compareName+" members are: \n");
						Set<Map.Entry> memberSet = groupEnts.entrySet();
						for(Map.Entry m: memberSet){
							String memberName = (String) m.getKey();
							pw.write(memberName+", ");
						}
						pw.write("\n");
					}
					
					SolveZa_GeneralUtility.logger.log(Level.FINE, "Group's "+ compareName +" members are: " + groupEnts.toString());
					break;
				}
			}
			// At this point an empty map can only mean no group matched, because the
			// found-but-empty case has already returned null.
			if ((groupEnts == null || groupEnts.isEmpty()) && (pw!=null)){
				pw.write(
					BaseLocalizedStringFetcher.getString(
					RemoteAccessDConsoleMRI.class.getClassLoader(),
					"solveza_group_not_found",
					RemoteAccessDConsoleMRI.class.getName(),
					locale,
					null,
					"solveza_group_not_found")+
					" "+
					groupName+"\n");
			}
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE, "CAN not get group service.");
		}
		return groupEnts;
	}

	// resourceType = narrows this search to one such resource type
	public static IManageableEndpoint getMepByHostName(String hostName, String resourceType, PrintWriter pw, Locale locale) {

		// Differs from getMepFromHostName in three ways. It skips the CommunicationState check. It
		// applies an optional resourceType filter before either comparison, with null admitting
		// every type. It returns the first match rather than the last: an address match returns
		// directly and a host-name match breaks the scan. Either way the IP branch accepts any
		// IPv4Address entry and the name branch only the first HostName entry. The not-found
		// message is written when nothing matched.
		IManageableEndpoint candidateMep = null;
		Property tempProp = null;

		IManageableEndpointService mElementService = SolveZa_RemoteServiceUtility.getMElementService();

		if (mElementService != null) {
			meps = mElementService.getAll();

			SolveZa_GeneralUtility.logger.log(Level.FINE, "Looking for mep with hostname: "+hostName);

			// Iterate through all the least of meps to match for either ip or
			// hostname; the first match is returned
			for (IManageableEndpoint next : meps) {
				if (next != null) {
					// Is the name given a valid IP address
					if (hostName.matches(SolveZa_GeneralUtility.IP_PATTERN)) {
						// Try to find a hostname which matches this IP
						if(resourceType!=null && next.getResourceType().compareTo(resourceType)!=0 ){
							continue;
						}
						
						if ((tempProp = next.getProperty("IPv4Address", Locale.getDefault())) == null) {
							// can not do much with this mep; move on.
							continue;
						}
						String addressList[] = ((String[]) tempProp.getValueObject());
						for (int i = 0; i < addressList.length; i++) {
							if (addressList[i].compareTo(hostName) == 0) {
								SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same IP: " + addressList[i]);
								return next;
							}
						}
					} else {
						if(resourceType!=null && next.getResourceType().compareTo(resourceType)!=0 ){
							continue;
						}
						
						// Try to find a hostname.
						if ((tempProp = next.getProperty("HostName", Locale.getDefault())) == null) {
							// can not do much with this mep; move on.
							continue;
						}
						// In HostName case, this property is the first entry in
						// an array.
						String tempString[] = (String[]) tempProp.getValueObject();
						if (tempString.length > 0) {
							if (tempString[0].compareTo(hostName) == 0) {
								SolveZa_GeneralUtility.logger.log(Level.FINE, "Found mep with the same host name.");
								candidateMep = next;
								break;
							}
						}
					}
				}
			}
		}
		if (candidateMep==null){
			pw.write(
				BaseLocalizedStringFetcher.getString(
				RemoteAccessDConsoleMRI.class.getClassLoader(),
				"solveza_target_not_found",
				RemoteAccessDConsoleMRI.class.getName(),
				locale,
				null,
				"solveza_target_not_found")+
				hostName+"\n");
		}
		return candidateMep;
	}

	/**
	 * Debug dump to standard output: all properties named in the endpoint's ID list are fetched in
	 * one getProperties call and printed with toString, with null slots reported by index. The
	 * cast requires getPropertyIDList to return an ArrayList.
	 */
	public static void displayAllMEPProperties(IManageableEndpoint theMep) {
		ArrayList endPointPropList = (ArrayList) theMep.getPropertyIDList();
		System.out.println("$$$------------> Property list for target <--------------$$$");
		List tempList = theMep.getProperties(endPointPropList, Locale.getDefault());

		if (tempList == null) {
			System.out.println("$$$--> There are no property IDs defined for this manageable endpoint.");
		} else {
			Object next;
			for (int i = 0; i < tempList.size(); i++) {
				next = tempList.get(i);
				if (next != null) {
					System.out.println("        " + (next.toString()));
				} else {
					System.out.println("        PropList contains a null in position " + i);
				}
			}
		}
	}

	/**
	 * Prints name:value for every property, then looks up SlotNumber on its own, the same property
	 * getSlotNumberFromRelationship reads for blade stanzas.
	 */
	public static void displayAllRelationshipProperties(RelationshipInstance theRelationship) {
		Property[] propList = theRelationship.getProperties();
		if (propList == null) {
			System.out.println("$$$--> There are no properties defined for this relationship.");
		} else {
			System.out.println("$$$------------> Property list for relationship <--------------$$$");
			for (int i = 0; i < propList.length; i++) {
				if (propList[i] != null) {
					System.out.println("        " + propList[i].getDisplayName() + ":" + propList[i].getDisplayValue());
				} else {
					System.out.println("        PropList contains a null in position " + i);
				}
			}
		}

		Property temp = theRelationship.getProperty("SlotNumber");
		if (temp != null) {
			System.out.println("$$$-->            SlotNumber property is: " + temp.getDisplayValue());
		} else {
			System.out.println("$$$-->            COULD NOT Get a specific property SlotNumber");
		}
	}

	/**
	 * Group counterpart of displayAllMEPProperties: same fetch of all listed properties, same
	 * null-slot reporting by index.
	 */
	public static void displayAllGroupProperties(IGroup theGroup) {
		ArrayList gProps = (ArrayList) theGroup.getPropertyIDList();
		System.out.println("$$$--> PropertyIdList for group:");
		List tempList = theGroup.getProperties(gProps, Locale.getDefault());

		if (tempList == null) {
			System.out.println("$$$--> There are no property IDs defined for this group.");
		} else {
			System.out.println("$$$------------> Property list for group <--------------$$$");
			Object next;
			for (int i = 0; i < tempList.size(); i++) {
				next = tempList.get(i);
				if (next != null) {
					System.out.println("        " + (next.toString()));
				} else {
					System.out.println("        PropList contains a null in position " + i);
				}
			}
		}
	}

	// Gets all the MEPS for group members
	private static HashMap getGroupMembersMeps(IGroup nextGroup, String resourceType, PrintWriter pw, Locale locale) {
		
		// A null group yields an empty map, and a group whose getMemberType() is "Group" yields
		// null, which getMapFromGroupName reports as having no members. Otherwise each member
		// whose element type names IManageableEndpoint is resolved again by its display name
		// through getMepFromMEPName. That costs a full endpoint scan per member and may write
		// messages to pw. A member whose DisplayName is 2 to 7 digits, e.g. "1234", is looked up
		// as an object ID instead.
		HashMap groupMembers = new HashMap();
		if (nextGroup != null){		
			if (nextGroup.getMemberType().matches("Group")) {
				return null;
			} else {
				// Need to go through the group and get the MEPs
				IGroupMemberIterator groupMemberIterator = nextGroup.getGroupMemberIterator();

				IManageableElement candidateElement = null;
				String elementType = null;
				while (groupMemberIterator.hasNext()) {
					candidateElement = (IManageableElement) groupMemberIterator.next();

					elementType = candidateElement.getElementType();
					// matches() treats the dots as any-character wildcards, but the pattern must
					// still cover the whole type string, so only that interface name passes.
					if (!elementType.matches("com.ibm.usmi.services.manageableendpoint.IManageableEndpoint")) {
						continue;
					} else {
						String compareName = (String) (((IManageableEndpoint) candidateElement).getProperty("DisplayName", Locale.getDefault()).getValueObject());
						if (compareName != null) {
							SolveZa_GeneralUtility.logger.log(Level.FINE, "Group member " + compareName);
							// The name lookup, not candidateElement itself, supplies the value, so
							// the CommunicationState check applies and a rejected member is stored
							// as null.
							groupMembers.put(compareName, getMepFromMEPName(compareName, pw, locale));
						} else {
							// Error, the group somehow has members with no names
							SolveZa_GeneralUtility.logger.log(Level.FINE, "Group member has no name.");
							continue;
						}

					}
				}
			}
		}
		return groupMembers;
	}

	/**
	 * True only for 2 to 7 characters that are all ASCII digits: "12" and "1234567" pass; null,
	 * "", "7", "12345678" and "12a" fail. The length test already guarantees at least one loop
	 * pass, so isGood is set whenever every character is a digit.
	 */
	private static boolean isOID(String myString) {
		boolean isGood = false;
		char testArray[] = null;
		if (!((myString == null) || (myString.length() <= 1) || (myString.length() >= 8))) {
			testArray = myString.toCharArray();
			for (int j = 0; j < (testArray.length); j++) {
				if ((testArray[j] < '0') || (testArray[j] > '9')) {
					return false;
				}
				isGood = true;
			}
		}
		return isGood;
	}
	
	/**
	 * Prints every named property of a cached resource instance via toString, reporting by index
	 * any name that yields no property.
	 */
	public static void displayAllResourceProperties(ResourceInstance takeThisOne){
		String temp[] = takeThisOne.getPropertyNames();
		System.out.println("----------------------Properties for resource instance--------------------");
		
		for(int i=0; i<temp.length; i++){
			Property lastOne = takeThisOne.getProperty(temp[i]);
			if(lastOne != null){
				System.out.println("        " + lastOne.toString());
			}else{
				System.out.println("        PropList contains a null in position " + i);
			}
		}
	}
	
	// Function that will determine true or false when giving a MEP. In our
	// particular case, all the cmputers
	// for which we are going to be dealing with (LPARs) have a VMID, so if the
	// property returns
	// not null, then it is an LPAR
	public static boolean isLPAR(IManageableEndpoint PtheComputer) {

		// Any non-null VMID property counts, whatever its value; callers test isBlade first, so an
		// endpoint with both markers is handled as a blade.
		if (PtheComputer.getProperty("VMID", Locale.getDefault()) != null) {
			return true;
		} else {
			return false;
		}
	}
	
	// Function to detect if the node is a BLADE, again using current platform  type
	public static boolean isBlade(IManageableEndpoint PtheComputer) {
		// False when PHYSICAL_PLATFORM_TYPE is absent; otherwise true only for an exact
		// PHYSICAL_PLATFORM_BLADE value.
		Property checkProperty = null;

		if ((checkProperty = PtheComputer.getProperty(PHYSICAL_PLATFORM_TYPE,
				Locale.getDefault())) != null) {
			String tempString = (String) checkProperty.getValueObject();
			if (tempString.matches(PHYSICAL_PLATFORM_BLADE)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	// Function to detect if the node is an FSP, using current platform type
	public static boolean isFSP(IManageableEndpoint thisComputer) {
		// Same test as isBlade against PHYSICAL_PLATFORM_CEC, with the property value also echoed
		// to standard output.
		Property checkProperty = null;
		System.out.println("$$$ --> Checking if FSP");
		if ((checkProperty = thisComputer.getProperty(PHYSICAL_PLATFORM_TYPE,
				Locale.getDefault())) != null) {
			String tempString = ((String) checkProperty.getValueObject());
			System.out.println("$$$ --> PHYSICAL_PLATFORM_TYPE Property = "
					+ tempString);
			if (tempString.matches(PHYSICAL_PLATFORM_CEC)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	// Function to get a string type (String in java) attribute from a given
	// MEP, the
	// assumption will be made that the value will not be returned as a null.
	// This is
	// one case where we will not check the error status of the returned
	// property
	public static String getStringAttribute(IManageableEndpoint theComputer,
			String targetAttribute) {
		// The builders use this for DisplayName, VMID, MachineType, Model and SerialNumber,
		// concatenating the value straight into the output string.
		return (String) (theComputer.getProperty(targetAttribute,
				Locale.getDefault()).getValueObject());
	}

	/**
	 * Cached-resource variant of the same chained read, with no locale argument.
	 */
	public static String getStringAttribute(ResourceInstance theResource,
			String targetAttribute) {
		return (String) (theResource
				.getProperty(targetAttribute).getValueObject());
	}
	
	// Returns the first IPv4 address of the resource that answers within 3 seconds
	public static String getPingableIP(ResourceInstance RI) {

		// Tries each IPv4Address in order with InetAddress.isReachable and a 3000 ms timeout and
		// returns the first that answers. With three silent addresses the call can therefore take
		// about nine seconds. Lookup and I/O failures are logged and the next address is tried.
		// Null comes back for a null resource or when none answers.
		if (RI == null) return null;
		String[] addressList = (String[]) RI.getProperty("IPv4Address").getValueObject();
		for (int k = 0; k < addressList.length; k++) {
			try {
				if (InetAddress.getByName(addressList[k]).isReachable(3000)) {
					return addressList[k];
				}
			} catch (UnknownHostException ex) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Unable to lookup " + addressList[k]);
			} catch (IOException ex) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Unable to reach " + addressList[k]);

			}
		}
		SolveZa_GeneralUtility.logger.log(Level.FINE, "No pingable address found for resource instance.");

		return null;
	}

	/**
	 * Endpoint variant with the same ordered 3000 ms reachability probe; used for FSP stanzas,
	 * where the endpoint's own addresses are probed rather than a controller's.
	 */
	public static String getPingableIP(IManageableEndpoint fromHere) {

		String[] addressList = (String[]) ((fromHere.getProperty("IPv4Address",
				Locale.getDefault())).getValueObject());
		for (int k = 0; k < addressList.length; k++) {
			try {
				if (InetAddress.getByName(addressList[k]).isReachable(3000)) {
					return addressList[k];
				}
			} catch (UnknownHostException ex) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Unable to lookup " + addressList[k]);
			} catch (IOException ex) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Unable to reach " + addressList[k]);

			}
		}
		return null;
	}

	/**
	 * The source end of the "contains" relationship is taken as the BCMM; any exception, including
	 * one from a missing caching service, is logged and gives null.
	 */
	public static ResourceInstance getBCMMFromRelationship(RelationshipInstance bcmmToBladeRel) {

		ResourceCachingService rCachingService = SolveZa_RemoteServiceUtility.getResourceCachingService();
		try {
			return rCachingService.getResource(bcmmToBladeRel.getSourceReference());
		} catch (Exception e) {
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Exception: " + e);
			return null;
		}
	}
	
	/**
	 * Returns "" when the property is absent, so the caller's string then carries TargetAccessID=
	 * with no slot number.
	 */
	public static String getSlotNumberFromRelationship(RelationshipInstance rel) {
		Property temp = rel.getProperty("SlotNumber");
		if (temp != null) {
			return temp.getDisplayValue();
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE, "COULD NOT Get a specific property SlotNumber");
			return "";
		}
	}

	// Function for getting the appropriate relationship to be used to find BCMMs, will return null
	// if not found. theMep = Blade in question
	public static RelationshipInstance getBCMMtoBladeRelationship(IManageableEndpoint theMep) {

		// Loads every "contains" relationship from the caching service and returns the first whose
		// target resource ID equals the endpoint's GUID; callers treat its source as the BCMM. The
		// scan is linear in the number of such relationships. Null is returned for a null
		// endpoint, an empty or null relationship list, no match, or any exception.
		RelationshipInstance bcmmToBladeRel[] = null;
		ResourceCachingService rCachingService = null;
		String MEPGUID = null;

		if (theMep != null) {
			try {
				MEPGUID = theMep.getGUID();
				rCachingService = SolveZa_RemoteServiceUtility.getResourceCachingService();
				bcmmToBladeRel = rCachingService.getRelationships("contains");

				if ((bcmmToBladeRel == null) || (bcmmToBladeRel.length == 0)) {
					SolveZa_GeneralUtility.logger.log(Level.FINE, "No relationships found\n");
					return null;
				}

				// The end point should be of type MEP
				for (int i = 0; i < bcmmToBladeRel.length; i++) {
					if (MEPGUID.compareTo(bcmmToBladeRel[i].getTargetReference().getResourceId()) == 0) {
						return bcmmToBladeRel[i];
					}
				}

			} catch (Exception e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Exception: " + e);
				return null;
			}
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Managed endpoint is null");
		}
		return null;
	}
	
	/**
	 * Maps the endpoint to its cached resource by GUID and resource type and handles only
	 * resources of type "Server". A Server that "Hosts" it is taken as the CEC. A
	 * HardwareManagementConsole that "controls" that CEC gives {"Type"=hmc, "Resource"=console},
	 * otherwise a Server that controls it gives {"Type"=ivm, "Resource"=server}. Null comes back
	 * when any step finds nothing, the resource is not a Server, or an exception is caught.
	 */
	public static HashMap getControllerInfoForLPAR(IManageableEndpoint theLPAR) {

		ResourceInstance hostingCEC[] = null;
		ResourceInstance controllingHMC[] = null;
		HashMap controllerInfo = new HashMap();
		String lparName = (String) theLPAR.getProperty("DisplayName", Locale.getDefault()).getValueObject();

		if (theLPAR != null) {
			try {

				ResourceCachingService rCachingService = SolveZa_RemoteServiceUtility.getResourceCachingService();
				ResourceReference rRef = new ResourceReference(null, theLPAR.getGUID(), theLPAR.getResourceType());
				ResourceReference lparRes = rCachingService.getResourceReference(rRef);
				ResourceInstance lparResource = rCachingService.getResource(lparRes);

				if ((lparResource != null) && (lparResource.getResourceType().equals("Server"))) {
					// hardware case
					hostingCEC = getSourceRIsWithQuery("Server", null, "Hosts", lparResource);

					// When several hosts are returned only the first is examined, and likewise
					// only the first controller in each branch below.
					if (hostingCEC.length != 0) {
						// Get either the HMC or the Server
						controllingHMC = getSourceRIsWithQuery("HardwareManagementConsole", null, "controls", hostingCEC[0]);

						// We have success, if not then we need to find the IVM
						if (controllingHMC.length != 0) {
							controllerInfo.put("Type", HMC);
							controllerInfo.put("Resource", controllingHMC[0]);
							return controllerInfo;
						} else {
							// Checked only after no console was found, so an HMC takes precedence
							// over a controlling Server.
							ResourceInstance[] controllingIVM = getSourceRIsWithQuery("Server", null, "controls", hostingCEC[0]);
							if (controllingIVM.length != 0) {
								controllerInfo.put("Type", IVM);
								controllerInfo.put("Resource", controllingIVM[0]);
								return controllerInfo;
							} else {
								return null;
							}
						}
					} else {
						SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not find CEC for LPAR " + lparName);
						return null;
					}
				}
			} catch (Exception e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Exception: " + e);
			}
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not find anything for MEP");
			return null;
		} else {
			SolveZa_GeneralUtility.logger.log(Level.FINE, "MEP is null");
			return null;
		}
	}

	/**
	 * Finds resources of sourceType that are the source of a relationshipType relationship whose
	 * target is targetEndPoint. It does this by adding an "intersection" clause whose relationship
	 * filter selects targets of the endpoint's type with a matching Guid. For example, ("Server",
	 * null, "Hosts", lpar) returns Servers that host that LPAR. A non-null sourceQueryString
	 * further filters the sources. Null required arguments or a ResourceCachingException yield an
	 * empty array rather than null.
	 */
	public static ResourceInstance[] getSourceRIsWithQuery(String sourceType, String sourceQueryString, String relationshipType, ResourceInstance targetEndPoint) {
		if ((sourceType != null) && (relationshipType != null) && (targetEndPoint != null)) {
			try {
				ResourceFilter tempResFilter = new ResourceFilter(sourceType);

				if (sourceQueryString != null) {
					tempResFilter.setFilterString(sourceQueryString);
				}

				// reverse the relationship source/target to get the source from
				// the target
				RelationshipFilter tempRelFilter = new RelationshipFilter(relationshipType);
				// Uses the targetEndPoint to get the filter by GUID
				ResourceFilter tempResFilter2 = new ResourceFilter(targetEndPoint.getResourceType());
				// Identifies the target by resource ID inside single quotes, e.g. Guid='abc', so
				// exactly one target resource is selected.
				String targetFilterString = "Guid='" + targetEndPoint.getResourceId() + "'";
				tempResFilter2.setFilterString(targetFilterString);
				tempRelFilter.setTargetResourceFilter(tempResFilter2);

				RelationshipFilterClause tempRelFilterClause = new RelationshipFilterClause("intersection");
				tempRelFilterClause.addRelationshipFilter(tempRelFilter);

				tempResFilter.addRelationshipFilterClause(tempRelFilterClause);

				ResourceListCriteria sourceCriteria = new ResourceListCriteria();
				sourceCriteria.addResourceFilter(tempResFilter);

				return SolveZa_RemoteServiceUtility.getResourceCachingService().getResources(sourceCriteria);
			} catch (ResourceCachingException e) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Exception occurred" + e);
			}
		} 
		return new ResourceInstance[0];
		
	}
	
	
	// Function for collecting the access info of the service access points of a system,
	// keyed by access type and index
	private static HashMap getAccessInfo(Long mepOID, Writer outputStream) {
		// Looks the element up by object ID, reads its Guid, and asks the caching service for
		// RemoteServiceAccessPoint resources related to System <guid> by "accessedVia". Each
		// access point having both AccessType and AccessInfo adds an entry keyed by type plus
		// array index, e.g. {"SSH[0]"=info0, "CIM[2]"=info2}. The index keeps keys distinct when
		// one type occurs twice. Null is returned when the element, GUID, access points or usable
		// entries are missing, or on ResourceCachingException.
		try {
			List<Long> theList = new ArrayList<Long>();
			theList.add(mepOID);
			
			List imeList = RemoteSessionImplPlugin.getElementService().getByID(theList);
			if ((imeList == null) || (imeList.size() <= 0)) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "MEP with the id of "+mepOID+" was not found.");
				return null;
			}

			// Only the first element of the lookup result is used.
			String ManGUID = (String) (((IManageableElement) imeList.iterator().next())
					.getProperty("Guid", Locale.getDefault())
					.getValueObject());

			if (ManGUID == null) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Could not find GUID for MEP "+mepOID);
				return null;
			}
			ResourceInstance[] ris = RemoteSessionImplPlugin.getResourceCachingService().getRelatedResources(new ResourceReference(null, ManGUID,"System"), "accessedVia", "RemoteServiceAccessPoint");

			if ((ris == null) || (ris.length <= 0)) {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "No SAPs are associated with the MEP: "+mepOID);
				return null;
			}
			HashMap sapEntry = null;
			HashMap returnMap = new HashMap();
			for (int ij = 0; ij < ris.length; ij++) {
				ResourceInstance ri = ris[ij];
				Property temp = ri.getProperty("AccessType");
				if (temp != null) {
					String accessType = (String) temp.getValueObject();
					temp = ri.getProperty("AccessInfo");
					if (temp != null) {
						String accessInfo = (String) temp.getValueObject();
						returnMap.put(accessType+"["+ij+"]", accessInfo);
					}
				}
			}
			if (returnMap.size() >= 1) {
				return returnMap;
			} else {
				SolveZa_GeneralUtility.logger.log(Level.FINE, "No Service Access Points found for: "+mepOID);
				return null;
			}
		} catch (ResourceCachingException e) {
			System.out.println("IO Exception");
			return null;
		}
	}
	
	// Function returns a username and passsword for a target given the type of
	// connection and (optiionally) username patsern to match.
	public static HashMap getLoginEntry(Long targetOID,	String connectionType, String userPattern, Writer out){

		// Obtains the remote session service from the bundle context, then walks the access-point
		// map from getAccessInfo. For each key starting with connectionType, the value is passed
		// to getUsername and getPassword. The first entry with a user name, a non-empty password
		// and, when userPattern is non-null, a user name matching that regex fills the userid and
		// password keys and ends the loop. HashMap iteration order decides which of several
		// eligible entries wins. The result is never null, only empty when nothing fits, which is
		// why callers test size().
		HashMap userPassEntry = new HashMap();
		String userInfo=null;
		String passInfo=null;
		
		ServiceReference _remoteSessionServiceRef = SolveZaActivator.getBundleContext().
		getServiceReference(IRemoteSessionService.class.getName());
		
		if (_remoteSessionServiceRef == null) {
			SolveZa_GeneralUtility.logger.log(Level.FINE, "No service found by that name: "+IRemoteSessionService.class.getName());
			return userPassEntry;
		}
		IRemoteSessionService _remoteSessionService = (IRemoteSessionService) 
			SolveZaActivator.getBundleContext().getService(_remoteSessionServiceRef);
		
		if (_remoteSessionService == null) {
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not get remote session service.");
			return userPassEntry;
		}
		
		// We access the SAPs and see if we can find a match
		HashMap sapMap = getAccessInfo(targetOID, null);
		if(sapMap!=null) {
			// Next look through the raw SAP info to see if there is a match
			for (Map.Entry nextItem : (Set<Map.Entry>) sapMap.entrySet()) {
				String infoType = (String)nextItem.getKey();
				String passToRetrieve = (String)nextItem.getValue();
				// A prefix test on keys like "TCP[0]": connectionType "TCP" does not match "Secure
				// TCP[1]", which callers must request separately.
				if( (infoType!=null) && (passToRetrieve!=null) && (connectionType!=null) && (infoType.startsWith(connectionType))) {
					// Try to get the user name and password, if no user
					// then pass on this one 
					userInfo = _remoteSessionService.getUsername(passToRetrieve);
					if (userInfo != null) {
				    	char [] passArray = _remoteSessionService.getPassword(passToRetrieve);
				    	if (passArray.length > 0){
				    		// Builds the String one char at a time from the returned array; an
				    		// empty array skips the entry and logs instead.
				    		passInfo = "";
				    		for(int j=0; j<passArray.length; j++){
				    			passInfo+=passArray[j];
				    		}
				    		if(userPattern==null){
				    			userPassEntry.put(STORED_USERID, userInfo);
				    			userPassEntry.put(STORED_PW, passInfo);
				    			break;
				    		}else if(userInfo.matches(userPattern)){
				    			userPassEntry.put(STORED_USERID, userInfo);
				    			userPassEntry.put(STORED_PW, passInfo);
				    			break;
				    		}
				    	}else {
				    		SolveZa_GeneralUtility.logger.log(Level.FINE, "No password available.");
				    	}
					}else {
						SolveZa_GeneralUtility.logger.log(Level.FINE, "No userid available.");
					}
				}
			}
		}
		// Paired with the getService call above; the early returns leave before any service object
		// was obtained.
		SolveZaActivator.getBundleContext().ungetService(_remoteSessionServiceRef);
		return userPassEntry;
	}

	public static String buildNodeStanza(Object targetName, Object nextManEpObject, PrintWriter outWriter, boolean verbose, Locale locale) {
		String resultString = null;
		String hostName = (String) targetName;
		IManageableEndpoint nextManEp = (IManageableEndpoint) nextManEpObject;
		if (nextManEp != null) {
			System.out.println("$$$--> Checknig the type of endpoint: " + hostName);
			// Check if the MEP is a blade or LPAR and then use the correct
			// constructing function to make the stanza
			if (isBlade(nextManEp)) {
				resultString = constructBLADEStanza(nextManEp);

				if (resultString == null) {
					return null;
				} else {
					resultString = ("'" + hostName + "|" + resultString);

					if (verbose) {
						outWriter.write("Blade STANZA constructed: " + resultString + "\n");
					}
				}
			} else if (isLPAR(nextManEp)) {
				resultString = constructLPARStanza(nextManEp,outWriter, verbose,locale);

				if (resultString == null) {
					return null;
				} else {

					resultString = ("'" + hostName + "|" + resultString);
					if (verbose) {
						outWriter.write("LPAR STANZA constructed: " + resultString + "\n");
					}
				}
			} else {
				// Not a supported type
				return null;
			}
		} else {
			// A null endpoint only logs, and resultString is still null when returned.
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not find the target named " + hostName);

		}
		return resultString;
	}

	// Function to construct the communication string to be used to build the
	// command to SolveZa
	// We must know ahead of time what type of node it is, most cases the
	// IManageable Endpoint
	// already has this information (is it a lpar or a blade ) function will use
	// these determinations
	// and then will call the methods to construct the appropriate string.
	// Each construct string function has its own error reporting scheme whereas
	// this function just uses the
	// failure to return to take action.
	public static String buildNodeConnectionString( IManageableEndpoint targetEndpoint, String displayName ) 
	{

		// Wraps the suffix from the blade or LPAR connect-string builder as
		// signature*00<len>*open*suffix. Here <len> is the suffix length in lowercase hex with no
		// fixed width: 15 characters give "00f", 200 give "00c8", 4096 give "001000". Null is
		// returned when the builder fails or the endpoint is neither a blade nor an LPAR; both
		// cases log the endpoint's DisplayName.
		String connectionString = null;
		final String COMMAND_STRING_DELIM = "*";
		
		if (isBlade(targetEndpoint)) {
			String suffixString = (constructBLADEConnectString(targetEndpoint, displayName));
			if(suffixString == null) {
				String machineName = getStringAttribute(targetEndpoint,"DisplayName");
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not build connect string to " + machineName);
				return null;
			}else {
				// Building the command string for connection.

				// Length check, and more importantly its hex form
				String lengthHexString = Integer.toString(suffixString.length(),16);
				
				
				// Just put it together
				connectionString = (COMMAND_STRING_SIGNATURE + COMMAND_STRING_DELIM + "00") + lengthHexString + COMMAND_STRING_DELIM + COMMAND_STRING_OPEN_CONSOLE + COMMAND_STRING_DELIM + suffixString;
			}
		} else if (isLPAR(targetEndpoint)) {
			String suffixString = (constructLPARConnectString(targetEndpoint, displayName));
			if(suffixString == null) {
				String machineName = getStringAttribute(targetEndpoint,"DisplayName");
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not build connect string to " + machineName);
				return null;
			}else {
				// Building the command string for connection.

				// Length check, and more importantly its hex form
				String lengthHexString = Integer.toString(suffixString.length(),16);
				
				// Just put it together
				connectionString = (COMMAND_STRING_SIGNATURE + COMMAND_STRING_DELIM + "00") + lengthHexString + COMMAND_STRING_DELIM + COMMAND_STRING_OPEN_CONSOLE + COMMAND_STRING_DELIM + suffixString;
			}
		}else {
			String machineName = getStringAttribute(targetEndpoint,"DisplayName");
			SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not build connect string to " + machineName + ". Not a supported type");
		}
		return connectionString;
	}	
	
	public static String constructLPARStanza(IManageableEndpoint theLPAR, PrintWriter outWriter, boolean verbose, Locale locale){

		String stanzaPrefix ="";
		String stanzaSuffix ="";

		HashMap controllerInfo = null;
		String type = null;
		ResourceInstance typeRI = null;
		HashMap entry = null;

		controllerInfo = getControllerInfoForLPAR(theLPAR);

		if (controllerInfo == null) {
			System.out.println("$$$ -->Can not find controller for LPAR");
			return null;
		} else {
			type = (String) controllerInfo.get("Type");
			typeRI = (ResourceInstance) controllerInfo.get("Resource");
		}
		
		if(typeRI!=null){
			String pingableIP = getPingableIP(typeRI);
			if(pingableIP!=null){
				stanzaPrefix+= (type + "|" + pingableIP + "|");
				if(type.matches(IVM)){
					String vmID = getStringAttribute(theLPAR,"VMID");
					// An exact comparison; VMID 1 under an IVM is always rejected, and the
					// solveza_target_vios message is written only when verbose is set.
					if(vmID.matches("1")){
						if(verbose){
							outWriter.write(
								BaseLocalizedStringFetcher.getString(
								RemoteAccessDConsoleMRI.class.getClassLoader(),
								"solveza_target_vios",
								RemoteAccessDConsoleMRI.class.getName(),
								locale,
								null,
								"solveza_target_vios")+"\n");
						}
							return null;
					}
					stanzaSuffix += TARGET_LPARID + vmID;
				}else{
					// is cec
					stanzaSuffix += (TARGET_HW_TYPE_MODEL + getStringAttribute(theLPAR, "MachineType"));
					stanzaSuffix += ("-" + getStringAttribute(theLPAR, "Model"));
					stanzaSuffix += (":" + TARGET_HW_SERIAL_NUM + getStringAttribute(theLPAR, "SerialNumber"));
					stanzaSuffix += (":" + TARGET_LPARID + getStringAttribute(theLPAR, "VMID"));
				}
			}else {
				return null;
			}
		}else {
			return null;
		}
		
		// Step 2 get the userid and password for the system for logging in.
		long objectID = ((Long)(typeRI.getProperty("OID")).getValueObject()).longValue(); 
		// Credentials are looked up with the controller resource's own OID property, not the
		// LPAR's, and only SSH access points are considered.
		entry = getLoginEntry(objectID,"SSH",null,null);
		String saveName = null;
		if(entry.size()>0) {
			String userid = (String)entry.get(STORED_USERID);
			String pw	  = (String)entry.get(STORED_PW);
			
			// Every LPAR and blade stanza names the same DPASSWORD_FILE path; only the
			// connect-string builders keep one file per controller IP.
			SolveZa_GeneralUtility.issueCommand(new String[] {DPASSWORD_COMMAND,"-f",DPASSWORD_FILE,"-o","-U",userid,"-P",pw},",",false,null);
			// Save the name of the file, assuming we copy this over
			saveName = DPASSWORD_FILE;
			stanzaSuffix += ("|"+saveName+"'");
		}else {
			stanzaSuffix += "|'";
		}
		return (stanzaPrefix + stanzaSuffix);
	}
	
	public static String constructLPARConnectString(IManageableEndpoint theLPAR, String displayName) {
		String stanzaPrefix = "";
		String stanzaSuffix = "";
		final String COMMAND_STRING_DELIM = "*";

		HashMap controllerInfo = null;
		String type = null;
		ResourceInstance typeRI = null;
		HashMap entry = null;

		controllerInfo = getControllerInfoForLPAR(theLPAR);

		if (controllerInfo == null) {
			SolveZa_GeneralUtility.logger.log(Level.FINE, displayName+": Can not find controller for LPAR");
			return null;
		} else {
			type = (String) controllerInfo.get("Type");
			typeRI = (ResourceInstance) controllerInfo.get("Resource");
		}
		
		if(typeRI!=null){
			String pingableIP = getPingableIP(typeRI);
			if(pingableIP!=null){
				stanzaPrefix+= (type + COMMAND_STRING_DELIM + pingableIP + COMMAND_STRING_DELIM);
				// Step 2 get the userid and password for the system for communication.
				long objectID = ((Long)(typeRI.getProperty("OID")).getValueObject()).longValue(); 
				entry = getLoginEntry(objectID,"SSH",null,null);
				String saveName = null;
				if(entry.size()>0) {
					String userid = (String)entry.get(STORED_USERID);
					String pw	  = (String)entry.get(STORED_PW);
					File myFile = new File(DPASSWORD_FILE+pingableIP);
					// An existing file for this IP is reused as it is; dpasswd runs only when the
					// file is absent, so the stored credentials come from the first call for that
					// address.
					if(!myFile.exists()){
						SolveZa_GeneralUtility.issueCommand(new String[] {DPASSWORD_COMMAND,"-f",DPASSWORD_FILE+pingableIP,"-o","-U",userid,"-P",pw},",",false,null);
					}
					// Save the name of the file, assuming we copy this over
					saveName = DPASSWORD_FILE+pingableIP;
					stanzaSuffix += COMMAND_STRING_DELIM+COMMAND_STRING_DELIM+saveName+COMMAND_STRING_DELIM;
				}else {
					// Only an HMC can be reached without a stored login
					if (!type.matches(HMC)){
						return null;
					}
					stanzaSuffix += ("**" + COMMAND_STRING_DELIM);
				}
				// Flags
				stanzaSuffix += (COMMAND_STRING_LOGGING_DISABLED + COMMAND_STRING_DELIM);
				stanzaSuffix += (COMMAND_STRING_WRITABLE_SESSION + COMMAND_STRING_DELIM);
				// Now go through the type of machine and get the name/ID fields.
				// Target machine name
				stanzaSuffix += (TARGET_NAME_SHORT + "'" + displayName + "',");
				// LPAR ID
				String vmID = getStringAttribute(theLPAR, "VMID");
				stanzaSuffix += (TARGET_LPARID_SHORT+vmID);
				// The VMID check runs after the name and ID are appended, so a rejected IVM target
				// discards the string built so far.
				if(type.matches(IVM)){
					if (vmID.matches("1")){
						return null;
					}
				}else{
					stanzaSuffix += ("," + TARGET_HW_TYPE_MODEL_SHORT + getStringAttribute(theLPAR, "MachineType"));
					stanzaSuffix += ("-" + getStringAttribute(theLPAR, "Model"));
					stanzaSuffix += ("," + TARGET_HW_SERIAL_NUM_SHORT + getStringAttribute(theLPAR, "SerialNumber"));
				}
			}else {
				return null;
			}
		}else {
			return null;
		}
		return (stanzaPrefix + stanzaSuffix);
	}

	/**
	 * Returns "bcmm|<ip>|TargetAccessID=<slot>|/tmp/dc_pw/dp'" for a blade, using the BCMM found
	 * through the "contains" relationship. Credentials are tried as TCP, then Secure TCP, then a
	 * fixed fallback pair, so dpasswd always runs once a BCMM address answers. Null comes back
	 * when no relationship is found or no BCMM address answers.
	 */
	public static String constructBLADEStanza(IManageableEndpoint theBlade) {

		String stanzaPrefix = "";
		String stanzaSuffix = "";

		RelationshipInstance bcmmBladeRelation = getBCMMtoBladeRelationship(theBlade);
		if (bcmmBladeRelation != null) {
			ResourceInstance typeRI = getBCMMFromRelationship(bcmmBladeRelation);
			String pingableIP = getPingableIP(typeRI);
			if (pingableIP!=null){
				stanzaPrefix += (BCMM + "|" + pingableIP + "|");
				stanzaSuffix += (TARGET_ACCESS_ID + getSlotNumberFromRelationship(bcmmBladeRelation));
			}else {
				return null;
			}
			// Read only after an address answered, which also shows the BCMM resource was found.
			long objectID = ((Long)(typeRI.getProperty("OID")).getValueObject()).longValue();
			// get the tcp info
			HashMap add = getLoginEntry(objectID,"TCP",null,null);
			String userid = null;
			String pw = null;
			if(add.size()>0) {
				userid = (String) add.get(STORED_USERID);
				pw = (String) add.get(STORED_PW);
			}else {
				// try secure_TCP
				SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not get userid and pw for BCMM (TCP)");
				add = getLoginEntry(objectID,"Secure TCP",null,null);
				if(add.size()>0) {
					userid = (String) add.get(STORED_USERID);
					pw = (String) add.get(STORED_PW);
				}else {
					SolveZa_GeneralUtility.logger.log(Level.FINE, "Can not get userid and pw for BCMM (Secure TCP)");
					// Fixed fallback pair used when neither access type yields a stored login.
					userid = "USERID";
					pw = "PASSW0RD";
				}
			}
			
			SolveZa_GeneralUtility.issueCommand(new String[] {DPASSWORD_COMMAND,"-f",DPASSWORD_FILE,"-o","-U",userid,"-P",pw},",",false,null);
			stanzaSuffix += ("|"+DPASSWORD_FILE+"'");
			return (stanzaPrefix + stanzaSuffix);
		}
		return null;
	}
	
	public static String constructBLADEConnectString(IManageableEndpoint theBlade, String displayName) {
		String stanzaPrefix = "";
		String stanzaSuffix = "";
		final String COMMAND_STRING_DELIM = "*";
		SolveZa_GeneralUtility.logger.log(Level.FINE, displayName + ": about to build connect string");
		RelationshipInstance bcmmBladeRelation = getBCMMtoBladeRelationship(theBlade);
		if (bcmmBladeRelation != null) {
			ResourceInstance typeRI = getBCMMFromRelationship(bcmmBladeRelation);
			String pingableIP = getPingableIP(typeRI);
			if (pingableIP!=null){
				stanzaPrefix += (BCMM + COMMAND_STRING_DELIM + pingableIP + COMMAND_STRING_DELIM);
				// get the tcp info
				long objectID = ((Long)(typeRI.getProperty("OID")).getValueObject()).longValue(); 
				HashMap add = getLoginEntry(objectID,"TCP",null,null);
				String userid = null;
				String pw = null;
				if(add.size()>0) {
					userid = (String) add.get(STORED_USERID);
					pw = (String) add.get(STORED_PW);
				}else {
					// try secure_TCP
					SolveZa_GeneralUtility.logger.log(Level.FINE, displayName + ": can not get userid and pw for BCMM (TCP)");
					add = getLoginEntry(objectID,"Secure TCP",null,null);
					if(add.size()>0) {
						userid = (String) add.get(STORED_USERID);
						pw = (String) add.get(STORED_PW);
					}else {
						SolveZa_GeneralUtility.logger.log(Level.FINE, displayName + ": can not get userid and pw for BCMM (Secure TCP)");
						userid = "USERID";
						pw = "PASSW0RD";
					}
				}
				
				File myFile = new File(DPASSWORD_FILE+pingableIP);
				if(!myFile.exists()){
					SolveZa_GeneralUtility.issueCommand(new String[] {DPASSWORD_COMMAND,"-f",DPASSWORD_FILE+pingableIP,"-o","-U",userid,"-P",pw},",",false,null);
				}
				// Unlike the LPAR builder, the file field is always present, since a credential
				// pair is always available by this point.
				stanzaSuffix += COMMAND_STRING_DELIM+COMMAND_STRING_DELIM+DPASSWORD_FILE+pingableIP+COMMAND_STRING_DELIM;
				stanzaSuffix += (COMMAND_STRING_LOGGING_DISABLED + COMMAND_STRING_DELIM);
				stanzaSuffix += (COMMAND_STRING_WRITABLE_SESSION + COMMAND_STRING_DELIM);
				// An empty slot from getSlotNumberFromRelationship leaves "TargetAccessID=,"
				// before the name.
				stanzaSuffix += TARGET_ACCESS_ID + getSlotNumberFromRelationship(bcmmBladeRelation);
				stanzaSuffix += ("," + TARGET_NAME +"'"+ displayName+"'");
				return (stanzaPrefix + stanzaSuffix);
			}else {
				SolveZa_GeneralUtility.logger.log(Level.FINE, displayName + ": can not find pingable IP for BCMM");
			}
		}else {
			SolveZa_GeneralUtility.logger.log(Level.FINE, displayName + ": can not find BCMM to Blade relationship");
		}
		return null;
	}
	
	/**
	 * Unlike the other builders, user and password go inline instead of into a dpasswd file:
	 * "fsp|<ip>||<user>:<pass>'", with a doubled '|' because no target fields are added. CIM
	 * access points are searched with userPattern "HMC", a regex that only a user name of exactly
	 * HMC matches. Without a match the initial values are kept. Null is returned when no
	 * IPv4Address of the FSP answers.
	 */
	public static String constructFSPStanza(IManageableEndpoint thisFSP){

		String stanzaPrefix ="";
		String pingableAddress = getPingableIP(thisFSP);
		String userNameString ="HMC";
		String passString = "abc123"; // default used when no login entry is found
		
		
		if(pingableAddress == null) {
			return null;
		}

		stanzaPrefix+= (FSP + "|" + pingableAddress + "|");
		
		HashMap entry = getLoginEntry(thisFSP.getObjectID(), "CIM", "HMC",null);
		if(entry.size()>0) {
			userNameString = (String)entry.get(STORED_USERID);
			passString = (String)entry.get(STORED_PW);
		}
	
		
		return (stanzaPrefix + "|" + userNameString+":"+passString+"'");
	}
	
}
