/*
 * Shows a note as a vertical stack of child views in mRootView, where each child is tagged with
 * the IRichViewGroup that owns it. It moves content between that stack, lists of saved instances
 * and the note markup. setRichText parses markup on a worker thread through
 * convertRichTextToStateList and rebuilds the stack on mHandler. getCompleteENML and getENML walk
 * the stack in order and let each group, or each run of list groups, write its own markup. Toolbar
 * clicks and the key, focus and selection listeners split, replace or restyle groups, then call
 * refreshSpansAndButtons to sync the toolbar with mFocusedRVG. The addView and removeView
 * overrides record undo actions, so bulk rebuilds disable the undo manager first, and ink editing
 * runs findInkBlock, startInkEditor, getInkResultAndSave and addInkRVGBlockToRoot through shared
 * under-edit fields.
 */
package com.evernote.note.composer.richtext;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.ce.Editor;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.ENInkBaseControlFragment;
import com.evernote.eninkcontrol.IPageViewControllerOwner;
import com.evernote.eninkcontrol.store.ENInkExchangeResource;
import com.evernote.eninkcontrol.util.InkPageSignature;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.Views.BulletViewFactory;
import com.evernote.note.composer.richtext.Views.BulletViewGroup;
import com.evernote.note.composer.richtext.Views.EditTextViewFactory;
import com.evernote.note.composer.richtext.Views.EditTextViewGroup;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewFactory;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.NumBulletViewFactory;
import com.evernote.note.composer.richtext.Views.NumBulletViewGroup;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.ResourceViewFactory;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroupFactory;
import com.evernote.note.composer.richtext.Views.TableViewFactory;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.note.composer.richtext.Views.TodoViewFactory;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.note.composer.undo.IUndoManagerOwner;
import com.evernote.note.composer.undo.UndoAction;
import com.evernote.note.composer.undo.UndoActionAddRemoveVG;
import com.evernote.note.composer.undo.UndoActionAddVG;
import com.evernote.note.composer.undo.UndoActionRemoveVG;
import com.evernote.note.composer.undo.UndoActionTextReplace;
import com.evernote.note.composer.undo.UndoManager;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Consumer;
import com.obnevio.everconnection.R;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Rich text composer that edits a note as a vertical list of native rich view groups
 * (text, lists, to-dos, resources, rules and tables).
 */
public class RichTextComposerNative extends RichTextComposer<NativeEditorNoteFragment> implements IUndoManagerOwner {


    public static final Logger LOGGER = Logger.getLogger(RichTextComposerNative.class);
    public static final boolean DEBUG = false;
    public static final String HORIZONTAL_RULE = "hr";
    public static final String EN_TODO = "en-todo";
    public static final String SPACE = " ";
    public static final String TABLE = "table";
    /**
     * Bundle key under which onSaveInstanceState stores the undo manager's own saved bundle.
     * onRestoreInstanceState checks for this key and resets the history when it is absent.
     */
    public static final String SI_RVG_UNDO = "SI_RVG_UNDO";
    /**
     * Tags the markup tag handler reacts to; any other tag returns from handleTag at once, so its
     * text keeps accumulating in the converter output. Only the keys are read in this class,
     * through containsKey.
     */
    public static final Map<String, String> sSupportedTags = new HashMap<String, String>();
    /**
     * Tags that close the running text on opening rather than on closing. For ul and ol the value
     * is looked up again when a div, p or li opens inside the list, to choose which pending
     * saved-instance type to start.
     */
    public static final Map<String, String> sParentTags;
    static {
        sSupportedTags.put("div", EditTextViewGroup.class.getSimpleName());
        sSupportedTags.put("p", EditTextViewGroup.class.getSimpleName());
        sSupportedTags.put("li", BulletViewGroup.class.getSimpleName());
        // ul and ol map to null: they produce no group of their own and only change the list
        // nesting tracked by currentLevel and parentTags.
        sSupportedTags.put("ul", null);
        sSupportedTags.put("ol", null);
        sSupportedTags.put(HORIZONTAL_RULE, HorizontalRuleViewGroup.class.getSimpleName());
        sSupportedTags.put(EN_TODO, ToDoViewGroup.class.getSimpleName());
        sSupportedTags.put("en-media", ResourceViewGroup.class.getSimpleName());
        sSupportedTags.put(TABLE, TableViewGroup.class.getSimpleName());
        sParentTags = new HashMap<String, String>();
        // Only ul and ol are ever pushed onto parentTags, so these two entries are the ones that
        // the li lookup in handleTag can hit.
        sParentTags.put("ul", BulletViewGroup.class.getSimpleName());
        sParentTags.put("ol", NumBulletViewGroup.class.getSimpleName());
        sParentTags.put(EN_TODO, NumBulletViewGroup.class.getSimpleName());
        sParentTags.put("en-media", ResourceViewGroup.class.getSimpleName());
        sParentTags.put(HORIZONTAL_RULE, HorizontalRuleViewGroup.class.getSimpleName());
    }
    /**
     * Reinserts the groups that come back from the ink editor at the position of the ink holder
     * and clears the under-edit ink fields. It then either gives focus to one returned ink group
     * or ensures the root ends with a text group. Only ResourceViewGroup entries whose attachment
     * has an ink signature are inserted; any other entry in the list is dropped.
     */
    public void addInkRVGBlockToRoot(InkBlockResponse inkResponse, boolean isInterInkBlock) {
        final List<IRichViewGroup> localInkBlockRVG = inkResponse.inkBlockRVG;
        // Clearing these fields marks the ink editor as closed. getInkResultAndSave treats an
        // offset of -1 as "no block under edit", and getCompleteENML no longer substitutes running
        // ink.
        mUnderEditRVGInkBlockOffset = -1;
        mUnderEditClickedRVG = -1;
        mUnderEditRVGInkMap.clear();
        ResourceViewGroup toBeFoucussedRVG = null;
        mUnderEditRVGInkBlock = null;

        // Insertion starts at the holder's own index and each inserted group moves the next slot
        // down by one, so document order is kept. For example, with the holder at index 4 and
        // three ink groups, the groups land at 4, 5 and 6 and the holder moves to 7.
        int offset = mRootView.indexOfChild(mInkControlHolder);
        if (localInkBlockRVG != null && !localInkBlockRVG.isEmpty()) {
            int size = localInkBlockRVG.size();
            for (int index = 0; index < size; index++) {
                final ResourceViewGroup resvg = (ResourceViewGroup) localInkBlockRVG.get(index);
                Resource attachment = resvg.mAttachment;
                if (attachment != null && attachment.mInkSignature != null) {
                    // Only one group can be the focus target: the one whose index in the returned
                    // list equals focusedOffset, and only when the caller passes isInterInkBlock
                    // true, which it does for every reason except focus loss.
                    boolean isResourceInFocus = isInterInkBlock && (index == inkResponse.focusedOffset);
                    if (!isResourceInFocus) {
                        // The other ink views are made unfocusable so that later focus moves and
                        // taps do not land on them.
                        resvg.getResourceView().setFocusable(false);
                        resvg.getResourceView().setFocusableInTouchMode(false);
                    } else {
                        toBeFoucussedRVG = resvg;
                    }
                    // Reinitializing with the group's own attachment and a false flag refreshes
                    // the view from the resource returned by the editor before it is attached.
                    resvg.initWithRes(resvg.mAttachment, false);
                    mRootView.addView(resvg.getRootView(), offset);
                    offset++;
                }
            }
        }
        // The holder is hidden at once but removed later: in the posted task when a group gets
        // focus, or in the else branch otherwise.
        mInkControlHolder.setVisibility(View.INVISIBLE);

        if (toBeFoucussedRVG != null) {
            if (isInterInkBlock) {
                // The last returned group is captured here because the posted task needs it to
                // make sure a text group follows the whole block.
                final IRichViewGroup lastRVG = localInkBlockRVG.get(localInkBlockRVG.size() - 1);
                setFocussedRvg(toBeFoucussedRVG);
                scrollViewToTop(toBeFoucussedRVG.getResourceView(), false);
                // Focusable-in-touch-mode is switched on only for the requestFocus call and off
                // again right after, so the ink view takes focus now but a later tap does not keep
                // focus on it.
                toBeFoucussedRVG.getRootView().setFocusableInTouchMode(true);
                toBeFoucussedRVG.requestFocus();
                toBeFoucussedRVG.getRootView().setFocusableInTouchMode(false);
                // This undo group is closed in the posted task's finally block, so the holder
                // removal and any text group added after the block are recorded together. It is
                // closed even when the fragment has detached and the task returns early.
                startUndoGroup("NextTextGroup");
                final ResourceViewGroup finalToBeFocusedRVG = toBeFoucussedRVG;
                mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The task runs on a later turn of the handler; by then the fragment may
                        // be gone, and touching views would be pointless.
                        if (!mFragment.isAttachedToActivity()) {
                            return;
                        }
                        scrollViewToTop(finalToBeFocusedRVG.getResourceView(), false);
                        finalToBeFocusedRVG.getRootView().setFocusableInTouchMode(false);

                        mRootView.removeView(mInkControlHolder);
                        // Guarantees a group that accepts text or view addition directly after the
                        // last returned ink group.
                        ensureNextIsTextRVGOrSupportsViewAddition(lastRVG);
                    } finally {
                        endUndoGroup("NextTextGroup");
                    }
                }
            });
            }
        } else {
            // Without a focus target, which covers the focus-lost path and empty results, the
            // holder goes at once. The root is then given a trailing text group, and the keyboard
            // is raised only if the focused group takes text.
            mRootView.removeView(mInkControlHolder);
            ensureRootEndsWithTextRVG();
            if (mFocusedRVG != null && mFocusedRVG.supportsText()) {
                getKeyboardUp(mFocusedRVG.getSmartEditTextView(), 0);
            }
        }

    }

    /**
     * Records an add action for every IRichViewGroup child added at a non-negative index while the
     * undo manager accepts registrations. The filler view is never recorded. Any other untagged
     * child, except the ink holder, resets the whole history, since such an add cannot be
     * replayed.
     */
    @Override
    public void addView(@NonNull View child, int index) {
        super.addView(child, index);

        // mUndoManager is null while the superclass constructor and createDefaultVG run, so views
        // added during construction are never recorded.
        if (mUndoManager != null && index >= 0 && child != mFillerView && mUndoManager.canRegisterUndos()) {
            Object tag = child.getTag();

            boolean shouldResetUndoManager = true;
            if (tag != null && tag instanceof IRichViewGroup) {
                IRichViewGroup rvg = (IRichViewGroup) tag;

                mUndoManager.addUndoAction(new UndoActionAddVG(index, rvg));

                shouldResetUndoManager = false;
            } else if (child == mInkControlHolder) {
                shouldResetUndoManager = false;
            }

            if (shouldResetUndoManager) {
                mUndoManager.reset();
            }
        }
    }

    public RichTextComposerNative(Context context) {
        this(context, null);
    }

    public RichTextComposerNative(Context context, AttributeSet attributeset) {
        super(context, attributeset);


        // Every add to or removal from mRootView updates the navigation and ink-overlay visibility
        // of nearby groups. Children are expected to carry an IRichViewGroup tag or none; a null
        // tag is ignored by handleViewAdded.
        mRootView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {

            @Override
            public void onChildViewAdded(View parent, View view) {
                IRichViewGroup childRVG = (IRichViewGroup) view.getTag();

                handleViewAdded(childRVG);
            }

            @Override
            public void onChildViewRemoved(View parent, View view) {
                IRichViewGroup childRVG = (IRichViewGroup) view.getTag();
                handleViewRemoved(childRVG);
            }
        });
        setOnClickListener(mRootClickListener);
        // A long press on the composer outside any group is forwarded to the trailing text group.
        // A synthetic tap at that group's bottom-right corner is followed by a long click on its
        // edit text. Any exception is logged and reported, and the press is then reported as
        // unhandled.
        setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                try {
                    IRichViewGroup rvg = ensureRootEndsWithTextRVG();
                    View editText = rvg.getSmartEditTextView();
                    touchBottomRightEdge(editText);
                    editText.performLongClick();
                    return true;
                } catch (Exception e) {
                    LOGGER.error("setOnLongClickListener", e);
                    SystemUtils.reportException(e);
                }
                return false;
            }

        });
        // Factories and their listener fields exist before the first default group is created
        // below. The listener fields are field initializers, which have already run when this
        // constructor body starts.
        initViewFactories();

        if (mRootView.getChildCount() == 0) {
            // The note type from the launching intent only decides the flag passed to
            // createDefaultVG: it is true for types 0 and 4 and false for any other type.
            int type = NoteIntent.of(mActivity.getIntent()).getNoteType();
            createDefaultVG(type == 0 || type == 4);
        }

        stopInputFromKeyboard();

        toggleSideMargins(true);

        // The undo manager is created last, so the default group and the listener setup above
        // never enter the history.
        mUndoManager = new UndoManager(this);
        mUndoManager.setEnabled(true);
    }

    public void touchBottomRightEdge(View editText) {
        // Simulates a tap near the bottom right corner of the view
        int[] screenLocation = new int[2];
        editText.getLocationOnScreen(screenLocation);
        // Coordinates are taken in screen space and the events sit 5 pixels inside the
        // bottom-right corner. For a view at screen position (100, 200) that is 300 by 50, both
        // the down and the up event are at (395, 245).
        int right = screenLocation[0] + editText.getWidth();
        int bottom = screenLocation[1] + editText.getHeight();

        final long downTime = SystemClock.uptimeMillis();
        final long eventTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_DOWN,
                right - 5,
                bottom - 5,
                0
        );
        // The down event is dispatched before the up event is built, so the up event gets a later
        // uptime than the down event.
        editText.dispatchTouchEvent(downEvent);
        final long eventTime2 = SystemClock.uptimeMillis();
        final long upTime = SystemClock.uptimeMillis();
        MotionEvent upEvent = MotionEvent.obtain(
                eventTime2,
                upTime,
                MotionEvent.ACTION_UP,
                right - 5,
                bottom - 5,
                0
        );
        editText.dispatchTouchEvent(upEvent);
    }

    /**
     * Turns note markup into an ordered list of saved instances, one per future group. Text is cut
     * from the converter output at each group boundary tag. It returns null for null or empty
     * input and throws IOException when isTextSmallEnoughForRichText rejects the text. setRichText
     * calls it on a worker thread and treats a null result as a failure.
     */
    public List<Parcelable> convertRichTextToStateList(CharSequence richText, final Map<String, Attachment> resourceMap) throws Exception {
        if (richText == null) {
            return null;
        }
        if (richText.length() == 0) {
            return null;
        }

        if (!isTextSmallEnoughForRichText(richText)) {
            throw new IOException();
        }
        final List<Parcelable> stateInfo = new ArrayList<>();
        // Internal adjustment mode is on for the whole parse so refreshSpansAndButtons does
        // nothing meanwhile. currentRichViewGroup is cleared so no group from an earlier parse is
        // carried over.
        mIsInternalAdjustmentMode = true;
        currentRichViewGroup = null;

        // The converter calls this handler for each opening and closing tag, passing the output
        // built so far and its stack of open style objects. The handler uses the fields
        // currentRichViewInstance, currentLevel and parentTags as its parse state.
        HtmlToSpannedConverter.TagHandler tagHandler = new HtmlToSpannedConverter.TagHandler() {

            @Override
            public void handleTag(boolean opening, String tag, final XmlPullParser parser, Editable output,
                                  Stack styleList) throws SAXException {
                if (!sSupportedTags.containsKey(tag)) {
                    return;
                }

                // A table is flushed and parsed as one unit. Text gathered before it closes the
                // pending instance or becomes a plain text group. parseTable then reads the whole
                // table subtree from the same parser and leaves it on the matching end tag, so the
                // converter never sees the inner tags.
                if (TABLE.equalsIgnoreCase(tag)) {
                    // The output is copied before being cleared because the copy becomes the
                    // earlier group's text while the converter keeps writing into the same output.
                    SpannableStringBuilder copyOfOutput = new SpannableStringBuilder(output);
                    output.clear();

                    if (currentRichViewInstance != null) {
                        ((EditTextViewGroup.EditTextRVGSavedInstance) currentRichViewInstance).mSpanText = copyOfOutput;
                        stateInfo.add(currentRichViewInstance);
                        currentRichViewInstance = null;
                    } else {
                        if (copyOfOutput.length() > 0) {
                            stateInfo.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, copyOfOutput, 0));
                        }
                    }
                    try {
                        parseTable(parser, stateInfo);
                    } catch (Exception e) {
                        LOGGER.error("parseTable", e);
                        // handleTag may only throw SAXException, so a table failure is wrapped as
                        // an unchecked exception. The exception ends the whole conversion, and
                        // setRichText reports it.
                        throw new RuntimeException(e);
                    }

                    return;
                }

                // A group's text ends when a parent tag opens or a non-parent tag closes. In
                // "<div>abc</div><ul><li>x</li></ul>", closing div hands "abc" to the text
                // instance started by the opening div. Opening ul flushes nothing because the
                // output is empty, and closing li hands "x" to the bullet instance started by the
                // opening li.
                boolean isParent = sParentTags.containsKey(tag);

                if ((opening && isParent) || (!opening && !isParent)) {
                    // Capture ALL the text from beginning upto now, and use that as the text of this RVG Object
                    CharSequence tempSeq = output.subSequence(0, output.length());

                    // The output is emptied so the next group starts from nothing. Every style
                    // object below the top of the stack gets its start moved to 0, so spans still
                    // open at this point apply from the beginning of the new output. The top entry
                    // is left as it is.
                    Utils.deleteTextFromSpan(output, 0);
                    int size = styleList.size();
                    if (size > 1) {
                        for (int i = size - 2; i >= 0; i--) {
                            HtmlToSpannedConverter.StyleObject so = (HtmlToSpannedConverter.StyleObject) styleList.get(i);
                            if (so != null) {
                                so.start = 0;
                            }
                        }
                    }

                    // A pending instance, started when its tag opened, receives the text. The cast
                    // requires every pending type this handler creates (to-do, bullet, numbered
                    // and plain text) to be an EditTextRVGSavedInstance.
                    if (currentRichViewInstance != null) {
                        ((EditTextViewGroup.EditTextRVGSavedInstance) currentRichViewInstance).mSpanText = tempSeq;
                        stateInfo.add(currentRichViewInstance);
                        currentRichViewInstance = null;
                    } else {
                        // Text with no pending instance becomes a group whose type comes from the
                        // innermost open list tag: numbered for ol, bulleted for ul, plain
                        // otherwise. Empty text is dropped. This path uses currentLevel as it is,
                        // while list items started on an opening li use currentLevel - 1.
                        if (tempSeq != null && tempSeq.length() > 0) {
                            int size2 = parentTags.size();
                            String id = null;

                            if (size2 - 1 >= 0) {

                                id = parentTags.get(size2 - 1);
                            }
                            if ("ol".equals(id)) {
                                if (tempSeq.length() > 0) {
                                    stateInfo.add(new NumBulletViewGroup.NumBulletRVGSavedInstance(0L, false, tempSeq, 0,
                                            currentLevel, 0));
                                }
                            } else if ("ul".equals(id)) {
                                if (tempSeq.length() > 0) {
                                    stateInfo.add(new BulletViewGroup.BulletRVGSavedInstance(0L, false, tempSeq, 0,
                                            currentLevel));
                                }
                            } else {
                                if (tempSeq.length() > 0) {
                                    stateInfo.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, tempSeq, 0));
                                }
                            }
                        }
                    }
                }

                if (opening) {
                    if (isParent) {
                        // A rule has no text, so its instance is added at once and no instance is
                        // left pending.
                        if (HORIZONTAL_RULE.equalsIgnoreCase(tag)) {
                            stateInfo.add(new HorizontalRuleViewGroup.HorizontalRuleRVGSavedInstance(0L, false));
                        } else if (EN_TODO.equalsIgnoreCase(tag)) {
                            // The checked attribute goes through Boolean.parseBoolean. A missing
                            // attribute reads as null and gives false, and "true" in any letter
                            // case gives true. Any failure while reading it is logged and
                            // reported, and the item is then unchecked. The instance stays pending
                            // until the next boundary hands it its text.
                            boolean isChecked = false;
                            try {
                                if (parser != null) {
                                    String checkedStr = parser.getAttributeValue(null, "checked");
                                    isChecked = Boolean.parseBoolean(checkedStr);
                                }
                            } catch (Exception e) {
                                SystemUtils.reportException(e);
                                LOGGER.error("handleTag()", e);
                            }

                            currentRichViewInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false, null, 0, isChecked);

                        } else if ("en-media".equalsIgnoreCase(tag)) {

                            if (parser != null) {
                                // The hash is trimmed and lowercased before it is used as the key
                                // into resourceMap. A hash that is not in the map still yields an
                                // instance, holding a null attachment.
                                String hash = parser.getAttributeValue(null, "hash").trim().toLowerCase();
                                String mimeType = parser.getAttributeValue(null, "type").trim();

                                // A media tag with an empty hash or an empty type is skipped and
                                // adds no group.
                                if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(mimeType)) {
                                    return;
                                }

                                String[] styleAttributes = null;

                                // The style object just below the top of the stack is the element
                                // enclosing the media tag. If it is a div, its style attributes go
                                // with the resource. A div without style gives a one-element array
                                // holding an empty string, which still differs from the null used
                                // when there is no enclosing div.
                                HtmlToSpannedConverter.StyleObject so =
                                        (HtmlToSpannedConverter.StyleObject) styleList.get(styleList.size() - 2);
                                if (so != null && "div".equalsIgnoreCase(so.tag)) {
                                    styleAttributes = so.styleAttributes;
                                    if (styleAttributes == null) {
                                        styleAttributes = new String[]{""};
                                    }
                                }
                                // Style values read from the media tag itself go in as a separate
                                // argument, next to the enclosing div's attributes.
                                stateInfo.add(new ResourceViewGroup.ResRVGSavedInstance(0L, false, resourceMap.get(hash),
                                        HtmlToSpannedConverter.convertToStyle(parser), styleAttributes));
                            }
                        } else {
                            // ul and ol only deepen the nesting: the level goes up by one and the
                            // tag is pushed, so an li opened next can see which list type encloses
                            // it.
                            currentLevel++;
                            parentTags.add(tag);
                        }
                    } else {

                        // A div, p or li without a style attribute starts a pending instance; one
                        // with a style attribute starts none, and its text later flushes as a
                        // loose group. Inside lists the level is currentLevel - 1 because the list
                        // tag already raised it. An li in a ul nested in another ul sees
                        // currentLevel 2 and gets level 1.
                        if (parser.getAttributeValue(null, "style") == null) {
                            if (!parentTags.isEmpty()) {
                                String parentPartTagID = sParentTags.get(parentTags.get(parentTags.size() - 1));
                                if (ToDoViewGroup.class.getSimpleName().equals(parentPartTagID)) {
                                    currentRichViewInstance = new ToDoViewGroup.ToDoRVGSavedInstance(0L, false, null, 0, false);
                                } else if (BulletViewGroup.class.getSimpleName().equals(parentPartTagID)) {
                                    currentRichViewInstance = new BulletViewGroup.BulletRVGSavedInstance(0L, false, null, 0,
                                            currentLevel - 1);
                                } else if (NumBulletViewGroup.class.getSimpleName().equals(parentPartTagID)) {
                                    currentRichViewInstance = new NumBulletViewGroup.NumBulletRVGSavedInstance(0L, false, null,
                                            0, currentLevel - 1, 0);
                                }
                            } else {
                                // Outside any list, a plain text instance is started. Inside a
                                // list whose innermost tag maps to none of the three compared
                                // types, no instance is started.
                                currentRichViewInstance = new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0);
                            }
                        }
                    }
                } else {

                    // Only ul and ol pushed onto the stack when they opened, so only their closing
                    // tags lower the level and pop. The position check keeps an unmatched closing
                    // tag from popping an empty list.
                    if (!EN_TODO.equalsIgnoreCase(tag) && !"en-media".equalsIgnoreCase(tag)
                            && !HORIZONTAL_RULE.equalsIgnoreCase(tag) && isParent) {
                        currentLevel--;
                        int position = parentTags.size() - 1;
                        if (position >= 0) {
                            parentTags.remove(position);
                        }
                    }
                }
            }
        };

        // The converter runs the handler synchronously during this call. The spannable it returns
        // holds whatever text followed the last boundary, and that text becomes the final group.
        Spannable spannable = (Spannable) new HtmlToSpannedConverter().convert(richText.toString(), tagHandler);

        if (currentRichViewInstance != null) {
            ((EditTextViewGroup.EditTextRVGSavedInstance) currentRichViewInstance).mSpanText = spannable;
            stateInfo.add(currentRichViewInstance);
            currentRichViewInstance = null;
        } else {
            if (spannable != null && spannable.length() > 0) {
                stateInfo.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, spannable, 0));
                currentRichViewInstance = null;
            }
        }
        // The list always ends with a group that can take text
        if (stateInfo.size() == 0) {
            stateInfo.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
        } else {
            // A list whose last entry is a resource, rule or table instance gets an empty text
            // instance appended. The four types accepted as the last entry are exactly the ones
            // this method creates with text.
            Parcelable lastRVGState = stateInfo.get(stateInfo.size() - 1);
            if (!(lastRVGState instanceof BulletViewGroup.BulletRVGSavedInstance)
                    && !(lastRVGState instanceof NumBulletViewGroup.NumBulletRVGSavedInstance)
                    && !(lastRVGState instanceof EditTextViewGroup.EditTextRVGSavedInstance)
                    && !(lastRVGState instanceof ToDoViewGroup.ToDoRVGSavedInstance)) {
                stateInfo.add(new EditTextViewGroup.EditTextRVGSavedInstance(0L, false, null, 0));
            }
        }
        // The flag is cleared only on a normal return; an exception thrown during the parse leaves
        // it set.
        mIsInternalAdjustmentMode = false;

        return stateInfo;
    }

    /**
     * Inserts a blank ink resource at the caret and opens the ink editor on it. The call is
     * ignored while the editor is already open. focusLastRVG is relied on to leave mFocusedRVG
     * non-null before the split.
     */
    @Override
    public void doInsertNewInk() {
        if (mIsInkEditorOpen) {
            return;
        }
        if (mFocusedRVG == null) {
            focusLastRVG();
        }
        // The split point is the selection start of a text group and 0 for any other group type.
        int index = 0;

        if (mFocusedRVG.supportsText()) {
            EvernoteEditText toBeFoucssedEditText = mFocusedRVG.getSmartEditTextView();
            index = toBeFoucssedEditText.getSelectionStart();
        }
        // The split, the resource setup and the filler insertion are grouped, so a single undo
        // step reverses them.
        startUndoGroup("InsertNewInk");
        // split returns the newly created resource group, which becomes the focused group and the
        // target of the ink editor.
        IRichViewGroup newRVG = mFocusedRVG.split(mContext, mRootView, mFactoryManager.getViewFactory(ResourceViewGroup.class.getSimpleName()), index);
        setFocussedRvg(newRVG);

        ResourceViewGroup resvg = (ResourceViewGroup) mFocusedRVG;

        try {
            // If building the blank attachment throws, a toast is shown and the flow continues
            // with the group uninitialized. The editor is still opened on it.
            resvg.initWithRes(new Attachment(mContext, null, 0, null, null, 0L, null, null), false);
        } catch (IOException e) {
            LOGGER.error("Failed to create Attachment", e);

            ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
        }

        // The filler group is placed before the editor opens; getInkResultAndSave removes it when
        // the editor closes.
        insertFillerRVG();
        startInkEditor(resvg);
        endUndoGroup("InsertNewInk");
    }

    /**
     * The redo is posted to mHandler, so this returns true at once whether or not anything can be
     * redone. The tracker event is sent only when the undo manager reports that a redo happened.
     */
    @Override
    public boolean doRedoAction() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUndoManager.doRedo()) {
                    GATracker.trackEvent("note", "note_editor_action", "redo", 0L);
                }
            }
        });
        return true;
    }

    /**
     * Called with one action at a time. A view action is routed to the child at the stored index
     * only when that group's id still matches the action's id; on a mismatch nothing is changed
     * and false is returned. Add and remove actions replay themselves against this composer. Any
     * other action type returns false.
     */
    @Override
    public boolean doRedoAction(UndoAction action) {
        if (action.isActionPerformedByView()) {
            View view = getChildAt(action.getViewIndex());
            if (view == null) {
                return false;
            }

            boolean redoDone;
            Object tag = view.getTag();
            if (tag != null) {
                IRichViewGroup rvg = (IRichViewGroup) tag;

                if (rvg.getViewGroupId() == action.getViewGroupId()) {
                    redoDone = rvg.doRedoAction(action);
                } else {
                    redoDone = false;
                }
            } else {
                redoDone = false;
            }

            return redoDone;
        } else {    // Actions that add or remove whole views
            if (action instanceof UndoActionAddRemoveVG) {
                return ((UndoActionAddRemoveVG) action).doRedo(this);
            }
        }

        return false;
    }

    /**
     * Like doRedoAction: the undo runs on a later handler turn, true is returned at once, and the
     * tracker event fires only on success.
     */
    @Override
    public boolean doUndoAction() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mUndoManager.doUndo()) {
                    GATracker.trackEvent("note", "note_editor_action", "undo", 0L);
                }
            }
        });
        return true;
    }

    /**
     * Mirrors doRedoAction(UndoAction): a missing child, a missing tag, a group-id mismatch or an
     * unknown action type all give false without touching any view.
     */
    @Override
    public boolean doUndoAction(UndoAction action) {
        boolean undoDone;

        if (action.isActionPerformedByView()) {
            View view = getChildAt(action.getViewIndex());
            if (view == null) {
                return false;
            }

            Object tag = view.getTag();
            if (tag != null) {
                IRichViewGroup rvg = (IRichViewGroup) tag;

                if (rvg.getViewGroupId() == action.getViewGroupId()) {
                    undoDone = rvg.doUndoAction(action);
                } else {
                    undoDone = false;
                }
            } else {
                undoDone = false;
            }
        } else {    // Actions that add or remove whole views
            if (action instanceof UndoActionAddRemoveVG) {
                undoDone = ((UndoActionAddRemoveVG) action).doUndo(this);
            } else {
                undoDone = false;
            }
        }

        return undoDone;
    }

    /**
     * True for both bullet and numbered groups. The list toolbar cases cast either one to
     * BulletViewGroup to read and set the nesting level.
     */
    public boolean isListRichViewGroupType(IRichViewGroup rvg) {
        String richviewtype = rvg.getViewType();
        return NumBulletViewGroup.class.getSimpleName().equals(richviewtype) || BulletViewGroup.class.getSimpleName()
                .equals(richviewtype);
    }

    @Override
    public boolean replaceAttachment(Attachment old, Attachment newatt) {
        LOGGER.debug("replaceAttachment()::" + old.getUri() + "::newUri=" + old.getUri());

        boolean replaced = false;
        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = mRootView.getChildAt(i).getTag();

            if (tag != null) {
                IRichViewGroup irvg = (IRichViewGroup) tag;

                if (irvg.supportsImage()) {
                    ResourceViewGroup rvg = (ResourceViewGroup) irvg;

                    if (rvg.mAttachment != null && old.getUri().equals(rvg.mAttachment.getUri())) {
                        rvg.initWithRes(newatt, true);

                        irvg.requestFocus();
                        replaced = true;
                        setChanged(true);
                        updateHint();
                        break;
                    }
                }
            }
        }
        return replaced;
    }

    @Override
    public void removeAttachment(Attachment att) {
        LOGGER.debug("removeAttachment()::" + att.getUri());

        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = mRootView.getChildAt(i).getTag();

            if (tag != null) {
                IRichViewGroup rvg = (IRichViewGroup) tag;

                if (rvg.supportsImage()) {
                    ResourceViewGroup resvg = ((ResourceViewGroup) rvg);

                    if (att.equals(resvg.mAttachment)) {
                        removeRichViewGroup(rvg);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public Attachment findAttachment(Uri uri) {
        if (uri != null) {
            int childCount = mRootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object tag = mRootView.getChildAt(i).getTag();

                if (tag != null) {
                    IRichViewGroup irvg = (IRichViewGroup) tag;

                    if (irvg.supportsImage()) {
                        ResourceViewGroup resvg = ((ResourceViewGroup) irvg);

                        DraftResource attachment = resvg.mAttachment;
                        if (attachment != null && uri.equals(attachment.getUri())) {
                            return resvg.mAttachment;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public Attachment findAttachment(String filename) {
        if (filename != null) {
            int childCount = mRootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object tag = mRootView.getChildAt(i).getTag();

                if (tag != null) {
                    IRichViewGroup irvg = (IRichViewGroup) tag;

                    if (irvg.supportsImage()) {
                        ResourceViewGroup resvg = ((ResourceViewGroup) irvg);

                        Resource attachment = resvg.mAttachment;
                        if (attachment != null && filename.equals(attachment.mFileName)) {
                            return resvg.mAttachment;
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public boolean hasAnyToDo() {
        boolean containsToDo = false;

        try {
            int childCount = mRootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Object tag = mRootView.getChildAt(i).getTag();

                if (tag != null) {
                    IRichViewGroup irvg = (IRichViewGroup) tag;

                    String viewType = irvg.getViewType();

                    if (ToDoViewGroup.class.getSimpleName().equals(viewType)) {
                        containsToDo = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("hasAnyToDo()::error=", e);
            SystemUtils.reportException(e);
        }

        return containsToDo;
    }

    public final void updateToDoCount() {
        if (mRTEWatcher == null) {
            return;
        }

        // The old count is read before getToDoCount runs, because that call overwrites
        // mLastToDoCount itself.
        int oldCount = mLastToDoCount;
        int newCount = getToDoCount();
        mLastToDoCount = newCount;

        if (oldCount != newCount) {
            if (newCount < oldCount) {
                mRTEWatcher.todoRemoved();
            } else {
                mRTEWatcher.todoAdded();
            }
        }
    }

    @Override
    public int getToDoCount() {
            int count = 0;

            try {
                int childCount = mRootView.getChildCount();
                if (childCount > 1 && childCount == mLastToDoChildCount) {
                    return mLastToDoCount;
                }
                mLastToDoChildCount = childCount;
                for (int i = 0; i < childCount; i++) {
                    Object tag = mRootView.getChildAt(i).getTag();

                    if (tag != null) {
                        IRichViewGroup irvg = (IRichViewGroup) tag;

                        String viewType = irvg.getViewType();

                        if (ToDoViewGroup.class.getSimpleName().equals(viewType)) {
                            count++;
                        }
                    }
                }
                mLastToDoCount = count;
            } catch (Exception e) {
                LOGGER.error("getToDoCount()::error=", e);
                SystemUtils.reportException(e);
            }

            return mLastToDoCount;
    }

    @Override
    public void editInk(Attachment att) {
        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mRootView.getChildAt(i);
            Object tag = view.getTag();

            if (tag != null) {
                IRichViewGroup irvg = (IRichViewGroup) tag;

                if (irvg.supportsImage()) {
                    ResourceViewGroup resvg = (ResourceViewGroup) irvg;

                    if (att.equals(resvg.mAttachment)) {
                        editInk(resvg);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Prepares an ink group for editing: the toolbar is hidden, the view is made focusable and the
     * filler is inserted. On the next handler turn the view is scrolled to the top. A return of 0
     * opens the editor at once; any other value is kept as the target scroll Y in scrollPosition.
     */
    public void editInk(final ResourceViewGroup resourceViewGroup) {
        LOGGER.debug("editInk()::ink");
        GATracker.trackEvent("note", "note_editor_action", "edit_ink", 0L);
        mToolbarManager.hideRichTextToolbar();
        resourceViewGroup.getResourceView().setFocusable(true);
        resourceViewGroup.getResourceView().setFocusableInTouchMode(true);
        insertFillerRVG();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                scrollPosition = scrollViewToTop(resourceViewGroup.getResourceView(), true);
                LOGGER.debug("scrollPosition=" + scrollPosition);
                if (scrollPosition == 0) {
                    startInkEditor(resourceViewGroup);
                } else {
                    // Wait for the scroll to settle before opening the ink editor
                    mHandler.postDelayed(launchInkScrollGuardRunnable, 1500L);
                }
            }
        });
    }

    /**
     * Stays null until the end of the constructor, which is why addView, removeView, setSimpleText
     * and reset check it before use.
     */
    public final UndoManager mUndoManager;

    @Override
    public IUndoManager getUndoManager() {
        return mUndoManager;
    }

    public void onFormatWillBeChanged() {
        // Called before each caret-format change in the toolbar click listener, and before italic
        // in handleSelectedText.
        mUndoManager.markLastChangeNonMergeable();
    }

    @Override
    public void startUndoGroup(String groupName) {
        mUndoManager.startActionsGroup(groupName);
    }

    public void endUndoGroup(String groupName) {
        mUndoManager.endActionsGroup(groupName);
    }

    @Override
    public void reset() {
        super.reset();
        if (mUndoManager != null) {
            mUndoManager.setEnabled(false);
        }

        mRootView.removeAllViews();
        mSpanManager.clearAllOpenSpans();
        ensureRootIsNonEmpty();

        if (mUndoManager != null) {
            mUndoManager.reset();
            mUndoManager.setEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle undoManagerSavedState = mUndoManager.getSavedInstance();
        if (undoManagerSavedState != null) {
            outState.putBundle(SI_RVG_UNDO, undoManagerSavedState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        mUndoManager.setEnabled(false);

        super.onRestoreInstanceState(savedState);

        if (savedState.containsKey(SI_RVG_UNDO)) {
            mUndoManager.restoreFromSavedInstance(savedState.getBundle(SI_RVG_UNDO));
        } else {
            mUndoManager.reset();
        }

        mUndoManager.setEnabled(true);
    }

    @Override
    public void initializeFromSavedState(List<Parcelable> savedStateList, boolean isEditable) {
        mUndoManager.setEnabled(false);
        mUndoManager.reset();
        super.initializeFromSavedState(savedStateList, isEditable);
        mUndoManager.setEnabled(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mParentScrollView == null) {
            mParentScrollView = findParentScrollView();

            if (mParentScrollView == null) {
                return;
            }
            mParentScrollView.setSmoothScrollingEnabled(false);
            mParentScrollView.setOnScrollChangedListener(mScrollChangedListener);
            mParentScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if (mParentScrollView != null) {
            ((InterceptableRelativeLayout) mParentScrollView.getParent())
                    .setSizeChangedListener(new InterceptableRelativeLayout.SizeChangedListener() {
                        @Override
                        public void onSizeChanged(int rightSecond, int bottomSecond, int rightFirst, int bottomFirst) {
                            // The ink holder is resized when the right edge changed, or when
                            // bottomFirst minus bottomSecond is at most the tablet action-bar
                            // height. With a bar height of 112, a bottom going from 1000 to 900
                            // (difference 100) resizes, while 1000 to 500 (difference 500) is
                            // ignored.
                            if (rightFirst != rightSecond
                                    || bottomFirst - bottomSecond
                                    <= Evernote.getEvernoteApplicationContext().getResources()
                                    .getDimension(R.dimen.ab_height_tablet)) {
                                setInkHolderDimensions();
                            }
                        }
                    });
        }
    }

    @Override
    public void onUndoStackStateChanged() {
        if (mFragment != null) {
            if (mFragment.isAttachedToActivity()) {
                mFragment.refreshToolbar();
                setChanged(false);
            }
        }
    }

    /**
     * Collects the ink block around the group, drops the side margins and opens the editor on the
     * block. If opening fails, the error is reported and the editor is closed with the discard
     * reason, so getInkResultAndSave puts the original groups back.
     */
    public void startInkEditor(ResourceViewGroup resvg) {
        mUnderEditRVGInkBlock = findInkBlock(resvg);
        try {
            toggleSideMargins(false);
            startInkEditor(mUnderEditRVGInkBlock, false);
        } catch (Exception e) {
            LOGGER.error("startInkEditor", e);
            SystemUtils.reportException(e);
            getInkResultAndSave(null, IPageViewControllerOwner.ReasonToClose.ReasonDiscard);
        }
    }

    /**
     * Collects the ink resources around the clicked one that belong to the same ink block.
     *
     * @return the ink block in view order, containing the clicked resource
     */
    public final List<IRichViewGroup> findInkBlock(ResourceViewGroup clickedResource) {
        List<IRichViewGroup> inkBlock = new ArrayList<IRichViewGroup>();
        int offsetRVG = mRootView.indexOfChild(clickedResource.getRootView());
        // Both offsets start at the clicked child. The block offset then moves back to the
        // earliest compatible group found, and getInkResultAndSave later uses the gap between the
        // two offsets.
        mUnderEditClickedRVG = offsetRVG;
        this.mUnderEditRVGInkBlockOffset = offsetRVG;

        // The clicked group's signature is the reference. If it has none, the first ink signature
        // met during either walk becomes the reference instead.
        InkPageSignature lookupSignature = clickedResource.mAttachment.mInkSignature;
        if (offsetRVG > 0) {
            // The backward walk stops at the first untagged or non-image child; image groups
            // without a compatible ink signature are skipped but do not stop it. With children
            // [text, inkA, photo, inkB] and inkB clicked at 3, the photo is skipped, inkA joins at
            // 1 and the offset becomes 1. The text at 0 stops the walk, giving the block [inkA,
            // inkB].
            for (int i = offsetRVG - 1; i >= 0; i--) {
                Object tag = mRootView.getChildAt(i).getTag();

                if (tag == null) {
                    break;
                }
                IRichViewGroup irvg = (IRichViewGroup) tag;
                if (!irvg.supportsImage()) {
                    break;
                }
                ResourceViewGroup resvg = ((ResourceViewGroup) irvg);
                Resource attachment = resvg.mAttachment;
                if (lookupSignature == null && attachment != null && attachment.mInkSignature != null) {
                    lookupSignature = attachment.mInkSignature;
                }

                if (attachment != null && attachment.mInkSignature != null
                        && attachment.mInkSignature.isInkBlockCompatible(lookupSignature)) {
                    inkBlock.add(resvg);
                    mUnderEditRVGInkBlockOffset = i;
                }
            }
        }

        // The backward walk collected groups nearest-first, so the list is reversed before the
        // clicked group is appended, keeping view order.
        Collections.reverse(inkBlock);
        inkBlock.add(clickedResource);

        int count = mRootView.getChildCount();
        int i = mUnderEditClickedRVG;
        // The forward walk uses the same stop and skip rules; it returns from inside the loop when
        // it meets a boundary and otherwise runs to the last child.
        if (i < count - 1) {
            while (++i < count) {
                Object tag = mRootView.getChildAt(i).getTag();

                if (tag == null) {
                    return inkBlock;
                }
                IRichViewGroup irvg = (IRichViewGroup) tag;
                if (!irvg.supportsImage()) {
                    return inkBlock;
                }
                ResourceViewGroup resvg = ((ResourceViewGroup) irvg);
                Resource attachment = resvg.mAttachment;
                if (lookupSignature == null && attachment != null && attachment.mInkSignature != null) {
                    lookupSignature = attachment.mInkSignature;
                }

                if (attachment != null && attachment.mInkSignature != null
                        && attachment.mInkSignature.isInkBlockCompatible(lookupSignature)) {
                    inkBlock.add(resvg);
                }
            }
        }
        return inkBlock;
    }

    /**
     * Sizes the ink holder from the scroll view's parent. Nothing changes when the height is the
     * same as last time, even if the width changed; the width is only stored. Only the height is
     * written into the holder's layout params.
     */
    public void setInkHolderDimensions() {
        if (mParentScrollView != null) {
            View view = (View) mParentScrollView.getParent();
            int width = view.getWidth();
            int height = view.getHeight();
            if (mDefaultInkHeight == height) {
                return;
            }
            mDefaultInkWidth = width;
            mDefaultInkHeight = height;
            if (mInkControlHolder != null) {
                mInkControlHolder.getLayoutParams().height = mDefaultInkHeight;
                scrollInkHolderToTopIfNeeded(true);
            }
        }
    }

    @Override
    public synchronized void getInkResultAndSave(@Nullable final List<ENInkExchangeResource> resources,
            final IPageViewControllerOwner.ReasonToClose reasonToClose) {
        LOGGER.debug("getInkResultAndSave()::mUnderEditRVGInkBlockOffset=" + mUnderEditRVGInkBlockOffset + "::reason=" + reasonToClose);
        if (mUnderEditRVGInkBlockOffset == -1) {
            onInkSave(false);
            return;
        }

        List<ENInkExchangeResource> myresources = resources;
        if (myresources == null) {
            myresources = Collections.emptyList();
        }

        InkBlockResponse inkblockResponse = null;
        try {
            if (reasonToClose == IPageViewControllerOwner.ReasonToClose.ReasonSave
                    || reasonToClose == IPageViewControllerOwner.ReasonToClose.ReasonFocusLost) {
                inkblockResponse = createInkRVGBlockFromInkResponse(myresources);
                // The page scroll position is rounded to pick the focused group: 1.6 gives 2, the
                // third group of the block.
                inkblockResponse.focusedOffset = Math.round(mInkToolbarController.getPageScrollPos());
            } else {
                inkblockResponse = new InkBlockResponse();
                inkblockResponse.inkBlockRVG = mUnderEditRVGInkBlock;
                inkblockResponse.isChanged = false;
                // On discard, focus goes back to the clicked group. Clicked index 7 with the block
                // starting at 5 gives offset 2 within the block.
                inkblockResponse.focusedOffset = mUnderEditClickedRVG - mUnderEditRVGInkBlockOffset;
            }
        } finally {
            // The flag is cleared before the posted task runs, so isEmpty and doInsertNewInk treat
            // the editor as closed at once.
            mIsInkEditorOpen = false;
            final InkBlockResponse finalInkResponse = inkblockResponse;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        removeFillerRVG();
                        mParentScrollView.setScrollable(true);
                        // The returned groups get focus on save and discard; on focus loss they do
                        // not, so the group that took the focus keeps it.
                        addInkRVGBlockToRoot(finalInkResponse, reasonToClose != IPageViewControllerOwner.ReasonToClose.ReasonFocusLost);
                        LOGGER.debug("addInkRVGBlockToRoot::done::finalInkResponse.isChanged=" + finalInkResponse.isChanged);
                        if (finalInkResponse.isChanged) {
                            setChanged(true);
                        }
                        updateHint();
                    } catch (Exception e) {
                        LOGGER.error("saving ink exception", e);
                    } finally {
                        try {
                            // Cleanup runs whether or not reinsertion worked. The holder is
                            // removed again in case it is still attached, the fragment is removed
                            // with commitAllowingStateLoss since this may run after state was
                            // saved, and the "InkEditor" undo group is closed.
                            mRootView.removeView(mInkControlHolder);
                            FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                            transaction.remove(mENInkControlFragment);
                            transaction.commitAllowingStateLoss();
                            endUndoGroup("InkEditor");
                        } catch (Exception e) {
                            // Cleanup failures are ignored
                        }
                        // The ink toolbar is switched off and onInkSave(true) reported after
                        // cleanup even when reinsertion threw.
                        mToolbarManager.configureInkToolBar(false);
                        onInkSave(true);
                    }
                }
            });
        }
    }

    /**
     * Builds groups from the open editor's current page images without closing it, for callers
     * that need the running ink's resources. It returns null when no block is under edit, no
     * editor fragment exists or no response could be built.
     */
    public final List<IRichViewGroup> saveRunningInkSilently() {
        LOGGER.debug("saveRunningInkSilently(): offset:" + mUnderEditClickedRVG + " fragment:" + mENInkControlFragment);
        if (mUnderEditRVGInkBlockOffset >= 0) {
            ENInkBaseControlFragment inkControlFragment = mENInkControlFragment;
            if (inkControlFragment != null) {
                InkBlockResponse inkblockResponse =
                        createInkRVGBlockFromInkResponse(inkControlFragment.getInkControlPageDataImages(true));
                if (inkblockResponse != null) {
                    return inkblockResponse.inkBlockRVG;
                }
            }
        }
        return null;
    }

    @Override
    public void saveOpenInk(RichTextComposer.InkSaveCallback callback) {
        if (Global.features().isDevBuild()) {
            ToastUtils.showToast("saveOpenInk() not implemented for Native Editor!!");
        }
        LOGGER.warn("saveOpenInk() not implemented for Native Editor!!");
        callback.onSave(false);
    }

    public void stopInputFromkeyboardAsync() {
        // Keyboard input is stopped 200 ms later rather than at once; the toolbar click listener
        // calls this first on every button click.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopInputFromKeyboard();
            }
        }, 200L);
    }

    @Override
    public void refreshRichLinks() {
    }

    /**
     * Removes the filler group's view when one exists; a filler that is not attached leaves the
     * root unchanged.
     */
    public void removeFillerRVG() {
        if (mFillerView != null) {
            mRootView.removeView(mFillerView.getRootView());
        }
    }

    @Override
    public void showKeyboard() {
        // Raises the keyboard on the trailing text group, which is created first if the root does
        // not end with one, with a 200 ms argument.
        getKeyboardUp(ensureRootEndsWithTextRVG().getSmartEditTextView(), 200);
    }


    @Override
    public boolean isEmpty() {
        if (mIsInkEditorOpen) {
            return false;
        }
        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = mRootView.getChildAt(i);
            if (view != null) {
                Object tag = view.getTag();
                if (tag != null) {
                    IRichViewGroup irvg = (IRichViewGroup) tag;
                    if (!irvg.isEmpty()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public boolean handleEnterKeyPress(IRichViewGroup viewGroupParam) {
        // Internal mode is on while the group handles Enter, so refreshes triggered inside are
        // skipped. One refresh then runs for the group the result focuses. A null result returns
        // false, so the key goes on to default handling. If the group throws, the flag stays set
        // until mKeyListener's catch clears it.
        mIsInternalAdjustmentMode = true;
        IRichViewGroup.KeyResult result = viewGroupParam.handleEnterKeyPress(mFactoryManager.getDefaultViewFactory());

        if (result != null) {
            if (result.foucusedRichViewGroup != null) {
                initTextPartWithSpans(result.foucusedRichViewGroup);
            }
            mIsInternalAdjustmentMode = false;
            refreshSpansAndButtons(result.foucusedRichViewGroup, true);
            return result.isHandled;
        }
        mIsInternalAdjustmentMode = false;
        return false;
    }

    public boolean handleDeleteKeyPress(View v) {
        mIsInternalAdjustmentMode = true;
        // An untagged view gives no result, so the key falls through unhandled.
        // ensureRootIsNonEmpty still runs first, so deleting the only group leaves a fresh one
        // behind.
        IRichViewGroup viewGroup = (IRichViewGroup) v.getTag();
        IRichViewGroup.KeyResult result = null;

        if (viewGroup != null) {
            result = viewGroup.handleDeleteKeyPress();
        }
        ensureRootIsNonEmpty();
        if (result == null) {
            mIsInternalAdjustmentMode = false;
            return false;
        }

        if (result.foucusedRichViewGroup != null) {
            initTextPartWithSpans(result.foucusedRichViewGroup);
        }
        mIsInternalAdjustmentMode = false;
        refreshSpansAndButtons(result.foucusedRichViewGroup, true);

        return result.isHandled;
    }

    public boolean handleKeyboardShortcut(KeyEvent event) {
        // Only Ctrl or Meta combinations are shortcuts. Formatting keys go through
        // mBtnClickListener as if the toolbar button had been tapped, so the same toggle logic
        // applies. Save and done need a watcher and otherwise report unhandled.
        if (!(event.isCtrlPressed() || event.isMetaPressed())) {
            return false;
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_B:
                mBtnClickListener.onClick(mToolbarManager.mBtnBold);
                return true;
            case KeyEvent.KEYCODE_I:
                mBtnClickListener.onClick(mToolbarManager.mBtnItalics);
                return true;
            case KeyEvent.KEYCODE_S:
                if (mRTEWatcher != null) {
                    mRTEWatcher.save();
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_W:
                if (mRTEWatcher != null) {
                    mRTEWatcher.done();
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_U:
                // Shift picks the list variant: Ctrl+Shift+U makes a bullet list and Ctrl+U
                // toggles underline. O and T only act with Shift.
                if (event.isShiftPressed()) {
                    mBtnClickListener.onClick(mToolbarManager.mBtnBullet);
                } else {
                    mBtnClickListener.onClick(mToolbarManager.mBtnUnderline);
                }
                return true;
            case KeyEvent.KEYCODE_O:
                if (event.isShiftPressed()) {
                    mBtnClickListener.onClick(mToolbarManager.mBtnNumBullet);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_T:
                if (event.isShiftPressed()) {
                    mBtnClickListener.onClick(mToolbarManager.mBtnCheckbox);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_Z:
                // Ctrl+Shift+Z redoes and Ctrl+Z undoes. Both only post the work, so this returns
                // true before it runs.
                if (event.isShiftPressed()) {
                    doRedoAction();
                } else {
                    doUndoAction();
                }
                return true;
            default:
                return false;
        }
    }

    public void handleSelectedText(View view, EvernoteEditText editText, int selectionStart, int selectionEnd,
            IRichViewGroup viewGroup) {
        try {
            int start;
            int end;
            // A selection made backwards is normalized, so selection start 10 and end 4 give the
            // range 4 to 10.
            if (selectionStart > selectionEnd) {
                start = selectionEnd;
                end = selectionStart;
            } else {
                start = selectionStart;
                end = selectionEnd;
            }
            Spannable text = editText.getText();
            // The old text is captured before the span change so the undo action can put it back.
            // An empty range gives null, and buttons other than the four styles also set it to
            // null, so no undo action is recorded.
            Spannable oldText = (Spannable) (start == end ? null : text.subSequence(start, end));
            switch (view.getId()) {
                case R.id.bold:
                    if (mToolbarManager.mBtnBold.isActivated()) {
                        GATracker.trackEvent("note", "note_editor_action", "bold", 0L);
                        Utils.setSpan(text, new StyleSpan(1), start, end, 33);
                    } else {
                        Utils.removeAllBoldSpans(text, start, end);
                    }
                    break;
                case R.id.highlight:
                    if (mToolbarManager.mBtnHighlight.isActivated()) {
                        GATracker.trackEvent("note", "note_editor_action", "highlighter", 0L);
                        Utils.setSpan(text, Utils.createHighlightSpan(), start, end, 33);
                    } else {
                        Utils.removeAllHighlightSpans(text, start, end);
                    }
                    break;
                case R.id.italic:
                    onFormatWillBeChanged();
                    if (mToolbarManager.mBtnItalics.isActivated()) {
                        GATracker.trackEvent("note", "note_editor_action", "italic", 0L);
                        Utils.setSpan(text, new StyleSpan(2), start, end, 33);
                    } else {
                        Utils.removeAllItalicSpans(text, start, end);
                    }
                    break;
                case R.id.underline:
                    if (mToolbarManager.mBtnUnderline.isActivated()) {
                        GATracker.trackEvent("note", "note_editor_action", "underline", 0L);
                        Utils.setSpan(text, new UnderlineSpan(), start, end, 33);
                    } else {
                        Utils.removeAllUnderlineSpans(text, start, end);
                    }
                    break;
                default:
                    oldText = null;
                    break;
            }
            // Table groups keep their own record of the change, so the toolbar refresh and the
            // undo registration below apply only to other groups.
            if (!(viewGroup instanceof TableViewGroup)) {
                mToolbarManager.refreshRichTextToolbarButtons(editText.getSelectionStart() != editText.getSelectionEnd());
                if (oldText != null) {
                    Spannable newText = (Spannable) text.subSequence(start, end);
                    if (mUndoManager != null && mUndoManager.canRegisterUndos()) {
                        // Index and old and new lengths describe the replaced range for undo. A
                        // span change keeps the length, so start 4 with 6 characters gives old and
                        // new ends of 10.
                        int index = mRootView.indexOfChild(viewGroup.getRootView());
                        int oldLength = oldText.length();
                        int newLength = newText != null ? newText.length() : 0;
                        mUndoManager.addUndoAction(new UndoActionTextReplace(viewGroup, index, oldText, newText,
                                start + oldLength, start + newLength, start, false));
                    }
                }
            } else {
                ((TableViewGroup) viewGroup).markSelectionDirty(editText, oldText, start, end);
            }
        } catch (Exception e) {
            LOGGER.error("handleSelectedText()::Error=", e);
            SystemUtils.reportException(e);
            // Clearing the flag before refreshing ensures the refresh is not skipped after a
            // failure part-way through a change.
            mIsInternalAdjustmentMode = false;
            refreshSpansAndButtons(mFocusedRVG, true);
        } finally {
            setChanged(false);
        }
    }

    /**
     * Updates navigation visibility for a newly added group and the group in the other slot.
     * getSurroundingItems fills slot 0, read here as the previous group, and slot 1. The new
     * group's navigation view is hidden when slot 0 takes text or both it and the new group are
     * ink.
     */
    public void handleViewAdded(IRichViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        IRichViewGroup[] surroundingGroups = new IRichViewGroup[2];
        getSurroundingItems(viewGroup, surroundingGroups);

        boolean previousIsInk = false;
        if (surroundingGroups[0] instanceof ResourceViewGroup) {
            Resource previousAttachment = ((ResourceViewGroup) surroundingGroups[0]).mAttachment;
            previousIsInk = previousAttachment != null && previousAttachment.mInkSignature != null;
        }
        boolean currentIsInk = false;
        // A group counts as ink only when it is a resource group whose attachment carries an ink
        // signature.
        if (viewGroup instanceof ResourceViewGroup) {
            Resource attachment = ((ResourceViewGroup) viewGroup).mAttachment;
            currentIsInk = attachment != null && attachment.mInkSignature != null;
        }

        if (surroundingGroups[0] != null && (surroundingGroups[0].supportsText() || previousIsInk && currentIsInk)) {
            viewGroup.setNavigationViewVisibility(View.GONE);
        } else {
            viewGroup.setNavigationViewVisibility(View.VISIBLE);
        }
        if (surroundingGroups[1] != null) {
            if (!viewGroup.supportsText() && !(previousIsInk && currentIsInk)) {
                surroundingGroups[1].setNavigationViewVisibility(View.VISIBLE);
            } else {
                surroundingGroups[1].setNavigationViewVisibility(View.GONE);
            }
        }
        // Within a run of ink groups only the first shows its top overlay. In [text, ink1, ink2],
        // ink1 shows it and ink2 hides it.
        if (currentIsInk) {
            if (previousIsInk) {
                ((ResourceViewGroup) viewGroup).setInkOverlayTopViewVisibility(View.GONE);
            } else {
                ((ResourceViewGroup) viewGroup).setInkOverlayTopViewVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The removed group itself is ignored. Every remaining child is rechecked, since a removal can
     * change which group sits before any of them. Slot 0 is cleared before each lookup so a value
     * from the previous child is not reused.
     */
    public void handleViewRemoved(IRichViewGroup viewGroup) {
        int childCount = mRootView.getChildCount();
        IRichViewGroup[] surroundingGroups = new IRichViewGroup[2];
        for (int i = 0; i < childCount; i++) {
            IRichViewGroup child = (IRichViewGroup) mRootView.getChildAt(i).getTag();
            if (child == null) {
                continue;
            }
            surroundingGroups[0] = null;
            getSurroundingItems(child, surroundingGroups);

            boolean previousIsInk = false;
            if (surroundingGroups[0] instanceof ResourceViewGroup) {
                Resource previousAttachment = ((ResourceViewGroup) surroundingGroups[0]).mAttachment;
                previousIsInk = previousAttachment != null && previousAttachment.mInkSignature != null;
            }
            boolean currentIsInk = false;
            if (child instanceof ResourceViewGroup) {
                Resource attachment = ((ResourceViewGroup) child).mAttachment;
                currentIsInk = attachment != null && attachment.mInkSignature != null;
            }

            if (surroundingGroups[0] != null && (surroundingGroups[0].supportsText() || previousIsInk && currentIsInk)) {
                child.setNavigationViewVisibility(View.GONE);
            } else {
                child.setNavigationViewVisibility(View.VISIBLE);
            }
            if (currentIsInk) {
                if (previousIsInk) {
                    ((ResourceViewGroup) child).setInkOverlayTopViewVisibility(View.GONE);
                } else {
                    ((ResourceViewGroup) child).setInkOverlayTopViewVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopInputFromkeyboardAsync();
                int id = v.getId();
                // With no focused group, the trailing text group is created if needed and focused,
                // so the cases below always have a target.
                if (mFocusedRVG == null) {
                    IRichViewGroup rvg = ensureRootEndsWithTextRVG();
                    rvg.requestFocus();
                    setFocussedRvg(rvg);
                }
                toogleButtonActivateState(v);

                EvernoteEditText editText = null;
                Spannable spannable = null;
                int endPosition = 0;
                int startPosition = 0;
                // Table groups are read like text groups here even though supportsText is false
                // for them, so their caret and selection are used too.
                if (mFocusedRVG.supportsText() || mFocusedRVG instanceof TableViewGroup) {
                    editText = mFocusedRVG.getSmartEditTextView();
                    if (editText == null) {
                        return;
                    }
                    spannable = editText.getText();

                    endPosition = editText.getSelectionEnd();
                    startPosition = editText.getSelectionStart();

                    if (Utils.isInReadOnlySpan(spannable, startPosition, endPosition)) {
                        boolean ignoreReadOnlySpan = false;

                        // The edge exception only applies to a caret; a range touching a read-only
                        // span is always refused.
                        if (startPosition == endPosition) {
                            EvernoteReadOnlySpan[] readOnlySpans = spannable.getSpans(startPosition, endPosition,
                                    EvernoteReadOnlySpan.class);
                            if (readOnlySpans != null && readOnlySpans.length > 0) {
                                EvernoteReadOnlySpan readOnlySpan = readOnlySpans[0];
                                int spanEnd = spannable.getSpanEnd(readOnlySpan);
                                int spanStart = spannable.getSpanStart(readOnlySpan);

                                // If the cursor is in one of the edges of a Checkbox span then allow the operation
                                // If the cursor is within the selected span then DO NOT allow
                                ignoreReadOnlySpan = (spanEnd == endPosition || spanStart == startPosition);
                            }
                        }

                        if (!ignoreReadOnlySpan) {
                            toogleButtonActivateState(v);
                            return;
                        }
                    }

                    // A selected range is formatted as a whole
                    if (startPosition != endPosition) {
                        handleSelectedText(v, editText, startPosition, endPosition, mFocusedRVG);
                        return;
                    }
                }

                try {
                    // The toolbar manager sees the click before the switch acts on it.
                    mToolbarManager.onFormatButtonClicked(v);

                    switch (id) {
                        case R.id.bold:
                            if (spannable != null) {
                                onFormatWillBeChanged();

                                if (mToolbarManager.mBtnBold.isActivated()) {
                                    GATracker.trackEvent("note", "note_editor_action", "bold", 0L);
                                    // With only a caret, an open span is started at the caret so
                                    // text typed next gets the style, and turning the style off
                                    // removes spans at the caret. The numbers passed to startSpan
                                    // are span kinds of the span manager.
                                    mSpanManager.startSpan(1, spannable, endPosition, endPosition);
                                } else {
                                    Utils.removeAllBoldSpans(spannable, endPosition, endPosition);
                                }
                            }
                            break;

                        case R.id.italic:
                            if (spannable != null) {
                                onFormatWillBeChanged();

                                if (mToolbarManager.mBtnItalics.isActivated()) {
                                    GATracker.trackEvent("note", "note_editor_action", "italic", 0L);
                                    mSpanManager.startSpan(2, spannable, endPosition, endPosition);
                                } else {
                                    Utils.removeAllItalicSpans(spannable, endPosition, endPosition);
                                }
                            }
                            break;

                        case R.id.highlight:
                            if (spannable != null) {
                                onFormatWillBeChanged();
                                if (mToolbarManager.mBtnHighlight.isActivated()) {
                                    GATracker.trackEvent("note", "note_editor_action", "highlighter", 0L);
                                    mSpanManager.startSpan(6, spannable, endPosition, endPosition);
                                } else {
                                    Utils.removeAllHighlightSpans(spannable, endPosition, endPosition);
                                }
                            }
                            break;

                        case R.id.underline:
                            // Internal mode stays on across the underline span change so refreshes
                            // triggered by it are skipped.
                            mIsInternalAdjustmentMode = true;

                            if (spannable != null) {
                                onFormatWillBeChanged();
                                if (mToolbarManager.mBtnUnderline.isActivated()) {
                                    GATracker.trackEvent("note", "note_editor_action", "underline", 0L);
                                    mSpanManager.startSpan(3, spannable, endPosition, endPosition);
                                } else {
                                    Utils.removeAllUnderlineSpans(spannable, endPosition, endPosition);
                                }
                                mIsInternalAdjustmentMode = false;
                            }
                            break;

                        // Turning the checkbox on splits the focused group at the caret into a
                        // to-do group. Turning it off replaces a to-do group with a default text
                        // group and leaves any other group type as it is. When nothing new was
                        // made, focus stays on the current group.
                        case R.id.checkbox: {
                            FeatureDiscoveryUtil.markComplete(mContext, "fd_markup_list");

                            IRichViewGroup newViewGroup = null;
                            if (mToolbarManager.mBtnCheckbox.isActivated()) {
                                GATracker.trackEvent("note", "note_editor_action", "checkbox", 0L);
                                mIsInternalAdjustmentMode = true;
                                newViewGroup = mFocusedRVG.split(mContext, mRootView, mFactoryManager.getViewFactory(ToDoViewGroup.class.getSimpleName()), startPosition);
                                initTextPartWithSpans(newViewGroup);
                                mIsInternalAdjustmentMode = false;
                            } else {
                                mIsInternalAdjustmentMode = true;
                                String viewTypeStr = mFocusedRVG.getViewType();
                                if (ToDoViewGroup.class.getSimpleName().equals(viewTypeStr)) {
                                    newViewGroup = mFocusedRVG.replace(mContext, mRootView, mFactoryManager.getDefaultViewFactory());
                                }
                                mIsInternalAdjustmentMode = false;
                            }
                            refreshSpansAndButtons(newViewGroup, true);

                            if (newViewGroup == null) {
                                newViewGroup = mFocusedRVG;
                            }

                            setFocussedRvg(newViewGroup);
                        }
                        break;

                        case R.id.bullet: {
                            FeatureDiscoveryUtil.markComplete(mContext, "fd_markup_list");
                            IRichViewGroup newViewGroup = null;
                            String viewTypeStr;
                            if (mToolbarManager.mBtnBullet.isActivated()) {
                                GATracker.trackEvent("note", "note_editor_action", "bulleted_list", 0L);
                                mIsInternalAdjustmentMode = true;

                                // Open caret spans are dropped before the split so pending styles
                                // do not carry into the new list item.
                                mSpanManager.clearAllOpenSpans();

                                int index = 0;
                                if (editText != null) {
                                    Spannable text = editText.getText();
                                    if (text.length() > 0) {
                                        // The split point is what findLastNewlinePosition returns
                                        // for the character before the selection end; empty text
                                        // splits at 0.
                                        index = Utils.findLastNewlinePosition(text, editText.getSelectionEnd() - 1);
                                    }
                                }

                                // A new list item inherits the nesting level of the list item it
                                // was made from; a level of 0 is left as the default.
                                int levelOfCurrentParent = 0;
                                if (mFocusedRVG != null && isListRichViewGroupType(mFocusedRVG)) {
                                    levelOfCurrentParent = ((BulletViewGroup) mFocusedRVG).getLevel();
                                }
                                newViewGroup = mFocusedRVG.split(mContext, mRootView, mFactoryManager.getViewFactory(BulletViewGroup.class.getSimpleName()), index);
                                if (levelOfCurrentParent > 0) {
                                    ((BulletViewGroup) newViewGroup).setIndentationLevel(levelOfCurrentParent);
                                }
                                initTextPartWithSpans(newViewGroup);
                                mIsInternalAdjustmentMode = false;
                            } else {

                                mIsInternalAdjustmentMode = true;
                                viewTypeStr = mFocusedRVG.getViewType();
                                // Turning bullets off only replaces a bullet group; any other
                                // group type is left unchanged.
                                if (BulletViewGroup.class.getSimpleName().equals(viewTypeStr)) {
                                    newViewGroup = mFocusedRVG.replace(mContext, mRootView, mFactoryManager.getDefaultViewFactory());

                                }
                                mIsInternalAdjustmentMode = false;
                            }
                            refreshSpansAndButtons(newViewGroup, true);

                            if (newViewGroup == null) {
                                newViewGroup = mFocusedRVG;
                            }

                            setFocussedRvg(newViewGroup);
                        }
                        break;

                        // Same flow as the bullet case, but for numbered items. The new group is
                        // cast to BulletViewGroup to set its level.
                        case R.id.numbered_bullet: {
                            FeatureDiscoveryUtil.markComplete(mContext, "fd_markup_list");
                            IRichViewGroup newViewGroup = null;
                            if (mToolbarManager.mBtnNumBullet.isActivated()) {
                                GATracker.trackEvent("note", "note_editor_action", "numbered_list", 0L);
                                mIsInternalAdjustmentMode = true;
                                mSpanManager.clearAllOpenSpans();

                                int index = 0;
                                if (editText != null) {
                                    Spannable text = editText.getText();
                                    if (text.length() > 0) {
                                        index = Utils.findLastNewlinePosition(text, editText.getSelectionEnd() - 1);
                                    }
                                }
                                int levelOfCurrentParent = 0;
                                if (mFocusedRVG != null && isListRichViewGroupType(mFocusedRVG)) {
                                    levelOfCurrentParent = ((BulletViewGroup) mFocusedRVG).getLevel();
                                }
                                newViewGroup = mFocusedRVG.split(mContext, mRootView, mFactoryManager.getViewFactory(NumBulletViewGroup.class.getSimpleName()), index);
                                if (levelOfCurrentParent > 0) {
                                    ((BulletViewGroup) newViewGroup).setIndentationLevel(levelOfCurrentParent);
                                }
                                initTextPartWithSpans(newViewGroup);
                                mIsInternalAdjustmentMode = false;
                            } else {
                                mIsInternalAdjustmentMode = true;
                                String viewTypeStr = mFocusedRVG.getViewType();
                                if (NumBulletViewGroup.class.getSimpleName().equals(viewTypeStr)) {
                                    newViewGroup = mFocusedRVG.replace(mContext, mRootView, mFactoryManager.getDefaultViewFactory());
                                }
                                mIsInternalAdjustmentMode = false;
                            }
                            refreshSpansAndButtons(newViewGroup, true);

                            if (newViewGroup == null) {
                                newViewGroup = mFocusedRVG;
                            }

                            setFocussedRvg(newViewGroup);
                        }
                        break;

                        case R.id.indent_right: {
                            FeatureDiscoveryUtil.markComplete(mContext, "fd_sublists");
                            GATracker.trackEvent("note", "note_editor_action", "indent_right", 0L);
                            mIsInternalAdjustmentMode = true;
                            // Indenting is handled by the group itself. Focus moves only when it
                            // returns a result, to the group the result names.
                            IRichViewGroup.KeyResult result = mFocusedRVG.handleIndentRight(mFactoryManager.getDefaultViewFactory());
                            setChanged(false);
                            mIsInternalAdjustmentMode = false;

                            if (result != null) {
                                setFocussedRvg(result.foucusedRichViewGroup);
                                refreshSpansAndButtons(mFocusedRVG, true);
                            }
                        }
                        break;

                        case R.id.indent_left: {
                            FeatureDiscoveryUtil.markComplete(mContext, "fd_sublists");
                            GATracker.trackEvent("note", "note_editor_action", "indent_left", 0L);
                            mIsInternalAdjustmentMode = true;
                            IRichViewGroup.KeyResult result = mFocusedRVG.handleIndentLeft(mFactoryManager.getDefaultViewFactory());
                            setChanged(false);
                            mIsInternalAdjustmentMode = false;

                            if (result != null) {
                                setFocussedRvg(result.foucusedRichViewGroup);
                                refreshSpansAndButtons(mFocusedRVG, true);
                            }
                        }
                        break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    LOGGER.error("mBtnClickListener()::Error=", e);
                    SystemUtils.reportException(e);
                    mIsInternalAdjustmentMode = false;
                } finally {
                    // The final refresh runs after every case and after failures, but it is
                    // skipped if a case left internal mode switched on.
                    refreshSpansAndButtons(mFocusedRVG, true);
                }
            }
        };
    }

    /**
     * Flips the activated state of TextView buttons only; other views are left unchanged.
     */
    public void toogleButtonActivateState(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setActivated(!textView.isActivated());
        }
    }

    /**
     * Shared click listener for every group. Clicks are ignored while a scroll to an ink group is
     * pending. A click that closes an open ink editor is consumed by that close. Otherwise a click
     * on an image group opens ink editing for ink attachments or passes other attachments to the
     * watcher.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View rvgroupRootview) {
            IRichViewGroup rvg = (IRichViewGroup) rvgroupRootview.getTag();
            if (scrollPosition != 0) {
                return;
            }
            setFocussedRvg(rvg);
            if (stopInkEditorAndSaveAsync(IPageViewControllerOwner.ReasonToClose.ReasonFocusLost)) {
                return;
            }
            if (mFocusedRVG != null) {
                refreshSpansAndButtons(mFocusedRVG, false);
            }
            if (mFocusedRVG != null && mFocusedRVG.supportsImage()) {
                ResourceViewGroup resourceViewGroup = ((ResourceViewGroup) mFocusedRVG);
                Resource attachment = resourceViewGroup.mAttachment;
                if (attachment != null) {
                    if (attachment.mInkSignature != null) {
                        LOGGER.debug("onClick()::ink");
                        editInk(resourceViewGroup);
                    } else {
                        if (mRTEWatcher != null) {
                            mRTEWatcher.onResourceViewGroupClick(resourceViewGroup.mAttachment);
                        }
                    }
                }
            }
        }
    };

    /**
     * Fallback for editInk. After 1500 ms it opens the editor if the scroll never reached its
     * target, no block is under edit yet and the focused group is still a resource group.
     */
    public Runnable launchInkScrollGuardRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mFragment.isAttachedToActivity()) {
                return;
            }

            if (scrollPosition != 0 && mUnderEditRVGInkBlock == null && mFocusedRVG instanceof ResourceViewGroup) {
                scrollPosition = 0;
                LOGGER.debug("launching ink from scroll safeguard");
                startInkEditor((ResourceViewGroup) mFocusedRVG);
            }

        }
    };

    public StretchScrollView.ScrollChangedListener mScrollChangedListener = new StretchScrollView.ScrollChangedListener() {

        @Override
        public void onScrollChanged(int l, int currentY, int oldl, int oldt) {
            // Reaching the target Y from editInk opens the editor once; scrollPosition is cleared
            // and the fallback is cancelled so the editor is not opened twice.
            if (scrollPosition != 0 && scrollPosition == currentY && mUnderEditRVGInkBlock == null) {
                scrollPosition = 0;
                mHandler.removeCallbacks(launchInkScrollGuardRunnable);
                if (mFocusedRVG instanceof ResourceViewGroup) {
                        startInkEditor((ResourceViewGroup) mFocusedRVG);
                }

            }
            // When scrolling down, outside ink editing, if the root's top has passed above the
            // scroll view's top, the scroll is pulled back just enough to stop a gap forming under
            // the last group.
            if (mUnderEditRVGInkBlock == null &&
                    (oldt < currentY) && mParentScrollView != null && getVisibility() == VISIBLE) {
                int childCount = mRootView.getChildCount();
                if (childCount > 0) {
                    int[] a = {0, 0};
                    mRootView.getLocationOnScreen(a);
                    int parentY = a[1];

                    mParentScrollView.getLocationOnScreen(a);
                    int parentTop = a[1];

                    if (parentY < parentTop) {
                        View lastChild = mRootView.getChildAt(childCount - 1);
                        int parentBottom = a[1] + mParentScrollView.getHeight();

                        lastChild.getLocationOnScreen(a);
                        int lastChildBottom = a[1] + lastChild.getHeight();
                        int delta = lastChildBottom - parentBottom;

                        // Keep the last child from leaving a gap at the bottom of the scroll view
                        if (delta < 0) {
                            int oldY = mParentScrollView.getScrollY();
                            // The new Y is clamped so the content moves down no more than the gap.
                            // Say oldY is 800, the root top is 300 pixels above the viewport and
                            // the last group ends 120 pixels above the viewport bottom (delta
                            // -120). The candidate 500 is raised to 680 by max with 800 - 120.
                            int newY = oldY - (parentTop - parentY);
                            newY = Math.max(newY, oldY + delta);
                            if (oldY != newY) {
                                mParentScrollView.setScrollY(newY);
                            }
                        }

                    }
                }
            }


        }
    };

    public View.OnClickListener mRootClickListener = new View.OnClickListener() {
        // Clicks below the last group go to a text group at the end
        @Override
        public void onClick(final View rootview) {
            try {
                // Failures are logged and reported instead of thrown, so a tap on the empty area
                // never crashes the editor.
                IRichViewGroup richViewGroup = ensureRootEndsWithTextRVG();
                richViewGroup.requestFocus();
                getKeyboardUp(richViewGroup.getSmartEditTextView(), 0);
            } catch (Exception e) {
                LOGGER.error("onClick", e);
                SystemUtils.reportException(e);
            }
        }
    };

    /**
     * Shared key listener for every group, acting only on key-down. Tab maps to the indent
     * buttons. Enter and Delete go to the group handlers. Anything else is tried as a Ctrl or Meta
     * shortcut. On any exception the internal flag is cleared, the group refreshed and the key
     * reported unhandled.
     */
    public View.OnKeyListener mKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                final IRichViewGroup richViewGroup = (IRichViewGroup) view.getTag();
                try {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_TAB:
                            if (event.isShiftPressed()) {
                                mBtnClickListener.onClick(mToolbarManager.mBtnIndentLeft);
                            } else {
                                mBtnClickListener.onClick(mToolbarManager.mBtnIndentRight);
                            }
                            return true;
                        case KeyEvent.KEYCODE_ENTER:
                            return handleEnterKeyPress(richViewGroup);
                        case KeyEvent.KEYCODE_DEL:
                            return handleDeleteKeyPress(view);
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            // Plain arrow keys return false so the edit text moves the caret
                            // itself; the toolbar refresh is posted 20 ms later so it sees the
                            // moved caret. Shift arrows go through the shortcut check, which only
                            // acts with Ctrl or Meta.
                            if (!event.isShiftPressed()) {
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshSpansAndButtons(richViewGroup, true);
                                    }
                                }, 20L);
                                return false;
                            }
                            return handleKeyboardShortcut(event);
                        default:
                            return handleKeyboardShortcut(event);
                    }
                } catch (Exception e) {
                    LOGGER.error("mKeyListener()::Error=", e);
                    SystemUtils.reportException(e);
                    mIsInternalAdjustmentMode = false;
                    if (richViewGroup == null) {
                        return false;
                    }
                    refreshSpansAndButtons(richViewGroup, true);
                }
            }
            return false;
        }
    };

    public EvernoteEditText.OnSelectionChangedListner mSelectionChangedListner = new EvernoteEditText.OnSelectionChangedListner() {
        @Override
        public void OnSelectionChange(View view, int selectionStart, int selectionEnd) {
            // Only range selections refresh the toolbar here; caret moves are handled by the key
            // and focus listeners.
            if (selectionStart != selectionEnd) {
                refreshSpansAndButtons(mFocusedRVG, false);
            }
        }
    };

    /**
     * Built during field initialization, after the superclass constructor, using the toolbar
     * manager that is set at that point.
     */
    public ActionMode.Callback mCustomSelectionActionModeCallback = new NativeComposerActionModeCallback(mToolbarManager);

    public View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        // A long press focuses the group and closes any open ink editor as a focus loss. Image
        // groups always report the press as handled and pass a non-null attachment to the watcher.
        // Text groups raise the keyboard and return false so the default long-press handling still
        // runs.
        @Override
        public boolean onLongClick(View rvgrootview) {

            IRichViewGroup viewGroup = (IRichViewGroup) rvgrootview.getTag();

            setFocussedRvg(viewGroup);
            stopInkEditorAndSaveAsync(IPageViewControllerOwner.ReasonToClose.ReasonFocusLost);

            if (mFocusedRVG != null) {
                if (mFocusedRVG.supportsImage()) {
                    if (mRTEWatcher != null && ((ResourceViewGroup) mFocusedRVG).mAttachment != null) {
                        mRTEWatcher.onResourceViewGroupLongClick(((ResourceViewGroup) mFocusedRVG)
                                .mAttachment);
                    }

                    return true;
                } else if (mFocusedRVG.supportsText()) {
                    getKeyboardUp(mFocusedRVG.getSmartEditTextView(), 0);
                }

            }

            return false;
        }
    };

    public View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Only gaining focus matters. Focus landing on the filler is moved to a text group
            // after the filler, and the keyboard is raised; any other group becomes the focused
            // group.
            if (!hasFocus) {
                return;
            }
            IRichViewGroup viewGroup = (IRichViewGroup) view.getTag();
            if (mFillerView != null && viewGroup == mFillerView) {
                IRichViewGroup textGroup = ensureNextIsTextRVGOrSupportsViewAddition(mFillerView);
                textGroup.requestFocus();
                getKeyboardUp(textGroup.getSmartEditTextView(), 0);
            } else {
                setFocussedRvg(viewGroup);
            }
            // Focus moved outside of the ink block under edit
            if (mIsInkEditorOpen && mUnderEditRVGInkBlockOffset >= 0 && mENInkControlFragment != null
                    && mUnderEditRVGInkBlock != null && !mUnderEditRVGInkBlock.contains(mFocusedRVG)) {
                stopInkEditorAndSaveAsync(IPageViewControllerOwner.ReasonToClose.ReasonFocusLost);
            }
            if (mFocusedRVG != null) {
                refreshSpansAndButtons(mFocusedRVG, true);
            }
        }
    };

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Temporary spans are unpacked after each edit: for each index i, the span at
            // mSpans(i) is set from mSpanStart(i) to mSpanEnd(i), using parallel lists. An edit
            // that carried temporary spans skips the setChanged call.
            EvernoteTemporarySpan[] temporarySpans = editable.getSpans(0, editable.length(), EvernoteTemporarySpan.class);
            if (temporarySpans != null && temporarySpans.length > 0) {
                // Replace each temporary span by the spans it holds
                for (EvernoteTemporarySpan temporarySpan : temporarySpans) {
                    int size = temporarySpan.mSpans.size();
                    editable.removeSpan(temporarySpan);
                    for (int i = 0; i < size; i++) {
                        editable.setSpan(temporarySpan.mSpans.get(i), temporarySpan.mSpanStart.get(i).intValue(),
                                temporarySpan.mSpanEnd.get(i).intValue(), 33);
                    }
                }
            } else {
                setChanged(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    /**
     * One state manager is shared by every factory, so all groups report to the same instance.
     */
    public final RichTextComposerStateManager mStateManager = new RichTextComposerStateManager(this);

    /**
     * Only the to-do factory gets this listener, so value changes such as checking an item mark
     * the note changed without any text edit.
     */
    public IRichViewGroup.OnValueChangeListener mOnValueChangeListener = new IRichViewGroup.OnValueChangeListener() {
        @Override
        public void onChange(IRichViewGroup group) {
            setChanged(false);
        }
    };

    /**
     * Builds one factory per group type and registers it under that type's simple class name. All
     * factories share the same click, long-click, focus and key listeners. Only factories for
     * types holding text get the text watcher, selection listener and action-mode callback. Every
     * factory falls back to the text factory except the table factory, which falls back to itself.
     */
    public final void initViewFactories() {
        mFactoryManager = new FactoryManager();
        RichViewGroupFactory editTextFac = new EditTextViewFactory(mContext, mRootView);
        editTextFac.setOnKeyListener(mKeyListener)
                .setOnSelectionChangedListner(mSelectionChangedListner)
                .setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback)
                .setOnClickListener(mClickListener)
                .setOnLongClickListener(mLongClickListener)
                .setOnFocusChangeListener(mFocusChangeListener)
                .setTextWatcher(mTextWatcher)
                .setStateManager(mStateManager)
                .setDefaultFactory(editTextFac);
        // The text factory is the one registered with the true flag, and getDefaultViewFactory
        // calls elsewhere use it for groups created on Enter, indent and list removal.
        mFactoryManager.addFactory(editTextFac, EditTextViewGroup.class.getSimpleName(), true);

        RichViewGroupFactory todoFac = new TodoViewFactory(mContext, mRootView);
        todoFac.setOnKeyListener(mKeyListener)
                .setOnSelectionChangedListner(mSelectionChangedListner)
                .setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback)
                .setOnClickListener(mClickListener)
                .setOnLongClickListener(mLongClickListener)
                .setOnFocusChangeListener(mFocusChangeListener)
                .setTextWatcher(mTextWatcher)
                .setStateManager(mStateManager)
                .setValueChangeListner(mOnValueChangeListener)
                .setDefaultFactory(editTextFac);
        mFactoryManager.addFactory(todoFac, ToDoViewGroup.class.getSimpleName(), false);

        RichViewGroupFactory bulletFac = new BulletViewFactory(mContext, mRootView);
        bulletFac.setOnKeyListener(mKeyListener)
                .setOnSelectionChangedListner(mSelectionChangedListner)
                .setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback)
                .setOnClickListener(mClickListener)
                .setOnLongClickListener(mLongClickListener)
                .setOnFocusChangeListener(mFocusChangeListener)
                .setTextWatcher(mTextWatcher)
                .setStateManager(mStateManager)
                .setDefaultFactory(editTextFac);
        mFactoryManager.addFactory(bulletFac, BulletViewGroup.class.getSimpleName(), false);

        RichViewGroupFactory numBulletFac = new NumBulletViewFactory(mContext, mRootView);
        numBulletFac.setOnKeyListener(mKeyListener)
                .setOnSelectionChangedListner(mSelectionChangedListner)
                .setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback)
                .setOnClickListener(mClickListener)
                .setOnLongClickListener(mLongClickListener)
                .setOnFocusChangeListener(mFocusChangeListener)
                .setTextWatcher(mTextWatcher)
                .setStateManager(mStateManager)
                .setDefaultFactory(editTextFac);
        mFactoryManager.addFactory(numBulletFac, NumBulletViewGroup.class.getSimpleName(), false);

        RichViewGroupFactory resourceFac = new ResourceViewFactory(mContext, mRootView);
        resourceFac.setOnKeyListener(mKeyListener)
                .setOnClickListener(mClickListener)
                .setOnLongClickListener(mLongClickListener)
                .setOnFocusChangeListener(mFocusChangeListener)
                .setStateManager(mStateManager)
                .setDefaultFactory(editTextFac);
        mFactoryManager.addFactory(resourceFac, ResourceViewGroup.class.getSimpleName(), false);

        RichViewGroupFactory ruleFac = new HorizontalRuleViewFactory(mContext, mRootView);
        ruleFac.setOnKeyListener(mKeyListener)
                .setOnClickListener(mClickListener)
                .setOnLongClickListener(mLongClickListener)
                .setOnFocusChangeListener(mFocusChangeListener)
                .setStateManager(mStateManager)
                .setDefaultFactory(editTextFac);
        mFactoryManager.addFactory(ruleFac, HorizontalRuleViewGroup.class.getSimpleName(), false);

        TableViewFactory tableFactory = new TableViewFactory(mContext, mRootView);

        tableFactory.setOnKeyListener(mKeyListener)
                .setOnSelectionChangedListner(mSelectionChangedListner)
                .setCustomSelectionActionModeCallback(mCustomSelectionActionModeCallback)
                .setOnClickListener(mClickListener)
                .setTextWatcher(mTextWatcher)
                .setOnLongClickListener(mLongClickListener)
                .setOnFocusChangeListener(mFocusChangeListener)
                .setStateManager(mStateManager)
                        .setDefaultFactory(tableFactory);

        // The table factory also gets the toolbar and span managers, which no other factory here
        // receives.
        tableFactory.setToolbarManager(mToolbarManager);
        tableFactory.setSpanManager(mSpanManager);
        mFactoryManager.addFactory(tableFactory, TableViewGroup.class.getSimpleName(), false);
    }

    @Override
    public void refreshSpansAndButtons(IRichViewGroup viewGroup, boolean stopKeyboard) {
        if (mIsInternalAdjustmentMode) {
            return;
        }

        if (viewGroup != null) {
            if (viewGroup.supportsText()) {
                mToolbarManager.enableAllButtons();

                viewGroup.initSpanManager(mSpanManager);
                mSpanManager.initToolbar(mToolbarManager);
                viewGroup.initToolbar(mToolbarManager);

                if (stopKeyboard) {
                    stopInputFromKeyboard();
                }
            } else if (viewGroup instanceof TableViewGroup) {
                mToolbarManager.enableTableButton();
                mToolbarManager.clearAllButtons();

                viewGroup.initSpanManager(mSpanManager);
                mSpanManager.initToolbar(mToolbarManager);
            } else {
                mToolbarManager.disableAllButtons();
            }
            updateHint();
            updateToDoCount();
        }
    }

    @Override
    public void setRichText(final CharSequence richTextStr, final Map<String, Attachment> resourceMap,
                            MetaInfo metaInfo, final RichTextComposer.SetRichTextCallback callback) {
        // Recording is off from now until the posted task's finally block, so rebuilding from
        // markup never enters the history.
        mUndoManager.setEnabled(false);
        try {
            // Parsing runs on a new thread and the views are rebuilt back on mHandler. Empty or
            // null markup yields a null list, which is reported through setRichTextFailed with
            // "na" because no exception was caught.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<Parcelable> list = null;
                    Exception ex = null;
                    try {
                        list = convertRichTextToStateList(richTextStr, resourceMap);
                    } catch (Exception e) {
                        LOGGER.error("setRichText()", e);
                        SystemUtils.reportException(e);
                        ex = e;
                    }
                    final List<Parcelable> itemsList = list;
                    final Exception itemsEx = ex;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            boolean fail = true;
                            try {
                                if (itemsList != null) {
                                    // The old groups are removed before the rebuild so the parsed
                                    // groups replace the note rather than append to it.
                                    mRootView.removeAllViews();
                                    initializeFromSavedState(itemsList, false);
                                    if (callback != null) {
                                        callback.setRichTextSuccess();
                                    }
                                    fail = false;
                                }
                            } catch (Exception e) {
                                LOGGER.error("setRichText()", e);
                                SystemUtils.reportException(e);
                            } finally {
                                if (fail && callback != null) {
                                    callback.setRichTextFailed(itemsEx == null ? "na" : itemsEx.toString());
                                }
                                // History is reset and recording turned back on whether the
                                // rebuild succeeded or not.
                                mUndoManager.reset();
                                mUndoManager.setEnabled(true);
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            LOGGER.error("setRichText()::error=", e);
            SystemUtils.reportException(e);
            if (callback != null) {
                callback.setRichTextFailed(e.toString());
            }
        }

    }

    @Override
    public void setSimpleText(CharSequence text) {
            if (text == null || text.length() == 0) {
                return;
            }
            if (mUndoManager != null) {
                mUndoManager.setEnabled(false);
            }
            // Internal mode and disabled undo keep this bulk change from refreshing the toolbar or
            // entering the history, which is reset afterwards.
            mIsInternalAdjustmentMode = true;
            EvernoteEditText et = ((IRichViewGroup) mRootView.getChildAt(0).getTag()).getSmartEditTextView();
            et.setText(text);

            et.setSelection(et.getText().length());
            mIsInternalAdjustmentMode = false;
            if (mUndoManager != null) {
                mUndoManager.reset();
                mUndoManager.setEnabled(true);
            }
            super.setSimpleText(text);
    }
    @Override
    public void getInlineResources(Consumer<List<DraftResource>> consumer) {
        List<DraftResource> resources = getInlineResources();
        consumer.accept(resources);
    }

    @Override
    public List<DraftResource> getInlineResources() {
        ArrayList<DraftResource> inlineAttachments = new ArrayList<>();
        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = mRootView.getChildAt(i).getTag();

            if (tag != null) {
                IRichViewGroup irvg = (IRichViewGroup) tag;

                if (irvg.supportsImage()) {
                    ResourceViewGroup resvg = ((ResourceViewGroup) irvg);
                    Attachment attachment = resvg.getAttachment();
                    if (attachment != null) {
                        inlineAttachments.add(attachment);
                    }
                } else if (irvg instanceof TableViewGroup) {
                    List<DraftResource> resources = ((TableViewGroup) irvg).getResources();
                    if (resources != null && resources.size() > 0) {
                        inlineAttachments.addAll(resources);
                    }
                }
            }
        }

        // Add the resources of the ink block that is still open in the editor
        List<IRichViewGroup> runningInk = saveRunningInkSilently();
        if (runningInk != null && !runningInk.isEmpty()) {
            mRootView.setTag(R.id.under_ink_id, runningInk);
            for (IRichViewGroup irvg : runningInk) {
                if (irvg.supportsImage()) {
                    ResourceViewGroup resvg = ((ResourceViewGroup) irvg);
                    Attachment attachment = resvg.getAttachment();
                    if (attachment != null) {
                        inlineAttachments.add(attachment);
                    }
                }
            }
        }
        //Add encrypted resourecs to the list
        if (mEncryptedAttachments != null && mEncryptedAttachments.size() > 0) {
            inlineAttachments.addAll(mEncryptedAttachments);
        }
        return inlineAttachments;
    }

    @Override
    public String getSampleTitle() {
        try {
            IRichViewGroup firstGroup = (IRichViewGroup) mRootView.getChildAt(0).getTag();
            if (firstGroup != null && firstGroup.supportsText()) {
                return firstGroup.getSmartEditTextView().getText().toString().trim();
            }
        } catch (Exception e) {
            LOGGER.error("getSampleTitle()", e);
            SystemUtils.reportException(e);
        }
        return null;
    }

    @Override
    public IRichViewGroup getViewGroupByIndex(int index) {
        View view = mRootView.getChildAt(index);
        if (view != null) {
            return (IRichViewGroup) view.getTag();
        }
        return null;
    }

    @Override
    public void getViewGroups(List<IRichViewGroup> list) {
        list.clear();
        int childCount = mRootView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            mRootView.getChildAt(i);
            IRichViewGroup viewGroup = (IRichViewGroup) mRootView.getChildAt(i).getTag();
            if (viewGroup != null && viewGroup != mFillerView) {
                list.add(viewGroup);
            }
        }
    }

    @Override
    public synchronized void getCompleteENML(final BufferedWriter bw, BufferedWriter rw) throws IOException {

        try {
            mIsInternalAdjustmentMode = true;

            bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            @SuppressWarnings("unchecked") ArrayList<IRichViewGroup> runningInk =
                    (ArrayList<IRichViewGroup>) mRootView.getTag(R.id.under_ink_id);
            int childCount = mRootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View itemView = mRootView.getChildAt(i);

                if (itemView != null) {
                    StringBuilder content = new StringBuilder("");
                    Object tag = itemView.getTag();

                    if (tag != null) {
                        IRichViewGroup viewGroup = (IRichViewGroup) tag;

                        if (EditTextViewGroup.class.getSimpleName().equals(viewGroup.getViewType())) {
                            viewGroup.getENML(true, content);
                        } else if (BulletViewGroup.class.getSimpleName().equals(viewGroup.getViewType())
                                || NumBulletViewGroup.class.getSimpleName().equals(viewGroup.getViewType())) {
                            // A run of list groups is written in one call, and the loop resumes at
                            // the returned index. A returned 6 sets i to 5, so the next iteration
                            // handles child 6.
                            int count = generateENMLForListViewGroup(i, content, true);
                            i = count - 1;
                        } else {
                            viewGroup.getENML(false, content);
                        }
                    } else if (i == mUnderEditRVGInkBlockOffset && runningInk != null) {
                        for (IRichViewGroup viewGroup : runningInk) {
                            viewGroup.getENML(true, content);
                        }
                    }
                    bw.append(content.toString());
                }
            }

            bw.append("</en-note>");

            bw.flush();
        } finally {
            mIsInternalAdjustmentMode = false;
            mRootView.setTag(R.id.under_ink_id, null);
        }
    }

    @Override
    public RichTextComposerCe.ContentFromCe getENML() {

        StringBuilder enmlContent = new StringBuilder();

        mIsInternalAdjustmentMode = true;

        int childCount = mRootView.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View itemView = mRootView.getChildAt(i);
            if (itemView != null) {
                Object tag = itemView.getTag();
                if (tag == null) {
                    LOGGER.error("Null RichViewGroup in getENML");
                } else {
                    IRichViewGroup viewGroup = (IRichViewGroup) tag;

                    if (EditTextViewGroup.class.getSimpleName().equals(viewGroup.getViewType())) {
                        viewGroup.getENML(false, enmlContent);
                    } else if (BulletViewGroup.class.getSimpleName().equals(viewGroup.getViewType())
                            || NumBulletViewGroup.class.getSimpleName().equals(viewGroup.getViewType())) {
                        int count = generateENMLForListViewGroup(i, enmlContent, true);
                        i = count - 1;
                    } else {
                        viewGroup.getENML(false, enmlContent);
                    }
                }
            }
        }

        mIsInternalAdjustmentMode = false;
        RichTextComposerCe.ContentFromCe result = new RichTextComposerCe.ContentFromCe();
        result.enml = enmlContent.toString();
        return result;
    }

    @Override
    public void setRichTextWatcher(RichTextComposer.RichTextComposerWatcher rtcWatcher) {
        // The superclass stores the watcher first, and the factory manager is then handed the
        // stored field so groups it creates report to it.
        super.setRichTextWatcher(rtcWatcher);
        mFactoryManager.setRichTextWatcher(mRTEWatcher);
    }

    @Override
    public void removeView(@NonNull View view) {
        int indexForView = mRootView.indexOfChild(view);

        if (mUndoManager != null && indexForView >= 0 && mUndoManager.canRegisterUndos()) {
            Object tag = view.getTag();

            if (tag != null && tag instanceof IRichViewGroup) {
                IRichViewGroup rvg = (IRichViewGroup) tag;

                if (rvg != mFillerView) {
                    mUndoManager.addUndoAction(new UndoActionRemoveVG(indexForView, rvg));
                }
            } else {
                if (view != mInkControlHolder) {
                    mUndoManager.reset();
                }
            }
        }

        super.removeView(view);
    }

    @Override
    public boolean removeRichViewGroup(int index) {
        View view = mRootView.getChildAt(index);
        if (view == null) {
            return false;
        }
        removeView(view);
        Object tag = view.getTag();
        if (tag != null && tag instanceof NumBulletViewGroup) {
            NumBulletViewGroup.recalculateNumbersForNumBullet(mRootView);
        }
        View previousView = mRootView.getChildAt(index > 0 ? index - 1 : index);
        if (previousView != null) {
            Object previousTag = previousView.getTag();
            if (previousTag instanceof IRichViewGroup) {
                ((IRichViewGroup) previousTag).requestFocus();
            }
        }
        setChanged(true);
        return true;
    }

    @Override
    public void requestRTCFocusOnContentLoaded() {
        ((IRichViewGroup) mRootView.getChildAt(mRootView.getChildCount() - 1).getTag()).getSmartEditTextView()
                .requestFocus();
    }

    @Override
    public Completable insertAttachmentInternal(final Attachment attachment, final String[] attributes,
            final String[] parentAttributes) {
        // Nothing runs until the Completable is subscribed. A test preference adds a 3-second
        // sleep first. The focused group is split at its caret (0 for non-text groups), the new
        // resource group is set up, a text group after it gets focus, and all of this forms one
        // undo step.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.Test.CE_DELAY_ATTACH.getValue()) {
                    SystemClock.sleep(3000L);
                }
                GATracker.trackEvent("note", "note_editor_action", "attachment", 0L);
                if (mFocusedRVG == null) {
                    focusLastRVG();
                }
                int index = mFocusedRVG.supportsText() ? mFocusedRVG.getSmartEditTextView().getSelectionStart() : 0;
                startUndoGroup("InsertAttachment");
                setFocussedRvg(mFocusedRVG.split(mContext, mRootView,
                        mFactoryManager.getViewFactory(ResourceViewGroup.class.getSimpleName()), index));
                ((ResourceViewGroup) mFocusedRVG).initWithRes(attachment, true);
                ((ResourceViewGroup) mFocusedRVG).setAttributes(attributes, parentAttributes);
                ensureNextIsTextRVGOrSupportsViewAddition(mFocusedRVG).requestFocus();
                setChanged(true);
                updateHint();
                endUndoGroup("InsertAttachment");
            }
        });
    }

    @Override
    public boolean insertRichViewGroup(RVGSavedInstance richViewSavedInstance, int index) {
            IRichViewGroup newViewGroup = createAndAddRichViewGroup(richViewSavedInstance, index);

            if (newViewGroup != null) {
                if (newViewGroup instanceof NumBulletViewGroup) {
                    NumBulletViewGroup.recalculateNumbersForNumBullet(mRootView);
                }
                setChanged(true);
                newViewGroup.requestFocus();
            }else {
                return false;
            }

        return true;
    }

    /**
     * Called with the parser on an opening table tag. It rebuilds the table subtree as a string
     * with lowercased tag names and escaped attribute values and text, and adds it as one table
     * saved instance. Token types without a case here, such as comments, are dropped.
     */
    public void parseTable(final XmlPullParser parser, List<Parcelable> list)
            throws Exception {

        // getTextCharacters fills this pair with the start offset and the length of the text
        // inside the returned array.
        int[] textSize = new int[2];
        StringBuilder xml = new StringBuilder();
        int eventType = parser.getEventType();
        // The depth counter lets nested tables pass:
        // <table><tr><td><table></table></td></tr></table> moves it through 1, 2, 1 and 0. The
        // loop breaks at 0 without advancing, leaving the parser on the outer end tag for the
        // converter.
        int tableLevel = 0;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName().toLowerCase();
                    if (TABLE.equalsIgnoreCase(name)) {
                        ++tableLevel;
                    }
                    xml.append("<");
                    xml.append(name);

                    writeAttributes(parser, xml);
                    xml.append(">");
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName().toLowerCase();
                    if (TABLE.equalsIgnoreCase(name)) {
                        --tableLevel;
                    }
                    xml.append("</").append(name).append(">");
                    break;
                case XmlPullParser.TEXT:
                    char[] textSection = parser.getTextCharacters(textSize);
                    EvernoteHtml.escapeJavaCharsToXMLText(xml, null, textSize[0], textSize[1], textSection);
                    break;
                case XmlPullParser.ENTITY_REF:
                    char[] text = parser.getText().toCharArray();
                    EvernoteHtml.escapeJavaCharsToXMLText(xml, null, 0, text.length, text);
                    break;
            }
            if (tableLevel == 0) {
                break;
            }
            eventType = parser.nextToken();
        }

        TableViewGroup.TableRVGSavedInstance tableSI = new TableViewGroup.TableRVGSavedInstance(0L, false);
        tableSI.mXml = xml.toString();
        list.add(tableSI);
    }

    /**
     * Scratch buffer reused by writeAttributes for each escaped value; it is created on first use.
     */
    public StringBuilder mStringBuilder;

    public final void writeAttributes(XmlPullParser parser, StringBuilder xml) {
        // Appends each attribute as a space, the name as read, an equals sign and the escaped
        // value in double quotes, so border=1 is written as  border="1".
        int size = parser.getAttributeCount();
        if (mStringBuilder == null) {
            mStringBuilder = new StringBuilder();
        }
        for (int i = 0; i < size; ++i) {
            String name = parser.getAttributeName(i);
            String value = parser.getAttributeValue(i);

            mStringBuilder.setLength(0);
            char[] chars = value.toCharArray();
            EvernoteHtml.escapeJavaCharsToXMLText(mStringBuilder, null, 0, chars.length, chars);

            xml.append(" ");
            xml.append(name);
            xml.append("=");
            xml.append("\"").append(mStringBuilder.toString()).append("\"");
        }
    }

    @Override
    public void createNewDriveLinkInternal(String url, String title) {
    }

    @Override
    public void insertLinkInternal(String url) {
    }

    @Override
    public Completable insertTextInternal(String text) {
        return null;
    }

    @Override
    public Completable pasteText(String text) {
        return null;
    }

    /**
     * The native composer is its one editor and is always ready, so the note loads at once.
     */
    @Override
    public void switchToEditor(Editor editor, RichTextComposer.IEditorSwitchObservable observable) {
        observable.onEditorReady();
    }


}
