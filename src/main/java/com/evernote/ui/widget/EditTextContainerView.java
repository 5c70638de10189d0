package com.evernote.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

/***
 *   A View that represents an EditText and a ImageView (to clear the EditText when an 'x' ImageView is clicked).
 *
 *   Use the bindViewElements() method to bind two elements programmatically,
 *   or create a layout XML that contains this ViewGroup, then use the newInstance method defined below
 *   to inflate it and automatically bind the two view elements and register listeners.
 */
public class EditTextContainerView extends FrameLayout
{
    /***
     *  Member data
     */
    // The ImageView will provide a way to clear the entry field inside the EditText
    public ImageView mClearEditTextImageView;

    // A text entry location for the user.
    public EvernoteEditText mEditText;

    // Set the LOGGER
    public static final Logger LOGGER = Logger.getLogger("EditTextContainerView");


    /***
     *  Constructors
     */
    public EditTextContainerView(Context context)
    {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditTextContainerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EditTextContainerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
    }


    /***
     *  Methods
     */
    /***
     * Assigns member data to the View Elements.
     * Should be called after the ViewGroup has been inflated.
     */
    public void bindViewElements()
    {
        // Both ids are looked up among this view's descendants. The casts need the layout to hold
        // an ImageView and an EvernoteEditText with these ids. Call this before any other method,
        // because they all dereference these fields.
        mClearEditTextImageView = (ImageView) this.findViewById(R.id.clear_edit_text_image_view);
        mEditText = (EvernoteEditText) this.findViewById(R.id.edit_text);
    }


    /***
     * Clears the edit text
     */
    public void clearEditText()
    {
        // If configureListeners has run, this setText also fires the TextWatcher, which hides the
        // button too. The explicit hide below covers the case where no watcher is attached.
        mEditText.setText("");
        // INVISIBLE rather than GONE keeps the button's space, so the text field does not shift
        // when it toggles.
        mClearEditTextImageView.setVisibility(View.INVISIBLE);
    }


    /***
     * Configure the ClickListeners to the ViewElements.
     */
    public final void configureListeners()
    {
        // Not idempotent. The click listener is replaced, but every call adds another TextWatcher
        // to the EditText.
        mClearEditTextImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View view)
            {
                clearEditText();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable editable)
            {
                // This also runs for programmatic setText, so the button always tracks the current
                // content.
                refreshStateWithEditable(editable);
            }
        });
    }


    /***
     * Returns the EditText contained in this ViewGroup.
     *
     * @return mEditText
     */
    public EvernoteEditText getEditText()
    {
       return mEditText;
    }


    /***
     * Binds the view elements and attaches their listeners.
     */
    public void init()
    {
        // Bind the View Elements and attach the button listeners.
        bindViewElements();
        // The order matters because configureListeners dereferences the fields that
        // bindViewElements assigns.
        configureListeners();
    }


    /***
     * Pre-populates the EditText with text. If the text is empty, clears the EditText instead.
     * By default, the Clear Text button is hidden initially. Unhide the button here.
     *
     * @param prepopulateText the string to prepopulate the EditText box with.
     */
    public void prepopulateEditTextWithText(String prepopulateText)
    {
        // TextUtils.isEmpty is true for both null and "", so either one clears the field and hides
        // the button.
        if (!TextUtils.isEmpty(prepopulateText))
        {
            mEditText.setText(prepopulateText);
            // Shown explicitly so the button appears even when no TextWatcher is attached.
            mClearEditTextImageView.setVisibility(VISIBLE);
        }
        else
        {
            clearEditText();
        }
    }

    /***
     * Sets the visibility of the mClearEditTextImageView button depending on the contents of the input Editable.
     *
     * @param editable The data passed from TextWatcher's afterTextChanged(), containing the contents of the EditText.
     *                 Can be passed a null Editable, in which case the image will be hidden.
     */
    public void refreshStateWithEditable(Editable editable)
    {
        // A null editable counts as length 0, which hides the button.
        int inputLength = 0;

        if (editable!=null)
        {
            inputLength = editable.length();
        }

        // If something was entered in the EditBox, then it's okay to show the "clear text" button.
        if (inputLength>0)
        {
            mClearEditTextImageView.setVisibility(VISIBLE);
        }
        // If nothing was entered, then hide the "clear text" button.
        else
        {
            mClearEditTextImageView.setVisibility(INVISIBLE);
        }
    }


    /***
     * A static helper to inflate the default EditText Container View layout and auto-bind + configure
     * the two view elements.
     *
     * @param inflater - The layout inflater used to inflate the View to bind to.
     * @param viewGroupThatIsNotRoot - Reference to a view group that is not a root (if one exists).
     * @param shouldAttachToRoot - Whether this view group should AttachToRoot.
     *
     * @return The newly inflated view.
     */
    public static EditTextContainerView newInstance(LayoutInflater inflater,
                                                    ViewGroup viewGroupThatIsNotRoot,
                                                    boolean shouldAttachToRoot)
    {
        return newInstance(inflater, R.layout.edit_text_container_view, viewGroupThatIsNotRoot, shouldAttachToRoot);
    }


    /***
     * A static helper to inflate a EditText Container View and auto-bind + configure the two view elements.
     *
     * @param inflater - The layout inflater used to inflate the View to bind to.
     * @param viewRootId - The layout id to inflate.
     * @param viewGroupThatIsNotRoot - Reference to a view group that is not a root (if one exists).
     *                               If non-null, this view group is used as the view group's parent.
     * @param shouldAttachToRoot - Whether this view group should AttachToRoot.
     *
     * @return The newly inflated view.
     */
    public static EditTextContainerView newInstance(LayoutInflater inflater,
                                                    int viewRootId,
                                                    ViewGroup viewGroupThatIsNotRoot,
                                                    boolean shouldAttachToRoot)
    {
        // LayoutInflater returns the inflated root only when shouldAttachToRoot is false or the
        // parent is null. Otherwise it returns the parent itself, so in that case the parent must
        // be an EditTextContainerView or this cast fails.
        EditTextContainerView newEditTextContainerView =
            (EditTextContainerView) (inflater.inflate(viewRootId, viewGroupThatIsNotRoot, shouldAttachToRoot));

        newEditTextContainerView.bindViewElements();
        newEditTextContainerView.configureListeners();
        return newEditTextContainerView;
    }


    /***
     * A static helper to bind a EditText Container View and configure the two view elements.
     * This is useful when you don't have to inflate, but don't want to write out the long
     * Java statement to inflate the view.
     *
     * Ex- Bind the "EtLayout_usernameEditTextContainer" view group
     * EditTextContainerView usernameEditTextContainerView =
     *     EditTextContainerView.newInstance(view, R.id.EtLayout_usernameEditTextContainer);
     *
     * @param viewRoot - The view root.
     * @param viewGroupId - The id of the view group to find.
     *
     * @return The found view.
     */
    public static EditTextContainerView newInstance(ViewGroup viewRoot,
                                                    int viewGroupId)
    {
        // viewGroupId must resolve to an EditTextContainerView under viewRoot. The result is bound
        // and configured directly.
        EditTextContainerView newEditTextContainerView =
            (EditTextContainerView) viewRoot.findViewById(viewGroupId);

        newEditTextContainerView.bindViewElements();
        newEditTextContainerView.configureListeners();
        return newEditTextContainerView;
    }
}
