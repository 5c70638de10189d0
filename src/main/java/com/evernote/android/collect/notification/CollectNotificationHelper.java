/*
 * Builds and posts the Collect notifications that let the user preview, save or dismiss collected
 * images, plus an intro (FLE) notification and a progress notification. The show methods share one
 * path: getNotificationBuilder sets the common title, text, colour and channel; the caller
 * attaches a content intent, actions and a delete intent made by the create*PendingIntent methods;
 * createNotificationWithLargeIconBitmap adds the shared logo and builds; showNotification posts
 * it; then an analytics event is sent. The show methods always post under NOTIFICATION_ID, so each
 * new notification replaces the previous one. createProgressNotification only builds; its caller
 * posts it.
 */
package com.evernote.android.collect.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.CollectStorage;
import com.evernote.android.collect.R;
import com.evernote.android.collect.app.CollectAppAdapter;
import com.evernote.android.collect.gallery.CollectGalleryActivity;
import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;

import ext.android.content.ContextExtensionsKt;

import java.util.Collection;
import java.util.Random;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Creates and shows notifications that allow the user to manage images,
 * e.g. preview them, save them and delete them.
 */
public class CollectNotificationHelper {

    /**
     * Id under which every show method here posts and cancelNotification cancels, so at most one
     * of the single, many or FLE notifications is visible at a time.
     */
    public static final int NOTIFICATION_ID = 73902;
    public static final int MAX_NOTIFICATION_FLE_COUNT = 2;

    public final Context mContext;
    public final CollectAppAdapter mAppAdapter;
    public final CollectStorage mStorage;
    public final Random mRandom;
    public final Plurr mPlurr;
    /**
     * Lazy, so the vector logo is rasterised into a bitmap only when the first notification needs
     * a large icon, and then reused by every later one.
     */
    public final Lazy<Bitmap> mLargeIconBitmap;

    public CollectNotificationHelper(@NonNull Context context, @NonNull CollectAppAdapter appAdapter, @NonNull CollectStorage storage) {
        mContext = context;
        mLargeIconBitmap = LazyKt.lazy(() -> ContextExtensionsKt.getBitmapFromDrawable(this.mContext, R.drawable.collect_vd_elephant_logo));
        // Plurr is looked up once per helper from the component registry and is used only for the
        // count-dependent title in getNotificationBuilder.
        mPlurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();
        mRandom = new Random();
        mAppAdapter = appAdapter;
        mStorage = storage;
    }

    /**
     * Cancels by the shared id, so it removes whichever single, many or FLE notification is
     * currently showing.
     */
    public void cancelNotification() {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Adds the mutability flag the API level allows: below M, FLAGS is returned unchanged;
     * immutable adds FLAG_IMMUTABLE from M on; mutable adds FLAG_MUTABLE only from S, while on M
     * through R FLAGS is returned as is, since PendingIntents there are mutable by default.
     * Example: compatMutableFlag(0, true) gives FLAG_MUTABLE on API 31 and 0 on API 26.
     */
    public final int compatMutableFlag(int FLAGS, boolean mutable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int flag;
            if (mutable) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    flag = PendingIntent.FLAG_MUTABLE;
                } else {
                    return FLAGS;
                }
            } else {
                flag = PendingIntent.FLAG_IMMUTABLE;
            }
            return FLAGS | flag;
        }
        return FLAGS;
    }

    public final PendingIntent createDeletePendingIntent(String source) {
        Intent intent = NotificationActionActivity.createDeleteIntent(mContext, source);
        // A random request code keeps each PendingIntent distinct; with a fixed code, a new intent
        // equal except for its extras would match the existing PendingIntent and keep that one's
        // old extras.
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, compatMutableFlag(0, true));
    }

    public final PendingIntent createGalleryPendingIntent(int itemId) {
        Intent intent = new CollectGalleryActivity.IntentBuilder(mContext, "notification")
                .setImageId(itemId)
                .build();
        // If a gallery instance is already in the task, the activities above it are closed instead
        // of stacking another gallery on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, compatMutableFlag(0, true));
    }

    /**
     * The right-icon hiding must run after build(), because it edits the RemoteViews that build()
     * produces.
     */
    public final Notification createNotificationWithLargeIconBitmap(NotificationCompat.Builder builder) {
        builder.setLargeIcon(mLargeIconBitmap.getValue());
        Notification notification = builder.build();
        hideRightIconForLargeBitmap(notification);
        return notification;
    }

    /**
     * Returns an ongoing, low-priority, alert-once notification without posting it. When
     * indeterminate is true, no progress bar is set at all; otherwise, for example, (3, 10, false)
     * shows a bar at 3 of 10.
     */
    public Notification createProgressNotification(int count, int max, boolean indeterminate) {
        String title = mContext.getString(R.string.collect_notification_progress_title);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mAppAdapter.notificationChannelId())
                .setContentTitle(title)
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setLocalOnly(true)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        if (!indeterminate) {
            builder.setProgress(max, count, false);
        }

        return builder.build();
    }

    public final PendingIntent createReviewPendingIntent(int id, boolean fle, int count) {
        Intent intent = NotificationActionActivity.createReviewIntent(mContext, id, fle, count);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, compatMutableFlag(0, true));
    }

    /**
     * Varargs let the single-image path pass one id and the many path pass the array from
     * getImageIds.
     */
    public final PendingIntent createSavePendingIntent(int id, int... imageIds) {
        Intent intent = NotificationActionActivity.createSaveIntent(mContext, id, imageIds);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, compatMutableFlag(0, true));
    }

    public final PendingIntent createSkipPendingIntent(int id) {
        Intent intent = NotificationActionActivity.createSkipIntent(mContext, id);
        return PendingIntent.getActivity(mContext, mRandom.nextInt(), intent, compatMutableFlag(0, true));
    }

    /**
     * Ids are copied in the collection's iteration order; an empty collection yields an empty
     * array.
     */
    public final int[] getImageIds(Collection<CollectImage> images) {
        int[] imageIds = new int[images.size()];
        int counter = 0;
        for (CollectImage item : images) {
            imageIds[counter++] = item.getId();
        }
        return imageIds;
    }

    /**
     * When fle is true, the fixed FLE title is used and count is ignored; otherwise count replaces
     * the "N" placeholder in the plural-aware title. Auto-cancel removes the notification once its
     * content is tapped.
     */
    public final NotificationCompat.Builder getNotificationBuilder(int count, boolean fle) {
        String title;
        if (fle) {
            title = mContext.getString(R.string.collect_notification_fle_title);
        } else {
            title = mPlurr.format(R.string.collect_notification_title, "N", String.valueOf(count));
        }
        String message = mContext.getString(R.string.collect_notification_message);

        return new NotificationCompat.Builder(mContext, mAppAdapter.notificationChannelId())
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setShowWhen(false)
                .setColor(ContextCompat.getColor(mContext, R.color.accent_green))
                .setLocalOnly(true);
    }

    /**
     * Looks up the platform's "right_icon" view id by name; getIdentifier returns 0 when it is
     * absent, and then nothing is changed. Each of the three content views may be null and is
     * handled on its own; any exception is logged and the notification is left as built.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final void hideRightIconForLargeBitmap(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // by default the large bitmap will be shown as the right icon, but we don't
                // want that if we set the big bitmap
                int rightIconId = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
                if (rightIconId != 0) {
                    if (notification.contentView != null) {
                        //noinspection deprecation
                        notification.contentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    }
                    if (notification.headsUpContentView != null) {
                        //noinspection deprecation
                        notification.headsUpContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    }
                    if (notification.bigContentView != null) {
                        //noinspection deprecation
                        notification.bigContentView.setViewVisibility(rightIconId, View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
    }

    /**
     * Tracks category "collect", action "notification", label "shown", with the number of images
     * as the value.
     */
    public final void sendShowNotificationEvent(int shownCount) {
        CollectAnalyticsEvent event = new CollectAnalyticsEvent("collect", "notification", "shown", shownCount);

        CollectManager.instance().trackEvent(event);
    }

    /**
     * Posting with an id that is already showing updates that notification in place.
     */
    public final void showNotification(Notification notification, int notificationId) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * The plain variant always counts the showing towards the stored FLE count.
     */
    public void showNotificationFle() {
        showNotificationFle(true);
    }

    /**
     * Update UI if there are images to review.
     */
    public void showNotificationMany(Collection<CollectImage> entries) {
        // The count drives the plural title and the review action, while the ids of every entry go
        // to the save action.
        final int count = entries.size();

        // Opens the gallery with -1 as the image id; the single-image variant passes the image's
        // real id.
        PendingIntent pendingIntent = createGalleryPendingIntent(-1);

        NotificationCompat.Builder builder = getNotificationBuilder(count, false);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(mContext.getString(R.string.collect_notification_message));

        builder.setContentIntent(pendingIntent)
                .addAction(0, mContext.getString(R.string.collect_preview), createReviewPendingIntent(NOTIFICATION_ID, false, count))
                .addAction(0, mContext.getString(R.string.collect_save), createSavePendingIntent(NOTIFICATION_ID, getImageIds(entries)))
                .setDeleteIntent(createDeletePendingIntent("notification"))
                .setStyle(bigTextStyle);

        Notification notification = createNotificationWithLargeIconBitmap(builder);
        showNotification(notification, NOTIFICATION_ID);
        sendShowNotificationEvent(count);
    }

    /**
     * Update UI if there is one image to review.
     */
    public void showNotificationSingle(@NonNull CollectImage image) {
        int id = image.getId();
        // The big picture comes from CollectManager's bitmap cache for this image.
        Bitmap bitmap = CollectManager.instance().getBitmapCache().getBitmap(image);
        PendingIntent pendingIntent = createGalleryPendingIntent(id);

        NotificationCompat.Builder builder = getNotificationBuilder(1, false);
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                .bigPicture(bitmap)
                .setSummaryText(mContext.getString(R.string.collect_notification_message));

        builder.setContentIntent(pendingIntent)
                .addAction(0, mContext.getString(R.string.collect_preview), createReviewPendingIntent(NOTIFICATION_ID, false, 1))
                .addAction(0, mContext.getString(R.string.collect_save), createSavePendingIntent(NOTIFICATION_ID, id))
                .setDeleteIntent(createDeletePendingIntent("notification"))
                .setStyle(bigPictureStyle);

        Notification notification = createNotificationWithLargeIconBitmap(builder);
        showNotification(notification, NOTIFICATION_ID);
        sendShowNotificationEvent(1);
    }

    /**
     * Show the intro (FLE) notification.
     *
     * @param increaseFleCount Whether the stored count of shown FLE notifications
     *                         should be increased by one.
     */
    public void showNotificationFle(boolean increaseFleCount) {
        // build image review notification
        PendingIntent pendingIntent = createGalleryPendingIntent(-1);

        // The 10 passed here has no effect, because fle true selects the fixed FLE title.
        NotificationCompat.Builder builder = getNotificationBuilder(10, true);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(mContext.getString(R.string.collect_notification_message));

        // The intro offers skip and learn-more (a review intent with fle true and count 0) instead
        // of preview and save.
        builder.setContentIntent(pendingIntent)
                .addAction(0, mContext.getString(R.string.collect_skip), createSkipPendingIntent(NOTIFICATION_ID))
                .addAction(0, mContext.getString(R.string.collect_learn_more), createReviewPendingIntent(NOTIFICATION_ID, true, 0))
                .setDeleteIntent(createDeletePendingIntent("fle_notification"))
                .setStyle(bigTextStyle);

        Notification notification = createNotificationWithLargeIconBitmap(builder);
        showNotification(notification, NOTIFICATION_ID);

        CollectManager.instance().trackEvent(new CollectAnalyticsEvent("fle_notification", "shown"));

        // The stored count is read, incremented and written back, so callers that re-show the
        // intro without counting pass false.
        if (increaseFleCount) {
            mStorage.setNotificationFleCount(mStorage.getNotificationFleCount() + 1);
        }
    }
}
