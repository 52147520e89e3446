// Stand-in for the Cling API: the registry of one UPnP service over the one in-process network that
// every service of the process shares; there is no multicast discovery, a device added here is what
// the network holds.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDN;

public class RegistryImpl implements Registry {

	/** The devices on the network, each with the registry that put it there. */
	private static final Map<Device, RegistryImpl> NETWORK = new HashMap<Device, RegistryImpl>();
	private static final List<RegistryImpl> REGISTRIES = new ArrayList<RegistryImpl>();
	/** Listeners are told in order, each event on a thread of its own, as a network event arrives. */
	private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "upnp-registry");
			t.setDaemon(true);
			return t;
		}
	});

	/** The registry of no service: a device added to it is a peer on the network. */
	public static final RegistryImpl PEERS = new RegistryImpl(null);

	private final ServiceType[] exclusiveServiceTypes;
	private final Set<Device> discovered = new LinkedHashSet<Device>();
	private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

	/**
	 * Sees only devices offering one of the given service types (all devices for null).
	 */
	public RegistryImpl(ServiceType[] exclusiveServiceTypes) {
		this.exclusiveServiceTypes = exclusiveServiceTypes;
		synchronized (NETWORK) {
			REGISTRIES.add(this);
		}
	}

	public static boolean isOnNetwork(Device device) {
		synchronized (NETWORK) {
			return NETWORK.containsKey(device);
		}
	}

	public void addDevice(Device device) {
		synchronized (NETWORK) {
			if (NETWORK.containsKey(device)) {
				throw new IllegalStateException("Device already registered: " + device);
			}
			NETWORK.put(device, this);
			// Announced: every running registry that sees it discovers it.
			for (RegistryImpl registry : REGISTRIES) {
				registry.discover(device);
			}
		}
	}

	public boolean removeDevice(Device device) {
		synchronized (NETWORK) {
			if (NETWORK.remove(device) == null) {
				return false;
			}
			for (RegistryImpl registry : REGISTRIES) {
				if (registry.discovered.remove(device)) {
					registry.fire(device, false);
				}
			}
			return true;
		}
	}

	/**
	 * A search: the devices on the network that this registry sees and had not discovered yet are
	 * discovered now.
	 */
	public void search() {
		synchronized (NETWORK) {
			for (Device device : NETWORK.keySet()) {
				discover(device);
			}
		}
	}

	/**
	 * Stops seeing the network; the devices this registry put there leave it.
	 */
	public void shutdown() {
		synchronized (NETWORK) {
			REGISTRIES.remove(this);
			listeners.clear();
			for (Device device : new ArrayList<Device>(NETWORK.keySet())) {
				if (NETWORK.get(device) == this) {
					removeDevice(device);
				}
			}
		}
	}

	private void discover(Device device) {
		if (sees(device) && discovered.add(device)) {
			fire(device, true);
		}
	}

	private boolean sees(Device device) {
		if (exclusiveServiceTypes == null) {
			return true;
		}
		for (ServiceType type : exclusiveServiceTypes) {
			if (device.findService(type) != null) {
				return true;
			}
		}
		return false;
	}

	private void fire(final Device device, final boolean added) {
		final List<RegistryListener> targets = new ArrayList<RegistryListener>(listeners);
		if (targets.isEmpty()) {
			return;
		}
		final Registry registry = this;
		final Runnable event = new Runnable() {
			public void run() {
				for (RegistryListener listener : targets) {
					if (device instanceof RemoteDevice && added) {
						listener.remoteDeviceAdded(registry, (RemoteDevice) device);
					} else if (device instanceof RemoteDevice) {
						listener.remoteDeviceRemoved(registry, (RemoteDevice) device);
					} else if (added) {
						listener.localDeviceAdded(registry, (LocalDevice) device);
					} else {
						listener.localDeviceRemoved(registry, (LocalDevice) device);
					}
				}
			}
		};
		EVENTS.execute(new Runnable() {
			public void run() {
				Thread thread = new Thread(event, "upnp-registry-event");
				thread.start();
				try {
					thread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
	}

	public Collection<Device> getDevices() {
		synchronized (NETWORK) {
			return new ArrayList<Device>(discovered);
		}
	}

	public Collection<Device> getDevices(DeviceType deviceType) {
		List<Device> result = new ArrayList<Device>();
		for (Device device : getDevices()) {
			if (device.getType().implementsVersion(deviceType)) {
				result.add(device);
			}
		}
		return result;
	}

	public Collection<Device> getDevices(ServiceType serviceType) {
		List<Device> result = new ArrayList<Device>();
		for (Device device : getDevices()) {
			if (device.findService(serviceType) != null) {
				result.add(device);
			}
		}
		return result;
	}

	public Device getDevice(UDN udn, boolean rootOnly) {
		for (Device device : getDevices()) {
			if (device.getIdentity().getUdn().equals(udn)) {
				return device;
			}
		}
		return null;
	}

	public void addListener(RegistryListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RegistryListener listener) {
		listeners.remove(listener);
	}
}
