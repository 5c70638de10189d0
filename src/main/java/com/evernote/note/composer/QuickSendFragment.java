/*
 * Shows a translucent overlay with an animated main button. Unless education text is configured, a
 * timer starts and posts a result after three seconds; tapping the button reveals options to pick
 * a notebook, tags and an account, and to toggle a checkbox. Builder fills the arguments bundle,
 * onViewCreated copies it into @State fields on first creation, and those fields then drive the
 * views and survive recreation. The notebook, tag and account pickers report back through
 * onActivityResult, and notebook details are resolved on an IO thread by NotebookInfoResolver. The
 * timer, the back key, the share button and a dismissal with nothing shown all call postResult,
 * which reports to the hosting activity's Callback once and finishes the activity on any later
 * call.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.AccountPickerActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NotebookPickerActivity;
import com.evernote.ui.TagEditActivity;
import com.evernote.ui.animation.BaseAnimationListener;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.bubblefield.BubbleField;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.MaterialProgressSpinner;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.ParcelableUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.evernote.validation.GuidNotFoundException;
import com.obnevio.everconnection.R;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Fragment showing the quick-send UI that lets the user pick notebook, tags and options
 * before the result is posted to the hosting activity.
 */
public class QuickSendFragment extends EvernoteFragment
{
    public static final Logger LOGGER = Logger.getLogger("QuickSendFragment");

    /**
     * Argument keys: Builder writes them, and onViewCreated reads them only when there is no saved
     * state.
     */
    public static final String KEY_CHECK_BOX_CHECKED = "KEY_CHECK_BOX_CHECKED";
    public static final String KEY_CHECK_BOX_TEXT = "KEY_CHECK_BOX_TEXT";
    public static final String KEY_SHOW_SHARE_BUTTON = "KEY_SHOW_SHARE_BUTTON";
    public static final String KEY_EDUCATION_TITLE = "KEY_EDUCATION_TITLE";
    public static final String KEY_EDUCATION_MESSAGE = "KEY_EDUCATION_MESSAGE";
    public static final String KEY_TOAST_CHECKED = "KEY_TOAST_CHECKED";
    public static final String KEY_TOAST_UNCHECKED = "KEY_TOAST_UNCHECKED";
    public static final String KEY_TOAST_WITH_NOTEBOOK_NAME = "KEY_TOAST_WITH_NOTEBOOK_NAME";
    public static final String KEY_SELECTED_NOTEBOOK_GUID = "KEY_SELECTED_NOTEBOOK_GUID";
    public static final String KEY_TAGS = "KEY_TAGS";
    public static final String KEY_SHOW_TAGS = "KEY_SHOW_TAGS";

    /**
     * Delay in milliseconds before mResultRunnable posts the result; armTimer schedules it and
     * disarmTimer cancels it.
     */
    public static final int BUTTON_HIDE_DELAY = 3000;

    /**
     * Maximum height of the tag field's scroll view in dp, converted to pixels in onViewCreated so
     * that a long tag list scrolls.
     */
    public static final int MAX_TAG_HEIGHT_DP = 100;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int REQUEST_PICK_NOTEBOOK = 1;
    public static final int REQUEST_PICK_TAGS = 2;
    public static final int REQUEST_PICK_ACCOUNT = 3;

    /**
     * Collects arguments in mArgs and creates the fragment. Every setter returns this so calls can
     * be chained, and build should come last because it attaches the bundle as the fragment's
     * arguments.
     */
    public static class Builder
    {

        public final Bundle mArgs = new Bundle();
        /**
         * Defaults to QuickSendFragment; setClass swaps in a subclass, which needs an accessible
         * no-arg constructor for newInstance to succeed.
         */
        public Class<? extends QuickSendFragment> mClass = QuickSendFragment.class;

        public QuickSendFragment build()
        {
            QuickSendFragment fragment;
            // If reflective creation throws, the error is logged and a plain QuickSendFragment is
            // used instead, so the caller still gets a fragment, though without the subclass
            // behaviour.
            try
            {
                fragment = mClass.newInstance();
            }
            catch (Exception e)
            {
                LOGGER.error(e.getMessage(), e);
                fragment = new QuickSendFragment();
            }

            fragment.setArguments(mArgs);
            return fragment;
        }

        public Builder setClass(@NonNull Class<? extends QuickSendFragment> clazz)
        {
            mClass = clazz;
            return this;
        }

        /**
         * Pre-select a notebook.
         */
        public Builder setSelectedNotebook(String notebookGuid)
        {
            // A null or empty GUID makes fetchNotebookData fall back to the current account's
            // default notebook.
            mArgs.putString(KEY_SELECTED_NOTEBOOK_GUID, notebookGuid);
            return this;
        }

        /**
         * Display a checkbox with the title text.
         */
        public Builder setShowCheckbox(@Nullable String title, boolean isChecked)
        {
            // onViewCreated shows the checkbox row only when the title is non-empty, and only in
            // that case does it apply isChecked as the initial state.
            mArgs.putString(KEY_CHECK_BOX_TEXT, title);
            mArgs.putBoolean(KEY_CHECK_BOX_CHECKED, isChecked);
            return this;
        }

        /**
         * Show or hide the share button.
         */
        public Builder setShowShareButton(boolean show)
        {
            mArgs.putBoolean(KEY_SHOW_SHARE_BUTTON, show);
            return this;
        }

        /**
         * Show or hide the tag view.
         */
        public Builder setShowTags(boolean show)
        {
            // When this key is never set, tags are shown, because onViewCreated reads it with a
            // default of true.
            mArgs.putBoolean(KEY_SHOW_TAGS, show);
            return this;
        }

        /**
         * Sets initial tags
         */
        public Builder setTags(ArrayList<String> tags)
        {
            // Passing null leaves the tag field without items.
            mArgs.putStringArrayList(KEY_TAGS, tags);
            return this;
        }

        /**
         * Sets the title and message for the education screen. If both
         * strings are null or empty the screen will be skipped.
         */
        public Builder setShowEducation(@Nullable String title, @Nullable String message)
        {
            // If either string is non-empty, onViewCreated shows the education view instead of
            // arming the timer, so nothing is posted automatically until the user taps the main
            // button.
            mArgs.putString(KEY_EDUCATION_TITLE, title);
            mArgs.putString(KEY_EDUCATION_MESSAGE, message);
            return this;
        }

        /**
         * Sets the toast text for the checked or unchecked state of the check box.
         */
        public Builder setToast(@Nullable String title, boolean checked)
        {
            // If only one of the two texts is set, onViewCreated copies it to the other, so both
            // checkbox states show the same text.
            mArgs.putString(checked ? KEY_TOAST_CHECKED : KEY_TOAST_UNCHECKED, title);
            return this;
        }

        /**
         * Shows a toast next to the animating icon. The toast will contain a localized string that
         * includes the formatted notebook name.
         */
        public Builder setToastWithNotebookName(@StringRes int stringFormat)
        {
            // A positive id overrides both toast texts in showToast, and the notebook name is
            // passed as its only format argument. When this is never called, the value reads as
            // -1, which turns the feature off.
            mArgs.putInt(KEY_TOAST_WITH_NOTEBOOK_NAME, stringFormat);
            return this;
        }

        /**
         * Sets the toast that will be displayed next to the animating icon. The same title will be
         * used for both the checked and unchecked state.
         */
        public Builder setToast(@Nullable String title)
        {
            // Writes the same title under both the checked and the unchecked key.
            setToast(title, true);
            setToast(title, false);

            return this;
        }
    }

    /**
     * The hosting activity must implement this interface; onAttach throws otherwise.
     */
    public interface Callback
    {
        /**
         * notebookInfo is null if the notebook lookup has not finished or has failed, and tags is
         * null when none were ever set.
         */
        void onResult(NotebookInfo notebookInfo, ArrayList<String> tags, boolean isChecked, boolean shouldShare);
    }

    /**
     * Created in onCreate, so armTimer, disarmTimer and postResult must not run before then.
     */
    public Handler mHandler;
    /**
     * Runs after BUTTON_HIDE_DELAY and posts a non-share result, the same outcome as pressing
     * back.
     */
    public final Runnable mResultRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            postResult(false);
        }
    };

    @State
    public NotebookInfo mNotebookInfo;

    @State
    public boolean mShowShareText;

    @State
    public boolean mKeyBoxesChecked;

    @State
    public String mCheckBoxText;

    @State
    public String mToastChecked;

    @State
    public String mToastUnchecked;

    /**
     * String resource id for the notebook-name toast; -1 when it is not set, and showToast ignores
     * any value of 0 or less.
     */
    @State
    public int mToastWithNotebookNameId;

    @State
    public String mInitialNotebookGuid;

    @State
    public String mEducationTitle;

    @State
    public String mEducationMessage;

    @State
    public ArrayList<String> mTags;

    @State
    public boolean mShowTags;

    /**
     * Lets postResult call the callback at most once; because this field is saved state, that
     * limit also holds across recreation.
     */
    @State
    public boolean mResultPosted;

    public TextView mCurrentActionToast;
    public MaterialProgressSpinner mMainButton;
    public Callback mCallback;
    public ViewGroup mOptionsView;
    public View mEducationView;
    public View mAccountSwitcherContainer;
    public AvatarImageView mAvatarImageView;
    public View mBusinessIcon;
    public TextView mUserNameView;
    public TextView mBusinessNameView;
    public TextView mNotebookTextView;
    public BubbleField<String> mTagField;
    public View mTagPlusView;
    public CheckBox mCheckBox;
    public Animation mElephantDown;
    public Animation mElephantUp;
    public Animation mBubbleFadeIn;
    public Animation mBubbleFadeOut;
    /**
     * Set when showToast needs the notebook name before the name is known; the notebook lookup's
     * success handler then calls showToast again.
     */
    public boolean mUpdateToast;

    /**
     * Handle of the running notebook lookup, kept so onDestroyView can dispose it before its
     * handler writes into views of a destroyed layout.
     */
    private Disposable mNotebookDisposable;

    @Override
    public void onAttach(Activity activity)
    {
        // Checked before super.onAttach, so an activity without Callback fails at once with a
        // clear message instead of later at postResult.
        if (!(activity instanceof Callback))
        {
            throw new IllegalStateException("Activity must implement callback interface");
        }

        super.onAttach(activity);

        mCallback = (Callback) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // No window animation
        mActivity.getWindow().setWindowAnimations(0);

        // A no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so mResultRunnable also runs on the main thread.
        mHandler = new Handler();

        // A signed-out user gets a toast and the activity is asked to finish, but onCreate still
        // returns normally.
        if (!getAccount().isLoggedIn())
        {
            LOGGER.debug("User not signed in");
            ToastUtils.showToast(R.string.please_sign_in_to_evernote, Toast.LENGTH_LONG);
            mActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.activity_clipper, container, false);
    }

    @Override
    public void onDestroyView()
    {
        // The handle is null until fetchNotebookData has run; clearing it afterwards prevents a
        // second dispose.
        if (mNotebookDisposable != null)
        {
            mNotebookDisposable.dispose();
            mNotebookDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Posts an empty result when the back key is pressed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consumes the back key and posts a non-share result; a second back press after the result
        // has been posted finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            postResult(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mCurrentActionToast = (TextView) view.findViewById(R.id.current_action_toast);
        mMainButton = (MaterialProgressSpinner) view.findViewById(R.id.clip_elephant);
        mOptionsView = (ViewGroup) view.findViewById(R.id.clip_options);
        mEducationView = view.findViewById(R.id.clip_education);
        mAccountSwitcherContainer = view.findViewById(R.id.account_picker_item_container);
        mAvatarImageView = (AvatarImageView) view.findViewById(R.id.avatar);
        mBusinessIcon = view.findViewById(R.id.business_badge);
        mUserNameView = (TextView) view.findViewById(R.id.user_name);
        mBusinessNameView = (TextView) view.findViewById(R.id.business_name);
        mNotebookTextView = (TextView) view.findViewById(R.id.clip_notebook_text);
        mTagField = (BubbleField<String>) view.findViewById(R.id.clip_tags_bubble_field);
        mTagPlusView = view.findViewById(R.id.clip_tags_plus_view);
        mCheckBox = (CheckBox) view.findViewById(R.id.clip_checkbox);
        View tagContainer = view.findViewById(R.id.clip_tags_container);
        View checkBoxContainer = view.findViewById(R.id.clip_checkbox_container);
        TextView checkBoxText = (TextView) view.findViewById(R.id.clip_checkbox_text);

        // The activity receives checkbox changes only if it implements the listener. The listener
        // is attached before the initial setChecked further down, so a state change made by that
        // call also reaches it.
        if (mActivity instanceof CompoundButton.OnCheckedChangeListener)
        {
            mCheckBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) mActivity);
        }

        ((TransitionDrawable) mMainButton.getDrawable()).setCrossFadeEnabled(true);

        /**
         * All views that trigger an action share the same on-click-listener, which dispatches
         * on the view id.
         */
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ids not listed here do nothing; the checkbox container toggles the box, so a tap
                // anywhere on that row counts.
                switch (v.getId())
                {
                    case R.id.account_picker_item_container:
                        onAccountSwitcherClicked();
                        break;

                    case R.id.clip_elephant:
                        onMainButtonClicked();
                        break;

                    case R.id.clip_tags_container:
                        onAddTagsClicked();
                        break;

                    case R.id.clip_notebook_container:
                        onNotebookClicked();
                        break;

                    case R.id.clip_checkbox_container:
                        mCheckBox.setChecked(!mCheckBox.isChecked());
                        break;

                    case R.id.clip_share_button:
                        onShareClicked();
                        break;
                }
            }
        };

        // The main button also gets a touch listener below for the press animation; that listener
        // returns false, so the click still arrives here.
        mMainButton.setOnClickListener(clickListener);
        tagContainer.setOnClickListener(clickListener);
        view.findViewById(R.id.clip_notebook_container).setOnClickListener(clickListener);
        checkBoxContainer.setOnClickListener(clickListener);
        view.findViewById(R.id.clip_share_button).setOnClickListener(clickListener);
        mAccountSwitcherContainer.setOnClickListener(clickListener);

        // Limit the height of the tag field; it scrolls when its content grows larger.
        mTagField.getScrollView().setMaxHeight(Utils.convertToPx((float) MAX_TAG_HEIGHT_DP));
        // Tapping a bubble removes that tag from mTags itself, which changes the same list later
        // passed to onResult.
        mTagField.setActionListener(new BubbleField.BubbleActionListener<String>()
        {
            @Override
            public void onAction(String item, View view)
            {
                // Remove the tapped tag
                mTags.remove(item);
                mTagField.update();
            }
        });

        // The text field hint should match the read-only fields
        mTagField.getTextView().setHintTextColor(mNotebookTextView.getTextColors());
        mTagField.setTextHint(mActivity.getString(R.string.add_tags_label));

        // Play some animation on the elephant when pushing it
        mMainButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The animations are loaded further down in this method, before any touch can
                // arrive.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        v.startAnimation(mElephantDown);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.startAnimation(mElephantUp);
                        break;
                }

                // Returning false leaves the event unconsumed, so the view's click handling still
                // runs onMainButtonClicked.
                return false;
            }
        });

        // Make the background view semi transparent
        View clipLayoutView = view.findViewById(R.id.clip_layout);
        // ARGB colour: black with alpha 0x66, about 40% opacity.
        clipLayoutView.setBackgroundColor(0x66000000);

        // Load animations
        mElephantDown = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_down);
        mElephantUp = AnimationUtils.loadAnimation(mActivity, R.anim.clip_elephant_up);
        mBubbleFadeIn = AnimationUtils.loadAnimation(mActivity, R.anim.grow_fade_in_bottom_fast);
        mBubbleFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.shrink_fade_out_bottom_fast);
        // The options are set to GONE only when the fade-out ends, so isOptionsShown stays true
        // while it runs.
        mBubbleFadeOut.setAnimationListener(new BaseAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                mOptionsView.setVisibility(View.GONE);
            }
        });

        // Get initial args
        if (savedInstanceState == null)
        {
            // Arguments are read only on first creation. After recreation, the @State fields
            // already hold the saved values, including any changes the user made.
            Bundle extras = getArguments();
            // -1 marks "no notebook-name toast" for the positive-value check in showToast.
            mToastWithNotebookNameId = extras.getInt(KEY_TOAST_WITH_NOTEBOOK_NAME, -1);
            mToastChecked = extras.getString(KEY_TOAST_CHECKED, null);
            mToastUnchecked = extras.getString(KEY_TOAST_UNCHECKED, null);
            mEducationTitle = extras.getString(KEY_EDUCATION_TITLE, null);
            mEducationMessage = extras.getString(KEY_EDUCATION_MESSAGE, null);
            mCheckBoxText = extras.getString(KEY_CHECK_BOX_TEXT, null);
            mShowShareText = extras.getBoolean(KEY_SHOW_SHARE_BUTTON, false);
            // Tags default to visible; the share button and the initial checkbox state default to
            // false.
            mShowTags = extras.getBoolean(KEY_SHOW_TAGS, true);
            mKeyBoxesChecked = extras.getBoolean(KEY_CHECK_BOX_CHECKED, false);
            mTags = extras.getStringArrayList(KEY_TAGS);
            mInitialNotebookGuid = extras.getString(KEY_SELECTED_NOTEBOOK_GUID, null);
        }

        // Copy non-null string to prevent empty toasts
        if (TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked))
        {
            // For example, when only the unchecked text "Saved" is set, both texts become "Saved";
            // showToast shows nothing unless both are non-empty.
            mToastChecked = mToastUnchecked;
        }
        else if (!TextUtils.isEmpty(mToastChecked) && TextUtils.isEmpty(mToastUnchecked))
        {
            mToastUnchecked = mToastChecked;
        }

        // Configure check box appearance
        if (!TextUtils.isEmpty(mCheckBoxText))
        {
            checkBoxText.setText(mCheckBoxText);
            mCheckBox.setChecked(mKeyBoxesChecked);
            checkBoxContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            checkBoxContainer.setVisibility(View.GONE);
        }

        // Configure the education view and the timer behavior
        TextView title = (TextView) view.findViewById(R.id.clip_education_title);
        TextView message = (TextView) view.findViewById(R.id.clip_education_message);

        // The timer is armed only when both strings are empty; a single non-empty string is enough
        // to show education instead.
        if (TextUtils.isEmpty(mEducationTitle) && TextUtils.isEmpty(mEducationMessage))
        {
            // Don't show education UI. Dismiss the UI on timer expire
            armTimer();
        }
        else
        {
            // Show education UI without arming the timer
            title.setText(mEducationTitle);
            message.setText(mEducationMessage);
            showEducation();

            // Hide the toast so it doesn't collide with the education popup.
            mCurrentActionToast.setVisibility(View.GONE);
        }

        // Configure share button appearance
        View shareContainer = view.findViewById(R.id.clip_share_container);
        if (mShowShareText)
        {
            shareContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            shareContainer.setVisibility(View.GONE);
        }

        if (mShowTags)
        {
            tagContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            tagContainer.setVisibility(View.GONE);
        }

        // Pushes the initial or restored tags into the bubble field and sets the plus view to
        // match.
        setTags(mTags);

        // Resolve the notebook info unless it was restored
        if (mNotebookInfo == null)
        {
            // Runs on first creation, and again if no lookup had finished before recreation; the
            // notebook name appears when the lookup completes.
            fetchNotebookData(mInitialNotebookGuid);
        }
        else
        {
            // A restored notebook is shown at once without a new lookup.
            mNotebookTextView.setText(mNotebookInfo.getNotebookName());
        }

        // Filled in now, and again when the notebook lookup succeeds.
        initAccountSwitcherView(getAccount());

        if (TextUtils.isEmpty(mTagField.getTextHint()))
        {
            mTagField.update(false);
        }
    }

    @Override
    public String getFragmentName()
    {
        return "QuickSendFragment";
    }

    @Override
    public int getDialogId()
    {
        return 0;
    }

    /**
     * Hidden when there is only one account. Otherwise it shows the user name plus either the
     * business badge and business name, or the personal avatar, never both.
     */
    public final void initAccountSwitcherView(@NonNull AppAccount account)
    {
        if (!Global.accountManager().hasMultipleAccounts())
        {
            mAccountSwitcherContainer.setVisibility(View.GONE);
            return;
        }

        mAccountSwitcherContainer.setVisibility(View.VISIBLE);

        mUserNameView.setText(account.info().getDisplayUsername());
        if (account.isBusinessContext())
        {
            mAvatarImageView.setVisibility(View.GONE);
            mBusinessIcon.setVisibility(View.VISIBLE);
            mBusinessNameView.setVisibility(View.VISIBLE);
            mBusinessNameView.setText(account.info().getBusinessName());
        } else {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mBusinessIcon.setVisibility(View.GONE);
            mBusinessNameView.setVisibility(View.GONE);
            mAvatarImageView.setUrl(account.info().getPhotoUrl());
        }
    }

    public void onAccountSwitcherClicked()
    {
        // The picked account comes back in onActivityResult under REQUEST_PICK_ACCOUNT.
        startActivityForResult(new AccountPickerActivity.IntentBuilder()
                .setSelectedAccount(getAccount()).build(), REQUEST_PICK_ACCOUNT);
    }

    public void onNotebookClicked()
    {
        Intent intent = new Intent(mActivity, NotebookPickerActivity.class);
        // Account switching is turned off inside the picker, and the current notebook is
        // pre-selected when one is known.
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", false);
        if (mNotebookInfo != null)
        {
            intent.putExtra("EXTRA_SELECTED_NB_GUID", mNotebookInfo.getNotebookGuid());
        }
        startActivityForResult(intent, REQUEST_PICK_NOTEBOOK);
    }

    public void onAddTagsClicked()
    {
        Intent intent = new Intent(mActivity, TagEditActivity.class);
        // Sends the current tags, plus the notebook GUID when the chosen notebook is a linked one.
        intent.putExtra("UPDATE_TAGS", false);
        intent.putExtra("TAG_LIST", mTags);
        if (mNotebookInfo != null && mNotebookInfo.isLinked())
        {
            intent.putExtra("LINKED_NOTEBOOK_GUID", mNotebookInfo.getNotebookGuid());
        }
        startActivityForResult(intent, REQUEST_PICK_TAGS);
    }

    public void onShareClicked()
    {
        // The only path that posts with share set to true.
        postResult(true);
    }

    /**
     * The first tap shows the options and hides any education. A tap while the options are visible
     * goes through dismissUi, which hides them and restarts the timer.
     */
    public void onMainButtonClicked()
    {
        if (!isOptionsShown())
        {
            showOptions();
        }
        else
        {
            dismissUi();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results skip every update below but still reach the showOptions step at the
        // end.
        if ((resultCode == Activity.RESULT_OK))
        {
            switch (requestCode)
            {
                case REQUEST_PICK_NOTEBOOK:
                {
                    boolean linked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                    boolean business = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
                    String notebookName = data.getStringExtra("EXTRA_NB_TITLE");
                    String notebookGuid = data.getStringExtra("EXTRA_NB_GUID");

                    // The picked notebook replaces mNotebookInfo directly from the returned
                    // extras, without a resolver lookup.
                    mNotebookInfo = new NotebookInfo(notebookGuid, notebookName, linked, business);
                    mNotebookTextView.setText(notebookName);
                    break;
                }

                case REQUEST_PICK_TAGS:
                {
                    // A missing extra yields null, which setTags accepts.
                    ArrayList<String> tags = data.getStringArrayListExtra("TAGS");
                    setTags(tags);
                    break;
                }

                case REQUEST_PICK_ACCOUNT:
                    AppAccount account = Global.accountManager().getAccount(data);
                    AppAccountInfo accountInfo = (account != null ? account.info() : null);
                    // Choosing the same account again, or an account that cannot be resolved,
                    // changes nothing.
                    if (accountInfo != null && !account.equals(getAccount()))
                    {
                        // The default notebook of the new account is taken from its context: the
                        // business default in a business context, the personal default otherwise.
                        String notebookGuid = account.isBusinessContext()?
                                accountInfo.getDefaultBusinessNotebook() :
                                accountInfo.getDefaultPersonalNotebook();
                        mActivity.setAccount(account, false);
                        initAccountSwitcherView(account);
                        // mNotebookInfo keeps the previous notebook until this asynchronous lookup
                        // succeeds.
                        fetchNotebookData(notebookGuid);
                    }
                    break;
            }
        }

        // Whatever the picker returned, the options end up visible with the timer disarmed, since
        // showOptions cancels it.
        if (!isOptionsShown())
        {
            showOptions();
        }
    }

    /**
     * Hides the options and arms the timer if they are visible, otherwise posts the result.
     * Always consumes the event.
     */
    public final boolean dismissUi()
    {
        // Keep the education view while it's the active view.
        if (mEducationView.getVisibility() != View.GONE)
        {
            // Outside taps are swallowed while education is up, so the user has to tap the main
            // button to move on.
            return true;
        }

        // Hide the options if visible.
        if (mOptionsView.getVisibility() != View.GONE)
        {
            // The options become GONE only when the fade-out ends; armTimer restarts the full
            // countdown.
            hideBubble();
            armTimer();
            return true;
        }

        // If both are already hidden, return the result to the activity.
        postResult(false);

        // The event was consumed
        return true;
    }

    /**
     * Dismisses the UI on touches outside of the main button and the options.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // A press inside the main button or the options passes through; a press anywhere else
            // takes one dismissal step.
            if (!ViewUtil.viewContains(mMainButton, x, y) && !ViewUtil.viewContains(mOptionsView, x, y))
            {
                return dismissUi();
            }
        }

        return super.onTouchEvent(event);
    }

    public final void fetchNotebookData(String notebookGuid)
    {
        // An empty GUID falls back to the default notebook of the current context;
        // NotebookInfo.create, by contrast, always uses the personal default.
        if (TextUtils.isEmpty(notebookGuid))
        {
            AppAccount appAccount = getAccount();
            if (appAccount.isPersonalContext())
            {
                notebookGuid = appAccount.info().getDefaultPersonalNotebook();
            }
            else
            {
                notebookGuid = appAccount.info().getDefaultBusinessNotebook();
            }
        }

        // The resolver runs on the IO scheduler and its result is handled on the main thread,
        // where views may be touched.
        mNotebookDisposable = Single.fromCallable(new NotebookInfoResolver(notebookGuid, getAccount()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NotebookInfo>()
                {
                    @Override
                    public void accept(NotebookInfo notebookInfo)
                    {
                        mNotebookInfo = notebookInfo;
                        mNotebookTextView.setText(mNotebookInfo.getNotebookName());
                        initAccountSwitcherView(getAccount());
                        // Completes a toast that showToast put off because the notebook name was
                        // not yet known.
                        if (mUpdateToast)
                        {
                            showToast();
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable)
                    {
                        // Failures are only logged, and mNotebookInfo keeps its previous value,
                        // which may be null.
                        LOGGER.error(throwable.getMessage(), throwable);
                    }
                });
    }

    public final void setTags(ArrayList<String> tags)
    {
        // Keeps the list reference itself, so later bubble removals edit the caller's list.
        mTags = tags;

        if (mTags != null)
        {
            mTagField.setItems(mTags);
            mTagField.update();
        }

        // The plus view is shown only when at least one tag exists.
        mTagPlusView.setVisibility(ArraysUtil.isEmpty(mTags) ? View.GONE : View.VISIBLE);
    }

    public final void showEducation()
    {
        mEducationView.setVisibility(View.VISIBLE);
        mEducationView.startAnimation(mBubbleFadeIn);
        // Stops the button animation while the education view is up.
        mMainButton.stopAnimating();
    }

    public final void showOptions()
    {
        // Show options first, then hide the education if it's visible.
        mOptionsView.setVisibility(View.VISIBLE);

        // When education was showing, the options appear without the fade-in because a bubble is
        // already on screen; otherwise they fade in and the button stops animating.
        if (mEducationView.getVisibility() != View.GONE)
        {
            // Just hide the education, the bubble stays visible
            mEducationView.setVisibility(View.GONE);
        }
        else
        {
            mOptionsView.startAnimation(mBubbleFadeIn);
            mMainButton.stopAnimating();
        }

        // Cancels the countdown so nothing is posted while the user is choosing options.
        disarmTimer();

        // Hide the toast so it doesn't cover the topmost option.
        mCurrentActionToast.setVisibility(View.GONE);
    }

    public final void hideBubble()
    {
        // Clear a running animation before starting the fade out.
        mOptionsView.clearAnimation();
        // Clearing first stops a fade-in that is still running, so the fade-out and its GONE step
        // start at once.
        mOptionsView.startAnimation(mBubbleFadeOut);
    }

    public final void armTimer()
    {
        // Disarming first keeps at most one pending runnable and restarts the delay from now.
        disarmTimer();
        mMainButton.startAnimating();
        showToast();
        mHandler.postDelayed(mResultRunnable, BUTTON_HIDE_DELAY);
    }

    public void showToast()
    {
        // For example, with an id set and the notebook "Recipes" known, both texts become the
        // formatted string, so the checkbox no longer changes which text is shown.
        if (mToastWithNotebookNameId > 0)
        {
            if (mNotebookInfo == null)
            {
                // Without a name the toast waits; the notebook lookup calls this method again once
                // the name arrives.
                mUpdateToast = true;
                return;
            }

            mToastUnchecked = mToastChecked = mActivity.getString(mToastWithNotebookNameId, mNotebookInfo.getNotebookName());
        }

        // Nothing is shown unless both texts are set, and the text follows the checkbox state at
        // the moment of the call.
        if (!TextUtils.isEmpty(mToastChecked) && !TextUtils.isEmpty(mToastUnchecked))
        {
            mCurrentActionToast.setText(mCheckBox.isChecked() ? mToastChecked : mToastUnchecked);
            mCurrentActionToast.setVisibility(View.VISIBLE);
        }
    }

    public final void disarmTimer()
    {
        mHandler.removeCallbacks(mResultRunnable);
    }

    /**
     * Posts the result to the callback once; later calls finish the activity.
     */
    public void postResult(boolean share)
    {
        // Cancels a pending timer so the runnable cannot post again after a manual result.
        disarmTimer();

        // The first call reports the notebook, the tags, the checkbox state and the share flag;
        // any later call, such as a second back press, finishes the activity instead.
        if (!mResultPosted)
        {
            mCallback.onResult(mNotebookInfo, mTags, mCheckBox.isChecked(), share);
            mResultPosted = true;
        }
        else
        {
            mActivity.finish();
        }
    }

    public final boolean isOptionsShown()
    {
        return (mOptionsView.getVisibility() == View.VISIBLE);
    }

    /**
     * Immutable notebook description, passed to the callback and parcelled into the saved state.
     */
    public static class NotebookInfo implements Parcelable
    {
        public final String mNotebookGuid;
        public final String mNotebookName;
        public final boolean mLinked;
        public final boolean mBusiness;

        public NotebookInfo(String notebookGuid, String notebookName, boolean linked, boolean business)
        {
            this.mNotebookGuid = notebookGuid;
            this.mNotebookName = notebookName;
            this.mLinked = linked;
            this.mBusiness = business;
        }

        /**
         * Retrieves info about the default personal notebook.
         * WARNING: Might return null if the default notebook can't be found.
         */
        public static NotebookInfo createDefaultNotebook(AppAccount appAccount)
        {
            // May return null, because create returns null when resolution throws.
            return create(appAccount.info().getDefaultPersonalNotebook(), appAccount);
        }

        /**
         * Retrieves info about the notebook with the passed GUID. If the notebooks can't be found
         * the default notebook info will be returned, which can be <b>null</b> at the worst case.
         * WARNING: Might return null if the default notebook can't be found.
         */
        public static NotebookInfo create(String notebookGuid, AppAccount account)
        {
            // Stays null if resolution throws; the exception is logged and reported.
            NotebookInfo notebookInfo = null;

            try
            {
                if (TextUtils.isEmpty(notebookGuid))
                {
                    // Always uses the personal default here, whatever the account's context.
                    notebookGuid = account.info().getDefaultPersonalNotebook();
                }
                notebookInfo = (new NotebookInfoResolver(notebookGuid, account)).call();
            }
            catch (Exception e)
            {
                LOGGER.error("NotebookInfo is null, even default notebook wasn't found");
                SystemUtils.reportException(e);
            }

            return notebookInfo;
        }

        public String getNotebookGuid()
        {
            return mNotebookGuid;
        }

        public String getNotebookName()
        {
            return mNotebookName;
        }

        /**
         * @return true if the notebook is a linked notebook
         */
        public boolean isLinked()
        {
            return mLinked;
        }

        /**
         * @return true if the notebook is a business notebook
         */
        public boolean isBusiness()
        {
            return mBusiness;
        }

        @Override
        public int describeContents()
        {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Field order here must match the read order in createFromParcel.
            ParcelableUtil.writeString(dest, mNotebookGuid);
            ParcelableUtil.writeString(dest, mNotebookName);
            ParcelableUtil.writeBoolean(dest, mLinked);
            ParcelableUtil.writeBoolean(dest, mBusiness);
        }

        public static final Creator CREATOR = new Creator()
        {
            @Override
            public NotebookInfo createFromParcel(Parcel source)
            {
                // Java evaluates arguments left to right, so the reads follow the write order:
                // GUID, name, linked, business.
                return new NotebookInfo(
                        ParcelableUtil.readString(source),
                        ParcelableUtil.readString(source),
                        ParcelableUtil.readBoolean(source),
                        ParcelableUtil.readBoolean(source)
                );
            }

            @Override
            public NotebookInfo[] newArray(int size)
            {
                return new NotebookInfo[size];
            }
        };
    }

    /**
     * Resolves a GUID to a NotebookInfo synchronously, checking personal notebooks first and then
     * linked ones. A read-only linked notebook, a GUID that disappears mid-lookup, or a miss in
     * both lookups falls back to the default notebook. fetchNotebookData runs it on an IO thread,
     * while create calls it on the caller's thread.
     */
    public static class NotebookInfoResolver implements Callable<NotebookInfo>
    {
        public final String mNotebookGuid;
        public final AppAccount mAccount;
        public final Context mContext;

        public NotebookInfoResolver(String notebookGuid, AppAccount account)
        {
            mNotebookGuid = notebookGuid;
            mAccount = account;
            mContext = Evernote.getEvernoteApplicationContext();
        }

        public final NotebookInfo getDefaultNotebookInfo()
        {
            // Uses the business default for business-only or legacy business accounts and the
            // personal default otherwise, based on the account type rather than its current
            // context.
            boolean business = mAccount.info().isUserBusinessOnlyAccount()
                    || mAccount.info().isUserLegacyBusinessAccount();

            String notebookGuid = business ?
                    mAccount.info().getDefaultBusinessNotebook() :
                    mAccount.info().getDefaultPersonalNotebook();

            // The linked flag comes from linkedNotebookExists; the name lookup uses the business
            // flag.
            boolean linked = mAccount.notebooks().linkedNotebookExists(notebookGuid);
            String notebookName = mAccount.notebooks().getNotebookName(notebookGuid, business);

            return new NotebookInfo(notebookGuid, notebookName, linked, business);
        }

        @Override
        public NotebookInfo call() throws Exception
        {
            NotebookInfo notebookInfo;

            // Check personal notebooks first
            String notebookName = mAccount.notebooks().getNotebookName(mNotebookGuid, false);
            if (!TextUtils.isEmpty(notebookName))
            {
                // A personal hit is marked neither linked nor business.
                notebookInfo = new NotebookInfo(mNotebookGuid, notebookName, false, false);
            }
            else
            {
                // Check linked notebooks next
                notebookName = mAccount.notebooks().getNotebookName(mNotebookGuid, true);
                if (!TextUtils.isEmpty(notebookName))
                {
                    try
                    {
                        // A writable linked notebook keeps its GUID, is marked linked, and takes
                        // its business flag from isBusinessNotebook.
                        if (mAccount.notebooks().isNotebookWritable(mNotebookGuid))
                        {
                            boolean business = mAccount.notebooks().isBusinessNotebook(mNotebookGuid);
                            notebookInfo = new NotebookInfo(mNotebookGuid, notebookName, true, business);
                        }
                        else
                        {
                            // Linked notebook was found but is read only. Return the default instead.
                            notebookInfo = getDefaultNotebookInfo();
                        }
                    }
                    catch (GuidNotFoundException e)
                    {
                        // A GUID that vanishes between the name lookup and the writability check
                        // is logged and replaced with the default.
                        LOGGER.error(e.getMessage(), e);
                        notebookInfo = getDefaultNotebookInfo();
                    }
                }
                else
                {
                    // Both lookups failed. Return default.
                    notebookInfo = getDefaultNotebookInfo();
                }
            }
            return notebookInfo;
        }
    }
}
