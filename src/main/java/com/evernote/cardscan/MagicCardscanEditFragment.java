/*
 * Shows the scanned contact's fields as a column of labelled edit boxes inside the host
 * MagicCardscanActivity and copies edits back into those fields. inflateViews rebuilds the column
 * from the activity's ContactNoteData, recycling existing card views and tagging each card and its
 * EditText with the field it shows. writeValuesToConactsNoteData later reads those tags to store
 * the trimmed text. Focus changes tell the activity which scanned field is selected. A valid email
 * typed into an email box triggers a LinkedIn reload after a 3-second pause, debounced through a
 * main-thread Handler.
 */
package com.evernote.cardscan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.zendavex.BusinessCardFloatLabelLayout;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * For editing cardscan result
 */
public class MagicCardscanEditFragment extends BetterFragment<MagicCardscanActivity> {
    public static final String TAG = "MagicCardscanEditFragment";

    /**
     * Parent of all field cards, assigned in onViewCreated. inflateViews dereferences it whenever
     * contact data is present, so with data it must not run before the view exists.
     */
    public ViewGroup mEditFieldsContainer;


    /**
     * 编辑框有变化推迟搜索
     */
    public Handler mEmailChangeHandler;
    /**
     * Message code for the debounced email lookup; removeMessages uses it to cancel a pending one.
     */
    public static final int EMAIL_CHANGED = 839;
    /**
     * Milliseconds between the last edit that leaves a valid email and the LinkedIn reload.
     */
    public static final long EMAIL_CHANGED_DELAY = 3000L;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires a MagicCardscanActivity host; any other context throws ClassCastException here.
        mActivity = (MagicCardscanActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so the email watcher always has a handler. Its callback
        // runs on the main thread, where the activity can be used.
        mEmailChangeHandler = new Handler(Looper.getMainLooper(), mEmailChangedCallback);
        
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_magic_cardscan_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        mEditFieldsContainer = (ViewGroup) view.findViewById(R.id.edit_fields_container);
        // Lays out the fields as soon as the view exists, from whatever data the activity holds at
        // that moment.
        inflateViews();
    }

    /**
     * Call after the activity's contact data changes. Existing cards are recycled, not recreated.
     */
    public void notifyDataChanged() {
        inflateViews();
    }

    public final void inflateViews() {
        final ContactNoteData data = mActivity.getContactNoteData();

        // No data means an empty list. The container may still be null here if the view was never
        // created.
        if (data == null) {
            if (mEditFieldsContainer != null) {
                mEditFieldsContainer.removeAllViews();
            }
            return;
        }
        final List<View> reuseViews = new ArrayList<>();
        View nameCard = null;

        // Detaches every card, keeping the name card apart and queuing the rest in their old order
        // for reuse. Children without a field tag are dropped.
        while (mEditFieldsContainer.getChildCount() > 0) {
            final View child = mEditFieldsContainer.getChildAt(0);
            mEditFieldsContainer.removeView(child);

            final Object tag = child.getTag(R.id.tag_contact_data_field);
            if (tag instanceof ContactNoteDataField) {
                final ContactNoteDataField.ContactNoteDataFieldType type = ((ContactNoteDataField) tag).getType();
                if (type == ContactNoteDataField.ContactNoteDataFieldType.NAME) {
                    nameCard = child;
                } else {
                    reuseViews.add(child);
                }
            }
        }

        final LayoutInflater inflater = LayoutInflater.from(mActivity);

        final List<ContactNoteDataField> textData = data.getFields();
        for (int i = 0; i < textData.size(); i++) {
            final ContactNoteDataField field = textData.get(i);

            final ContactNoteDataField.ContactNoteDataFieldType type = field.getType();

            View card = null;

            // A NAME field always uses the profile layout with the avatar, and that one view is
            // kept across rebuilds.
            if (type == ContactNoteDataField.ContactNoteDataFieldType.NAME) {
                if (nameCard == null) {
                    nameCard = inflater.inflate(R.layout.fragment_magic_cardscan_edit_item_profile, mEditFieldsContainer, false);
                }
                card = nameCard;
                if (mActivity.getProfilePictureUri() != null) {
                    ((AvatarImageView)nameCard.findViewById(R.id.avatarImageView)).setImageURI(mActivity.getProfilePictureUri());
                }
            } else if(reuseViews.isEmpty()) {
                card = inflater.inflate(R.layout.fragment_magic_cardscan_edit_item, mEditFieldsContainer, false);
            } else {
                // Reused cards are taken from the front, so the k-th non-name field gets the card
                // that held the k-th such field before. Every setting below is reapplied because
                // the card may still carry a previous field's state.
                card = reuseViews.remove(0);
            }

            final EditText editText = (EditText) card.findViewById(R.id.editText);
            final BusinessCardFloatLabelLayout layout = (BusinessCardFloatLabelLayout) card.findViewById(R.id.business_card_float_label_layout);

            layout.setLinkedInIconVisible(field.getSource() == ContactNoteDataField.ContactNoteDataFieldSourceType.SNS_LINKEDIN);

            // Tags on both the card and the EditText let writeValuesToConactsNoteData and the
            // focus listener find the field without an index.
            editText.setOnFocusChangeListener(mFocusListener);
            card.setTag(R.id.tag_contact_data_field, field);
            card.setTag(R.id.tag_edit_text, editText);

            editText.setTag(R.id.tag_contact_data_field, field);

            // Only the last field gets Done. With 5 fields, indices 0 to 3 get Next and index 4
            // gets Done.
            if (i == textData.size() - 1) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            editText.setInputType(CardscanUtil.getImeForType(type));

            // Notes and addresses may span several lines; every other type is single-line.
            editText.setSingleLine(!(type == ContactNoteDataField.ContactNoteDataFieldType.NOTE || type == ContactNoteDataField.ContactNoteDataFieldType.ADDRESS));

            if (isPhoneNumberType(type)) {
                // Removing first keeps a reused card from holding the same watcher twice. The else
                // branch strips it from a card that now shows another type.
                editText.removeTextChangedListener(mPhoneTextWatcher);
                editText.addTextChangedListener(mPhoneTextWatcher);
            } else {
                editText.removeTextChangedListener(mPhoneTextWatcher);
            }
            if (type == ContactNoteDataField.ContactNoteDataFieldType.EMAIL) {
                editText.removeTextChangedListener(mEmailTextWatcher);
                editText.addTextChangedListener(mEmailTextWatcher);
            } else {
                editText.removeTextChangedListener(mEmailTextWatcher);
            }

            editText.setHint(field.getLabel());
            // Set after the watchers are attached, so they see this text too: phone boxes get
            // formatted, and a loaded valid email schedules a lookup.
            editText.setText(field.getValue());

            mEditFieldsContainer.addView(card);
        }
    }

    

    /**
     * Phone, fax and mobile are the types that get phone-number formatting.
     */
    public static boolean isPhoneNumberType(final ContactNoteDataField.ContactNoteDataFieldType fieldType) {
        return fieldType == ContactNoteDataField.ContactNoteDataFieldType.PHONE || fieldType == ContactNoteDataField.ContactNoteDataFieldType.FAX || fieldType == ContactNoteDataField.ContactNoteDataFieldType.MOBILE;
    }

    public final TextWatcher mEmailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit cancels the pending lookup, and only text matching Patterns.EMAIL_ADDRESS
            // schedules a new one. A lookup therefore fires 3000 ms after the last edit that
            // leaves a valid address.
            mEmailChangeHandler.removeMessages(EMAIL_CHANGED);
            final String email = s.toString();
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mEmailChangeHandler.sendMessageDelayed(mEmailChangeHandler.obtainMessage(EMAIL_CHANGED, email), EMAIL_CHANGED_DELAY);
            }
        }
    };

    /**
     * One formatter instance is attached to every phone-type box.
     */
    public final TextWatcher mPhoneTextWatcher = new PhoneNumberFormattingTextWatcher();

    /**
     * Writes the edited values back into their contact fields, marking changed ones as user modified.
     */
    public void writeValuesToConactsNoteData() {
        // There is nothing to copy before the view is created.
        if(mEditFieldsContainer == null) {
            return;
        }

        for(int i = 0; i < mEditFieldsContainer.getChildCount(); i++) {
            View card = mEditFieldsContainer.getChildAt(i);
            if(card.getTag(R.id.tag_contact_data_field) instanceof ContactNoteDataField) {
                ContactNoteDataField field = (ContactNoteDataField) card.getTag(R.id.tag_contact_data_field);
                EditText editText = ((EditText) card.getTag(R.id.tag_edit_text));
                // Trimmed text is compared null-safely. A field whose value is null and whose box
                // is empty still counts as changed, becoming "" and marked user modified, while a
                // field whose value is unchanged is left untouched.
                String newValue = editText.getText().toString().trim();
                if(!TextUtils.equals(field.getValue(), newValue)) {
                    field.setValue(newValue);
                    field.setUserModified(true);
                }
            }
        }
    }

    public final View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            // Runs both when focus is gained and when it is lost, since hasFocus is not checked.
            // Fields without scan geometry report null to the activity.
            Object tag = v.getTag(R.id.tag_contact_data_field);
            if (tag instanceof ContactNoteDataCardScanField) {
                mActivity.onFieldSelected((ContactNoteDataCardScanField) tag);
            } else {
                mActivity.onFieldSelected(null);
            }
        }
    };




    public final Handler.Callback mEmailChangedCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Returns false for other codes so the Handler falls back to its own handleMessage.
            if (msg.what == EMAIL_CHANGED) {
                // msg.obj is the email string queued by the email watcher.
                mActivity.reloadLinkedInData((String) msg.obj);
                return true;
            }
            return false;
        }
    };
}
