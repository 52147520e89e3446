/*
 * Turns headphone-unplug and hardware media-key broadcasts into start-service intents for
 * MediaService, each carrying the action string for the matching playback command.
 */
package eu.soltara.mediacast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import eu.soltara.mediacast.services.MediaService;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i;
        // The platform sends this when audio output is about to change, typically when headphones
        // are unplugged; playback is paused.
        if( AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals( intent.getAction() ) ) {

            // send an intent to our MediaService telling it to pause the audio
            i = new Intent(context, MediaService.class);
            i.setAction("eu.soltara.mediacast.action.PAUSE");
            context.startService(i);

        } else if( Intent.ACTION_MEDIA_BUTTON.equals( intent.getAction() ) ) {

            // The key event is read from the extras with no null check, so media-button broadcasts
            // must carry it.
            KeyEvent key = (KeyEvent) intent.getExtras().get( Intent.EXTRA_KEY_EVENT );

            // Only the press is handled, so each key sends one command and the matching release is
            // dropped.
            if( key.getAction() != KeyEvent.ACTION_DOWN ) return;

            switch( key.getKeyCode() ) {
                // Headset hook and play/pause both toggle playback. Key codes not listed fall out
                // of the switch and send nothing.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    i = new Intent(context, MediaService.class);
                    i.setAction("eu.soltara.mediacast.action.TOGGLEPLAY");
                    context.startService(i);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    i = new Intent(context, MediaService.class);
                    i.setAction("eu.soltara.mediacast.action.RESUME");
                    context.startService(i);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    i = new Intent(context, MediaService.class);
                    i.setAction("eu.soltara.mediacast.action.PAUSE");
                    context.startService(i);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    i = new Intent(context, MediaService.class);
                    i.setAction("eu.soltara.mediacast.action.BACK_SONG");
                    context.startService(i);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    i = new Intent(context, MediaService.class);
                    i.setAction("eu.soltara.mediacast.action.NEXT_SONG");
                    context.startService(i);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    i = new Intent(context, MediaService.class);
                    i.setAction("eu.soltara.mediacast.action.STOP");
                    context.startService(i);
                    break;
            }
        }
    }
}
