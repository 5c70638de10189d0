/*
 * Provides the shared behaviour for one block in a rich-text note editor. Each block wraps an
 * optional text editor held in mTextEditor and lives in a parent ViewGroup that keeps the blocks
 * in order. The backspace and Enter handlers choose between merge, replace, split and delete.
 * Those operations move text between neighbouring blocks by their index in the parent, and use the
 * same-type and default factories to create new blocks. Each structural change is bracketed by a
 * named group on the state manager's UndoManager. A text watcher installed by setStateManager
 * records single text edits as replace actions, which doUndoAction and doRedoAction apply later.
 * Clipboard hooks convert pasted note web links in the background, and rewrite copied text before
 * it is stored. Subclasses supply the root view, view type, saved state and markup output.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.AppAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Utils;
import com.evernote.note.composer.undo.UndoAction;
import com.evernote.note.composer.undo.UndoActionTextReplace;
import com.evernote.note.composer.undo.UndoManager;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;

public abstract class RichViewGroupImpl implements IRichViewGroup {

    public static final Logger LOGGER = com.evernote.android.arch.log.compat.Logger.getLogger("RichViewGroupImpl");

    /**
     * Several methods null-check this before use, but initSpanManager, initToolbar, isEmpty and
     * the split path read it directly, so groups reporting supportsText() must set it.
     */
    public EvernoteEditText mTextEditor;

    /**
     * Set only when the constructor's context is the note activity. Paste and cut/copy handling
     * depend on it for the account and the progress dialog.
     */
    public NewNoteFragment mNewNoteFragment;

    public ImageView mImageView;

    public RichViewGroupFactory mSimilarViewFactory = null; //Creating a view factory that can be used to add in ordered view group
    // of same type this view is.
    public RichViewGroupFactory mDefaultViewFactory; // Default view factory creating parent factory.

    public Context mContext;

    /**
     * The ordered container of all blocks. The key handlers and structural operations locate
     * neighbours by child index in it.
     */
    public ViewGroup mParentVG;

    /**
     * Supplies the UndoManager and neighbouring groups. Most structural methods read it without a
     * null check, so it must be set before they run.
     */
    public RichTextComposerStateManager mStateManager;

    /**
     * Becomes true on the first Spannable passed to initWithText, so clickable decrypt spans are
     * attached at most once per group.
     */
    public boolean mEncryptedSpansHandled;

    public long mGroupTempId; //It has to be temporary to persist in save instance state because 
    //Groups might get deleted after merges from view group list. This id is a marker of viewgroup.

    public RichTextComposer.RichTextComposerWatcher mRTEWatcher;

    /**
     * The fragment is cast from the activity's main fragment. Any other context leaves
     * mNewNoteFragment null.
     */
    public RichViewGroupImpl(Context context, ViewGroup parent) {
        mContext = context;
        mParentVG = parent;
        if (context instanceof NewNoteActivity) {
            mNewNoteFragment = (NewNoteFragment) ((NewNoteActivity) context).getMainFragment();
        }
        // Seeds the temporary marker from System.nanoTime(). setViewGroupId can later overwrite it
        // with a restored value.
        mGroupTempId = System.nanoTime();
    }

    /**
     * Does nothing when there is no editor. paste returns true only after it has started an
     * asynchronous link conversion. Every other path returns false: no fragment, data without a
     * note web link, or an exception.
     */
    public void initEvernoteEditTextFilters(boolean spansAllowed) {
        if (mTextEditor != null) {
            mTextEditor.initFilters(spansAllowed);
            mTextEditor.setClipboardListener(new EvernoteEditText.ClipboardListener() {
                @Override
                public boolean paste(final CharSequence data, EvernoteEditText view, final int start, final int end) {
                    try {
                        // Without a fragment there is no account for conversion and no dialog to
                        // show, so no conversion is attempted.
                        if (mNewNoteFragment == null) {
                            return false;
                        }
                        if (!NoteLinkHelper.containsEvernoteWebNoteLink(data)) {
                            LOGGER.debug("clipboard does not contain link");
                            return false;
                        }
                        // The editable and the start/end range are captured now and used when the
                        // background result arrives. The replacement therefore targets the range
                        // that was selected at paste time.
                        final Editable editable = view.getText();
                        new EvernoteLinkConversionAsyncTask(mNewNoteFragment.getAccount(),
                                mContext, new IAsyncTaskResult<SpannableStringBuilder>() {
                            @Override
                            public void cancelled() {
                                // Guarded because the fragment can be detached while conversion
                                // runs, and the dialog belongs to it.
                                if (mNewNoteFragment.isAttachedToActivity()) {
                                    mNewNoteFragment.hideProgressDialog();
                                }
                            }

                            @Override
                            public void result(Exception exception, SpannableStringBuilder convertedData) {
                                try {
                                    // If the fragment has been detached, the converted text is
                                    // dropped and the editable is left as it was.
                                    if (!mNewNoteFragment.isAttachedToActivity()) {
                                        return;
                                    }
                                    mNewNoteFragment.hideProgressDialog();

                                    if (exception != null) {
                                        LOGGER.error("exception", exception);
                                    } else if (convertedData != null) {
                                        // A space is appended when the pasted range ends the text
                                        // or sits right before a newline, and the converted text
                                        // ends in a link. This puts a plain character after the
                                        // link at the end of the paragraph. Example: with end 5
                                        // equal to the length and a URLSpan touching the builder's
                                        // end, the builder gets ' ' added.
                                        if ((end == editable.length() || editable.charAt(end) == '\n')
                                                && endsWithUrlSpan(convertedData)) {
                                            convertedData.append(' ');
                                        }

                                        // The replacement goes through the editor's Editable, so
                                        // listeners attached to the editor text, such as the undo
                                        // recorder, see it as one change.
                                        editable.replace(start, end, convertedData);
                                        LOGGER.debug("text paste complete");
                                    } else {
                                        LOGGER.debug("text paste data null");
                                    }
                                } catch (Exception e) {
                                    LOGGER.error("result", e);
                                }
                            }
                        }).convertWebLinkstoEvernote(data);
                        // The dialog is shown once the task has been started; both cancelled() and
                        // result() hide it again.
                        mNewNoteFragment.showProgressDialog();
                        return true;
                    } catch (Exception e) {
                        LOGGER.error("", e);
                    }
                    return false;
                }

                @Override
                public boolean cut(SpannableStringBuilder data, EvernoteEditText view) {
                    // Cut and copy share one rewrite of the copied text.
                    return onCutCopy(data, view);
                }

                @Override
                public boolean copy(SpannableStringBuilder data, EvernoteEditText view) {
                    return onCutCopy(data, view);
                }
            });
        }
    }

    /**
     * A zero-width query at length() matches spans whose end touches the end of the text. Example:
     * "see link" with a URLSpan over 4..8 has length 8, and the query at 8..8 finds it, so the
     * method returns true.
     */
    public boolean endsWithUrlSpan(Spannable builder) {
        URLSpan[] spans = builder.getSpans(builder.length(), builder.length(), URLSpan.class);
        return spans != null && spans.length > 0;
    }

    /**
     * Shorthand for the filter setup with spans disallowed.
     */
    public void initEvernoteEditTextFilters() {
        initEvernoteEditTextFilters(false);
    }

    /**
     * Works on a copy of the copied data, so the editor text is not changed. The copy goes through
     * four passes in order. Read-only text inside encrypted blocks is deleted. Decryption markers
     * lose their highlight and read-only spans but keep their plain text. Read-only text inside
     * images is deleted. Internal note links are swapped for public URLs. Only when a pass marked
     * a change is the copy written to the clipboard, after a delay. The method returns false on
     * every path.
     */
    public boolean onCutCopy(final SpannableStringBuilder data, EvernoteEditText view) {
        try {
            // The account is needed to build public URLs. A null fragment throws here, and the
            // catch below leaves the clipboard untouched.
            final AppAccount account = mNewNoteFragment.getAccount();
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(data);
            boolean isSpansReplaced = false;

            EvernoteEncryptedTextSpan[] spanEncrypteds = spannableStringBuilder.getSpans(0,
                    spannableStringBuilder.length(), EvernoteEncryptedTextSpan.class);
            if (spanEncrypteds != null && spanEncrypteds.length > 0) {
                for (EvernoteEncryptedTextSpan lookupSpan : spanEncrypteds) {
                    // Read-only spans are searched only within the current range of each encrypted
                    // span.
                    EvernoteReadOnlySpan[] spans = spannableStringBuilder.getSpans(spannableStringBuilder.getSpanStart(lookupSpan),
                            spannableStringBuilder.getSpanEnd(lookupSpan),
                            EvernoteReadOnlySpan.class);
                    // Start and end are read again for each span, because every earlier replace
                    // shifts the offsets of the text after it.
                    for (EvernoteReadOnlySpan span : spans) {
                        spannableStringBuilder.replace(spannableStringBuilder.getSpanStart(span),
                                spannableStringBuilder.getSpanEnd(span), "");
                    }
                }
                // The copy is marked as changed as soon as any encrypted span exists, even if none
                // of them overlapped read-only text.
                isSpansReplaced = true;
            }

            EvernoteDecryptedTextSpan[] spanDecrypteds = spannableStringBuilder.getSpans(0,
                    spannableStringBuilder.length(), EvernoteDecryptedTextSpan.class);
            if (spanDecrypteds != null && spanDecrypteds.length > 0) {
                for (EvernoteDecryptedTextSpan lookupSpan : spanDecrypteds) {
                    int lookupSpanStart = spannableStringBuilder.getSpanStart(lookupSpan);
                    int lookupSpanEnd = spannableStringBuilder.getSpanEnd(lookupSpan);
                    BackgroundColorSpan[] bgspans = spannableStringBuilder.getSpans(lookupSpanStart,
                            lookupSpanEnd, BackgroundColorSpan.class);
                    // Only spans are removed in this pass, so the decrypted characters stay in the
                    // copied text.
                    for (BackgroundColorSpan span : bgspans) {
                        spannableStringBuilder.removeSpan(span);
                    }

                    EvernoteReadOnlySpan[] spans = spannableStringBuilder.getSpans(lookupSpanStart,
                            lookupSpanEnd, EvernoteReadOnlySpan.class);
                    for (EvernoteReadOnlySpan span : spans) {
                        spannableStringBuilder.removeSpan(span);
                    }
                    // The marker span itself is removed last, after the spans found inside its
                    // range.
                    spannableStringBuilder.removeSpan(lookupSpan);
                    isSpansReplaced = true;
                }
            }

            EvernoteImageSpan[] imageSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(),
                    EvernoteImageSpan.class);
            if (imageSpans != null && imageSpans.length > 0) {
                for (EvernoteImageSpan lookupSpan : imageSpans) {
                    EvernoteReadOnlySpan[] spans = spannableStringBuilder.getSpans(spannableStringBuilder.getSpanStart(lookupSpan),
                            spannableStringBuilder.getSpanEnd(lookupSpan),
                            EvernoteReadOnlySpan.class);
                    // Deleting each read-only range removes the characters it covers from the
                    // copied text, along with the span.
                    for (EvernoteReadOnlySpan span : spans) {
                        spannableStringBuilder.replace(spannableStringBuilder.getSpanStart(span),
                                spannableStringBuilder.getSpanEnd(span), "");
                    }
                }
                // As with encrypted text, any image span marks the copy as changed.
                isSpansReplaced = true;
            }

            URLSpan[] linkSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(),
                    URLSpan.class);
            if (linkSpans != null && linkSpans.length > 0) {
                for (URLSpan lookupSpan : linkSpans) {
                    String url = lookupSpan.getURL();
                    // Only URLs with the internal view-link prefix are converted. If no public URL
                    // can be built, the original link and text are kept.
                    if (url != null && url.startsWith("everconnection:///view")) {
                        String publicLink = NoteLinkHelper.convertEvernoteNoteLinkToPublicUrl(account, url);
                        if (publicLink != null) {
                            // The span's start and end are read before removeSpan, because the
                            // positions cannot be queried once the span is detached.
                            int lookupSpanStart = spannableStringBuilder.getSpanStart(lookupSpan);
                            int lookupSpanEnd = spannableStringBuilder.getSpanEnd(lookupSpan);
                            spannableStringBuilder.removeSpan(lookupSpan);
                            // The linked text is replaced by the public URL itself, so the visible
                            // text becomes the address. Example: a link over "My note" becomes the
                            // full public URL string.
                            spannableStringBuilder.replace(lookupSpanStart, lookupSpanEnd, publicLink);
                            isSpansReplaced = true;
                        }
                    }
                }
            }

            if (isSpansReplaced) {
                // The write is posted on the editor with a 1000 ms delay, so it happens on the UI
                // thread after this method has returned. Exceptions inside it are logged, not
                // thrown.
                mTextEditor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            com.evernote.publicinterface.Utils.setClipBoard(spannableStringBuilder, false);
                            LOGGER.debug("clipboard set");
                        } catch (Exception e) {
                            LOGGER.error("", e);
                        }
                    }
                }, 1000);
            }
        } catch (Throwable t) {
            LOGGER.error("copy", t);
        }
        return false;
    }

    @Override
    public long getViewGroupId() {
        return mGroupTempId;
    }

    @Override
    public void setViewGroupId(long id) {
        mGroupTempId = id;
    }

    /**
     * The capability defaults describe a plain text block: text yes; images, added views and
     * delete confirmation no. Subclasses may override them.
     */
    @Override
    public boolean supportsImage() {
        return false;
    }

    @Override
    public boolean supportsText() {
        return true;
    }

    @Override
    public boolean supportsViewAddition() {
        return false;
    }

    @Override
    public boolean supportsDeleteConfirmation() {
        return false;
    }

    /**
     * Left empty so groups without navigation views can ignore visibility changes.
     */
    @Override
    public void setNavigationViewVisibility(int flag) {
        //Default no implementation
    }

    /**
     * Left empty so groups without highlighting can ignore the request.
     */
    @Override
    public void highlight(boolean show) {
        //Default no implementation.
    }

    @Override
    public void initSpanManager(SpanManager spanAgent) {
        // Passes the current selection, which is a caret when start equals end, to resetSpans. The
        // span manager then reflects the styles at that range. Requires a text editor.
        EvernoteEditText txt = getSmartEditTextView();
        int end = txt.getSelectionEnd();
        int start = txt.getSelectionStart();

        Editable textEditable = txt.getText();
        spanAgent.resetSpans(textEditable, start, end);
    }

    @Override
    public void initToolbar(ToolbarManager agent) {
        EditText txt = getSmartEditTextView();
        int end = txt.getSelectionEnd();
        int start = txt.getSelectionStart();
        // Reports only whether a range is selected; a caret gives false.
        agent.refreshRichTextToolbarButtons(start != end);
    }

    /**
     * Starts the given span types on an empty text of this view group.
     *
     * @param manager
     * @param spans
     */
    @Override
    public void initSpans(SpanManager manager, int[] spans) {
        // A null or empty type list does nothing.
        if (spans == null || spans.length == 0) {
            return;
        }
        EvernoteEditText evEditText = getSmartEditTextView();
        Editable editable = evEditText.getText();
        // Text containing any non-whitespace character is left alone. Spans are started only on
        // empty or blank text, so existing content keeps its own styles.
        if (editable != null && editable.toString().trim().length() > 0) {
            return;
        }
        // Called before each type is started over 0..1, a range that needs the text to reach index
        // 1.
        evEditText.ensureExtraSpaceAtEnd();
        for (int stype : spans) {
            manager.startSpan(stype, editable, 0, 1);
        }
    }

    @Override
    public void setRichTextWatcher(RichTextComposer.RichTextComposerWatcher richTextWatcher) {
        mRTEWatcher = richTextWatcher;
    }


    /**
     * handle backspace key on this view group.
     *
     * @return if true event is consumed and handled.
     */
    @Override
    public IRichViewGroup.KeyResult handleDeleteKeyPress() {
        // Returns null when the key is left to the editor. It returns a consumed result when a
        // read-only element blocks deletion or a merge, replace or confirmation took place. After
        // the fallback branch, which removes this group only if its text is blank, it returns an
        // unconsumed result.
        EvernoteEditText text = getSmartEditTextView();
        int start = text.getSelectionStart();
        int end = text.getSelectionEnd();
        Editable TextElement = text.getText();
        // If there are read only element don't do anything. Although
        // this shouldn't happen as, one view group should contain at max one
        // readonly element.
        EvernoteReadOnlySpan[] readOnlySpans = TextElement.getSpans(start, end,
                EvernoteReadOnlySpan.class);

        // Any selection range touching read-only text is consumed, so a range delete cannot remove
        // part of a read-only element.
        if ((readOnlySpans != null) && (readOnlySpans.length > 0)) {
            if (start != end) {
                return new IRichViewGroup.KeyResult(true, this);
            }

            // unless the cursor sits exactly at the start of the span,
            // the key is consumed here
            if (TextElement.getSpanStart(readOnlySpans[0]) != start) {
                return new IRichViewGroup.KeyResult(true, this);
            }
        }
        // For text element do backspace only when start == 0 and end == 0.
        if ((end == 0) && (start == end)) {
            IRichViewGroup newViewGroup = null;
            // This group's position in the parent decides which group counts as the previous one.
            int index = mParentVG.indexOfChild(getRootView());
            // The first text view group has nothing to merge into.
            if (index == 0
                    && "EditTextViewGroup".equals(getViewType())) {
                return null;
            }
            try {
                // The previous group is read from the child view's tag. A tag that is not a group
                // throws a cast failure, which is logged and leaves newViewGroup null.
                if (index > 0) {
                    newViewGroup =
                            (IRichViewGroup) mParentVG.getChildAt(index
                                    - 1).getTag();
                }
            } catch (Exception expCast) {
                LOGGER.error("handleDeleteKeyPress()", expCast);
            }
            // Only the plain text group type merges. To-do and bullet groups take the replace
            // branch and turn back into a group from the default factory, keeping their text.
            boolean mergedText = "EditTextViewGroup".equals(getViewType());
            if ((newViewGroup != null) && newViewGroup.supportsText()
                    && mergedText) {
                // Text moves into the previous group and this group is removed. merge puts the
                // caret at the join point.
                merge(mContext, mParentVG, newViewGroup);
            } else if (!mergedText
                    && ((this instanceof ToDoViewGroup) || (this instanceof BulletViewGroup))) {
                newViewGroup = replace(mContext, mParentVG, mDefaultViewFactory);
            } else if ((newViewGroup != null) && newViewGroup.supportsDeleteConfirmation()) {
                // When the previous group asks for confirmation, the watcher decides what happens,
                // and the key counts as handled without changing anything here.
                mRTEWatcher.showRichViewGroupDeleteConfirmation(newViewGroup);
                return new IRichViewGroup.KeyResult(true, newViewGroup);
            } else {
                // Fallback: a blank group is removed and a group with text stays. Focus moves to
                // the previous group when there is one.
                if (TextUtils.isEmpty(text.getText().toString().trim())) {
                    mParentVG.removeView(getRootView());
                }
                if (newViewGroup != null) {
                    newViewGroup.requestFocus();
                }
                return new IRichViewGroup.KeyResult(false, newViewGroup);
            }
            // newViewGroup is not null here: merge runs only with a non-null previous group, and
            // replace returns the group it created.
            newViewGroup.requestFocus();
            return new IRichViewGroup.KeyResult(true, newViewGroup);
        }
        return null;
    }

    /**
     * handle Enter key pressed when newlines are not allowed .
     * 1. if text is empty, replace this view group with new view group.
     * 2. if text is non-empty, split the viewgroup
     *
     * @return true if event was handled.
     */
    @Override
    public IRichViewGroup.KeyResult handleEnterKeyPress(RichViewGroupFactory factory) {
        EvernoteEditText text = getSmartEditTextView();
        IRichViewGroup viewGroup;
        // Blank text, meaning whitespace only, turns this group into one built by the given
        // factory. Any other text splits at the caret through the same-type factory, so the
        // factory argument is used only for blank text.
        if (TextUtils.isEmpty(text.getText().toString().trim())) {
            viewGroup = replace(mContext, mParentVG, factory);
        } else {
            viewGroup = split(mContext, mParentVG);
        }
        return new IRichViewGroup.KeyResult(true, viewGroup);
    }

    @Override
    public IRichViewGroup.KeyResult handleIndentLeft(RichViewGroupFactory factory) {
        // Indentation is not handled by default. The method returns null, as handleDeleteKeyPress
        // does when it leaves a key unhandled.
        return null;
        //Default no implementation.   
    }

    @Override
    public IRichViewGroup.KeyResult handleIndentRight(RichViewGroupFactory factory) {
        return null;
        //Default no implementation.
    }

    /**
     * Request focus on the root view.
     */
    @Override
    public void requestFocus() {
        // Focus goes to the root view, not directly to the editor. A null root is ignored.
        View view = getRootView();
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public EvernoteEditText getSmartEditTextView() {
        return mTextEditor;
    }

    /**
     * set the factories depending on the view group implementation
     *
     * @param sameType
     * @param defaultType
     */
    @Override
    public void setFactory(RichViewGroupFactory sameType,
                           RichViewGroupFactory defaultType) {
        // The same-type factory is used by split and by initWithText to find its text watcher. The
        // default factory builds plain groups when a list group is replaced, and for text that a
        // non-text group cannot hold.
        mSimilarViewFactory = sameType;
        mDefaultViewFactory = defaultType;
    }

    @Override
    public RichViewGroupFactory getFactory() {
        return mSimilarViewFactory;
    }

    /**
     * sets the state manager class to keep track of changes.
     * currently set by factory classes.
     *
     * @param stateManager
     */
    @Override
    public void setStateManager(RichTextComposerStateManager stateManager) {
        // Must run after mTextEditor has been created, because the undo watcher is attached only
        // when the editor exists. Each call adds another watcher.
        mStateManager = stateManager;
        if (null != mTextEditor) {
            mTextEditor.addTextChangedListener(new TextWatcher() {

                // These fields carry state from beforeTextChanged to onTextChanged of the same
                // edit: the text being replaced and the caret before it, then the new text and the
                // caret after it.
                public Spannable mBeforeChange = null;

                public Spannable mAfterChange;

                public int mPosBefore;

                public int mPosAfter;

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    mBeforeChange = null;  // Clear mBeforeChange for safety
                    UndoManager undoManager = mStateManager
                            .getUndoManager();
                    if ((undoManager != null) && undoManager.canRegisterUndos()) {
                        // The slice [start, start + count) is the text about to be replaced. The
                        // cast relies on the editor's text returning spanned subsequences.
                        mBeforeChange = (Spannable) s.subSequence(start, start
                                + count);
                        mPosBefore = Selection.getSelectionEnd(s);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    mAfterChange = null;  // Clear mAfterChange for safety

                    UndoManager undoManager = mStateManager
                            .getUndoManager();
                    // A record is added only when the before-text was captured under the same
                    // undo-enabled state, so both halves come from one edit.
                    if ((mBeforeChange != null) && (undoManager != null)
                            && (undoManager.canRegisterUndos())) {
                        mAfterChange = (Spannable) s.subSequence(start, start + count);
                        mPosAfter = Selection.getSelectionEnd(s);
                        // The group's index in the parent goes into the action along with this
                        // group, so the block can be located when the action is applied.
                        int parentVGIndex = mParentVG
                                .indexOfChild(getRootView());
                        // isSameParagraph is false only when the inserted text ends in a newline.
                        // Example: typing "a" gives true; an Enter that inserts "\n" gives false;
                        // a pure deletion leaves mAfterChange empty and gives true.
                        boolean isSameParagraph = !(mAfterChange.length() > 0
                                && mAfterChange.charAt(mAfterChange.length() - 1) == '\n');
                        undoManager.addUndoAction(new UndoActionTextReplace(RichViewGroupImpl.this, parentVGIndex,
                                mBeforeChange, mAfterChange, mPosBefore, mPosAfter, start, isSameParagraph));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    //do nothing
                }
            });
        }

    }

    /**
     * Default implementation of merge based on the fact in most views we have EdiTexts that
     * need to merge with each other
     * 1. It appends the existing text from this to the view provided
     * as parameter.
     * 2. It deletes this view from parent.
     *
     * @param mContext
     * @param pViewContainer
     * @param viewGroup
     */
    @Override
    public void merge(Context mContext, ViewGroup pViewContainer, IRichViewGroup viewGroup) {
        // Removes this group first, then appends its text to the target and leaves the caret where
        // the appended text begins. All of this is bracketed by the merge undo group.
        UndoManager undoManager = mStateManager.getUndoManager();
        if (undoManager != null) {
            undoManager.startActionsGroup("RVGImpl_merge");
        }

        pViewContainer.removeView(getRootView());
        viewGroup.requestFocus();

        if (viewGroup.supportsText()) {
            int sStart = -1;
            Editable editableText = null;
            EvernoteEditText smartEditText = viewGroup.getSmartEditTextView();
            if (smartEditText != null) {
                editableText = smartEditText.getText();
                // The join point is the target's length before appending. Example: merging "def"
                // into "abc" leaves the caret at 3, between "c" and "d".
                sStart = editableText.length();
            }
            // this is a text view, so let's merge the text.
            if (supportsText()) {
                Spannable text = mTextEditor.getText();
                if (text.length() > 0) {
                    // Empty text is never appended, and appendText also skips whitespace-only
                    // text.
                    viewGroup.appendText(text);
                }
            }
            if (smartEditText != null) {
                if (sStart < 0) {
                    sStart = editableText.length();
                }
                smartEditText.setSelection(sStart, sStart);
            }
        }
        if (undoManager != null) {
            undoManager.endActionsGroup("RVGImpl_merge");
        }
    }

    /**
     * Replaces this view group with a new one created by the given factory, carrying the text over.
     */
    @Override
    public IRichViewGroup replace(Context mContext, ViewGroup pViewContainer, RichViewGroupFactory fact) {
        View view = getRootView();
        // The index is read before removal, so the new group takes exactly the old position.
        int index = pViewContainer.indexOfChild(view);
        UndoManager undoManager = mStateManager.getUndoManager();
        if (undoManager != null) {
            undoManager.startActionsGroup("RVGImpl_replace");
        }

        IRichViewGroup viewGroup = fact.createNewView(mContext);
        pViewContainer.removeView(view);
        pViewContainer.addView(viewGroup.getRootView(), index);
        viewGroup.requestFocus();

        // Text carries over only when both groups hold text. initWithText drops a trailing newline
        // and leaves blank text unset.
        if (supportsText() && viewGroup.supportsText()) {
            viewGroup.initWithText(mTextEditor.getText());
        }
        if (undoManager != null) {
            undoManager.endActionsGroup("RVGImpl_replace");
        }
        return viewGroup;
    }

    @Override
    public IRichViewGroup split(Context mContext, ViewGroup pViewContainer) {
        // A group without text splits at 0.
        int textStart = supportsText() ? mTextEditor.getSelectionStart() : 0;
        return split(mContext, pViewContainer, mSimilarViewFactory, textStart);
    }

    /**
     * Split this view group at a point where the view is clicked.
     *
     * @param mContext
     * @param pViewContainer the parent container.
     */
    @Override
    public IRichViewGroup split(Context mContext, ViewGroup pViewContainer, RichViewGroupFactory factory, int textStart) {
        // Text from the caret to the end moves to a new group made by the factory, and this group
        // keeps the text before the caret. A newline at the caret is skipped rather than moved.
        // When a different factory is used and nothing remains here, this group is replaced in
        // place, so no empty block is left behind.
        UndoManager undoManager = mStateManager.getUndoManager();
        if (undoManager != null) {
            undoManager.startActionsGroup("RVGImpl_split");
        }

        // determine texts to move to the new view
        int splitOffset = 0;
        CharSequence textToMove = null;
        boolean oldContainsParagraphSpan = false;
        Spannable text = null;
        if (supportsText()) {
            text = mTextEditor.getText();
            int length = text.length();

            // A selection of -1 is treated as the start of the text.
            if (textStart == -1) {
                textStart = 0;
            }
            // With the caret at or past the end there is nothing to move, so the new group starts
            // with empty text.
            if ((length > 0) && (textStart < length)) {
                // do not move newline to the new view
                if (text.charAt(textStart) == '\n') {
                    splitOffset = 1;
                }
                int start = textStart + splitOffset;
                textToMove = text.subSequence(start, length);
                // When the caret directly follows a newline, deletion starts one character
                // earlier, so the old group does not keep that trailing newline. Example: "ab\ncd"
                // with the caret at 3 moves "cd" and deletes from 2.
                if ((textStart > 0) && (splitOffset == 0)) {
                    oldContainsParagraphSpan = (text.charAt(textStart - 1) == '\n')
                            ? true
                            : false;
                }
                // If the moved text overlaps read-only spans, the editor's input filters are
                // removed for the deletion. The finally block restores them even when the deletion
                // throws.
                boolean filterRemove = Utils.isInReadOnlySpan((Spannable) textToMove, 0, textToMove.length());
                InputFilter[] savedFilters = null;
                if (filterRemove) {
                    savedFilters = mTextEditor.getFilters();
                    mTextEditor.setFilters(EvernoteEditText.NO_FILTERS);
                }
                try {
                    if (oldContainsParagraphSpan) {       // delete one char to merge when splitting
                        text = Utils.deleteTextFromSpan(text, textStart - 1);
                    } else {
                        text = Utils.deleteTextFromSpan(text, textStart);
                    }
                } finally {
                    if (filterRemove && savedFilters != null) {
                        mTextEditor.setFilters(savedFilters);
                    }
                }
            } else {
                textToMove = "";
            }
        }
        // create the new view
        int index = pViewContainer.indexOfChild(getRootView());
        // The new group goes after this one when splitting into the same type, when a newline was
        // skipped, or when text remains here. Otherwise this group is removed and the new one
        // takes its index.
        if ((factory == mSimilarViewFactory) || (splitOffset > 0)
                || ((text != null) && (text.length() > 0))) {
            ++index;
        } else {
            //no split, just replace viewgroup and position newViewGroup in right place
            pViewContainer.removeView(getRootView());
        }
        IRichViewGroup newViewGroup = factory.createNewView(mContext);
        pViewContainer.addView(newViewGroup.getRootView(), index);

        if (newViewGroup.supportsText()) {
            newViewGroup.initWithText(textToMove);
            newViewGroup.requestFocus();
        } else {
            // the new view can't hold text, so the moved text goes into a default view after it
            if ((textToMove != null) && (textToMove.length() > 0)) {
                IRichViewGroup textViewGroup = mDefaultViewFactory.createNewView(mContext);
                pViewContainer.addView(textViewGroup.getRootView(), index + 1);
                textViewGroup.initWithText(textToMove);
            }
            newViewGroup.requestFocus();
        }
        // Numbered bullets are renumbered across the whole parent, since inserting one shifts the
        // numbers of those after it.
        if (newViewGroup instanceof NumBulletViewGroup) {
            NumBulletViewGroup.recalculateNumbersForNumBullet(pViewContainer);
        }
        if (undoManager != null) {
            undoManager.endActionsGroup("RVGImpl_split");
        }
        return newViewGroup;
    }

    @Override
    public boolean isEmpty() {
        // Whitespace-only text counts as empty, and a group without text always reports empty.
        if (supportsText()) {
            return TextUtils.isEmpty(getSmartEditTextView().getText().toString().trim());
        }
        return true;
    }

    @Override
    public boolean doUndoAction(UndoAction action) {
        // Only text-replace actions are applied, and only when there is an editor. Text and
        // selection are copied first, so a throw inside the action restores the editor to that
        // snapshot. Every path that does not return true logs the action as rejected and returns
        // false, including after a restore.
        if ((mTextEditor != null) && (action.getUndoActionType() == UndoAction.UndoActionType.TextReplace)) {
            Editable editableText = mTextEditor.getEditableText();
            SpannableString before = new SpannableString(editableText);
            int selStart = mTextEditor.getSelectionStart();
            int selEnd = mTextEditor.getSelectionEnd();
            try {
                UndoActionTextReplace textAction = (UndoActionTextReplace) action;
                if (textAction.doUndo(editableText)) {
                    requestFocus();
                    return true;
                }
            } catch (Throwable se) {
                mTextEditor.setText(before);
                mTextEditor.setSelection(selStart, selEnd);  // cursor position also corrupt. restore it
                requestFocus();
                LOGGER.error("doUndoAction(): Exception while replace text ", se);
            }
        }
        LOGGER.error("doUndoAction(): rejected action:" + action.toString());
        return false;
    }

    @Override
    public boolean doRedoAction(UndoAction action) {
        // Unlike undo, no snapshot is taken here, so an exception from doRedo reaches the caller.
        if ((mTextEditor != null) && (action.getUndoActionType() == UndoAction.UndoActionType.TextReplace)) {
            Editable editableText = mTextEditor.getEditableText();
            UndoActionTextReplace textAction = (UndoActionTextReplace) action;
            if (textAction.doRedo(editableText)) {
                requestFocus();
                return true;
            }
        }
        return false;
    }

    @Override
    public void appendText(Spannable text) {
        EvernoteEditText editText = getSmartEditTextView();
        // Whitespace-only text is not appended. The caret moves to where the appended text starts;
        // for example, "abc" plus "de" leaves it at 3.
        if (!TextUtils.isEmpty(text.toString().trim()) && (editText != null)) {
            int appendPoint = editText.getText().length();
            editText.append(text);
            editText.setSelection(appendPoint);
        }
    }

    @Override
    public IRichViewGroup delete(Context context, ViewGroup container, RichViewGroupFactory factory) {
        // The state manager fills index 0 with the previous group and index 1 with the next;
        // either can stay null.
        IRichViewGroup[] siblings = new IRichViewGroup[2];  //previous sub-view-group first, then the next sub-view-group
        mStateManager.getSurroundingItems(this, siblings);

        IRichViewGroup newRvg = null;
        UndoManager undoManager = mStateManager.getUndoManager();
        if (undoManager != null) {
            undoManager.startActionsGroup("RVGImpl_delete");
        }

        try {
            // The previous group is preferred, then the next one. When neither exists, a group
            // from the factory is added at the end of the container so focus has a target.
            container.removeView(getRootView());
            // Select previous sub-view-group
            if (siblings[0] != null) {
                newRvg = siblings[0];
            } else if (siblings[1] != null) {
                newRvg = siblings[1];  // Select next sub-view-group
            } else {
                newRvg = factory.createNewView(context);
                container.addView(newRvg.getRootView());
            }
        } finally {
            // Closing the group in finally keeps the undo group balanced even if removal or
            // creation throws.
            if (undoManager != null) {
                undoManager.endActionsGroup("RVGImpl_delete");
            }
        }
        return newRvg;
    }

    @Override
    public void initWithText(CharSequence sceToSet) {
        // Null or empty input leaves the editor unchanged.
        if ((sceToSet == null) || (sceToSet.length() == 0)) {
            return;
        }
        // Each encrypted span gets a clickable span over the same range, and clicking it asks the
        // watcher to decrypt. The spans are set on the object passed in, so the caller's spannable
        // gains them as well.
        if (!mEncryptedSpansHandled && (sceToSet instanceof Spannable)) {
            mEncryptedSpansHandled = true;
            Spannable spannable = (Spannable) sceToSet;
            EvernoteEncryptedTextSpan[] encryptedSpans = spannable.getSpans(0, sceToSet.length(), EvernoteEncryptedTextSpan.class);
            if ((encryptedSpans != null) && (encryptedSpans.length > 0)) {
                for (final EvernoteEncryptedTextSpan span : encryptedSpans) {
                    int spanStart = spannable.getSpanStart(span);
                    int spanEnd = spannable.getSpanEnd(span);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            try {
                                if (mRTEWatcher != null) {
                                    Editable editable = getSmartEditTextView().getText();
                                    // Positions are looked up in the editor's current text when
                                    // clicked, because later edits can move the span from where it
                                    // was found here.
                                    int start = editable.getSpanStart(span);
                                    int end = editable.getSpanEnd(span);
                                    mRTEWatcher.decryptText(RichViewGroupImpl.this, span, start, end);
                                }
                            } catch (Throwable t) {
                                LOGGER.error("onClick", t);
                            }
                        }
                    };
                    spannable.setSpan(clickableSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        EvernoteEditText smartEditText = getSmartEditTextView();
        // A trailing newline is dropped before the text is set, and whitespace-only text is never
        // set.
        CharSequence text = Utils.removeLastNewline(sceToSet);
        if ((text != null) && (text.length() > 0)) {
            if (Utils.isEverythingSpace(text)) {
                return;
            }
            // The factory's watcher is detached while the text is set and re-attached afterwards,
            // so it does not react to this load. The undo watcher from setStateManager is a
            // separate listener and stays attached.
            TextWatcher watcher = getFactory().getTextWatcher();
            if (watcher != null) {
                smartEditText.removeTextChangedListener(watcher);
            }
            smartEditText.setText(text);
            if (watcher != null) {
                smartEditText.addTextChangedListener(watcher);
            }
        }
    }

    @Override
    public void initWithRes(Uri mCurrentPhotoUri) {
        ((ImageView) getRootView()).setImageURI(mCurrentPhotoUri);
    }

    /**
     * The root is the child the parent container holds. The previous-group lookup in
     * handleDeleteKeyPress reads each child's tag back as its group.
     */
    @Override
    public abstract View getRootView();

    @Override
    public abstract RVGSavedInstance getSavedInstance();

    /**
     * Appends this group's markup to builder, with an XML header first when withXmlHead is true.
     */
    @Override
    public abstract void getENML(boolean withXmlHead, StringBuilder builder);

    /**
     * Compared with "EditTextViewGroup" in delete handling to tell the plain text group from list
     * and other groups.
     */
    @Override
    public abstract String getViewType();
}
