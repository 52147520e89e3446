/*
 * Shows a custom cast controller dialog with the current track's cover, title, album and a
 * play/pause toggle, all read from the item Player keeps in preferences. A click on the toggle
 * only sends a local media-key broadcast, and the icon changes when a player status broadcast
 * comes back. The receiver is registered in onStart and removed in onStop, so icon updates reach
 * the dialog only while it is started.
 */
package eu.soltara.mediacast.cast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteControllerDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import eu.soltara.loader.core.ImageLoader;
import eu.soltara.mediacast.broadcasts.PlayerBroadCastReceiver;
import eu.soltara.mediacast.media.Player;
import eu.soltara.mediacast.media.PlaylistItem;
import eu.soltara.musicmind.R;

public class CustomMediaRouteControllerDialog extends MediaRouteControllerDialog implements View.OnClickListener {
	/**
	 * Null until onCreateMediaControlView runs, which is why the receiver checks it before use.
	 */
	ImageButton toggleButton;	
	/**
	 * Icon resource IDs read from the theme; getResourceId leaves them at 0 if the theme lacks the
	 * attribute.
	 */
	int playRes;
	int pauseRes;
	
	/**
	 * Both status callbacks follow one rule: the pause icon while the reported state is
	 * STATE_PLAYING, and the play icon for any other state.
	 */
	BroadcastReceiver toggleReceiver = new PlayerBroadCastReceiver() {	
		@Override
		public void onUpdateStatus(int state, boolean isShuffleActive, int repeateMode) {
			Log.d("CMR", "onUpdateStatus");
			if(toggleButton != null) {
                // state 2 means playing
                if(state==Player.STATE_PLAYING)
				toggleButton.setImageResource(pauseRes);
                else
				toggleButton.setImageResource(playRes);
			}
		}

		@Override
		public void onStatusChanged(int state, boolean isShuffleActive, int repeateMode) {
			Log.d("CMR", "onStatusChanged");
			if(toggleButton != null) {
                if(state==Player.STATE_PLAYING)
				toggleButton.setImageResource(pauseRes);
                else
				toggleButton.setImageResource(playRes);
			}
		}

		@Override
		public void onItemChanged(Bundle extras) {		
		}		
	};
	
	public CustomMediaRouteControllerDialog(Context context) {
		super(context);
	}

	@Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
		LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.media_router_controller_dialog_fragment, null);
        // Needs an owner activity, since both the theme lookup and the stored item read go through
        // getOwnerActivity. Values come back in array order, so index 0 is play and index 1 is
        // pause.
        TypedArray a = getOwnerActivity().getTheme().obtainStyledAttributes(new int[] {
        		R.attr.player_play_dialog,
        		R.attr.player_pause_dialog,
        });
    	playRes=a.getResourceId(0, 0);
    	pauseRes=a.getResourceId(1, 0);
        a.recycle();
        
        ImageView coverimage = (ImageView) customView.findViewById(R.id.image);
        toggleButton = (ImageButton)customView.findViewById(R.id.toggle);
        TextView title = (TextView) customView.findViewById(R.id.title);
        TextView subTitle = (TextView) customView.findViewById(R.id.subtitle);
        TextView status = (TextView) customView.findViewById(R.id.status);
        
        PlaylistItem item = Player.getPreferencesItem(getOwnerActivity());
        
        // With no stored item, only the status text stays visible, and the toggle gets no click
        // listener.
        if(item==null) {        	
            title.setVisibility(View.GONE);
            subTitle.setVisibility(View.GONE);
            coverimage.setVisibility(View.GONE);
            toggleButton.setVisibility(View.GONE);
        } else {
        	status.setVisibility(View.GONE);
            int mState = item.getState();
            title.setText(item.getTitle());
            subTitle.setText(item.getAlbum());
            toggleButton.setOnClickListener(this);
            if(mState==Player.STATE_PLAYING)
            	toggleButton.setImageResource(pauseRes);
            else
            	toggleButton.setImageResource(playRes);
            ImageLoader.getInstance().displayImage(item.getArt(), coverimage);
        }
        
        return customView;
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.toggle:
				LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());
				// The toggle does not touch the player itself; whatever receives this action acts
				// on the key code.
				Intent it = new Intent("eu.soltara.mediacast.KEY_EVENT_MESSAGE");
				it.putExtra("key_code", KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
				bm.sendBroadcast(it);
				break;
		}
	}
	
	@Override
    protected void onStart() {		
		super.onStart();
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());
        // The same three actions are registered each time the dialog starts, and onStop must
        // unregister them.
        IntentFilter filter =new IntentFilter("eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED");
        filter.addAction("eu.soltara.mediacast.broadcast.ACTION_UPDATE_STATUS");
        filter.addAction("eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED");
		bm.registerReceiver(toggleReceiver, filter);		
	}
	
	@Override
    protected void onStop() {
		super.onStop();
		LocalBroadcastManager bm = LocalBroadcastManager.getInstance(getContext());
		// Balances the registration in onStart, so no icon updates arrive after the dialog stops.
		bm.unregisterReceiver(toggleReceiver);		
	}
	
	
}
