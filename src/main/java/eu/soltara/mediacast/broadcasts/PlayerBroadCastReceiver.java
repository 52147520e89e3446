/*
 * Receives player event broadcasts and turns each known action into a call to an empty hook
 * method, so a subclass overrides only the events it cares about. onReceive reads each action's
 * extras, falls back to fixed defaults when an extra is missing, and ignores actions it does not
 * know. The Extras and Actions constants are the shared keys and action names that senders must
 * use. Several keys are reused from PlaylistItem, so item bundles carry the same names.
 */
package eu.soltara.mediacast.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import eu.soltara.mediacast.media.Player;
import eu.soltara.mediacast.media.PlaylistItem;

public class PlayerBroadCastReceiver extends BroadcastReceiver {
	private final String TAG = getClass().getSimpleName();

	public interface Extras {
		String EXTRA_TIME_POSITION = "eu.soltara.mediacast.broadcast.EXTRA_POSITION";
		String EXTRA_MEDIAURI = "mediaUri";
		String EXTRA_STATE = "eu.soltara.mediacast.broadcast.EXTRA_STATE";
		String EXTRA_ERROR_CODE = "eu.soltara.mediacast.broadcast.EXTRA_ERROR_CODE";
		String EXTRA_ERROR_IS_REMOTE = "eu.soltara.mediacast.broadcast.EXTRA_ERROR_IS_REMOTE";
		String EXTRA_PERCENT = "eu.soltara.mediacast.broadcast.EXTRA_PERCENT";
		String EXTRA_DURATION = "eu.soltara.mediacast.broadcast.EXTRA_DURATION";
		String EXTRA_SHUFFLE = "shuffle";
		String EXTRA_REPEAT = "loopType";
		/**
		 * These keys alias PlaylistItem's constants, so a bundle passed to onItemChanged can be
		 * read with either set of names.
		 */
		String EXTRA_TITLE = PlaylistItem.TITLE_EXTRA;
		String EXTRA_ALBUM = PlaylistItem.ALBUM_EXTRA;
		String EXTRA_ART = PlaylistItem.ARTURI_EXTRA;
		String EXTRA_LOCALART = PlaylistItem.LOCAL_ARTURI_EXTRA;
		String EXTRA_MIME = "mime";
		String EXTRA_QUERY_POSITION = PlaylistItem.QUERY_POSITION_EXTRA;
		String PREVETIVE_STOP_SOURCE_EXTRA = "eu.soltara.mediacast.PREVETIVE_STOP_SOURCE_EXTRA";
		String SUBS_ENABLED = "eu.soltara.mediacast.broadcast.SUBS_ENABLED";
		String EXTRA_TYPE = PlaylistItem.QUERY_TYPE_EXTRA;
		String EXTRA_TIMED_TEXT = "eu.soltara.mediacast.broadcast.EXTRA_TIMED_TEXT";
	}

	public interface Actions {
		String ACTION_PREPARED = "eu.soltara.mediacast.broadcast.ACTION_PREPARED";
		String ACTION_SEEK_COMPLETE = "eu.soltara.mediacast.broadcast.ACTION_SEEK_COMPLETE";
		String ACTION_COMPLETION = "eu.soltara.mediacast.broadcast.ACTION_COMPLETION";
		String ACTION_BUFFERING_UPDATE = "eu.soltara.mediacast.broadcast.ACTION_BUFFERING_UPDATE";
		String ACTION_ERROR = "eu.soltara.mediacast.broadcast.ACTION_ERROR";
		String ACTION_PROGRESS_CHANGED = "eu.soltara.mediacast.broadcast.ACTION_PROGRESS_CHANGED";
		String ACTION_STATUS_CHANGED = "eu.soltara.mediacast.broadcast.ACTION_STATUS_CHANGED";
		String ACTION_UPDATE_STATUS = "eu.soltara.mediacast.broadcast.ACTION_UPDATE_STATUS";
		String ACTION_PLAYER_RELEASED = "eu.soltara.mediacast.broadcast.ACTION_PLAYER_RELEASED";
		String ACTION_ON_ITEM_CHANGED = "eu.soltara.mediacast.broadcast.ACTION_ON_ITEM_CHANGED";
		String ACTION_ON_TIMED_TEXT = "eu.soltara.mediacast.broadcast.ACTION_ON_TIMED_TEXT";
		String ACTION_AUDIOFOCUS_LOSS = "eu.soltara.mediacast.broadcast.ACTION_AUDIOFOCUS_LOSS";
		String ACTION_PREVETIVE_STOP = "eu.soltara.mediacast.broadcast.ACTION_PREVETIVE_STOP";
		String ACTION_SUBTITLES_STATUS_CHANGED = "eu.soltara.mediacast.broadcast.ACTION_SUBTITLES_STATUS_CHANGED";
		String ACTION_SUBTITLES_PREPARED = "eu.soltara.mediacast.broadcast.ACTION_SUBTITLES_PREPARED";
		String ACTION_RESUME_MEDIA_POSITION = "eu.soltara.mediacast.broadcast.ACTION_RESUME_MEDIA_POSITION";
	}

	public PlayerBroadCastReceiver() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked in a fixed chain, so each intent reaches at most one hook.
		if (Actions.ACTION_AUDIOFOCUS_LOSS.equals(action)) {
			onAudioFocusLoss();
		} else if (Actions.ACTION_ERROR.equals(action)) {
			// A missing code arrives as 0, and the error is treated as local unless the remote
			// flag is set.
			int errorCode = intent.getIntExtra(Extras.EXTRA_ERROR_CODE, 0);
			boolean isServerError = intent.getBooleanExtra(Extras.EXTRA_ERROR_IS_REMOTE, false);
			onError(errorCode, isServerError);
		} else if (Actions.ACTION_COMPLETION.equals(action)) {
			onCompletion();
		} else if (Actions.ACTION_SEEK_COMPLETE.equals(action)) {
			onSeekComplete();
		} else if (Actions.ACTION_PREPARED.equals(action)) {
			onPrepared();
		} else if (Actions.ACTION_BUFFERING_UPDATE.equals(action)) {
			// Buffer percentage defaults to 0 when absent.
			int percent = intent.getIntExtra(Extras.EXTRA_PERCENT, 0);
			onBufferingUpdate(percent);
		} else if (Actions.ACTION_PROGRESS_CHANGED.equals(action)) {
			// EXTRA_TIME_POSITION is read as an int here but as a long for
			// ACTION_RESUME_MEDIA_POSITION. Bundle returns the default 0 when the stored type
			// differs, so senders must match the type to the action.
			int progress = intent.getIntExtra(Extras.EXTRA_TIME_POSITION, 0);
			int duration = intent.getIntExtra(Extras.EXTRA_DURATION, 0);
			onProgressChanged(progress, duration);
		} else if (Actions.ACTION_STATUS_CHANGED.equals(action)) {
			int state = intent.getIntExtra(Extras.EXTRA_STATE, 0);
			boolean shuffle = intent.getBooleanExtra(Extras.EXTRA_SHUFFLE, false);
			int repeat = intent.getIntExtra(Extras.EXTRA_REPEAT, 0);
			onStatusChanged(state, shuffle, repeat);
		} else if (Actions.ACTION_UPDATE_STATUS.equals(action)) {
			int state = intent.getIntExtra(Extras.EXTRA_STATE, 0);
			boolean shuffle = intent.getBooleanExtra(Extras.EXTRA_SHUFFLE, false);
			int repeat = intent.getIntExtra(Extras.EXTRA_REPEAT, 0);
			onUpdateStatus(state, shuffle, repeat);
		} else if (Actions.ACTION_PLAYER_RELEASED.equals(action)) {
			onPlayerReleased();
		} else if (Actions.ACTION_ON_ITEM_CHANGED.equals(action)) {
			// The whole extras bundle is passed on, and it is null when the intent carries no
			// extras.
			onItemChanged(intent.getExtras());
		} else if (Actions.ACTION_ON_TIMED_TEXT.equals(action)) {
			// text is null when the extra is absent.
			String text = intent.getStringExtra(Extras.EXTRA_TIMED_TEXT);
			onTimedText(text);
		} else if (Actions.ACTION_PREVETIVE_STOP.equals(action)) {
			// Unlike most flags here, a missing source defaults to true, so the stop counts as
			// remote.
			boolean bRemote = intent.getBooleanExtra(Extras.PREVETIVE_STOP_SOURCE_EXTRA, true);
			onPreventiveStop(bRemote);
		} else if (Actions.ACTION_SUBTITLES_STATUS_CHANGED.equals(action)) {
			// Subtitles count as enabled when the flag is absent.
			boolean subsEnabled = intent.getBooleanExtra(Extras.SUBS_ENABLED, true);
			onSubtitleStatusChanged(subsEnabled);
		} else if (Actions.ACTION_SUBTITLES_PREPARED.equals(action)) {
			boolean subsEnabled = intent.getBooleanExtra(Extras.SUBS_ENABLED, true);
			onSubtitlePrepared(subsEnabled);
		}else if (Actions.ACTION_RESUME_MEDIA_POSITION.equals(action)) {
			String mediaUri = intent.getStringExtra(Extras.EXTRA_MEDIAURI);
			long lastPosition = intent.getLongExtra(Extras.EXTRA_TIME_POSITION,0);
			onResumeMedia(mediaUri, lastPosition);
		}
	}
	/**
	 * Default hooks do nothing, so an event is silently dropped unless a subclass overrides its
	 * hook.
	 */
	public void onResumeMedia(String mediaUri, long lastPosition) {
	}
	public void onSubtitleStatusChanged(boolean subsEnabled) {
	}
	public void onSubtitlePrepared(boolean subsEnabled) {
	}
	public void onAudioFocusLoss() {
	}
	public void onPreventiveStop(boolean bRemote) {
	}
	public void onError(int errorCode, boolean isServerError) {
	}
	public void onCompletion() {
	}
	public void onSeekComplete() {
	}
	public void onPrepared() {
	}
	public void onBufferingUpdate(int bufferPercent) {
	}
	public void onProgressChanged(int progress, int duration) {
	}
	public void onStatusChanged(int state, boolean shuffle, int repeat) {
	}
	public void onUpdateStatus(int state, boolean shuffle, int repeat) {
	}
	public void onPlayerReleased() {
	}
	/**
	 * Does nothing here and is not called by onReceive.
	 */
	public void setMediaPlayer(Player player) {
	}
	public void onItemChanged(Bundle bundle) {
	}
	public void onTimedText(String text) {
	}
}
