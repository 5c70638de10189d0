package com.evernote.ui.note;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.NoteLinkAsyncTask;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.crypto.CeCrypto;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.database.type.Resource;
import com.evernote.enml.ENMLInfo;
import com.evernote.help.TimeExpiringValue;
import com.evernote.note.Note;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.Utils;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.ExportAudioChooseVoiceDialog;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.EnmlParseBean;
import com.evernote.ui.helper.EnmlParserHelper;
import com.evernote.ui.helper.GetEnmlFromNoteGuid;
import com.evernote.ui.helper.URIBrokerActivity;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.MimeUtil;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import com.obnevio.mine.util.SystemShareUtils;
import com.obnevio.utils.CreateNoteCallback;
import com.obnevio.utils.PDFCreateNoteUtils;
import com.obnevio.utils.PDFPrint;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

/**
 * A fragment displaying a single note.
 */
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {

   public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);
   public CeCrypto mCrypto = new CeCrypto();
   /**
    * Holds true for at most 3000 ms; on expiry it resets to false, and clearAutoSaveTask() also
    * forces it back to false.
    */
   public TimeExpiringValue<Boolean> mJustResetAutoSave = new TimeExpiringValue<Boolean>(3000L) {
       @Override
       public synchronized void expire() {
           setValue(Boolean.FALSE);
       }
   };
   public ViewTreeObserver.OnGlobalLayoutListener mOverflowMenuGlobalLayoutListener;
   public boolean mReloadOnResume = false;
   public boolean mOpenedNoteLink = false;
   public boolean hasJumpToShareWhenConvertRte = false;

   /**
    * Registers the layout listener once, while the field is null. The listener keeps running on
    * every layout pass until it hooks a suitable overflow button, then removes itself.
    */
   public final void captureOverflowButton() {
        if (mOverflowMenuGlobalLayoutListener == null) {
            final String overflowDescription = mActivity.getString(com.radaee.R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) mActivity.getWindow().getDecorView();
            final ViewTreeObserver observer = decorView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(
                    mOverflowMenuGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    final ArrayList<View> views = new ArrayList<>();
                    // Matches views by content description, since the overflow button has no id to
                    // look it up by.
                    decorView.findViewsWithText(views, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

                    // When detached, it returns without removing itself, so the search resumes on
                    // a later layout pass.
                    if(!isAttachedToActivity()) {
                        return;
                    }

                    // Action menu items can carry the same description; they are dropped so that
                    // only overflow buttons remain.
                    Iterator<View> viewIterator = views.iterator();
                    while(viewIterator.hasNext()){
                        View current = (View) viewIterator.next();
                        if(current instanceof ActionMenuItemView) {
                            viewIterator.remove();
                        }
                    }

                    if (views.isEmpty()) {
                        LOGGER.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty");
                        return;
                    }

                    // On the tablet and voice activities, one match uses the first view and two
                    // use the second. Any other count skips this pass, and the listener stays
                    // registered.
                    int which = 0;
                    // with two overflow buttons, the second one is used
                    if ((mActivity instanceof TabletMainActivity || mActivity instanceof VoiceMainActivity)) {
                        switch (views.size()) {
                            case 1:
                                which = 0;
                                break;
                            case 2:
                                which = 1;
                                break;
                            default:
                                return;
                        }
                    }
                    final View view = views.get(which);
                    // In tablet landscape on the voice activity, a lone match is not the button to
                    // hook, so this pass is skipped.
                    if(MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && (mActivity instanceof VoiceMainActivity)) {
                        if (views.size() == 1) {
                            return;
                        }
                    }

                    // A button inside a Toolbar is left with its own click handling, and the
                    // listener stays registered.
                    if(view.getParent() != null && view.getParent() instanceof Toolbar) {
                        return;
                    }

                    // Only a view whose context is a theme wrapper, from either the AppCompat or
                    // the platform class, gets hooked.
                    if(view.getContext() instanceof ContextThemeWrapper
                            || view.getContext() instanceof android.view.ContextThemeWrapper) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOverflowButtonClick();
                            }
                        });

                        // Long click also opens the fragment's menu. Returning true consumes the
                        // event so the default long-press handling does not run as well.
                        view.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                onOverflowButtonClick();
                                return true;
                            }
                        });

                        // only do this the first time the menu appears
                        ViewUtil.removeOnGlobalLayoutListener(decorView.getViewTreeObserver(), mOverflowMenuGlobalLayoutListener);
                        // Cleared so that a later captureOverflowButton() call can register a new
                        // listener.
                        mOverflowMenuGlobalLayoutListener = null;
                    }
                }
            });
        }
    }

    public void ceReSetup(String guid, boolean flag, boolean isCe) {
        ceReSetup(guid, flag, isCe, "");
    }

    /**
     * Asks the sync client for the uploaded byte count on the calling thread. Any failure is
     * logged and swallowed, and the stored size keeps its old value.
     */
    public final void changeUploadedSize() {
        try {
            final EvernoteSession session = EvernoteService.getSession(getContext(), getAccount().info());
            long uploaded = session.getSyncConnection().getClient().getSyncState(session.getAuthenticationToken())
                    .getUploaded();
            LOGGER.debug("###### changeUploadedSize uploaded：$uploaded");
            getAccount().info().setUploadedSize(uploaded);
        } catch (Exception e) {
            LOGGER.error("###### changeUploadedSize error: " + e.getMessage());
        }
    }

    @Override
    public boolean checkNoteLockBeforeLoad(Intent intent) {
        if (!isRteNote()) {
            resetNoteLockStatusRunnable();
        }
        return false;
    }

    public final void clearAutoSaveTask() {
        mHandler.removeCallbacks(mAutoSaveRunnable);
        mJustResetAutoSave.setValue(false);
    }

    /**
     * A null note or any exception gives false. A note with no resources gives true, and so does a
     * note with at least one image and no ink.
     */
    public final boolean containsImageAndNoInk() {
        if (mNote == null){
            return false;
        }
        try {
            List<DraftResource> resources = ((Note) mNote).allResources();
            if (resources == null || resources.size() == 0){
                return true;
            }else {
                boolean isContainInk = false;
                boolean isContainImage = false;
                for (Resource resource: resources){
                    // Ink is tested first, so an ink resource never counts as an image even if its
                    // MIME type would pass isImage().
                    if (TextUtils.equals(resource.mMime,"application/vnd.evernote.ink")){
                        isContainInk = true;
                    }else if (MimeUtil.isImage(resource.mMime)){
                        isContainImage = true;
                    }
                }
                if (!isContainInk && isContainImage){
                    return true;
                }
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    public final void continueShareProgress() {
        // The flag makes the share run once per fragment; nothing here sets it back to false.
        if (!hasJumpToShareWhenConvertRte){
            hasJumpToShareWhenConvertRte = true;
            super.onNoteShareClicked();
        }
    }

    public final void convertNoteToPDF() {
        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote","share","click_pdf",getNoteGuid());
        final ProgressDialog progressDlg;
        progressDlg = new ProgressDialog(mActivity);
        progressDlg.setMessage(getResources().getString(com.obnevio.everconnection.R.string.note_to_pdf_conversion));
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.show();

        String noteTitle;
        if (mNote.metaInfo().getTitle() == null) {
            noteTitle = getContext().getString(com.obnevio.everconnection.R.string.untitled_note);
        } else {
            noteTitle = mNote.metaInfo().getTitle();
        }
        // The PDF is named after the title in app-private storage, so two notes with the same
        // title write to the same file.
        final File file = new File(getContext().getFilesDir(),noteTitle + ".pdf");
        PDFPrint pdfUtils = new PDFPrint();
        pdfUtils.printPDFFile(getContext(), ((RichTextComposerCe) mEditTextContent).mWebView, file, new PDFPrint.PDFSaveCallBack() {
            @Override
            public void failure() {
                LOGGER.debug("保存PDF失败");
                progressDlg.dismiss();
            }

            @Override
            public void success() {
                try {
                    LOGGER.debug("保存PDF成功");
                    progressDlg.dismiss();
                    // The share label comes from getNoteTitle(), not from metaInfo(), and falls
                    // back to the untitled string.
                    SystemShareUtils.shareFile(mActivity, file, getNoteTitle() == null ?
                            getResources().getString(com.obnevio.everconnection.R.string.untitled_note)
                            : getNoteTitle().mNoteTitle,getGuid());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void convertNoteToTxt() {
        TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote","share","click_txt",getNoteGuid());
        final ProgressDialog progressDlg ;
        progressDlg = new ProgressDialog(mActivity);
        progressDlg.setMessage(getResources().getString(com.obnevio.everconnection.R.string.note_to_pdf_conversion));
        progressDlg.setIndeterminate(true);
        progressDlg.setCancelable(true);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.show();

        // The file is written on the io scheduler, and sharing and toasts run on the main thread.
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull ObservableEmitter<File> emitter) throws Exception {
                if (mEditTextContent != null) {
                    FileOutputStream outputStream = null;
                    File file = null;
                    try {
                        Uri enmlUri = ((RichTextComposerCe) mEditTextContent).getCompleteENML(false).enmlUri;
                        String content;
                        // Without a usable ENML path, file stays null and the subscriber gets the
                        // "file is null" error with no toast.
                        if (enmlUri != null && !TextUtil.isEmpty(enmlUri.getPath())) {
                            final File infile = new File(enmlUri.getPath());
                            content = new ENMLInfo().getTextOnly(new FileReader(infile)).toString();
                            if (TextUtils.isEmpty(content.trim())) {
                                // This message text must match the check in the error consumer
                                // below, or the "no content" toast is not shown.
                                emitter.onError(new Exception("content is empty"));
                                emitter.onComplete();
                                return;
                            }
                            // A null title yields a file named just ".txt".
                            String noteTitle = getNoteTitle().mNoteTitle == null ? "" : getNoteTitle().mNoteTitle;
                            file = new File(Evernote.getEvernoteApplicationContext().getFilesDir(), noteTitle + ".txt");
                            outputStream = new FileOutputStream(file);
                            // getBytes() uses the default charset, which is UTF-8 on Android.
                            outputStream.write(content.getBytes());
                            outputStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LOGGER.error("convertNoteToTxt - exception thrown: ", e);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs after both success and failure. A file that was opened but failed
                        // mid-write is still emitted.
                        if (file != null) {
                            emitter.onNext(file);
                        } else {
                            emitter.onError(new Exception("file is null"));
                        }
                        emitter.onComplete();
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        progressDlg.dismiss();
                        // The file is shared only if it exists on disk.
                        if (file != null && file.isFile() && file.exists()) {
                            SystemShareUtils.shareFile(mActivity, file, getNoteTitle().mNoteTitle == null ? ""
                                    : getNoteTitle().mNoteTitle, getGuid());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        progressDlg.dismiss();
                        LOGGER.error("convertNoteToTxt - exception thrown: " + throwable.getMessage());
                        if ("content is empty".equalsIgnoreCase(throwable.getMessage())) {
                            ToastUtils.showToast(com.obnevio.everconnection.R.string.toast_no_content);
                        }
                    }
                });
    }

    public final void convertVoiceFromEnml() {
        String enml = GetEnmlFromNoteGuid.INSTANCE.getEnml(getAccount().getFileHelper(),getGuid(),isLinked());
        Logger.e("get enml result ="+enml);
        List<EnmlParseBean> list = EnmlParserHelper.INSTANCE.getEnmlParseBean(enml,getAccount());
        // Zero voice entries shows a toast. With one entry, conversion starts only if its audio is
        // already downloaded. With several, a dialog lets the user choose.
        if (list.size() == 0) {
            ToastUtils.showToast(com.obnevio.everconnection.R.string.toast_no_voice);
        } else if (list.size() == 1) {
            if (list.get(0).isDownLoadEd) {
                startConvertVoiceFromHash(list.get(0).hash);
            } else {
                ToastUtils.showToast(com.obnevio.everconnection.R.string.download_audio_file_first);
            }
        } else {
            ExportAudioChooseVoiceDialog.Companion.showImportSuccessDialog(mActivity,list);
        }
    }

    public final void createNote(String title,File file) throws Exception{
        PDFCreateNoteUtils pdfCreateNoteUtils = new PDFCreateNoteUtils();
        pdfCreateNoteUtils.saveToNote(
                title,
                "",
                getNotebookGuid(),
                file,
                new CreateNoteCallback() {
                    @Override
                    public void success(String guid) {
                        // The callback thread is not fixed, so navigation is posted to the UI
                        // thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gotoPDFNote(guid);
                            }
                        });
                    }

                    @Override
                    public void failed(String error) {
                        // On failure the error is only logged; the user sees no message.
                        Logger.e("save pdf to note failed = "+error);
                    }
                }
        );
    }

    @Override
    public void decryptContent(final String password) {
        // The password is stored in mCrypto before the superclass decrypts, so it is already set
        // when decryption runs.
        mCrypto.setPassword(password);
        super.decryptContent(password);
    }

    public void decryptText(JSONObject cryptedTextBlockIdentification, String cryptedText, String noteGuidForChecking, String hint) {
        // The block id and request are set before the dialog is shown, so both are in place when
        // it opens.
        mCrypto.setCryptedBlockIdentification(cryptedTextBlockIdentification);
        mDecryptionRequest = new DecryptionRequest(cryptedText, hint, noteGuidForChecking);
        showDialog(3410);
    }

    @Override
    public void discardChangesAndExitEditMode() throws IOException {
        LOGGER.warn("discardChangesAndExitEditMode(): setRichTextFromNote");
        try {
            exitDrafts(true);
            reloadCurrentExistingNote();
        } finally {
            exitEditMode();
        }
    }

    public void doCopyLink() {
        try {
            GATracker.trackEvent("internal_android_context", getGaName(), "copy_note_link", 0L);
            final String nGuid = mCurrentHelper.getGuid(0);
            final int uid = getAccount().getUserId();
            final String prefix = getAccount().info().getWebPrefixUrl();
            // For a linked notebook, the link uses the owner's user id and the linked notebook's
            // web prefix, which are fetched asynchronously. Otherwise the current account's id and
            // prefix are used directly.
            if (mIsLinked) {
                final String linkedNBGuid = mCurrentHelper.getNotebookGuid(0);
                new NoteLinkAsyncTask(getAccount(), linkedNBGuid, new IAsyncTaskResult<LinkedNotebookLinkInfo>() {
                    @Override
                    public void result(Exception e, final LinkedNotebookLinkInfo liInfo) {
                        // The result may arrive after the fragment has detached; in that case it
                        // is dropped without a toast.
                        if(!isAttachedToActivity()) {
                            return;
                        }

                        try {
                            if (e != null) {
                                LOGGER.error("result", e);
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                            } else if (liInfo == null) {
                                LOGGER.error("notebook info is null noteguid= " + nGuid + " linkedNBGuid=" + linkedNBGuid);
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                            } else if (liInfo.ownerUserId == 0) {
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                                LOGGER.error("could not get owner userid noteguid= " + nGuid + " linkedNBGuid=" + linkedNBGuid);
                            } else {
                                Utils.setClipBoard(NoteLinkHelper.createEvernoteWebNoteLink(nGuid, "" + liInfo.ownerUserId, liInfo.linkedNotebook.getWebApiUrlPrefix()), true);
                            }
                        }
                        catch (Exception ex) {
                            LOGGER.error("result", e);
                            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
                        }
                    }

                    @Override
                    public void cancelled() {
                    }
                }).getLinkedNotebookInfo();
            } else {
                Utils.setClipBoard(NoteLinkHelper.createEvernoteWebNoteLink(nGuid, uid + "", prefix), true);
            }

        } catch (Exception e) {
            ToastUtils.showToast(com.obnevio.everconnection.R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    public void doOpenEvernoteLink(Uri uri) {
        // The flags are set before the link activity launches, so on return the note is not
        // reloaded and the save toast is suppressed.
        mOpenedNoteLink = true;
        mReloadOnResume = false;
        mSuppressSaveToast = true;
        startActivityForResult(new Intent(Intent.ACTION_VIEW, uri, mContext, URIBrokerActivity.class), 120);
    }

}
