/*
 * Collapsible player bar that shows AudioPlayerService state and turns touches into
 * AudioController commands. The controller installs itself through setController. State arrives
 * through updateState, which shows or hides the bar, rescales the seek bar to the track duration
 * in seconds, and sets the play/pause icon and position. While the user drags, the seek bar
 * listener keeps incoming state from moving the thumb, and it sends one seek on release. Tapping
 * the total-time label toggles a preference that switches that label between duration and
 * remaining time.
 */
package com.evernote.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evernote.Pref;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.widget.SvgImageView;
import com.obnevio.everconnection.R;

public class AudioPlayerUI extends LinearLayout implements AudioPlayerService.Callback {

    public static final String GA_NAME = "AudioPlayer";

    public AudioController mController;
    public TextView mTimer;
    public SeekBar mProgressBar;
    public SvgImageView mBtnPlayPause;
    /**
     * Cleared while the user drags the seek bar, so incoming state does not move the thumb from
     * under the finger.
     */
    public boolean mUpdatePosition = true;
    /**
     * Rebuilt from the duration whenever the duration changes; TimeFormat.of(0) is the value used
     * before any state has arrived.
     */
    public TimeFormat mTimeFormatter = TimeFormat.of(0);
    public TextView mTimerTotal;
    /**
     * Starts at -1, so the first real duration always differs and sets up the seek bar and
     * formatter.
     */
    public int mDuration = -1;
    public final Animation mAnimationIn;
    public final Animation mAnimationOut;
    public boolean mShowRemaningTime;

    public AudioPlayerUI(Context context) {
        this(context, null);
    }

    public AudioPlayerUI(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioPlayerUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.slide_in_top);
        mAnimationOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_top);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        readPref();

        mTimer = findViewById(R.id.timer);
        mProgressBar = findViewById(R.id.progressbar);
        mBtnPlayPause = findViewById(R.id.btn_play_pause);
        mTimerTotal = findViewById(R.id.timer_total);

        findViewById(R.id.stop_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.stop();
            }
        });

        mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for user drags and for setProgress from updateState alike, so the time
                // labels follow every progress change.
                setTextPosition();
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                mUpdatePosition = false;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mUpdatePosition = true;
                // Progress is in seconds, matching the maximum taken from the duration, so it goes
                // to seekTo unchanged.
                mController.seekTo(seekBar.getProgress());
            }
        });

        mBtnPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GATracker.trackEvent("internal_android_click", GA_NAME, "playPause", 0L);

                mController.togglePlay();
            }
        });

        mTimerTotal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Pref.MEDIA_PLAYER_SHOW_REMAINING_TIME.toggle();
                readPref();
                setTextPosition();
            }
        });
    }

    public void readPref() {
        if (!isInEditMode()) {
            // isInEditMode is true in layout previews; the preference is not read there and the
            // flag stays false.
            mShowRemaningTime = Pref.MEDIA_PLAYER_SHOW_REMAINING_TIME.getValue();
        }
    }

    public void setController(AudioController controller) {
        mController = controller;
    }

    private void setPlaying(final boolean playing) {
        mBtnPlayPause.setRawResourceId(playing ? R.raw.btn_media_pause : R.raw.btn_media_play);
    }

    public void setTextPosition() {
        setTextPosition(mProgressBar.getProgress());
    }

    private void setTextPosition(int progress) {
        mTimer.setText(mTimeFormatter.getTimeString(progress));
        if (mShowRemaningTime) {
            // Remaining time is passed as a negative number: progress 30 of duration 120 formats
            // -90.
            mTimerTotal.setText(mTimeFormatter.getTimeString(progress - mDuration));
        } else {
            mTimerTotal.setText(mTimeFormatter.getTimeString(mDuration));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        final int oldVisibility = getVisibility();
        // The animations run only when visibility actually changes, so the repeated updateState
        // calls each second do not replay them.
        if (visibility == GONE && oldVisibility != GONE) {
            startAnimation(mAnimationOut);
        }
        super.setVisibility(visibility);
        if (visibility == VISIBLE && oldVisibility != VISIBLE) {
            startAnimation(mAnimationIn);
        }
    }

    @Override
    public boolean updateState(AudioPlayerState state) {
        if (!state.mHasTrack) {
            setVisibility(GONE);
            return false;
        }

        setVisibility(VISIBLE);

        // Rescaling happens only when the duration changes, not on every once-per-second push.
        if (mDuration != state.mDuration) {
            mDuration = state.mDuration;
            mTimeFormatter = TimeFormat.of(mDuration);
            mProgressBar.setMax(mDuration);
        }

        setPlaying(state.mIsPlaying);

        if (mUpdatePosition) {
            mProgressBar.setProgress(state.mPosition);
        }

        return true;
    }
}
