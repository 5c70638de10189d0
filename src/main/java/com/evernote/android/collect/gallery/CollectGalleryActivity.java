/*
 * Shows the collected images as a swipeable gallery, with a title bar above and a bottom bar of
 * actions below. Without storage permission it hands off to an explanation screen and finishes at
 * once. Otherwise it adds or re-finds the gallery, title and bottom-bar fragments, then overlays
 * either the first-launch fragment or an empty-state fragment in the shared container, hiding or
 * showing the three main fragments together. Most image queries go to the gallery fragment, and
 * updateImagePosition keeps the title and bottom bar in step with the current image. Ignoring
 * images shows an undo snackbar, and some of its dismiss events clear the gallery's pending
 * deletions.
 */
package com.evernote.android.collect.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.collect.CollectBaseActivity;
import com.evernote.android.collect.CollectStorage;
import com.evernote.android.collect.R;
import com.evernote.android.collect.app.CollectAppAdapter;
import com.evernote.android.collect.image.CollectCacheKey;
import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.collect.image.CollectImageMode;
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity;
import com.evernote.android.collect.tracking.CollectAnalyticsEvent;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.google.android.material.snackbar.Snackbar;

import ext.android.content.ContextExtensionsKt;
import ext.com.evernote.android.collect.image.CollectImageKt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class CollectGalleryActivity extends CollectBaseActivity {

    /**
     * These keys serve as intent extras and also as saved-instance-state keys, so
     * onSaveInstanceState and onCreate must use the same names.
     */
    public static final String EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID";
    public static final String EXTRA_ENTRY_SOURCE = "EXTRA_ENTRY_SOURCE";
    public static final String EXTRA_SAVED_PHOTOS = "EXTRA_SAVED_PHOTOS";
    public static final String EXTRA_SHOWS_EMPTY_STATE = "EXTRA_SHOWS_EMPTY_STATE";
    public static final String EXTRA_SHOW_CAROUSEL_TRACKED = "EXTRA_SHOW_CAROUSEL_TRACKED";

    public static final String ENTRY_SOURCE_DRAWER_ICON = "drawer_icon";
    public static final String ENTRY_SOURCE_PROMO_CARD = "promo_card";
    public static final String ENTRY_SOURCE_NOTIFICATION = "notification";

    /**
     * getImageSize divides the scaled size by this value; at 1.0 the size is unchanged.
     */
    public final float mResolutionModifier = 1.0f;

    public CollectGalleryFragment mGalleryFragment;
    public CollectTitleFragment mTitleFragment;
    public CollectBottomBarFragment mBottomBarFragment;
    public CollectGalleryFleFragment mFleFragment;
    public CollectEmptyStateFragment mEmptyStateFragment;
    public String mEntrySource;
    /**
     * Integer.MIN_VALUE marks the position as not yet computed; getInitialPosition fills it in on
     * first use.
     */
    public int mInitialPosition = Integer.MIN_VALUE;
    /**
     * Counts notes created through onSaveImage during this activity, survives recreation through
     * saved state, and picks the empty-state variant.
     */
    public int mSavedPhotos;
    public boolean mShowsEmptyState;
    /**
     * Makes sure the carousel analytics event is sent at most once, including across recreation,
     * because the flag is saved and restored.
     */
    public boolean mShowCarouselTracked;
    public Plurr mPlurr;
    /**
     * Holds the visible undo snackbar, or null when none is shown; onDismissed resets it.
     */
    public Snackbar mSnackbarImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The entry source defaults to the drawer icon when the intent carries no source extra.
        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();
        mEntrySource = getIntent().getStringExtra(EXTRA_ENTRY_SOURCE);
        if (mEntrySource == null) {
            mEntrySource = ENTRY_SOURCE_DRAWER_ICON;
        }

        // Even on this early exit super.onCreate must still run, because Android requires it,
        // before the activity starts the explanation screen and finishes.
        if (!PermissionManager.instance().hasPermission(Permission.STORAGE)) {
            super.onCreate(savedInstanceState);
            Intent intent = ExplainStoragePermissionActivity.createIntent(this, mEntrySource);
            startActivity(intent);
            finish();
            return;
        }

        onPreOnCreate();

        mCollectManager.getNotificationHelper().cancelNotification();

        CollectStorage storage = mCollectManager.getStorage();

        // The flags are restored before super.onCreate recreates the saved fragments, so the
        // activity's state is already in place when they come back.
        if (savedInstanceState != null) {
            mShowsEmptyState = savedInstanceState.getBoolean(EXTRA_SHOWS_EMPTY_STATE, false);
            mSavedPhotos = savedInstanceState.getInt(EXTRA_SAVED_PHOTOS, 0);
            mShowCarouselTracked = savedInstanceState.getBoolean(EXTRA_SHOW_CAROUSEL_TRACKED, false);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.collect_activity_gallery);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // On a fresh start the fragments are built here. On recreation the fragment manager has
        // already restored them, so they are found by the same tags used in add. The first-launch
        // and empty-state lookups stay null if those fragments were not showing.
        if (savedInstanceState == null) {
            mGalleryFragment = new CollectGalleryFragment();
            mTitleFragment = new CollectTitleFragment();
            // With no images the bottom bar gets a null mode. Otherwise its mode and screenshot
            // flag come from the image at the initial position.
            if (isEmptyState()) {
                mBottomBarFragment = CollectBottomBarFragment.create(null, false);
            } else {
                CollectImage image = getImage(getInitialPosition());
                mBottomBarFragment = CollectBottomBarFragment.create(image.getImageMode(), image.isScreenshot());
            }

            fragmentManager
                .beginTransaction()
                .add(R.id.collect_gallery_images_container, mGalleryFragment, "CollectGalleryFragment")
                .add(R.id.collect_toolbar_controls, mTitleFragment, "CollectTitleFragment")
                .add(R.id.collect_bottom_bar_container, mBottomBarFragment, "CollectBottomBarFragment")
                .commit();
        } else {
            mGalleryFragment = (CollectGalleryFragment) fragmentManager.findFragmentByTag("CollectGalleryFragment");
            mTitleFragment = (CollectTitleFragment) fragmentManager.findFragmentByTag("CollectTitleFragment");
            mBottomBarFragment = (CollectBottomBarFragment) fragmentManager.findFragmentByTag("CollectBottomBarFragment");
            mFleFragment = (CollectGalleryFleFragment) fragmentManager.findFragmentByTag(CollectGalleryFleFragment.TAG);
            mEmptyStateFragment = (CollectEmptyStateFragment) fragmentManager.findFragmentByTag("CollectEmptyStateFragment");
        }

        // The first-launch fragment appears only while storage still asks for it and there are
        // images. Empty state is chosen when there are no images or it was showing before
        // recreation. Only the last branch tracks the carousel directly, because the other two
        // reach showGallery, which tracks it when the gallery is shown.
        boolean isEmptyState = isEmptyState();
        if (storage.showFle() && !isEmptyState) {
            showFle(true, false);
        } else if (isEmptyState || showsEmptyState()) {
            showEmptyState(true, false, true);
        } else {
            trackShowCarousel();
        }

        if (!isEmptyState) {
            // A fresh start uses the position from the intent's image id. A recreated activity
            // uses the gallery fragment's restored position.
            updateImagePosition(savedInstanceState == null ? getInitialPosition() : getUiPosition());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Results for request code 539 go to the gallery fragment; every other code goes to
            // the default handling.
            case 539:
                mGalleryFragment.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen resets the count of new images waiting for review to zero.
        mCollectManager.getStorage().setNewImagesAvailableToReview(0);
    }

    @Override
    public void onBackPressed() {
        boolean superCalled = true;

        // The mode picker, when present and a BackPressFragment, can consume the back press; only
        // if it does not does the default back behaviour run.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ImageModePickerFragment");
        if (fragment instanceof BackPressFragment && ((BackPressFragment) fragment).onBackPressed()) {
            superCalled = false;
        }

        if (superCalled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_SHOWS_EMPTY_STATE, mShowsEmptyState);
        outState.putInt(EXTRA_SAVED_PHOTOS, mSavedPhotos);
        outState.putBoolean(EXTRA_SHOW_CAROUSEL_TRACKED, mShowCarouselTracked);
    }

    public void updateImagePosition() {
        updateImagePosition(getUiPosition());
    }

    /**
     * Brings the title and the bottom bar's mode and screenshot state in line with the image at
     * this position.
     */
    public void updateImagePosition(int position) {
        CollectImage image = getImage(position);

        mTitleFragment.setText(image.getNoteTitle());
        mBottomBarFragment.setIsScreenshot(image.isScreenshot());
        mBottomBarFragment.setImageMode(image.getImageMode());
    }

    /**
     * Restricts the IntentBuilder's entrySource argument to the three constants at compile time;
     * with SOURCE retention it has no runtime effect.
     */
    @StringDef({
            ENTRY_SOURCE_DRAWER_ICON,
            ENTRY_SOURCE_PROMO_CARD,
            ENTRY_SOURCE_NOTIFICATION,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface EntrySource {
    }

    /**
     * The constructor records the entry source and setImageId optionally adds the image to open.
     * build returns the same Intent instance each time, so a later setImageId call also changes an
     * Intent already built.
     */
    public static final class IntentBuilder {

        public final Intent mIntent;

        public IntentBuilder(@NonNull Context context, @NonNull @EntrySource String entrySource) {
            mIntent = new Intent(context, CollectGalleryActivity.class);
            mIntent.putExtra(EXTRA_ENTRY_SOURCE, entrySource);
        }

        public IntentBuilder setImageId(int imageId) {
            mIntent.putExtra(EXTRA_IMAGE_ID, imageId);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }

    public void showUndoOptionImage(int numberOfImages) {
        // The message is pluralized by substituting the image count for N.
        final String formatString = mPlurr.format(R.string.collect_image_ignored, "N", String.valueOf(numberOfImages));
        final boolean isEmptyState = isEmptyState();
        // In empty state the snackbar stays until dismissed; otherwise it lasts 4000 ms.
        int duration = isEmptyState ? Snackbar.LENGTH_INDEFINITE : 4000;

        // In empty state an existing snackbar is dismissed so that a new one is created and
        // anchored to the empty-state layout instead of the hidden bottom bar.
        if (isEmptyState && mSnackbarImage != null) {
            mSnackbarImage.dismiss();
            mSnackbarImage = null;
        }
        // An existing snackbar is reused, so repeated ignores update one snackbar's text and
        // duration rather than stacking new ones.
        if (mSnackbarImage != null) {
            mSnackbarImage.setDuration(duration);
            updateSnackbarText(mSnackbarImage, formatString);
        } else {
            // The anchor is chosen in order: the empty-state coordinator layout, then the bottom
            // bar's button container, then the window's content view.
            View container = null;
            if (isEmptyState && mEmptyStateFragment != null) {
                container = mEmptyStateFragment.getCoordinatorLayout();
            } else {
                container = getButtonContainer();
            }

            if (container == null) {
                container = findViewById(android.R.id.content);
            }

            mSnackbarImage = Snackbar.make(container, formatString, duration);
            mSnackbarImage
                .setAction(R.string.amsc_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGalleryFragment.undoDelete();
                    }
                })
                .setActionTextColor(ContextExtensionsKt.getThemeColor(this, R.attr.accentGreen))
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        mSnackbarImage = null;
                        if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT
                            || event == Snackbar.Callback.DISMISS_EVENT_ACTION
                            || event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {
                            mGalleryFragment.clearPendingDeletedImages();
                        }
                    }
                });


            mSnackbarImage.show();
        }
    }

    /**
     * Fades the snackbar text out over 150 ms, swaps in the new text, then fades it back in over
     * 150 ms. Cancelling the running animation first means that when updates come quickly, only
     * the newest call's end action sets the text.
     */
    public final void updateSnackbarText(final Snackbar snackbar, final String text) {
        if (snackbar == null) {
            return;
        }

        snackbar.show();
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (textView == null) {
            return;
        }

        textView.animate().cancel();
        AnimatorCompat.from(textView).withEndAction(new AnimatorCompat.EndAction() {
            @Override
            public void run(boolean canceled) {
                if (!canceled) {
                    textView.setText(text);
                    textView.animate().alpha(1f).setDuration(150L);
                }
            }
        }).alpha(0f).setDuration(150L);
    }

    /**
     * Computed once and then cached. With image id 7 at list index 3 the result is 3. A missing or
     * negative id, or an id that matches no image, leaves the sentinel, and max(MIN_VALUE, 0)
     * turns it into 0.
     */
    public int getInitialPosition() {
        if (mInitialPosition == Integer.MIN_VALUE) {
            int imageId = getIntent().getIntExtra(EXTRA_IMAGE_ID, -1);

            CollectImage targetImage = null;
            if (imageId >= 0) {
                targetImage = CollectImageKt.getImageById(getImages(), imageId);
                if (targetImage != null) {
                    mInitialPosition = getImages().indexOf(targetImage);
                }
            }

            mInitialPosition = Math.max(mInitialPosition, 0);
        }

        return mInitialPosition;
    }

    @NonNull
    public BitmapSize getImageSize(CollectImage image) {
       return getImageSize(image, image.getImageMode());
    }

    @NonNull
    public BitmapSize getImageSize(CollectImage image, CollectImageMode mode) {
        // The bitmap size is looked up in the bitmap cache by image and mode.
        final SizeSupport screen = DisplayUtil.getDisplaySize(this, false);
        BitmapSize bitmapSize = mCollectManager.getBitmapCache()
                .getBitmapSize(CollectCacheKey.from(image, mode), true, image);
        if (bitmapSize == null) {
            Logger.w("image size was null, image probably was deleted");
            bitmapSize = new BitmapSize(screen.getWidth(), screen.getHeight());
        }

        // Scales the bitmap size to fit inside the screen, keeping the bitmap's aspect. For a
        // 1080x1920 screen and a 2160x2880 bitmap, scale = min(0.5, 0.667) = 0.5, giving
        // 1080x1440. Each side is then
        // raised to at least 250. A missing size falls back to the screen size, so scale is 1.
        final float scale = Math.min((float) screen.getWidth() / (float) bitmapSize.getWidth(),
                (float) screen.getHeight() / (float) bitmapSize.getHeight());
        // The int casts truncate, so 1440.9 becomes 1440.
        final int bitmapWidth = (int) ((bitmapSize.getWidth() * scale) / mResolutionModifier);
        final int bitmapHeight = (int) ((bitmapSize.getHeight() * scale) / mResolutionModifier);

        final int minWidth = 250;
        final int minHeight = 250;

        final int safeWidth = Math.max(minWidth, bitmapWidth);
        final int safeHeight = Math.max(minHeight, bitmapHeight);

        return new BitmapSize(safeWidth, safeHeight);
    }

    /**
     * Updates only the title, unlike updateImagePosition, which also updates the bottom bar.
     */
    @Override
    public void setTitle(int position) {
        CollectImage image = getImage(position);
        mTitleFragment.setText(image.getNoteTitle());
    }

    public void onIgnoreClick() {
        mGalleryFragment.ignoreImage();
    }

    public void onSaveClick() {
        mGalleryFragment.saveImage();
    }

    public void onSaveAllClick() {
        mGalleryFragment.saveAllImages();
    }

    public ViewGroup getButtonContainer() {
        return mBottomBarFragment.getButtonContainer();
    }

    public CollectImage getImage(int position) {
        return mGalleryFragment.getImage(position);
    }

    public View getTouchInterceptor(MotionEvent event) {
        return mTitleFragment.getTouchInterceptor(event);
    }

    public int getTotalImageCount() {
        return getImages().size();
    }

    public int getPendingDeletedImagesCount() {
        return mGalleryFragment.getPendingDeletedImagesCount();
    }

    public void animateHeightOffset(int end, boolean animate) {
        // The title offset animation always runs for 250 ms.
        mTitleFragment.animateHeightOffset(end,
                250L,
                animate);
    }

    public boolean showsEmptyState() {
        return mShowsEmptyState;
    }

    public int getUiPosition() {
        return mGalleryFragment.getPosition();
    }

    /**
     * The flag is recorded so it survives recreation. Showing empty state removes the first-launch
     * fragment and adds the empty-state fragment only if it is absent. The variant is 1 when
     * launched from a shortcut, which onCreate always passes; otherwise it is 2 when mSavedPhotos
     * is above zero (for example 2 saved photos gives variant 2), and 3 otherwise.
     */
    public void showEmptyState(boolean showEmptyState, boolean animate, boolean launchedFromShortcut) {
        mShowsEmptyState = showEmptyState;

        if (showEmptyState) {
            removeFleFragment(animate);
        }

        if (showEmptyState && mEmptyStateFragment == null) {
            final int emptyState = launchedFromShortcut ? 1 :
                    mSavedPhotos > 0 ? 2 :
                            3;
            mEmptyStateFragment = CollectEmptyStateFragment.create(emptyState, mSavedPhotos);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.collect_gallery_container, mEmptyStateFragment, "CollectEmptyStateFragment")
                    .setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_NONE)
                    .commit();
        } else if (!showEmptyState && mEmptyStateFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mEmptyStateFragment)
                    .setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE : FragmentTransaction.TRANSIT_NONE)
                    .commit();
            // Clearing the field lets a later call add a fresh empty-state fragment.
            mEmptyStateFragment = null;
        }

        if (showEmptyState) {
            // force committing the above transactions before calling showGallery
            getSupportFragmentManager().executePendingTransactions();
        }
        showGallery(!showEmptyState, animate);
    }

    /**
     * Calling this with true when the fragment already exists adds nothing but still hides the
     * gallery. Calling it with false removes the fragment and shows the gallery, which also tracks
     * the carousel.
     */
    public void showFle(boolean showFle, boolean animate) {
        if (showFle && mFleFragment == null) {
            mFleFragment = new CollectGalleryFleFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.collect_gallery_container, mFleFragment, CollectGalleryFleFragment.TAG)
                    .setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_NONE)
                    .commit();
        } else if (!showFle) {
            removeFleFragment(animate);
        }

        showGallery(!showFle, animate);
    }

    /**
     * Does nothing when no first-launch fragment is attached. Nulling the field lets showFle add
     * one again later.
     */
    public final void removeFleFragment(boolean animate) {
        if (mFleFragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(mFleFragment)
                    .setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE
                            : FragmentTransaction.TRANSIT_NONE)
                    .commit();
            mFleFragment = null;
        }
    }

    /**
     * The title, gallery and bottom bar are shown or hidden together in one transaction. Showing
     * them also reports the carousel, which happens only once.
     */
    public final void showGallery(boolean shouldShow, boolean animate) {
        if (shouldShow) {
            trackShowCarousel();
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(mTitleFragment)
                    .show(mGalleryFragment)
                    .show(mBottomBarFragment)
                    .setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_OPEN : FragmentTransaction.TRANSIT_NONE)
                    .commit();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(mTitleFragment)
                    .hide(mGalleryFragment)
                    .hide(mBottomBarFragment)
                    .setTransition(animate ? FragmentTransaction.TRANSIT_FRAGMENT_CLOSE : FragmentTransaction.TRANSIT_NONE)
                    .commit();
        }
    }

    public final void trackShowCarousel() {
        // The flag is set before the event is sent; the event is labelled with the entry source
        // and carries the current image count.
        if (!mShowCarouselTracked) {
            mShowCarouselTracked = true;
            int totalImages = getImages().size();
            String entrySource = getEntrySource();
            mCollectManager.trackEvent(new CollectAnalyticsEvent(
                    "collect", "carousel",
                    CollectAnalyticsEvent.Label.entrySource(entrySource), totalImages));
        }
    }

    public String getEntrySource() {
        return mEntrySource;
    }

    public boolean isEmptyState() {
        return mGalleryFragment.isEmptyState();
    }

    public CollectAppAdapter getCollectAdapter() {
        return mCollectManager.getAppAdapter();
    }

    /**
     * Does nothing in empty state or when the angle is a whole number of turns, such as 360 or
     * -720. Otherwise the raw angle is added to the stored rotation: 90 plus 450 is stored as 540.
     */
    public void onImageRotated(int angle) {
        if (isEmptyState()) {
            return;
        }

        final int normalized = angle % 360;
        if (normalized == 0) {
            return;
        }

        CollectImage image = getImage(getUiPosition());
        int rotation = image.getImageRotation();
        image.edit()
                .setImageRotation(rotation + angle)
                .apply();
    }

    public void onImageModeChanged(CollectImageMode type) {
        if (isEmptyState()) {
            return;
        }

        CollectImage image = getImage(getUiPosition());
        // The image is edited only when the mode actually changes.
        if (type != image.getImageMode()) {
            image.edit()
                    .setImageMode(type)
                    .apply();

        }
    }

    public void onSaveImage(CollectImage image) {
        // The count feeds the empty-state variant and is saved with the instance state; the note
        // is created with this activity's intent.
        mSavedPhotos++;
        mCollectManager.createNote(CollectGalleryActivity.this, image, getIntent());
    }

    @NonNull
    public final List<CollectImage> getImages() {
        return mGalleryFragment.getImages();
    }
}
