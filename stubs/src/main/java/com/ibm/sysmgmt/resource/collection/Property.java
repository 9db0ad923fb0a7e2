// Stand-in for the management server's API: a named property of a resource or relationship.
package com.ibm.sysmgmt.resource.collection;

public class Property {

	private final String name;

	private final Object value;

	public Property(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Object getValueObject() {
		return value;
	}

	public String getDisplayName() {
		return name;
	}

	/** The value as text; a list of values is joined with commas. */
	public String getDisplayValue() {
		return value instanceof String[] ? String.join(",", (String[]) value) : String.valueOf(value);
	}

	@Override
	public String toString() {
		return name + "=" + getDisplayValue();
	}
}
