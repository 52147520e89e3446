// Stand-in for the Cling API: the model of a device.
package org.teleal.cling.model.meta;

public class ModelDetails {

	private final String modelName;

	public ModelDetails(String modelName) {
		this(modelName, null, null);
	}

	public ModelDetails(String modelName, String modelDescription, String modelNumber) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}
}
