/*
 * Shows the notes and web content related to one note. onCreateView reads the note guid and flags
 * from the intent. It then starts a worker thread that tries RelatedResultCache first and
 * otherwise asks ContextManager.findRelatedContent. Every outcome ends in
 * updateViewsForContextFound or updateViewsForNoContextFound, which post to the main thread to
 * either fill the NoteContextContainer with cards or show the empty view, and hide the progress
 * bar in both cases. A card click goes to handleClickToContextCard, which opens the related note,
 * an in-app WebActivity, or an external browser. The options menu offers "learn more" and
 * settings.
 */
package com.evernote.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.context.ContextCard;
import com.evernote.context.ContextCardCreator;
import com.evernote.context.ContextEducationCard;
import com.evernote.context.ContextItemWrapper;
import com.evernote.context.ContextManager;
import com.evernote.context.NoteContextContainer;
import com.evernote.context.RelatedResultCache;
import com.evernote.edam.notestore.RelatedResult;
import com.evernote.edam.type.Contact;
import com.evernote.edam.type.ContactType;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.RelatedContent;
import com.evernote.edam.type.RelatedContentAccess;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.util.ThreadUtil;
import com.obnevio.everconnection.R;

import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Context for Note
 */
public class ContextFragment extends EvernoteFragment
{

    public static final Logger LOGGER = Logger.getLogger(ContextFragment.class);

    /**
     * Intent extra keys read in onCreateView; the three boolean extras default to false when
     * absent.
     */
    public static final String EXTRA_GUID = "EXTRA_GUID";
    public static final String EXTRA_IS_LINKED = "EXTRA_IS_LINKED";
    public static final String EXTRA_IS_DELETED = "EXTRA_IS_DELETED";
    public static final String EXTRA_IS_BUSINESS = "EXTRA_IS_BUSINESS";

    /**
     * Copied from the intent in onCreateView before the worker thread starts; that thread reads
     * them to pick the note URI and run the lookup.
     */
    public String mGuid;
    public boolean mIsLinked;
    public boolean mIsDeleted;
    public boolean mIsBusiness;

    /**
     * Bound in onCreateView before the worker thread is started, so the main-thread runnables
     * posted by the update methods find them set.
     */
    public ViewGroup mRootView;
    public View mEmptyView;
    public NoteContextContainer mNoteContextContainer;
    public ProgressBar mProgressBar;

    /**
     * Assigned on the worker thread started by onCreateView, not on the main thread.
     */
    public NotesHelper mCurrentHelper;

    /**
     * Set only when an education card is built in updateViewsForContextFound; it stays null
     * otherwise.
     */
    public ContextEducationCard.ContextEducationCardInterface mEducationCardInterface;

    /**
     * The stored intent can be null, in which case onCreateView falls back to the host activity's
     * intent.
     */
    public static ContextFragment newInstance(Intent intent)
    {
        ContextFragment f = new ContextFragment();
        f.mIntent = intent;
        return f;
    }

    @Override
    public int getDialogId()
    {
        return 5775;
    }

    /**
     * Only id 5776, the id that updateViewsForContextFound passes to betterShowDialog, produces
     * the context education dialog here; every other id, and the bundle value, go unchanged to the
     * base class.
     */
    @Override
    public Dialog buildDialog(int id, int bundle)
    {
        switch(id) {
            case 5776:
                return ContextManager.createContextEducationDialog(mActivity, R.string.dismiss);
            default:
                return super.buildDialog(id,bundle);
        }
    }

    /**
     * Builds an intent from the account's FAQ URL string; a URISyntaxException is only logged, so
     * in that case nothing opens.
     */
    public void learnAboutContext()
    {
        try {
            startActivity(
                    Intent.parseUri(ContextManager.getInstance().getContextFAQUrlString(getAccount()), 0));
        } catch (URISyntaxException e) {
            LOGGER.debug("URISyntaxException thrown: ", e);
        }
    }

    /**
     * Picks one of three targets. A card whose note has a guid opens that note. Otherwise, content
     * with a URL opens either embedded in WebActivity or in an external browser, chosen by access
     * type. A card with neither a note guid nor a URL does nothing.
     */
    public void handleClickToContextCard(ContextCard card)
    {
        Note note = card.getNote();
        if (note != null && note.isSetGuid()) {
            GATracker.trackEventWithCustomDimensions("context",
                    "context_card_open_note",
                    "context_card_open_note",
                card.getContextItemWrapper().generateCustomDimensionMap());
            // The view-note intent may be null; then the click is still tracked but no activity
            // starts.
            final Intent intent = getAccount().notes().getViewNoteIntent(note.getGuid(), true);
            if (intent != null) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }
        }
        else {
            // open the related web content
            RelatedContent relatedContent = card.getRelatedContent();
            if (relatedContent.isSetUrl()) {
                String url = relatedContent.getUrl();
                Uri contextUri = Uri.parse(url);

                // Only DIRECT_LINK_EMBEDDED_VIEW content stays inside the app; every other access
                // type takes the browser branch below.
                if (relatedContent.getAccessType() == RelatedContentAccess.DIRECT_LINK_EMBEDDED_VIEW) {
                    Intent webIntent = WebActivity.createWebActivityIntent(mActivity, contextUri);
                    // Copies the content's metadata and the card's analytics dimensions into
                    // extras on the WebActivity intent.
                    webIntent.putExtra("EXTRA_CONTEXT_ACCESS_TYPE", relatedContent.getAccessType().getValue());
                    webIntent.putExtra("EXTRA_CONTEXT_CONTENT_TYPE", relatedContent.getContentType().getValue());
                    webIntent.putExtra("EXTRA_CONTEXT_TITLE", relatedContent.getTitle());
                    webIntent.putExtra("EXTRA_CONTEXT_VISIBLE_URL", relatedContent.getVisibleUrl());
                    webIntent.putExtra("EXTRA_CONTEXT_CLIP_URL", relatedContent.getClipUrl());
                    webIntent.putExtra("EXTRA_CONTEXT_SOURCE_NAME", relatedContent.getSourceName());
                    webIntent.putExtra("EXTRA_CONTEXT_DATE", relatedContent.getDate());
                    webIntent.putExtra("EXTRA_CONTEXT_CUSTOM_DIMENSIONS",
                            card.getContextItemWrapper().generateCustomDimensionMapBundle());
                    // Contact extras are added only for a contact of type EVERNOTE; a missing
                    // contact or any other type leaves both extras absent.
                    Contact contact = relatedContent.getContact();
                    if (contact != null && contact.getType() == ContactType.EVERNOTE) {
                        webIntent.putExtra("EXTRA_CONTEXT_CONTACT_ID", contact.getId());
                        webIntent.putExtra("EXTRA_CONTEXT_CONTACT_NAME", contact.getName());
                    }

                    GATracker.trackEventWithCustomDimensions("context",
                            "context_card_open_in_embedded_view",
                    contextUri.toString(),
                    card.getContextItemWrapper().generateCustomDimensionMap());
                    startActivity(webIntent);

                } else {
                    GATracker.trackEventWithCustomDimensions("context",
                            "context_card_open_in_browser",
                    contextUri.toString(),
                    card.getContextItemWrapper().generateCustomDimensionMap());
                    try {
                        // parseUri also accepts intent-style URIs, which can name a component, a
                        // selector or grant flags. Clearing those and adding CATEGORY_BROWSABLE
                        // means only browsable activities can receive this intent, and it carries
                        // no URI permissions. For example, a parsed FLAG_GRANT_READ_URI_PERMISSION
                        // bit is removed by the AND-NOT mask while every other flag bit is kept.
                        Intent browserIntent = Intent.parseUri(url, 0);
                        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        browserIntent.setComponent(null);
                        browserIntent.setSelector(null);
                        browserIntent.setFlags(browserIntent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        startActivity(browserIntent);
                    }
                    catch (URISyntaxException e) {
                        LOGGER.debug(" Exception while startActivity():", e);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // Inflation and the view lookups come before every early return, so each return path hands
        // back the same fully inflated root.
        mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_context, parent, false);
        Toolbar toolbar = (Toolbar) mRootView.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);

        mEmptyView = mRootView.findViewById(R.id.emptyView);

        mNoteContextContainer = (NoteContextContainer)mRootView.findViewById(R.id.note_context_container);
        mProgressBar = (ProgressBar)mRootView.findViewById(R.id.indeterminate_progress_bar);

        GATracker.trackDataWarehouseScreenView("/context");
        // The container forwards clicks from its child views; only ContextCard instances are acted
        // on, and any other view is ignored.
        mNoteContextContainer.setOnContainerItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (v instanceof ContextCard) {
                    handleClickToContextCard((ContextCard) v);
                }
            }
        });

        // An invalid account finishes the activity before any extras are read or any lookup
        // starts.
        if (!getAccount().isValid()) {
            finishActivity();
            return mRootView;
        }

        // newInstance may have left mIntent null; the activity's own intent is then used and also
        // stored for later calls.
        if (mIntent == null) {
            mIntent = mActivity.getIntent();
        }

        Intent intent = mIntent;

        this.mGuid = intent.getStringExtra(EXTRA_GUID);
        this.mIsLinked = intent.getBooleanExtra(EXTRA_IS_LINKED, false);
        this.mIsDeleted = intent.getBooleanExtra(EXTRA_IS_DELETED, false);
        this.mIsBusiness = intent.getBooleanExtra(EXTRA_IS_BUSINESS, false);

        // A missing or empty guid finishes the activity without starting a lookup, so neither
        // update method runs and the progress bar is left as it is.
        if (TextUtils.isEmpty(mGuid)) {
            finishActivity();
            LOGGER.error("GUID is empty, finishing... ");
        }
        else {
            // The lookup runs off the main thread; the views change only through the two update
            // methods, each of which posts its work to the main thread.
            Thread contextThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mCurrentHelper = NotesHelper.create(getAccount(), EvernoteContract.getBaseNoteUri(mIsDeleted, mIsLinked), mGuid);
                    // Use USN, if there isn't one just use zero
                    final int usn = mCurrentHelper.getUSN(0);
                    RelatedResultCache cache = RelatedResultCache.getInstance();
                    // A null answer from the cache for this guid and USN sends the request to
                    // ContextManager instead.
                    RelatedResult cachedResult = cache.getCachedRelatedResult(mGuid, usn);
                    if (cachedResult != null) {
                        LOGGER.debug("startContext - found valid cached result for note guid, "
                                + mGuid + ". Proceeding to use that now");
                        // Sums related notes and related content, treating a null list as zero.
                        // For example, 2 notes and a null content list give 2, which shows the
                        // results; two null or empty lists give 0, which shows the empty view.
                        int numItems = 0;
                        if (cachedResult.getNotes() != null) {
                            numItems += cachedResult.getNotes().size();
                        }
                        if (cachedResult.getRelatedContent() != null) {
                            numItems += cachedResult.getRelatedContent().size();
                        }
                        if (numItems > 0) {
                            updateViewsForContextFound(cachedResult);
                        } else {
                            updateViewsForNoContextFound();
                        }
                    } else {
                        // All three callbacks end in a view update; an error shows the same empty
                        // view as a result with nothing found.
                        ContextManager.getInstance().findRelatedContent(getAccount(), mGuid, usn, mIsBusiness, new ContextManager.FindRelatedContentInterface() {
                            @Override
                            public void relatedContentFound(String noteGuid, RelatedResult result) {
                                updateViewsForContextFound(result);
                            }

                            @Override
                            public void noRelatedContentFound(String noteGuid) {
                                updateViewsForNoContextFound();
                            }

                            @Override
                            public void errorFindingRelatedContent(String noteGuid) {
                                updateViewsForNoContextFound();
                            }
                        });
                    }
                }
            });
            contextThread.start();
        }

        return mRootView;
    }

    /**
     * Turns the result into ContextItemWrapper objects and then into cards. It adds an optional
     * education card and hands everything to the container, all inside a main-thread runnable, so
     * callers on any thread can use it.
     */
    public void updateViewsForContextFound(final RelatedResult result)
    {
        LOGGER.debug("updateViewsForContextFound");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                GATracker.trackDataWarehouseEvent("context", "context_result_displayed",
                        "context_results_shown");

                // construct context item wrapper list
                ArrayList<ContextItemWrapper> list = ContextItemWrapper
                        .generateContextItemWrapperList(getAccount(), result);
                ArrayList<ContextCard> contextCards = ContextCardCreator
                        .createContextCards(mActivity, mNoteContextContainer, list);

                ContextEducationCard educationCard = null;
                // The education card exists only when ContextManager says education should show;
                // otherwise null is passed to addContextCards.
                if (ContextManager.getInstance().shouldShowContextEducation()) {
                    educationCard = ContextCardCreator
                            .createContextEducationHeader(mActivity, mNoteContextContainer, false);
                    mEducationCardInterface = new ContextEducationCard.ContextEducationCardInterface()
                    {
                        // Both choices record through setDidShowContextEducation that education
                        // was shown. Dismissing also hides the view, and "learn more" opens the
                        // FAQ.
                        @Override
                        public void contextEducationDismissed()
                        {
                            if (mNoteContextContainer != null) {
                                mNoteContextContainer.hideContextEducationView();
                            }
                            ContextManager.getInstance().setDidShowContextEducation();
                        }

                        @Override
                        public void learnMoreClicked()
                        {
                            ContextManager.getInstance().setDidShowContextEducation();
                            learnAboutContext();
                        }
                    };
                    educationCard.setInterface(mEducationCardInterface);
                }

                // Whether cards show in line comes from ContextManager and is passed straight to
                // the container.
                boolean showInLine = ContextManager.getInstance().shouldShowContextCards();
                mNoteContextContainer.addContextCards(educationCard, contextCards, showInLine, 0);

                // Handle First time usage cases that require dialogs
                if (!FeatureDiscoveryUtil.isComplete(mActivity, "fd_context_card")
                        && !betterHasDialogsShowing()) {
                    betterShowDialog(5776);
                    FeatureDiscoveryUtil.markComplete(mActivity, "fd_context_card");
                }
                // Hidden only after the cards are added, so the spinner covers the whole build.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The tracking event is sent on the calling thread, which may be the worker thread; only the
     * view changes are posted to the main thread.
     */
    public void updateViewsForNoContextFound()
    {
        LOGGER.debug("updateViewsForNoContextFound");
        GATracker.trackDataWarehouseEvent("context", "context_result_displayed",
                "context_no_results");
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mEmptyView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public String getFragmentName()
    {
        return "ContextFragment";
    }

    /**
     * Makes "learn more" and settings visible and enabled and hides the hide-cards item, skipping
     * any item the menu lacks. The base method runs last, so it can still change these items.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu)
    {
        if (menu != null) {
            int[] visibleItems = new int[]{
                    R.id.btn_context_learn_more,
                    R.id.btn_context_settings
            };
            for (int visibleItem : visibleItems)
            {
                MenuItem item = menu.findItem(visibleItem);
                if (item != null) {
                    item.setEnabled(true);
                    item.setVisible(true);
                }
            }

            MenuItem hideItem = menu.findItem(R.id.btn_hide_context_cards);
            if (hideItem != null) {
                hideItem.setEnabled(false);
                hideItem.setVisible(false);
            }

        }

        super.onPrepareOptionsMenuInternal(menu);
    }

    /**
     * Settings opens EvernotePreferenceActivity showing ContextPreferenceFragment through
     * EXTRA_SHOW_FRAGMENT, and "learn more" reuses learnAboutContext. Both consume the event; any
     * other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.btn_context_settings:
                Intent intent = new Intent(mActivity, EvernotePreferenceActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, ContextPreferenceFragment.class.getName());
                startActivity(intent);
                return true;
            case R.id.btn_context_learn_more:
                learnAboutContext();
                return true;
            default:
        		return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public String getGAName()
    {
        return null;
    }

    @Override
    public int getOptionMenuResId()
    {
        return R.menu.context_header_menu;
    }
}
