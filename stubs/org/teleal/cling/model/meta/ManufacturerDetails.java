// Stand-in for the Cling API: the manufacturer of a device.
package org.teleal.cling.model.meta;

public class ManufacturerDetails {

	private final String manufacturer;

	public ManufacturerDetails(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getManufacturer() {
		return manufacturer;
	}
}
