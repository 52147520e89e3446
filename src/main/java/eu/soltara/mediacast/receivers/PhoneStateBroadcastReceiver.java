/*
 * Forwards phone state broadcasts to MediaService: ringing sends the incoming-call action and a
 * return to idle sends the end-call action, while the off-hook state sends nothing.
 */
package eu.soltara.mediacast.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import eu.soltara.mediacast.services.MediaService;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    boolean wasPlaying = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra gives null, which matches neither constant, so no intent is sent.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {

            Intent i = new Intent(context, MediaService.class);
            i.setAction("eu.soltara.mediacast.action.ACTION_MANAGE_INCOMING_CALL");
            context.startService(i);

        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {

            Intent i = new Intent(context, MediaService.class);
            i.setAction("eu.soltara.mediacast.action.ACTION_MANAGE_END_CALL");
            context.startService(i);

        }

    }

}
