/*
 * Links the activity, the RxCache and dialogs for PDF creation. savePdf checks the note size
 * limit: below it createPdf runs at once, otherwise a dialog lets the user either continue with
 * the images only (exportPdfExit) or start the storage export path (exportPdf), which may first
 * ask for the storage permission. createPdf caches the Single under a fixed key and subscribes
 * while the activity is visible. After the activity is recreated, onRebindObservable picks up the
 * same cached Single. The waiting and exporting flags are saved to the instance state, so the
 * result goes to the right place after recreation.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.ResultType;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.fragment.dialog.CreatePdfDialog;
import com.evernote.android.multishotcamera.magic.fragment.dialog.NoteSizeReachedPdfDialog;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;
import com.evernote.android.multishotcamera.util.pdf.PdfCreationParams;
import com.evernote.android.multishotcamera.util.pdf.PdfFormat;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.rx.RxCache;
import com.evernote.android.rx.RxRebindComponent;
import com.evernote.android.rx.Transformers;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

import java.io.File;
import java.util.Locale;

/**
 * Creates the PDF of the captured images for an activity. While the PDF is created a progress dialog
 * is shown; when it is done the PDF becomes the result PDF of the image container and the activity is
 * told through {@link SavePdfAdapter#onPdfCreated(ResultType)}.
 * <p>
 * When the images already fill the note, the PDF can't be added to it: the user either discards the
 * PDF or saves it on the external storage (which needs the storage permission); the activity then
 * goes on with the images only.
 */
public class SavePdfHelper<T extends FragmentActivity & SavePdfHelper.SavePdfAdapter> {

    /** An activity using this helper. It rebinds the creation for the tag {@code TAG_CREATE_PDF}. */
    public interface SavePdfAdapter extends RxRebindComponent {

        /**
         * Lets components that only hold the activity reach its helper.
         */
        SavePdfHelper<?> getSavePdfHelper();

        /** The result type the activity exits with after the PDF was created. */
        ResultType getResultType();

        /**
         * Called once creation ends in success, discard or export; it is not called when creation
         * fails.
         */
        void onPdfCreated(@NonNull ResultType resultType);
    }

    /**
     * Tag under which the subscription is bound to the activity's visibility.
     */
    private static final String TAG_CREATE_PDF = "TAG_CREATE_PDF";
    /**
     * Single key in the RxCache, so only one PDF creation can be tracked at a time.
     */
    private static final String RX_CACHE_KEY = "SavePdfHelper.createPdf";
    private static final String EXTRA_WAITING_FOR_STORAGE_PERMISSION = "SavePdfHelper.WAITING_FOR_STORAGE_PERMISSION";
    private static final String EXTRA_EXPORTING = "SavePdfHelper.EXPORTING";

    private final T mActivity;
    private final MagicIntent mMagicIntent;
    private final StorageHelper mStorageHelper;

    /**
     * True between asking for the storage permission and getting its result.
     */
    private boolean mWaitingForStoragePermission;
    /** True if the PDF being created goes to the external storage instead of the note. */
    private boolean mExporting;
    /**
     * The subscription currently running; null when none is active.
     */
    private Disposable mDisposable;

    public SavePdfHelper(@NonNull T activity, @NonNull MagicIntent magicIntent, @NonNull StorageHelper storageHelper,
                         @Nullable Bundle savedInstanceState) {
        mActivity = activity;
        mMagicIntent = magicIntent;
        mStorageHelper = storageHelper;
        // Restores both flags so a permission result or a finished export after recreation is
        // still handled correctly.
        if (savedInstanceState != null) {
            mWaitingForStoragePermission = savedInstanceState.getBoolean(EXTRA_WAITING_FOR_STORAGE_PERMISSION, false);
            mExporting = savedInstanceState.getBoolean(EXTRA_EXPORTING, false);
        }
    }

    public MagicIntent getMagicIntent() {
        return mMagicIntent;
    }

    public boolean isWaitingForStoragePermission() {
        return mWaitingForStoragePermission;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(EXTRA_WAITING_FOR_STORAGE_PERMISSION, mWaitingForStoragePermission);
        outState.putBoolean(EXTRA_EXPORTING, mExporting);
    }

    /**
     * Creates the PDF for the note, or, if the images already fill the note, asks whether to discard the
     * PDF or to save it on the external storage.
     */
    public void savePdf() {
        // At the limit, the PDF can't go into the note, so the user chooses instead of a creation
        // starting.
        if (mStorageHelper.hasReachedNoteSizeLimit()) {
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedPdfDialog(), NoteSizeReachedPdfDialog.TAG);
            return;
        }
        // Reset so a creation for the note isn't treated as an export left over from an earlier
        // run.
        mExporting = false;
        createPdf();
    }

    /** The user discarded the PDF: go on with the images only. */
    public void exportPdfExit() {
        mActivity.onPdfCreated(ResultType.IMAGES);
    }

    /** The user wants the PDF saved on the external storage; asks for the permission if needed. */
    public void exportPdf() {
        PermissionManager permissionManager = PermissionManager.instance();
        // With the permission granted, creation starts as an export right away.
        if (permissionManager.hasPermission(Permission.STORAGE)) {
            mExporting = true;
            createPdf();
        } else if (!permissionManager.hasAskedForPermission(Permission.STORAGE)
                || permissionManager.shouldExplain(Permission.STORAGE)) {
            // Marked before asking so the activity can route the result to
            // exportPdfOnStoragePermissionGranted.
            mWaitingForStoragePermission = true;
            permissionManager.askForPermissionAsync(Permission.STORAGE, mActivity);
        } else {
            // denied for good: only the app settings can grant it now
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", mActivity.getPackageName(), null));
            mActivity.startActivity(intent);
        }
    }

    public void exportPdfOnStoragePermissionGranted(PermissionManager.GrantResult result) {
        mWaitingForStoragePermission = false;
        // On grant this calls exportPdf again, which now finds the permission and starts the
        // export.
        if (result == PermissionManager.GrantResult.GRANTED) {
            exportPdf();
        } else {
            // let the user choose again, e.g. to discard the PDF
            ActivityVisibilityHelper.get(mActivity).showDialog(new NoteSizeReachedPdfDialog(), NoteSizeReachedPdfDialog.TAG);
        }
    }

    public void cancelPdfCreation() {
        if (mDisposable != null) {
            // Disposing stops delivery to this helper; removing the cache entry keeps
            // onRebindObservable from subscribing again.
            mDisposable.dispose();
            mDisposable = null;
        }
        RxCache.removeSingle(RX_CACHE_KEY);
    }

    /** The activity is visible again: listen to a creation that is still running or finished meanwhile. */
    public void onRebindObservable() {
        Single<File> single = RxCache.getSingle(RX_CACHE_KEY);
        // Nothing is cached when no creation started or its result was already handled.
        if (single != null) {
            subscribe(single);
        }
    }

    private void createPdf() {
        // The progress dialog is shown before creation starts and dismissed in the subscribe
        // callback.
        ActivityVisibilityHelper.get(mActivity).showDialog(CreatePdfDialog.create(false), CreatePdfDialog.TAG);

        // The Single is put in the RxCache so that creation keeps running and can be picked up
        // again after the activity is recreated.
        Single<File> single = new PdfCreationParams(getPdfFormat())
                .create(mActivity)
                .compose(Transformers.<File>putSingleInRxCache(RX_CACHE_KEY, mActivity, true));
        subscribe(single);
    }

    private void subscribe(Single<File> single) {
        mDisposable = single
                .compose(Transformers.<File, T>bindSingleWhileVisible(mActivity, TAG_CREATE_PDF, true))
                .subscribe(new BiConsumer<File, Throwable>() {
                    @Override
                    public void accept(File file, Throwable throwable) {
                        // Removed first so that a later rebind doesn't deliver the same result a
                        // second time.
                        RxCache.removeSingle(RX_CACHE_KEY);
                        mDisposable = null;
                        ActivityVisibilityHelper.get(mActivity).dismissDialog(CreatePdfDialog.TAG);
                        // Exactly one of file and throwable is set; a null file means creation
                        // failed.
                        if (file != null) {
                            onPdfCreated(file);
                        } else {
                            Logger.e(throwable, "Could not create the PDF");
                            // On failure the activity isn't told anything and stays where it is.
                            Toast.makeText(mActivity, R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void onPdfCreated(File file) {
        if (!mExporting) {
            // For the note, the PDF becomes the result file and the activity exits with its own
            // result type.
            MagicImageContainer.instance().setResultPdfFilePath(file.getAbsolutePath());
            mActivity.onPdfCreated(mActivity.getResultType());
            return;
        }
        // Cleared so the next creation goes to the note by default.
        mExporting = false;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        try {
            // The PDF is copied under its own name into the public Documents folder.
            FileUtils.copy(file, new File(dir, file.getName()));
        } catch (Exception e) {
            Logger.e(e, "Could not save the PDF in %s", dir);
            Toast.makeText(mActivity, R.string.amsc_error_image_failed, Toast.LENGTH_LONG).show();
        }
        // Even after a failed copy the activity goes on with the images only, because the PDF
        // can't be added to the full note.
        mActivity.onPdfCreated(ResultType.IMAGES);
    }

    /** Letter in the countries using US paper sizes, A4 elsewhere. */
    private static PdfFormat getPdfFormat() {
        String country = Locale.getDefault().getCountry();
        // A default locale of en_US gives LETTER, and de_DE gives A4.
        return "US".equals(country) || "CA".equals(country) || "MX".equals(country) ? PdfFormat.LETTER : PdfFormat.A4;
    }
}
