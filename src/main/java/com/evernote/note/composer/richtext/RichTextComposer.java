/*
 * Hosts a note's body as a vertical stack of rich view groups, where each child view carries its
 * IRichViewGroup in its tag, and manages focus, toolbars, keyboard, saved state and ENML output
 * around that stack. Subclasses supply loading, undo, attachment handling and ENML writing through
 * the abstract methods, while this class keeps the child list, the focused group and the changed
 * flags. An ink session starts in startInkEditor, which swaps a block of ink resource groups for a
 * fragment holder placed at mUnderEditRVGInkBlockOffset, and ends through stopInkEditorAndSave and
 * getInkResultAndSave. While a Bundle restore is in progress, link, attachment and text inserts
 * first wait up to 500 ms on mRestoreInProgressSynchObject.
 */
package com.evernote.note.composer.richtext;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.ENInkBaseControlFragment;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.eninkcontrol.ENInkException;
import com.evernote.eninkcontrol.ENInkHuaWeiControlFragment;
import com.evernote.eninkcontrol.IENInkControl;
import com.evernote.eninkcontrol.IGATracker;
import com.evernote.eninkcontrol.IPageViewController;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.eninkcontrol.surface.zerolatency.SharedBufferModeHelper;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.RichLink;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteContent;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroupFactory;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.FormattingBar;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.ResourceAppDataUtil;
import com.evernote.util.SystemService;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Consumer;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;

import ext.android.content.ContextExtensionsKt;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * EditNoteFragment is the fragment type taken from the hosting activity in the constructor;
 * mFragment can be null, which the refresh runnables and setChanged check for.
 */
public abstract class RichTextComposer<EditNoteFragment extends NewNoteFragment<?>> extends LinearLayout {

    public static final Logger LOGGER = Logger.getLogger("RichTextComposer");
    public static final boolean DEBUG = false;

    /**
     * Tag name matched case-insensitively in addDecryptedText to collect the attachments found
     * inside decrypted text.
     */
    public static final String EN_MEDIA = "en-media";

    public static final String UNDO_GROUP_INK_EDITOR = "InkEditor";
    /**
     * Bundle keys written by onSaveInstanceState(Bundle) and read back by
     * onRestoreInstanceState(Bundle); the ink block key is written only while an ink block is
     * under edit.
     */
    public static final String SI_TEXT_HINT = "SI_TEXT_HINT";
    public static final String SI_RVG_LIST = "SI_RVG_LIST";
    public static final String SI_RVG_UNDER_INK_CLICK_RVG = "SI_RVG_UNDER_INK_CLICK_RVG";
    public static final String SI_RVG_UNDER_INK_START_RVG = "SI_RVG_UNDER_INK_START_RVG";
    public static final String SI_RVG_UNDER_INK_RVG_BLOCK = "SI_RVG_UNDER_INK_RVG_BLOCK";

    /**
     * Divisor of the ink holder height that gives the largest shift: a 900 px holder allows 300 px
     * in getInkControlViewShift and scrollInkControlBy.
     */
    public static final int INK_suggestedMaxShift = 3;

    public static final String UNDO_GROUP_INSERT_ATTACHMENT = "InsertAttachment";

    public static final String UNDO_GROUP_ENSURE_NEXT_TEXT = "NextTextGroup";

    public static final String UNDO_GROUP_INSERT_NEW_INK = "InsertNewInk";

    /**
     * Fragment tag used both to add the ink control fragment and to find it again when an open ink
     * session is restored.
     */
    public static final String INK_CONTROL_FRAGMENT = "INK_CONTROL_FRAGMENT";

    public static final int SHOW_KEYBOARD_DELAY = 200;

    /**
     * Null in layout preview (isInEditMode), where the context is not an EvernoteFragmentActivity.
     */
    public final EvernoteFragmentActivity mActivity;
    public final EditNoteFragment mFragment;

    // root view.  All RichViewGroups are presented within this LinearLayout
    public final LinearLayout mRootView = this;

    // the view group that has the focus
    public IRichViewGroup mFocusedRVG;

    /**
     * Built with the application context as a field initializer, so it already exists when the
     * constructor wires the formatting bar and ink toolbar into it.
     */
    public final ToolbarManager mToolbarManager = new ToolbarManager(Evernote.getEvernoteApplicationContext());

    //instance of the FactoryManager
    public FactoryManager mFactoryManager;

    public final Context mContext;
    //default size of InkPages
    public int mDefaultInkWidth;
    /**
     * Width and height both start at 0 in the constructor; they size the filler view, the ink
     * holder and the default ink page, so they need real values before insertFillerRVG or
     * startInkEditor runs.
     */
    public int mDefaultInkHeight;

    /**
     * Filled with span factories in the constructor; initTextPartWithSpans hands it to new groups
     * together with the active type ids.
     */
    public final SpanManager mSpanManager = new SpanManager();

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread, including
     * those posted from the background thread in insertLink.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Either a newly created ink fragment of one of two classes or the one found by
     * INK_CONTROL_FRAGMENT on restore; stopInkEditorAndSaveAsync picks its threading by the
     * concrete class.
     */
    public ENInkBaseControlFragment mENInkControlFragment;

    public String mTextHint;
    public String mTodoTextHint;

    /*
     Helper controller used for tracking changes to Ink Pages
     */
    @Nullable
    public IPageViewController mInkToolbarController;

    /**
     * Lazily created ResourceViewGroup that insertFillerRVG keeps as the last child and
     * onSaveInstanceState removes before saving, so it is not written out as content.
     */
    public IRichViewGroup mFillerView;

    //used to track if the note has been modified
    public boolean mIsChanged;

    // true while the ink editor is open
    public boolean mIsInkEditorOpen;
    // holds the ink control fragment while the ink editor is open
    public FrameLayout mInkControlHolder;
    /**
     * Found once in startInkEditor by walking up the parents; the ink owner callbacks measure and
     * scroll with it, and onInkControlInstantiated locks its scrolling.
     */
    public StretchScrollView mParentScrollView;
    /**
     * Wraps the system InputMethodManager; every show, hide and restart of the keyboard in this
     * class goes through it.
     */
    public final KeyboardUtil.LoggedInputMethodManager mInputMM;
    /**
     * Optional; setChanged reports to it only when it has been set.
     */
    public RichTextComposerWatcher mRTEWatcher;

    public int mLastToDoCount = 0;
    public int mLastToDoChildCount = 0;

    // These describe RVG Which is under ink operation
    public int mUnderEditRVGInkBlockOffset = -1;
    /**
     * Child index of the tapped ink page; startInkEditor subtracts mUnderEditRVGInkBlockOffset,
     * which is -1 while no block is under edit, e.g. clicked child 6 with the block starting at 4
     * opens page 2.
     */
    public int mUnderEditClickedRVG = -1;
    /**
     * Ink resource groups replaced by the ink editor; onInkControlInstantiated removes their views
     * from the stack, and onSaveInstanceState saves them separately so the session can reopen.
     */
    public List<IRichViewGroup> mUnderEditRVGInkBlock;
    // Facilitate Attachment lookups for Ink Exchange
    public Map<Uri, IRichViewGroup> mUnderEditRVGInkMap;
    /**
     * Set true at the start of initializeFromSavedState and initializeInkBlockFromSavedState, and
     * set false again in initializeFromSavedState once a non-empty list has been rebuilt.
     */
    public boolean mIsInternalAdjustmentMode = false;
    /**
     * Callbacks registered by saveOpenInk; onInkSave calls each on the main thread and then
     * empties the list.
     */
    public List<InkSaveCallback> mInkSaveCallbacks = new ArrayList<>();
    /**
     * Set by setChanged only for a content change without an attachment change on an RTE note;
     * isRteContentChangeOnly() reads and clears it under the instance lock.
     */
    public boolean isRteContentChangeOnly;

    public int scrollPosition = 0;
    public boolean startInkEditor = false;

    //Holds the flag sate to mark that restore from bundle is in progress
    public boolean mIsRestoreInProgress;
    /**
     * Monitor for the restore wait: waiting inserts call wait(500) on it and the restore code
     * calls notifyAll, so a waiter resumes on notify or after 500 ms, whichever comes first.
     */
    public final Object mRestoreInProgressSynchObject = new Object();

    //Size of side margins if this is a tablet.
    public int sideMarginTablet = 0;

    //encrypted attachments found while decrypting text
    public ArrayList<DraftResource> mEncryptedAttachments;

    public interface IEditorSwitchObservable {
        void onEditorReady();
    }

    /**
     * Forwards the ink control's tracker events unchanged to GATracker; handed to the ink fragment
     * in startInkEditor.
     */
    public IGATracker mInkGATracker = new IGATracker() {
        @Override
        public void trackEvent(String category, String action, String label, long value) {
            GATracker.trackEvent(category, action, label, value);
        }

        @Override
        public void trackPageView(String page) {
            GATracker.trackPageView(page);
        }
    };

    public RichTextComposer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The hint comes from the launching intent's EXTRA_TEXT_HINT extra when present and
        // non-empty, otherwise from the note_content_new string, read through the application
        // context when context is null.
        String hint = null;
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent.hasExtra("EXTRA_TEXT_HINT")) {
                hint = intent.getStringExtra("EXTRA_TEXT_HINT");
            }
        }
        if (TextUtils.isEmpty(hint)) {
            if (context != null) {
                hint = context.getString(R.string.note_content_new);
            } else {
                hint = Evernote.getEvernoteApplicationContext().getString(R.string.note_content_new);
            }
        }
        // No children exist yet, so updateHint returns at once and this only stores the hint for
        // later use.
        setHint(hint);

        if (!isInEditMode()) {
            mActivity = (EvernoteFragmentActivity) context;
        } else {
            mActivity = null;
        }

        // Only these three activity types expose their main fragment; any other context leaves
        // mFragment null.
        EvernoteFragment f = null;
        if (context instanceof NewNoteActivity) {
            f = ((NewNoteActivity) context).getMainFragment();
        } else if (context instanceof TabletMainActivity) {
            f = ((TabletMainActivity) context).getMainFragment();
        } else if (context instanceof VoiceMainActivity) {
            f = ((VoiceMainActivity) context).getMainFragment();
        }

        EditNoteFragment fragment = null;
        if (f == null) {
            LOGGER.warn("RichTextComposer - context is not NewNoteActivity; cannot get the fragment");
        } else {
            // A main fragment that is not a NewNoteFragment throws ClassCastException here, which
            // is logged and reported, leaving mFragment null.
            try {
                fragment = (EditNoteFragment) f;
            } catch (Exception exception) {
                LOGGER.warn("RichTextComposer - exception thrown casting to EditNoteFragment: ", exception);
                SystemUtils.reportException(exception);
            }
        }
        mFragment = fragment;

        mContext = context;
        mDefaultInkWidth = 0;
        mDefaultInkHeight = 0;
        mInputMM = new KeyboardUtil.LoggedInputMethodManager(SystemService.inputMethodManager(context));

        if (!isClickable()) {
            setClickable(true);
        }
        setOrientation(VERTICAL);

        // All five transition types start disabled, so children appear and disappear without
        // animation; enableViewRemoveAnimation later switches the two disappearing types on or
        // off.
        LayoutTransition lt = new LayoutTransition();
        lt.disableTransitionType(LayoutTransition.APPEARING);
        lt.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        lt.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        lt.disableTransitionType(LayoutTransition.DISAPPEARING);
        lt.disableTransitionType(LayoutTransition.CHANGING);
        mRootView.setLayoutTransition(lt);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean hasFocus) {
            }
        });

        // mBtnClickListener is already set here because field initializers run before the
        // constructor body; the formatting bar is told whether the fragment is a CeNoteFragment.
        mToolbarManager.addRichTextToolbar(new FormattingBar(context, mFragment instanceof CeNoteFragment));
        mToolbarManager.addRichTextToolbarOnClickListener(mBtnClickListener);
        mToolbarManager.addInkToolbarInf(getToolbarInterface());
        // span type ids: 1 bold, 2 italic, 3 underline, 6 highlight
        mSpanManager.setSupported(new EvernoteBoldSpanFactory(), 1);
        mSpanManager.setSupported(new EvernoteItalicsSpanFactory(), 2);
        mSpanManager.setSupported(new EvernoteUnderlineSpanFactory(), 3);
        mSpanManager.setSupported(new EvernoteHighlightSpanFactory(), 6);
    }

    /**
     * Can be overriden in children.
     *
     * @return true if text is small enough to store in RichText Note
     */
    public boolean isTextSmallEnoughForRichText(CharSequence richText) {
        // A null text counts as small enough; any text up to 524228 characters passes, and
        // subclasses may change the limit.
        return richText == null || richText.length() <= 524228;
    }

    /**
     * Wraps an ENML fragment in the XML declaration, the en-note doctype, a styled en-note root
     * and one div, appending the fragment verbatim, so it must already be ENML markup. A String
     * argument selects this overload rather than the CharSequence one.
     */
    public static String convertToCompleteENML(String enml) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
                .append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">")
                .append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">")
                .append("<").append("div").append(">")
                .append(enml)
                .append("</").append("div").append(">")
                .append("</en-note>");

        return sb.toString();
    }

    /**
     * Same wrapper as the String overload, but the body is produced by EvernoteHtml.toHtml from
     * the text's spans, so styled text becomes markup inside the div.
     */
    public static String convertToCompleteENML(CharSequence enml) {
        StringBuilder sb = new StringBuilder(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                        "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                        "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">").
                append("<").append("div").append(">");

        EvernoteHtml.toHtml(new SpannableStringBuilder(enml), sb);

        sb.append("</").append("div").append(">").
                append("</en-note>");

        return sb.toString();
    }

    /**
     * Toolbar callbacks used while the ink editor runs; actions go through mInkToolbarController,
     * which stays null until the ink fragment reports that it is instantiated.
     */
    private ToolbarManager.DefaultToolbarInterface getToolbarInterface() {
        return new ToolbarManager.DefaultToolbarInterface() {

            @Override
            public void onActionBarHomeIconClicked(View view) {
                // An offset of 0 or more together with a fragment means an ink session is open;
                // the home icon then saves and closes it.
                if (mUnderEditRVGInkBlockOffset >= 0 && mENInkControlFragment != null) {
                    GATracker.trackEvent("note", "note_editor_action", "save_ink", 0L);
                    stopInkEditorAndSaveAsync(IPageViewControllerOwner.ReasonToClose.ReasonSave);
                }
            }

            @Override
            public boolean onOptionsItemSelected(final MenuItem menuItem) {
                // Before the ink control exists, no ink item is handled and the caller falls back
                // to its own handling.
                if (mInkToolbarController == null) {
                    return false;
                }

                // markup tools: 1 pen, 2 lasso, 3 eraser
                switch (menuItem.getItemId()) {
                    case R.id.btn_ink_pen: {
                        // Tapping the pen while it is already the tool opens the colour and stroke
                        // picker; tapping it while another tool is active switches back to the
                        // pen.
                        if (mInkToolbarController.getCurrentTool() == 1) {
                            PopupWindow mInkSelectorToolbar = mToolbarManager.addInkPenSelectorToolbar(R.layout.ink_pen_selector_layout);

                            // The popup from the first opening is kept and its views are wired
                            // once; each colour view's tag holds its colour so initInkSelector can
                            // compare it with the current pen colour.
                            if (mInkSelectorPopup == null) {
                                mInkSelectorPopup = mInkSelectorToolbar;

                                ImageView colorOne = (ImageView) mInkSelectorToolbar.getContentView().findViewById(R.id.color_one);
                                colorOne.setOnClickListener(mInkSelectorClickLstnr);
                                int intColorOne = mContext.getResources().getColor(R.color.ink_color_one);
                                colorOne.setColorFilter(intColorOne);
                                colorOne.setTag(R.id.ink_selected_color_id, intColorOne);

                                ImageView colorTwo = (ImageView) mInkSelectorToolbar.getContentView().findViewById(R.id.color_two);
                                colorTwo.setOnClickListener(mInkSelectorClickLstnr);
                                int intColorTwo = mContext.getResources().getColor(R.color.ink_color_two);
                                colorTwo.setColorFilter(intColorTwo);
                                colorTwo.setTag(R.id.ink_selected_color_id, intColorTwo);

                                ImageView colorThreed = (ImageView) mInkSelectorToolbar.getContentView().findViewById(R.id.color_three);
                                colorThreed.setOnClickListener(mInkSelectorClickLstnr);
                                int intColorThree = mContext.getResources().getColor(R.color.ink_color_three);
                                colorThreed.setColorFilter(intColorThree);
                                colorThreed.setTag(R.id.ink_selected_color_id, intColorThree);

                                ImageView colorFour = (ImageView) mInkSelectorToolbar.getContentView().findViewById(R.id.color_four);
                                colorFour.setOnClickListener(mInkSelectorClickLstnr);
                                int intColorFour = mContext.getResources().getColor(R.color.ink_color_four);
                                colorFour.setColorFilter(intColorFour);
                                colorFour.setTag(R.id.ink_selected_color_id, intColorFour);

                                ImageView strokeOne = (ImageView) mInkSelectorToolbar.getContentView().findViewById(R.id.stroke_one);
                                strokeOne.setOnClickListener(mInkSelectorClickLstnr);
                                ImageView strokeTwo = (ImageView) mInkSelectorToolbar.getContentView().findViewById(R.id.stroke_two);
                                strokeTwo.setOnClickListener(mInkSelectorClickLstnr);
                                ImageView strokeThree = (ImageView) mInkSelectorToolbar.getContentView().findViewById(R.id.stroke_three);
                                strokeThree.setOnClickListener(mInkSelectorClickLstnr);

                                initInkSelector();
                            }
                            mToolbarManager.showInkSelectorBar(mActivity.findViewById(menuItem.getItemId()));
                        } else {
                            mInkToolbarController.doChangeMarkupTool(1);
                        }

                        return true;
                    }
                    case R.id.btn_ink_cut: {
                        // The lasso button toggles: it selects tool 2, or returns to the pen when
                        // the lasso is already active.
                        if (mInkToolbarController.getCurrentTool() != 2) {
                            GATracker.trackEvent("note", "ink", "cut", 0L);
                            mInkToolbarController.doChangeMarkupTool(2);
                        } else {
                            mInkToolbarController.doChangeMarkupTool(1);
                        }
                        return true;
                    }
                    case R.id.btn_ink_erase: {
                        GATracker.trackEvent("note", "ink", "erase", 0L);
                        if (mInkToolbarController.getCurrentTool() != 3) {
                            mInkToolbarController.doChangeMarkupTool(3);
                        }
                        return true;
                    }

                    // Clearing the page also switches back to the pen tool.
                    case R.id.btn_ink_erase_page: {
                        GATracker.trackEvent("note", "ink", "erase_page", 0L);
                        mInkToolbarController.doClearPage();
                        mInkToolbarController.doChangeMarkupTool(1);
                        return true;
                    }

                    case R.id.btn_ink_undo: {

                        GATracker.trackEvent("note", "ink", "undo", 0L);

                        mInkToolbarController.doUndo();
                        return true;
                    }
                    case R.id.btn_ink_redo: {
                        GATracker.trackEvent("note", "ink", "redo", 0L);
                        mInkToolbarController.doRedo();
                        return true;
                    }

                    case R.id.nav_up_button: {
                        // isAnimationEnd blocks further navigation taps until the controller's
                        // completion callback sets it back to true.
                        if (!isAnimationEnd.get()) {
                            return true;
                        }
                        isAnimationEnd.set(false);

                        GATracker.trackEvent("note", "ink", "redo", 0L);

                        mInkToolbarController.navUpButton(RichTextComposer.this.getContext(),
                                () -> isAnimationEnd.set(true)
                        );
                        return true;
                    }
                    case R.id.nav_down_button: {
                        if (!isAnimationEnd.get()) {
                            return true;
                        }
                        isAnimationEnd.set(false);

                        GATracker.trackEvent("note", "ink", "undo", 0L);

                        // isAdded, as last set by changeNavDownButton, is passed along with the
                        // completion callback.
                        mInkToolbarController.navDownButton(RichTextComposer.this.getContext(), () -> isAnimationEnd.set(true), isAdded);
                        return true;
                    }
                    // Unhandled items refresh the ink toolbar before deferring to the default
                    // handling.
                    default:
                        mToolbarManager.refreshInkToolbar();
                        return super.onOptionsItemSelected(menuItem);
                }
            }

            @Override
            public void prepareOptionsMenu(Menu menu) {
                // A null controller disables the item being visited and ends the loop; otherwise
                // each item is enabled and then shown, hidden or re-iconed from the current tool.
                if (menu == null) {
                    return;
                }
                for (MenuItem item : ActionBarUtil.getMenuItemList(menu)) {
                    if (mInkToolbarController == null) {
                        item.setEnabled(false);
                        return;
                    }
                    item.setEnabled(true);
                    switch (item.getItemId()) {
                        case R.id.btn_ink_pen:
                            item.setVisible(true);
                            initInkPenAB(item);
                            // With the pen kit enabled, the pen, lasso and eraser items are hidden
                            // after being set up.
                            if (PenkitUtils.isEnabledPenKit()) item.setVisible(false);
                            break;
                        case R.id.btn_ink_cut:
                            item.setVisible(true);
                            if (mInkToolbarController.getCurrentTool() == 2) {
                                item.setIcon(R.drawable.vd_ink_cut_active);
                            } else {
                                item.setIcon(R.drawable.vd_ink_cut);
                            }
                            if (PenkitUtils.isEnabledPenKit()) item.setVisible(false);
                            break;
                        case R.id.btn_ink_erase:
                            item.setVisible(true);
                            // While the eraser is active, its icon gets a spinner drawable tinted
                            // with the theme's accentGreen and the erase-page subitem is shown;
                            // otherwise that subitem is hidden.
                            if (mInkToolbarController.getCurrentTool() == 3) {
                                item.setIcon(R.drawable.vd_ink_eraser_active);
                                Drawable dr = ContextCompat.getDrawable(mContext, R.drawable.vd_spinner_ink);
                                if (dr != null) {
                                    dr.setTint(ContextExtensionsKt.getThemeColor(mActivity, com.obnevio.album.R.attr.accentGreen));
                                }
                                ActionBarUtil.addDrawable(item, dr);
                                item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(true);
                            } else {
                                item.setIcon(R.drawable.vd_ink_eraser);
                                item.getSubMenu().findItem(R.id.btn_ink_erase_page).setVisible(false);
                            }
                            if (PenkitUtils.isEnabledPenKit()) item.setVisible(false);
                            break;
                        case R.id.btn_ink_undo:
                            item.setEnabled(mInkToolbarController.canUndo());
                            break;
                        case R.id.btn_ink_redo:
                            item.setEnabled(mInkToolbarController.canRedo());
                            break;
                        case R.id.nav_up_button:
                            item.setVisible(false);
                            break;
                        case R.id.nav_down_button:
                            item.setVisible(false);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Pen size styles 0, 1 and 2 pick the thin, medium and thick icons; other values only log a
     * warning and keep the current icon. The icon is tinted with the pen colour only while the pen
     * is the tool, otherwise its tint is cleared.
     */
    public void initInkPenAB(final MenuItem item) {
        int penThickness = mInkToolbarController.getCurrentPenSizeStyle();
        if (0 == penThickness) {
            item.setIcon(R.drawable.ab_ink_pen_thin_active);
        } else if (1 == penThickness) {
            item.setIcon(R.drawable.ab_ink_pen_medium_active);
        } else if (2 == penThickness) {
            item.setIcon(R.drawable.ab_ink_pen_thick_active);
        } else {
            LOGGER.warn("Unrecognized pen thickness!");
        }
        if (mInkToolbarController.getCurrentTool() == 1) {
            int penColor = mInkToolbarController.getCurrentPenColor();
            DrawableCompat.setTint(item.getIcon(), penColor);
            ActionBarUtil.addDrawable(item, getResources().getDrawable(R.drawable.spinner_ink_action));
        } else {
            DrawableCompat.setTintList(item.getIcon(), null);
        }
    }

    /**
     * True here; insertNewInk returns early when a subclass answers false.
     */
    public boolean isInkAvailable(){
        return true;
    }

    /**
     * Returns -1 when the group's root view is not a child of this layout.
     */
    public int getViewPositionIndex(IRichViewGroup view) {
        int index = mRootView.indexOfChild(view.getRootView());

        return index;
    }

    /**
     * Indexes outside 0 to childCount - 1 give null, as does a child without a tag.
     */
    public IRichViewGroup getViewfromPosition(int indexPosition) {
        IRichViewGroup rvg = null;

        if (indexPosition >= 0 && indexPosition < mRootView.getChildCount()) {
            View child = mRootView.getChildAt(indexPosition);
            return (IRichViewGroup) child.getTag();
        }

        return rvg;
    }

    /**
     * When nothing is focused or the focused group cannot hold text, the text goes to the last
     * group, after a new default group is appended if the last one cannot hold text.
     */
    public boolean appendText(String text) {
        if (mFocusedRVG == null || !mFocusedRVG.supportsText()) {
            setFocussedRvg(ensureRootEndsWithTextRVG());
        }
        if (mFocusedRVG != null) {
            mFocusedRVG.getSmartEditTextView().append(text);
            return true;
        }
        return false;
    }

    /**
     * To add a link from Snippet Ce.
     *
     * @param url
     */
    public void insertLink(final String url) {
        //if restore from bundle is in progress, wait for the operation to be finished in background
        if (mIsRestoreInProgress) {
            // The wait runs on a new thread so the UI thread is not blocked; after notify, timeout
            // or interruption the insertion is posted back to the main thread either way.
            new Thread() {
                public void run() {
                    try {
                        synchronized (mRestoreInProgressSynchObject) {
                            if (mIsRestoreInProgress) {
                                mRestoreInProgressSynchObject.wait(500);
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            insertLinkInternal(url);
                        }
                    });
                }
            }.start();
        } else {
            insertLinkInternal(url);
        }
    }

    /**
     * An empty stack first gets a focused default group; a last group without text support gets a
     * new default group appended after it. Returns that last group.
     */
    public IRichViewGroup ensureRootEndsWithTextRVG() {

        ensureRootIsNonEmpty();

        int lastViewPos = mRootView.getChildCount() - 1;
        IRichViewGroup lastViewGroup = (IRichViewGroup) mRootView.getChildAt(lastViewPos).getTag();

        if (!lastViewGroup.supportsText()) {
            lastViewPos++;
            lastViewGroup = createAndAddRichViewGroup(mFactoryManager.getDefaultViewFactory(), lastViewPos, null);
        }
        return lastViewGroup;
    }

    public IRichViewGroup ensureNextIsTextRVGOrSupportsViewAddition(IRichViewGroup viewGroup) {

        // If viewGroup is not a child, the index is -1 and the first child is examined instead.
        int viewGroupPos = mRootView.indexOfChild(viewGroup.getRootView());

        //we have a viewgroup that requires a text ow view group after it
        IRichViewGroup nextViewGroup = null;

        //if the next child exists
        int nextChildIndex = viewGroupPos + 1;
        if (nextChildIndex < mRootView.getChildCount()) {
            View nextChild = mRootView.getChildAt(nextChildIndex);
            nextViewGroup = (IRichViewGroup) nextChild.getTag();
        }

        // The next group is reused when it accepts text, accepts added views, or is an ink
        // resource (an attachment with an ink signature); any other case inserts a new default
        // group right after viewGroup.
        if (nextViewGroup != null) {
            if (nextViewGroup.supportsText()) {
                return nextViewGroup;
            }

            if (nextViewGroup.supportsViewAddition()) {
                return nextViewGroup;
            }
            if (nextViewGroup instanceof ResourceViewGroup) {
                Resource resource = ((ResourceViewGroup) nextViewGroup).mAttachment;
                if (resource != null && (resource.mInkSignature != null)) {
                    return nextViewGroup;
                }
            }
        }
        nextViewGroup = createAndAddRichViewGroup(mFactoryManager.getDefaultViewFactory(), nextChildIndex, null);
        return nextViewGroup;

    }

    /**
     * The group is added at pos before its text is set; a failure in initWithText is logged and
     * the empty group stays. The active bold, italic and underline buttons are then applied as
     * spans and the cursor is put at 0.
     */
    public final IRichViewGroup createAndAddRichViewGroup(RichViewGroupFactory factory, int pos, CharSequence text) {
        IRichViewGroup rvg = factory.createNewView(mContext);
        mRootView.addView(rvg.getRootView(), pos);
        if (text != null) {
            try {
                rvg.initWithText(text);
            } catch (Exception ex) {
                LOGGER.error("createAndAddRichViewGroup()::", ex);
                SystemUtils.reportException(ex);
            }
        }
        initTextPartWithSpans(rvg);
        rvg.getSmartEditTextView().setSelection(0);
        return rvg;
    }

    /**
     * Posted by the ink owner on page status changes; refreshes the ink toolbar only while the
     * editor is open and the fragment exists and is attached.
     */
    public final Runnable mRefreshInkAB = new Runnable() {
        @Override
        public void run() {
            if (mIsInkEditorOpen && mFragment != null && mFragment.isAttachedToActivity()) {
                mToolbarManager.refreshInkToolbar();
            }
        }
    };

    public final Runnable mRefreshAB = new Runnable() {
        @Override
        public void run() {
            if (mFragment != null && mFragment.isAttachedToActivity()) {
                mFragment.refreshToolbar();
            }
        }
    };

    /**
     * Built by the subclass while this class's fields initialise, before the subclass's own fields
     * are set, so createOnClickListener must not depend on them.
     */
    public OnClickListener mBtnClickListener = createOnClickListener();

    public RVGSavedInstance currentRichViewInstance = null;
    public IRichViewGroup currentRichViewGroup = null;
    public ArrayList<String> parentTags = new ArrayList<String>();
    public int currentLevel = 0;


    /**
     * Last value given to changeNavDownButton; passed to the controller when the nav-down item is
     * tapped.
     */
    public boolean isAdded = false;
    /**
     * True while no page navigation animation runs; the nav items set it false and the
     * controller's completion callback sets it back.
     */
    public AtomicBoolean isAnimationEnd = new AtomicBoolean(true);

    /**
     * The flag is stored in every case, but the icon changes only with the pen kit enabled: the
     * add-page icon when true, the down icon otherwise.
     */
    public final void changeNavDownButton(boolean isAdded) {
        this.isAdded = isAdded;
        if (PenkitUtils.isEnabledPenKit()) {
            if (isAdded) {
                navDownButton.setIcon(R.drawable.btn_ink_page_control_add);
            } else {
                navDownButton.setIcon(R.drawable.btn_ink_page_control_down);
            }
        }
    }

    /**
     * Changes visibility only with the pen kit enabled; prepareOptionsMenu hides both nav items
     * each time the menu is prepared.
     */
    public final void changeNavUpButton(boolean visible) {
        if (PenkitUtils.isEnabledPenKit()) {
            navUpButton.setVisible(visible);
        }
    }

    public MenuItem navUpButton;
    public MenuItem navDownButton;
    /**
     * Null until the pen item is tapped while already active; initInkSelector needs it non-null.
     */
    public PopupWindow mInkSelectorPopup;

    public ToolbarManager getToolbarManager() {
        return mToolbarManager;
    }

    /**
     * Only clears mIsChanged.
     */
    public void setSimpleText(CharSequence text) {
        LOGGER.debug("RichTextComposer.setSimpleText() :: mIsChanged set to false");
        mIsChanged = false;
    }

    /**
     * Reads and clears the flag under the instance lock: after one edit the first call returns
     * true and the next returns false until setChanged runs again.
     */
    public synchronized boolean isChanged() {
        boolean isChanged = mIsChanged;
        if (isChanged) {
            LOGGER.debug("RichTextComposer.isChanged() :: mIsChanged set to false");
            mIsChanged = false;
        }
        return isChanged;
    }

    /**
     * Clears all toolbar buttons and the changed flag; the children stay in place.
     */
    public void reset() {

        mToolbarManager.clearAllButtons();

        LOGGER.debug("RichTextComposer.reset() :: mIsChanged set to false");
        mIsChanged = false;
    }

    /**
     * The restart and empty batch edit in the finally block run even when clearComposingText
     * throws, but not when no text group is focused.
     */
    public void stopInputFromKeyboard() {
        EvernoteEditText text = null;
        try {
            if (mFocusedRVG == null || !mFocusedRVG.supportsText()) {
                LOGGER.debug("stopInputFromKeyboard()::text not focused: return");
                return;
            }

            text = mFocusedRVG.getSmartEditTextView();
            text.clearComposingText();

        } catch (Exception ex) {
            LOGGER.error("stopInputFromKeyboard()", ex);
            SystemUtils.reportException(ex);

        } finally {
            if (text != null) {
                try {
                    mInputMM.restartInput(text);
                    // an empty batch edit makes the keyboard finish composing text
                    text.beginBatchEdit();
                    text.endBatchEdit();
                } catch (Exception ex) {
                    LOGGER.error("stopInputFromKeyboard()", ex);
                    SystemUtils.reportException(ex);
                }
            }

        }
    }

    /**
     * Fills result[0] with the previous group and result[1] with the next, null at either end;
     * result needs length 2. A vg that is not a child gives index -1, so result[0] is null and
     * result[1] is the first child, or null for an empty stack.
     */
    public void getSurroundingItems(IRichViewGroup vg, IRichViewGroup[] result) {

        int inx = mRootView.indexOfChild(vg.getRootView());

        if (inx > 0) {
            result[0] = (IRichViewGroup) mRootView.getChildAt(inx - 1).getTag();
        } else {
            result[0] = null;
        }

        if (inx < (mRootView.getChildCount() - 1)) {
            result[1] = (IRichViewGroup) mRootView.getChildAt(inx + 1).getTag();
        } else {
            result[1] = null;
        }
    }

    /**
     * Spans and toolbar buttons are refreshed even when vg is already focused; null is accepted
     * and clears the focus.
     */
    public void setFocussedRvg(IRichViewGroup vg) {
        if (mFocusedRVG != vg) {
            mFocusedRVG = vg;
        }

        refreshSpansAndButtons(mFocusedRVG, false);
    }

    /**
     * The filler is created once as a focusable ResourceViewGroup of height mDefaultInkHeight,
     * then detached and re-added so it ends up as the last child.
     */
    public void insertFillerRVG() {
        if (mFillerView == null) {

            mFillerView = mFactoryManager.getViewFactory("ResourceViewGroup").createNewView(mContext);
            View fillerView = mFillerView.getRootView();
            fillerView.setFocusable(true);
            fillerView.setFocusableInTouchMode(true);
            LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDefaultInkHeight);
            layoutParams.gravity = Gravity.CENTER;
            fillerView.setLayoutParams(layoutParams);


        }
        if (mFillerView.getRootView().getParent() != null) {
            mRootView.removeView(mFillerView.getRootView());
        }
        mRootView.addView(mFillerView.getRootView());
    }

    /**
     * Maps the ink editor's pages back to view groups in page order, using mUnderEditRVGInkMap
     * built by startInkEditor. A page whose uri was in the opened block reuses that group; any
     * other page becomes a new handwriting Attachment and ResourceViewGroup and marks the response
     * changed. A page failing with IOException shows an error toast and is left out; null or empty
     * input leaves inkBlockRVG null.
     */
    public RichTextComposer<EditNoteFragment>.InkBlockResponse createInkRVGBlockFromInkResponse(List<ENInkExchangeResource> inkResults) {
        LOGGER.debug("createInkRVGBlockFromInkResponse(): size: " + (inkResults != null ? inkResults.size() : 0));
        InkBlockResponse response = new InkBlockResponse();
        if (inkResults != null && !inkResults.isEmpty()) {
            response.inkBlockRVG = new ArrayList<>();
            for (ENInkExchangeResource inkResult : inkResults) {
                ResourceViewGroup existingRVG = (ResourceViewGroup) mUnderEditRVGInkMap.get(inkResult.mUri);
                if (existingRVG != null) {
                    response.inkBlockRVG.add(existingRVG);
                    continue;
                }
                try {
                    Attachment attachment = new Attachment(mContext, inkResult.mUri, 11, null, inkResult.mMimeType, -1L,
                            null, inkResult.mFileHash);
                    attachment.mInkSignature = InkPageSignature.extractInkPageSignature(mContext, attachment.getUri(),
                            attachment.mMime);
                    attachment.mAppData = ResourceAppDataUtil.handwritingAppData();
                    //Refresh screen size bitmap
                    attachment.getScreenSizedBitmap(true);
                    ResourceViewGroup resourceViewGroup = (ResourceViewGroup) mFactoryManager.getViewFactory("ResourceViewGroup")
                            .createNewView(mContext);
                    resourceViewGroup.mAttachment = attachment;
                    response.inkBlockRVG.add(resourceViewGroup);
                    response.isChanged = true;
                } catch (IOException e) {
                    LOGGER.error("Failed to create Attachment", e);
                    ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
                }
            }
        }
        return response;
    }

    @UiThread
    public void onInkSave(final boolean inkSaved) {
        ThreadUtil.runOnMainThread(new Runnable() {

            public void run() {
                for (InkSaveCallback callback : mInkSaveCallbacks) {
                    if (callback != null) {
                        callback.onSave(inkSaved);
                    }
                }
                mInkSaveCallbacks.clear();
            }
        });
    }

    /**
     * Any resize of the composer re-positions an open ink holder through
     * scrollInkHolderToTopIfNeeded.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollInkHolderToTopIfNeeded(false);
    }

    /**
     * Call this when we are interested in possible changes of Ink block position on screen.
     * E.g. keyboard shown/keyboard hidden/orientation changed.
     * This would scroll this "mInkControlHolder" in appropriate place.
     */
    public void scrollInkHolderToTopIfNeeded(final boolean isSmoothScroll) {
        if (mIsInkEditorOpen && mInkControlHolder.getVisibility() == VISIBLE) {
            // The state is checked again inside the posted runnable because the editor may close
            // before it runs.
            mHandler.post(new Runnable() {
                public void run() {
                    if (mIsInkEditorOpen && mInkControlHolder.getVisibility() == VISIBLE) {
                        mInkControlHolder.requestLayout();
                        scrollViewToTop(mInkControlHolder, isSmoothScroll);
                    }
                }
            });
        }
    }

    /**
     * Scrolls the parent scroll view to the given child view.
     */
    public int scrollViewToTop(View view, boolean isSmoothScroll) {
        // Returns what scrollToChild returns, or 0 when there is no scroll view, the view is not
        // visible, or scrolling throws.
        int top = 0;
        try {
            if (mParentScrollView != null && view.getVisibility() == VISIBLE) {
                top = mParentScrollView.scrollToChild(view, isSmoothScroll);
            }
        } catch (Exception e) {
            LOGGER.error("scrollViewToTop", e);
        }
        return top;
    }

    /**
     * Time to start Ink Editor
     *
     * @param isAvailableResources - ink resource view groups handed to the ink fragment
     */
    public void startInkEditor(final List<IRichViewGroup> isAvailableResources, boolean restoreWorkingSetInk) {
        // Pauses storage migration, hides the keyboard, records the block by uri, sets up or
        // reuses the ink fragment with its owner callbacks, and puts the hidden holder where the
        // block starts.
        LOGGER.debug("startInkEditor");

        StorageMigrationJob.pauseService();
        hideKeyboard();

        // The holder starts GONE and becomes visible only in onInkControlInstantiated.
        inflateInkHolder();
        // The uri map and the resource list are rebuilt in the order of isAvailableResources; each
        // entry must be a ResourceViewGroup or the cast throws.
        if (mUnderEditRVGInkMap == null) {
            mUnderEditRVGInkMap = new HashMap<Uri, IRichViewGroup>();
        } else {
            mUnderEditRVGInkMap.clear();
        }

        ArrayList<ENInkExchangeResource> resources = new ArrayList<ENInkExchangeResource>();
        for (IRichViewGroup item : isAvailableResources) {
            resources.add(new ENInkExchangeResource(((ResourceViewGroup) item).mAttachment.getUri(), ((ResourceViewGroup) item).mAttachment.mMime,
                    ((ResourceViewGroup) item).mAttachment.mResourceHash));
            mUnderEditRVGInkMap.put(((ResourceViewGroup) item).mAttachment.getUri(), item);
        }

        // and remove ink block
        mRootView.removeView(mInkControlHolder);

        //find parent scroll view to allow it scrolling when any background task changes children
        if (mParentScrollView == null) {
            mParentScrollView = findParentScrollView();
        }

        // All ink changes of the session are grouped under UNDO_GROUP_INK_EDITOR.
        startUndoGroup(UNDO_GROUP_INK_EDITOR);
        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();

        //Try to find Controller
        if (restoreWorkingSetInk) {
            // On restore, the fragment that survived in the fragment manager is reused; if none is
            // found, a new one is set up as for a fresh start.
            mENInkControlFragment = (ENInkControlFragment) mActivity.getSupportFragmentManager().findFragmentByTag(INK_CONTROL_FRAGMENT);
            if (mENInkControlFragment == null) {
                restoreWorkingSetInk = false;
            }
        }

        if (!restoreWorkingSetInk) {
            // A fresh fragment gets the tapped page, the page list, the test rendering flag, the
            // default page size from mDefaultInkWidth and mDefaultInkHeight, and the unsaved notes
            // directory.
            checkSharedBufferModeEnabled();
            if (PenkitUtils.isEnabledPenKit()) {
                mENInkControlFragment = new ENInkHuaWeiControlFragment();
                GATracker.trackEvent("handwriting", "open_handwriting_note", "huawei", 0L);
            } else {
                mENInkControlFragment = new ENInkControlFragment();
                GATracker.trackEvent("handwriting", "open_handwriting_note", "obnevio", 0L);
            }

            mENInkControlFragment.setCurrentPage(mUnderEditClickedRVG - mUnderEditRVGInkBlockOffset);
            mENInkControlFragment.setInkPagesList(resources);
            //set test mode
            mENInkControlFragment.setTestRenderingMode(Pref.Test.ALLOW_LIVE_STROKES_RENDERING_TOGGLES.getValue());

            //set default size
            mENInkControlFragment.setDefaultPageSize(new PUSizeF(mDefaultInkWidth, mDefaultInkHeight));

            //set external dir for pages storing
            try {
                // Without the unsaved notes directory the method returns here, before the owner is
                // set, the fragment added or the holder inserted, so the editor does not open.
                mENInkControlFragment.setExternalDirForUpdatedPages(Global.file().getUnsavedNotesPath());
            } catch (FileNotFoundException e) {
                LOGGER.error("startInkEditor()::", e);
                return;
            }
        }
        // The tracker and owner are set on both new and restored fragments.
        mENInkControlFragment.setGATracker(mInkGATracker);

        mENInkControlFragment.setOwner(new IPageViewControllerOwner() {
            @Override
            public void onPageStatusChanged() {
                // Removing before posting collapses a burst of status changes into one pending
                // toolbar refresh; when the fragment is detached, any pending refresh is dropped.
                if (mFragment.isAttachedToActivity()) {
                    mHandler.removeCallbacks(mRefreshInkAB);
                    mHandler.post(mRefreshInkAB);
                } else {
                    mHandler.removeCallbacks(mRefreshInkAB);
                }
            }

            @Override
            public void requestToCloseControl(IENInkControl sender, long pageId, String pageName, ReasonToClose reason) {
                LOGGER.debug("requestToCloseControl()::reason=" + reason + "::pageName=" + pageName);
                List<ENInkExchangeResource> result = null;
                // A null sender gives a null result, which is still passed on with the reason.
                if (sender != null) {
                    result = sender.getInkControlPageDataImages(true);
                }
                getInkResultAndSave(result, reason);
            }

            // Returns the holder's top in the scroll view's content coordinates: holder screen top
            // minus scroll view screen top plus scrollY, e.g. 500 - 100 + 200 = 600.
            public final int getInkControlBaseScrollPosition() {
                int[] location = {0, 0};
                mInkControlHolder.getLocationOnScreen(location);
                int absTopY = location[1];

                mParentScrollView.getLocationOnScreen(location);
                int parentAbsTopY = location[1];

                int scrollViewTopInHolderCoordinates = absTopY - parentAbsTopY;
                int base = mParentScrollView.getScrollY() + scrollViewTopInHolderCoordinates;

                return base;
            }

            @Override
            public int getInkControlViewShift(int[] intersections) {

                // Without a holder, a scroll view or an attached holder there is no shift, and
                // both intersections are zeroed.
                if (mInkControlHolder == null || mParentScrollView == null || (mInkControlHolder.getParent() == null)) {
                    if (intersections != null) {
                        intersections[0] = 0;
                        intersections[1] = 0;
                    }
                    return 0;
                }

                int offset = getInkControlBaseScrollPosition();

                int inkHolderHeight = mInkControlHolder.getHeight();
                int inkSVHeight = ((View) mInkControlHolder.getParent()).getHeight();

                int scrollOffset = mParentScrollView.getScrollY();

                // With a 900 px holder shiftByY is 300; intersections[0] is minus the smaller of
                // 300 and the holder position, intersections[1] the smaller of 300 and the space
                // below the holder. The return value is scrollY minus the holder position,
                // negative while the holder top lies below the viewport top.
                int shiftByY = inkHolderHeight / INK_suggestedMaxShift;

                // space left below the ink holder inside its parent
                int minCutY = inkSVHeight - ((int) mInkControlHolder.getY() + inkHolderHeight);
                if (intersections != null) {
                    intersections[0] = -Math.min(shiftByY, offset);
                    intersections[1] = Math.min(shiftByY, minCutY);
                }

                return scrollOffset - offset;
            }

            @Override
            public int scrollInkControlBy(int value, boolean byMultiplicityOfInkHolderHeight) {
                // Clamps the request to the space between viewport top and holder, optionally
                // extended by a third of the holder height. With scrollY 200, holder at 600 and a
                // 900 px holder, availableSpace is 400: a request of 500 stays 500 with the
                // extension (limit 700) and becomes 400 without. A clamped value on the other side
                // of zero scrolls nothing.
                if (value == 0) {
                    return 0;
                }

                int currentScroll = mParentScrollView.getScrollY();
                int inkControlHolderPos = getInkControlBaseScrollPosition();
                int inkHolderHeight = mInkControlHolder.getHeight() / INK_suggestedMaxShift;
                int availableSpace = inkControlHolderPos - currentScroll;
                int modifiedValue;

                if (value > 0) {
                    if (byMultiplicityOfInkHolderHeight) {
                        modifiedValue = Math.min(value, availableSpace + inkHolderHeight);
                        if (modifiedValue <= 0) {
                            return 0;
                        }
                    } else {
                        modifiedValue = Math.min(value, availableSpace);
                        if (modifiedValue <= 0) {
                            return 0;
                        }
                    }
                } else {
                    if (byMultiplicityOfInkHolderHeight) {
                        modifiedValue = Math.max(value, availableSpace - inkHolderHeight);
                        if (modifiedValue >= 0) {
                            return 0;
                        }
                    } else {
                        modifiedValue = Math.max(value, availableSpace);
                        if (modifiedValue >= 0) {
                            return 0;
                        }
                    }
                }


                mParentScrollView.scrollBy(0, modifiedValue);

                // Returns the distance actually scrolled, which can be smaller than requested when
                // the scroll view reaches an end.
                int scrollYdelta = mParentScrollView.getScrollY() - currentScroll;

                return scrollYdelta;
            }

            @Override
            public void onInkControlInstantiated(IENInkControl sender) {
                LOGGER.debug("onInkControlInstantiated()");
                // Page scrolling is locked while the ink control is shown; the holder is made
                // visible and focused, and only now are the ink block views taken out of the
                // stack.
                mParentScrollView.setScrollable(false);

                mInkToolbarController = mENInkControlFragment.getPageViewController();
                mInkControlHolder.setVisibility(View.VISIBLE);
                mInkControlHolder.requestFocus();

                for (IRichViewGroup rvgItem : mUnderEditRVGInkBlock) {
                    mRootView.removeView(rvgItem.getRootView());
                }

                mToolbarManager.configureInkToolBar(true);
                hideKeyboard();
            }

            @Override
            public void requestMakeAndInsertPhoto() {
                //nothing to do here at time
            }

            @Override
            public void requestInsertImageFromGallery() {
                //nothing to do here at time
            }

            @Override
            public void animationEnd() {
            }

            @Override
            public boolean isLandscapePageOrientation() {
                return false;
            }

            @Override
            public void onInkControlException(ENInkException ee) {
                LOGGER.error("onInkControlException", ee);
                SystemUtils.reportException(ee);
                // An error before the controller exists discards the session through
                // getInkResultAndSave with ReasonDiscard; later errors are only logged and
                // reported.
                if (mInkToolbarController == null) {
                    getInkResultAndSave(null, ReasonToClose.ReasonDiscard);
                }
            }
        });

        // Only a new fragment is added, with commitAllowingStateLoss so the transaction goes
        // through even after the activity state has been saved. setChanged(false) then reports a
        // non-attachment change to the watcher and sets mIsChanged.
        if (!restoreWorkingSetInk) {
            fragmentTransaction.add(mInkControlHolder.getId(), mENInkControlFragment, INK_CONTROL_FRAGMENT);
            fragmentTransaction.commitAllowingStateLoss();
            setChanged(false);
        }


        // The controller stays null until onInkControlInstantiated supplies it, so toolbar actions
        // are ignored meanwhile; the hidden holder is then inserted where the ink block starts.
        mInkToolbarController = null;
        // Add the ink editor holder at the position of the ink block
        mRootView.addView(mInkControlHolder, mUnderEditRVGInkBlockOffset);
        mIsInkEditorOpen = true;
        LOGGER.debug("ink is open+++++++++++++++++++");
    }

    /**
     * Passes the InkSharedBufferTest setting to SharedBufferModeHelper before a new ink fragment
     * is created.
     */
    public void checkSharedBufferModeEnabled() {
        boolean isSharedBufferModeAllowed = InkSharedBufferTest.isEnabled();
        LOGGER.debug("Shared buffer mode allowed ? " + isSharedBufferModeAllowed);
        SharedBufferModeHelper.allowSharedBufferModeIfPresent(isSharedBufferModeAllowed);
    }

    /**
     * Toggles only the two disappearing transitions; appearing and changing transitions stay
     * disabled as set in the constructor.
     */
    public void enableViewRemoveAnimation(boolean value) {
        LayoutTransition lt = mRootView.getLayoutTransition();
        if (value) {
            lt.enableTransitionType(LayoutTransition.DISAPPEARING);
            lt.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        } else {
            lt.disableTransitionType(LayoutTransition.DISAPPEARING);
            lt.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);

        }
        mRootView.setLayoutTransition(lt);
    }

    /**
     * Returns null when pos is beyond the child count; otherwise the factory for the saved view
     * type builds the group from the saved instance, and if that throws, a group of the same type
     * is built without the saved state. initializeFromSavedState passes -1, which is never beyond
     * the count.
     */
    public IRichViewGroup createAndAddRichViewGroup(RVGSavedInstance istance, int pos) {
        IRichViewGroup rvg = null;


        if (pos > mRootView.getChildCount()) {
            return null;
        }
        try {
            rvg = mFactoryManager.getViewFactory(istance.mViewType).createNewView(
                    mContext, istance, pos);
        } catch (Exception ex) {
            LOGGER.error("createAndAddRichViewGroup()::", ex);
            SystemUtils.reportException(ex);


            rvg = mFactoryManager.getViewFactory(istance.mViewType).createNewView(mContext);

        }
        return rvg;
    }

    /**
     * Looks up the resource group by attachment uri and delegates; a missing group is logged and
     * ignored.
     */
    public void startTypingAbove(Attachment mAttachment) {
        LOGGER.debug("startTypingAbove");
        try {
            ResourceViewGroup resourceViewGroup = (ResourceViewGroup) findRichViewGroup(mAttachment);
            if (resourceViewGroup == null) {
                LOGGER.error("startTypingAbove()resourceViewGroup == null");
                return;
            }


            startTypingAbove(resourceViewGroup);
        } catch (Exception ex) {
            LOGGER.error("startTypingAbove()", ex);
            SystemUtils.reportException(ex);
        }
    }

    /**
     * Puts the cursor at the end of the text group directly above viewGroup, or inserts a new
     * default group at viewGroup's index, pushing viewGroup down, when there is none or it holds
     * no text; the keyboard follows after 200 ms.
     */
    public void startTypingAbove(IRichViewGroup viewGroup) {
        LOGGER.debug("startTypingAbove");
        try {
            int viewGroupPos = mRootView.indexOfChild(viewGroup.getRootView());
            IRichViewGroup aboveViewGroup;
            if (viewGroupPos > 0
                    && (aboveViewGroup = (IRichViewGroup) mRootView.getChildAt(viewGroupPos - 1).getTag()).supportsText()) {
                aboveViewGroup.requestFocus();
                aboveViewGroup.getSmartEditTextView().setSelection(aboveViewGroup.getSmartEditTextView().getText().length());
            } else {
                aboveViewGroup = null;
            }
            if (aboveViewGroup == null) {
                aboveViewGroup = createAndAddRichViewGroup(mFactoryManager.getDefaultViewFactory(), viewGroupPos, null);
            }
            aboveViewGroup.requestFocus();
            getKeyboardUp(aboveViewGroup.getSmartEditTextView(), 200);
        } catch (Exception ex) {
            LOGGER.error("startTypingAbove()", ex);
            SystemUtils.reportException(ex);
        }
    }

    /**
     * Returns the nearest StretchScrollView ancestor, or null when there is none.
     */
    public StretchScrollView findParentScrollView() {
        try {
            for (View parent = (View) mRootView.getParent(); parent != null; parent = (View) parent.getParent()) {
                if (parent instanceof StretchScrollView) {
                    return (StretchScrollView) parent;
                }
            }
        } catch (Exception e) {
            // the top of the hierarchy is not a View
        }
        return null;
    }

    /**
     * Scans image-capable groups in child order and returns the first whose attachment uri equals
     * the given one, or null.
     */
    public final IRichViewGroup findRichViewGroup(Attachment resource) {
        View rootView;
        IRichViewGroup rvg;

        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            rootView = mRootView.getChildAt(i);
            rvg = (IRichViewGroup) rootView.getTag();
            if (rvg != null && rvg.supportsImage()) {
                final ResourceViewGroup vgGroup = (ResourceViewGroup) rvg;
                if (resource.getUri().equals(vgGroup.mAttachment.getUri())) {
                    return rvg;
                }
            }
        }
        return null;
    }

    /**
     * An empty stack gets a default group, which createDefaultVG focuses; otherwise the last
     * child's group is focused. Errors are logged and reported.
     */
    public void focusLastRVG() {
        try {

            int count = mRootView.getChildCount();
            //  safe-guard
            if (count == 0) {
                ensureRootIsNonEmpty();

            } else {
                // Focus the last RVG
                setFocussedRvg((IRichViewGroup) mRootView.getChildAt(count - 1).getTag());
            }
        } catch (Exception e) {
            LOGGER.error("focusLastRVG()", e);
            SystemUtils.reportException(e);
        }
    }

    /**
     * Writes the ENML of the list starting at {@code startIndex} into {@code builder}; nested levels are
     * written recursively.
     *
     * @return the index of the first child that is not part of the list
     */
    public int generateENMLForListViewGroup(int startIndex, StringBuilder builder, boolean isTopLevel) {
        // Example: bullets a (level 0), b (level 2), c (level 0), then a text group, from index 0
        // at top level. It writes <ul><li>a; b exceeds base 0 by two, so one unstyled <ul><li>
        // wrapper opens, a recursive call at b writes <ul><li>b</li></ul> and stops at c, and the
        // wrapper closes inside a's open item. c closes a's item and opens its own, the text group
        // ends the list with </li></ul>, and 3 is returned.
        int childCount = mRootView.getChildCount();
        boolean isBulletList = false;
        boolean isNumberedList = false;
        int baseLevel = 0;
        boolean isItemOpen = false;
        int index;
        for (index = startIndex; index < childCount; index++) {
            View child = mRootView.getChildAt(index);
            if (child == null) {
                continue;
            }
            IRichViewGroup rvg = (IRichViewGroup) child.getTag();
            if (rvg == null) {
                continue;
            }
            // The first group decides the list kind; a group of neither list type opens nothing
            // and the loop breaks at once, returning startIndex. Nested calls take the first
            // item's level as their base.
            if (startIndex == index) {
                if ("NumBulletViewGroup".equals(rvg.getViewType())) {
                    builder.append("<").append("ol").append(">");
                    isNumberedList = true;
                } else if ("BulletViewGroup".equals(rvg.getViewType())) {
                    builder.append("<").append("ul").append(">");
                    isBulletList = true;
                }
                if (isTopLevel) {
                    baseLevel = 0;
                } else {
                    baseLevel = ((BulletViewGroup) rvg).getLevel();
                }
            }
            // Only items of the same list kind continue the list; a switch between numbered and
            // bulleted items, or any other group, ends it.
            if (isNumberedList && "NumBulletViewGroup".equals(rvg.getViewType())
                    || isBulletList && "BulletViewGroup".equals(rvg.getViewType())) {
                int level = ((BulletViewGroup) rvg).getLevel();
                if (level > baseLevel) {
                    // wrap skipped levels in unstyled list items
                    int skippedLevels = level - (baseLevel + 1);
                    for (int j = 0; j < skippedLevels; j++) {
                        builder.append("<");
                        if (isNumberedList) {
                            builder.append("ol");
                        } else {
                            builder.append("ul");
                        }
                        builder.append(">").append("<").append("li").append(" style=\"list-style-type: none;\"");
                        builder.append(">");
                    }
                    index = generateENMLForListViewGroup(index, builder, false);
                    for (int j = 0; j < skippedLevels; j++) {
                        builder.append("</").append("li").append(">").append("</");
                        if (isNumberedList) {
                            builder.append("ol");
                        } else {
                            builder.append("ul");
                        }
                        builder.append(">");
                    }
                    // The recursive call returned the first index after the sublist; stepping back
                    // one lets the loop's increment land on it.
                    index--;
                    continue;
                }
                // An item at or above the base level closes the previous item before opening its
                // own; an item below the base ends this list so the caller continues with it.
                if (level >= baseLevel) {
                    if (isItemOpen) {
                        builder.append("</").append("li").append(">");
                    }
                    builder.append("<").append("li").append(">");
                    rvg.getENML(false, builder);
                    isItemOpen = true;
                    continue;
                }
            }
            break;
        }
        if (isItemOpen) {
            builder.append("</").append("li").append(">");
        }
        if (isBulletList) {
            builder.append("</").append("ul").append(">");
        } else if (isNumberedList) {
            builder.append("</").append("ol").append(">");
        }
        return index;
    }

    /**
     * Saved instances in the given order; used for the ink block, whose views are off the stack
     * while it is edited.
     */
    public final ArrayList<RVGSavedInstance> generateRVGListSavedState(List<IRichViewGroup> viewGroups) {
        ArrayList<RVGSavedInstance> savedInstances = new ArrayList<>();
        for (IRichViewGroup viewGroup : viewGroups) {
            savedInstances.add(viewGroup.getSavedInstance());
        }
        return savedInstances;
    }

    /**
     * Saves every tagged child in stack order; children without a tag are skipped.
     */
    public final ArrayList<RVGSavedInstance> generateRVGListSavedState() {
        ArrayList<RVGSavedInstance> savedInstances = new ArrayList<>();
        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mRootView.getChildAt(i);
            if (child != null) {
                IRichViewGroup rvg = (IRichViewGroup) child.getTag();
                if (rvg != null) {
                    savedInstances.add(rvg.getSavedInstance());
                }
            }
        }
        return savedInstances;
    }

    /**
     * getInt returns 0 for a missing key, so a bundle without the ink keys yields offset 0, not
     * -1. The main stack is rebuilt before the ink block because reopening the editor inserts its
     * holder at the saved offset.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        mTextHint = savedInstanceState.getString(SI_TEXT_HINT);
        mUnderEditClickedRVG = savedInstanceState.getInt(SI_RVG_UNDER_INK_CLICK_RVG);
        mUnderEditRVGInkBlockOffset = savedInstanceState.getInt(SI_RVG_UNDER_INK_START_RVG);
        ArrayList<Parcelable> mAttachments = savedInstanceState.getParcelableArrayList(SI_RVG_LIST);
        initializeFromSavedState(mAttachments, true);
        if (savedInstanceState.containsKey(SI_RVG_UNDER_INK_RVG_BLOCK)) {
            initializeInkBlockFromSavedState(savedInstanceState.getParcelableArrayList(SI_RVG_UNDER_INK_RVG_BLOCK));
        }
    }

    /**
     * The filler is removed first so it is not written into SI_RVG_LIST; the ink block is saved
     * only while one exists.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mFillerView != null) {
            mRootView.removeView(mFillerView.getRootView());
        }
        outState.putString(SI_TEXT_HINT, mTextHint);
        outState.putParcelableArrayList(SI_RVG_LIST, generateRVGListSavedState());
        outState.putInt(SI_RVG_UNDER_INK_CLICK_RVG, mUnderEditClickedRVG);
        outState.putInt(SI_RVG_UNDER_INK_START_RVG, mUnderEditRVGInkBlockOffset);
        List<IRichViewGroup> underEditRVGInkBlock = mUnderEditRVGInkBlock;
        if (underEditRVGInkBlock != null) {
            outState.putParcelableArrayList(SI_RVG_UNDER_INK_RVG_BLOCK, generateRVGListSavedState(underEditRVGInkBlock));
        }
    }

    /**
     * Rebuilds the stack from saved instances and then chooses the focus; a null or empty list
     * leaves the children untouched. When several saved groups have focus the last one wins, and
     * its selection comes from an EditTextRVGSavedInstance, -1 meaning the end of the text.
     */
    public void initializeFromSavedState(List<Parcelable> mAttachments, boolean itsOnRestore) {
        mIsInternalAdjustmentMode = true;
        if (mAttachments != null && mAttachments.size() > 0) {
            IRichViewGroup rvg = null;
            mRootView.removeAllViews();
            //it is possible that we will need a new group for next focus
            IRichViewGroup nextToFocusGroup = null;
            boolean haveAttachment = false;
            int selectStart = -1;

            mIsRestoreInProgress = true;
            IRichViewGroup firstTextViewGroup = null;
            for (Parcelable parcelable : mAttachments) {
                RVGSavedInstance rvgInstance = (RVGSavedInstance) parcelable;
                rvg = this.createAndAddRichViewGroup(rvgInstance, -1);

                if (rvg.supportsImage()) {
                    haveAttachment = true;
                }

                if (rvg.supportsText()) {
                    if (firstTextViewGroup == null) {
                        firstTextViewGroup = rvg;
                    }
                    if (rvgInstance.mHasFocus) {
                        nextToFocusGroup = rvg;
                        if (parcelable instanceof EditTextViewGroup.EditTextRVGSavedInstance) {
                            selectStart = ((EditTextViewGroup.EditTextRVGSavedInstance) parcelable).mSelectStart;
                        }
                    }
                }
            }

            boolean longPostDelayed = false;
            // On restore with no ink block open, the focused text group, or else the first one, is
            // focused after 200 ms, and that delayed runnable also clears mIsRestoreInProgress and
            // wakes waiting inserts. With an ink block open, initializeInkBlockFromSavedState
            // reopens the editor instead.
            if (itsOnRestore) {
                if (mUnderEditRVGInkBlockOffset < 0) {
                    EvernoteEditText focusedView = null;
                    if (nextToFocusGroup != null) {
                        focusedView = nextToFocusGroup.getSmartEditTextView();
                    } else if (firstTextViewGroup != null) {
                        focusedView = firstTextViewGroup.getSmartEditTextView();
                    }
                    if (focusedView != null) {
                        longPostDelayed = true;

                        final EvernoteEditText finalFocusedView = focusedView;
                        final int finalFocusedViewSelection = selectStart;
                        focusedView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finalFocusedView.requestFocus();
                                if (finalFocusedViewSelection == -1) {
                                    finalFocusedView.setSelection(finalFocusedView.getText().length());
                                } else {
                                    try {
                                        finalFocusedView.setSelection(finalFocusedViewSelection);
                                    } catch (Throwable t) {
                                        LOGGER.error("", t);
                                    }
                                }
                                mIsRestoreInProgress = false;
                                //In case we performed insertAttachment() in background
                                synchronized (mRestoreInProgressSynchObject) {
                                    mRestoreInProgressSynchObject.notifyAll();
                                }
                            }
                        }, 200);
                    }
                }
            } else {

                // Outside restore, a first group with text is focused with the cursor at 0 and the
                // keyboard comes up after 200 ms unless the stack has an attachment; a first group
                // without text instead gets a text group guaranteed at the end of the stack.
                rvg = (IRichViewGroup) mRootView.getChildAt(0).getTag();
                if (!rvg.supportsText()) {
                    rvg = ensureRootEndsWithTextRVG();
                } else {
                    final EvernoteEditText focusedView = rvg.getSmartEditTextView();
                    focusedView.requestFocus();
                    focusedView.setSelection(0);
                    if (!haveAttachment) {
                        getKeyboardUp(focusedView, 200);
                    }
                }
            }

            mIsInternalAdjustmentMode = false;

            // rvg is the last created group on restore, or the first or ensured group otherwise.
            // Numbered bullets are then renumbered across the whole stack.
            refreshSpansAndButtons(rvg, true);

            NumBulletViewGroup.recalculateNumbersForNumBullet(mRootView);

            // Waiters are woken here only when no delayed focus runnable will do it.
            if (!longPostDelayed) {
                synchronized (mRestoreInProgressSynchObject) {
                    mRestoreInProgressSynchObject.notifyAll();
                }
            }
        }
    }

    /**
     * Rebuilds the ink block groups without adding them to the stack; entries that fail are logged
     * and skipped. A non-empty block with a saved offset reopens the editor, reusing the surviving
     * fragment.
     */
    public final void initializeInkBlockFromSavedState(List<Parcelable> mAttachments) {
        mIsInternalAdjustmentMode = true;
        if (mAttachments != null && !mAttachments.isEmpty()) {
            ResourceViewFactory rvg = (ResourceViewFactory) mFactoryManager.getViewFactory("ResourceViewGroup");
            mUnderEditRVGInkBlock = new ArrayList<IRichViewGroup>();
            for (Parcelable parcelable : mAttachments) {
                RVGSavedInstance rvgInstance = (RVGSavedInstance) parcelable;
                ResourceViewGroup resourceViewGroup;
                try {
                    resourceViewGroup = rvg.createResourceViewGroup(mContext, rvgInstance);
                    mUnderEditRVGInkBlock.add(resourceViewGroup);
                } catch (Exception ex) {
                    LOGGER.error("createAndAddRichViewGroup()::", ex);
                    SystemUtils.reportException(ex);
                }

            }
            if (!mUnderEditRVGInkBlock.isEmpty() && mUnderEditRVGInkBlockOffset != -1) {
                startInkEditor(mUnderEditRVGInkBlock, true);
            }
        }
    }

    /**
     * The holder carries the ink_editor id because startInkEditor adds the fragment into the
     * container with that id; it is created once and hidden on every call.
     */
    public void inflateInkHolder() {
        if (mInkControlHolder == null) {
            mInkControlHolder = new FrameLayout(mContext);
            mInkControlHolder.setId(R.id.ink_editor);
            mInkControlHolder.setPadding(0, 0, 0, 0);
            mInkControlHolder.setFocusable(true);
            mInkControlHolder.setFocusableInTouchMode(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDefaultInkHeight);
            params.gravity = Gravity.CENTER;
            mInkControlHolder.setLayoutParams(params);
        }
        mInkControlHolder.setVisibility(View.GONE);
    }

    /**
     * Carries the active bold (1), italic (2) and underline (3) buttons into a new text group;
     * e.g. bold and underline active give [1, 3], and no active button leaves the group unchanged.
     */
    public void initTextPartWithSpans(IRichViewGroup richViewGroup) {
        if (!richViewGroup.supportsText()) {
            return;
        }
        int[] types = new int[3];
        int count = 0;

        if (mToolbarManager.mBtnBold.isActivated()) {
            types[count] = 1;
            count++;
        }

        if (mToolbarManager.mBtnItalics.isActivated()) {
            types[count] = 2;
            count++;
        }

        if (mToolbarManager.mBtnUnderline.isActivated()) {
            types[count] = 3;
            count++;
        }

        if (count == 0) {
            return;
        }
        int[] data = new int[count];
        System.arraycopy(types, 0, data, 0, count);
        richViewGroup.initSpans(mSpanManager, data);
    }

    public void setStartInkEditor(boolean startInkEditor) {
        this.startInkEditor = startInkEditor;
    }

    public boolean isStartInkEditor() {
        return startInkEditor;
    }

    /**
     * Focuses the text view and shows the keyboard on the UI thread, right away for delay 0 or
     * after delay ms. Both paths skip while the ink editor is open or the composer is hidden, and
     * the delayed path also skips a view whose group has left the stack. The back listener is
     * attached immediately either way.
     */
    public void getKeyboardUp(final EvernoteEditText focusedView, final int delay) {
        if (focusedView == null) {
            return;
        }

        if (delay == 0) {
            mHandler.post(new Runnable() {
                public void run() {
                    // don't let the keyboard take input while the ink editor is open
                    if (!mIsInkEditorOpen && mRootView.getVisibility() == VISIBLE) {
                        focusedView.requestFocus();
                        refreshFocusedRVG();
                        mInputMM.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            });
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        // don't let the keyboard take input while the ink editor is open
                        if (!mIsInkEditorOpen && mRootView.getVisibility() == VISIBLE) {

                            // skip views that were removed in the meantime
                            IRichViewGroup group = (IRichViewGroup) focusedView.getTag();
                            if (group == null || mRootView.indexOfChild(group.getRootView()) == -1) {
                                return;
                            }

                            LOGGER.debug("getKeyboardUp::delay=" + delay + "::mIsInkEditorOpen=" + mIsInkEditorOpen);

                            focusedView.requestFocus();
                            refreshFocusedRVG();
                            mInputMM.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
                        }
                    } catch (Exception e) {
                        LOGGER.error(e);
                    }
                }
            }, delay);
        }

        focusedView.setBackListeningInterface(mToolbarManager);
    }

    /**
     * Takes the window token from the parent view, so the composer must have a parent when this
     * runs.
     */
    public void hideKeyboard() {
        LOGGER.debug("hideSoftInputFromWindow keyboard");
        mInputMM.hideSoftInputFromWindow(((View) getParent()).getWindowToken(), 0);
    }

    /**
     * The debug line records the caller's stack; nothing happens and no event is tracked when ink
     * is not available.
     */
    public final void insertNewInk() {
        LOGGER.debug("insertNewInk()::mIsInkEditorOpen=" + mIsInkEditorOpen + " " + SystemUtils.getCurrentStackTraceAsString(5));

        if (!isInkAvailable()) {
            return;
        }
        GATracker.trackEvent("note", "note_editor_action", "add_ink", 0L);

        doInsertNewInk();
    }

    /**
     * During restore the wait runs on an io thread, a failed or interrupted wait still completes,
     * and the chain switches to the main thread before subscribing to the Completable that
     * insertAttachmentInternal returned when this method built the chain.
     */
    public Completable insertAttachment(Attachment a, String[] mimeTypes, String[] fileNames) {
        //if restore from bundle is in progress, wait for the operation to be finished in background
        if (mIsRestoreInProgress) {
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    synchronized (mRestoreInProgressSynchObject) {
                        if (mIsRestoreInProgress) {
                            mRestoreInProgressSynchObject.wait(500);
                        }
                    }
                }
            }).onErrorComplete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(insertAttachmentInternal(a, mimeTypes, fileNames));
        } else {
            return insertAttachmentInternal(a, mimeTypes, fileNames);
        }
    }

    /**
     * Writes the complete ENML into a temp {@code .enml} file in the unsaved path and, if requested,
     * the ydoc content into a {@code .ydoc} file, and returns their uris.
     */
    public synchronized NoteContent getCompleteENML(final boolean includeYDoc) throws IOException {
        // One timestamp names both files, as temp_<ms>.enml and temp_<ms>.ydoc. The abstract
        // writer fills them and the finally block closes them; without includeYDoc no ydoc file is
        // created and its uri is null.
        final long timestamp = System.currentTimeMillis();

        final File enmlFile = getFile(timestamp, "enml");
        final File uiDataFile = includeYDoc ? getFile(timestamp, "ydoc") : null;

        BufferedWriter enmlWriter = null;
        BufferedWriter uiDataWriter = null;
        try {
            enmlWriter = new BufferedWriter(new FileWriter(enmlFile));
            if(includeYDoc && uiDataFile != null) {
                uiDataWriter = new BufferedWriter(new FileWriter(uiDataFile));
            }
            this.getCompleteENML(enmlWriter, uiDataWriter);
        } finally {
            if(enmlWriter != null) {
                enmlWriter.close();
            }

            if(uiDataWriter != null) {
                uiDataWriter.close();
            }
        }

        return new NoteContent(
                Uri.fromFile(enmlFile),
                uiDataFile != null ? Uri.fromFile(uiDataFile) : null
        );
    }

    /**
     * Creates the file through Utils.createNewFile and turns a null result into an IOException
     * naming the extension.
     */
    public final File getFile(final long timestamp, String extension) throws IOException {
        File file =  com.evernote.ui.helper.Utils.createNewFile("temp_"+timestamp+"."+extension, false);
        if (file == null)
            throw new IOException(extension + "File is null");
        return file;
    }

    /**
     * Stores the hint and applies it to the first group at once.
     */
    public void setHint(String mTextHint) {
        this.mTextHint = mTextHint;
        updateHint();
    }

    /**
     * Only stored; updateHint applies it when the single group is a to-do group.
     */
    public void setTodoHint(String mTodoTextHint) {
        this.mTodoTextHint = mTodoTextHint;
    }

    public void updateHint() {

        int childCount = mRootView.getChildCount();
        if (childCount <= 0) {
            return;
        }

        LinearLayout parentView = mRootView;
        View view = parentView.getChildAt(0);
        IRichViewGroup rvg = (IRichViewGroup) view.getTag();
        if (rvg == null || !rvg.supportsText()) {
            //the first view does not support text: clear the hint of all text children
            for (int i = 0; i < childCount; i++) {
                View childView = parentView.getChildAt(i);
                IRichViewGroup childRvg = (IRichViewGroup) childView.getTag();
                if (childRvg != null && "EditTextViewGroup".equals(childRvg.getViewType())) {
                    EvernoteEditText smartEditTextView = childRvg.getSmartEditTextView();
                    smartEditTextView.setHint("");
                }
            }
            return;
        }

        EvernoteEditText smartEditTextView = rvg.getSmartEditTextView();
        if (smartEditTextView == null) {
            return;
        }

        //only set the placeholder hint when none is set yet
        if (childCount == 1 && "EditTextViewGroup".equals(rvg.getViewType())) {
            if (TextUtils.isEmpty(smartEditTextView.getHint()))
                smartEditTextView.setHint(mTextHint);
        } else if (childCount == 1 && "ToDoViewGroup".equals(rvg.getViewType())) {
            if (TextUtils.isEmpty(smartEditTextView.getHint()))
                smartEditTextView.setHint(mTodoTextHint);
        } else {
            smartEditTextView.setHint("");
        }
    }

    /**
     * Creates the default view group if the composer has no children.
     */
    public void ensureRootIsNonEmpty() {
        // ensureRootEndsWithTextRVG and focusLastRVG call this before reading the last child.
        if (mRootView.getChildCount() == 0) {
            createDefaultVG(true);
        }
    }

    /**
     * Inserts the default group at the top, focuses it and gives it the text hint; with
     * focusKeyboard and a visible composer, the keyboard follows after 1000 ms.
     */
    public void createDefaultVG(boolean focusKeyboard) {
        // Create default RVG
        IRichViewGroup rvg = createAndAddRichViewGroup(mFactoryManager.getDefaultViewFactory(), 0, null);

        setFocussedRvg(rvg);
        mFocusedRVG.getSmartEditTextView().setHint(mTextHint);

        if (focusKeyboard && mRootView.getVisibility() == VISIBLE) {

            mFocusedRVG.requestFocus();
            getKeyboardUp(mFocusedRVG.getSmartEditTextView(), 1000);
        }
    }

    /**
     * Same restore wait as insertAttachment, then insertTextInternal on the main thread.
     */
    public Completable insertText(final String text) {
        //if restore from bundle is in progress, wait for the operation to be finished in background
        if (mIsRestoreInProgress) {
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    synchronized (mRestoreInProgressSynchObject) {
                        if (mIsRestoreInProgress) {
                            mRestoreInProgressSynchObject.wait(500);
                        }
                    }
                }
            }).onErrorComplete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(insertTextInternal(text));
        } else {
            return insertTextInternal(text);
        }
    }

    /**
     * During restore this waits like insertText and then inserts through insertTextInternal;
     * without a restore it goes to pasteText.
     */
    public Completable pasteContent(final String text) {
        //if restore from bundle is in progress...
        if (mIsRestoreInProgress) {
            //wait for the operation to be finished in background
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    synchronized (mRestoreInProgressSynchObject) {
                        if (mIsRestoreInProgress) {
                            mRestoreInProgressSynchObject.wait(500);
                        }
                    }
                }
            }).onErrorComplete()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .andThen(insertTextInternal(text));
        } else {
            return pasteText(text);
        }
    }

    /**
     * delete returns the group that should take focus, which is focused with the cursor at the end
     * of any non-empty text. The removal is reported as an attachment change, and the hint is
     * re-evaluated since the first group may have changed.
     */
    public void removeRichViewGroup(IRichViewGroup rvg) {
        LOGGER.debug("removeRichViewGroup()::");
        if (rvg != null) {
            setFocussedRvg(rvg.delete(mContext, mRootView, mFactoryManager.getDefaultViewFactory()));
            mFocusedRVG.requestFocus();
            if (mFocusedRVG.supportsText()) {
                int length = mFocusedRVG.getSmartEditTextView().getEditableText().length();
                if (length > 0) {
                    mFocusedRVG.getSmartEditTextView().setSelection(length);
                }
            }
            setChanged(true);
            updateHint();
        }
    }

    /**
     * Reports a change with no content change; attachmentChanged also reaches the watcher's
     * attachmentChanged().
     */
    public void setChanged(boolean attachmentChanged) {
        setChanged(false, attachmentChanged);
    }

    /**
     * The watcher's timestamp flag is the inverse of attachmentChanged. Example: a text edit on an
     * RTE note, (true, false), calls changed(true, true) and sets isRteContentChangeOnly; (false,
     * true) calls changed(false, false) and attachmentChanged() and clears it.
     */
    public void setChanged(boolean contentChanged, boolean attachmentChanged) {
        if (mRTEWatcher != null) {
            mRTEWatcher.changed(contentChanged, !attachmentChanged);
            if (attachmentChanged) {
                mRTEWatcher.attachmentChanged();
            }
        }
        LOGGER.debug("RichTextComposer.setChanged() :: mIsChanged set to true");
        mIsChanged = true;
        isRteContentChangeOnly = mFragment != null && mFragment.isRteNote() && contentChanged && !attachmentChanged;
    }

    /**
     * Returns null so the framework keeps no view state; the composer's content travels through
     * the Bundle methods instead.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        return null;
    }

    /**
     * Ignores the framework state; content comes back only through onRestoreInstanceState(Bundle).
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(null);
    }

    /**
     * Switches the focused group when the focused child's tag is an IRichViewGroup; a child
     * without such a tag changes nothing.
     */
    public void refreshFocusedRVG() {
        View focusedChild = this.getFocusedChild();
        if (focusedChild != null) {
            Object tag = focusedChild.getTag();
            if (mFocusedRVG != focusedChild && tag instanceof IRichViewGroup) {
                setFocussedRvg((IRichViewGroup) tag);
            }
        }
    }

    /**
     * Runs when focus has left the whole composer: buttons are disabled, the focused group is
     * cleared and an open ink session is saved with ReasonFocusLost.
     */
    public void onRTCFocusLost() {
        try {
            if (mRootView != null && !mRootView.hasFocus()) {
                mToolbarManager.disableAllButtons();
                setFocussedRvg(null);
                stopInkEditorAndSaveAsync(IPageViewControllerOwner.ReasonToClose.ReasonFocusLost);
            }
        } catch (Exception e) {
            LOGGER.error("onFocusLost", e);
            SystemUtils.reportException(e);
        }
    }

    public void setRichTextWatcher(RichTextComposerWatcher richTextComposerWatcher) {
        this.mRTEWatcher = richTextComposerWatcher;
    }

    public void createNewDriveLink(final String href, final String title) {

        createNewDriveLinkInternal(href, title);
    }

    /**
     * While an ink block is under edit, back is consumed; the ink is saved only when the
     * controller exists and is not in a transient state.
     */
    public boolean handleBackKeyPress() {
        if (mUnderEditRVGInkBlockOffset >= 0 && mENInkControlFragment != null) {
            if (mInkToolbarController != null && !mInkToolbarController.isControlInTransientState()) {
                GATracker.trackEvent("note", "note_editor_action", "save_ink_back", 0L);
                stopInkEditorAndSaveAsync(IPageViewControllerOwner.ReasonToClose.ReasonSave);
            }
            return true;
        }
        return false;
    }

    /**
     * The new margin is applied now unless the ink editor is open.
     */
    public void updateSideMarginValue(int margin) {
        sideMarginTablet = margin;
        if (!mIsInkEditorOpen) {
            toggleSideMargins(true);
        }
    }

    /**
     * Posted to the UI thread; sets left and right padding to the tablet margin or 0, keeping top
     * and bottom padding.
     */
    public void toggleSideMargins(final boolean show) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                int margin = show ? sideMarginTablet : 0;
                mRootView.setPadding(margin, mRootView.getPaddingTop(), margin, mRootView.getPaddingBottom());
            }
        });
    }

    /**
     * Without an open session, the registered save callbacks get false and false is returned.
     */
    public boolean stopInkEditorAndSaveAsync(final IPageViewControllerOwner.ReasonToClose reason) {
        LOGGER.debug("stopInkEditorAndSaveAsync(): offset:" + mUnderEditClickedRVG + " fragment:" + mENInkControlFragment);
        if (mUnderEditRVGInkBlockOffset < 0 || mENInkControlFragment == null) {
            onInkSave(false);
            return false;
        }
        //the Huawei fragment is closed on the calling thread, the others on a background thread
        if (mENInkControlFragment instanceof ENInkHuaWeiControlFragment) {
            stopInkEditorAndSave(reason);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    stopInkEditorAndSave(reason);
                }
            }).start();
        }
        return true;
    }

    /**
     * While ink is open, the ink toolbar is reconfigured and an open pen picker dismissed; every
     * ResourceViewGroup then receives the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mIsInkEditorOpen) {
            mToolbarManager.configureInkToolBar(true);
            try {
                if (mInkSelectorPopup != null && mInkSelectorPopup.isShowing()) {
                    mInkSelectorPopup.dismiss();
                }
            } catch (Exception ex) {
            }
        }

        //inform all view groups about onConfigurationChanged(recalculate size for ink resources)
        int childCount = mRootView.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = mRootView.getChildAt(index);
            if (child == null) continue;
            IRichViewGroup rvg = (IRichViewGroup) child.getTag();
            if (rvg == null) continue;
            if (rvg instanceof ResourceViewGroup) {
                ((ResourceViewGroup) rvg).onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Synchronized, so saves started from several background threads run one at a time. Side
     * margins are restored first, and ReasonFocusLost gets its own tracker event before the
     * fragment is asked to close with the reason.
     */
    public synchronized boolean stopInkEditorAndSave(IPageViewControllerOwner.ReasonToClose reason) {
        LOGGER.debug("stopInkEditorAndSave()");
        toggleSideMargins(true);
        if (mUnderEditRVGInkBlockOffset < 0 || mENInkControlFragment == null) {
            onInkSave(false);
            return false;
        }
        if (reason == IPageViewControllerOwner.ReasonToClose.ReasonFocusLost) {
            GATracker.trackEvent("note", "note_editor_action", "save_ink_tap_outside", 0L);
        }
        mENInkControlFragment.requestToCloseControl(null, 0L, null, reason);
        return true;
    }

    /**
     * Replaces an encrypted span range in a text group with its decrypted rich text, marked
     * read-only and flagged so it can be shown as decrypted.
     */
    public void addDecryptedText(
            final IRichViewGroup richViewGroup,
            int encryptionStart, int encryptionEnd, String decryptedText) throws Exception {
        // Table tags are handled; each en-media tag adds a DraftResource of this note, keyed by
        // its hash, to mEncryptedAttachments, and any tag in TableViewGroup.sUnsupportedTags, like
        // a parse error, makes the text undisplayable.
        HtmlToSpannedConverter htmlToSpannedConverter = new HtmlToSpannedConverter();
        htmlToSpannedConverter.setHandleTableTags(true);
        final boolean canDisplayText[] = new boolean[]{
                true
        };
        Spannable decryptedSpannable = null;
        try {
            decryptedSpannable = (Spannable) htmlToSpannedConverter.convert(
                    decryptedText, new HtmlToSpannedConverter.TagHandler() {
                        @Override
                        public void handleTag(boolean opening, String tag, XmlPullParser xmlReader, Editable output, Stack mFormattingSpans) throws SAXException {

                            if (EN_MEDIA.equalsIgnoreCase(tag) && (xmlReader != null)) {
                                //we added attachment which is encrypted
                                String hash = xmlReader.getAttributeValue(null, "hash").trim();
                                final String mimeType = xmlReader.getAttributeValue(null, "type").trim();

                                Uri uri = EvernoteContract.ResourceDataUris.
                                        data(mFragment.getAccount().getUserId(),
                                                mFragment.isLinked(), mFragment.getNoteGuid(), hash);
                                DraftResource attachment = new DraftResource(uri, hash.getBytes(), mimeType);

                                if (mEncryptedAttachments == null) {
                                    //lazy creation!
                                    mEncryptedAttachments = new ArrayList<>();
                                }
                                mEncryptedAttachments.add(attachment);
                            }

                            if (TableViewGroup.sUnsupportedTags.containsKey(tag)) {
                                canDisplayText[0] = false;
                            }
                        }
                    });
        } catch (Throwable t) {
            // If there is parsing error
            LOGGER.error("", t);
            canDisplayText[0] = false;
        }
        // Undisplayable text shows a toast and leaves the editor untouched.
        if (!canDisplayText[0]) {
            ToastUtils.showToast(R.string.unsupport_cell_toast, Toast.LENGTH_LONG, Gravity.CENTER);
            GATracker.trackEvent("internal_android", "cannot_decrypt_complex_format", "", 0L);
            return;
        }
        EvernoteEditText smartEditTextView = richViewGroup.getSmartEditTextView();
        Editable text = smartEditTextView.getEditableText();
        EvernoteEncryptedTextSpan[] spans = text.getSpans(
                encryptionStart, encryptionEnd, EvernoteEncryptedTextSpan.class);
        // Only the first encrypted span found in the range is replaced.
        if (spans == null || spans.length == 0) {
            LOGGER.error("we could not find the span");
            return;
        }

        //Detach the text watcher while the spans are replaced
        TextWatcher textWatcher = richViewGroup.getFactory().getTextWatcher();
        if (textWatcher != null) smartEditTextView.removeTextChangedListener(textWatcher);
        // Clickable spans in the range and read-only spans on the character after encryptionEnd go
        // too, because that character is replaced together with the range.
        text.removeSpan(spans[0]);
        ClickableSpan[] clickableSpans = text.getSpans(
                encryptionStart, encryptionEnd, ClickableSpan.class);
        if (clickableSpans != null && clickableSpans.length > 0) {
            for (ClickableSpan clickableSpan : clickableSpans)
                text.removeSpan(clickableSpan);
        }
        EvernoteReadOnlySpan[] readOnlySpans = text.getSpans(
                encryptionEnd, encryptionEnd + 1, EvernoteReadOnlySpan.class);
        if (readOnlySpans != null && readOnlySpans.length > 0) {
            for (EvernoteReadOnlySpan readOnlySpan : readOnlySpans)
                text.removeSpan(readOnlySpan);
        }
        EvernoteRelativeSizeSpan[] sizeSpans = decryptedSpannable.getSpans(
                0, decryptedSpannable.length(), EvernoteRelativeSizeSpan.class);
        // Relative size spans from the decrypted text are flagged as part of an encrypted span.
        if (sizeSpans != null && sizeSpans.length > 0) {
            int size = sizeSpans.length;
            for (int spanIndex = 0; spanIndex < size; ++spanIndex)
                sizeSpans[spanIndex].mPartOfEncryptedSpan = true;
        }

        // leading placeholder character for the unlock indicator image
        ((SpannableStringBuilder) decryptedSpannable).insert(0, " ");
        // Example: decrypted "hi" becomes " hi" of length 3 and replaces encryptionStart through
        // encryptionEnd inclusive; the image and a read-only span cover [s, s+1), and the
        // decrypted, background and read-only spans cover [s+1, s+3).
        text.replace(encryptionStart, encryptionEnd + 1, decryptedSpannable);
        //unlock indicator image
        text.setSpan(new EvernoteImageSpan(R.drawable.text_encryption_indicator_unlock), encryptionStart, encryptionStart + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new EvernoteReadOnlySpan(
                ), encryptionStart, encryptionStart + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // image is readonly
        text.setSpan(new EvernoteDecryptedTextSpan(
                        spans[0].mEncryptedText,
                        spans[0].mCipher, spans[0].mCipherLen, spans[0].mHint),
                encryptionStart + 1, encryptionStart + decryptedSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        text.setSpan(new BackgroundColorSpan(EvernoteDecryptedTextSpan.BACKGROUND_COLOR),
                encryptionStart + 1, encryptionStart + decryptedSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new EvernoteReadOnlySpan(), encryptionStart + 1, encryptionStart + decryptedSpannable.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (textWatcher != null) smartEditTextView.addTextChangedListener(textWatcher);
        int inputType = smartEditTextView.getInputType();
        // XOR flips the auto-complete flag in the text view's input type.
        smartEditTextView.setInputType(inputType ^ InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
    }

    /**
     * On the main thread, starts a thread that takes the open pages, or null without a fragment,
     * and saves them with no close reason, then registers callback for onInkSave.
     */
    @UiThread
    public void saveOpenInk(final InkSaveCallback callback) {
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                new Thread() {
                    public void run() {
                        List<ENInkExchangeResource> result = mENInkControlFragment != null
                                ? mENInkControlFragment.getInkControlPageDataImages(true) : null;
                        getInkResultAndSave(result, null);
                    }
                }.start();
                if (callback != null) {
                    mInkSaveCallbacks.add(callback);
                }
            }
        });
    }

    /**
     * Reads and clears the flag under the instance lock, so it is reported once per qualifying
     * change.
     */
    public boolean isRteContentChangeOnly() {
        synchronized (this) {
            if (isRteContentChangeOnly) {
                isRteContentChangeOnly = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Both getters return mIsInkEditorOpen.
     */
    public boolean isInkEditotOpen() {
        return mIsInkEditorOpen;
    }

    public boolean isIsInkEditorOpen() {
        return mIsInkEditorOpen;
    }

    /**
     * Stroke views set pen widths 0, 1 and 2; colour views set the same resource colour stored in
     * their tags. Every click, unknown ids included, re-syncs the picker and the ink toolbar.
     */
    public OnClickListener mInkSelectorClickLstnr = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // pen sizes: 0 thin, 1 medium, 2 thick
            switch (view.getId()) {
                case R.id.stroke_one:
                    GATracker.trackEvent("note", "ink", "set_size_1", 0L);
                    mInkToolbarController.doChangePenWidth(0);
                    break;
                case R.id.stroke_two:
                    GATracker.trackEvent("note", "ink", "set_size_2", 0L);
                    mInkToolbarController.doChangePenWidth(1);
                    break;
                case R.id.stroke_three:
                    GATracker.trackEvent("note", "ink", "set_size_3", 0L);
                    mInkToolbarController.doChangePenWidth(2);
                    break;
                case R.id.color_one:
                    GATracker.trackEvent("note", "ink", "set_color_1", 0L);
                    mInkToolbarController.doChangePenColor(mContext.getResources().getColor(R.color.ink_color_one));
                    break;
                case R.id.color_two:
                    GATracker.trackEvent("note", "ink", "set_color_2", 0L);
                    mInkToolbarController.doChangePenColor(mContext.getResources().getColor(R.color.ink_color_two));
                    break;
                case R.id.color_three:
                    GATracker.trackEvent("note", "ink", "set_color_3", 0L);
                    mInkToolbarController.doChangePenColor(mContext.getResources().getColor(R.color.ink_color_three));
                    break;
                case R.id.color_four:
                    GATracker.trackEvent("note", "ink", "set_color_4", 0L);
                    mInkToolbarController.doChangePenColor(mContext.getResources().getColor(R.color.ink_color_four));
                    break;
                default:
                    break;
            }
            initInkSelector();
            mToolbarManager.refreshInkToolbar();
        }
    };

    /**
     * Only the stroke view matching the current size is tinted with the pen colour, the others get
     * filter 0; the first colour view whose tag equals the pen colour is marked selected. Needs
     * both the popup and the controller.
     */
    public void initInkSelector() {

        ImageView imgStroke1 = (ImageView) mInkSelectorPopup.getContentView().findViewById(R.id.stroke_one);
        ImageView imgStroke2 = (ImageView) mInkSelectorPopup.getContentView().findViewById(R.id.stroke_two);
        ImageView imgStroke3 = (ImageView) mInkSelectorPopup.getContentView().findViewById(R.id.stroke_three);
        final ImageView c1 = (ImageView) mInkSelectorPopup.getContentView().findViewById(R.id.color_one);
        final ImageView c2 = (ImageView) mInkSelectorPopup.getContentView().findViewById(R.id.color_two);
        final ImageView c3 = (ImageView) mInkSelectorPopup.getContentView().findViewById(R.id.color_three);
        final ImageView c4 = (ImageView) mInkSelectorPopup.getContentView().findViewById(R.id.color_four);

        c1.setSelected(false);
        c2.setSelected(false);
        c3.setSelected(false);
        c4.setSelected(false);

        int stroke = mInkToolbarController.getCurrentPenSizeStyle();
        switch (stroke) {
            case 0:
                imgStroke1.setColorFilter(mInkToolbarController.getCurrentPenColor());
                imgStroke2.setColorFilter(0);
                imgStroke3.setColorFilter(0);
                break;
            case 1:
                imgStroke1.setColorFilter(0);
                imgStroke2.setColorFilter(mInkToolbarController.getCurrentPenColor());
                imgStroke3.setColorFilter(0);
                break;
            case 2:
                imgStroke1.setColorFilter(0);
                imgStroke2.setColorFilter(0);
                imgStroke3.setColorFilter(mInkToolbarController.getCurrentPenColor());
                break;
        }

        int color = mInkToolbarController.getCurrentPenColor();
        if (color == (Integer) c1.getTag(R.id.ink_selected_color_id)) {
            c1.setSelected(true);
        } else if (color == (Integer) c2.getTag(R.id.ink_selected_color_id)) {
            c2.setSelected(true);
        } else if (color == (Integer) c3.getTag(R.id.ink_selected_color_id)) {
            c3.setSelected(true);
        } else if (color == (Integer) c4.getTag(R.id.ink_selected_color_id)) {
            c4.setSelected(true);
        }
    }

    /**
     * Called by createNewDriveLink.
     */
    public abstract void createNewDriveLinkInternal(String href, String title);

    public abstract OnClickListener createOnClickListener();

    /**
     * Runs from insertNewInk after the availability check and the tracker event.
     */
    public abstract void doInsertNewInk();

    public abstract boolean doRedoAction();

    public abstract boolean doUndoAction();

    public abstract void editInk(Attachment mAttachment);

    public abstract Attachment findAttachment(Uri uri);

    public abstract Attachment findAttachment(String hash);

    /**
     * Called by getCompleteENML(boolean) with open writers; uiDataWriter is null unless the ydoc
     * was requested, and the caller closes both.
     */
    public abstract void getCompleteENML(BufferedWriter enmlWriter, BufferedWriter uiDataWriter) throws IOException;

    public abstract RichTextComposerCe.ContentFromCe getENML();

    /**
     * Save Ink Page result from RichTextComposer.
     */
    public abstract void getInkResultAndSave(@Nullable List<ENInkExchangeResource> mAttachmentResults,
            @Nullable IPageViewControllerOwner.ReasonToClose reason);

    public abstract List<DraftResource> getInlineResources();

    public abstract void getInlineResources(Consumer<List<DraftResource>> consumer);

    public abstract String getSampleTitle();

    public abstract int getToDoCount();

    public abstract IUndoManager getUndoManager();

    public abstract boolean hasAnyToDo();

    /**
     * Called by insertAttachment, directly or after the restore wait.
     */
    public abstract Completable insertAttachmentInternal(Attachment a, String[] mimeTypes, String[] fileNames);

    /**
     * Called by insertLink, on the main thread after the restore wait when one is needed.
     */
    public abstract void insertLinkInternal(String url);

    /**
     * Used by insertText and, during restore, by pasteContent.
     */
    public abstract Completable insertTextInternal(String text);

    public abstract boolean isEmpty();

    public void onLoadNewNote() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onSaveFailed() {
    }

    /**
     * Used by pasteContent when no restore is in progress.
     */
    public abstract Completable pasteText(String text);

    public abstract void refreshRichLinks();

    /**
     * Called by setFocussedRvg on each focus change, with a possibly null view, and by
     * initializeFromSavedState with textChanged true.
     */
    public abstract void refreshSpansAndButtons(IRichViewGroup view, boolean textChanged);

    public abstract void removeAttachment(Attachment attachment);

    public abstract boolean replaceAttachment(Attachment oldAttachment, Attachment newAttachment);

    public abstract void requestRTCFocusOnContentLoaded();

    public void scrollCursorInFocus() {
    }

    public abstract void setRichText(CharSequence text, @Nullable Map<String, Attachment> mAttachments, @Nullable MetaInfo metaInfo, @Nullable SetRichTextCallback callback);

    public abstract void showKeyboard();

    public void shutdown() {
    }

    /**
     * startInkEditor opens UNDO_GROUP_INK_EDITOR through this.
     */
    public abstract void startUndoGroup(String groupName);

    public abstract void switchToEditor(Editor editor, IEditorSwitchObservable observable);

    /**
     * Result of createInkRVGBlockFromInkResponse: inkBlockRVG is null when there were no pages,
     * isChanged is true when any page was new, and focusedOffset stays -1 there.
     */
    public class InkBlockResponse {
        public List<IRichViewGroup> inkBlockRVG;
        public boolean isChanged;
        public int focusedOffset = -1;
    }

    public interface OptionSelectedCallback {
        void onOptionSelected(String option);
    }

    public interface SetRichTextCallback {
        void setRichTextFailed(String error);

        void setRichTextSuccess();
    }

    /**
     * Registered through saveOpenInk; receives false when no ink session was open to save.
     */
    public interface InkSaveCallback {
        void onSave(final boolean inkSaved);
    }

    /**
     * setChanged calls changed with updateModifyTimestamp set to the inverse of its attachment
     * flag, and calls attachmentChanged only for attachment changes.
     */
    public interface RichTextComposerWatcher {
        void changed(boolean change, boolean updateModifyTimestamp);

        void save();

        void done();

        void attachmentChanged();

        void todoAdded();

        void todoRemoved();

        boolean onResourceViewGroupClick(Attachment resourceViewGroup);

        boolean onResourceViewGroupClick(Attachment resourceViewGroup, boolean canDeleteAndEdit);

        boolean onResourceViewGroupLongClick(Attachment resourceViewGroup);

        void showRichViewGroupDeleteConfirmation(IRichViewGroup rvg);

        boolean onShowOptions(final RichLink item, OptionSelectedCallback callback);

        void decryptText(IRichViewGroup richViewGroup, EvernoteEncryptedTextSpan encryptedTextSpan, int startIndex, int endIndex);

    }
}
