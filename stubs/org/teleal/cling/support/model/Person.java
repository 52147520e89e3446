// Stand-in for the Cling API: a person named in DIDL metadata.
package org.teleal.cling.support.model;

public class Person {

	private final String name;

	public Person(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
