// Stand-in for the Cling API: a person with an optional role (upnp:artist role="...").
package org.teleal.cling.support.model;

public class PersonWithRole extends Person {

	private final String role;

	public PersonWithRole(String name) {
		this(name, null);
	}

	public PersonWithRole(String name, String role) {
		super(name);
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
