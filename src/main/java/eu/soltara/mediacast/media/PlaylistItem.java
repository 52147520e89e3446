/*
 * Holds one media entry: its source URI and optional local URI, display metadata, playback state
 * and position, and shuffle and repeat flags. Player updates state and currentDuration on
 * completion and copies fields into a Bundle under the *_EXTRA keys in getBundleItem. The
 * four-argument constructor records any non-HTTP(S) URI as localUri. getPreferredUri returns that
 * localUri only for non-remote players. Each instance is stamped with the elapsed-realtime clock
 * when it is built.
 */
package eu.soltara.mediacast.media;

import android.app.PendingIntent;
import android.net.Uri;
import android.os.SystemClock;

public final class PlaylistItem {
    /**
     * These Bundle keys are non-final statics, so reassigning one changes the key that every later
     * getBundleItem call uses.
     */
    public static String QUERY_POSITION_EXTRA = "queryPosition";
    public static String QUERY_TYPE_EXTRA = "queryType";

    public static String TITLE_EXTRA = "title";
    public static String ALBUM_EXTRA = "album";
    public static String ARTURI_EXTRA = "artUri";
    public static String LOCAL_ARTURI_EXTRA = "localArtUri";
    public static String HEADERS_EXTRA = "headersExtra";

    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_MIME = "mime";
    public static final String EXTRA_MEDIAURI = "mediaUri";

    public static final String LOOP_EXTRA = "loopType";
    public static final String SHUFFLE_EXTRA = "shuffle";
    private int queryType;
    private Uri uri;
    private int queryPosition;
    private String title;
    private String album;
    private String localArtUri;
    private String art;
    private String subtitle;
    private String headersExtra;
    private String mime;
    private Uri localUri;
    private PendingIntent updateReceiver;
    private long timestamp;
    /**
     * state starts at STATE_IDLE; currentDuration and totalDuration start at 0.
     */
    private int state = Player.STATE_IDLE, currentDuration, totalDuration;
    private String remoteItemId, remoteSubtitle;
    private boolean shuffle = false;
    private int repeatType = Player.LOOP_NONE;

    private String filePath;
    private Long localId;
    private boolean subsEnabled = false;

    /**
     * Boxed so they stay null until set, unlike the int duration fields.
     */
    private Integer duration;
    private Long size;

    /**
     * Indexed directly by state: 0 maps to "", and a state outside 0 to 4 makes toString throw
     * ArrayIndexOutOfBoundsException.
     */
    final String stateStr[] = {"", "IDLE", "PLAYING", "PAUSED", "PENDING"};

    /**
     * Unlike the four-argument constructor, this one never sets localUri or updateReceiver, so
     * isLocalFile stays false until setLocalUri is called.
     */
    public PlaylistItem(Uri uri, String mime, String title) {
        this.uri = uri;
        this.mime = mime;
        this.title = title;
        // Milliseconds since boot, including deep sleep; this is not wall-clock time.
        setTimestamp(SystemClock.elapsedRealtime());
    }

    public PlaylistItem(Uri uri, String mime, String title, PendingIntent pi) {
        this.uri = uri;
        this.mime = mime;
        this.title = title;
        this.updateReceiver = pi;
        setTimestamp(SystemClock.elapsedRealtime());
        if (isLocalUri(uri))
            setLocalUri(uri);

    }

    /* setters and getters */
    public String getRemoteSubtitle() {
        return remoteSubtitle;
    }

    public void setRemoteSubtitle(String sub) {
        this.remoteSubtitle = sub;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getLocalId() {
        return localId;
    }

    public void setLocalId(Long localId) {
        this.localId = localId;
    }

    public boolean isSubsEnabled() {
        return subsEnabled;
    }

    public void setSubsEnabled(boolean subsEnabled) {
        this.subsEnabled = subsEnabled;
    }

    @Override
    public String toString() {
        // Output looks like "-|PLAYING video/mp4 <uri>" for a null remote id and state 2; it needs
        // a non-null uri.
        return "" + (remoteItemId != null ? remoteItemId : "-") + "|" + stateStr[state] + " " + mime + " " + uri.toString();
    }

    public int getQueryType() {
        return queryType;
    }

    public void setQueryType(int itemType) {
        this.queryType = itemType;
    }

    public int getQueryPosition() {
        return queryPosition;
    }

    public void setQueryPosition(int queryPosition) {
        this.queryPosition = queryPosition;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setCurrentDuration(int currentDuration) {
        this.currentDuration = currentDuration;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(int totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRemoteItemId() {
        return remoteItemId;
    }

    public void setRemoteItemId(String remoteItemId) {
        this.remoteItemId = remoteItemId;
    }

    public PendingIntent getUpdateReceiver() {
        return updateReceiver;
    }

    public Uri getUri() {
        return uri;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArt() {
        return art;
    }

    public void setArt(String art) {
        this.art = art;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public void setLocalUri(Uri uri) {
        localUri = uri;
    }

    /**
     * A remote player always gets uri; a local player gets localUri when one is set.
     */
    public Uri getPreferredUri(Player player) {
        if (player.isRemotePlayback() || localUri == null)
            return uri;
        return localUri;
    }

    /**
     * Checks localUri, not uri, so it is false whenever no local URI was recorded.
     */
    public boolean isLocalFile() {
        return isLocalUri(localUri);
    }

    private boolean isLocalUri(Uri uri) {
        boolean local = false;
        if (uri != null) {
            String itemstr = uri.toString().toLowerCase();
            if (!itemstr.startsWith("http:/") && !itemstr.startsWith("https:/"))
                local = true;
        }
        return local;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Does not re-evaluate localUri, which keeps whatever the constructor or setLocalUri set.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getHeadersExtra() {
        return headersExtra;
    }

    public void setHeadersExtra(String headersExtra) {
        this.headersExtra = headersExtra;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public boolean hasLocalUri() {
        return localUri != null;
    }

    public String getLocalArtUri() {
        return localArtUri;
    }

    public void setLocalArtUri(String localArtUri) {
        this.localArtUri = localArtUri;
    }

    /**
     * Flips the flag and returns its new value.
     */
    public boolean toggleSubtitles() {
        subsEnabled = !subsEnabled;
        return subsEnabled;
    }
}
