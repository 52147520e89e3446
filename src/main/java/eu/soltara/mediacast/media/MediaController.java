/*
 * A FrameLayout of playback controls that, once its children are inflated, looks up optional
 * widgets by id, routes their clicks, and mirrors an attached Player's callbacks onto them. Clicks
 * go through onClick, which calls the Player directly for toggle, loop, shuffle and stop, and
 * calls externally set listeners for next, previous, fast-forward and fast-rewind. Player
 * callbacks flow back to set seek and progress bars, time labels and icons, and several are
 * forwarded to listeners. The shared state is mPlayer, set by setMediaPlayer and cleared by
 * release; mTempDuration, cached from progress ticks; and onSeekBarChanging, which gates progress
 * updates while the user drags. Any widget id may be absent from the layout, so each widget is
 * null-checked before use.
 */
package eu.soltara.mediacast.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.TimedText;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.soltara.mediacast.dao.MediaUtils;
import eu.soltara.mediacast.util.ThemeUtil;
import eu.soltara.musicmind.R;

public class MediaController extends FrameLayout implements
        View.OnClickListener, Player.ControllerCallback {

    private final String TAG = this.getClass().getSimpleName();

    // Control Button
    private ImageButton mStopButton;
    private FloatingActionButton mToggleFloatingButton;
    private ImageButton mToggleButton;
    private ImageButton mShuffleView;
    private ImageButton mRepeatView;
    private ImageButton mFastRewindButton, mFastForwardButton;
    private View mPrevButton;
    private View mNextButton;

    // Progress Bar
    private SeekBar mSeekBar;
    private ProgressBar mProgressBar;
    private TextView mCurrentDuration;
    private TextView mTotalDuration;

    private OnStopClickListener mStopListener;
    private OnNextClickListener mNextListener;
    private OnPreviuosClickListener mPreviousListener;
    private OnFastForwardClickListener mFastForwardListener;
    private OnFastRewindClickListener mFastRewindListener;
    /**
     * Duration from the last OnProgressChanged tick, reset to 0 by onPrepared; seek math uses it
     * when playback is remote or service-based.
     */
    private int mTempDuration;
    private Player mPlayer;
    /**
     * Set once in initControllerView; when false, releasing the seek bar makes no seek.
     */
    private boolean progressTouchEnabled;
    /**
     * Icon resource ids below are read from styled attributes in the constructors and stay 0 when
     * an attribute is unset.
     */
    private int pauseResId;
    private int playResId;
    private int loopAllRes;
    private int loopCurrentRes;
    private int loopNoneRes;
    private int shuffleOnRes;
    private int shuffleOffRes;
    private OnCompletionListener mCompletionListener;
    private OnPreparedListener mPreparedListener;
    private OnItemChangedListener mItemChangedListener;
    private OnTimedTextListener mTimedTextListener;
    /**
     * True from the start of a drag until onSeekComplete or a release without seek; while true,
     * OnProgressChanged changes nothing.
     */
    private boolean onSeekBarChanging;
    /**
     * Tint applied to the shuffle-on icon only.
     */
    int accentColor;

    /**
     * Reads no attributes, so every icon id and accentColor stay 0 with this constructor.
     */
    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each index passed to the getters below is the position of that attribute in this array,
        // so both must change together.
        TypedArray att = context.obtainStyledAttributes(attrs,
                new int[]{R.attr.pause_button, R.attr.play_button, R.attr.loopAll_button,
                        R.attr.loopCurrent_button, R.attr.loopNone_button, R.attr.shuffleOn_button,
                        R.attr.shuffleOff_button, R.attr.colorAccent});
        pauseResId = att.getResourceId(0, 0);
        playResId = att.getResourceId(1, 0);
        loopAllRes = att.getResourceId(2, 0);
        loopCurrentRes = att.getResourceId(3, 0);
        loopNoneRes = att.getResourceId(4, 0);
        shuffleOnRes = att.getResourceId(5, 0);
        shuffleOffRes = att.getResourceId(6, 0);
        accentColor = att.getColor(7, 0);
        att.recycle();
    }

    /**
     * Reads the same attributes into the same fields as the two-argument constructor.
     */
    public MediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray att = context.obtainStyledAttributes(attrs,
                new int[]{R.attr.pause_button, R.attr.play_button, R.attr.loopAll_button,
                        R.attr.loopCurrent_button, R.attr.loopNone_button, R.attr.shuffleOn_button,
                        R.attr.shuffleOff_button, R.attr.colorAccent});
        pauseResId = att.getResourceId(0, 0);
        playResId = att.getResourceId(1, 0);
        loopAllRes = att.getResourceId(2, 0);
        loopCurrentRes = att.getResourceId(3, 0);
        loopNoneRes = att.getResourceId(4, 0);
        shuffleOnRes = att.getResourceId(5, 0);
        shuffleOffRes = att.getResourceId(6, 0);
        accentColor = att.getColor(7, 0);
        att.recycle();
    }

    /**
     * Finish inflate
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Widgets can only be found once the children exist, so lookup waits for inflation to
        // finish.
        initControllerView();
    }

    /**
     * Init View (Control, Progress,...)
     *
     */
    private void initControllerView() {

        // findViewById returns null when the layout has no such id; registerButtonListener skips
        // null views.
        mToggleButton = (ImageButton) this.findViewById(R.id.toggle);
        registerButtonListener(mToggleButton);

        mToggleFloatingButton = (FloatingActionButton) this.findViewById(R.id.toggleFloating);
        registerButtonListener(mToggleFloatingButton);

        mPrevButton = this.findViewById(R.id.previous);
        registerButtonListener(mPrevButton);

        mNextButton = this.findViewById(R.id.next);
        registerButtonListener(mNextButton);

        mFastForwardButton = (ImageButton) findViewById(R.id.fast_forward);
        registerButtonListener(mFastForwardButton);

        mFastRewindButton = (ImageButton) findViewById(R.id.fast_rewind);
        registerButtonListener(mFastRewindButton);

        mStopButton = (ImageButton) findViewById(R.id.stop);
        registerButtonListener(mStopButton);

        mCurrentDuration = (TextView) findViewById(R.id.currentDuration);
        if (mCurrentDuration != null) {
        }
        mTotalDuration = (TextView) findViewById(R.id.totalDuration);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mSeekBar = (SeekBar) findViewById(R.id.seek);
        if (mSeekBar != null) {

            // getThumb needs API 16; older devices are assumed to have a draggable thumb. A null
            // thumb turns off seeking on release.
            if (Build.VERSION.SDK_INT >= 16) {
                progressTouchEnabled = mSeekBar.getThumb() != null;
            } else {
                progressTouchEnabled = true;
            }

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (progressTouchEnabled && mPlayer != null) {
                        // The bar is treated as a percentage: msec is progress times total over
                        // 100, e.g. progress 25 with total 200000 ms gives 50000 ms.
                        int total = mTempDuration;
                        int msec = 0;
                        msec = (seekBar.getProgress() * total) / 100;
                        // Local playback asks the player for its duration; remote or service
                        // playback keeps the cached mTempDuration.
                        if (!mPlayer.isRemotePlayback() && !mPlayer.isServicePlayback()) {
                            total = mPlayer.getDuration();
                            msec = (seekBar.getProgress() * total) / 100;
                        }
                        // onSeekBarChanging stays true here and is cleared by the player's
                        // onSeekComplete callback.
                        mPlayer.seek(msec);
                    } else {
                        onSeekBarChanging = false;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops OnProgressChanged from moving the thumb while the user drags.
                    // onSeekComplete clears the flag, or the release itself when no seek is made.
                    onSeekBarChanging = true;
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // Only user drags update the label, so it shows the time under the thumb;
                    // programmatic progress from OnProgressChanged is ignored here.
                    if (fromUser) {
                        long total = mTempDuration;
                        if (mPlayer != null && !mPlayer.isRemotePlayback() && !mPlayer.isServicePlayback()) {
                            total = mPlayer.getDuration();
                        }
                        // Done in long, e.g. progress 50 with total 180000 ms gives 90000 ms for
                        // the label.
                        long msec = (progress * total) / 100;
                        if (mCurrentDuration != null) {
                            mCurrentDuration.setText(MediaUtils.formatTime(msec));
                        }
                    }
                }
            });
        }
        mShuffleView = (ImageButton) this.findViewById(R.id.shuffle);
        registerButtonListener(mShuffleView);

        mRepeatView = (ImageButton) this.findViewById(R.id.repeat);
        registerButtonListener(mRepeatView);
    }

    /**
     * Set Media Player controller
     *
     * @param player
     */
    @Override
    public void setMediaPlayer(Player player) {
        // Kept until release or onPlayerReleased clears it; every player call in this class checks
        // it for null.
        this.mPlayer = player;
    }

    /**
     * Register button
     *
     * @param view Buttons
     */
    private void registerButtonListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * OnClickListener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The plain and floating toggle share one action; clicks from views with other ids fall
        // through unhandled.
        switch (v.getId()) {
            case R.id.toggle:
                doToggleButtonAction();
                break;
            case R.id.toggleFloating:
                doToggleButtonAction();
                break;
            case R.id.previous:
                doPreviousButtonAction(v);
                break;
            case R.id.next:
                doNextButtonAction(v);
                break;
            case R.id.fast_forward:
                doFastForwardButtonAction(v);
                break;
            case R.id.fast_rewind:
                doFastRewindButtonAction(v);
                break;
            case R.id.stop:
                doStopButtonAction(v);
                break;
            case R.id.shuffle:
                doShuffleButtonAction(v);
                break;
            case R.id.repeat:
                doRepeatButtonAction();
                break;
        }
    }

    /**
     * Errors produce no change in the controls.
     */
    @Override
    public void onError(int what) {
    }

    @Override
    public void onCompletion() {
        // The icon reverts to play before the listener is told of completion.
        changeToggleRes(playResId);
        if (mCompletionListener != null) mCompletionListener.onCompletion();
    }

    /**
     * Both toggle variants are shown or hidden together, whichever of them the layout has.
     */
    private void showToggle() {
        if (mToggleButton != null)
            mToggleButton.setVisibility(VISIBLE);
        if (mToggleFloatingButton != null)
            mToggleFloatingButton.setVisibility(VISIBLE);
    }

    private void hideToggle() {
        if (mToggleButton != null)
            mToggleButton.setVisibility(GONE);
        if (mToggleFloatingButton != null)
            mToggleFloatingButton.setVisibility(GONE);
    }

    private void changeToggleRes(int res) {
        if (mToggleButton != null)
            mToggleButton.setImageResource(res);
        if (mToggleFloatingButton != null)
            mToggleFloatingButton.setImageResource(res);
    }

    @Override
    public void onSeekComplete() {
        // Ends the drag gate so OnProgressChanged may move the thumb again.
        onSeekBarChanging = false;
    }

    @Override
    public void onPrepared() {
        // Prepared shows the pause icon; mTempDuration is zeroed so the previous item's duration
        // is not used until the next tick.
        changeToggleRes(pauseResId);
        mTempDuration = 0;
        if (mPlayer != null) {
            PlaylistItem item = mPlayer.getItem();
            // Item and player receive the same state value; a missing item skips only the item.
            if (item != null) item.setState(2);
            mPlayer.setState(2);
        }
        if (mPreparedListener != null) mPreparedListener.onPrepared();
    }

    @Override
    public void OnBufferingUpdate(int percent) {
        if (mSeekBar != null) {
            // The buffering percent is used directly as secondary progress, on the same 0 to 100
            // scale as the primary progress.
            mSeekBar.setSecondaryProgress(percent);
        }
    }

    @Override
    public void OnProgressChanged(int currentPosition, int duration) {
        // Any exception is swallowed, so widgets after the failing step keep their old values for
        // this tick.
        try {
            // During a drag the whole tick is skipped, including the labels and the mTempDuration
            // update.
            if (!onSeekBarChanging) {
                // A zero or negative duration skips the bars, which avoids dividing by zero, but
                // the labels still update.
                if (duration > 0) {
                    // Example: position 30000 with duration 120000 gives 25.
                    int pos = (currentPosition * 100) / duration;
                    if (mSeekBar != null) {
                        mSeekBar.setProgress(pos);
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(pos);
                    }
                }
                if (mCurrentDuration != null) {
                    mCurrentDuration.setText(MediaUtils.formatTime(currentPosition));
                }
                // mTempDuration is refreshed on every tick, with or without a total-duration label.
                mTempDuration = duration;
                if (mTotalDuration != null) {
                    mTotalDuration.setText(MediaUtils.formatTime(duration));
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void OnStatusChanged(int state, boolean shuffle, int loopType) {
        // Runs the single-argument version, which sets button enablement and the toggle icon, then
        // the shuffle and loop icons.
        OnStatusChanged(state);
        setShuffle(shuffle);
        setLoop(loopType);
    }

    @Override
    public void onUpdateStatus(int state, boolean shuffle, int loopType) {
        // Unlike OnStatusChanged, leaves fast-forward and fast-rewind enablement as it is.
        onUpdateStatus(state);
        setShuffle(shuffle);
        setLoop(loopType);
    }

    @Override
    public void OnStatusChanged(int state) {
        // Fast-forward and fast-rewind work only in the playing state; in every other state they
        // are disabled and dimmed to 40 percent alpha.
        if (state == Player.STATE_PLAYING) {
            if (mFastForwardButton != null) {
                mFastForwardButton.setEnabled(true);
                mFastForwardButton.setAlpha(1f);
            }
            if (mFastRewindButton != null) {
                mFastRewindButton.setEnabled(true);
                mFastRewindButton.setAlpha(1f);
            }
        } else {
            if (mFastForwardButton != null) {
                mFastForwardButton.setEnabled(false);
                mFastForwardButton.setAlpha(0.4f);
            }
            if (mFastRewindButton != null) {
                mFastRewindButton.setEnabled(false);
                mFastRewindButton.setAlpha(0.4f);
            }
        }
        onUpdateStatus(state);
    }

    @Override
    public void onUpdateStatus(int state) {
        // A pending play already shows the pause icon, as playing does.
        if (state == Player.STATE_PLAY_PENDING || state == Player.STATE_PLAYING) {
            changeToggleRes(pauseResId);
        } else {
            changeToggleRes(playResId);
        }
    }

    @Override
    public void onPlayerReleased() {
        release();
    }

    public void release() {
        // After this, toggle, loop, shuffle and stop clicks do nothing and seek-bar releases make
        // no seek until setMediaPlayer is called again.
        mPlayer = null;
    }


    /**
     * Button callback: play-pause
     *
     */
    private void doToggleButtonAction() {
        if (mPlayer != null) {
            mPlayer.togglePlay();
        }
    }

    /**
     * Button callback: Loop
     *
     */
    private void doRepeatButtonAction() {
        if (mPlayer != null) {
            mPlayer.toggleLoop();
        }
    }

    /**
     * Button callback: shuffle
     *
     */
    private void doShuffleButtonAction(View v) {
        if (mPlayer != null) {
            mPlayer.toggleShuffle();
        }
    }

    /**
     * Button callback: next
     *
     */
    private void doNextButtonAction(View v) {
        // Next, previous and the fast buttons never call the player here; without a listener the
        // click does nothing.
        if (mNextListener != null) {
            mNextListener.onClick(v);
        }
    }

    /**
     * Button callback: previuos
     *
     */
    private void doPreviousButtonAction(View v) {
        if (mPreviousListener != null) {
            mPreviousListener.onClick(v);
        }
    }

    /**
     * Button callback: Fast forward
     *
     */
    private void doFastForwardButtonAction(View v) {
        if (mFastForwardListener != null) {
            mFastForwardListener.onClick(v);
        }
    }

    /**
     * Button callback: Fast rewind
     *
     */
    private void doFastRewindButtonAction(View v) {
        if (mFastRewindListener != null) {
            mFastRewindListener.onClick(v);
        }
    }

    /**
     * Button callback: stop
     *
     */
    private void doStopButtonAction(View v) {
        // The player is stopped before the stop listener runs, and the listener runs even with no
        // player attached.
        if (mPlayer != null) {
            mPlayer.stop();
        }
        if (mStopListener != null) {
            mStopListener.onClick(v);
        }
    }

    public void setOnStopClickListener(OnStopClickListener onStopClickListener) {
        this.mStopListener = onStopClickListener;
    }

    public void setOnNextClickListener(OnNextClickListener onNextClickListener) {
        this.mNextListener = onNextClickListener;
    }

    public void setOnPreviuosClickListener(OnPreviuosClickListener onPreviousClickListener) {
        this.mPreviousListener = onPreviousClickListener;
    }

    public void setOnFastForwardClickListener(OnFastForwardClickListener onFastForwardClickListener) {
        this.mFastForwardListener = onFastForwardClickListener;
    }

    public void setOnFastRewindClickListener(OnFastRewindClickListener onFastRewindClickListener) {
        this.mFastRewindListener = onFastRewindClickListener;
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.mPreparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.mCompletionListener = completionListener;
    }

    public void setOnItemChangedListener(OnItemChangedListener itemChangedListener) {
        this.mItemChangedListener = itemChangedListener;
    }

    public void setOnTimedTextListener(OnTimedTextListener timedTextListener) {
        this.mTimedTextListener = timedTextListener;
    }

    @Override
    public void onItemChanged(Bundle itemData) {
        if (itemData != null) {
            String mime = itemData.getString("mime");
            // Image items hide stop and toggle; every other mime shows them. A null bundle leaves
            // visibility unchanged but is still forwarded.
            if (MediaUtils.isImage(mime)) {
                if (mStopButton != null) {
                    mStopButton.setVisibility(GONE);
                }
                hideToggle();
            } else {
                showToggle();
                if (mStopButton != null) {
                    mStopButton.setVisibility(VISIBLE);
                }
            }
        }
        if (mItemChangedListener != null) mItemChangedListener.onItemChanged(itemData);
    }

    private void setShuffle(boolean shuffle) {
        if (mShuffleView != null) {
            if (shuffle) {
                // Shuffle-on is a tinted drawable, while shuffle-off sets the plain resource,
                // which replaces the tinted drawable.
                Drawable drawable = ThemeUtil.getTintDrawable(getContext(), shuffleOnRes, accentColor);
                mShuffleView.setImageDrawable(drawable);
            } else {
                mShuffleView.setImageResource(shuffleOffRes);
            }
        }
    }

    private void setLoop(int loopType) {
        if (mRepeatView != null) {
            // A loop type outside the three constants leaves the icon unchanged.
            switch (loopType) {
                case Player.LOOP_NONE:
                    mRepeatView.setImageResource(loopNoneRes);
                    break;
                case Player.LOOP_CURRENT:
                    mRepeatView.setImageResource(loopCurrentRes);
                    break;
                case Player.LOOP_ALL:
                    mRepeatView.setImageResource(loopAllRes);
                    break;
            }
        }
    }

    /**
     * Nothing changes in the controls on this callback.
     */
    @Override
    public void onPreventiveStop() {

    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /**
     * One shared click signature; each button gets its own subtype so a listener for one button
     * cannot be passed to another setter.
     */
    public interface OnActionClickListener {
        void onClick(View v);
    }

    public interface OnStopClickListener extends OnActionClickListener {
    }

    public interface OnNextClickListener extends OnActionClickListener {
    }

    public interface OnPreviuosClickListener extends OnActionClickListener {
    }

    public interface OnFastForwardClickListener extends OnActionClickListener {
    }

    public interface OnFastRewindClickListener extends OnActionClickListener {
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnItemChangedListener {
        void onItemChanged(Bundle itemData);
    }

    public interface OnTimedTextListener {
        void onTimedText(TimedText text);
    }

    @Override
    public void onTimedText(TimedText text) {
        // The timed text reaches the listener unchanged, and is dropped when none is set.
        if (mTimedTextListener != null) mTimedTextListener.onTimedText(text);
    }

    @Override
    public void onSubtitlesStatusChanged(boolean added) {
        //Nothing to do
    }

    @Override
    public void onSubtitlesPrepared(boolean locale) {
        //Nothing to do
    }
}
