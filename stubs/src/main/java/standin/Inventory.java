// Stand-in for the management server's inventory and its services. It loads systems, their
// relationships and credentials, and groups from a properties file (its format is in README.md),
// and answers the endpoint, group, resource caching and remote session services from them.
package standin;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.ResourceFilter;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.usmi.client.remotesession.IRemoteSessionService;
import com.ibm.usmi.services.group.IGroup;
import com.ibm.usmi.services.group.IGroupMemberIterator;
import com.ibm.usmi.services.group.IGroupService;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpoint;
import com.ibm.usmi.services.manageableendpoint.IManageableEndpointService;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Builds an in-memory inventory from a UTF-8 properties file and serves system lookups, resource
 * and relationship queries, and login details from it. Loading goes in order: systems first, then
 * groups, then group members in a second pass so that a group can list any system or group by
 * display name, then access points, then the relationship.* lines, whose words after the third are
 * name=value properties. Each access point is keyed as name/accessType and linked to its element
 * by an accessedVia relationship. Each system or group gets a resource id that is a name-based
 * UUID of its display name, and its Element constructor enters it in the map of elements by name.
 * Criteria matching follows relationships through related(), which tests each target against the
 * filter using that target's own relationships.
 */
public class Inventory implements IManageableEndpointService, ResourceCachingService, IRemoteSessionService {

	/** Every resource, systems, groups and service access points, by id. */
	private final Map<String, ResourceInstance> resources = new LinkedHashMap<>();

	/** Systems and groups by display name. */
	private final Map<String, Element> elements = new LinkedHashMap<>();

	private final List<IManageableEndpoint> endpoints = new ArrayList<>();

	private final List<IGroup> groups = new ArrayList<>();

	private final Map<String, List<RelationshipInstance>> relationships = new HashMap<>();

	/** The user and the password of each service access point, by its access info. */
	private final Map<String, String[]> credentials = new HashMap<>();

	public Inventory(String file) throws IOException {
		Properties inventory = new Properties();
		try (Reader in = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
			inventory.load(in);
		}
		fields(inventory, "system").forEach((name, fields) -> endpoints.add(
				new Endpoint(add(name, fields.get("ResourceType"), IManageableEndpoint.class, fields))));
		Map<String, Map<String, String>> groupFields = fields(inventory, "group");
		groupFields.forEach((name, fields) -> {
			fields.remove("members");
			groups.add(new Group(add(name, "Group", IGroup.class, fields)));
		});
		groupFields.forEach((name, fields) -> Arrays.stream(inventory.getProperty("group." + name + ".members", "").split(","))
				.filter(member -> !member.isEmpty()).forEach(member -> ((Group) elements.get(name)).members.add(element(member))));
		fields(inventory, "access").forEach((name, fields) -> fields.forEach((accessType, login) -> {
			String accessInfo = name + "/" + accessType;
			Map<String, Property> properties = new LinkedHashMap<>();
			properties.put("AccessType", new Property("AccessType", accessType));
			properties.put("AccessInfo", new Property("AccessInfo", accessInfo));
			resources.put(accessInfo, new ResourceInstance("RemoteServiceAccessPoint", accessInfo, properties));
			relate(element(name).resource.getResourceId(), "accessedVia", accessInfo, new Property[0]);
			credentials.put(accessInfo, login.split(":", 2));
		}));
		for (String key : inventory.stringPropertyNames()) {
			if (key.startsWith("relationship.")) {
				String[] words = inventory.getProperty(key).trim().split("\\s+");
				Property[] properties = Arrays.stream(words).skip(3).map(word -> word.split("=", 2))
						.map(pair -> new Property(pair[0], pair[1])).toArray(Property[]::new);
				relate(element(words[0]).resource.getResourceId(), words[1], element(words[2]).resource.getResourceId(),
						properties);
			}
		}
	}

	/** The system or group with the display name. */
	Element element(String name) {
		Element element = elements.get(name);
		if (element == null) {
			throw new IllegalArgumentException("The inventory has no system or group named " + name);
		}
		return element;
	}

	/** The group service. */
	IGroupService groupService() {
		return () -> groups;
	}

	@Override
	public List<IManageableEndpoint> getAll() {
		return endpoints;
	}

	@Override
	public List getByID(List<Long> objectIDs) {
		return endpoints.stream().filter(endpoint -> objectIDs.contains(endpoint.getObjectID())).collect(Collectors.toList());
	}

	@Override
	public ResourceInstance getResource(ResourceReference reference) {
		return resources.get(reference.getResourceId());
	}

	@Override
	public ResourceReference getResourceReference(ResourceReference reference) {
		ResourceInstance resource = getResource(reference);
		return resource == null ? null : new ResourceReference(null, resource.getResourceId(), resource.getResourceType());
	}

	@Override
	public RelationshipInstance[] getRelationships(String relationshipType) {
		return relationships.getOrDefault(relationshipType, List.of()).toArray(new RelationshipInstance[0]);
	}

	@Override
	public ResourceInstance[] getResources(ResourceListCriteria criteria) {
		return resources.values().stream().filter(resource -> criteria.matches(resource, related(resource)))
				.toArray(ResourceInstance[]::new);
	}

	@Override
	public ResourceInstance[] getRelatedResources(ResourceReference source, String relationshipType, String resourceType) {
		return targets(source.getResourceId(), relationshipType)
				.filter(target -> target.getResourceType().equals(resourceType)).toArray(ResourceInstance[]::new);
	}

	@Override
	public String getUsername(String accessInfo) {
		String[] login = credentials.get(accessInfo);
		return login == null ? null : login[0];
	}

	@Override
	public char[] getPassword(String accessInfo) {
		return credentials.get(accessInfo)[1].toCharArray();
	}

	/** Whether the source has a relationship of a type to a target that passes a filter. */
	BiPredicate<String, ResourceFilter> related(ResourceInstance source) {
		return (relationshipType, targetFilter) -> targets(source.getResourceId(), relationshipType)
				.anyMatch(target -> targetFilter.matches(target, related(target)));
	}

	private Stream<ResourceInstance> targets(String sourceId, String relationshipType) {
		return relationships.getOrDefault(relationshipType, List.of()).stream()
				.filter(relationship -> relationship.getSourceReference().getResourceId().equals(sourceId))
				.map(relationship -> getResource(relationship.getTargetReference()));
	}

	private void relate(String sourceId, String relationshipType, String targetId, Property[] properties) {
		relationships.computeIfAbsent(relationshipType, type -> new ArrayList<>()).add(new RelationshipInstance(
				new ResourceReference(null, sourceId, null), new ResourceReference(null, targetId, null), properties));
	}

	/** The resource of a system or group, with its display name, element type, GUID and given fields. */
	private ResourceInstance add(String name, String resourceType, Class<?> elementType, Map<String, String> fields) {
		Map<String, Property> properties = new LinkedHashMap<>();
		properties.put("DisplayName", new Property("DisplayName", name));
		properties.put("ElementType", new Property("ElementType", elementType.getName()));
		properties.put("Guid", new Property("Guid", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString()));
		fields.forEach((field, text) -> properties.put(field, new Property(field, switch (field) {
			case "OID" -> Long.valueOf(text);
			case "CommunicationState" -> Integer.valueOf(text);
			case "IPv4Address", "HostName" -> text.split(",");
			default -> text;
		})));
		ResourceInstance resource = new ResourceInstance(resourceType, (String) properties.get("Guid").getValueObject(), properties);
		resources.put(resource.getResourceId(), resource);
		return resource;
	}

	/** The fields of each entry of a kind: kind.name.field=value, by name and field. */
	private static Map<String, Map<String, String>> fields(Properties inventory, String kind) {
		Map<String, Map<String, String>> entries = new TreeMap<>();
		for (String key : inventory.stringPropertyNames()) {
			int field = key.lastIndexOf('.');
			if (key.startsWith(kind + ".") && field > kind.length() + 1) {
				entries.computeIfAbsent(key.substring(kind.length() + 1, field), name -> new TreeMap<>())
						.put(key.substring(field + 1), inventory.getProperty(key));
			}
		}
		return entries;
	}

	/** A system or a group; its properties are those of its resource. */
	class Element implements IManageableElement {

		final ResourceInstance resource;

		Element(ResourceInstance resource) {
			this.resource = resource;
			elements.put(value("DisplayName"), this);
		}

		@Override
		public Property getProperty(String id, Locale locale) {
			return resource.getProperty(id);
		}

		@Override
		public String getElementType() {
			return value("ElementType");
		}

		@Override
		public List getPropertyIDList() {
			return new ArrayList<>(Arrays.asList(resource.getPropertyNames()));
		}

		@Override
		public List getProperties(List ids, Locale locale) {
			List<Property> properties = new ArrayList<>();
			for (Object id : ids) {
				properties.add(resource.getProperty((String) id));
			}
			return properties;
		}

		String value(String name) {
			return resource.getProperty(name).getDisplayValue();
		}
	}

	class Endpoint extends Element implements IManageableEndpoint {

		Endpoint(ResourceInstance resource) {
			super(resource);
		}

		@Override
		public long getObjectID() {
			return (Long) resource.getProperty("OID").getValueObject();
		}

		@Override
		public String getResourceType() {
			return resource.getResourceType();
		}

		@Override
		public String getGUID() {
			return resource.getResourceId();
		}
	}

	class Group extends Element implements IGroup {

		final List<IManageableElement> members = new ArrayList<>();

		Group(ResourceInstance resource) {
			super(resource);
		}

		@Override
		public String getName() {
			return value("DisplayName");
		}

		@Override
		public String getMemberType() {
			return value("MemberType");
		}

		@Override
		public IGroupMemberIterator getGroupMemberIterator() {
			Iterator<IManageableElement> members = this.members.iterator();
			return new IGroupMemberIterator() {

				@Override
				public boolean hasNext() {
					return members.hasNext();
				}

				@Override
				public Object next() {
					return members.next();
				}
			};
		}
	}
}
