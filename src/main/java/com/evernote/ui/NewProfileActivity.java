/*
 * Lets a logged-in user edit a nickname, a self-introduction capped at 50 characters and an avatar
 * photo, then saves them to the account's service. onCreate fills the fields from the intent
 * extra, saved state and CommonUserInfoManager, and loads the current avatar with Glide. A camera
 * or album pick comes back through onActivityResult into processImageAsync, which crops and scales
 * the image on a background thread into mPicToUpload. The flags mNewPhotoSet and mChangesMade
 * decide whether the save item shows; donePressed either commits at once or sets mWaitingForBitmap
 * so the background result commits later. commitToServer uploads any bitmap as a multipart form
 * with OkHttp, then updateProfileMsg posts the changed fields as JSON and finishes the activity on
 * success.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evernote.Evernote;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.avatar.AvatarSize;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.ui.widget.BaseTextWatcher;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.ExifUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.ImageUtils;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewProfileActivity extends EvernoteActivity {
    public AvatarImageView mAvatarView;

    public EditText mNameEdit;
    public TextView mNameView;

    public EditText mSelfIntroduction;

    public TextView mEmptyStateView;
    public MaterialProgressSpinner mProgressSpinner;
    public LinearLayout mPhotoPickLayout;

    public View mOverlay;

    public TextView mEmailView;

    /**
     * Content Uri the camera writes its capture to. launchCamera sets it before starting the
     * camera, onSaveInstanceState keeps it under SI_IMAGE_URI, and onActivityResult reads it back
     * for REQUEST_CODE_CAMERA, because the camera result carries no image data of its own.
     */
    public Uri mTempPhotoFile;

    @SuppressWarnings("unused")
    public Plurr mPlurr;

    /**
     * True from the moment an image is picked, and stays true while it is still being processed. A
     * failed processing sets it back to whether an earlier bitmap exists. Together with
     * mChangesMade it decides whether the save item shows and whether donePressed saves or just
     * finishes.
     */
    public boolean mNewPhotoSet;
    /**
     * Set at most once, by either text watcher or by a processed bitmap, and never reset in this
     * class. Once it is true, a back press asks for confirmation before leaving.
     */
    public boolean mChangesMade;
    /**
     * Set by donePressed when save is pressed while the bitmap is still being processed; the
     * background result then calls commitToServer itself.
     */
    public boolean mWaitingForBitmap;
    /**
     * Set by onDetachedFromWindow so that donePressed does not show the progress dialog on a
     * window that is already gone.
     */
    public boolean mDetached;
    /**
     * The square, avatar-sized bitmap built by processImageAsync. When it is non-null,
     * commitToServer uploads it before updating the profile; otherwise only the text fields are
     * sent.
     */
    public Bitmap mPicToUpload;
    public Toolbar mToolbar;
    /**
     * Shown by donePressed and dismissed only by the callbacks in updateProfileMsg.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Nickname and introduction as they were when the screen opened. updateProfileMsg compares the
     * trimmed edits against them to decide which fields to mark as set. mPreNickName comes from
     * the extra or the manager, never from saved state, so a restored edited name still counts as
     * a change.
     */
    public String mPreNickName, mPreSelfIntro;

    /**
     * Tracker category from the GA_TRACKER_CATEGORY extra, defaulting to "account"; nothing else
     * in this class reads it.
     */
    public String mCategory;

    /**
     * Bundle key for mTempPhotoFile across activity recreation.
     */
    public static final String SI_IMAGE_URI = "imageUri";

    /**
     * {@link android.app.Activity} Extra: 初始化时传入的用户名
     */
    public static final String NAME_EXTRA = "EXTRA_NAME";

    /**
     * {@link android.app.Activity} Extra: 跟踪分类
     */
    public static final String GA_TRACKER_CATEGORY = "EXTRA_GA_TRACKER_CATEGORY";

    /**
     * Intent请求码: 使用相机
     */
    public static final int REQUEST_CODE_CAMERA = 1;

    /**
     * Intent请求码: 使用相册
     */
    public static final int REQUEST_CODE_GALLERY = 2;

    public static final Logger LOGGER = Logger.getLogger("NewProfileActivity");

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the login check, so a logged-out start finishes with an
        // inflated but unwired screen.
        setContentView(R.layout.new_profile_activity);

        if (!Global.accountManager().isLoggedIn()) {
            LOGGER.error("ProfileActivity: not logged in");
            finish();
            return;
        }

        mPlurr = Components.INSTANCE.find(this, PlurrComponent.class).plurr();

        if (savedInstanceState != null) {
            // Restoring the camera output Uri lets a camera result that arrives after the activity
            // was recreated still find its file.
            mTempPhotoFile = savedInstanceState.getParcelable(SI_IMAGE_URI);
        }

        mCategory = getIntent().getStringExtra(GA_TRACKER_CATEGORY);
        if (mCategory == null) {
            mCategory = "account";
        }

        mNameView = (TextView) findViewById(R.id.full_name_view);
        mNameEdit = (EditText) findViewById(R.id.full_name_edit);

        mSelfIntroduction = (EditText) findViewById(R.id.self_intro_edit);
        // This watcher is added before the introduction text is filled in below, so it can trim an
        // overlong stored introduction. The change-tracking watcher is added later, so the initial
        // fill does not count as a user change.
        mSelfIntroduction.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the introduction at 50 characters: pasting a 60-character text replaces it
                // with its first 50 and puts the cursor at the end. setText runs every watcher
                // again, but then the length is 50 and nothing more happens.
                if (s.toString().length() > 50) {
                    mSelfIntroduction.setText(s.toString().substring(0, 50));
                    mSelfIntroduction.setSelection(50);
                }
            }
        });

        mEmailView = (TextView) findViewById(R.id.email_view);

        mEmptyStateView = (TextView) findViewById(R.id.avatar_empty_state);
        mProgressSpinner = (MaterialProgressSpinner) findViewById(R.id.progress_spinner);
        mAvatarView = (AvatarImageView) findViewById(R.id.avatar_view);

        mOverlay = findViewById(R.id.profile_overlay);
        mPhotoPickLayout = (LinearLayout) findViewById(R.id.photo_pick_layout);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.profile_uploading));

        mProgressSpinner.setRepeat(true);

        String name = getIntent().getStringExtra(NAME_EXTRA);
        // The baseline for change detection prefers the extra and falls back to the stored
        // nickname when the extra is missing or empty.
        mPreNickName = TextUtils.isEmpty(name) ? CommonUserInfoManager.getInstance().getNickName() : name;

        // The shown name prefers saved state over the extra. Saved state holds a name only when
        // the field was non-empty, so after recreation with an empty field the default "" makes
        // the name fall back to the manager's nickname, not the extra.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString(NAME_EXTRA, "");
        }

        if (TextUtils.isEmpty(name)) {
            name = CommonUserInfoManager.getInstance().getNickName();
        }

        mNameView.setText(name);
        // This runs before the name watcher is attached below, so filling the field does not set
        // mChangesMade or show the save item.
        mNameEdit.setText(name);

        mPreSelfIntro = CommonUserInfoManager.getInstance().getIntro();

        if (!TextUtils.isEmpty(mPreSelfIntro)) {
            mSelfIntroduction.setText(mPreSelfIntro);
        }

        // The email is display only; when the account has none, the view is cleared.
        if (getAccount().info().isUserEmailAvailable()) {
            mEmailView.setText(getAccount().info().getUserEmail());
        } else {
            mEmailView.setText("");
        }

        // Setup avatar image
        mProgressSpinner.startAnimating();
        mProgressSpinner.setVisibility(View.VISIBLE);
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_list_avatar);

        Glide.with(mAvatarView)
                .load(CommonUserInfoManager.getInstance().getAvatarUrl())
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    // Returning false in both callbacks lets Glide put the drawable, or the
                    // placeholder on failure, into the view itself.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        imageLoaded();
                        return false;
                    }
                })
                .into(mAvatarView);

        // A touch outside the picker panel closes the overlay. Returning true consumes every
        // touch, so views beneath the overlay never receive it while it is shown.
        mOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!ViewUtil.viewContains(mPhotoPickLayout, (int) event.getX(), (int) event.getY())) {
                    dismissOverlay();
                }
                return true;
            }
        });

        // The avatar opens the picker only when the camera or the album can be resolved. The
        // camera icon was already hidden above, so the else branch only repeats that.
        if (canChangeProfilePicture()) {
            findViewById(R.id.avatar_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the keyboard first keeps it from covering the picker panel.
                    KeyboardUtil.hideKeyboardWithContentView(NewProfileActivity.this);
                    mOverlay.setVisibility(View.VISIBLE);
                    mPhotoPickLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        }

        // Add text change listeners
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mNameView.setText(s.toString());

                if (!mChangesMade) {
                    mChangesMade = true;
                    refreshActionBar();
                }
            }
        });

        // Add text change listeners
        mSelfIntroduction.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);

                if (!mChangesMade) {
                    mChangesMade = true;
                    refreshActionBar();
                }
            }
        });

        View photo = findViewById(R.id.take_photo);
        // Each picker option is hidden when no activity can handle its intent, so a visible option
        // always has a target.
        if (canResolveIntent(getCameraIntent())) {
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchCamera();
                }
            });
        } else {
            photo.setVisibility(View.GONE);
        }

        View choose = findViewById(R.id.choose_from_photos);
        if (canResolveIntent(getGalleryIntent())) {
            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchGallery();
                }
            });
        } else {
            choose.setVisibility(View.GONE);
        }

        // The toolbar id comes from the album library's resources, so the layout has to use that
        // id.
        mToolbar = (Toolbar) findViewById(com.obnevio.album.R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Title display is off and the elevation is zero, so the toolbar shows only the green back
        // arrow and the menu.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ViewCompat.setElevation(mToolbar,0);
        mToolbar.setNavigationIcon(R.drawable.ic_back_green);
    }

    @Nullable
    @Override
    public Toolbar getToolbar() {
        // isOwnToolbarMenu compares against this toolbar's menu; before onCreate reaches the
        // toolbar setup it is null, and no menu counts as its own.
        return mToolbar;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * Decides whether tapping the avatar does anything; it is true if either picker source has a
     * handler.
     */
    public final boolean canChangeProfilePicture() {
        return canResolveIntent(getGalleryIntent()) || canResolveIntent(getCameraIntent());
    }

    public final Intent getCameraIntent() {
        // With EXTRA_OUTPUT set by launchCamera, the camera writes the full image to that Uri
        // instead of returning a thumbnail.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public final Intent getGalleryIntent() {
        // Targets the in-app AlbumActivity with a limit of one image; onActivityResult reads the
        // pick from EXTRA_CHECKED_IMAGES.
        Intent intent = new Intent(this, AlbumActivity.class);
        intent.putExtra("EXTRA_MAX_COUNT", 1);
        return intent;
    }

    public final boolean canResolveIntent(Intent intent) {
        // A null intent or one with no handler gives false.
        return intent != null && intent.resolveActivity(getPackageManager()) != null;
    }

    public void launchCamera() {
        // Without camera permission, this asks for it and returns; onRequestPermissionsResult
        // calls launchCamera again once it is granted.
        if(!PermissionManager.instance().hasPermission(Permission.CAMERA)) {
            PermissionManager.instance().askForPermissionAsync(Permission.CAMERA, this);
            return;
        }

        // The pin-lock grace period is added before leaving for the camera, because this activity
        // is pin-lockable and resumes when the camera returns.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_TAKE_PICTURE);

        try {
            Intent cameraIntent = getCameraIntent();
            if (canResolveIntent(cameraIntent)) {
                // Each launch creates a new picture file, so mTempPhotoFile always points at the
                // latest capture.
                mTempPhotoFile = Utils.createNewPictureFile(true);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mTempPhotoFile);
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
            } else {
                ToastUtils.showToast(R.string.no_activity_found, Toast.LENGTH_SHORT);
            }
        } catch (Exception ex) {
            LOGGER.error("could not create file for picture", ex);
            ToastUtils.showToast(R.string.pic_upload_error, Toast.LENGTH_SHORT);
        }
    }

    public void launchGallery() {
        // The album is in-app, so no runtime permission is checked before launching it.
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.PROFILE_USE_PICTURE_FROM_GALLERY);
        startActivityForResult(getGalleryIntent(), REQUEST_CODE_GALLERY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // An empty name is not saved, so recreation falls back to the stored nickname instead of
        // restoring the empty field.
        if (!TextUtils.isEmpty(mNameEdit.getText())) {
            outState.putString(NAME_EXTRA, mNameEdit.getText().toString());
        }
        if (null != mTempPhotoFile) {
            outState.putParcelable(SI_IMAGE_URI, mTempPhotoFile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled pick, returns here, so the picker overlay stays
        // open after a cancel.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
            case REQUEST_CODE_GALLERY:
                mOverlay.setVisibility(View.GONE);
                mPhotoPickLayout.setVisibility(View.GONE);
                // A camera capture is read from mTempPhotoFile. For the album, data.getData() is
                // only a fallback: the first checked AlbumFile's Uri replaces it whenever one is
                // present.
                Uri photoPath = requestCode == REQUEST_CODE_CAMERA ? mTempPhotoFile : data.getData();
                if (requestCode == REQUEST_CODE_GALLERY) {
                    ArrayList<AlbumFile> imageFiles = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
                    if (imageFiles != null && imageFiles.size() > 0) {
                        AlbumFile file = imageFiles.get(0);
                        if (file != null && file.getUriString() != null) {
                            photoPath = Uri.parse(file.getUriString());
                        }
                    }
                }
                // The spinner restarts only when there is a path to process; the background result
                // hides it again through imageLoaded.
                if (null != photoPath) {
                    mProgressSpinner.setVisibility(View.VISIBLE);
                    mProgressSpinner.startAnimating();
                    processImageAsync(photoPath);
                }
                break;
            // Result of the permission explanation screen
            case 8290:
                PermissionExplanationActivity.Explanation explanation =
                        (PermissionExplanationActivity.Explanation) data.getSerializableExtra("EXTRA_EXPLANATION");

                if (explanation == PermissionExplanationActivity.Explanation.CAMERA ||
                        explanation == PermissionExplanationActivity.Explanation.CAMERA_DENIED) {
                    // launchCamera checks permission again, so if it is still missing the request
                    // is simply repeated.
                    launchCamera();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is treated as a camera check. GRANTED retries the capture;
        // EXPLAIN and DENIED open the explanation screen, whose result returns to onActivityResult
        // under 8290.
        switch (PermissionManager.instance().permissionGranted(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                launchCamera();
                break;
            case EXPLAIN:
                PermissionExplanationActivity.explainAsync(this, PermissionExplanationActivity.Explanation.CAMERA);
                break;
            case DENIED:
                PermissionExplanationActivity.explainAsync(this,
                        PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                break;
            default:
                break;
        }
    }

    public final void processImageAsync(final Uri imageUri) {
        // The flag is set before the work starts so the save item shows at once, and donePressed
        // waits only while mPicToUpload is still null. If an earlier bitmap exists, a save during
        // processing commits that earlier one.
        mNewPhotoSet = true;

        refreshActionBar();

        final IGenericAsyncTaskCallback<Bitmap> callback = new IGenericAsyncTaskCallback<Bitmap>() {

            @Nullable
            @Override
            public Bitmap doInBackground() throws Exception {
                if (null == imageUri) {
                    return null;
                }

                // Both decode passes read the Uri returned here, so the bitmap already has the
                // rotation that ExifUtil applies from the EXIF data.
                final Uri fixedRotationImageUri = ExifUtil.correctImageRotation(Evernote.getEvernoteApplicationContext(), imageUri);

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only outWidth and outHeight without allocating pixels, so
                // the sample size can be chosen before any memory is spent on a large photo.
                options.inJustDecodeBounds = true;
                AssetFileDescriptor desc = null;
                try {
                    desc = getContentResolver().openAssetFileDescriptor(fixedRotationImageUri, "r");
                    BitmapFactory.decodeFileDescriptor(desc.getFileDescriptor(), null, options);
                } finally {
                    if (desc != null) {
                        desc.close();
                    }
                }

                // Calculate inSampleSize
                AvatarSize avatarSize = AvatarSize.XLARGE;
                // BitmapFactory divides both sides by inSampleSize, so a value of 4 turns a
                // 4000x3000 photo into about 1000x750 during decoding.
                options.inSampleSize = ImageUtils.calculateInSampleSize(options,
                        avatarSize.getWidthPx(),
                        avatarSize.getHeightPx());

                // Decode the bitmap with the computed sample size
                options.inJustDecodeBounds = false;
                Bitmap bitmap = null;
                try {
                    // The descriptor was closed after the bounds pass, so it is opened again for
                    // the real decode and closed in finally even if decoding throws.
                    desc = getContentResolver().openAssetFileDescriptor(fixedRotationImageUri, "r");
                    bitmap = BitmapFactory.decodeFileDescriptor(desc.getFileDescriptor(), null, options);
                } finally {
                    if (desc != null) {
                        desc.close();
                    }
                }

                // A stream BitmapFactory cannot decode gives null here, and result then shows the
                // error toast.
                if (bitmap == null) {
                    return null;
                }

                // Get the new bitmap rendered with a square aspect ratio and
                // then scale it to match what we need for upload.
                final int dimension = Math.min(bitmap.getWidth(), bitmap.getHeight());
                int withOffsetX = 0;
                int withOffsetY = 0;
                if (dimension == bitmap.getWidth()) {
                    withOffsetY = bitmap.getHeight() / 2 - dimension / 2;
                } else {
                    withOffsetX = bitmap.getWidth() / 2 - dimension / 2;
                }
                Bitmap cropBitmap = Bitmap.createBitmap(bitmap, withOffsetX, withOffsetY, dimension, dimension);
                // createBitmap can hand back the source itself when the crop covers the whole
                // image, as with a square input, so the source is recycled only when a new bitmap
                // was made; the same check guards the scale step below.
                if (cropBitmap != bitmap) {
                    bitmap.recycle();
                }

                // Scales with filtering to the XLARGE avatar size, the same size the sample size
                // was chosen for.
                final Bitmap final_bitmap = Bitmap.createScaledBitmap(cropBitmap,avatarSize.getWidthPx(),avatarSize.getHeightPx(), true);
                if (final_bitmap != cropBitmap) {
                    cropBitmap.recycle();
                }

                return final_bitmap;
            }

            @Override
            public void result(Exception e, Bitmap bm) {
                // A thrown exception and a null bitmap both log and show the long error toast; the
                // branches below then decide what state to keep.
                if (e != null || bm == null) {
                    LOGGER.error("Error processing photo bitmap", e);
                    ToastUtils.showToast(R.string.pic_upload_error, Toast.LENGTH_LONG);
                }

                if (bm != null) {
                    // A new bitmap counts as a change, so back asks for confirmation and the save
                    // item stays. invalidateCache drops the avatar view's cached image before the
                    // new bitmap is set.
                    mPicToUpload = bm;
                    if (!mChangesMade) {
                        mChangesMade = true;
                        refreshActionBar();
                    }

                    mAvatarView.invalidateCache();
                    mAvatarView.setImageBitmap(mPicToUpload);
                    imageLoaded();
                    // Save was pressed during processing, so the commit that donePressed deferred
                    // happens now with the fresh bitmap.
                    if (mWaitingForBitmap) {
                        commitToServer();
                    }
                } else {
                    // Falls back to an earlier processed bitmap if there is one; otherwise the
                    // photo no longer counts as a pending change and the save item may hide.
                    mNewPhotoSet = mPicToUpload != null;
                    refreshActionBar();
                    // A deferred save still commits the name and introduction without a photo.
                    if (mWaitingForBitmap) {
                        mWaitingForBitmap = false;
                        commitToServer();
                    }
                }
            }

            @Override
            public void cancelled() {
            }
        };

        GenericAsyncTask<Bitmap> task = new GenericAsyncTask<>(callback);
        // The thread-pool executor lets this decode run alongside other AsyncTasks instead of
        // queuing behind them on the serial default.
        task.launch(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The save action goes through donePressed, which handles the no-change and
            // pending-bitmap cases.
            case R.id.save:
                donePressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public int getOptionMenuResId() {
        return R.menu.user_profile;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the toolbar's own menu is changed and reported as handled; any other menu returns
        // false.
        if (isOwnToolbarMenu(menu)) {
            MenuItem doneItem = menu.findItem(R.id.save);
            if (null != doneItem) {
                // The save item shows only when a photo was picked or text or the bitmap changed.
                doneItem.setVisible(mNewPhotoSet || mChangesMade);
            }
            return true;
        }
        return false;
    }

    public boolean isOwnToolbarMenu(@Nullable Menu menu) {
        return menu != null && getToolbar() != null && getToolbar().getMenu() == menu;
    }

    public void imageLoaded() {
        // Called both after Glide loads the current avatar and after a new bitmap is set. It swaps
        // the empty state and spinner for the avatar.
        findViewById(R.id.avatar_camera_icon).setVisibility(View.GONE);
        mAvatarView.setVisibility(View.VISIBLE);
        mEmptyStateView.setVisibility(View.GONE);
        mProgressSpinner.stopAnimating();
        mProgressSpinner.setVisibility(View.GONE);
    }

    public boolean isOverlayShowing() {
        // INVISIBLE counts as showing too; only GONE means the picker is closed.
        return mOverlay.getVisibility() != View.GONE;
    }

    public void dismissOverlay() {
        mPhotoPickLayout.setVisibility(View.GONE);
        mOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDetached = true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open picker, then asks before discarding unsaved changes, and
        // finishes straight away otherwise. A photo still being processed does not set
        // mChangesMade, so it leaves without asking.
        if (isOverlayShowing()) {
            dismissOverlay();
        } else if (mChangesMade) {
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.new_profile_exit_title)
                    .setMessage(R.string.new_profile_exit_desc)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // The toolbar's up arrow follows exactly the back-button path, including the
        // unsaved-changes dialog.
        onBackPressed();
    }

    /**
     * 是否可用的昵称长度
     */
    public final boolean doesNameHaveValidLength(@NonNull String nickname) {
        // Accepts 1 to 255 UTF-16 chars inclusive, so a character outside the BMP counts twice.
        if (nickname.length() < 1 || nickname.length() > 255) {
            return false;
        }

        return true;
    }

    /**
     * Returns true if <code>nickname</code> is compliant with the nickname
     * check regex expression.
     *
     * @param nickname the nickname to validate
     */
    public final boolean isValidName(@NonNull String nickname) {
        // The length check runs first, and the pattern then rejects any control character, line
        // separator or paragraph separator anywhere. For example, "Ann" passes, while "Ann\n"
        // fails because the newline is a control character.
        if (doesNameHaveValidLength(nickname)) {
            final String regexPattern = "^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$";
            if (nickname.matches(regexPattern)) {
                return true;
            }
        }
        return false;
    }

    public void donePressed() {
        // With no photo and no text change, saving just closes the screen.
        if(mNewPhotoSet || mChangesMade) {
            // The progress dialog is skipped when the activity is finishing or detached; the
            // commit still runs.
            if (!isFinishing() && !mDetached) {
                mProgressDialog.show();
            }
            // The bitmap is still being processed, so the commit is left to the background result,
            // which checks mWaitingForBitmap.
            if (mNewPhotoSet && mPicToUpload == null) {
                mWaitingForBitmap = true;

            } else {
                commitToServer();
            }
        } else {
            finish();
        }
    }

    public void commitToServer() {
        if (mPicToUpload != null) {
            // The bitmap is written to a PNG file named file.png before upload; it is deleted only
            // after a response with a body.
            final File file = FileUtils.saveBitmapAsFile(NewProfileActivity.this, "file.png", mPicToUpload);
            String authToken = "";
            try {
                // If the token cannot be read, the request still goes out with an empty auth
                // header.
                authToken = Global.accountManager().getAccount().info().getAuthToken();
            } catch (Exception ex) {
                LOGGER.error("Got Exception in doPost while building request", ex);
            }

            JSONObject json = new JSONObject();
            try {
                // serviceData describes the uploaded file as JSON next to the file part and the
                // serviceType field.
                json.put("type", 1);
                json.put("mime", "image/png");
                json.put("extension", "png");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
            RequestBody fileBody = RequestBody.create(MEDIA_TYPE_PNG, file);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)//filename是文件的名字，第一个是key了
                    .addFormDataPart("serviceType","3")
                    .addFormDataPart("serviceData", json.toString())
                    .build();

            // The upload goes to the account's service URL with the token in an "auth" header, not
            // the standard Authorization header.
            Request request = new Request.Builder()
                    .url(getAccount().info().getServiceUrl() + "/files/common-services/uploaded/single")
                    .header("auth", authToken)
                    .post(multipartBody)
                    .build();


            // A new client is built for each commit. enqueue runs the callbacks on an OkHttp
            // background thread, so updateProfileMsg starts from there.
            OkHttpClient okHttpClient = new OkHttpClient();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LOGGER.error("Upload Img failed. " + e.getMessage());
                    // A failed upload still updates the name and introduction, with no avatar URL.
                    updateProfileMsg(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response without a body ends here: the profile is not updated and the
                    // progress dialog stays shown.
                    if (response.body() == null) {
                        return;
                    }
                    String resStr = response.body().string();
                    LOGGER.error("Upload Img success. " + resStr);

                    String url = null;
                    try {
                        JSONObject jsonObject = new JSONObject(resStr);
                        // optString gives "" when publicAccessUrl is missing, and url stays null
                        // when parsing fails. Both reach updateProfileMsg as an empty value, so no
                        // avatar is set. OkHttp also delivers non-2xx responses here, and they are
                        // parsed the same way.
                        url = jsonObject.optString("publicAccessUrl");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LOGGER.error("Upload Img url : " + url);
                    updateProfileMsg(url);
                    // del tmp Img
                    boolean delResult = file.delete();
                    LOGGER.error("Temp Img file is del : " + delResult);
                }
            });

        } else {
            // Without a new bitmap, only the text fields are posted.
            updateProfileMsg(null);
        }
    }

    public final void updateProfileMsg(final String imgUrl) {
        // Both fields and flags go to one endpoint. Each field carries an isXSet flag telling
        // whether its value is included.
        String url = getAccount().info().getServiceUrl() + "/third/profile/public/restful/public-user-profile";

        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception ex) {
            LOGGER.error("Got Exception in doPost while building request", ex);
        }

        JSONObject json = new JSONObject();
        try {
            // Only a trimmed value that differs from the starting one is sent. With a starting
            // "Ann", an edit of " Ann " trims to "Ann", so the nickname is left out and
            // isNicknameSet is false.
            if (!TextUtils.equals(mPreNickName, mNameEdit.getText().toString().trim())) {
                json.put("nickname", mNameEdit.getText().toString().trim());
                json.put("isNicknameSet", true);
            } else {
                json.put("isNicknameSet", false);
            }

            if (!TextUtils.equals(mPreSelfIntro, mSelfIntroduction.getText().toString().trim())) {
                json.put("introduction", mSelfIntroduction.getText().toString().trim());
                json.put("isIntroductionSet", true);
            } else {
                json.put("isIntroductionSet", false);
            }

            // The avatar is sent only with a non-empty URL from the upload, and the background
            // image is never set from this screen.
            if (!TextUtils.isEmpty(imgUrl)) {
                json.put("avatarUrl", imgUrl);
                json.put("isAvatarUrlSet", true);
            } else {
                json.put("isAvatarUrlSet", false);
            }

            json.put("isBackgroundImageUrlSet", false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.getInstance().post()
                .json(json)
                .header("auth", authToken)
                .url(url)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int code, String message) {
                        // The dialog is dismissed but the activity stays open, so the user can
                        // correct the fields and press save again.
                        mProgressDialog.dismiss();
                        // A 400 gets the specific nickname-or-introduction toast; every other
                        // failure gets the general profile error.
                        if (code == 400) {
                            ToastUtils.showToast(R.string.modify_nickname_or_intro, Toast.LENGTH_LONG);
                        } else {
                            ToastUtils.showToast(R.string.profile_error, Toast.LENGTH_LONG);
                        }
                        LOGGER.error("public-user-profile : onFailure " + message);
                    }

                    @Override
                    public void onSuccess(int code, String message) {
                        mProgressDialog.dismiss();
                        LOGGER.error("public-user-profile : onSuccess " + message);

                        // update avatar
                        if (!TextUtils.isEmpty(imgUrl)) {
                            CommonUserInfo commonUserInfo = CommonUserInfoManager.getInstance().getCurrentCommonUserInfo();
                            commonUserInfo.avatarUrl = imgUrl;
                            commonUserInfo.userId = getAccount().getUserId();
                            CommonUserInfoManager.getInstance().save(commonUserInfo);
                        }
                        finish();
                    }
                });
    }

    /**
     * Compresses mPicToUpload as JPEG and sends the bytes through the account's identity helper
     * instead of the multipart upload used by commitToServer.
     */
    public void uploadPicture() {
        mAvatarView.invalidateCache();

        // Tries qualities 100, 90 down to 10, ten attempts at most. Quality drops before each
        // upload, so after the attempt at 10 it is 0, and when every attempt fails the loop ends
        // there and the method throws.
        int quality = 100;
        boolean uploaded = false;
        ByteArrayOutputStream stream;
        do {
            stream = new ByteArrayOutputStream();
            mPicToUpload.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            // If the upload fails, retry with a reduced image quality
            quality -= 10;
            uploaded = getAccount().identityUtil().uploadProfilePicture(stream.toByteArray());
        } while (!uploaded && quality >= 10);

        if (quality == 0) {
            throw new RuntimeException("Photo too big");
        }
    }

}
