// Stand-in for the Cling API: the model of a device.
package org.teleal.cling.model.meta;

public class ModelDetails {

	private final String modelName;
	private final String modelDescription;
	private final String modelNumber;

	public ModelDetails(String modelName) {
		this(modelName, null, null);
	}

	public ModelDetails(String modelName, String modelDescription, String modelNumber) {
		this.modelName = modelName;
		this.modelDescription = modelDescription;
		this.modelNumber = modelNumber;
	}

	public String getModelName() {
		return modelName;
	}

	public String getModelDescription() {
		return modelDescription;
	}

	public String getModelNumber() {
		return modelNumber;
	}
}
