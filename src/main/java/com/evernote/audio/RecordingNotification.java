/*
 * Builds and shows the foreground notification for the recording service, as a
 * RecordingService.Callback that receives each state broadcast. Two builders are prepared once:
 * both carry a stop action and a tap intent that opens the app, and one adds a pause action while
 * the other adds resume. updateState picks the builder from state.mIsPlaying and keeps the service
 * in the foreground while there is a track. Otherwise it leaves the foreground, removes the
 * notification and returns false.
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

public class RecordingNotification implements RecordingService.Callback {

    public final Service mService;
    public final ENNotificationsBuilder mPlayingBuilder;
    public final ENNotificationsBuilder mPausedBuilder;

    public RecordingNotification(Service service) {
        mService = service;

        // Both PendingIntents target RecordingService, whose onStartCommand handles these two
        // actions; their request codes differ, so they are kept as separate entries.
        final PendingIntent stopIntent = serviceIntent(RecordingService.ACTION_STOP,
                R.id.notification_audio_stop);
        final PendingIntent togglePlayIntent = serviceIntent(RecordingService.ACTION_TOGGLE_PLAY,
                R.id.notification_audio_toggle);

        // Launcher-style intent that brings the app's existing task forward;
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a service context.
        final Intent notifyIntent = new Intent(mService, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(mService, R.id.notification_audio_back_to_app,
                notifyIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT,
                        true));

        // Each builder gets stop first from baseNotification, then its pause or resume action,
        // which sets the button order.
        mPlayingBuilder = baseNotification(stopIntent, notifyPendingIntent);
        mPlayingBuilder.addAction(
                R.drawable.btn_media_pause_notif,
                mService.getText(R.string.notification_audio_pause),
                togglePlayIntent);
        mPausedBuilder = baseNotification(stopIntent, notifyPendingIntent);
        mPausedBuilder.addAction(
                R.drawable.btn_media_play_notif,
                mService.getText(R.string.notification_audio_resume),
                togglePlayIntent
        );
    }

    public final ENNotificationsBuilder baseNotification(PendingIntent stopPendingIntent,
                                                    PendingIntent pendingIntent) {
        final Resources res = mService.getResources();
        final int green = res.getColor(R.color.v6_green);
        ENNotificationsBuilder builder = new ENNotificationsBuilder(mService);
        builder.setToAudioChannel()
                .setAutoCancel(false)
                .setLocalOnly(true)
                .setSmallIcon(R.drawable.ic_notification_normal)
                .setColor(green)
                .setShowWhen(false)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.btn_media_stop_notif,
                        mService.getText(R.string.notification_audio_stop),
                        stopPendingIntent);
        return builder;
    }

    /**
     * The time layout comes from the duration, so the position text keeps a stable width, e.g. a
     * duration of 700 seconds selects two-digit minutes and a position of 65 shows 01:05. The
     * builders are shared and reused, so each call overwrites their title, info and progress.
     */
    public final Notification buildNotification(AudioPlayerState state) {
        TimeFormat timeFormat = TimeFormat.of(state.mDuration);
        boolean isPlaying = state.mIsPlaying;
        ENNotificationsBuilder notificationBuilder = isPlaying ? mPlayingBuilder : mPausedBuilder;
        return notificationBuilder.setContentTitle(state.mTrackTitle)
                .setContentInfo(timeFormat.getTimeString(state.mPosition))
                .setProgress(state.mDuration, state.mPosition, false)
                .build();
    }

    public final PendingIntent serviceIntent(String action, int requestCode) {
        Intent intent = new Intent(mService, RecordingService.class).setAction(action);
        return PendingIntent.getService(mService, requestCode, intent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true));
    }

    @Override
    public boolean updateState(AudioPlayerState state) {
        if (state.mHasTrack) {
            mService.startForeground(R.id.notification_audio, buildNotification(state));
        } else {
            mService.stopForeground(true);
        }
        return state.mHasTrack;
    }
}
