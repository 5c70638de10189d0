/*
 * Shows AudioPlayerService as a foreground notification while a track is loaded and removes it
 * when none is. The constructor builds two builders that share a stop action and a tap target
 * opening HomeActivity. The playing builder adds a pause action and the paused builder a resume
 * action, and both send ACTION_TOGGLE_PLAY back to the service. updateState runs for each state
 * push from the service. It picks the builder for the current play state and fills in title, time
 * text and progress. It returns false once there is no track, which makes the service drop this
 * callback.
 */
package com.evernote.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;

import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.HomeActivity;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

public class AudioNotification implements AudioPlayerService.Callback {

    public final Service mService;
    public final ENNotificationsBuilder mPlayingBuilder;
    public final ENNotificationsBuilder mPausedBuilder;

    public AudioNotification(Service service) {
        mService = service;

        PendingIntent stopIntent = serviceIntent(AudioPlayerService.ACTION_STOP, R.id.notification_audio_stop);
        PendingIntent toggleIntent = serviceIntent(AudioPlayerService.ACTION_TOGGLE_PLAY, R.id.notification_audio_toggle);
        PendingIntent contentIntent = PendingIntent.getActivity(
                service,
                R.id.notification_audio_back_to_app,
                new Intent(service, HomeActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER),
                CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true));
        mPlayingBuilder = baseNotification(stopIntent, contentIntent);
        mPlayingBuilder.addAction(
                R.drawable.btn_media_pause_notif,
                service.getText(R.string.notification_audio_pause),
                toggleIntent);

        mPausedBuilder = baseNotification(stopIntent, contentIntent);
        mPausedBuilder.addAction(
                R.drawable.btn_media_play_notif,
                service.getText(R.string.notification_audio_resume),
                toggleIntent);
    }

    /**
     * Settings shared by both builders: audio channel, no auto-cancel, local only, no timestamp,
     * tinted green, with stop as the first action.
     */
    public final ENNotificationsBuilder baseNotification(PendingIntent stopIntent, PendingIntent contentIntent) {
        Resources res = mService.getResources();
        int color = res.getColor(R.color.v6_green);
        ENNotificationsBuilder builder = new ENNotificationsBuilder(mService);
        builder.setToAudioChannel()
                .setAutoCancel(false)
                .setLocalOnly(true)
                .setSmallIcon(R.drawable.ic_notification_normal)
                .setColor(color)
                .setShowWhen(false)
                .setContentIntent(contentIntent)
                .addAction(
                        R.drawable.btn_media_stop_notif,
                        mService.getText(R.string.notification_audio_stop),
                        stopIntent);
        return builder;
    }

    public final Notification buildNotification(AudioPlayerState state) {
        // The two builders are cached and reused, so each call overwrites the title, time text and
        // progress left by the previous call.
        ENNotificationsBuilder builder = state.mIsPlaying ? mPlayingBuilder : mPausedBuilder;
        // Position and duration arrive in whole seconds. For example, 30 of 120 sets the bar to 30
        // out of a maximum of 120.
        return builder.setContentTitle(state.mTrackTitle)
                .setContentInfo(TimeFormat.of(state.mDuration).getTimeString(state.mPosition))
                .setProgress(state.mDuration, state.mPosition, false)
                .build();
    }

    /**
     * Builds a PendingIntent that starts AudioPlayerService with the given action, which
     * onStartCommand then dispatches.
     */
    public final PendingIntent serviceIntent(String action, int requestCode) {
        Intent stopIntent = new Intent(mService, AudioPlayerService.class)
                .setAction(action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getService(mService, requestCode, stopIntent, CompatUtils.compatMutableFlag(flags, true));
    }

    @Override
    public boolean updateState(AudioPlayerState state) {
        if (state.mHasTrack) {
            // Reusing the same notification id replaces the shown notification, so each
            // once-per-second push refreshes it in place.
            mService.startForeground(R.id.notification_audio, buildNotification(state));
        } else {
            mService.stopForeground(true);
        }
        // Returning false for no track removes this callback from the service's set. play
        // registers it again when a notification is requested.
        return state.mHasTrack;
    }
}
