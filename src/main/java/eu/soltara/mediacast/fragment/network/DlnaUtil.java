/*
 * Sends UPnP AVTransport control actions to a media renderer through a Cling control point. Each
 * public method looks up the device's AVTransport service, builds one of the nested
 * ActionInvocation subclasses with its inputs, and hands it to the control point. The control
 * point runs it in the background and later calls success or failure. Most methods pass that
 * outcome to the caller's ActionResponse, while getMediaInfo only logs it. The uuid parameter
 * fills the InstanceID input of every action.
 */
package eu.soltara.mediacast.fragment.network;

import android.util.Log;

import eu.soltara.mediacast.media.ActionResponse;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.InvalidValueException;
import org.teleal.cling.model.types.UDAServiceId;

public class DlnaUtil {

    private static final String TAG = "DlnaUtil";
    private static final boolean DEBUG = false;
	
	 /**
	  * Tells the renderer which media to use, placing uri and metaData in the CurrentURI and
	  * CurrentURIMetaData inputs. It returns at once, and callback receives the outcome later.
	  */
	 public static void setAVTransportURI(Device targetDevice, AndroidUpnpService upnpService,  final String uuid, final String uri, final String metaData, final ActionResponse callback) {
	    	// AVTransport is the standard UPnP service that controls a renderer's playback;
	    	// findService locates it on the target device by its UDA service id.
	    	final UDAServiceId serviceId = new UDAServiceId("AVTransport");
	    	final Service service = targetDevice.findService(serviceId);
	    	ActionInvocation setTargetInvocation = new SetAVTransportURIActionInvocation(service, uuid, uri, metaData);
	    	// Executes asynchronous in the background
	    	upnpService.getControlPoint().execute(new ActionCallback(setTargetInvocation){
				@Override
				public void success(ActionInvocation invocation) {
					
					// The check runs only when Java assertions are enabled; otherwise success goes
					// straight to the callback.
					assert invocation.getOutput().length == 0;
					
					callback.onSuccess(invocation);
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					callback.onError(invocation, operation, defaultMsg);
				}
			}); 
	    }
	 
	 /**
	  * Moves playback using the Unit and Target inputs exactly as given; under the AVTransport
	  * standard, a unit of REL_TIME with a target of 00:01:30 seeks to ninety seconds into the
	  * track.
	  */
	 public static void seek(Device targetDevice, AndroidUpnpService upnpService, final String unit, final String target, final String uuid, final ActionResponse responseCallback){
		 	final UDAServiceId serviceId = new UDAServiceId("AVTransport");
	    	final Service service = targetDevice.findService(serviceId);
	    	ActionInvocation setTargetInvocation = new SeekActionInvocation(service, uuid, unit, target);
	    	// Executes asynchronous in the background
	    	upnpService.getControlPoint().execute(new ActionCallback(setTargetInvocation){
				@Override
				public void success(ActionInvocation invocation) {
					assert invocation.getOutput().length == 0;
					responseCallback.onSuccess(invocation);
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					responseCallback.onError(invocation, operation, defaultMsg);
				}
			}); 
	 }
	 
	 /**
	  * Unlike the other methods it takes no callback: the renderer's reply is only logged, so no
	  * media info reaches the caller.
	  */
	 public static void getMediaInfo(Device targetDevice, AndroidUpnpService upnpService, final String uuid){
		 	final UDAServiceId serviceId = new UDAServiceId("AVTransport");
	    	final Service service = targetDevice.findService(serviceId);
	    	ActionInvocation setTargetInvocation = new GetMediaInfoActionInvocation(service, uuid);
	    	// Executes asynchronous in the background
	    	upnpService.getControlPoint().execute(new ActionCallback(setTargetInvocation){
				@Override
				public void success(ActionInvocation invocation) {
					assert invocation.getOutput().length == 0;
					Log.d(TAG, "Successfully called action!");
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					// Only the default message is logged; the UpnpResponse carrying the status is
					// not used.
					Log.e(TAG, defaultMsg);
				}
			}); 
	 }
	 
	 /**
	  * Follows the same flow as play, with the Stop action and no input besides InstanceID.
	  */
	 public static void stop(Device targetDevice, AndroidUpnpService upnpService, final String uuid, final ActionResponse responseCallback){
		 	final UDAServiceId serviceId = new UDAServiceId("AVTransport");
	    	final Service service = targetDevice.findService(serviceId);
	    	ActionInvocation setTargetInvocation = new StopActionInvocation(service, uuid);
	    	upnpService.getControlPoint().execute(new ActionCallback(setTargetInvocation){
				@Override
				public void success(ActionInvocation invocation) {
					assert invocation.getOutput().length == 0;
					responseCallback.onSuccess(invocation);
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    responseCallback.onError(invocation, operation, defaultMsg);
				}
			}); 
	 }
	 
	 /**
	  * Starts the current transport at normal speed, because PlayActionInvocation fixes the Speed
	  * input to 1.
	  */
	 public static void play(Device targetDevice, AndroidUpnpService upnpService, final String uuid, final ActionResponse responseCallback){
		 	final UDAServiceId serviceId = new UDAServiceId("AVTransport");
	    	final Service service = targetDevice.findService(serviceId);
	    	ActionInvocation setTargetInvocation = new PlayActionInvocation(service, uuid);
	    	upnpService.getControlPoint().execute(new ActionCallback(setTargetInvocation){
				@Override
				public void success(ActionInvocation invocation) {
					assert invocation.getOutput().length == 0;
					responseCallback.onSuccess(invocation);
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    responseCallback.onError(invocation, operation, defaultMsg);
				}
			}); 
	 }
	 
	 /**
	  * Pauses the transport; when the renderer reports failure, actionResponse.onError receives
	  * the UPnP response and message.
	  */
	 public static void pause(Device targetDevice, AndroidUpnpService upnpService, final String uuid, final ActionResponse actionResponse){
		 	final UDAServiceId serviceId = new UDAServiceId("AVTransport");
    	    final Service service = targetDevice.findService(serviceId);
    	   ActionInvocation setTargetInvocation = new PauseActionInvocation(service, uuid);
    	   upnpService.getControlPoint().execute(new ActionCallback(setTargetInvocation){
 			@Override
 			public void success(ActionInvocation invocation) {
 				assert invocation.getOutput().length == 0;
 				actionResponse.onSuccess(invocation);
 			}
 			@Override
 			public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
 				actionResponse.onError(invocation, operation, defaultMsg);
 			}
 		}); 
	 }
	 
	 /**
	  * Requests GetPositionInfo; the position values come back as outputs of the invocation passed
	  * to onSuccess, where the caller reads them.
	  */
	 public static void getPosition(Device targetDevice, AndroidUpnpService upnpService, final String uuid, final ActionResponse actionResponse){
		 UDAServiceId serviceId = new UDAServiceId("AVTransport");
	    	Service service = targetDevice.findService(serviceId);
	    	ActionInvocation setTargetInvocation = new GetPositionActionInvocation(service, uuid);
	    	// Executes asynchronous in the background
	    	upnpService.getControlPoint().execute(new ActionCallback(setTargetInvocation){
				@Override
				public void success(ActionInvocation invocation) {
					assert invocation.getOutput().length == 0;
					actionResponse.onSuccess(invocation);
					
				}
				@Override
				public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
					actionResponse.onError(invocation, operation, defaultMsg);
				}
			}); 
	 }
	 

	    /**
	     * Each nested invocation binds one named action of the given service and fills its inputs
	     * in the constructor. A value the action rejects is logged and not rethrown, so
	     * construction still completes and the invocation is still executed.
	     */
	    static class GetPositionActionInvocation extends ActionInvocation {
	        GetPositionActionInvocation(Service service, final String uuid) {
	            super(service.getAction("GetPositionInfo"));
	            try {
	                setInput("InstanceID", uuid);
	            } catch (InvalidValueException ex) {
	                Log.e(TAG, "SetTargetActionInvocation", ex);
	            }
	        }
	    }
	    
	    static class PauseActionInvocation extends ActionInvocation {
	        PauseActionInvocation(Service service, final String uuid) {
	            super(service.getAction("Pause"));
	            try {
	                setInput("InstanceID", uuid);
	            } catch (InvalidValueException ex) {
	                Log.e(TAG, "SetTargetActionInvocation", ex);
	            }
	        }
	    }
	    
	    static class PlayActionInvocation extends ActionInvocation {
	        PlayActionInvocation(Service service, final String uuid) {
	            super(service.getAction("Play"));
	            try {
	                setInput("InstanceID", uuid);
		            // Speed is a string input, and 1 requests normal forward playback.
		            setInput("Speed","1");
	            } catch (InvalidValueException ex) {
	                Log.e(TAG, "SetTargetActionInvocation", ex);
	            }
	        }
	    }
	    
	    static class StopActionInvocation extends ActionInvocation {
	        StopActionInvocation(Service service, final String uuid) {
	            super(service.getAction("Stop"));
	            try {
	                setInput("InstanceID", uuid);
	            } catch (InvalidValueException ex) {
	                Log.e(TAG, "SetTargetActionInvocation", ex);
	            }
	        }
	    }
	    
	    static class GetMediaInfoActionInvocation extends ActionInvocation {
	        GetMediaInfoActionInvocation(Service service, final String uuid) {
	            super(service.getAction("GetMediaInfo"));
	            try {
	                setInput("InstanceID", uuid);
	            } catch (InvalidValueException ex) {
	                Log.e(TAG, "SetTargetActionInvocation", ex);
	            }
	        }
	    }
	    
	    static class SeekActionInvocation extends ActionInvocation {
	        SeekActionInvocation(Service service, final String uuid, final String unit, final String target) {
	            super(service.getAction("Seek"));
	            try {
	                setInput("InstanceID", uuid);
	                setInput("Unit", unit);
	                setInput("Target", target);
	            } catch (InvalidValueException ex) {
	                Log.e(TAG, "SetTargetActionInvocation", ex);
	            }
	        }
	    }
	    
	    static class SetAVTransportURIActionInvocation extends ActionInvocation {

	        /**
	         * currentURIMetaData is sent unchanged; under the AVTransport standard it carries
	         * DIDL-Lite XML describing the item.
	         */
	        SetAVTransportURIActionInvocation(Service service, final String uuid, String currentURI,   String currentURIMetaData) {
	            super(service.getAction("SetAVTransportURI"));
	            try {
	                // Throws InvalidValueException if the value is of wrong type
	                setInput("InstanceID", uuid);
	                setInput("CurrentURI", currentURI);
	                setInput("CurrentURIMetaData", currentURIMetaData);
	            } catch (InvalidValueException ex) {
	                Log.e(TAG, "SetTargetActionInvocation", ex);
	            }
	        }
	    }
}
