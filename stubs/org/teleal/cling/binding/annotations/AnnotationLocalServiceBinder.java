// Stand-in for the Cling API: gives the service description of a local service class. The stand-in
// knows one: an AbstractContentDirectoryService subclass is a ContentDirectory:1 service.
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.AbstractContentDirectoryService;

public class AnnotationLocalServiceBinder {

	public LocalService read(Class<?> clazz) {
		if (AbstractContentDirectoryService.class.isAssignableFrom(clazz)) {
			return new LocalService(new UDAServiceType(AbstractContentDirectoryService.SERVICE_TYPE, 1),
					new UDAServiceId(AbstractContentDirectoryService.SERVICE_TYPE),
					AbstractContentDirectoryService.createActions());
		}
		throw new IllegalArgumentException("No UPnP service description for " + clazz.getName());
	}
}
