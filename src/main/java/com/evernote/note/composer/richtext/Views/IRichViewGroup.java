/*
 * Defines the contract for the blocks of the rich text composer: text, numbered bullet, rule,
 * resource and other groups sit as sibling root views in one parent ViewGroup. Key handlers and
 * split, replace, delete and merge edit that sibling list and report which group should take
 * focus. getSavedInstance and the factories carry state through a Parcelable so groups can be
 * rebuilt. Capability queries such as supportsText let a group decide whether a neighbour can take
 * the cursor.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerStateManager;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.undo.IUndoActor;
import com.evernote.ui.widget.EvernoteEditText;

public interface IRichViewGroup extends IUndoActor {

    void setFactory(RichViewGroupFactory viewFactory, RichViewGroupFactory mDefaultViewFactory);
    
    RichViewGroupFactory getFactory();

	void initSpans(SpanManager sm, int[] result);

    void initSpanManager(SpanManager textStyle);
    void initToolbar(ToolbarManager tm);
    
    void initWithText(CharSequence textSeq);
	void appendText(Spannable spannable);
    void setRichTextWatcher(RichTextComposer.RichTextComposerWatcher textWatcher);
		
    boolean supportsText();
    boolean supportsImage();
    void setStateManager(RichTextComposerStateManager mStateManager);
    void initWithRes(Uri rUri);

	/**
	 * Returns the view actually placed in the parent, which may be a wrapper; factories store the
	 * group as that view's tag, so siblings can be found from the parent.
	 */
	View getRootView();
	
    void getENML(boolean supportEvernoteClipper, StringBuilder sb);

	void highlight(boolean show);

	KeyResult handleDeleteKeyPress();

	KeyResult handleEnterKeyPress(RichViewGroupFactory mDefaultViewFactory);

	boolean supportsViewAddition();

	void setNavigationViewVisibility(int visibility);

	KeyResult handleIndentLeft(RichViewGroupFactory textRichViewGroupFactory);

	KeyResult handleIndentRight(RichViewGroupFactory mDefaultViewFactory);

	EvernoteEditText getSmartEditTextView();
	
	RVGSavedInstance getSavedInstance();

	void requestFocus();
	
	boolean supportsDeleteConfirmation();

	void setViewGroupId(long viewGroupId);

	long getViewGroupId();

	/**
	 * In HorizontalRuleViewGroup this short form returns null, and only the four-argument form
	 * inserts a new group.
	 */
	IRichViewGroup split(Context context, ViewGroup viewGroup);
	
	IRichViewGroup split(Context context, ViewGroup viewGroup, RichViewGroupFactory textRichViewGroupFactory, int interactionContext);

	IRichViewGroup delete(Context context, ViewGroup parentVG,
			RichViewGroupFactory mDefaultViewFactory);

	@NonNull
	String getViewType();
	
	void merge(@NonNull Context context, @NonNull ViewGroup viewGroup,
                      @NonNull IRichViewGroup appendGroup);

	boolean isEmpty();
	
	IRichViewGroup replace(Context context, ViewGroup parentVG,
			RichViewGroupFactory textRichViewGroupFactory);

    /**
     * Result of a key handler: isHandled says the event was consumed, and foucusedRichViewGroup
     * names the group that should hold focus afterwards.
     */
    public static class KeyResult {
    	public boolean isHandled;
    	public IRichViewGroup foucusedRichViewGroup;
		public KeyResult(boolean isHandled,
				IRichViewGroup focusedRichViewGroup) {
			super();
			this.isHandled = isHandled;
			this.foucusedRichViewGroup = focusedRichViewGroup;
		}
    	
    }
    
    public interface OnValueChangeListener  {
        public void onChange(IRichViewGroup viewGroup);
    }

}
