/*
 * Receives renderer broadcasts and forwards the renderer count, the selected renderer's
 * description or a disconnect to empty hooks that subclasses override; unknown actions are
 * ignored.
 */
package eu.soltara.mediacast.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RendererBroadCastReceiver extends BroadcastReceiver {
	
	public interface Extras{
		String EXTRA_RENDERERS_SIZE = "eu.soltara.mediacast.broadcast.EXTRA_RENDERERS_SIZE";
		String EXTRA_RENDERER_DESCRIPTION = "eu.soltara.mediacast.broadcast.EXTRA_RENDERER_DESCRIPTION";
	}
	public interface Actions{
		String ACTION_RENDERERS_CHANGED = "eu.soltara.mediacast.broadcast.ACTION_RENDERER_CHANGED";
		String ACTION_RENDERER_DISCONNECTED = "eu.soltara.mediacast.broadcast.ACTION_RENDERER_DISCONNECTED";
		String ACTION_RENDERER_SELECTED = "eu.soltara.mediacast.broadcast.ACTION_RENDERER_SELECTED";
	}
	
	public RendererBroadCastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Actions.ACTION_RENDERERS_CHANGED.equals(action)) {
			// A missing size reads as 0, the same as an empty renderer list.
			int len = intent.getIntExtra(Extras.EXTRA_RENDERERS_SIZE, 0);
			onRenderersChanged(len);
		}else if(Actions.ACTION_RENDERER_SELECTED.equals(action)){
			// devName is null when the description extra is absent.
			String devName = intent.getStringExtra(Extras.EXTRA_RENDERER_DESCRIPTION);
			onRendererSelected(devName);
		}else if(Actions.ACTION_RENDERER_DISCONNECTED.equals(action)){
			onRendererDisconnected();
		}
	}
	/**
	 * Empty by default; a subclass overrides only the events it needs.
	 */
	public void onRenderersChanged(int len){
		
	}
	public void onRendererSelected(String devName){
		
	}
	public void onRendererDisconnected(){
		
	}
}
