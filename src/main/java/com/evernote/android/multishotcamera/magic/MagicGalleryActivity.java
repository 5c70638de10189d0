/*
 * Runs the gallery screen where captured images are reviewed before they are returned to the
 * caller. It hosts fragments for the image list, tags, toolbar, empty state and the "saving as"
 * mode label, and turns user actions (delete, rotate, share, settings, mode change) into edits on
 * the shared image container. Pending rotations are counted in mRotationCount, which rotateImage
 * raises and onImageRotated lowers; exit and the full-screen path wait on that count through a
 * RotatingImageDialog whose context mode picks the follow-up. Business-card mode detours through a
 * scanner or an intro activity started for result, and onActivityResult applies or rolls back the
 * mode. PDF output goes through SavePdfHelper, which reports back through onPdfCreated and then
 * exit.
 */
package com.evernote.android.multishotcamera.magic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.arch.common.lifecycleaware.ThemeValidator;
import com.evernote.android.arch.dagger.ComponentProvider;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.arch.releasetype.ReleaseType;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.camera.util.DisplayUtil;
import com.evernote.android.camera.util.SizeSupport;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.android.multishotcamera.magic.fragment.GalleryEmptyStateFragment;
import com.evernote.android.multishotcamera.magic.fragment.GalleryRecyclerViewFragment;
import com.evernote.android.multishotcamera.magic.fragment.GallerySavingAsFragment;
import com.evernote.android.multishotcamera.magic.fragment.GalleryTagFragment;
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment;
import com.evernote.android.multishotcamera.magic.fragment.ImageModePickerFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.ChangeImageModeDialogFragment;
import com.evernote.android.multishotcamera.magic.fragment.dialog.RotatingImageDialog;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;
import com.evernote.android.multishotcamera.magic.task.PageCamTask;
import com.evernote.android.multishotcamera.magic.task.RotateImageTask;
import com.evernote.android.multishotcamera.util.ActivityVisibilityHelper;
import com.evernote.android.multishotcamera.util.AnimatorCompat;
import com.evernote.android.multishotcamera.util.EvernoteAppHelper;
import com.evernote.android.multishotcamera.util.FileUtils;
import com.evernote.android.multishotcamera.util.SavePdfHelper;
import com.evernote.android.multishotcamera.util.StorageHelper;
import com.evernote.android.multishotcamera.util.ViewUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.android.rx.RxRebindComponent;
import com.evernote.common.app.connector.EvernoteAppStatelessAdapter;
import com.evernote.edam.type.ServiceLevel;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import ext.android.content.ContextExtensionsKt;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import net.vrallev.android.task.TaskResult;

/**
 * Besides being the screen, the activity is the callback target for the mode dialog and mode
 * picker, rebinds the PDF-creation observable after recreation, and hands its lazily built
 * component to whoever asks for it.
 */
public class MagicGalleryActivity extends AppCompatActivity implements ChangeImageModeDialogFragment.Callback, ImageModePickerFragment.Callback,
    RxRebindComponent, SavePdfHelper.SavePdfAdapter, ComponentProvider<MagicCameraActivityComponent> {

    /**
     * Keys for the extras and saved state. The launching Intent carries position, MagicIntent and
     * change mode; the saved-instance Bundle carries rotation count, result flags and result type.
     */
    private static final String EXTRA_MAGIC_INTENT = "EXTRA_MAGIC_INTENT";

    private static final String EXTRA_POSITION = "EXTRA_POSITION";

    private static final String EXTRA_RESULT_SUCCESS = "EXTRA_RESULT_SUCCESS";

    private static final String EXTRA_ROTATION_COUNT = "EXTRA_ROTATION_COUNT";

    private static final String EXTRA_RESULT_BUSINESS_CARD = "EXTRA_RESULT_BUSINESS_CARD";

    private static final String EXTRA_RESULT_TYPE = "EXTRA_RESULT_TYPE";

    private static final String EXTRA_CHANGE_MODE = "EXTRA_CHANGE_MODE";

    /**
     * Request code for the business card scanner. Its result is handled in the REQ_CARD_SCAN
     * branch of onActivityResult.
     */
    private static final int REQ_CARD_SCAN = 2904;

    /**
     * Request code for the business card intro activity. A RESULT_OK from it re-enters
     * onImageModeChanged with BUSINESS_CARD.
     */
    private static final int REQ_BUSINESS_CARD_FLE = 2538;

    private EvernoteAppHelper mAppHelper;

    private EvernoteAppStatelessAdapter mStatelessAdapter;

    private GalleryTagFragment mTagFragment;

    private GalleryEmptyStateFragment mEmptyStateFragment;

    private GalleryRecyclerViewFragment mImageFragment;

    private GalleryToolbarFragment mToolbarFragment;

    private GallerySavingAsFragment mGallerySavingAsFragment;

    private Snackbar mSnackbarImage;

    private Snackbar mSnackbarTag;

    /**
     * Divisor applied to the fitted bitmap size in getImageSize. A value of 2 halves both sides
     * before the 250 pixel floor is applied.
     */
    private float mResolutionModifier;

    private MagicImageContainer mImageContainer;

    private ActivityVisibilityHelper mVisibilityHelper;

    /**
     * Number of RotateImageTask runs started but not yet reported back. It is saved across
     * recreation so the wait in exit and onImageRotated still adds up after a configuration
     * change.
     */
    private int mRotationCount;

    /**
     * Remembered so that exit can be replayed from onImageRotated with the same outcome once the
     * last rotation finishes.
     */
    private boolean mResultSuccess;

    private boolean mResultBusinessCard;

    /**
     * Starts as DEFAULT in onCreate. It can later be replaced by the preferred type through
     * setResultType, by the saved state, or by onPdfCreated.
     */
    private ResultType mResultType;

    private MagicIntent mMagicIntent;

    private SavePdfHelper<MagicGalleryActivity> mSavePdfHelper;

    @Inject
    public ReleaseType mReleaseType;

    @Inject
    public FileSharing mFileSharing;

    private View mRotateView;

    private View mShareView;

    /**
     * Gates the share action and its long-press copy to the Downloads folder.
     */
    private boolean mDevOrCiBuild;

    private View mActionsContainer;

    private View mImagesViewContainer;

    /**
     * The activity component is built on the first getComponent call, which is the inject call at
     * the start of onCreate. It is a subcomponent of the creator found for this activity.
     */
    private Lazy<MagicCameraActivityComponent> mComponent = LazyKt.lazy(new Function0<MagicCameraActivityComponent>() {
        @Override
        public MagicCameraActivityComponent invoke() {
            // core component
            MagicCameraComponentCreator coreComponent = Components.INSTANCE.find(MagicGalleryActivity.this,
                MagicCameraComponentCreator.class);

            // plus new component
            return coreComponent.plusMagicCameraActivityComponent();
        }
    });

    /**
     * Reacts only to the connection coming up; service level changes are ignored here.
     */
    private EvernoteAppHelper.Callback mAppHelperCallback = new EvernoteAppHelper.Callback() {
        @Override
        public void onServiceConnectionChanged(boolean connected) {
            if (connected) {
                MagicGalleryActivity.this.onAppHelperLoaded();
            }
        }

        @Override
        public void onServiceLevelChanged(@NonNull ServiceLevel serviceLevel, @Nullable ServiceLevel previousServiceLevel) {
        }
    };

    /**
     * Note, this is just a debug hack for development builds only!
     */
    private void copyImageToDownloadFolder() {
        // Works on the image at the current page and the file for its current mode and rotation.
        // If that file has not been produced yet, the method stops with a toast.
        MagicImage image = getImage();
        //noinspection ConstantConditions
        File bitmapFile = image.getFileHelper().getFileIfExists(image);
        if (bitmapFile == null) {
            Toast.makeText(MagicGalleryActivity.this, "File is null", Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The copy keeps the source file name inside the public Downloads directory.
        File targetFile = new File(folder, bitmapFile.getName());

        try {
            FileUtils.copy(bitmapFile, targetFile);
            Toast.makeText(MagicGalleryActivity.this, "Copied file into download folder", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Logger.e(e);
            Toast.makeText(MagicGalleryActivity.this, "Copying file failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The mode is cast to Parcelable so the Parcelable overload of putExtra is picked. onCreate
     * reads it back only on first creation and applies it after a 400 ms delay.
     */
    public static Intent create(Context context, int position, @NonNull MagicIntent magicIntent, @Nullable ImageMode initialMode) {
        Intent intent = new Intent(context, MagicGalleryActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_MAGIC_INTENT, magicIntent);
        if (initialMode != null) {
            intent.putExtra(EXTRA_CHANGE_MODE, (Parcelable) initialMode);
        }
        return intent;
    }

    public void cancelRotatingImages() {
        // Walks the non-rendering image list from the last index down to 0. For every image whose
        // rotated file for its current mode does not exist yet, the stored rotation is reset to 0
        // and the fragment shows the original again. Images whose rotated file already exists keep
        // their rotation, and mRotationCount is not changed here.
        for (int i = mImageContainer.getSize(false) - 1; i >= 0; i--) {
            MagicImage image = mImageContainer.getImage(i, false);
            //noinspection ConstantConditions
            ImageMode mode = image.getImageMode();
            //noinspection ConstantConditions
            int rotation = image.getRotation(mode);

            if (image.getFileHelper().getFileIfExists(mode, rotation) == null) {
                // "rotate" does not yet exist, so cancel the rotation
                image.edit().setRotation(mode, 0).apply();

                // update UI, show original image
                mImageFragment.resetRotation(i);
            }
        }
    }

    public void exit(boolean saveIfNecessary) {
        exit(saveIfNecessary, false, null);
    }

    /**
     * The result code and result Intent are set before any waiting, so the result is already in
     * place when finish runs later from onImageRotated or after the PDF dialog. The flags are
     * stored so that replay can reuse them.
     */
    public void exit(boolean saveIfNecessary, boolean capturedBusinessCard, MagicBusinessCardResultIntent cardResultIntent) {
        mResultSuccess = saveIfNecessary;
        mResultBusinessCard = capturedBusinessCard;

        // set result and finish activity
        int resultCode = saveIfNecessary ? RESULT_OK : RESULT_CANCELED;
        // The business card result Intent may be null, as in the one-argument overload.
        GalleryResultIntent galleryResultIntent = GalleryResultIntent.create(mResultBusinessCard,
            cardResultIntent,
            mResultType);
        Intent data = galleryResultIntent.createIntent();
        setResult(resultCode, data);

        // context mode 1: exit
        if (showRotatingImageDialogIfNecessary(1)) {
            // wait for the images before finish()
            return;
        }

        // A PDF save is started only for a successful exit whose result type includes PDF and
        // whose container has no PDF path yet. SavePdfHelper later reports through onPdfCreated,
        // which calls exit(true) and reaches this check again; otherwise the activity finishes at
        // once.
        if (saveIfNecessary && (mResultType == ResultType.IMAGES_AND_PDF || mResultType == ResultType.PDF)
            && MagicImageContainer.instance().getResultPdfFilePath() == null) {
            // first bring up save dialog
            mSavePdfHelper.savePdf();
        } else {
            finish();
        }
    }

    public EvernoteAppHelper getAppHelper() {
        return mAppHelper;
    }

    /**
     * The current position comes from the recycler fragment. rotateImage catches an
     * IndexOutOfBoundsException around this call.
     */
    public MagicImage getImage() {
        return mImageContainer.getImage(getPosition(), false);
    }

    /**
     * Sizes the image for its current mode and its current rotation.
     */
    public SizeSupport getImageSize(MagicImage image) {
        //noinspection ConstantConditions
        return getImageSize(image, image.getImageMode(), image.getRotation());
    }

    /**
     * Falls back to 0 when the launching Intent has no position.
     */
    public int getInitialPosition() {
        return getIntent().getIntExtra(EXTRA_POSITION, 0);
    }

    public int getPosition() {
        return mImageFragment.getPosition();
    }

    @Override
    public ResultType getResultType() {
        return mResultType;
    }

    @Override
    public SavePdfHelper<MagicGalleryActivity> getSavePdfHelper() {
        return mSavePdfHelper;
    }

    /**
     * Checks the container's non-rendering list, the same list whose size drives the page counter.
     */
    public boolean isEmptyState() {
        return mImageContainer.isEmpty(false);
    }

    /**
     * Delegates to the helper, so the answer depends on the account data the helper has loaded.
     */
    public boolean isPdfCreationSupported() {
        return mAppHelper.isPdfCreationAllowed();
    }

    /**
     * Results are routed only by request code. A code not listed falls through to the default
     * handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GalleryRecyclerViewFragment.REQ_GALLERY_FULL_SCREEN:
                // full-screen came back
                mImageFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case REQ_CARD_SCAN:
                // The result data is wrapped before resultCode is checked because the cancel
                // branch also reads the requested mode from it.
                MagicBusinessCardResultIntent cardResult = MagicBusinessCardResultIntent.wrap(data);
                if (resultCode == RESULT_OK) {
                    // business card scanned successfully
                    MagicImage cardImage = getImage();
                    // The scan succeeded, so the mode that onImageProcessed had held at DOCUMENT
                    // is now confirmed as BUSINESS_CARD.
                    cardImage.edit().setImageMode(ImageMode.BUSINESS_CARD).apply();

                    // With a single image left, both branches exit with success and the business
                    // card flag, and keep-camera-open deletes the image first without undo. With
                    // more images, the scanned image is deleted and the gallery stays open on the
                    // next one.
                    if (mImageContainer.getSize(false) == 1) {
                        if (cardResult.isKeepCameraOpen()) {
                            // delete the current image ==> leave this activity
                            mImageFragment.deleteImage(false);
                            exit(true, true, cardResult);
                        } else {
                            exit(true, true, cardResult);
                        }
                    } else {
                        // delete the current image ==> continue with next image
                        mImageFragment.deleteImage(false);
                    }
                } else {
                    // restore image from business card mode, but respect the new request if necessary
                    ImageMode changedMode = cardResult.getChangedMode();
                    // On cancel, a different mode chosen in the scanner is applied with tracking
                    // and with the intro check enabled. A mode still equal to BUSINESS_CARD leaves
                    // the image unchanged.
                    if (changedMode != ImageMode.BUSINESS_CARD) {
                        onImageModeChanged(changedMode, true, true);
                    }
                }
                break;
            case REQ_BUSINESS_CARD_FLE:
                if (resultCode == RESULT_OK) {
                    // After the intro activity succeeds, the mode change is retried with
                    // startBizScanner false, so the intro is not started again and the flow goes
                    // on to the scan or the change-mode dialog.
                    onImageModeChanged(ImageMode.BUSINESS_CARD, false, false);
                }
                break;
            // For this code the storage permission state is read again and handed to SavePdfHelper
            // as GRANTED or DENIED, whatever resultCode says.
            case 9887:
                // export pdf with the current storage permission state
                boolean granted = PermissionManager.instance().hasPermission(Permission.STORAGE);
                PermissionManager.GrantResult result;
                if (granted) {
                    result = PermissionManager.GrantResult.GRANTED;
                } else {
                    result = PermissionManager.GrantResult.DENIED;
                }

                mSavePdfHelper.exportPdfOnStoragePermissionGranted(result);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Posted to the UI thread because it touches fragments. Nothing happens while the tag fragment
     * is missing or detached.
     */
    public void onAppHelperLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTagFragment != null && !mTagFragment.isDetached()) {
                    mTagFragment.updateTagNames();
                    mTagFragment.updateCurrentPosition();
                    mTagFragment.updateTagTitles();

                    // The preferred type passes through setResultType, so an account without PDF
                    // support ends up with IMAGES.
                    ResultType prefResultType = mAppHelper.getPreferredResultType();
                    setResultType(prefResultType);
                    Logger.i("Pdf creation allowed %b, resultType %s",
                        mAppHelper.isPdfCreationAllowed(),
                        prefResultType);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only the fragment tagged "ImageModePickerFragment" may take the back press. With no such
        // fragment, or when it returns false, the activity exits without saving; when it returns
        // true, back only closes the picker.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ImageModePickerFragment");

        // detect back press for internal fragments such as mode picker
        boolean backPressResult = !(fragment instanceof BackPressFragment) || !((BackPressFragment) fragment).onBackPressed();
        if (backPressResult) {
            exit(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Injection and the helpers below are set up before super.onCreate, which is where the
        // fragment manager restores fragments after recreation, so restored fragments find them
        // ready.
        getComponent().inject(this);
        ThemeValidator.attach(this);

        // Read without a null check; the rest of onCreate calls methods on it.
        mMagicIntent = getIntent().getParcelableExtra(EXTRA_MAGIC_INTENT);

        // setup the data
        mImageContainer = MagicImageContainer.create(this);
        // EvernoteAppStatelessAdapter.Holder.get supplies the adapter used to launch settings, the
        // intro activity and the scanner, and to copy the account into their Intents.
        mStatelessAdapter = EvernoteAppStatelessAdapter.Holder.get(this);
        // The helper takes the saved state, a basic service level and whether the session came
        // from the widget. Its callback ends in onAppHelperLoaded.
        mAppHelper = new EvernoteAppHelper(this,
            mAppHelperCallback,
            ServiceLevel.BASIC,
            savedInstanceState,
            mMagicIntent.isFromWidget());

        mDevOrCiBuild = mReleaseType.isInternalBuild();
        mResultType = ResultType.DEFAULT;
        mVisibilityHelper = ActivityVisibilityHelper.get(this);
        // Copied once here; getImageSize uses it for every later size request.
        mResolutionModifier = mMagicIntent.getGalleryResolutionModifier();

        StorageHelper storageHelper = new StorageHelper(mImageContainer, mAppHelper, mMagicIntent);
        mSavePdfHelper = new SavePdfHelper<>(this,
            mMagicIntent,
            storageHelper,
            savedInstanceState);

        // Any fragments from a previous instance are recreated in this call, before the lookups in
        // the else branch below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.amsc_activity_magic_gallery);

        mActionsContainer = findViewById(R.id.amsc_image_actions_container);
        mImagesViewContainer = findViewById(R.id.amsc_gallery_images_container);

        // load image, set pager adapter etc.
        FragmentManager fragmentManager = getSupportFragmentManager();
        int initialPosition = getInitialPosition();

        // On first creation all five fragments are created and added in one transaction. The image
        // and tag fragments share the images container, and the toolbar and saving-as fragments
        // are added without tags.
        if (savedInstanceState == null) {
            // The image at the start position supplies the mode shown first by the saving-as
            // fragment.
            MagicImage magicImage = mImageContainer.getImage(initialPosition, false);

            mImageFragment = GalleryRecyclerViewFragment.create(initialPosition);
            mToolbarFragment = GalleryToolbarFragment.create(true);
            mGallerySavingAsFragment = GallerySavingAsFragment.create(magicImage.getImageMode());
            mTagFragment = new GalleryTagFragment();
            mEmptyStateFragment = new GalleryEmptyStateFragment();

            fragmentManager.beginTransaction()
                .add(R.id.amsc_gallery_images_container, mImageFragment, "GalleryRecyclerViewFragment")
                .add(R.id.amsc_gallery_images_container, mTagFragment, "GalleryTagFragment")
                .add(R.id.amsc_gallery_container, mEmptyStateFragment, "GalleryEmptyStateFragment")
                .add(R.id.amsc_toolbar_controls, mToolbarFragment)
                .add(R.id.amsc_saving_as_container, mGallerySavingAsFragment)
                .commit();
        } else {
            // recreate here as well
            mImageFragment = (GalleryRecyclerViewFragment) fragmentManager.findFragmentByTag("GalleryRecyclerViewFragment");
            // These two were added without a tag, so after recreation they are found by their
            // container ids.
            mToolbarFragment = (GalleryToolbarFragment) fragmentManager.findFragmentById(R.id.amsc_toolbar_controls);
            mGallerySavingAsFragment = (GallerySavingAsFragment) fragmentManager.findFragmentById(R.id.amsc_saving_as_container);
            mTagFragment = (GalleryTagFragment) fragmentManager.findFragmentByTag("GalleryTagFragment");
            mEmptyStateFragment = (GalleryEmptyStateFragment) fragmentManager.findFragmentByTag("GalleryEmptyStateFragment");
        }

        View toolbarControls = findViewById(R.id.amsc_toolbar_controls);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbarControls.getLayoutParams();
        // Pushes the toolbar controls down by the status bar height so they sit below it.
        layoutParams.topMargin = ViewUtil.getStatusBarHeight(getResources());
        toolbarControls.setLayoutParams(layoutParams);

        toolbarControls.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // One listener serves all action views and dispatches on the clicked view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.amsc_textView_delete) {
                    mImageFragment.deleteImage(true);
                } else if (id == R.id.amsc_textView_rotate) {
                    rotateImage();
                } else if (id == R.id.amsc_textView_settings) {
                    // user clicked on settings: open camera settings
                    mStatelessAdapter.launchSettingsCamera(MagicGalleryActivity.this, 0);
                } else if (id == R.id.amsc_textView_share) {
                    shareImage();
                }
            }
        };

        // The share view is looked up on every build but only shown and wired on internal builds.
        mShareView = findViewById(R.id.amsc_textView_share);
        mRotateView = findViewById(R.id.amsc_textView_rotate);
        mRotateView.setOnClickListener(onClickListener);
        findViewById(R.id.amsc_textView_delete).setOnClickListener(onClickListener);
        findViewById(R.id.amsc_textView_settings).setOnClickListener(onClickListener);

        // Only show share action for internal builds and use an easter egg to export images to the Downloads directory
        if (mDevOrCiBuild) {
            mShareView.setVisibility(View.VISIBLE);
            mShareView.setOnClickListener(onClickListener);
            // Returning true consumes the long press, so the normal click does not also fire.
            mShareView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    copyImageToDownloadFolder();
                    return true;
                }
            });
        }

        if (savedInstanceState == null) {
            // A mode passed to create is applied only on first creation and only when the start
            // position is not negative. The 400 ms delay on the main looper runs the change after
            // onCreate has returned.
            final ImageMode changeMode = getIntent().getParcelableExtra(EXTRA_CHANGE_MODE);
            if (initialPosition >= 0 && changeMode != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onImageModeChanged(changeMode);
                    }
                }, 400);
            }
        } else {
            // restore data
            mRotationCount = savedInstanceState.getInt(EXTRA_ROTATION_COUNT, mRotationCount);
            // Each value falls back to the field's current value when its key is missing.
            mResultSuccess = savedInstanceState.getBoolean(EXTRA_RESULT_SUCCESS, mResultSuccess);
            mResultBusinessCard = savedInstanceState.getBoolean(EXTRA_RESULT_BUSINESS_CARD, mResultBusinessCard);
            // The result type is taken back as stored and does not pass through setResultType
            // again.
            mResultType = (ResultType) savedInstanceState.getSerializable(EXTRA_RESULT_TYPE);
        }

        // An empty container shows the empty state without animation; otherwise the toolbar gets
        // the page counter for the current position.
        if (isEmptyState()) {
            showEmptyState(true, false);
        } else {
            // initial image title
            updateImagePosition(getPosition());
        }

        // The recycler fragment may bring back images whose deletion was still pending, and the
        // undo snackbar is shown again for them.
        int countDeletedImages = mImageFragment.getPendingDeletedImagesCount();
        // Show the snackbar if there are restored pending deleted images.
        if (countDeletedImages > 0) {
            showUndoOptionImage(countDeletedImages);
        }

        if(savedInstanceState == null) {
            // On first creation every existing PageCamTask sends its result to this activity,
            // which is how onImageProcessed receives them.
            for (PageCamTask task : PageCamTask.getAll()) {
                task.replaceCallback(this);
            }
        }
    }

    @Override
    public void onImageModeChanged(ImageMode mode) {
        onImageModeChanged(mode, false, true);
    }

    /**
     * Receives the outcome of background processing for one image. It tracks the black-image case
     * when the helper exists, handles failure, and otherwise refreshes the UI and may start the
     * business card flow.
     */
    @TaskResult
    public void onImageProcessed(@NonNull PageCamTask.Result processingResult) {
        Logger.d("onImageProcessed success %b", processingResult.isSuccess());

        if (mAppHelper != null) {
            processingResult.trackBlackImageIssue(this, mAppHelper.getTrackingHelper());
        }

        MagicImage image = processingResult.getResultImage();

        // On failure the image is removed without an undo option and the method stops.
        if (!processingResult.isSuccess()) {
            Toast.makeText(this, R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
            Logger.e("Could not create processed image");
            mImageFragment.deleteImage(image, false);
            return;
        }

        // button visibility
        mToolbarFragment.checkSaveButtonVisibility();

        // A business card image is stored as DOCUMENT for now. Only a successful scan in
        // onActivityResult sets BUSINESS_CARD, so a cancelled scan leaves a document.
        boolean businessCard = image.getImageMode() == ImageMode.BUSINESS_CARD;
        if (businessCard) {
            // first change to DOCUMENT, until confirmed in the onActivityResult
            image = image.edit().setImageMode(ImageMode.DOCUMENT).apply();
        }

        // An image deleted while it was processing gets no UI update and no scanner.
        if (image.isDeleted()) {
            return;
        }

        // update saving-as fragment and tags
        onModeChanged(mImageContainer.getPosition(image, false), image.getImageMode(), false);

        // The scanner needs the account permission; without it the intro activity is started and
        // its result re-enters through REQ_BUSINESS_CARD_FLE.
        if (businessCard) {
            // now launch scanner
            if (mAppHelper.isBusinessCardAllowed()) {
                launchCardScan(image);
            } else {
                // launch FLE activity
                Intent intent = FleBusinessCardActivity.createIntent(this, mMagicIntent);
                mStatelessAdapter.copyAccount(getIntent(), intent);
                startActivityForResult(intent, REQ_BUSINESS_CARD_FLE);
            }
        }
    }

    /**
     * Called once per finished rotate task, whatever the outcome. With three rotations started,
     * the count goes 3 to 2 to 1 without action, and only the third result reaches 0 and
     * continues.
     */
    @TaskResult(id = "rotate")
    public void onImageRotated(Boolean success) {
        mRotationCount--;
        if (mRotationCount > 0) {
            // not ready yet
            return;
        }

        // Nothing more happens unless a rotating dialog is showing. Context mode 1 replays exit
        // with the saved flags and a null card result; mode 2 opens the full-screen gallery and
        // dismisses the dialog.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("RotatingImageDialog");
        if (fragment instanceof RotatingImageDialog) {
            RotatingImageDialog dialog = (RotatingImageDialog) fragment;
            switch (dialog.getContextMode()) {
                case 1:
                    // exit
                    exit(mResultSuccess, mResultBusinessCard, null);
                    break;
                case 2:
                    // full screen
                    mImageFragment.launchFullScreenGallery(getPosition(), null);
                    mVisibilityHelper.dismissDialog("RotatingImageDialog");
                    break;
            }
        }
    }

    public void onImagesCleared() {
        showEmptyState(true, true);
    }

    @Override
    public void onModeChanged(int position, ImageMode imageMode) {
        onModeChanged(position, imageMode, true);
    }

    /**
     * Stores the type the PDF helper produced, then exits with success, so the PDF check in exit
     * runs again.
     */
    @Override
    public void onPdfCreated(@NonNull ResultType resultType) {
        mResultType = resultType;
        exit(true);
    }

    /**
     * Only the "TAG_CREATE_PDF" tag is forwarded; other tags are ignored.
     */
    @Override
    public void onRebindObservable(@NonNull String tag) {
        Objects.requireNonNull(tag);

        if (tag.equals("TAG_CREATE_PDF")) {
            mSavePdfHelper.onRebindObservable();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The permission manager sees the result first and then the default handling runs. Only
        // after that is the storage result computed and passed on, and only when the PDF helper is
        // waiting for it.
        PermissionManager.instance().onRequestPermissionsResult(this,
            requestCode,
            permissions,
            grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionManager.GrantResult result = PermissionManager.instance().permissionGranted(Permission.STORAGE,
            permissions,
            grantResults);

        if (mSavePdfHelper.isWaitingForStoragePermission()) {
            mSavePdfHelper.exportPdfOnStoragePermissionGranted(result);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the same four values that onCreate restores, and lets the PDF helper add its own
        // state.
        super.onSaveInstanceState(outState);

        // save data
        outState.putInt(EXTRA_ROTATION_COUNT, mRotationCount);
        outState.putBoolean(EXTRA_RESULT_SUCCESS, mResultSuccess);
        outState.putBoolean(EXTRA_RESULT_BUSINESS_CARD, mResultBusinessCard);
        outState.putSerializable(EXTRA_RESULT_TYPE, mResultType);

        mSavePdfHelper.onSaveInstanceState(outState);
    }

    /**
     * Any non-IMAGES type needs PDF support. For example, PDF on an account without it is stored
     * as IMAGES and a warning is logged.
     */
    public void setResultType(ResultType resultType) {
        if (resultType == ResultType.IMAGES || isPdfCreationSupported()) {
            mResultType = resultType;
        } else {
            Logger.w("Pdf creation not supported");
            mResultType = ResultType.IMAGES;
        }
    }

    /**
     * Returns false when no rotation is pending, so the caller goes on at once. Otherwise the
     * dialog carries the context mode (1 exit, 2 full screen) that onImageRotated uses once the
     * count reaches 0.
     */
    public boolean showRotatingImageDialogIfNecessary(int contextMode) {
        if (mRotationCount == 0) {
            return false;
        }

        // rotation in progress, show progress dialog
        RotatingImageDialog dialog = RotatingImageDialog.create(contextMode);
        mVisibilityHelper.showDialog(dialog, "RotatingImageDialog");
        return true;
    }

    /**
     * Dismissing the tag snackbar triggers its callback, which makes pending tag removals final
     * before the image undo appears.
     */
    public void showUndoOptionImage(int deletedItemCount) {
        if (mSnackbarTag != null) {
            mSnackbarTag.dismiss();
        }
        // The plural text takes the count twice: once to choose the form and once as the number
        // shown.
        String text = getResources().getQuantityString(R.plurals.amsc_image_deleted,
            deletedItemCount,
            deletedItemCount);

        if (mSnackbarImage != null) {
            // An existing snackbar is reused with a new duration and a cross-faded text instead of
            // stacking a second one.
            mSnackbarImage.setDuration(
                // All images have been deleted, keep snackbar until user interacts with it
                isEmptyState() ? Snackbar.LENGTH_INDEFINITE : 4000);
            updateSnackbarText(mSnackbarImage, text);
        } else {
            // All images have been deleted, keep snackbar until user interacts with it
            int snackBarTimeDuration =
                isEmptyState() ? Snackbar.LENGTH_INDEFINITE : 4000;

            // Undo first leaves the empty state if every image had been deleted, then restores the
            // images and rechecks the save button.
            mSnackbarImage = Snackbar.make(findViewById(android.R.id.content),
                text, snackBarTimeDuration)
                .setAction(R.string.amsc_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEmptyState()) {
                            showEmptyState(false, true);
                        }
                        mImageFragment.undoDelete();
                        mToolbarFragment.checkSaveButtonVisibility();
                    }
                })
                .setActionTextColor(ContextExtensionsKt.getThemeColor(this, R.attr.accentGreen))
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        mSnackbarImage = null;
                        // Only a timeout or a swipe makes the deletion final. An undo click or a
                        // dismiss() call clears the reference but leaves the pending images alone,
                        // which is why showUndoOptionTag clears them itself.
                        if (event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_TIMEOUT
                            || event == BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_SWIPE) {
                            // dismissed by timeout or swipe: the deletion becomes final
                            mImageFragment.clearPendingDeletedImages();
                        }
                    }
                });
            mSnackbarImage.show();
        }

        // correctly disable/enable save button
        mToolbarFragment.checkSaveButtonVisibility();
    }

    /**
     * Shows or updates the undo snackbar for removed tags. Only one of the two snackbars is active
     * at a time.
     */
    public void showUndoOptionTag(int deletedItemCount) {
        if (mSnackbarImage != null) {
            mSnackbarImage.dismiss();
            // dismiss() reports a manual event, which the image snackbar's callback does not treat
            // as final, so the pending images are cleared here.
            mImageFragment.clearPendingDeletedImages();
        }

        String text = getResources().getQuantityString(R.plurals.amsc_tag_removed,
            deletedItemCount,
            deletedItemCount);

        // With an existing tag snackbar only its text changes, and its duration stays at 4000 ms.
        if (mSnackbarTag != null) {
            updateSnackbarText(mSnackbarTag, text);
        } else {
            mSnackbarTag = Snackbar.make(findViewById(android.R.id.content),
                text, 4000)
                .setAction(R.string.amsc_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTagFragment.undoDelete();
                    }
                })
                .setActionTextColor(ContextExtensionsKt.getThemeColor(this, R.attr.accentGreen))
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        // Unlike the image snackbar, the tag snackbar makes removals final on
                        // every dismiss event.
                        mSnackbarTag = null;
                        mTagFragment.clearPendingDeletedTags();
                    }
                });
            mSnackbarTag.show();
        }
    }

    /**
     * Refreshes the toolbar counter, saving-as label, tags and action visibility for one page.
     */
    public void updateImagePosition(int position) {
        // image position
        String text = getString(R.string.amsc_image_count_integer, position + 1, mImageContainer.getSize(false/*forRendering*/));
        // The counter is 1-based: position 0 of 3 images is passed as 1 and 3 to the format
        // string.
        mToolbarFragment.setText(text);

        MagicImage image;

        // The counter is set before this lookup, so for an invalid position only the counter text
        // changes.
        try {
            image = mImageContainer.getImage(position, false/*forRendering*/);
        } catch (Exception e) {
            // protect against an invalid position
            Logger.w(e);
            return;
        }

        mGallerySavingAsFragment.setImageMode(image.getImageMode());

        mTagFragment.updateTags(image.getTagsAsList());

        // Leaving a page ends any tag undo, and the snackbar's callback makes those removals
        // final.
        if (mSnackbarTag != null) {
            mSnackbarTag.dismiss();
        }

        // rotation
        int visibility = image.getImageMode() == ImageMode.PROCESSING ? View.INVISIBLE : View.VISIBLE;
        // Rotate is hidden, not removed, while the image is still processing; the share view
        // follows the same rule on internal builds.
        AnimatorCompat.visibility(mRotateView, visibility);

        // share icon
        if (mDevOrCiBuild) {
            AnimatorCompat.visibility(mShareView, visibility);
        }
    }

    /**
     * Builds the scanner request from the MagicIntent plus the image's result in business card
     * mode, and starts it with the recycler fragment's transition when one is given.
     */
    private void launchCardScan(MagicImage image) {
        // construct intent with call-back info etc.
        Bundle cardExtras = MagicBusinessCardIntent.fromMagicIntent(mMagicIntent)
            .setImageResult(image.toMagicImageResult(ImageMode.BUSINESS_CARD))
            .getBundle();

        // animation
        ActivityOptionsCompat animationOptions = mImageFragment.createBusinessCardAnimationOptions();

        // launch business card scanner
        Intent intent = mStatelessAdapter.getBusinessCardIntent(this).putExtras(cardExtras);
        // The account from the launching Intent is copied into the scanner Intent.
        mStatelessAdapter.copyAccount(getIntent(), intent);
        if (animationOptions != null) {
            ActivityCompat.startActivityForResult(this, intent, REQ_CARD_SCAN, animationOptions.toBundle());
        } else {
            startActivityForResult(intent, REQ_CARD_SCAN);
        }
    }

    /**
     * Turns the current image by one 90 degree step. The index exception is caught so a stale
     * position only logs.
     */
    private void rotateImage() {
        MagicImage image;
        try {
            image = getImage();
        } catch (IndexOutOfBoundsException ioobe) {
            Logger.e(ioobe);
            return;
        }

        // first the default: we must set the rotation angle correctly
        int newRotation = (image.getRotation() + 270) % 360;
        // The new angle is stored first so the UI shows it at once. The formula steps 0 to 270,
        // 270 to 180 and 90 to 0.
        image.edit().setRotation(newRotation).apply();

        // now check if the file is already at the desired rotation
        //noinspection ConstantConditions
        File file = image.getFileHelper().getFileIfExists(image.getImageMode(), newRotation);

        if (file == null) {
            // "rotate" does not yet exist: create it now
            mRotationCount++;
            // The counter goes up before the task starts, and the task's result returns to
            // onImageRotated under the id "rotate". When the rotated file already exists, no task
            // runs and the count is unchanged.
            new RotateImageTask(image, newRotation).start(this, "rotate");
        }

        // animation
        mImageFragment.animateRotation();
    }

    private void shareImage() {
        // Same lookup as the copy action: the file for the image's current mode and rotation, with
        // a toast if it does not exist yet.
        MagicImage image = getImage();
        File bitmapFile = image.getFileHelper().getFileIfExists(image);
        if (bitmapFile == null) {
            Toast.makeText(MagicGalleryActivity.this, "File is null", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        mFileSharing.shareInIntent(intent, bitmapFile, FileSharing.Mode.READ, "image/*");
        startActivity(intent);
    }

    /**
     * The actions and images containers are hidden with INVISIBLE, so they keep their layout
     * space.
     */
    private void showEmptyState(boolean showEmptyState, boolean animated) {
        mToolbarFragment.showEmptyState(showEmptyState, animated);
        mEmptyStateFragment.showEmptyState(showEmptyState, animated);

        int visibility = showEmptyState ? View.INVISIBLE : View.VISIBLE;
        AnimatorCompat.visibility(mActionsContainer, visibility);
        AnimatorCompat.visibility(mImagesViewContainer, visibility);
    }

    /**
     * Business card mode is not stored here; the scanner starts and a successful result sets it.
     * Any other mode is saved at once, and the page UI is refreshed only when the changed position
     * is the page on screen.
     */
    public void onModeChanged(int position, ImageMode imageMode, boolean trackEvent) {
        if (trackEvent) {
            trackImageModeChanged(imageMode);
        }

        // check biz card mode
        if (imageMode == ImageMode.BUSINESS_CARD) {
            launchCardScan(mImageContainer.getImage(position, false/*forRendering*/));
        } else {
            // save mode
            mImageContainer.getImage(position, false/*forRendering*/).edit().setImageMode(imageMode).apply();

            if (position == getPosition()) {
                updateImagePosition(position);
            }

            mImageFragment.onModeChanged(position);
        }
    }

    /**
     * The mode name is lowercased with Locale.US so the label does not change with the device
     * language; BUSINESS_CARD becomes business_card.
     */
    private void trackImageModeChanged(ImageMode imageMode) {
        mAppHelper.getTrackingHelper().trackEvent("magic_mode",
            "picture_mode_changed",
            imageMode.name().toLowerCase(Locale.US),
            0L);
    }

    /**
     * Cross-fades the text: 150 ms fade out, swap the text, then 150 ms fade in.
     */
    private void updateSnackbarText(Snackbar snackbar, final String text) {
        if (snackbar == null) {
            return;
        }

        snackbar.show();

        final TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        if (textView == null) {
            return;
        }

        // A running fade is cancelled first. Its end action sees canceled and skips, so with two
        // quick deletes only the newer text is set.
        textView.animate().cancel();

        AnimatorCompat.from(textView)
            .withEndAction(new AnimatorCompat.EndAction() {
                @Override
                public void run(boolean canceled) {
                    if (!canceled) {
                        textView.setText(text);
                        textView.animate().alpha(1f).setDuration(150);
                    }
                }
            })
            .alpha(0f)
            .setDuration(150);
    }

    @Override
    @NonNull
    public MagicCameraActivityComponent getComponent() {
        // The first call builds the component; later calls return the same one.
        return mComponent.getValue();
    }

    public void onImageModeChanged(ImageMode imageMode, boolean trackEvent, boolean startBizScanner) {
        // Applies a mode chosen for the current page, with optional tracking and optional intro
        // check.
        MagicImage image = getImage();

        // The label is reset to the stored mode first, so it keeps showing that mode until the
        // change really happens.
        mGallerySavingAsFragment.setImageMode(image.getImageMode());

        //noinspection ConstantConditions
        if (imageMode == image.getImageMode()) {
            // no change
            if (trackEvent && imageMode != ImageMode.BUSINESS_CARD) {
                trackImageModeChanged(imageMode);
            }
            return;
        }

        // Without business card access the intro activity is started and nothing changes yet.
        // Otherwise a mode whose file already exists is switched at once, and a missing file opens
        // the change-mode dialog sized by getImageSize.
        if (startBizScanner && imageMode == ImageMode.BUSINESS_CARD && !mAppHelper.isBusinessCardAllowed()) {
            // launch FLE activity
            Intent intent = FleBusinessCardActivity.createIntent(this, mMagicIntent);
            mStatelessAdapter.copyAccount(getIntent(), intent);
            startActivityForResult(intent, REQ_BUSINESS_CARD_FLE);
        } else {
            //noinspection ConstantConditions
            if (image.getFileHelper().getFileIfExists(imageMode, image.getRotation(imageMode)) != null) {
                // file for this mode exists: switch mode now
                onModeChanged(getPosition(), imageMode);
            } else {
                // show dialog that changes the image mode
                ChangeImageModeDialogFragment fragment = ChangeImageModeDialogFragment.create(getPosition(),
                    false,
                    imageMode,
                    mMagicIntent,
                    getImageSize(image),
                    -1);

                // This dialog reports back through the Callback methods, which end in
                // onModeChanged.
                mVisibilityHelper.showDialog(fragment, "ChangeImageModeDialogFragment");
            }
        }
    }

    public SizeSupport getImageSize(MagicImage image, ImageMode mode, int rotation) {
        // Display size is the fallback result when the cache knows no size for this image, mode
        // and rotation.
        SizeSupport size = DisplayUtil.getDisplaySize(this, false);

        BitmapSize bitmapSize = MagicBitmapCache.instance().getCache().getBitmapSize(
            MagicCacheKey.from(image, mode, rotation),
            true,
            image
        );

        if (bitmapSize == null) {
            // no data: use full screen safe size
            return size;
        }

        // use smallest modifier to ensure that bitmap fits in every dimension
        float paramMod = Math.min(
            (float) size.getWidth() / (float) bitmapSize.getWidth(),
            (float) size.getHeight() / (float) bitmapSize.getHeight()
        );

        // Worked example: a 1080x1920 display and a 2160x2880 cached bitmap give ratios 0.5 and
        // about 0.667, so the modifier is 0.5. With a resolution modifier of 1 this yields
        // 1080x1440, and with 2 it yields 540x720. Each side is then raised to at least 250, so
        // 200x300 becomes 250x300.
        int resWidth = (int) (paramMod * (float) bitmapSize.getWidth() / mResolutionModifier);
        // The casts to int drop fractions, so a side of 719.9 becomes 719 before the floor is
        // applied.
        int resHeight = (int) (paramMod * (float) bitmapSize.getHeight() / mResolutionModifier);

        resWidth = Math.max(250, resWidth);
        resHeight = Math.max(250, resHeight);

        return new SizeSupport(resWidth, resHeight);
    }
}
