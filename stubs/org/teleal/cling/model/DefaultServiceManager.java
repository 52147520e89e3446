// Stand-in for the Cling API: creates the implementation of a local service, once, with its no-argument constructor.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

public class DefaultServiceManager<T> implements ServiceManager<T> {

	private final LocalService<T> service;
	private final Class<T> serviceClass;
	private T implementation;

	public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
		this.service = service;
		this.serviceClass = serviceClass;
	}

	@Override
	public LocalService<T> getService() {
		return service;
	}

	@Override
	public synchronized T getImplementation() {
		if (implementation == null) {
			try {
				implementation = serviceClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Can't create " + serviceClass.getName(), e);
			}
		}
		return implementation;
	}
}
