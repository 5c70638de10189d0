/*
 * Lets a signed-in user edit their profile display name and avatar photo, then sends both to the
 * account service. onCreate fills the views from the account info and wires a photo-picker overlay
 * whose camera and gallery entries start other activities. Their results come back through
 * onActivityResult into processImageAsync, which decodes, center-crops and scales the image off
 * the main thread. The flags mChangesMade, mNewPhotoSet and mWaitingForBitmap are shared between
 * UI callbacks and async callbacks: they decide whether the save item shows, whether back asks to
 * confirm, and whether a save must wait for the decoded bitmap. commitToServer uploads the photo
 * before the name, and its result callback finishes the activity whether or not the commit failed.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.ExifUtil;
import com.evernote.util.Global;
import com.evernote.util.ImageUtils;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ProfileActivity extends EvernoteActivity implements AvatarImageView.ImageLoadedListener
{
    public static final Logger LOGGER = Logger.getLogger("ProfileActivity");

    /**
     * Bundle key for mTempPhotoFile, so the camera's output location survives the activity being
     * recreated while the camera app is in front.
     */
    public static final String SI_IMAGE_URI = "imageUri";
    public static final String NAME_EXTRA = "EXTRA_NAME";
    /**
     * Intent extra naming the tracking category; it is passed along with the new name to
     * setFullName and defaults to "account" when absent.
     */
    public static final String GA_TRACKER_CATEGORY = "EXTRA_GA_TRACKER_CATEGORY";

    /**
     * Request codes for startActivityForResult; onActivityResult sends both through the same
     * decode path and differs only in where it reads the picture Uri from.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_GALLERY = 2;

    public ProgressDialog mProgressDialog;
    public TextView mNameView;
    public EditText mNameEdit;
    public AvatarImageView mAvatarView;
    public TextView mEmailView;
    public TextView mEmptyStateView;
    public MaterialProgressSpinner mProgressSpinner;

    public View mOverlay;
    public LinearLayout mPhotoPickLayout;
    public Toolbar mToolbar;

    /**
     * Set by donePressed when the user saves before the picked photo has been decoded; the decode
     * callback then calls commitToServer itself.
     */
    public boolean mWaitingForBitmap = false;
    /**
     * True once the name is edited or a decoded photo is shown; controls the save item and the
     * discard-confirmation dialog on back.
     */
    public boolean mChangesMade = false;
    /**
     * True from the moment a photo is picked, before decoding ends; reset to false if decoding
     * yields no bitmap.
     */
    public boolean mNewPhotoSet = false;
    /**
     * Square, avatar-sized bitmap produced by processImageAsync; a non-null value makes
     * commitToServer upload it.
     */
    public Bitmap mPicToUpload = null;

    //Uri of the file provided to the camera intent.
    public Uri mTempPhotoFile;

    public String mCategory;
    /**
     * Set in onDetachedFromWindow; checked before showing or dismissing the progress dialog and
     * error toasts from async callbacks.
     */
    public boolean mDetached;

    public Plurr mPlurr;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        // Checked before any account info is read, since everything below dereferences
        // getAccount().info().
        if (!Global.accountManager().isLoggedIn())
        {
            LOGGER.error("ProfileActivity: not logged in");
            finish();
            return;
        }

        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();

        if (savedInstanceState != null) {
            // Restores the camera output Uri, because after recreation onActivityResult reads the
            // captured photo from this field and not from the result intent.
            mTempPhotoFile = (Uri) savedInstanceState.getParcelable(SI_IMAGE_URI);
        }

        mCategory = getIntent().getStringExtra(GA_TRACKER_CATEGORY);
        if (mCategory == null) {
            mCategory = "account";
        }

        mNameView = (TextView) findViewById(R.id.full_name_view);
        mNameEdit = (EditText) findViewById(R.id.full_name_edit);
        mEmailView = (TextView) findViewById(R.id.email_view);
        mEmptyStateView = (TextView) findViewById(R.id.avatar_empty_state);
        mProgressSpinner = (MaterialProgressSpinner) findViewById(R.id.progress_spinner);
        mAvatarView = (AvatarImageView) findViewById(R.id.avatar_view);
        mOverlay = findViewById(R.id.profile_overlay);
        mPhotoPickLayout = (LinearLayout) findViewById(R.id.photo_pick_layout);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.profile_uploading));

        mProgressSpinner.setRepeat(true);

        // Initial name precedence: saved instance state first, then the display name if one is
        // set, else the username.
        String initialName = getAccount().info().getUsername();

        if (savedInstanceState != null) {
            initialName = savedInstanceState.getString(NAME_EXTRA, "");
        } else if (getAccount().info().isNameSet()) {
            initialName = getAccount().info().getDisplayUsername();
        }

        // Both views are filled before the TextWatcher is attached further down, so this initial
        // text does not count as a user change.
        mNameView.setText(initialName);
        mNameEdit.setText(initialName);

        if (getAccount().info().isUserEmailAvailable()) {
            mEmailView.setText(getAccount().info().getUserEmail());
        } else {
            mEmailView.setText("");
        }

        mAvatarView.setImageLoadedListener(this);

        // A zero photo update time is taken to mean there is no photo to fetch; otherwise the
        // spinner shows until imageLoaded is called back.
        if (getAccount().info().getPhotoLastUpdatedTime() != 0)
        {
            mProgressSpinner.startAnimating();
            mProgressSpinner.setVisibility(View.VISIBLE);
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
            mAvatarView.setUrl(getAccount().info().getPhotoUrl(), AvatarSize.XLARGE.getWidthPx());
        }

        // Touches inside the picker layout fall through to its options; any touch outside it
        // closes the overlay. Returning true consumes every touch so views beneath the overlay
        // never get them.
        mOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!ViewUtil.viewContains(mPhotoPickLayout,  (int)event.getX(), (int)event.getY())) {
                    dismissOverlay();
                }
                return true;
            }
        });

        // The avatar only opens the picker when at least one of the camera or gallery intents
        // resolves; otherwise the camera hint icon is hidden.
        if (canChangeProfilePicture()) {
            findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtil.hideKeyboardWithContentView(ProfileActivity.this);
                    mOverlay.setVisibility(View.VISIBLE);
                    mPhotoPickLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        }

        mNameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                // Mirrors the edited text into the read-only name view; the action bar is
                // refreshed only on the first change so the save item appears once.
                mNameView.setText(s.toString());
                if (!mChangesMade) {
                    mChangesMade = true;
                    refreshActionBar();
                }
            }
        });


        // Each picker option is hidden when no activity can handle its intent, which keeps
        // launchCamera and launchGallery from starting an unresolvable intent.
        View takePhotoOption = findViewById(R.id.take_photo);
        if (canResolveIntent(getCameraIntent())) {
            takePhotoOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchCamera();
                }
            });
        } else {
            takePhotoOption.setVisibility(View.GONE);
        }

        View selectPhotoOption = findViewById(R.id.choose_from_photos);
        if (canResolveIntent(getGalleryIntent())) {
            selectPhotoOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGallery();
                }
            });
        } else {
            selectPhotoOption.setVisibility(View.GONE);
        }

        // The toolbar id comes from the album library's resources, matching the layout that
        // includes it; title is hidden and elevation zeroed.
        mToolbar = (Toolbar) findViewById(com.obnevio.album.R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ViewCompat.setElevation(mToolbar, 0);
    }

    /**
     * True if either photo source has a handler; used to decide whether the avatar is clickable.
     */
    public final boolean canChangeProfilePicture() {
        return canResolveIntent(getGalleryIntent()) || canResolveIntent(getCameraIntent());
    }

    /**
     * Null-safe: a null intent counts as unresolvable instead of throwing.
     */
    public final boolean canResolveIntent(Intent intent) {
        return intent != null && intent.resolveActivity(getPackageManager()) != null;
    }

    @Override
    public int getOptionMenuResId()
    {
        return R.menu.user_profile;
    }

    @Override
    public boolean isPinLockable()
    {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only the menu of this activity's own toolbar is adjusted; other menus report false so
        // they are not shown by this method.
        boolean isOwnMenu = isOwnToolbarMenu(menu);
        if (isOwnMenu) {
            MenuItem save = menu.findItem(R.id.save);
            if (save != null) {
                // Save is visible as soon as a photo was picked, even while it is still decoding,
                // or once the name was edited.
                save.setVisible(mNewPhotoSet || mChangesMade);
            }
            return true;
        }
        return false;
    }

    public boolean isOwnToolbarMenu(@Nullable Menu menu) {
        // Compares by reference, so only the exact Menu instance held by mToolbar matches.
        return menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.save:
                donePressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the edited text, which onCreate prefers over the account's stored name on
        // recreation.
        outState.putString(NAME_EXTRA, mNameEdit.getText().toString());
        if (mTempPhotoFile != null) {
            outState.putParcelable(SI_IMAGE_URI, mTempPhotoFile);
        }
    }

    /**
     * Called by AvatarImageView when a remote avatar finishes loading, and directly after a picked
     * photo is set; swaps the placeholder and spinner for the image.
     */
    @Override
    public void imageLoaded()
    {
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        mAvatarView.setVisibility(View.VISIBLE);
        mEmptyStateView.setVisibility(View.GONE);
        mProgressSpinner.stopAnimating();
        mProgressSpinner.setVisibility(View.GONE);
    }

    public boolean isOverlayShowing() {
        // Both VISIBLE and INVISIBLE count as showing; only GONE means closed.
        return mOverlay.getVisibility() != View.GONE;
    }

    public void dismissOverlay() {
        mPhotoPickLayout.setVisibility(View.GONE);
        mOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the picker overlay, then exits directly if nothing changed, and
        // otherwise asks whether to save or discard.
        if (isOverlayShowing()) {
            dismissOverlay();
        } else if (!mChangesMade) {
            finish();
        } else {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.profile_are_you_sure_title)
                    .setMessage(R.string.profile_are_you_sure_body)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            donePressed();
                        }
                    })
                    .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // The toolbar up arrow follows the same back rules, including the unsaved-changes dialog.
        onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager permissionManager = PermissionManager.instance();
        // Maps the camera permission outcome: granted retries the launch, otherwise an explanation
        // screen is shown, either the rationale or the denied variant.
        switch (permissionManager.permissionGranted(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                launchCamera();
                break;
            case EXPLAIN:
                PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.CAMERA);
                break;
            case DENIED:
                PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, including the
        // explanation screen.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch(requestCode) {
            case REQUEST_CODE_CAMERA:
            case REQUEST_CODE_GALLERY:
                // Closes the picker before decoding so the spinner on the avatar is visible.
                mOverlay.setVisibility(View.GONE);
                mPhotoPickLayout.setVisibility(View.GONE);
                Uri pictureUri;
                if (requestCode == REQUEST_CODE_CAMERA) {
                    pictureUri = mTempPhotoFile;
                } else {
                    // query the returned picture
                    pictureUri = data.getData();
                }

                // The album picker's checked list, capped at one item by getGalleryIntent,
                // overrides data.getData() when its first entry carries a Uri.
                if (requestCode == REQUEST_CODE_GALLERY) {
                    ArrayList<AlbumFile> checkedImages = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (checkedImages != null && checkedImages.size() > 0) {
                        AlbumFile path = checkedImages.get(0);
                        if (path != null && path.getUriString() != null) {
                            pictureUri = Uri.parse(path.getUriString());
                        }
                    }
                }

                if (pictureUri != null) {
                    mProgressSpinner.setVisibility(View.VISIBLE);
                    mProgressSpinner.startAnimating();
                    processImageAsync(pictureUri);
                }
                break;
            // result of the permission explanation screen
            case 8290:
                // After the explanation screen returns OK for either camera explanation, the
                // camera launch is retried, which asks for the permission again if it is still
                // missing.
                PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");
                if (explanation == PermissionExplanationActivity.Explanation.CAMERA
                        || explanation == PermissionExplanationActivity.Explanation.CAMERA_DENIED) {
                    launchCamera();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void processImageAsync(final Uri imageUri)
    {
        // Flagging the new photo before decoding makes the save item appear and lets donePressed
        // know it must wait for the bitmap.
        mNewPhotoSet = true;
        refreshActionBar();
        new GenericAsyncTask<Bitmap>(new IGenericAsyncTaskCallback<Bitmap>()
        {

            @Override
            public Bitmap doInBackground() throws Exception {
                if (imageUri == null) {
                    return null;
                }

                Context context = Evernote.getEvernoteApplicationContext();

                // The rotation-corrected Uri is used for both decode passes below, so the final
                // bitmap is upright.
                Uri correctedUri = ExifUtil.correctImageRotation(context, imageUri);

                final BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass decodes only the image bounds into options without allocating pixels;
                // the descriptor is opened again for the second pass.
                options.inJustDecodeBounds = true;

                AssetFileDescriptor fileDescriptor = null;
                try {
                    fileDescriptor = getContentResolver().openAssetFileDescriptor(correctedUri, "r");
                    BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                } finally {
                    if (fileDescriptor != null) {
                        fileDescriptor.close();
                    }
                }

                final AvatarSize avatarSize = AvatarSize.XLARGE;
                // The sample size from the bounds pass shrinks the full decode toward the XLARGE
                // avatar size, limiting memory for large photos.
                options.inSampleSize = ImageUtils.calculateInSampleSize(options, avatarSize.getWidthPx(), avatarSize.getHeightPx());
                options.inJustDecodeBounds = false;

                Bitmap bitmap = null;
                try {
                    fileDescriptor = getContentResolver().openAssetFileDescriptor(correctedUri, "r");
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                } finally {
                    if (fileDescriptor != null) {
                        fileDescriptor.close();
                    }
                }

                if (bitmap != null) {
                    // Center-crops to a square on the shorter side. Example: 400x300 gives cropLen
                    // 300, x = 200 - 150 = 50, y = 0, keeping columns 50 to 349.
                    final int cropLen = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    final int x = bitmap.getWidth() == cropLen ? 0 : (bitmap.getWidth() / 2) - (cropLen / 2);
                    final int y = bitmap.getHeight() == cropLen ? 0 : (bitmap.getHeight() / 2) - (cropLen / 2);
                    final Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, cropLen, cropLen);
                    // createBitmap can return the same instance when no crop is needed, so the
                    // source is recycled only when a new bitmap was made; the same holds for the
                    // scale below.
                    if (cropped != bitmap) {
                        bitmap.recycle();
                        bitmap = cropped;
                    }
                    // Scaling to the exact avatar dimensions fixes the size of the bitmap that
                    // uploadPicture compresses.
                    final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, avatarSize.getWidthPx(), avatarSize.getHeightPx(), true /* filter */);
                    if (scaled != bitmap) {
                        bitmap.recycle();
                        bitmap = scaled;
                    }
                }

                return bitmap;
            }

            @Override
            public void result(final Exception exception, final Bitmap result)
            {
                // A null bitmap with no exception, such as an undecodable image, still logs and
                // shows the upload error toast.
                if (exception != null || result == null)
                {
                    LOGGER.error("Error processing photo bitmap", exception);
                    ToastUtils.showToast(R.string.pic_upload_error, Toast.LENGTH_LONG);
                }
                if (result == null)
                {
                    // Dropping the photo flag hides save again if the name is unchanged.
                    mNewPhotoSet = false;
                    refreshActionBar();
                    // A deferred save still commits the name without a photo.
                    if (mWaitingForBitmap)
                    {
                        mWaitingForBitmap = false;
                        commitToServer();
                    }
                }
                if (result != null)
                {
                    mPicToUpload = result;
                    // A decoded photo counts as a change, so back now asks before discarding it.
                    if (!mChangesMade) {
                        mChangesMade = true;
                        refreshActionBar();
                    }
                    // Clears the cached remote avatar so the local bitmap shown next is not
                    // replaced by the old image.
                    mAvatarView.invalidateCache();
                    mAvatarView.setImageBitmap(mPicToUpload);
                    imageLoaded();
                    if (mWaitingForBitmap)
                    {
                        commitToServer();
                    }
                }
            }

            @Override
            public void cancelled()
            {
            }
        }).launch(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void launchCamera()
    {
        if (PermissionManager.instance().hasPermission(Permission.CAMERA)) {
            // Adds a pin-lock grace period before leaving for the camera, as this activity is
            // pin-lockable; launchGallery does the same for the album picker.
            PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);
            try {
                Intent intent = getCameraIntent();
                if (canResolveIntent(intent)) {
                    // The camera writes to this new file through EXTRA_OUTPUT; onActivityResult
                    // reads the photo from this field. A failure creating it is caught below and
                    // shown as an upload error.
                    mTempPhotoFile = Utils.createNewPictureFile(true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoFile);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } else {
                    ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
                }
            } catch (Exception ex) {
                LOGGER.error("could not create file for picture",ex);
                ToastUtils.showToast(R.string.pic_upload_error, Toast.LENGTH_SHORT);
            }
        } else {
            // Without the permission, the request result arrives in onRequestPermissionsResult,
            // which calls launchCamera again when granted.
            PermissionManager.instance().askForPermissionAsync(Permission.CAMERA, this);
        }
    }

    public void launchGallery()
    {
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        Intent intent = getGalleryIntent();
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    public final Intent getCameraIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public final Intent getGalleryIntent() {
        Intent gallery = new Intent(this, AlbumActivity.class);
        // Limits the album picker to one image, the one onActivityResult reads from
        // EXTRA_CHECKED_IMAGES.
        gallery.putExtra("EXTRA_MAX_COUNT", 1);
        return gallery;
    }

    public void donePressed()
    {
        // With nothing changed, saving just closes the screen.
        if (!mNewPhotoSet && !mChangesMade)
        {
            finish();
        }
        else
        {
            // The progress dialog is only touched while the window is attached and the activity is
            // not finishing.
            if (!isFinishing() && !mDetached) {
                mProgressDialog.show();
            }
            // A photo picked but not yet decoded defers the commit; processImageAsync's callback
            // calls commitToServer once decoding ends, with or without a bitmap.
            if (mNewPhotoSet && mPicToUpload == null)
            {
                mWaitingForBitmap = true;
            }
            else
            {
                commitToServer();
            }
        }
    }

    public void commitToServer()
    {
        new GenericAsyncTask<String>(new IGenericAsyncTaskCallback<String>()
        {
            @Override
            public String doInBackground() throws Exception
            {
                // Name is trimmed before validation, so surrounding whitespace never reaches the
                // server and a whitespace-only name becomes empty.
                String nameToSend = mNameEdit.getText().toString().trim();

                try {
                    if (mPicToUpload != null) {
                        // The photo goes up before the name; if uploadPicture throws, the name is
                        // not sent at all.
                        uploadPicture();
                    }
                    // Three cases: a valid name is sent as is; a name of 255 or fewer chars that
                    // fails validation (empty or holding control or line-break characters) throws
                    // IllegalArgumentException; a longer name is cut to its first 255 chars and
                    // sent.
                    if (isValidName(nameToSend)) {
                        getAccount().identityUtil().setFullName(nameToSend, mCategory);
                    } else if (nameToSend.length() <= 255) {
                        throw new IllegalArgumentException();
                    } else {
                        nameToSend = nameToSend.substring(0, 255);
                        getAccount().identityUtil().setFullName(nameToSend, mCategory);
                    }
                } finally {
                    // this triggers a user and premium info sync
                    SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(getAccount()));
                }
                // Returns the name actually sent, which for a long name is the truncated one used
                // for the local display name.
                return nameToSend;
            }

            @Override
            public void result(Exception exception, @Nullable String nameToSet)
            {
                if (!isFinishing() && !mDetached) {
                    mProgressDialog.dismiss();
                }
                // When no name came back, the trimmed edit text is read again so the error branch
                // below can check its length.
                if (nameToSet == null) {
                    nameToSet = mNameEdit.getText().toString().trim();
                }
                if (null != exception)
                {
                    LOGGER.error("Failed to commit new profile info to server", exception);
                    if (!isFinishing() && !mDetached)
                    {
                        final String errorMessage;
                        if (exception instanceof IllegalArgumentException) {
                            // An IllegalArgumentException with an empty name reports the too-short
                            // message with a minimum of 1; any other invalid name gets the generic
                            // invalid-name message.
                            if (nameToSet.length() < 1) {
                                errorMessage = mPlurr.format(R.string.plural_username_too_short, "N", Integer.toString(1));
                            } else {
                                errorMessage = Evernote.getEvernoteApplicationContext().getString(R.string.invalid_username);
                            }
                        } else {
                            errorMessage = Evernote.getEvernoteApplicationContext().getString(R.string.profile_error);
                        }
                        ToastUtils.showToast(errorMessage, Toast.LENGTH_LONG);
                    }
                }
                else
                {
                    // Tells the user when the name was truncated, by re-reading the untruncated
                    // edit text and comparing against the 255 limit.
                    if (mNameEdit.getText().toString().trim().length() > 255) {
                        ToastUtils.showToast(mPlurr.format(R.string.plural_username_too_long, "N", Integer.toString(255)),
                                             Toast.LENGTH_LONG);
                        LOGGER.warn("Setting display name to truncated username");
                    }
                    // Updates the locally stored display name only after a successful commit.
                    getAccount().info().setDisplayUsername(nameToSet);
                }
                // The user-sync broadcast and finish run on both success and failure, so a failed
                // save still closes the screen after its toast.
                ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), new Intent("com.obnevio.everconnection.action.USER_SYNC"));
                finish();
            }

            @Override
            public void cancelled()
            {
            }
        }).launch();
    }

    /**
     * Bounds are in UTF-16 chars, as String.length counts; 1 to 255 inclusive.
     */
    public final boolean doesNameHaveValidLength(@NonNull String name) {
        return name.length() >= 1 && name.length() <= 255;
    }

    /**
     * Check to see whether the name is a valid name or not. Valid names
     *   Cannot have control characters (line breaks)
     *   Should have minimum 1 character
     *   Cannot be more than 255 unicode characters
     * @param name name to check
     * @return whether the name is valid or not
     */
    public final boolean isValidName(@NonNull String name) {
        // ^ signifies the beginning
        // $ signifies the ending
        // [^\p{Cc}\p{Zl}\p{Zp}] signifies a combination of unicode categories (Cc) == control characters,
        //      (Zl) == Line/Paragraph breaks
        // {1,255} means in the grouping above, the length of the string must be between 1 and 255
        return doesNameHaveValidLength(name) && name.matches("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$");
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void uploadPicture()
    {
        // Clears the avatar cache before uploading so the new picture is fetched afresh later.
        mAvatarView.invalidateCache();
        ByteArrayOutputStream stream;
        int quality = 100;
        boolean uploaded;
        // Retries the upload with lower JPEG quality while the server refuses: 100, 90, and so on
        // down to 10, so at most ten attempts, each with a freshly compressed byte array.
        do {
            stream = new ByteArrayOutputStream();
            mPicToUpload.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            quality -= 10;
            uploaded = getAccount().identityUtil().uploadProfilePicture(stream.toByteArray());
        } while (!uploaded && quality >= 10);
        if (!uploaded)
        {
            // Thrown when no quality level was accepted; commitToServer's result callback shows
            // the generic profile error for it.
            throw new RuntimeException("Photo too big");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Marks that dialogs and toasts must no longer be shown from async callbacks that finish
        // later.
        mDetached = true;
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path here, including the save result, back and discard, goes through this
        // override and plays the shrink-and-fade exit animation.
        overridePendingTransition(0, R.anim.shrink_fade_out_center);
    }
}
