// Stand-in DLNA media renderer (a device: it plays nothing). It is a device on the in-process UPnP
// network whose AVTransport keeps real transport state, with a play position that advances with the
// clock (SystemClock's, which a Robolectric test moves) while playing and stops at the end of the track.
package eu.soltara.stubs.upnp;

import android.os.SystemClock;

import java.util.UUID;

import org.teleal.cling.model.action.ActionException;
import org.teleal.cling.model.action.ActionExecutor;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.ActionArgument;
import org.teleal.cling.model.meta.ActionArgument.Direction;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.RegistryImpl;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.DIDLContent;

public class StandInRenderer implements ActionExecutor {

	public static final String NO_MEDIA_PRESENT = "NO_MEDIA_PRESENT";
	public static final String STOPPED = "STOPPED";
	public static final String PLAYING = "PLAYING";
	public static final String PAUSED_PLAYBACK = "PAUSED_PLAYBACK";

	private final RemoteDevice device;
	private String transportState = NO_MEDIA_PRESENT;
	private String currentURI = "";
	private String currentURIMetaData = "";
	private long durationMillis;
	/** The position when playback last started or stopped moving. */
	private long positionMillis;
	private long playingSince;

	/**
	 * Puts a new renderer on the network, where the app's UpnpConnectionService discovers it.
	 */
	public static StandInRenderer register(String friendlyName) {
		StandInRenderer renderer = new StandInRenderer(friendlyName);
		RegistryImpl.PEERS.addDevice(renderer.device);
		return renderer;
	}

	public void unregister() {
		RegistryImpl.PEERS.removeDevice(device);
	}

	private StandInRenderer(String friendlyName) {
		ActionArgument instance = new ActionArgument("InstanceID", "ui4", Direction.IN);
		Action[] actions = {
				new Action("SetAVTransportURI", new ActionArgument[] { instance,
						new ActionArgument("CurrentURI", "string", Direction.IN),
						new ActionArgument("CurrentURIMetaData", "string", Direction.IN) }),
				new Action("Play", new ActionArgument[] { instance, new ActionArgument("Speed", "string", Direction.IN) }),
				new Action("Pause", new ActionArgument[] { instance }),
				new Action("Stop", new ActionArgument[] { instance }),
				new Action("Seek", new ActionArgument[] { instance, new ActionArgument("Unit", "string", Direction.IN),
						new ActionArgument("Target", "string", Direction.IN) }),
				new Action("GetPositionInfo", new ActionArgument[] { instance,
						new ActionArgument("Track", "ui4", Direction.OUT),
						new ActionArgument("TrackDuration", "string", Direction.OUT),
						new ActionArgument("TrackMetaData", "string", Direction.OUT),
						new ActionArgument("TrackURI", "string", Direction.OUT),
						new ActionArgument("RelTime", "string", Direction.OUT),
						new ActionArgument("AbsTime", "string", Direction.OUT),
						new ActionArgument("RelCount", "i4", Direction.OUT),
						new ActionArgument("AbsCount", "i4", Direction.OUT) }) };
		device = new RemoteDevice(new DeviceIdentity(new UDN(UUID.randomUUID().toString())),
				new UDADeviceType("MediaRenderer", 1),
				new DeviceDetails(friendlyName, new ManufacturerDetails("Stand-in"), new ModelDetails("Stand-in renderer")),
				null, new RemoteService(new UDAServiceType("AVTransport", 1), new UDAServiceId("AVTransport"), actions, this));
	}

	public RemoteDevice getDevice() {
		return device;
	}

	public synchronized String getTransportState() {
		position();
		return transportState;
	}

	public synchronized String getCurrentURI() {
		return currentURI;
	}

	public synchronized String getCurrentURIMetaData() {
		return currentURIMetaData;
	}

	public synchronized long getPositionMillis() {
		return position();
	}

	public synchronized void execute(ActionInvocation invocation) throws ActionException {
		String action = invocation.getAction().getName();
		if (!"0".equals(input(invocation, "InstanceID"))) {
			throw new ActionException(718, "Invalid InstanceID");
		}
		long position = position();
		if ("SetAVTransportURI".equals(action)) {
			String uri = input(invocation, "CurrentURI");
			if (uri == null || uri.length() == 0) {
				throw new ActionException(716, "Resource not found");
			}
			currentURI = uri;
			currentURIMetaData = input(invocation, "CurrentURIMetaData");
			durationMillis = durationOf(currentURIMetaData);
			positionMillis = 0;
			transportState = STOPPED;
		} else if ("Play".equals(action)) {
			if (!"1".equals(input(invocation, "Speed"))) {
				throw new ActionException(717, "Play speed not supported");
			}
			requireMedia();
			if (!PLAYING.equals(transportState)) {
				playingSince = now();
				transportState = PLAYING;
			}
		} else if ("Pause".equals(action)) {
			if (!PLAYING.equals(transportState)) {
				throw new ActionException(701, "Transition not available");
			}
			positionMillis = position;
			transportState = PAUSED_PLAYBACK;
		} else if ("Stop".equals(action)) {
			requireMedia();
			positionMillis = 0;
			transportState = STOPPED;
		} else if ("Seek".equals(action)) {
			String unit = input(invocation, "Unit");
			if (!"REL_TIME".equals(unit) && !"ABS_TIME".equals(unit)) {
				throw new ActionException(710, "Seek mode not supported");
			}
			requireMedia();
			long target = parseTime(input(invocation, "Target"));
			if (target < 0 || (durationMillis > 0 && target > durationMillis)) {
				throw new ActionException(711, "Illegal seek target");
			}
			positionMillis = target;
			playingSince = now();
		} else if ("GetPositionInfo".equals(action)) {
			boolean hasMedia = !NO_MEDIA_PRESENT.equals(transportState);
			invocation.setOutput("Track", hasMedia ? 1 : 0);
			invocation.setOutput("TrackDuration", formatTime(durationMillis));
			invocation.setOutput("TrackMetaData", currentURIMetaData);
			invocation.setOutput("TrackURI", currentURI);
			invocation.setOutput("RelTime", formatTime(position));
			invocation.setOutput("AbsTime", formatTime(position));
			invocation.setOutput("RelCount", Integer.MAX_VALUE);
			invocation.setOutput("AbsCount", Integer.MAX_VALUE);
		} else {
			throw new ActionException(401, "Invalid Action");
		}
	}

	private void requireMedia() throws ActionException {
		if (NO_MEDIA_PRESENT.equals(transportState)) {
			throw new ActionException(701, "Transition not available");
		}
	}

	/**
	 * The current position; a track played to its end stops, back at 0.
	 */
	private long position() {
		if (!PLAYING.equals(transportState)) {
			return positionMillis;
		}
		long position = positionMillis + now() - playingSince;
		if (durationMillis > 0 && position >= durationMillis) {
			positionMillis = 0;
			transportState = STOPPED;
			return 0;
		}
		return position;
	}

	private static long now() {
		return SystemClock.elapsedRealtime();
	}

	private static String input(ActionInvocation invocation, String name) {
		return invocation.getInput(name) == null ? null : invocation.getInput(name).toString();
	}

	/**
	 * The duration of the first res of the DIDL-Lite metadata, 0 when there is none.
	 */
	private static long durationOf(String metaData) {
		try {
			DIDLContent didl = new DIDLParser().parse(metaData);
			return Math.max(0, parseTime(didl.getItems().get(0).getFirstResource().getDuration()));
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * "H:MM:SS" with optional ".F" fraction of a second, or "MM:SS" as some controllers write it, to
	 * milliseconds; -1 when it isn't one.
	 */
	static long parseTime(String time) {
		try {
			String[] parts = time.trim().split(":");
			if (parts.length < 2 || parts.length > 3) {
				return -1;
			}
			double seconds = 0;
			for (String part : parts) {
				seconds = seconds * 60 + Double.parseDouble(part);
			}
			return Math.round(seconds * 1000);
		} catch (Exception e) {
			return -1;
		}
	}

	static String formatTime(long millis) {
		long seconds = millis / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}
