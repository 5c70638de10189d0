/*
 * Hosts an image annotation screen. On a fresh start it loads the image and its markup document
 * through a loader, wraps the document in a view state, and hands that one state to the drawing
 * view, the tool controls, the control listener and the undo/redo control. The activity observes
 * the view state, switches the action bar between the save bar and the done bars for full-screen
 * text editing and cropping, and keeps the menu items in step. Across recreation it serializes the
 * view state into the bundle and writes each background bitmap to per-user temporary storage under
 * a storage id. Saving captures the view as a bitmap, runs an archive task, and waits for a
 * broadcast with the matching output URI before returning a resource description as the result.
 */
package com.evernote.ui.markup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.GATracker;
import com.evernote.markup.loaders.SkitchDomDocumentLoader;
import com.evernote.markup.resources.EvernoteResourceInformation;
import com.evernote.markup.tasks.CreateArchiveImageTask;
import com.evernote.markup.tasks.DeleteUnneededFoldersTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.skitchkit.analytics.MarkupTimer;
import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;
import com.evernote.skitchkit.analytics.TrackerPage;
import com.evernote.skitchkit.analytics.TrackerTiming;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.evernote.skitchkit.operations.SkitchEraseMarkupOperation;
import com.evernote.skitchkit.operations.SkitchRotateOperation;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.vectors.VectorStampPackLoader;
import com.evernote.skitchkit.views.SkitchSingleDocumentView;
import com.evernote.skitchkit.views.SkitchViewListener;
import com.evernote.skitchkit.views.active.wetpen.WetPenView;
import com.evernote.skitchkit.views.active.wetpen.WetPenViewFactory;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.CanvasConfigOpenCloseListener;
import com.evernote.skitchkit.views.menu.SimpleSkittleMenuControlListener;
import com.evernote.skitchkit.views.menu.ToolControls;
import com.evernote.skitchkit.views.state.SkitchViewState;
import com.evernote.skitchkit.views.state.events.EditingChangedEvent;
import com.evernote.skitchkit.views.state.events.ToolChangedEvent;
import com.evernote.storage.TempActivityStateStorage;
import com.evernote.ui.markup.dialogs.SaveDiscardDialog;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Implements the loader, dialog, observer, click, gesture and canvas listener interfaces itself,
 * so loaders, the save/discard dialog, the view state and the drawing view all call back into this
 * one object.
 */
public class ImageMarkupActivity extends FragmentActivity implements Observer,
        LoaderManager.LoaderCallbacks<Pair<EvernoteResourceInformation, SkitchDomDocument>>, View.OnClickListener,
        SkitchViewListener, SaveDiscardDialog.SaveDiscardListener, GestureDetector.OnGestureListener,
        CanvasConfigOpenCloseListener {
    public static final Logger LOGGER = Logger.getLogger(ImageMarkupActivity.class.getSimpleName());

    /**
     * Fragment tag shared by showDiscardDialog, hideDiscardDialog and reconnectFragmentListeners,
     * so all three find the same dialog instance.
     */
    public static final String SAVE_DISCARD_DIALOG_TAG = "saveDiscardDialogCanvas";

    /**
     * Bundle key for the serialized resource information; onCreate restores from the bundle only
     * when both this key and VIEW_STATE_KEY are present.
     */
    public static final String EVERNOTE_INFORMATION_KEY = "evernoteInformation";

    /**
     * Bundle key for the id that names this activity's slot in temporary storage, where the
     * background bitmaps are written.
     */
    public static final String STATE_STORAGE_ID = "STATE_STORAGE_ID";

    public static final String VIEW_STATE_KEY = "viewState";

    /**
     * Dialog id for the load-failure alert that onLoadFinished shows when the loader returns null.
     */
    public static final int DIALOGKEY_MESSAGE = 5;

    /**
     * Loader id; onCreateLoader builds a loader only for this id and returns null for any other.
     */
    public static final int SKITCH_DOM_FROM_IMAGE_LOADER = 2;

    /**
     * Dialog id for the progress dialog shown while saving; it is removed in onPause or when the
     * broadcast reports a failed save.
     */
    public static final int SAVING_DIALOG = 800;

    /**
     * Extra read from the save broadcast; mBroadcastReceiver compares it with this activity's own
     * EXTRA_OUTPUT to decide whether the result is for this session.
     */
    public static final String OUTPUT_URI = "com.evernote.markup.EXTRA_ORIGINAL_URI";

    public static final String SUCCESS_EXTRA = "success";

    public static final String COMPRESSION_FORMAT_EXTRA = "compressionFormat";

    /**
     * Broadcast action registered in registerReceivers; the archive result arrives through this
     * broadcast rather than through a direct callback.
     */
    public static final String SAVING_ACTION = "com.evernote.markup.ARCHIVE_IMAGE_CREATED";

    /**
     * Key and value placed in the app data bundle of the resource returned by finishWithSuccess.
     */
    public static final String APP_DATA_EVERNOTE_MARKUP_KEY = "evernote.markup";

    public static final String APP_DATA_EVERNOTE_MARKUP_VALUE_FOR_IMAGES = "type:image";

    public MarkupTracker mMarkupTracker;

    /**
     * Stays null until the loader delivers a document or the state is restored, which is why most
     * methods check it before use.
     */
    public SkitchViewState mViewState;

    /**
     * The loaded document; saveToEvernote hands it to the archive task together with the captured
     * bitmap.
     */
    public SkitchDomDocument mDocument;

    public SkitchSingleDocumentView mSkitchView;

    public EvernoteResourceInformation mEvernoteInformation;

    public AppAccount mAccount;

    public SimpleSkittleMenuControlListener mDrawingControlListener;

    public MenuItem mEditTextItem;

    public MenuItem mEraseMarkupItem;

    public MenuItem mCropItem;

    public MenuItem mRotateClockwise;

    public MenuItem mRotateCounterClockwise;

    public ToolControls mToolControls;

    public UndoRedoDeleteControl mStackControls;

    public View mLoadingView;

    public StampPackLoader mStampLoader;

    /**
     * Started in setupFromIntent and stopped in onLoadFinished; its duration feeds both the
     * success and the failure load timing.
     */
    public MarkupTimer mLoaderTimer = new MarkupTimer();

    /**
     * Started when a save task is launched and stopped when the matching broadcast arrives.
     */
    public MarkupTimer mSaveTimer = new MarkupTimer();

    public Resources mResources;

    /**
     * Created lazily on the first onSaveInstanceState and reused afterwards, so repeated saves
     * write to the same storage slot; cleanup clears storage only when this is non-empty.
     */
    public String mActivityStorageId = null;

    @Override
    public void onBackPressed() {
        // A document counts as modified when the undo stack has entries or a wet pen stroke is
        // still drying; unmodified sessions close without a prompt.
        if (isDocumentModified()) {
            showDiscardDialog();
            trackEvent(new TrackerEvent("send", "back_button", "show_dialog"));
        } else {
            trackEvent(new TrackerEvent("send", "back_button", "navigation"));
            finish();
        }
    }

    @Override
    public void onClick(View view){
        // The save button lives in the custom action bar view, so its clicks arrive here rather
        // than through onOptionsItemSelected.
        if (view.getId() == R.id.save) {
           saveToEvernote();
        } else if(view.getId() == R.id.textDoneButton){
            // One done button serves both full-screen text editing and cropping; the view state
            // decides which action applies, and text editing is checked first.
            if (mViewState.isEditingTextFullScreen()){
                mSkitchView.getDrawingView().applyOperationForActions();
            } else if (mViewState.isCropping()){
                cropWasClicked();
            }
        } else if(view.getId() == R.id.crop_cancel_button){
            cropWasCanceled();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is rebuilt in place; with starting set to false, pending text is committed,
        // cropping is canceled, and the existing view state is handed to the new views.
        setContentForConfig(newConfig, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracker and account are set up before super.onCreate; page views are tracked only on
        // a first launch, not when the activity is recreated.
        mMarkupTracker = new MarkupTracker(this, "ENAndroid");
        mAccount = Global.accountManager().getAccount(getIntent());
        if (savedInstanceState == null) {
            GATracker.trackPageView("/markupImage");
            mMarkupTracker.trackPageView(new TrackerPage("canvas"));
        }
        super.onCreate(savedInstanceState);

        // requestFeature has to run before any content is set, and setContentForConfig below calls
        // setContentView.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        mResources = getResources();
        mDrawingControlListener = new SimpleSkittleMenuControlListener();

        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        setupSaveCustomView();

        ActionBarUtil.setStatusBarColor(this, getResources().getColor(com.obnevio.album.R.color.white));

        mStampLoader = new VectorStampPackLoader(mResources);
        // Views are created before state restoration because setupFromInstanceState hands the
        // restored view state to them.
        setContentForConfig(mResources.getConfiguration(), true);
        // If either key is missing, or restoring fails because the storage id is empty, storage is
        // unavailable or a bitmap is missing, the image is loaded again from the intent.
        if (savedInstanceState != null && savedInstanceState.containsKey(VIEW_STATE_KEY)
                && savedInstanceState.containsKey(EVERNOTE_INFORMATION_KEY)) {
            if (!setupFromInstanceState(savedInstanceState)) {
                setupFromIntent();
            }
        } else {
            setupFromIntent();
        }
        // The receiver waits for save results; reconnecting rebinds a save/discard dialog that the
        // fragment manager recreated, so it calls back into this new instance.
        registerReceivers();
        reconnectFragmentListeners();
    }

    @Override
    @Deprecated
    public Dialog onCreateDialog(int id) {
        if (id == SAVING_DIALOG) {
            // Not cancelable, so the user stays on the saving state until the result broadcast
            // arrives or the activity pauses.
            ProgressDialog saving = new ProgressDialog(this);
            saving.setCancelable(false);
            saving.setMessage(getString(R.string.saving));
            return saving;
        }

        if (id == DIALOGKEY_MESSAGE) {
            // Also not cancelable; its only button finishes the activity, which runs cleanup.
            return new AlertDialog.Builder(this).setTitle(R.string.load_image_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setCancelable(false).create();
        }

        return null;
    }

    @Override
    public Loader<Pair<EvernoteResourceInformation, SkitchDomDocument>> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case SKITCH_DOM_FROM_IMAGE_LOADER:
                // The loading view stays visible until onLoadFinished hides it, and isDoneLoading
                // reads this visibility to decide whether crop and rotate may be enabled.
                mLoadingView.setVisibility(View.VISIBLE);
                // The loader builds the resource information and document from the activity's
                // intent.
                return new SkitchDomDocumentLoader(this, getIntent());
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.markup_menu, menu);

        // Items are cached so that observer updates and the done bars can show, hide and enable
        // them later; they stay null until the menu exists, which is why setMenuItemsToLoadedState
        // checks each one.
        mEditTextItem = menu.findItem(R.id.edit_text);
        mCropItem = menu.findItem(R.id.crop);
        mEraseMarkupItem = menu.findItem(R.id.clear);
        mRotateClockwise = menu.findItem(R.id.rotate_right);
        mRotateCounterClockwise = menu.findItem(R.id.rotate_left);

        // Applies the current state right away, because the view state may already be loaded or
        // restored by the time the menu is created.
        setMenuItemsToLoadedState();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Queued tracker events are dispatched only when a view state with a tracker exists.
        if (isTrackerAvailable()) {
            mViewState.getMarkupTracker().dispatch();
        }
        super.onDestroy();
        // Pairs with registerReceivers in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDiscardWasClicked() {
        // finish triggers cleanup, so the temporary folders and stored bitmaps are removed along
        // with the unsaved edits.
        trackEvent(new TrackerEvent("send", "option_selected", "discard_button"));
        hideDiscardDialog();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If there's a full screen text dialog open, surpress default behavior
        if (keyCode == KeyEvent.KEYCODE_MENU && null != mViewState && mViewState.isEditingTextFullScreen()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save and home follow the same rules as the back button: home prompts only when the
        // document is modified.
        if (item.getItemId() == R.id.save) {
            trackEvent(new TrackerEvent("send", "option_selected", "save_markup_button"));
            saveToEvernote();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            if (isDocumentModified()) {
                showDiscardDialog();
                return true;
            } else {
                // With nothing to lose the activity finishes and the event still falls through to
                // super.
                finish();
            }
        // global elements
        } else if (item.getItemId() == R.id.clear) {
            // Open tool panels are dismissed before every document-wide operation so they do not
            // stay over a changed canvas.
            if (mToolControls != null){
                mToolControls.dismissAllControls();
            }

            trackEvent(new TrackerEvent("document", "doc_change", "clear_markup"));

            if (mViewState != null && mViewState.getDocument() != null) {
                // The active node is deselected before erasing; the erase is applied and then
                // pushed onto the undo stack, which also makes isDocumentModified return true.
                mViewState.removeActiveNode();
                SkitchEraseMarkupOperation clearOp = new SkitchEraseMarkupOperation(mViewState.getDocument());
                clearOp.apply();
                mViewState.addOperationToUndoStack(clearOp);
            }
        } else if (item.getItemId() == R.id.rotate_right){
            if (mToolControls != null){
                mToolControls.dismissAllControls();
            }
            trackEvent(new TrackerEvent("document", "doc_change", "rotate_right"));
            // The content scale factor is set before the rotation is built; the rotation is
            // applied, any selected node is cleared, and the operation is recorded for undo.
            setContentScaleFactorOnPause();
            SkitchRotateOperation rOp = new SkitchRotateOperation(Path.Direction.CW, mViewState);
            rOp.apply();
            if(mViewState.hasActiveNode()){
                mViewState.removeActiveNode();
            }
            mViewState.addOperationToUndoStack(rOp);

        } else if (item.getItemId() == R.id.rotate_left){
            if (mToolControls != null){
                mToolControls.dismissAllControls();
            }
            trackEvent(new TrackerEvent("document", "doc_change", "rotate_left"));
            // Same sequence as the clockwise case, with the direction reversed.
            setContentScaleFactorOnPause();
            SkitchRotateOperation rOp = new SkitchRotateOperation(Path.Direction.CCW, mViewState);
            rOp.apply();
            if(mViewState.hasActiveNode()){
                mViewState.removeActiveNode();
            }
            mViewState.addOperationToUndoStack(rOp);
            
        } else if (item == mEditTextItem) {
            // This item is only made visible while a Text or Stamp node is active, so editing
            // starts on that node.
            mSkitchView.startEditingCurrentNode();
        } else if (item.getItemId() == R.id.crop){
            if (mToolControls != null){
                mToolControls.dismissAllControls();
            }
            if(mViewState != null){
                mViewState.isEditingTextFullScreen();
                mViewState.removeActiveNode();
                // Choosing crop only switches the tool; the view state then reports a
                // ToolChangedEvent and update calls startCropping, which swaps in the crop bar.
                // The previous tool is saved so cropWasCanceled can restore it.
                mViewState.setCurrentToolAndSavePreviouslySelected(SkitchToolType.CROP);
                trackEvent(new TrackerEvent("document", "doc_change", "crop_tool"));
            }
        } else if (item == mEditTextItem){
            mSkitchView.startEditingCurrentNode();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Pending work is resolved before pausing: full-screen text is committed, an open crop is
        // canceled rather than applied, and otherwise any in-progress action is finished.
        super.onPause();
        if (mViewState != null && mViewState.isEditingTextFullScreen()){
            mSkitchView.getDrawingView().applyOperationForActions();
        } else if (mViewState != null && mViewState.isCropping()){
            cropWasCanceled();
        } else {
            mSkitchView.finishActionNow();
        }
        if (mViewState != null) {
            // Tool and color are stored in the view state, and the active node is cleared so
            // nothing is left selected on return.
            mViewState.saveCurrentTool();
            mViewState.saveCurrentColor();
        }
        if (mViewState != null && mViewState.hasActiveNode()) {
            mViewState.removeActiveNode();
        }

        setContentScaleFactorOnPause();
        // The saving dialog is dropped on pause; a save task already running still reports through
        // the broadcast receiver.
        removeDialog(SAVING_DIALOG);
        if (mToolControls != null){
            mToolControls.dismissAllControls();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TempActivityStateStorage storage = getStateStorage();
        // Without storage the bundle gets neither the id nor the state, so onCreate will load
        // afresh from the intent.
        if (storage == null) {
            LOGGER.error("onSaveInstanceState(): storage == null");
            return;
        }

        if (mActivityStorageId == null) {
            mActivityStorageId = storage.createActivityStorageId(this);
        }
        outState.putSerializable(STATE_STORAGE_ID, mActivityStorageId);

        // State is written only once a document is loaded; otherwise the bundle lacks the two keys
        // and onCreate falls back to the loader.
        if (mViewState != null && mEvernoteInformation != null && mViewState.getDocument() != null && !TextUtils.isEmpty(mActivityStorageId)) {
            outState.putSerializable(EVERNOTE_INFORMATION_KEY, mEvernoteInformation);
            outState.putSerializable(VIEW_STATE_KEY, mViewState);

            // Bitmaps go to storage rather than the bundle. Each background child is cast to
            // SkitchDomBitmap and written under its index as folder name, "0", "1" and so on, and
            // setupFromInstanceState reads them back by the same index.
            SkitchDomNodeImpl background = mViewState.getDocument().getBackgroundLayer();
            if (background != null) {
                CopyOnWriteArrayList<SkitchDomNode> children = background.getChildren();
                for (int i = 0; i < children.size(); ++i) {
                    SkitchDomBitmap child = (SkitchDomBitmap) children.get(i);
                    storage.writeBitmap(mActivityStorageId, String.valueOf(i), child.getBitmap());
                }
            }
        }
    }

    @Override
    public void onSaveWasClicked() {
        trackEvent(new TrackerEvent("send", "option_selected", "save_markup_button"));
        hideDiscardDialog();
        saveToEvernote();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void opened(CanvasConfigCollapsibleContainer controlContainer) {
        // The undo/redo control is hidden while a tool configuration panel is open and shown again
        // when it closes.
        mStackControls.setVisibility(View.INVISIBLE);
    }

    @Override
    public void closed(CanvasConfigCollapsibleContainer controlContainer) {
        mStackControls.setVisibility(View.VISIBLE);
    }

    /**
     * Close the crop window and remove the current crop action bar
     */
    public void cropWasCanceled(){
        // The crop overlay is removed without being applied, and the previous tool is restored
        // only if crop is still the current tool.
        mSkitchView.getDrawingView().removeCurrentDrawingViewImmediately();

        if (mViewState.getCurrentlySelectedTool() == SkitchToolType.CROP){
            mViewState.setCurrentToolToPreviouslySelectedTool();
        }

        setupDefaultActionBar();
        mStackControls.setVisibility(View.VISIBLE);
        trackEvent(new TrackerEvent("document", "doc_change", "crop_cancel_button"));
    }

    /**
     * Apply the crop region to the image
     */
    public void cropWasClicked(){
        // Finishing the current action applies the crop region; the default bar and the undo/redo
        // control come back afterwards.
        mSkitchView.finishActionNow();
        setupDefaultActionBar();
        mStackControls.setVisibility(View.VISIBLE);
        trackEvent(new TrackerEvent("document", "doc_change", "crop_apply_button"));
    }
   
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // If crop is active, treat the keyup action of the back button like the crop cancel button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Cropping is checked before text editing; returning true consumes the key so it never
            // reaches onBackPressed.
            if (mViewState != null && mViewState.isCropping()){
                cropWasCanceled();
                return true;
            } else if (mViewState != null && mViewState.isEditingTextFullScreen()){
                mSkitchView.getDrawingView().applyOperationForActions();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * All four consumers must share one view state instance; this runs after loading, after
     * restoring and after each layout rebuild.
     */
    public final void distributeViewState(SkitchViewState viewState) {
        mSkitchView.setViewState(viewState);
        mToolControls.setViewStates(viewState);
        mDrawingControlListener.setState(viewState);
        mStackControls.setViewState(viewState);
    }

    @Override
    public void finish() {
        // Every finish path runs cleanup, including finishWithSuccess, discard and the
        // load-failure dialog.
        super.finish();
        cleanup();
    }

    public void finishWithSuccess(final Uri outputUri) {
        // The result carries a JSON description of a draft resource that points at outputUri and
        // is tagged with the image markup app data. If building the JSON fails, a toast is shown
        // and the activity stays open.
        try {
            Intent resultIntent = new Intent();

            DraftResource res = new DraftResource();
            res.setUri(outputUri);
            Bundle appData = new Bundle();
            appData.putString(APP_DATA_EVERNOTE_MARKUP_KEY, APP_DATA_EVERNOTE_MARKUP_VALUE_FOR_IMAGES);
            res.mAppData = appData;
            resultIntent.putExtra("RESOURCE", res.toJSON().toString());
            setResult(RESULT_OK, resultIntent);
        } catch (JSONException e) {
            SystemUtils.reportException(e);
            ToastUtils.showToast(R.string.unexpected_problem_saving, Toast.LENGTH_LONG);
            return;
        }
        finish();
    }

    public final TempActivityStateStorage getStateStorage() {
        // Storage is scoped to the current account's user id, so the account must be set before
        // any call.
        return TempActivityStateStorage.getInstance(mAccount.getUserId(),
                TempActivityStateStorage.StorageSpace.MAIN);
    }

    public final void cleanup() {
        // delete the folders no longer needed for this resource
        DeleteUnneededFoldersTask task = new DeleteUnneededFoldersTask(this);
        // Folder deletion runs as an asynchronous task for the loaded resource information.
        task.execute(new EvernoteResourceInformation[]{mEvernoteInformation});

        // Stored bitmaps are cleared only when a storage id was ever created.
        if (!TextUtils.isEmpty(mActivityStorageId)) {
            TempActivityStateStorage storage = getStateStorage();
            if (storage != null) {
                storage.clearActivityStorage(mActivityStorageId);
            }
        }
    }
   
    public final void hideDiscardDialog() {
        SaveDiscardDialog discardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(
                SAVE_DISCARD_DIALOG_TAG);
        if (discardDialog == null) {
            return;
        }
        // Dismissing with state loss allowed lets this run even after the instance state has been
        // saved.
        discardDialog.dismissAllowingStateLoss();
    }

    public final boolean isDocumentModified() {
        // For example, an empty undo stack with a stroke still drying counts as modified, so back
        // shows the dialog.
        WetPenView penView = WetPenViewFactory.getInstance().getPenView();
        return (null != mViewState && !mViewState.getUndoStack().isEmpty()) || (penView != null && penView.isDrying());
    }
    
    public final boolean isDoneLoading() {
        // GONE means loaded; setContentForConfig sets GONE when it builds the layout and
        // onCreateLoader sets VISIBLE when a load starts.
        return mLoadingView.getVisibility() == View.GONE;
    }
    
    public final boolean isSkitchLoaded() {
        return mViewState != null;
    }

    public final boolean isTrackerAvailable(){
        return mViewState != null && mViewState.getMarkupTracker() != null;
    }

    public final void reconnectFragmentListeners() {
        SaveDiscardDialog discardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(
                SAVE_DISCARD_DIALOG_TAG);

        if (null != discardDialog) {
            discardDialog.setListener(this);
        }
    }

    public final void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SAVING_ACTION);
        registerReceiver(mBroadcastReceiver, filter);
    }
    
    public final void reportTrackerUnAvailable(Object trackerInfo){
        // Logs instead of throwing, naming which part was missing: the view state or its tracker.
        if (!isTrackerAvailable()){
            String error;
            if (mViewState == null){
                error = "ViewState null when trying to track event. " + trackerInfo.toString();
            } else if ( mViewState.getMarkupTracker() == null){
                error = "MarkupTracker null when trying to track event. " + trackerInfo.toString();
            } else {
                error = "Reporting tracker unavailable for event. " + trackerInfo.toString();
            }
            LOGGER.error(error);
        }
    }   

    public final void saveToEvernote() {
        // The current action is finished first, so a pending stroke or text lands in the document
        // before the modification check and the capture.
        mSkitchView.finishActionNow();
        if (isDocumentModified()) {
            Bitmap bitmap = mSkitchView.captureViewBitmap();
            // If no bitmap can be captured nothing happens: no task and no dialog.
            if (bitmap == null) {
                return;
            }

            // The same extra is what mBroadcastReceiver compares against, tying the broadcast to
            // this save.
            Uri outputUri = getIntent().getParcelableExtra("com.evernote.skitch.EXTRA_OUTPUT");
            mSaveTimer.start();
            CreateArchiveImageTask task = new CreateArchiveImageTask(this, bitmap, mDocument, mEvernoteInformation,
                    mViewState.getModelToViewTransform(), outputUri);
            // The task's outcome comes back through mBroadcastReceiver, which finishes on success
            // or removes the dialog on failure.
            task.execute();

            showDialog(SAVING_DIALOG);
        } else {
            //user never modified the image
            finish();
        }
    }

    public final void setContentForConfig(Configuration configuration, boolean starting) {
        // On a rebuild, in-progress text editing and cropping are resolved first because the views
        // holding them are about to be replaced.
        if (!starting && mSkitchView != null && mViewState != null) {
            if (mViewState.isEditingTextFullScreen()) {
                mSkitchView.getDrawingView().applyOperationForActions();
            } else if (mViewState.isCropping()){
                cropWasCanceled();
            }
        }
        
        // A new layout means new views, so the tool controls, drawing view and undo/redo control
        // are rebound each time.
        setContentView(R.layout.canvas_activity);
        mToolControls = new ToolControls(this, this, false);
        mToolControls.setStateChangedListeners(mDrawingControlListener);
        mLoadingView = findViewById(R.id.loading);
        // Hidden here; for an initial load onCreateLoader runs later and shows it again.
        mLoadingView.setVisibility(View.GONE);

        // Fetch the skitch view and setup the onNodeEventListeners
        mSkitchView = (SkitchSingleDocumentView) findViewById(R.id.skitch_view);
        mSkitchView.setListener(this);

        mStackControls = (UndoRedoDeleteControl) findViewById(R.id.undo_redo_control);
        mStackControls.setDrawingView(mSkitchView.getDrawingView());

        // Maximize space availalbe for skitch view in landscape
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){ 
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // A new layout resets the custom action bar to the save bar.
        setupSaveCustomView();
        if (!starting && mViewState != null) {
            // The existing view state is rebound to this context and handed to the new views, then
            // redrawn.
            mViewState.setupFromContext(this);
            distributeViewState(mViewState);
            mSkitchView.invalidate();
        }
    }

    public void setContentScaleFactorOnPause(){
        if(mViewState != null){
            mViewState.setContentScaleFactorIfNeeded();
        }
    }

    public final void setMenuItemsToLoadedState(){
        if(mViewState != null && mEditTextItem != null){
            // Display the edit text button if this annotation can be edited
            if (mViewState.hasActiveNode() && !mViewState.isEditingTextFullScreen()){
                String type = mViewState.getActiveNode().getType();
                
                if (type.equals("Text")){
                    mEditTextItem.setVisible(true);
                } else if (type.equals("Stamp") && !mViewState.isEditingTextFullScreen()){
                    mEditTextItem.setVisible(true);
                }

            } else {
                mEditTextItem.setVisible(false);
            }
        }

        if (mViewState != null && mEraseMarkupItem != null) {
            // Erase is enabled only when the document contains annotations.
            if (mViewState.getDocument() != null && mViewState.getDocument().containsAnnotations()) {
                mEraseMarkupItem.setEnabled(true);
            } else {
                mEraseMarkupItem.setEnabled(false);
            }
        }
        
        // Crop and rotate are only ever enabled here, once the loading view is gone; nothing in
        // this method disables them.
        if (isDoneLoading()){
            if (mCropItem != null){
                mCropItem.setEnabled(true);
            }
            
            if(mRotateClockwise != null ){
                mRotateClockwise.setEnabled(true);
            }
            
            if(mRotateCounterClockwise != null ){
                mRotateCounterClockwise.setEnabled(true);
            }
        }
    }

    public final void setViewStateDefaults() {
        // A fresh view state with this activity as observer, so update receives editing and tool
        // events; the tracker session starts and the login state is recorded.
        mViewState = new SkitchViewState(this);
        mViewState.addObserver(this);
        mViewState.setStampPackLoader(mStampLoader);

        mViewState.setTracker(mMarkupTracker);
        mMarkupTracker.startSession(this);
        trackLoginState(mViewState.getMarkupTracker());
    }

    public final void setupCancelButton(){
        View cancelButton = getActionBar().getCustomView().findViewById(R.id.crop_cancel_button);
        if (cancelButton != null){
            cancelButton.setOnClickListener(this);
        }
    }
    
    public final void setupDefaultActionBar(){
        // Reverses setupDoneCustomView: the save bar returns, the global items are shown and the
        // tools are enabled again.
        setupSaveCustomView();
        // Re-enable the toolbar

        if(mEditTextItem!= null && mViewState.hasActiveNode() && !mViewState.isEditingTextFullScreen()){
            mEditTextItem.setVisible(true);
        }
        mEraseMarkupItem.setVisible(true);
        mRotateClockwise.setVisible(true);
        mRotateCounterClockwise.setVisible(true);
        mCropItem.setVisible(true);
        mToolControls.enable();
    }
    
    public final void setupDoneCustomView(int resId){
        // The done bar replaces the custom view; the global items are hidden and the tools
        // disabled, so only done or cancel can act.
        getActionBar().setCustomView(resId);
        View doneButton = getActionBar().getCustomView().findViewById(R.id.textDoneButton);
        if (doneButton != null){
            doneButton.setOnClickListener(this);
        }

        if(mEditTextItem != null){
            mEditTextItem.setVisible(false);
        }
        mEraseMarkupItem.setVisible(false);
        mRotateClockwise.setVisible(false);
        mRotateCounterClockwise.setVisible(false);
        mCropItem.setVisible(false);
        mToolControls.disable();
    }

    public final boolean setupFromInstanceState(Bundle savedInstanceState) {
        //read persisted mActivityStorageId key and check that it's a valid string
        mActivityStorageId = savedInstanceState.getString(STATE_STORAGE_ID, null);
        // Each false return makes onCreate fall back to loading from the intent.
        if (TextUtils.isEmpty(mActivityStorageId)) {
            LOGGER.warn("setupFromInstanceState(): mActivityStorageId is aempty");
            return false;
        }

        TempActivityStateStorage storage = getStateStorage();
        if (storage == null) {
            LOGGER.warn("setupFromInstanceState(): storage == null");
            return false;
        }

        mEvernoteInformation = (EvernoteResourceInformation) savedInstanceState.getSerializable(EVERNOTE_INFORMATION_KEY);
        mViewState = (SkitchViewState) savedInstanceState.getSerializable(VIEW_STATE_KEY);
        //reattach the stamp pack loader to the restored view state
        mViewState.setStampPackLoader(mStampLoader);
        // Existing observers on the restored object are cleared before this activity registers
        // itself below.
        mViewState.deleteObservers();
        
        mDocument = mViewState.getDocument();

        SkitchDomNodeImpl background = mDocument.getBackgroundLayer();
        if (background != null) {
            CopyOnWriteArrayList<SkitchDomNode> children = background.getChildren();
            // If any bitmap is missing the method returns false; children already set keep their
            // bitmaps. For example, with bitmaps at "0" but not "1", child 0 is set and then false
            // is returned.
            for (int i = 0; i < children.size(); ++i) {
                SkitchDomBitmap child = (SkitchDomBitmap) children.get(i);
                String subFolderName = String.valueOf(i);
                Bitmap bitmap = storage.readBitmap(mActivityStorageId, subFolderName);
                if (bitmap == null) {
                    return false;
                }
                child.setBitmap(bitmap);
            }
        }

        // The deserialized state is bound to this activity before it is handed to the views.
        mViewState.setupFromContext(this);
        mViewState.addObserver(this);
        distributeViewState(mViewState);
        mSkitchView.invalidate();
        return true;
    }

    public final void setupFromIntent() {
        // The timer starts before initLoader; onLoadFinished stops it and the load timing reads
        // its duration.
        mLoaderTimer.start();
        getSupportLoaderManager().initLoader(SKITCH_DOM_FROM_IMAGE_LOADER, null, this);
    }

    public final void setupSaveCustomView(){
        getActionBar().setCustomView(R.layout.save_on_left_actionbar);
        View saveButton = getActionBar().getCustomView().findViewById(R.id.save);
        if (saveButton != null){
            saveButton.setOnClickListener(this);
            saveButton.setVisibility(View.VISIBLE);
        }
    }
    
    public void showDiscardDialog() {
        // An existing dialog fragment is reused by tag, and the listener is set before showing.
        SaveDiscardDialog discardDialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(
                SAVE_DISCARD_DIALOG_TAG);
        if (discardDialog == null) {
            discardDialog = new SaveDiscardDialog();
        }
        discardDialog.setListener(this);
        discardDialog.show(getSupportFragmentManager(), SAVE_DISCARD_DIALOG_TAG);
    }
    
    public final void startCropping(){   
        // Called from update when the tool becomes CROP: the crop bar with a cancel button
        // replaces the save bar and the undo/redo control is hidden.
        setupDoneCustomView(R.layout.crop_done_bar);
        setupCancelButton();
        mStackControls.setVisibility(View.GONE);

        mSkitchView.startCropping();
    }

    public final void trackEvent(TrackerEvent event){
        // Events are dropped with a log entry when no view state or tracker exists, for example
        // before loading finishes.
        if (isTrackerAvailable()){
            mViewState.getMarkupTracker().trackEvent(event);
        } else {
            reportTrackerUnAvailable(event);
        }
    }

    public final void trackFailedLoadTime(){
        // A separate tracker is used because a failed load never creates the view state that would
        // hold one.
        MarkupTracker tracker = new MarkupTracker(this, "ENAndroid");
        TrackerTiming timing = new TrackerTiming("load_pdf", mLoaderTimer.getDuration(), "failed", "unknown");
        tracker.trackTiming(timing);
    }

    public final void trackLoadTime(SkitchDomDocument document){
        if (document != null){
            String category = "standard_image";
            AnnotationsCounter counter = new AnnotationsCounter();
            // Documents that already have annotations are reported as rich_image, others as
            // standard_image.
            if (counter.getAnnotationsCount(document).hasAnnotations()){
                category = "rich_image";
            }
            TrackerTiming timing = new TrackerTiming("load_image",
                    mLoaderTimer.getDuration(),
                    "evernote_dom_loader",
                    category);
            trackTiming(timing);
        }
    }

    public final void trackLoginState(MarkupTracker tracker){
        // Premium accounts set the premium state; logged-in accounts that are not premium set the
        // login state only when login info exists; logged-out accounts set nothing.
        if (mAccount.isLoggedIn()) {
            AppAccountInfo info = mAccount.info();
            if (info.isUserPremiumOrBetter()) {
                tracker.setPremiumState(true);
            } else {
               if (info.getLoginInfo() != null){
                   tracker.setLoginState(true);
               }
            }
        }
    }
    
    public void trackTiming(TrackerTiming timing){
        if(isTrackerAvailable()){
            mViewState.getMarkupTracker().trackTiming(timing);
        } else {
            reportTrackerUnAvailable(timing);
        }
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Uri uri = intent.getParcelableExtra(OUTPUT_URI);
            // Only broadcasts whose output URI equals this activity's EXTRA_OUTPUT are handled, so
            // results for other markup sessions are ignored. A failed save closes the saving
            // dialog and shows a message.
            if (uri == null || !uri.equals(getIntent().getParcelableExtra("com.evernote.skitch.EXTRA_OUTPUT"))) {
                return;
            }

            // The timer is stopped only for broadcasts for this session, so its duration covers
            // launch to result.
            mSaveTimer.stop();

            boolean success = intent.getBooleanExtra(SUCCESS_EXTRA, false);
            if (success) {
                String compressionType = intent.getStringExtra(COMPRESSION_FORMAT_EXTRA);
                // The format is normalized for tracking: a value containing "jpg" or "jpeg"
                // becomes "jpeg", one containing "png" becomes "png", and any other value passes
                // unchanged.
                if (compressionType.contains("jpg") || compressionType.contains("jpeg")) {
                    compressionType = "jpeg";
                } else if (compressionType.contains("png")) {
                    compressionType = "png";
                }
                String format = compressionType;
                trackTiming(new TrackerTiming("save_image",
                        mSaveTimer.getDuration(), "forground", format));
                finishWithSuccess(uri);
            } else {
                removeDialog(SAVING_DIALOG);
                ToastUtils.showToast(R.string.unexpected_problem_saving, Toast.LENGTH_LONG);
            }
        }
    };

    @Override
    public void update(Observable obs, Object arg) {
        // Only events from the current view state change the action bar; the menu is refreshed on
        // every notification.
        if (obs == mViewState) {
            if (arg instanceof EditingChangedEvent){
                EditingChangedEvent event = (EditingChangedEvent)arg;
                if (event.isEditingFullScreen){
                    setupDoneCustomView(R.layout.text_done_actionbar);
                } else {
                    setupDefaultActionBar();
                }
            } else if (arg instanceof ToolChangedEvent){
                ToolChangedEvent event = (ToolChangedEvent)arg;
                if (event.newTool == SkitchToolType.CROP){
                    startCropping();
                }
            }
        }
        setMenuItemsToLoadedState();
    }
    
    @Override
    public void userPressedDownOnNode(SkitchDomNode node, MotionEvent e) {
        // Touching a node closes any open tool panels.
        if (mToolControls != null){
            mToolControls.dismissAllControls();
        }
    }

    @Override
    public void userTappedOnNode(SkitchDomNode node, MotionEvent e) {
        if(node != null){
            trackEvent(new TrackerEvent("canvas", "object_interact", "selection"));
        }
    }

    @Override
    public void onLoadFinished(Loader<Pair<EvernoteResourceInformation, SkitchDomDocument>> pairLoader,
                               Pair<EvernoteResourceInformation, SkitchDomDocument> result) {
        // The timer stops before the result is checked, so both success and failure timings use
        // it.
        mLoaderTimer.stop();
        if (result != null) {
            mEvernoteInformation = result.first;
            mDocument = result.second;
            // The view state is created before trackLoadTime, because trackTiming goes through the
            // tracker held by the view state.
            setViewStateDefaults();
            trackLoadTime(mDocument);
            mViewState.setDocument(mDocument);
            // The loader is destroyed once its result has been taken.
            getSupportLoaderManager().destroyLoader(pairLoader.getId());
            mLoadingView.setVisibility(View.GONE);

            distributeViewState(mViewState);

            mSkitchView.invalidate();
            getSupportLoaderManager().destroyLoader(pairLoader.getId());
            setMenuItemsToLoadedState();
        } else {
            // A null result means loading failed: the failure time is tracked and the error
            // dialog, which finishes the activity, is shown.
            trackFailedLoadTime();
            showDialog(DIALOGKEY_MESSAGE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Pair<EvernoteResourceInformation, SkitchDomDocument>> evernoteInformationSkitchDomDocumentLoader) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onScroll(MotionEvent event, MotionEvent currentDown, float distanceX, float distanceY, SkitchDomNode node) {

    }
}
