/*
 * Shares a local file or an app content uri through the system send intent. shareFile and
 * shareFileFromUri do the file work on an io thread: they resolve a uri and pick a MIME type. On
 * Android N and later they also copy the file into the external cache and expose it through
 * FileProvider. They then pass a ShareFile to realShare on the main thread. realShare builds the
 * send intent with a read grant and either shows the app's share dialog or starts the intent
 * directly. Failures are logged and not rethrown.
 */
package com.obnevio.mine.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.evernote.AppComponent;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.sharing.FileSharing;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.helper.ShareUtils;
import com.evernote.ui.helper.Utils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class SystemShareUtils {

    /**
     * A null uri only shows a toast; nothing is shared or tracked.
     */
    public static void realShare(Activity activity, Uri uri, String shareTitle, String mime, String noteId){
        try {
            if (uri == null) {
                ToastUtils.showToast("文件不存在");
            } else {
                Intent intent = new Intent(Intent.ACTION_SEND)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .putExtra(Intent.EXTRA_TITLE, shareTitle)
                        .setType(mime)
                        .putExtra(Intent.EXTRA_STREAM, uri);
                // Also grants read access on the uri directly to the named package, on top of the
                // read-grant flag carried by the intent itself.
                activity.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // From N onward the intent goes through the app's ShareUtils dialog; older
                // versions start the send intent directly.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    new ShareUtils(activity, Global.accountManager().getAccount()).showShareDialog(intent, true, null, null, mime, uri);
                }else{
                    activity.startActivity(intent);
                }
                // Runs as soon as the dialog is shown or the intent is started, not after the user
                // finishes sharing.
                TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "share", "export_success", noteId);
            }
        } catch (Exception e) {
            Logger.e("share file:" + shareTitle + " error:" + e.getMessage());
        }
    }

    public static void shareFile(Activity activity, File file, String shareTitle, String noteId){
        Observable.create(new ObservableOnSubscribe<ShareFile>() {
            @Override
            public void subscribe(@NotNull ObservableEmitter<ShareFile> emitter) throws Exception {
                AppComponent appComponent = Components.INSTANCE.find(activity, AppComponent.class);

                // This FileSharing uri is the fallback that is used when the FileProvider copy
                // below fails or the device is older than N.
                Uri uri = appComponent.fileSharing()
                        .share(file, FileSharing.Mode.READ);
                String mime = MimeUtil.mimeTypeForFile(file.getAbsolutePath());
                // Plain-text files are sent with the generic binary MIME type instead of
                // text/plain.
                if("text/plain".equals(mime)){
                    mime = "application/octet-stream";
                }

                //兼容向provider互传文件
                try {
                    // FileProvider.getUriForFile throws when the authority or the cache path is
                    // not configured for it. The catch keeps the earlier FileSharing uri, so
                    // sharing still goes ahead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File destFile = new File(activity.getExternalCacheDir(), file.getName());
                        FileUtils.copyFile(file, destFile);
                        uri = FileProvider.getUriForFile(activity, "com.obnevio.everconnection", destFile);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

                ShareFile shareFile = new ShareFile();
                shareFile.uri = uri;
                shareFile.mime = mime;
                // The shared name is the caller's title, not the file's own name.
                shareFile.name = shareTitle;

                emitter.onNext(shareFile);
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ShareFile>() {
            @Override
            public void accept(ShareFile shareFile) throws Exception {
                if (shareFile != null) {
                    realShare(activity, shareFile.uri, shareFile.name, shareFile.mime, noteId);
                } else {
                    Logger.e("share file failed : shareFile is null");
                }
            }
        }, new Consumer<Throwable>() {
            // Errors raised in subscribe, such as a failing FileSharing call, end up here and are
            // only logged.
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e("share file failed :" + throwable.getMessage());
            }
        });
    }

    public static void shareFileFromUri(Activity activity, AppAccount account, Uri intentUri, String noteId){
        // A null uri is rejected before any background work starts.
        if (intentUri == null) {
            ToastUtils.showToast("文件不存在");
            return;
        }
        Observable.create(new ObservableOnSubscribe<ShareFile>() {
            @Override
            public void subscribe(@NotNull ObservableEmitter<ShareFile> emitter) throws Exception {
                Uri uri = intentUri;

                MimeUtil.mimeTypeForUri(uri, activity);

                File inputFile = null;
                String shareFileName = null;

                // For the app's own content uris, it strips the user id, resolves the on-disk path
                // through the account's file helper and takes the resource's stored file name. If
                // any of these steps throws, it falls back to treating the uri string as a file
                // path, as it does for all other uris.
                if (Utils.isEvernoteUri(intentUri)) {
                    try {
                        uri = EvernoteContract.stripUserIdFromUri(uri);
                        String inputPath = account.getFileHelper().getPath(uri, "r");
                        shareFileName = ResourcesHelper.getResourceFileName(account, intentUri);
                        inputFile = new File(inputPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        inputFile = new File(uri.toString());
                    }
                } else {
                    inputFile = new File(uri.toString());
                }
                // When no resource name was found, the file's own name is used for the share title
                // and for the cache copy.
                if (shareFileName == null) {
                    shareFileName = inputFile.getName();
                }
                // Unlike shareFile, this path does not remap text/plain.
                String mime = MimeUtil.mimeTypeForFile(inputFile.getAbsolutePath());

                //兼容向provider互传文件
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    File destFile = new File(activity.getExternalCacheDir(), shareFileName);
                    FileUtils.copyFile(inputFile, destFile);
                    uri = FileProvider.getUriForFile(activity, "com.obnevio.everconnection", destFile);
                }

                ShareFile shareFile = new ShareFile();
                shareFile.uri = uri;
                shareFile.mime = mime;
                shareFile.name = shareFileName;

                emitter.onNext(shareFile);
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<ShareFile>() {
            @Override
            public void accept(ShareFile shareFile) throws Exception {
                if (shareFile != null) {
                    realShare(activity, shareFile.uri, shareFile.name, shareFile.mime, noteId);
                } else {
                    Logger.e("share file failed : shareFile is null");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger.e("share file failed :" + throwable.getMessage());
            }
        });
    }
}
