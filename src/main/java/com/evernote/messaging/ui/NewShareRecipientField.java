/*
 * A recipient input for sharing that shows suggestions in a ListPopupWindow anchored to the bubble
 * field. bindViews configures the bubble field and creates the popup. The base-class hooks for
 * adapter, selection, click listener and visibility are all routed to that popup. Suggestions come
 * from one group of providers in a fixed order. Visibility changes are posted to the view's queue
 * and dropped if the hosting activity has exited.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import com.evernote.adapter.MergeAdapter;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.messaging.recipient.provider.RecipientProviderType;
import com.evernote.ui.BetterActivityInterface;
import com.evernote.ui.bubblefield.BubbleField;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class NewShareRecipientField extends RecipientField {

    public static final Logger LOGGER = Logger.getLogger(NewShareRecipientField.class);

    public View mDivider;
    public ListPopupWindow mPopup;

    public NewShareRecipientField(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NewShareRecipientField(final Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_recipient_field_new_sharing;
    }

    @Override
    public void bindViews() {
        // The popup is created in this method, so every method that uses mPopup without a null
        // check needs bindViews to have run first.
        mBubbleField = (BubbleField) findViewById(R.id.messaging_recipients);
        mBubbleField.setTextHint(getResources().getString(R.string.profile_input_account));
        mBubbleField.addActionViewId(R.id.bubble_field_end);
        mBubbleField.addActionViewId(R.id.bubble);
        mBubbleField.setBubbleLayoutResource(R.layout.bubble_item_contact_new);
        // The bubble field displays the same recipient list the base class keeps in mRecipients.
        mBubbleField.setItems(mRecipients);
        mBubbleField.getTextView().setHintTextColor(getResources().getColor(R.color.tertiary_text_color));
        mDivider = findViewById(R.id.divider);

        mPopup = new ListPopupWindow(getContext());
        mPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        mPopup.setAnchorView(mBubbleField);
        mPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps the soft keyboard usable while the popup is open.
        mPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
    }

    @Override
	public int getSuggestionItemLayoutId() {
        return R.layout.attachment_recipient_item;
    }

	@Override
	public List<RecipientField.RecipientGroup> getAdapterOrder(Context context) {
		// A single group whose provider order sets the order of the merged suggestions.
		List<RecipientField.RecipientGroup> adapters = new ArrayList<RecipientField.RecipientGroup>();

		List<RecipientProviderType> recipientProviders = new ArrayList<RecipientProviderType>();
		recipientProviders.add(RecipientProviderType.RelatedPeople);
		recipientProviders.add(RecipientProviderType.Identities);
		recipientProviders.add(RecipientProviderType.ThreadParticipants);
		recipientProviders.add(RecipientProviderType.UserProfiles);
        recipientProviders.add(RecipientProviderType.NoteStore);
        recipientProviders.add(RecipientProviderType.EmailContacts);
        recipientProviders.add(RecipientProviderType.PhoneContacts);
		adapters.add(new RecipientField.RecipientGroup(recipientProviders));

		return adapters;
	}

    @Override
    public List<RecipientItem> getRecipients() {
        // Converts any typed but unbubbled text into a recipient first, so it is included in the
        // result.
        resolveEnteredContactString();
        return super.getRecipients();
    }

    /**
     * @return true if the dropdown list has focus
     */
    @Override
    public boolean listHasFocus() {
        // The popup's list view is null until the popup has been shown.
        if (mPopup.getListView() != null) {
            return mPopup.getListView().hasFocus();
        } else {
            return false;
        }
    }

    @Override
    public void onBubbleFieldAfterTextChanged(final Editable s) {
        // Clearing the text hides the list. Non-empty text does not show it here;
        // postFetchNewResults does that once results arrive.
        if (s.length() == 0) {
            setSuggestionListVisibility(false);
        }
    }

    @Override
    public void onBubbleFieldFocusChange(final View v, final boolean hasFocus) {
        super.onBubbleFieldFocusChange(v, hasFocus);

        // Green divider while focused, rule-line color otherwise.
        int colorVal = hasFocus ? R.color.en_green : R.color.primary_rule_line;

        if (mDivider != null) {
            mDivider.setBackgroundColor(getResources().getColor(colorVal));
        }

        if (mActivityInterface != null) {
            mActivityInterface.onFocusChanged(hasFocus);
        }
    }

    @Override
    public void postFetchNewResults() {
        MergeAdapter mergeAdapter = mMergeAdapter;
        // Shown only when the merge adapter exists and holds at least one item.
        setSuggestionListVisibility(mergeAdapter != null && mergeAdapter.getCount() > 0);
    }

    @Override
    public void setAdapterToList(final ListAdapter adapter) {
        LOGGER.debug("setAdapterToList");
        mPopup.setAdapter(adapter);
    }

	@Override
	public void setSuggestionListVisibility(final boolean visible) {
		// Posted so it runs on the view's queue after current work. The exited check avoids
		// showing or dismissing the popup for an activity that has already exited.
		post(new Runnable() {
			@Override
			public void run() {
				if(getContext() instanceof BetterActivityInterface
						&& ((BetterActivityInterface) getContext()).isExited()){
					return;
				}

				if (visible && !mPopup.isShowing()) {
					// The input mode is reset just before showing so the keyboard stays available.
					mPopup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
					mPopup.show();
				} else if (!visible && mPopup.isShowing()) {
					LOGGER.debug("dismiss");
					mPopup.dismiss();
				}

				if (mActivityInterface != null) {
					// The listener is told the requested visibility even when the popup was
					// already in that state.
					mActivityInterface.suggestionListVisibilityChanged(visible);
				}
			}
		});
	}

    @Override
    public void setListSelection(final int position) {
        mPopup.setSelection(position);
    }

    @Override
    public void setListItemClickListener(final AdapterView.OnItemClickListener listener) {
        mPopup.setOnItemClickListener(listener);
    }

    @Override
    public void showSuggestedRecipients() {

		// no recipients? bail
        if (mRecipients.isEmpty()) {
            return;
        }

        fetchNewResults("", true);
    }

    public void setAnchorView(View anchorView) {
        // Null-checked because this may be called before bindViews has created the popup.
        if (mPopup != null) {
            mPopup.setAnchorView(anchorView);
        }
    }
}
