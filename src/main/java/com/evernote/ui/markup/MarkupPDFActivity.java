/*
 * Shows a PDF for reading and, when the feature authorizer allows the PDF feature, lets the user
 * draw markup on it and save a rich PDF in the background. Loading runs through two loaders: a
 * fresh start copies the intent's data URI with the temp-file loader, while a restore from saved
 * state rebuilds resources from the serialized document with the rotation loader. Both results go
 * through onLoadFinished into the PDF view and the thumbnail drawer. A single view state object is
 * shared by the PDF view, tool controls, undo control and popup, and this activity observes it to
 * refresh menus and thumbnails. Read and edit modes switch the save button, read-mode bar, tools
 * and undo control; a save hands off to a background task, and a PDF-done broadcast sets the
 * activity result and may close the activity.
 */
package com.evernote.ui.markup;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.markup.appservice.MarkupEvernoteAppHelper;
import com.evernote.markup.appservice.MarkupTrackerHelper;
import com.evernote.markup.loaders.PDFRotationLoader;
import com.evernote.markup.loaders.TempFileLoader;
import com.evernote.markup.resources.PDFResources;
import com.evernote.markup.tasks.CreateRichPDFTask;
import com.evernote.markup.trial.TrialManager;
import com.evernote.markup.trial.TrialManagerImpl;
import com.evernote.markup.trial.authorization.AuthorizedFeature;
import com.evernote.markup.trial.authorization.EvernoteFeatureActivator;
import com.evernote.markup.trial.authorization.FeatureActivator;
import com.evernote.markup.trial.authorization.FeatureAuthorizerImpl;
import com.evernote.markup.trial.authorization.FeatureAuthorizor;
import com.evernote.markup.views.ReadModeBar;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.pdf.views.PDFThumbnailListView;
import com.evernote.skitchkit.analytics.MarkupTimer;
import com.evernote.skitchkit.analytics.MarkupTracker;
import com.evernote.skitchkit.analytics.TrackerEvent;
import com.evernote.skitchkit.analytics.TrackerPage;
import com.evernote.skitchkit.analytics.TrackerTiming;
import com.evernote.skitchkit.definitions.SkitchToolType;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.traversal.AnnotationsCount;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.evernote.skitchkit.operations.SkitchCompositeOperation;
import com.evernote.skitchkit.operations.SkitchEraseMultiPageMarkupOperation;
import com.evernote.skitchkit.operations.SkitchOperation;
import com.evernote.skitchkit.stamps.StampPackLoader;
import com.evernote.skitchkit.stamps.vectors.VectorStampPackLoader;
import com.evernote.skitchkit.tasks.RenderSummaryPageDeterminer;
import com.evernote.skitchkit.views.SkitchPDFDocumentView;
import com.evernote.skitchkit.views.SkitchViewListener;
import com.evernote.skitchkit.views.active.wetpen.WetPenView;
import com.evernote.skitchkit.views.active.wetpen.WetPenViewFactory;
import com.evernote.skitchkit.views.contextualpopup.ContextualPopupView;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.skitchkit.views.menu.CanvasConfigOpenCloseListener;
import com.evernote.skitchkit.views.menu.SimpleSkittleMenuControlListener;
import com.evernote.skitchkit.views.menu.ToolControls;
import com.evernote.skitchkit.views.pdf.SkitchedPDFThumbnailListView;
import com.evernote.skitchkit.views.state.SkitchPDFViewState;
import com.evernote.skitchkit.views.state.SkitchViewState;
import com.evernote.skitchkit.views.state.events.EditingChangedEvent;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.markup.dialogs.IntroFTUEDialog;
import com.evernote.ui.markup.dialogs.ListenerDialogFragment;
import com.evernote.ui.markup.dialogs.PanZoomFTUEDialog;
import com.evernote.ui.markup.dialogs.SaveDiscardDialog;
import com.evernote.ui.markup.dialogs.SavingPDFDialogFragment;
import com.evernote.ui.markup.fragments.PDFAccessGrantedDialogFragment;
import com.evernote.ui.markup.fragments.PDFAccessOptionsFragment;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.io.File;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;

import org.json.JSONException;

public class MarkupPDFActivity extends FragmentActivity implements DrawerLayout.DrawerListener, PDFThumbnailListView.PDFThumbnailListViewListener, LoaderManager.LoaderCallbacks<PDFResources>, Observer, SkitchViewListener, View.OnClickListener, SaveDiscardDialog.SaveDiscardListener, ReadModeBar.ReadModeBarListener, PDFAccessOptionsFragment.PDFAccessOptionsListener, PDFAccessGrantedDialogFragment.PDFAccessGrantedListener, CanvasConfigOpenCloseListener {
    /**
     * Saved-state key for mIsInInitialDrawerInteraction. It tells a restored instance whether the
     * thumbnail drawer still has to be opened on creation and closed automatically once loading
     * ends.
     */
    public static final String ANIMATE_DRAWER_CLOSED_AFTER_LOAD = "animatedrawerclosedafterload";
    /**
     * Intent action for direct annotation. With it, the read-mode bar is never made writable,
     * editing starts by itself 50 ms after the first resume, and leaving edit mode goes straight
     * back through onTitleClicked.
     */
    public static final String ANNOTATE_PDF_ACTION = "com.evernote.ANNOTATE_PDF_ACTION";

    /**
     * Key and value placed in the returned draft resource's app-data bundle, tagging the saved
     * resource with the PDF markup type.
     */
    public static final String APP_DATA_EVERNOTE_MARKUP_KEY = "evernote.markup";
    public static final String APP_DATA_EVERNOTE_MARKUP_VALUE_FOR_PDFS = "type:PDF";
    public static final int CLOSE_DRAWER_DELAY_MILLIS = 100;
    public static final String EDITING_PDF_KEY = "isEditingPdf";
    public static final int EDIT_REQ_CODE = 0;
    /**
     * Loader id for copying the intent's data URI into a temp file. onCreateLoader, onLoadFinished
     * and trackLoadTime all branch on this id versus ROTATION_LOADER.
     */
    public static final int FILE_COPY_LOADER = 0;
    public static final String GA_DISMISS_BACK = "dismiss_on_back";
    public static final String GA_DISMISS_TAP = "dismiss_on_tap";
    public static final String GA_EDUCATE_MARKUP = "CalloutMarkupPDF";
    public static final String GA_EDUCATE_PAN_ZOOM = "ExplainPanZoomPDF";
    public static final String GA_NAME = "MarkupPDFActivity";
    public static final String INCLUDE_SUMMARY_CHECKED = "include_summary_checked";
    public static final String MULTIPAGE_DOCUMENT_KEY = "multipageDocument";
    public static final String ORIGINAL_PDF_KEY = "originalPdf";
    /**
     * Broadcast action this activity registers for. Its extras URI_EXTRA, SUCCESS_EXTRA,
     * SAVE_TIME_EXTRA and SUMMARY_EXTRA describe a finished save.
     */
    public static final String PDF_DONE_ACTION = "com.evernote.markup.pdfDone";
    public static final String PDF_FILE_KEY = "pdfFile";
    public static final String PDF_GRANTED_DIALOG_TAG = "pdfAccessGrantedDialog";
    public static final String PDF_OPTIONS_DIALOG_TAG = "pdfOptionsDialog";
    public static final String PDF_READ_EDIT_COUNT = "read_edit_count";
    public static final String PDF_SAVING_DIALOG_TAG = "pdfSavingDialog";
    public static final String PDF_SCROLL_PAGE_KEY = "pdfPage";
    public static final String PDF_TITLE = "pdfTitle";
    /**
     * Intent extra for the free-trial length. onCreate reads it with a default of 3 and passes it
     * to the trial manager and, through argument bundles, to both access dialogs. A value of 0
     * skips the paywall tracking event in setToEditingMode.
     */
    public static final String PDF_FREE_TRIAL_TIME = "pdf_free_trial_time";
    public static final int PDF_FREE_TRIAL_DEFAULT_TIME = 3;
    public static final int ROTATION_LOADER = 2;
    public static final String SAVE_DISCARD_DIALOG_TAG = "saveDiscardDialog";
    public static final String SAVE_TIME_EXTRA = "timeToSave";
    public static final String SHOWING_PDF_INTRO = "pdf_intro";
    public static final String SHOWING_PDF_PAN_ZOOM = "pdf_pan_zoom";
    public static final String SUCCESS_EXTRA = "success";
    public static final String SUMMARY_EXTRA = "included_summary_page";
    public static final String TAG = "MarkupPDFActivity";
    /**
     * Top padding in dp added to the undo/redo control while the trial banner is visible.
     * showTrialCrouton converts it to pixels with the display density, and hideTrailCrouton resets
     * it to 0.
     */
    public static final int UNDO_STACK_CONTROL_PADDING_TOP = 48;
    public static final String URI_EXTRA = "uri";
    /**
     * With this action the read-mode bar is never made writable and the first-time read intro is
     * not shown, so the PDF can only be viewed.
     */
    public static final String VIEW_PDF_WITHOUT_ANNOTATE_ACTION = "com.evernote.VIEW_PDF_WITHOUT_ANNOTATE_ACTION";
    public static final String VIEW_PDF_WITH_ANNOTATE_ACTION = "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION";
    public static final String VIEW_STATE_KEY = "viewState";
    public MarkupEvernoteAppHelper mAppHelper;
    public AppAccountInfo mAccountInfo;
    public View mContainer;
    public SkitchPDFDocumentView mPdfView;
    public ContextualPopupView mPopupView;
    public UndoRedoDeleteControl mStackControl;
    public ToolControls mToolControls;
    public SimpleSkittleMenuControlListener mControlListener;
    public IntroFTUEDialog mIntroDialog;
    public PanZoomFTUEDialog mPanZoomDialog;
    public FeatureAuthorizor mFeatureAuthorizor;
    public StampPackLoader mStampPackLoader;
    public SkitchedPDFThumbnailListView mThumbnailView;
    public DrawerLayout mDrawerLayout;
    /**
     * Holds the current PDF's producers, DOM document, temp file and original URI. It is null
     * until a loader delivers or saved state is restored, and several handlers return early while
     * it is null.
     */
    public PDFResources mResources;
    public ReadModeBar mReadModeView;
    public View mLoadingView;
    public SharedPreferences mEvernotePrefs;
    public MenuItem mEditItem;
    public MenuItem mIncludeSummaryMenuItem;
    public MenuItem mEraseMarkup;
    public View mSaveView;
    /**
     * Background save task. isBuildingPdf treats it as in progress while PENDING or RUNNING, and
     * in that case finish shows the saving dialog instead of closing.
     */
    public CreateRichPDFTask mRichPDFTask;
    public TrialManager mTrialManager;
    public RenderSummaryPageDeterminer mIncludeSummaryDeterminer;

    public View mTrialCroutonView;
    public FeatureActivator mFeatureActivator;
    /**
     * Trial length in effect for this instance, read from the intent in onCreate before the trial
     * manager is built from it.
     */
    public int mPdfFreeTrialTime = PDF_FREE_TRIAL_DEFAULT_TIME;
    /**
     * Restored from saved state or taken from the resources. setPDFTitle keeps the previous value
     * when the resources supply an empty title.
     */
    public String mTitle;

    /**
     * True while markup editing is active. It is saved across recreation, so setPDFResources and
     * loadFromSavedInstance can return to edit mode.
     */
    public boolean mIsEditing;
    public boolean mIsReadOnly;
    /**
     * True while the intro or pan-zoom first-time dialog is up. Both flags are saved, so
     * onLoadFinished can show the dialog again after recreation.
     */
    public boolean mShowingPDFIntro = false;
    public boolean mShowingPDFMarkup = false;
    public Handler mHandler = new Handler();
    /**
     * Set once the receiver is registered, so unregisterReceivers can skip the call when
     * registration never happened, for example after an early exit in onCreate.
     */
    public boolean mIsReceiversRegistered = false;
    /**
     * Counts edit-to-read transitions. endEditingMode increments it, it is kept across recreation,
     * and each call to finish reports it.
     */
    public int mReadEditSwaps = 0;
    /**
     * The user's explicit include-summary choice. Null means no choice yet; the menu item's
     * checked state then comes from the determiner's criteria.
     */
    public Boolean mCurStateOfIncludeSummary = null;
    /**
     * Measures how long the user waits in front of the saving dialog, from showSavingDialog to
     * hideSavingDialog.
     */
    public MarkupTimer mForegroundTimer = new MarkupTimer();
    /**
     * The copy and rotation timers are started just before their loader is forced and stopped in
     * onLoadFinished; trackLoadTime reports whichever matches the loader id.
     */
    public MarkupTimer mCopyLoaderTimer = new MarkupTimer();
    public MarkupTimer mRotationLoaderTimer = new MarkupTimer();
    /**
     * True from creation until the drawer is first closed automatically after loading. While it is
     * true, onCreate opens the drawer.
     */
    public boolean mIsInInitialDrawerInteraction = true;
    /**
     * Lets onResume tell the first resume after onCreate apart from later ones, such as a return
     * from the upgrade screen.
     */
    public boolean mJustAfterCreate = false;
    /**
     * Read in setModeToReadOnly. In landscape the save view becomes INVISIBLE and keeps its space;
     * otherwise it becomes GONE.
     */
    public boolean mWasActivityCreatedInLandscape;

    /**
     * Handles the save-finished broadcast. A URI that does not match the loaded PDF counts as an
     * error: both dialogs are dismissed and a toast is shown. For a match, the save timing is
     * tracked and the result is set on success. When the saving dialog is visible, the foreground
     * wait is tracked and the activity finishes.
     */
    public BroadcastReceiver mArchiveTaskCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without resources there is no original URI to compare against, so the broadcast is
            // ignored.
            if (mResources == null) {
                return;
            }

            Uri origUri = intent.getParcelableExtra(URI_EXTRA);
            //check that the filename is the same.
            if (origUri != null && origUri.equals(mResources.getOriginalUri())) {
                long timeToSave = intent.getLongExtra(SAVE_TIME_EXTRA, 0L);
                boolean includeSummary = intent.getBooleanExtra(SUMMARY_EXTRA, false);
                // Converts the extra into the analytics label; for example, true gives
                // summary_page.
                String summaryPageString = getSummaryPageString(includeSummary);

                // On success the caller receives RESULT_OK with a JSON draft resource that points
                // at the original URI and carries the markup app-data tag. A JSON failure reports
                // the exception, shows a toast and returns, so the saving dialog stays up.
                if (intent.getBooleanExtra(SUCCESS_EXTRA, false)) {
                    TrackerTiming trackerTiming = new TrackerTiming("save_pdf", timeToSave, "background", summaryPageString);
                    trackOrReport(trackerTiming);
                    try {
                        Intent data = new Intent();
                        DraftResource draftResource = new DraftResource();
                        draftResource.setUri(origUri);
                        Bundle bundle = new Bundle();
                        bundle.putString(APP_DATA_EVERNOTE_MARKUP_KEY, APP_DATA_EVERNOTE_MARKUP_VALUE_FOR_PDFS);
                        draftResource.mAppData = bundle;
                        data.putExtra("RESOURCE", draftResource.toJSON().toString());
                        MarkupPDFActivity.this.setResult(RESULT_OK, data);
                    } catch (JSONException e) {
                        SystemUtils.reportException(e);
                        ToastUtils.showToast(R.string.unexpected_problem_saving, Toast.LENGTH_LONG);
                        return;
                    }
                } else {
                    TrackerTiming trackerTiming = new TrackerTiming("save_pdf", timeToSave, "failed", summaryPageString);
                    trackOrReport(trackerTiming);
                    showError();
                }
                // A visible saving dialog means an earlier finish found the task still building.
                // The wait is tracked, the dialog is hidden and finish is called again.
                if (isSavingDialogVisable()) {
                    TrackerTiming trackerTiming = new TrackerTiming("save_pdf", mForegroundTimer.getDuration(), "forground", summaryPageString);
                    trackOrReport(trackerTiming);
                    hideSavingDialog();
                    MarkupPDFActivity.this.finish();
                }
            } else {
                hideSavingDialog();
                hideDiscardDialog();
                showError();
            }
        }
    };
    /**
     * Posted by hideLoadingPDFView 100 ms after a load. It fades the loading overlay out and hides
     * it; when the animation ends, the listener closes the drawer if this is still the initial
     * drawer interaction.
     */
    public Runnable mAnimateHideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(MarkupPDFActivity.this, R.anim.fade_out);
            fadeOutAnimation.setAnimationListener(mLoadingAnimationListener);
            View loadingView = mLoadingView;

            loadingView.setAnimation(fadeOutAnimation);
            loadingView.animate();
            loadingView.setVisibility(View.GONE);
        }
    };

    public Runnable mJustHideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            mLoadingView.setVisibility(View.GONE);
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            mIsInInitialDrawerInteraction = false;
        }
    };

    /**
     * Only the end callback does work; it ties the automatic drawer close to the end of the
     * loading fade.
     */
    public Animation.AnimationListener mLoadingAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            //remove only if it is open and in initial interaction mode
            if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT) && mIsInInitialDrawerInteraction) {
                // Clearing the flag after closing means a later load in this instance does not
                // close a drawer the user opened. Because the flag is saved, a restored instance
                // also skips the automatic close.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                mIsInInitialDrawerInteraction = false;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Gives dialogs and unlockWasClicked access to the app helper's tracking helper; the helper is
     * created at the start of onCreate.
     */
    public MarkupTrackerHelper getMarkupTrackerHelper() {
        return mAppHelper.getTrackingHelper();
    }

    public int getPdfFreeTrialTime() {
        return mPdfFreeTrialTime;
    }

    /**
     * The app helper and summary determiner are created before super.onCreate. The action bar
     * feature is requested before setContentView, as the window requires. Views and controls are
     * wired before the shared view state is distributed, and the native PDF library is initialized
     * before any loader can open a PDF. A restore takes the rotation-loader path; otherwise the
     * copy loader starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mAppHelper = new MarkupEvernoteAppHelper(this, null, false);
        mIncludeSummaryDeterminer = new RenderSummaryPageDeterminer();
        super.onCreate(savedInstanceState);

        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.markup_pdf_activity_layout);
        // A missing extra falls back to 3, for example when the intent carries only a data URI.
        mPdfFreeTrialTime = getIntent().getIntExtra(PDF_FREE_TRIAL_TIME, PDF_FREE_TRIAL_DEFAULT_TIME);

        //set up the action bar with a custom menu item for edit
        ActionBar actionBar = getActionBar();
        // Only the custom view is shown. The read-mode bar and the save button are looked up
        // inside it, below and in setupDoneButton.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.markup_pdf_actionbar_layout);
        View customActionView = actionBar.getCustomView();

        // changing the color of the status bar
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(com.obnevio.album.R.color.white));

        mToolControls = new ToolControls(this, this);
        mThumbnailView = (SkitchedPDFThumbnailListView) findViewById(R.id.left_drawer);
        mThumbnailView.setListener(this);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(this);

        // The account comes from the intent. When none is found, mAccountInfo stays null, which
        // getUsername and trackLoginState check for.
        AppAccount account = Global.accountManager().getAccount(getIntent());
        if (account != null) {
            mAccountInfo = account.info();
        }

        // The trial manager gets the possibly null account and the trial length. The authorizer is
        // built on this same instance, cast to its implementation type.
        mTrialManager = new TrialManagerImpl(account, this, mPdfFreeTrialTime);

        mFeatureAuthorizor = new FeatureAuthorizerImpl(this, (TrialManagerImpl) mTrialManager);
        mFeatureActivator = new EvernoteFeatureActivator(this);

        mEvernotePrefs = Preferences.getPreferences(this);
        mStampPackLoader = new VectorStampPackLoader(getResources());
        mContainer = findViewById(com.obnevio.album.R.id.container);
        mReadModeView = (ReadModeBar) customActionView.findViewById(R.id.read_mode_bar);
        mReadModeView.setListener(this);
        // Starts not writable. setPDFResources or onResume make it writable only for a writable
        // PDF opened outside the direct-annotation and view-only actions.
        mReadModeView.setNotWritable();
        mPopupView = (ContextualPopupView) findViewById(R.id.contextual_popup);
        mPopupView.setStampRenderer(mStampPackLoader.createStampRenderer());
        mPdfView = (SkitchPDFDocumentView) findViewById(R.id.pdf_view);
        //need to make PDF Read Only
        mPdfView.setReadOnly(true);
        // Taps, presses and scrolls on the canvas come back to this activity through
        // SkitchViewListener.
        mPdfView.getTouchManager().setListener(this);
        mPdfView.setStampPackLoader(mStampPackLoader);
        mPdfView.getTouchManager().setContextualPopup(mPopupView);
        // The popup shares the drawing view's operation producer, so the operations it creates go
        // to the same drawing view.
        mPopupView.setOperationProducer(mPdfView.getDrawingView().getOperationProducer());

        mControlListener = new SimpleSkittleMenuControlListener();
        setupControlsForOrientation();

        mStackControl = (UndoRedoDeleteControl) findViewById(R.id.undo_redo_control);
        mStackControl.setDrawingView(mPdfView.getDrawingView());

        mLoadingView = findViewById(R.id.loading);

        //capture orientation and makes decisions based on it
        mWasActivityCreatedInLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        //crouton view for trial
        mTrialCroutonView = findViewById(R.id.trial_banner);
        // The trial banner starts hidden but keeps its layout space. Tapping it opens the access
        // options.
        mTrialCroutonView.setVisibility(View.INVISIBLE);
        mTrialCroutonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsDialog();
            }
        });

        setupDoneButton();

        // Returning right after super.finish skips receiver registration and loading. onDestroy
        // then finds the registration flag false and does not unregister.
        try {
            com.radaee.pdf.Global.Init(this);
        } catch (UnsatisfiedLinkError e) {
            //the native PDF library could not be loaded, so report it and leave
            SystemUtils.reportException(e);
            showWrongProcArchError();
            //call the parent finish so we do not manually delete the file when the time comes.
            super.finish();
            return;
        }

        //share the view state with all controls
        distributeSkitchViewState(mPdfView.getState());

        // The tracker session, login state and first page view are only set up on a fresh launch,
        // so recreation does not start a second session.
        if (savedInstanceState == null) {
            //start the markup tracker session
            if (isTrackerAvailable()) {
                getTracker().startSession(this);
                trackLoginState(getTracker());
                trackOrReport(new TrackerPage("/markupPDF"));
            }
        }

        // stateWasSaved needs both the document key and the file key. A bundle saved before any
        // load finished lacks them and falls back to copying the file again.
        if (!stateWasSaved(savedInstanceState)) {
            loadFromLoader();
        } else {
            loadFromSavedInstance(savedInstanceState);
        }
        // Opens the thumbnail drawer on launch; the fade-out listener closes it once loading is
        // done. A restored false flag keeps it closed.
        if (mIsInInitialDrawerInteraction) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }

        // Registers the PDF-done receiver, reattaches this activity to fragments the fragment
        // manager restored, and marks the next onResume as the first one after creation.
        registerReceivers();
        reconnectFragmentListeners();
        mJustAfterCreate = true;
    }

    public String getSummaryPageString(boolean value) {
        return value ? "summary_page" : "no_summary_page";
    }

    @Override
    public void onDestroy() {
        recycleFullSizeBitmapPool();
        super.onDestroy();
        unregisterReceivers();

        //we reset all of these views as we are concerned about memory leaks
        mPdfView = null;
        mStackControl = null;
        mPopupView = null;
        mToolControls = null;
        mLoadingView = null;
        mSaveView = null;
        mContainer = null;
        mTrialCroutonView = null;
        mReadModeView = null;

        System.gc();
    }

    public final void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PDF_DONE_ACTION);
        this.registerReceiver(mArchiveTaskCompletedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        mIsReceiversRegistered = true;
    }

    public final void unregisterReceivers() {
        if (mIsReceiversRegistered) {
            unregisterReceiver(mArchiveTaskCompletedReceiver);
        }
    }

    public final void showWrongProcArchError() {
        Toast.makeText(this, R.string.wrong_proc_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reconnect all existing fragments to our listener. This is needed on things
     * like rotation
     */
    public final void reconnectFragmentListeners() {
        // Unlike the two dialogs, the options fragment also gets the current trial manager and
        // feature activator back.
        PDFAccessOptionsFragment optionsFragment = (PDFAccessOptionsFragment) getSupportFragmentManager().findFragmentByTag(PDF_OPTIONS_DIALOG_TAG);
        if (optionsFragment != null) {
            optionsFragment.setTrialManager(mTrialManager);
            optionsFragment.setFeatureActivator(mFeatureActivator);
            optionsFragment.setListener(this);
        }

        ListenerDialogFragment fragment = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(SAVE_DISCARD_DIALOG_TAG);
        if (fragment != null) {
            fragment.setListener(this);
        }

        fragment = (PDFAccessGrantedDialogFragment) getSupportFragmentManager().findFragmentByTag(PDF_GRANTED_DIALOG_TAG);
        if (fragment != null) {
            fragment.setListener(this);
        }
    }

    /**
     * First finishes or drops any in-progress drawing and the active node. Then it erases the
     * document's markup with one composite operation pushed on the undo stack, so the clear can be
     * undone and a later discard unapplies it.
     */
    public final void clearPDFAnnotations() {
        if (mPdfView != null && mPdfView.getState() != null) {

            mPdfView.getState().removeActiveNode();
            if (mPdfView.getDrawingView().getCurrentlyDrawingView() != null) {
                mPdfView.getDrawingView().getCurrentlyDrawingView().finish();
            }
            mPdfView.getDrawingView().removeCurrentDrawingViewImmediately();

            SkitchCompositeOperation operation = new SkitchEraseMultiPageMarkupOperation(mPdfView.getMultipageDocument());
            operation.apply();
            mPdfView.getState().addOperationToUndoStack(operation);
        }
    }

    /**
     * Caches the edit, include-summary and erase items for later visibility changes. While text is
     * edited full screen, the summary and erase items start hidden.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.markup_pdf_menu, menu);
        mEditItem = menu.findItem(R.id.edit_text);
        mIncludeSummaryMenuItem = menu.findItem(R.id.include_summary_menu_item);
        mEraseMarkup = menu.findItem(R.id.markup_pdf_clear);
        if (mPdfView.getState().isEditingTextFullScreen()) {
            mIncludeSummaryMenuItem.setVisible(false);
            mEraseMarkup.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after each invalidateOptionsMenu, which rebuilds the menu through onCreateOptionsMenu
     * first. Outside edit mode, menu.clear removes every item. The summary item's state is then
     * recomputed, and a showing intro disables erase and summary.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setEditTextVisiblilty(mPdfView.getState());
        if (mIsEditing) {
            setOptionsMenuShowing();
        } else {
            setOptionsMenuHidden(menu);
        }

        updateViewStateOfIncludeSummaryCheckboxMenuItem();

        if (mShowingPDFIntro) {
            disableMenuItems();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Compared by reference with the cached item, so it only matches while the menu created in
        // onCreateOptionsMenu is in use.
        if (item == mEditItem) {
            mPdfView.startEditingCurrentNode();
        } else if (item.getItemId() == R.id.markup_pdf_clear) {
            if (mToolControls != null) {
                mToolControls.dismissAllControls();
            }
            trackOrReport(new TrackerEvent("document", "doc_change", "clear_markup"));
            if (mPdfView != null && mPdfView.getMultipageDocument() != null && mPdfView.getState() != null && mPdfView.getDrawingView() != null) {
                clearPDFAnnotations();
            }
        } else if (item.getItemId() == R.id.include_summary_menu_item) {
            if (mCurStateOfIncludeSummary == null) {
                mCurStateOfIncludeSummary = false;
            }
            // The stored choice becomes the opposite of the current check state, so a checked item
            // gives false for both the field and the item. The stored value then overrides the
            // determiner on later refreshes.
            mCurStateOfIncludeSummary = !mIncludeSummaryMenuItem.isChecked();
            mIncludeSummaryMenuItem.setChecked(!mIncludeSummaryMenuItem.isChecked());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //swallow the menu key while text is edited full screen
        if (keyCode == KeyEvent.KEYCODE_MENU && mPdfView.getState().isEditingTextFullScreen()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The current tool and color are written into the view state before it is serialized.
     * Document, file, view state, scroll percent and URI are saved only once resources with a
     * document exist; without them a restore uses the copy loader.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        float pdfScrolledPercent = mPdfView.getPDFScrolledPercent();
        SkitchViewState viewState = mPdfView.getState();
        if (viewState != null) {
            viewState.saveCurrentTool();
            viewState.saveCurrentColor();
        }

        if (mResources != null && mResources.getDocument() != null) {
            outState.putSerializable(MULTIPAGE_DOCUMENT_KEY, mResources.getDocument());
            outState.putSerializable(PDF_FILE_KEY, mResources.getPdfFile());
            //add states
            outState.putSerializable(VIEW_STATE_KEY, viewState);
            outState.putFloat(PDF_SCROLL_PAGE_KEY, pdfScrolledPercent);
            outState.putParcelable(ORIGINAL_PDF_KEY, mResources.getOriginalUri());
        }

        outState.putBoolean(EDITING_PDF_KEY, mIsEditing);
        outState.putBoolean(SHOWING_PDF_INTRO, isIntroDialogShowing());
        outState.putBoolean(SHOWING_PDF_PAN_ZOOM, isPanZoomDialogShowing());
        if (mCurStateOfIncludeSummary != null) {
            outState.putBoolean(INCLUDE_SUMMARY_CHECKED, mCurStateOfIncludeSummary);
        }
        // An empty title is not saved, and a restore then sets mTitle to an empty string.
        if (mTitle != null && !mTitle.isEmpty()) {
            outState.putString(PDF_TITLE, mTitle);
        }
        outState.putInt(PDF_READ_EDIT_COUNT, mReadEditSwaps);
        outState.putBoolean(ANIMATE_DRAWER_CLOSED_AFTER_LOAD, mIsInInitialDrawerInteraction);
    }

    /**
     * Rebuilds PDFResources with only the document, file and URI, then lets the rotation loader
     * produce the full resources asynchronously while the restored view state is reattached. Any
     * failure, including a missing view state, is rethrown as a RuntimeException.
     */
    public final void loadFromSavedInstance(Bundle savedInstanceState) {
        try {
            mResources = new PDFResources();
            SkitchMultipageDomDocument doc = (SkitchMultipageDomDocument) savedInstanceState.getSerializable(MULTIPAGE_DOCUMENT_KEY);

            File pdfFile = (File) savedInstanceState.getSerializable(PDF_FILE_KEY);
            Uri originalPdf = savedInstanceState.getParcelable(ORIGINAL_PDF_KEY);

            mResources.setDocument(doc);
            mResources.setPdfFile(pdfFile);
            mResources.setOriginalUri(originalPdf);
            //this behavior will cause a rotation of the PDF
            //can happen for example when we shared from another app in portrait mode
            //save, flip to landscape and continue the activity
            mRotationLoaderTimer.start();
            // initLoader reuses an existing loader with this id, and forceLoad starts the work.
            // onCreateLoader reads mResources, so mResources has to be set above first.
            getSupportLoaderManager().initLoader(ROTATION_LOADER, null, this).forceLoad();

            SkitchPDFViewState viewState = (SkitchPDFViewState) savedInstanceState.getSerializable(VIEW_STATE_KEY);
            //we reset the observer in case there were some hidden
            //listeners attached to it
            viewState.deleteObservers();
            // Reinitializes the deserialized state against this activity. A stamp loader missing
            // after deserialization is replaced with this activity's one.
            viewState.setupFromContext(this);
            if (viewState.getStampPackLoader() == null) {
                viewState.setStampPackLoader(mStampPackLoader);
            }
            distributeSkitchViewState(viewState);

            // The scroll position is stored as a percentage of the document rather than as a page,
            // and the view applies it once it loads.
            float percentPage = savedInstanceState.getFloat(PDF_SCROLL_PAGE_KEY);
            mPdfView.scrollToPercentOnLoad(percentPage);

            mIsEditing = savedInstanceState.getBoolean(EDITING_PDF_KEY);
            // Re-entering edit mode also reruns authorization, so the options fragment may appear
            // instead.
            if (mIsEditing) {
                setToEditingMode();
            }

            mShowingPDFIntro = savedInstanceState.getBoolean(SHOWING_PDF_INTRO, false);
            mShowingPDFMarkup = savedInstanceState.getBoolean(SHOWING_PDF_PAN_ZOOM, false);

            if (savedInstanceState.containsKey(PDF_TITLE)) {
                mTitle = savedInstanceState.getString(PDF_TITLE);
            } else {
                mTitle = "";
            }

            if (savedInstanceState.containsKey(INCLUDE_SUMMARY_CHECKED)) {
                mCurStateOfIncludeSummary = savedInstanceState.getBoolean(INCLUDE_SUMMARY_CHECKED);
            }

            mReadEditSwaps = savedInstanceState.getInt(PDF_READ_EDIT_COUNT, 0);

            // Defaults to true, so an old bundle without the key opens the drawer again.
            mIsInInitialDrawerInteraction = savedInstanceState.getBoolean(ANIMATE_DRAWER_CLOSED_AFTER_LOAD, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Times copying the intent's data URI into a temp file. onLoadFinished stops the timer and
     * trackLoadTime reports it.
     */
    public final void loadFromLoader() {
        mCopyLoaderTimer.start();
        getSupportLoaderManager().initLoader(FILE_COPY_LOADER, null, this).forceLoad();
    }

    public final boolean stateWasSaved(Bundle savedInstanceState) {
        return savedInstanceState != null && savedInstanceState.containsKey(MULTIPAGE_DOCUMENT_KEY) && savedInstanceState.containsKey(PDF_FILE_KEY);
    }

    /**
     * The rotation loader is built from mResources, which loadFromSavedInstance fills first. Any
     * other id yields null.
     */
    @Override
    public Loader<PDFResources> onCreateLoader(int id, Bundle bundle) {
        if (id == FILE_COPY_LOADER) {
            return new TempFileLoader(this, getIntent().getData());
        } else if (id == ROTATION_LOADER) {
            return new PDFRotationLoader(this, mResources.getDocument(), mResources.getPdfFile(), null, null, mResources.getOriginalUri());
        }
        return null;
    }

    /**
     * Both loaders end here. Tool controls are reset to read-only and hidden. On success the
     * resources go into the views, the load time is tracked, the loader is destroyed, first-time
     * dialogs are shown and the summary item is refreshed. A null result closes the activity after
     * a toast, which names a bad password only for the copy loader.
     */
    @Override
    public void onLoadFinished(Loader<PDFResources> pdfResourcesLoader, PDFResources pdfResources) {
        //we do nothing if the loader is null
        if (pdfResourcesLoader == null) return;
        boolean isCopyLoader = (pdfResourcesLoader.getId() == FILE_COPY_LOADER);
        boolean isRotationLoader = (pdfResourcesLoader.getId() == ROTATION_LOADER);
        if (isCopyLoader) {
            mCopyLoaderTimer.stop();
        } else if (isRotationLoader) {
            mRotationLoaderTimer.stop();
        }

        //default the control to read only mode
        mToolControls.setToReadOnlyMode();

        mToolControls.hide();
        if (pdfResources != null) {
            try {
                // The fade of the loading overlay is posted before the resources are set. An
                // exception while setting them only shows a toast and leaves the activity open.
                hideLoadingPDFView();
                //this opens the PDF on the main thread
                setPDFResources(pdfResources);
                trackLoadTime(pdfResources.getDocument(), pdfResourcesLoader.getId());
                //clean up to prevent memory leaks
                getSupportLoaderManager().destroyLoader(pdfResourcesLoader.getId());
                //we give FTUE for PDFs if they are not read only
                if ((isPDFFirstTimeReadMode() || mShowingPDFIntro) && !mIsReadOnly) {
                    // The intro shows on the first read ever, or again when it was up before
                    // recreation, but never for a read-only PDF. showPDFFirstTimeReadMode clears
                    // the preference.
                    showPDFFirstTimeReadMode();
                }
                if (mShowingPDFMarkup) {
                    showPDFFirstTimeMarkup();
                }
                updateViewStateOfIncludeSummaryCheckboxMenuItem();

            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        } else {
            if (isCopyLoader) {
                TempFileLoader fileLoader = (TempFileLoader) pdfResourcesLoader;
                if (fileLoader.isHasBadPassword()) {
                    showPasswordError();
                } else {
                    //general error
                    showError();
                }
            } else {
                showError();
            }
            // When a fresh load fails, mResources is still null, so finish skips the temp-file
            // delete. A failed rotation load deletes the restored temp file.
            finish();
        }
    }

    /**
     * 48 dp is converted with the display density, for example to 96 px at density 2.0, and used
     * as the undo control's top padding.
     */
    public final void showTrialCrouton() {
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, UNDO_STACK_CONTROL_PADDING_TOP, getResources().getDisplayMetrics());
        mStackControl.setPadding(0, (int) padding, 0, 0);
        mTrialCroutonView.setVisibility(View.VISIBLE);
    }

    public final void hideTrailCrouton() {
        mStackControl.setPadding(0, 0, 0, 0);
        mTrialCroutonView.setVisibility(View.INVISIBLE);
    }

    public final void hideLoadingPDFView() {
        //we post a runnable on the view so we can kick off an animation
        mLoadingView.postDelayed(mAnimateHideLoadingRunnable, 100L);
    }

    public final void showPasswordError() {
        Toast.makeText(this, R.string.password_pdf_error, Toast.LENGTH_SHORT).show();
    }


    public void showError() {
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }


    /**
     * A read-only PDF goes straight to read-only mode without a title. A writable one gets its
     * title, then either returns to edit mode after recreation or enables the read-mode bar's edit
     * entry, unless the intent action forbids it.
     */
    public void setPDFResources(PDFResources pdfResources) throws Exception {
        mResources = pdfResources;
        mPdfView.setPDFProducer(pdfResources.getFullSizeProducer());
        mPdfView.setMultipageDocument(pdfResources.getDocument());

        mThumbnailView.setPdfProducer(pdfResources.getThumbnailProducer());
        // Page indices that carry annotations mark the matching thumbnails in the drawer.
        List<Integer> annotatedPageList = mPdfView.getPagesWithAnnotations();
        mThumbnailView.setAnnotatedPageList(annotatedPageList);
        mThumbnailView.setMultipageDoc(pdfResources.getDocument());
        if (pdfResources.isReadOnly()) {
            setModeToReadOnly();
        } else {
            setPDFTitle(pdfResources);
            if (mIsEditing) {
                setModeToReadWrite();
                setToEditingMode();
            } else if (!isDirectAnnotationMode() && !isViewWithoutAnnotation()) {
                mReadModeView.setWriteable();
            }
        }
    }

    /**
     * Shows the save view and hides the read-mode bar; mSaveView may be null when the action bar
     * layout has no save view.
     */
    public final void setModeToReadWrite() {
        mIsReadOnly = false;
        if (mSaveView != null) {
            mSaveView.setVisibility(View.VISIBLE);
        }
        mReadModeView.setVisibility(View.INVISIBLE);
    }

    public final void setModeToReadOnly() {
        //show a toast telling the user that they can not write this PDF
        Toast.makeText(getApplicationContext(), getString(R.string.this_pdf_is_read_only), Toast.LENGTH_LONG).show();

        //now we will swap the save button and the arrow for the read only mode
        mIsReadOnly = true;
        if (mToolControls != null) {
            mToolControls.setToReadOnlyMode();
        }

        if (mSaveView != null) {
            if (mWasActivityCreatedInLandscape) {
                mSaveView.setVisibility(View.INVISIBLE);
            } else {
                mSaveView.setVisibility(View.GONE);
            }
        }
        if (mReadModeView != null) {
            mReadModeView.setNotWritable();
        }
    }

    /**
     * Expects a non-null title from the resources, since isEmpty is called on it directly.
     */
    public final void setPDFTitle(PDFResources pdfResources) {
        //set the title for the PDF so it can be visually differentiated with other PDFs
        if (!pdfResources.getTitle().isEmpty()) {
            mTitle = pdfResources.getTitle();
        }

        // A null or empty mTitle leaves the bar's title unchanged.
        if (mTitle != null && !mTitle.isEmpty()) {
            mReadModeView.setTitle(mTitle);
        }
    }

    @Override
    public void onLoaderReset(Loader<PDFResources> pdfResourcesLoader) {

    }

    @Override
    public void pageWasClicked(int pageIndex) {
        // A thumbnail tap moves the main view to the same page index.
        mPdfView.goToPage(pageIndex);
    }

    /**
     * Runs for every change the shared view state notifies. Each call rebuilds the menu. Entering
     * full-screen text editing hides the edit, summary and erase items and the tools, and stops
     * scrolling; leaving it restores them through stopEditingText. Thumbnail annotation marks are
     * refreshed on every change.
     */
    @Override
    public void update(Observable observable, Object data) {
        SkitchViewState state = (SkitchViewState) observable;
        invalidateOptionsMenu();

        if (data instanceof EditingChangedEvent) {
            if (((EditingChangedEvent) data).isEditingFullScreen) {
                mEditItem.setVisible(false);
                mToolControls.hide();
                mIncludeSummaryMenuItem.setVisible(false);
                mEraseMarkup.setVisible(false);
                //turn off scrolling
                mPdfView.setScrollingEnabled(false);
            } else {
                //turn on scrolling
                mPdfView.setScrollingEnabled(true);
                stopEditingText();
            }
        }
        // Updates the thumbnails with new state
        if (mPdfView != null) {
            List<Integer> annotatedPageList = mPdfView.getPagesWithAnnotations();
            mThumbnailView.setAnnotatedPageList(annotatedPageList);
        }
    }

    /**
     * Restores what full-screen text editing hid and refreshes the title from mResources. It is
     * also called from the save button while text is being edited.
     */
    public final void stopEditingText() {
        setPDFTitle(mResources);
        mEditItem.setVisible(true);
        mToolControls.show();
        mToolControls.enable();
        mIncludeSummaryMenuItem.setVisible(true);
        mEraseMarkup.setVisible(true);
    }

    @Override
    public void userTappedOnNode(SkitchDomNode skitchDomNode, MotionEvent motionEvent) {
        // Tracks a selection only when a node was hit; taps on empty canvas are not tracked.
        if (skitchDomNode != null) {
            trackOrReport(new TrackerEvent("canvas", "object_interact", "selection"));
        }
    }

    @Override
    public void userPressedDownOnNode(SkitchDomNode skitchDomNode, MotionEvent motionEvent) {
        // Any press on the canvas collapses the open tool menus.
        if (mToolControls != null) {
            mToolControls.dismissAllControls();
        }
    }

    @Override
    public void onScroll(MotionEvent firstEvent, MotionEvent secondEvent, float distanceX,
                         float distanceY, SkitchDomNode domNode) {
        // ignore
    }

    /**
     * The first resume after creation only handles direct annotation, by entering edit mode after
     * 50 ms. A later resume with a premium account hides the options fragment and the trial
     * banner, then either re-enters editing for direct annotation or makes the bar writable. Every
     * resume also refreshes user and premium info on a background thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        //ensure that this is never in the writable mode
        if (isDirectAnnotationMode() || isViewWithoutAnnotation()) {
            mReadModeView.setNotWritable();
        }
        if (mJustAfterCreate) {
            mJustAfterCreate = false;
            if (isDirectAnnotationMode()) {
                setToEditingMode(50L);
            }
        } else {
            if (mAccountInfo != null && mAccountInfo.isUserPremiumOrBetter()) {
                hideOptionsFragment();
                hideTrailCrouton();
                // This path dereferences mResources, so it expects a load to have completed before
                // the activity was paused.
                if (!mResources.isReadOnly() && !mIsEditing && isDirectAnnotationMode()) {
                    setToEditingMode(50L);
                } else if (!mResources.isReadOnly() && !isViewWithoutAnnotation()) {
                    mReadModeView.setWriteable();
                }
            }
        }
        // The refresh uses the default account, not the one from the intent, and a failure is only
        // logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    SyncService.refreshUserAndPremiumInfo(EvernoteService.getSession(getApplicationContext(), Global.accountManager().getAccount().info()));
                } catch (Exception e) {
                    Log.e(TAG, "failed to write preferences from user: " + e.getMessage());
                }
            }
        }.start();
    }

    public final boolean isDirectAnnotationMode() {
        return ANNOTATE_PDF_ACTION.equals(getIntent().getAction());
    }

    public final boolean isViewWithoutAnnotation() {
        return VIEW_PDF_WITHOUT_ANNOTATE_ACTION.equals(getIntent().getAction());
    }

    /**
     * Both preferences default to true, so each first-time flag counts as set until the matching
     * show method writes false.
     */
    public final boolean isPDFFirstTimeReadMode() {
        return mEvernotePrefs.getBoolean("pdf_first_time_read_mode", true);
    }

    public final boolean isPDFFirstTimeMarkup() {
        return mEvernotePrefs.getBoolean("pdf_first_time_markup", true);
    }

    public final void setPDFFirstTimeReadMode(boolean isFirstTime) {
        mEvernotePrefs.edit().putBoolean("pdf_first_time_read_mode", isFirstTime).apply();
    }

    public final void setPDFFirstTimeMarkup(boolean isFirstTime) {
        mEvernotePrefs.edit().putBoolean("pdf_first_time_markup", isFirstTime).apply();
    }

    /**
     * The preference is cleared before the action check, so under the direct-annotation or
     * view-only actions the intro is never shown but still counts as seen. A showing pan-zoom tip
     * is dismissed first, so only one tip is visible at a time.
     */
    public final void showPDFFirstTimeReadMode() {
        setPDFFirstTimeReadMode(false);
        if (!isDirectAnnotationMode() && !isViewWithoutAnnotation()) {
            mShowingPDFIntro = true;
            if (isPanZoomDialogShowing()) {
                mPanZoomDialog.dismiss();
            }
            if (!isIntroDialogShowing()) {
                mIntroDialog = new IntroFTUEDialog(this);
                // Cancelling a dialog also dismisses it, so a back press fires both listeners and
                // tracks both the back and the tap event.
                mIntroDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mShowingPDFIntro = false;
                        trackOrReport(new TrackerEvent("markup", GA_EDUCATE_MARKUP, GA_DISMISS_BACK, 0L));
                    }
                });
                mIntroDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mShowingPDFIntro = false;
                        trackOrReport(new TrackerEvent("markup", GA_EDUCATE_MARKUP, GA_DISMISS_TAP, 0L));
                    }
                });
                mIntroDialog.show();
            }
        }
    }

    /**
     * Unlike the intro, this has no intent-action check. It always clears the preference and sets
     * the flag, dismisses a showing intro, and creates the dialog only when none is showing.
     */
    public final void showPDFFirstTimeMarkup() {
        setPDFFirstTimeMarkup(false);
        mShowingPDFMarkup = true;
        if (isIntroDialogShowing()) {
            mIntroDialog.dismiss();
        }
        if (!isPanZoomDialogShowing()) {
            mPanZoomDialog = new PanZoomFTUEDialog(this);
            mPanZoomDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    mShowingPDFMarkup = false;
                    trackOrReport(new TrackerEvent("markup", GA_EDUCATE_PAN_ZOOM, GA_DISMISS_BACK, 0L));
                }
            });
            mPanZoomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    mShowingPDFMarkup = false;
                    trackOrReport(new TrackerEvent("markup", GA_EDUCATE_PAN_ZOOM, GA_DISMISS_TAP, 0L));
                }
            });
            mPanZoomDialog.show();
        }
    }

    public final boolean isIntroDialogShowing() {
        return (mIntroDialog != null && mIntroDialog.isShowing());
    }

    public final boolean isPanZoomDialogShowing() {
        return (mPanZoomDialog != null && mPanZoomDialog.isShowing());
    }

    /**
     * Commits pending work when the activity pauses. Full-screen text gets its operations applied;
     * otherwise the current action is finished now. The translation optimization and the open tool
     * menus are then turned off.
     */
    @Override
    public void onPause() {
        super.onPause();
        SkitchViewState state = mPdfView.getState();
        if (state.hasActiveNode()) {
            //this applies any operations to the PDF
            state.removeActiveNode();
        }
        if (state.isEditingTextFullScreen()) {
            mPdfView.getDrawingView().applyOperationForActions();
        } else {
            mPdfView.finishActionNow();
        }
        mPdfView.setOptimizeForTranslation(false);
        mToolControls.dismissAllControls();
    }

    /**
     * Reverses setToEditingMode without touching the undo stack. The pending action is finished,
     * menus and the active node are dropped, the save view is hidden, the pan tool is selected
     * while the previous tool is remembered, the undo control is hidden and the swap count is
     * incremented. In direct annotation mode the read-mode bar stays hidden.
     */
    public final void endEditingMode() {
        trackOrReport(new TrackerPage("pdf_read"));
        mPdfView.finishActionNow();
        mToolControls.dismissAllControls();
        mPdfView.getState().removeActiveNode();
        hideTrailCrouton();
        mIsEditing = false;
        if (!isDirectAnnotationMode()) {
            mReadModeView.setVisibility(View.VISIBLE);
            mReadModeView.setWriteable();
        }
        if (mSaveView != null) {
            mSaveView.setVisibility(View.INVISIBLE);
        }
        mToolControls.setToReadOnlyMode();
        mToolControls.hide();
        invalidateOptionsMenu();
        mPdfView.setReadOnly(true);
        mPdfView.getState().setCurrentToolAndSavePreviouslySelected(SkitchToolType.PAN);
        mStackControl.setVisibility(View.GONE);
        mReadEditSwaps++;
    }

    /**
     * The save-or-discard dialog is dismissed before saving; savePDF then leaves edit mode itself.
     */
    @Override
    public void onSaveWasClicked() {
        hideDiscardDialog();
        savePDF();
    }

    @Override
    public void onDiscardWasClicked() {
        // Edit mode is left first, then every recorded operation is unapplied, and direct
        // annotation returns to the caller.
        endEditingMode();
        hideDiscardDialog();
        discardChanges();
        backToCallerIfDirectAnnotationMode();
    }

    /**
     * A null task or a FINISHED status counts as not building.
     */
    public final boolean isBuildingPdf() {
        return mRichPDFTask != null && (mRichPDFTask.getStatus() == AsyncTask.Status.RUNNING || mRichPDFTask.getStatus() == AsyncTask.Status.PENDING);
    }

    /**
     * Pops and unapplies the newest operation first, so changes roll back in reverse order; a draw
     * followed by an erase becomes an un-erase and then an un-draw. The redo stack is cleared too,
     * so nothing can be redone.
     */
    public final void discardChanges() {
        //remove all the history for the SkitchView
        trackOrReport(new TrackerEvent("send", "option_selected", "discard_button"));
        SkitchViewState viewState = mPdfView.getState();
        Stack<SkitchOperation> undoStack = viewState.getUndoStack();
        while (!undoStack.isEmpty()) {
            undoStack.pop().unapply();
        }
        undoStack.clear();
        viewState.getRedoStack().clear();
    }

    /**
     * Order of checks: a fragment back stack entry, such as the options fragment, is popped first.
     * In edit mode, unsaved work (a non-empty undo stack or a pen stroke still drying) brings up
     * the save-or-discard dialog. Edit mode without changes simply ends, returning to the caller
     * for direct annotation. Otherwise normal back navigation runs.
     */
    @Override
    public void onBackPressed() {
        trackOrReport(new TrackerEvent("send", "option_selected", "back_button"));
        WetPenView wetPenView = WetPenViewFactory.getInstance().getPenView();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            trackOrReport(new TrackerEvent("send", "back_button", "navigation"));
            super.onBackPressed();
        } else if (((mPdfView.getState() != null && !mPdfView.getState().getUndoStack().isEmpty()) || (wetPenView != null && wetPenView.isDrying())) && mIsEditing) {
            trackOrReport(new TrackerEvent("send", "back_button", "show_dialog"));
            showDiscardDialog();
        } else if (mIsEditing) {
            trackOrReport(new TrackerEvent("send", "back_button", "exit_edit_mode"));
            // Only the redo stack can hold entries here, because a non-empty undo stack took the
            // dialog branch. Both stacks are cleared without unapplying anything.
            discardBackStack();
            //endeditingmode will handle the analytics
            endEditingMode();
            backToCallerIfDirectAnnotationMode();
        } else {
            trackOrReport(new TrackerEvent("send", "back_button", "navigation"));
            super.onBackPressed();
        }

    }

    /**
     * Reuses a dialog the fragment manager restored under the tag, and resets its listener before
     * showing it.
     */
    public final void showDiscardDialog() {
        SaveDiscardDialog dialog = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(SAVE_DISCARD_DIALOG_TAG);
        if (dialog == null) {
            dialog = new SaveDiscardDialog();
        }
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), SAVE_DISCARD_DIALOG_TAG);
    }

    /**
     * dismissAllowingStateLoss lets this run from the broadcast receiver even after the instance
     * state has been saved.
     */
    public void hideDiscardDialog() {
        SaveDiscardDialog fragment = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag(SAVE_DISCARD_DIALOG_TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * True only when the view, its state and the state's tracker are all non-null; every
     * trackOrReport call checks this first.
     */
    public final boolean isTrackerAvailable() {
        return mPdfView != null && mPdfView.getState() != null && mPdfView.getState().getMarkupTracker() != null;
    }

    /**
     * Called while the intro is showing so erase and summary cannot be used behind it; either item
     * may still be null before the menu exists.
     */
    public final void disableMenuItems() {
        if (mEraseMarkup != null) {
            mEraseMarkup.setEnabled(false);
        }
        if (mIncludeSummaryMenuItem != null) {
            mIncludeSummaryMenuItem.setEnabled(false);
        }
    }

    /**
     * There is a case in which the tracker may not be available,
     * so we report these cases back to our crash reporting
     */
    public final void reportTrackerUnAvailable(Object trackingItem) {
        if (!isTrackerAvailable()) {
            // The message names the first null link in the view, state and tracker chain, followed
            // by the item's toString.
            StringBuilder report = new StringBuilder("Reporting tracker unavailable for event. ");
            if (mPdfView == null) {
                report = new StringBuilder("PDF view was null when attempting to report event. ");
            } else if (mPdfView.getState() == null) {
                report = new StringBuilder("PDF view had null state when attempting to report event. ");
            } else if (mPdfView.getState().getMarkupTracker() == null) {
                report = new StringBuilder("PDF State had null tracker when attempting to report event. ");
            }
            report.append(trackingItem.toString());
            SystemUtils.reportException(new Exception(report.toString()));
        }
    }

    /**
     * Callers check isTrackerAvailable first; otherwise a null view or state throws here.
     */
    public final MarkupTracker getTracker() throws NullPointerException {
        return mPdfView.getState().getMarkupTracker();
    }

    /**
     * The three overloads route page views, events and timings to the matching tracker call, or to
     * crash reporting when any link in the tracker chain is null.
     */
    public final void trackOrReport(TrackerPage trackerPage) {
        if (isTrackerAvailable()) {
            getTracker().trackPageView(trackerPage);
        } else {
            reportTrackerUnAvailable(trackerPage);
        }
    }

    public void trackOrReport(TrackerEvent trackerEvent) {
        if (isTrackerAvailable()) {
            getTracker().trackEvent(trackerEvent);
        } else {
            reportTrackerUnAvailable(trackerEvent);
        }
    }

    public void trackOrReport(TrackerTiming trackerTiming) {
        if (isTrackerAvailable()) {
            getTracker().trackTiming(trackerTiming);
        } else {
            reportTrackerUnAvailable(trackerTiming);
        }
    }

    /**
     * The category depends on whether the loaded document already has annotations. The action and
     * duration come from the loader id: loader 2 gives rotation with the rotation timer. Any other
     * id tracks nothing.
     */
    public final void trackLoadTime(SkitchMultipageDomDocument domDocument, int loaderId) {
        AnnotationsCount aCount = new AnnotationsCounter().getAnnotationsCount(domDocument);
        String category = "standard_pdf";
        if (aCount.hasAnnotations()) {
            category = "rich_pdf";
        }
        long duration = 0l;
        String action = null;
        if (loaderId == FILE_COPY_LOADER) {
            action = "copy";
            duration = mCopyLoaderTimer.getDuration();
        } else if (loaderId == ROTATION_LOADER) {
            action = "rotation";
            duration = mRotationLoaderTimer.getDuration();
        }

        if (action != null) {
            trackOrReport(new TrackerTiming("load_pdf", duration, action, category));
        }
    }

    /**
     * An annotated document tracks the annotation count as the value; otherwise a not_annotated
     * event without a value is sent.
     */
    public final void trackAnnotations(AnnotationsCount aCount) {
        TrackerEvent trackerEvent = null;
        if (aCount.hasAnnotations()) {
            trackerEvent = new TrackerEvent("pdf", "pdf_exited", "annotated", aCount.getAnnotationsCount());
        } else {
            trackerEvent = new TrackerEvent("pdf", "pdf_exited", "not_annotated");
        }
        trackOrReport(trackerEvent);
    }

    public final void discardBackStack() {
        SkitchViewState viewState = mPdfView.getState();
        viewState.getUndoStack().clear();
        viewState.getRedoStack().clear();
    }

    /**
     * After 50 ms, onTitleClicked runs onBackPressed. By then edit mode has ended, so back takes
     * the plain navigation branch unless a fragment is on the back stack.
     */
    public final void backToCallerIfDirectAnnotationMode() {
        if (isDirectAnnotationMode()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTitleClicked();
                }
            }, 50);
        }
    }

    /**
     * Counting annotations only feeds analytics, and its failures are swallowed. The task gets the
     * original URI, the temp file, the current document, the summary checkbox state and the user
     * name. The activity drops to read mode at once, and the receiver above handles the PDF-done
     * broadcast. The options menu has to exist, because the summary item is read here.
     */
    public final void savePDF() {
        if (mResources == null) {
            return;
        }
        trackOrReport(new TrackerEvent("send", "option_selected", "save_markup_button"));
        try {
            if (mResources.getDocument() != null) {
                AnnotationsCounter annotationsCounter = new AnnotationsCounter();
                AnnotationsCount count = annotationsCounter.getAnnotationsCount(mResources.getDocument());
                trackAnnotations(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRichPDFTask = new CreateRichPDFTask(this, mResources.getOriginalUri(), mResources.getPdfFile(), mPdfView.getMultipageDocument(), mIncludeSummaryMenuItem.isChecked(), getUsername());
        mRichPDFTask.execute();
        endEditingMode();
        backToCallerIfDirectAnnotationMode();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // While the drawer is open the view is optimized for translation and tool menus are
        // closed; full-screen text editing is ended as well.
        mPdfView.setOptimizeForTranslation(true);
        mToolControls.dismissAllControls();
        if (mPdfView.isEditingTextFullScreen()) {
            //stop editing of text
            mPdfView.finishActionNow();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Closing the drawer turns the translation optimization back off, matching onPause.
        mPdfView.setOptimizeForTranslation(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onEditClicked() {
        setToEditingMode();
    }

    /**
     * Cancels a running save task first, where cancel(true) may interrupt its thread, and then
     * checks authorization. Without authorization the options fragment is shown, and a paywall
     * event is tracked when a nonzero offline trial has ended. With it, non-premium users see the
     * trial banner, and the view, save view, tools and undo control switch to editing with the
     * previously chosen tool.
     */
    public void setToEditingMode() {
        trackOrReport(new TrackerPage("pdf_markup"));
        trackOrReport(new TrackerEvent("canvas", "canvas_button", "markup_mode"));

        if (isBuildingPdf()) {
            if (mRichPDFTask != null) {
                mRichPDFTask.cancel(true);
            }
        }
        if (!mFeatureAuthorizor.hasAuthorizationToFeature(AuthorizedFeature.PDF)) {
            if (mPdfFreeTrialTime != 0 && mTrialManager.hasTrialEnded(AuthorizedFeature.PDF)) { //offline trial expired
                if (isTrackerAvailable()) {
                    mAppHelper.getTrackingHelper().trackEvent("paywall-enforced", "paywall_type", "offline_notebooks", 0L);
                }
            }
            //show options for user to consider
            showOptionsDialog();
        } else {
            // Assumes account info is present once the feature is authorized.
            if (!mAccountInfo.isUserPremiumOrBetter()) {
                showTrialCrouton();
            }
            mIsEditing = true;
            mPdfView.setReadOnly(false);
            mReadModeView.setVisibility(View.INVISIBLE);
            if (mSaveView != null) {
                mSaveView.setVisibility(View.VISIBLE);
            }
            mToolControls.exitReadOnlyMode();
            mToolControls.show();
            invalidateOptionsMenu();
            mPdfView.setReadOnly(false);
            mPdfView.getState().setCurrentToolToPreviouslySelectedTool();
            mStackControl.setVisibility(View.VISIBLE);
            if (isPDFFirstTimeMarkup() || mShowingPDFMarkup) {
                Logger.v("not showing FTUE for write mode currently because design has changed");
            }
        }
    }

    /**
     * Posts setToEditingMode to the handler after the given delay, such as 50 ms from onResume, so
     * the switch runs after the current lifecycle callback returns.
     */
    public final void setToEditingMode(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setToEditingMode();
            }
        }, delay);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the user clicks the actionbar TextView
     */
    @Override
    public void onTitleClicked() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save) {
            // if the save button is pressed we will either return the view to exit text editing or save the PDF
            if (mPdfView.getState().isEditingTextFullScreen()) {
                //give persistence to strings before we stop editing
                mPdfView.getDrawingView().applyOperationForActions();
                stopEditingText();
            } else {
                hideOptionsFragment();
                savePDF();
            }
        }
    }

    /**
     * Returns whether a saving dialog existed; the foreground timer stops only in that case.
     */
    public boolean hideSavingDialog() {
        SavingPDFDialogFragment fragment = (SavingPDFDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(PDF_SAVING_DIALOG_TAG);
        if (fragment == null) {
            return false;
        }
        fragment.dismissAllowingStateLoss();
        mForegroundTimer.stop();
        return true;
    }

    @Override
    public void finish() {
        //if the rich PDF is building when we exit, we show a
        //dialog that informs the user that work is being saved
        trackOrReport(new TrackerEvent("pdf", "pdf_exited", "read_edit_swaps", mReadEditSwaps));

        if (isBuildingPdf()) {
            showSavingDialog();
        } else {
            // The temp copy is deleted only when no save is running, since the save task was given
            // that file.
            if (mResources != null) {
                mResources.getPdfFile().delete();
            }
            super.finish();
        }
    }

    /**
     * A dialog that has been added but is not visible yet counts as not visible, so the receiver
     * will not finish on its behalf.
     */
    public boolean isSavingDialogVisable() {
        SavingPDFDialogFragment fragment = (SavingPDFDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(PDF_SAVING_DIALOG_TAG);
        if (fragment == null) {
            return false;
        }

        return fragment.isVisible();
    }

    /**
     * The foreground timer starts only when a new dialog is shown, so a repeated finish neither
     * duplicates the dialog nor restarts the measurement.
     */
    public final void showSavingDialog() {
        SavingPDFDialogFragment fragment = (SavingPDFDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(PDF_SAVING_DIALOG_TAG);
        if (fragment != null) { //don't need a duplicate
            return;
        }

        fragment = new SavingPDFDialogFragment();
        fragment.show(getSupportFragmentManager(), PDF_SAVING_DIALOG_TAG);
        mForegroundTimer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from any started activity hides the trial banner once the account is premium.
        // mAccountInfo has to be non-null here.
        if (mAccountInfo.isUserPremiumOrBetter()) {
            hideTrailCrouton();
        }
    }

    @Override
    public void opened(CanvasConfigCollapsibleContainer menu) {
        // While a tool configuration menu is open, the undo control and, during a trial, the
        // banner are hidden; closing restores both.
        mStackControl.setVisibility(View.INVISIBLE);
        if (mTrialCroutonView != null && mTrialManager.isInTrial(AuthorizedFeature.PDF)) {
            mTrialCroutonView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void closed(CanvasConfigCollapsibleContainer menu) {
        mStackControl.setVisibility(View.VISIBLE);
        if (mTrialCroutonView != null && mTrialManager.isInTrial(AuthorizedFeature.PDF)) {
            mTrialCroutonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While a trial has started, the remaining days are tracked using integer division, so 2.5
     * days of milliseconds gives 2. Then the premium tier screen opens with PDF annotation
     * highlighted. Errors are only printed.
     */
    @Override
    public void unlockWasClicked() {
        try {
            if (mTrialManager.hasStartedTrial(AuthorizedFeature.PDF)) {
                long diff = mTrialManager.getTimeLeftinTrial(AuthorizedFeature.PDF) / DateUtils.DAY_IN_MILLIS;
                getMarkupTrackerHelper().trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "accepted_upsell", String.format("ctxt_pdf_trial_expiring_%d", diff));
            }
            getMarkupTrackerHelper().trackDataWarehouseEvent(GATracker.getUpgradeCategory(), "clicked_premium", "annotation_pdf");
            Intent pitchIntent = TierCarouselActivity.generateIntent(mAccountInfo.getAccount(), this, true, ServiceLevel.PREMIUM, "annotation_pdf");
            TierCarouselActivity.addHighlightedFeatureToIntent(pitchIntent, "ANNOTATE_PDFS");
            startActivity(pitchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loginWasClicked() {
        //no-op
    }

    @Override
    public void dismissAreaWasClicked() {
        hideOptionsFragment();
    }

    /**
     * Commits in-progress text and the active node before the canvas is covered. The fragment is
     * added to android.R.id.content and to the back stack, so back or hideOptionsFragment pops it.
     * An already added fragment is left alone, and a new one gets the trial length in its
     * arguments.
     */
    public void showOptionsDialog() {
        SkitchViewState viewState = mPdfView.getState();
        if (viewState != null) {
            if (viewState.isEditingTextFullScreen()) {
                mPdfView.getDrawingView().applyOperationForActions();
            }
            //removes the active node and commits any operations
            viewState.removeActiveNode();
        }
        FragmentManager fm = getSupportFragmentManager();
        PDFAccessOptionsFragment fragment = (PDFAccessOptionsFragment) fm.findFragmentByTag(PDF_OPTIONS_DIALOG_TAG);

        if (fragment != null && fragment.isAdded()) { //we already showing
            //no need to make another
            return;
        }

        if (fragment == null) {
            fragment = new PDFAccessOptionsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(PDF_FREE_TRIAL_TIME, getPdfFreeTrialTime());
            fragment.setArguments(bundle);
        }
        fragment.setListener(this);
        fragment.setTrialManager(mTrialManager);
        fragment.setFeatureActivator(mFeatureActivator);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(android.R.id.content, fragment, PDF_OPTIONS_DIALOG_TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Posted to the handler so the pop happens after the current callback. It pops the top back
     * stack entry only while the options fragment is added, clearing the fragment's listener first
     * so it does not call back during removal.
     */
    public void hideOptionsFragment() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                PDFAccessOptionsFragment fragment = (PDFAccessOptionsFragment) fm.findFragmentByTag(PDF_OPTIONS_DIALOG_TAG);
                if (fragment != null && fragment.isAdded()) {
                    fragment.setListener(null);
                    fm.popBackStackImmediate();
                }
            }
        });
    }

    /**
     * Shows an acknowledgement screen telling the user that they have activated the trial
     */
    public void showTrialAccessGrantedDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // hideOptionsFragment posts again, so the options fragment is popped after this
                // dialog has been shown.
                hideOptionsFragment();

                PDFAccessGrantedDialogFragment fragment = (PDFAccessGrantedDialogFragment) getSupportFragmentManager().findFragmentByTag(PDF_GRANTED_DIALOG_TAG);
                if (fragment == null) {
                    fragment = new PDFAccessGrantedDialogFragment();
                    fragment.setTrialMode();
                    fragment.setListener(MarkupPDFActivity.this);
                    Bundle b = new Bundle();
                    b.putInt(PDF_FREE_TRIAL_TIME, getPdfFreeTrialTime());
                    fragment.setArguments(b);
                }
                fragment.show(getSupportFragmentManager(), PDF_GRANTED_DIALOG_TAG);
            }
        });
    }

    /**
     * Simply launch the editing of the PDF
     */
    @Override
    public void loginAcknowledgementWasClicked() {
        PDFAccessGrantedDialogFragment fragment =
                (PDFAccessGrantedDialogFragment) getSupportFragmentManager().findFragmentByTag(PDF_GRANTED_DIALOG_TAG);
        // Does nothing if the dialog is gone. Otherwise it detaches and dismisses the dialog and
        // enters edit mode, which checks authorization again.
        if (fragment != null) {
            fragment.setListener(null);
            fragment.dismissAllowingStateLoss();
            setToEditingMode();
        }
    }

    @Override
    public void trialWasClicked() {
        // Starts the trial, queues the granted dialog on the handler, and shows the banner at
        // once.
        mTrialManager.startTrial(AuthorizedFeature.PDF);
        showTrialAccessGrantedDialog();
        showTrialCrouton();
    }

    public final void setupControlsForOrientation() {
        // Connects the tool controls to the shared menu listener, which distributeSkitchViewState
        // later gives the view state.
        mToolControls.setStateChangedListeners(mControlListener);
    }

    /**
     * The save view comes from the custom action bar layout and starts INVISIBLE. Its clicks reach
     * onClick, which either ends full-screen text editing or saves.
     */
    public final void setupDoneButton() {
        ActionBar ab = getActionBar();
        mSaveView = ab.getCustomView().findViewById(R.id.save);
        if (mSaveView != null) {
            //we hide the Save View if we are not writing
            mSaveView.setVisibility(View.INVISIBLE);
            mSaveView.setOnClickListener(this);
        }
    }

    public final void recycleFullSizeBitmapPool() {
        if (mPdfView != null) {
            // Frees the PDF view's page bitmaps; onDestroy calls this while the view reference is
            // still set.
            mPdfView.releasePages();
        }
    }

    public final void setOptionsMenuHidden(Menu menu) {
        menu.clear();
    }

    /**
     * The summary option is unchecked and disabled unless the determiner's no-annotations
     * criterion allows a summary page for the current document. When it is allowed, the user's
     * stored choice wins; with no choice, the determiner's full criteria set the default.
     */
    public final void updateViewStateOfIncludeSummaryCheckboxMenuItem() {
        if (mIncludeSummaryMenuItem == null) {
            return;
        }

        boolean needsToDisableMenu = !(mPdfView != null && mPdfView.getMultipageDocument() != null && mIncludeSummaryDeterminer.shouldRenderSummaryPageBasedOnOnlyNoAnnotationsCriteria(mPdfView.getMultipageDocument()));

        if (needsToDisableMenu) {
            mIncludeSummaryMenuItem.setChecked(false);
            mIncludeSummaryMenuItem.setEnabled(false);
        } else {
            mIncludeSummaryMenuItem.setEnabled(true);
            if (mCurStateOfIncludeSummary != null) {
                mIncludeSummaryMenuItem.setChecked(mCurStateOfIncludeSummary);
            } else {
                mIncludeSummaryMenuItem.setChecked(mIncludeSummaryDeterminer.shouldRenderSummaryPageBasedOnCriteria(mPdfView.getMultipageDocument()));
            }
        }
    }

    /**
     * Erase is enabled only when the document contains annotations. This relies on
     * onCreateOptionsMenu having set mEraseMarkup.
     */
    public final void setOptionsMenuShowing() {
        if (mPdfView != null && mPdfView.getMultipageDocument() != null && mPdfView.getMultipageDocument().containsAnnotations()) {
            mEraseMarkup.setEnabled(true);
        } else {
            mEraseMarkup.setEnabled(false);
        }
    }

    /**
     * The edit item appears only for an active node of type Text or Stamp, and never during
     * full-screen text editing.
     */
    public final void setEditTextVisiblilty(SkitchViewState viewState) {
        if (mEditItem != null) {
            if (!viewState.hasActiveNode() || viewState.isEditingTextFullScreen()) {
                mEditItem.setVisible(false);
            } else {
                String type = viewState.getActiveNode().getType();
                if (type.equals("Text") || type.equals("Stamp")) {
                    mEditItem.setVisible(true);
                } else {
                    mEditItem.setVisible(false);
                }
            }
        }
    }

    /**
     * Falls back from the display name to the email, and returns null without account info; the
     * result becomes the save task's user name.
     */
    public final String getUsername() {
        if (mAccountInfo == null) {
            return null;
        }

        String name = mAccountInfo.getDisplayUsername();
        if (name == null) {
            name = mAccountInfo.getUserEmail();
        }
        return name;
    }

    /**
     * Premium takes precedence over a plain login; with neither, the tracker keeps its defaults.
     */
    public final void trackLoginState(MarkupTracker tracker) {
        if (Global.accountManager() != null && mAccountInfo != null) {
            if (mAccountInfo.isUserPremiumOrBetter()) {
                tracker.setPremiumState(true);
            } else if (mAccountInfo.getLoginInfo() != null) {
                tracker.setLoginState(true);
            }
        }
    }

    /**
     * Puts a new forwarding tracker on the view's current state before the given state is set. In
     * onCreate the given state is that same object, so it receives the tracker. The view, tool
     * controls, menu listener, undo control, popup and this activity then all share the given
     * state.
     */
    public final void distributeSkitchViewState(SkitchPDFViewState state) {
        mPdfView.getState().setTracker(new MarkupPdfTracker());
        mPdfView.setState(state);
        mToolControls.setViewStates(state);
        mControlListener.setState(state);
        mStackControl.setViewState(state);
        mPopupView.setViewState(state);
        //observe the state to find out about its changes
        state.addObserver(this);
    }

    /**
     * Tracker that also forwards events and page views to the app's tracking helper.
     */
    public class MarkupPdfTracker extends MarkupTracker {
        public MarkupPdfTracker() {
            super(MarkupPDFActivity.this, "ENAndroid");
        }

        /**
         * Each event goes to both the base tracker and the app's tracking helper; page views pass
         * only the page name to the helper.
         */
        @Override
        public void trackEvent(TrackerEvent trackerEvent) {
            super.trackEvent(trackerEvent);

            mAppHelper.getTrackingHelper().trackEvent(trackerEvent);
        }

        @Override
        public void trackPageView(TrackerPage trackerPage) {
            super.trackPageView(trackerPage);

            mAppHelper.getTrackingHelper().trackPageView(trackerPage.getPageName());
        }
    }
}
