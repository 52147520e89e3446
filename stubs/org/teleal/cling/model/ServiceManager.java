// Stand-in for the Cling API: holds the Java object that implements a local service.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public interface ServiceManager<T> {

	LocalService<T> getService();

	T getImplementation();
}
