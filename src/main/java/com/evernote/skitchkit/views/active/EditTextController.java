package com.evernote.skitchkit.views.active;

import android.graphics.RectF;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;

/**
 * The purpose of this class is to seat intelligence in controlling the state
 * of the edittext that is used in {@link EditableTextView} These two classes
 * work hand in hand, with the EditableTextView being the SkitchDrawer, and
 * the EditTextController being the control intelligence
 */
public class EditTextController implements TextWatcher, EditText.OnEditorActionListener
{
    /**
     * An interface that allows communication within the editableTextView, between the controller,
     * and the user of the {@link EditableTextView}
     *
     */
    public interface EditTextChangeListener
    {
        /**
         * This method will be triggered whenever the text in the edittext that the
         * {@link EditTextController} is controlling is changed
         *
         * @param newString the new string that the edittext contains
         */
        void onTextChange(String newString);
    }

    /**
     * Only handed to a text box that is already attached; see setOnTextSelectedListener.
     */
    public interface EditTextSelectionListener
    {
        /**
         * This method will be triggered whenever the selection in the edittext that the
         * {@link EditTextController} is controlling is changed
         *
         * @param selectionStart the start index of the selection within the string
         * @param selectionEnd the end index of the selection within the string
         * @param wholeString the string contained in the edittext
         */
        void onTextSelected(int selectionStart, int selectionEnd, String wholeString);
    }

    /**
     * Numerical constants that correspond to indices in the mInputFilters array
     */
    public static final int INPUT_FILTER_TEXT_LENGTH_FILTER_LOCATION = 0;

    /**
     * The size to instantiate the mInputFilters to
     */
    public static final int INPUT_FILTER_DEFAULT_SIZE = 1;

    /**
     * The edittext that this controller will use to store and
     * move around the text
     */
    public TransparentEditText mTextBox;

    /**
     * The frame layout that the {@link EditTextController#mTextBox} will be
     * attached to.
     */
    public FrameLayout mFrameLayout;

    /**
     * A listener that will be triggered whenever the text in the edittext
     * changes
     */
    public EditTextChangeListener mTextUpdateListener;

    /**
     * An array that will hold various filters that will be applied to the
     * current edittext. For now, only text length filters are in here
     */
    public InputFilter[] mInputFilters = null;

    /**
     * Last screen position given to setViewLocationInScreenCoordinates. It is kept while no text
     * box exists, so attachViewToController can place a new box there. getFrame measures from
     * these values rather than from the view.
     */
    public float x, y;

    /**
     * Instantiates a new EditTextController in the given frame layout.
     * It is solely up to the user to manage size of the editable text box
     *
     * @param ft The frame layout that will contain the text edit view dynamically
     *           created
     */
    public EditTextController(FrameLayout ft)
    {
        //Makes sure the gui can store all of the objects needed for the edittext
        mFrameLayout = ft;
        // The array has to exist before initializeInputFilters writes its single slot.
        mInputFilters = new InputFilter[ INPUT_FILTER_DEFAULT_SIZE ];
        // Starts with a length filter of Integer.MAX_VALUE, so length is unlimited until
        // setMaxCharLength is called.
        initializeInputFilters();
    }

    /**
     * Adds listeners to the EditText, so that as the view is updated or edited
     * the edit text will react.
     */
    public final void addViewListeners()
    {
        //Sets this view as the listener for text change events
        mTextBox.addTextChangedListener( this );
        // The same filter array is applied to every box this controller creates. Call
        // setMaxCharLength before attaching so the limit is already in the array when it is handed
        // over here.
        mTextBox.setOnEditorActionListener( this );

        //Adds input filtering to the text box
        mTextBox.setFilters( mInputFilters );
    }

    /**
     * Dynamically adds an editable text field to the view.
     */
    public void attachViewToController()
    {
        // A second call while a box exists does nothing. The order matters: the box must exist
        // before it is positioned, given listeners or panned, and triggerAdjustPan posts to
        // mTextBox.
        if ( mTextBox == null )
        {
            //Instantiates the text box
            createViewInLayout();

            //Says that the location of the view will be in screen coordinates
            setViewLocationInScreenCoordinates( x, y );

            //Connects the listeners to make the function work
            addViewListeners();

            //Brings up the software keyboard based on the newly added edittext
            mTextBox.showKeyboard();

            //triggers the adjust pan so that the edit text will pan with the
            //view as if it was on the screen when the software keyboard is brough up
            triggerAdjustPan();
        }
    }

    /**
     * Dynamically creates the edittext view that is needed for manipulating text
     * on the screen
     */
    public final void createViewInLayout()
    {
        //Creates the edittext
        mTextBox = new TransparentEditText( mFrameLayout.getContext() );

        //Sizes the parameters accordingly
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT );

        //sets the params to that box
        mTextBox.setLayoutParams( layoutParams );

        //adds it to the frame layout
        mFrameLayout.addView( mTextBox );
    }

    /**
     * Dynamically removes the editable text field from the view.
     */
    public void detachViewFromController()
    {
        // Can be called repeatedly. Once mTextBox is null, posted runnables that check it skip
        // their work.
        if ( mTextBox != null )
        {
            mFrameLayout.removeView( mTextBox );
            mTextBox = null;
        }
    }

    /**
     * A convinience method that gets the current frame of the underlying edittext
     *
     * @return A RectF that represents the current frame of the View
     */
    public final RectF getFrame()
    {
        // Requires an attached box. Width and height are zero until the box has been laid out.
        return new RectF( x,
                y,
                x + mTextBox.getWidth(),
                y + mTextBox.getHeight() );
    }

    /**
     * This method is used to access the view that the textcontroller is currently controlling.
     * This is useful in some cases where textcontroller does not contain all of the information
     * that is needed to fufill a request. Views can be directly accessed
     *
     * @return The EditText that this class controls
     */
    public TransparentEditText getView()
    {
        return mTextBox;
    }

    /**
     * This method gets the width of the view contained in this controller
     *
     * @return The width of the EditText that this controller controls
     */
    public float getWidth()
    {
        // Zero when no box is attached, so callers need no null check.
        if ( mTextBox != null )
        {
            return mTextBox.getWidth();
        }
        else
        {
            return 0;
        }
    }

    /**
     * A convinience method that initializes the input filter array with
     * the correct filter
     */
    public final void initializeInputFilters()
    {
        mInputFilters[ EditTextController.INPUT_FILTER_TEXT_LENGTH_FILTER_LOCATION ] =
                (new InputFilter.LengthFilter( Integer.MAX_VALUE ));
    }

    /**
     * This convinience method is used in order to tell if a motion event intersects with this view
     *
     */
    public boolean isEventInViewBounds( MotionEvent e )
    {
        // A 1x1 rect at the touch point. RectF.intersects needs real overlap, so with x = 100 and
        // width 50 only touches with x above 99 and below 150 count.
        RectF eventRect = new RectF( e.getX(),
                e.getY(),
                e.getX() + 1,
                e.getY() + 1 );

        return RectF.intersects( getFrame(), eventRect );
    }

    /**
     * A boolean indicating if this controller has a visible view attached to it
     *
     * @return boolean indicating if this controller is currently controlling a view
     */
    public boolean isVisible()
    {
        // True exactly while a text box is attached.
        return mTextBox != null ? true : false;
    }

    /**
     * This convinience method removes flaky behaviour by attempting to keep the text
     * cursor consistently at the back of the edittext
     */
    public void moveTextCursorToBack()
    {
        // Runs after already queued work on the box, such as a posted setText. The box may be
        // detached by then, hence the null check.
        mTextBox.post( new Runnable()
        {
            @Override
            public void run()
            {
                if ( mTextBox != null )
                {
                    mTextBox.setSelection( mTextBox.getText().length() );
                }
                else
                {
                    Logger.v( "moveTextCursorToBack in EditTextController failed because mTextBox in EditTextController was null. This happens if the EditTextController was destroyed before the post was run." );
                }
            }
        } );
    }

    @Override
    public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
    {
        // Forwards the current text on any editor action. Returning false leaves the action to the
        // default handling.
        sendTextChanged();
        return false;
    }

    /**
     * Trims the text, reports it, hides the keyboard and then detaches. Reporting and hiding need
     * the box, so they must come before detachViewFromController. setText also fires
     * onTextChanged, so the listener can get the trimmed text twice.
     */
    public void onFinish()
    {
        if ( mTextBox != null )
        {
            String editView = mTextBox.getText().toString();

            if ( editView != null )
            {
                mTextBox.setText( editView.trim() );
            }

            sendTextChanged();

            mTextBox.hideKeyboard();
        }

        // Runs even with no box attached, where it does nothing.
        detachViewFromController();
    }

    @Override
    public void onTextChanged( CharSequence arg0,
                               int arg1,
                               int arg2,
                               int arg3 )
    {

        // Every edit sends the whole current string, not the changed range.
        sendTextChanged();

    }

    @Override
    public void afterTextChanged( Editable s )
    {
    }

    /**
     * Posts the runnable to the edittext, if one is attached
     */
    public void post( Runnable runnable )
    {
        // Without an attached box the runnable is dropped and never runs.
        if ( mTextBox != null )
        {
            mTextBox.post( runnable );
        }
    }

    /**
     * Posts an invalidate to the edittext
     */
    public void postInvalidate()
    {
        // Requires an attached box.
        mTextBox.postInvalidate();

    }

    /**
     * public method that attempts to select the entire contents of the Edittext
     */
    public void selectAll()
    {
        if ( mTextBox != null )
        {
            mTextBox.selectAll();
        }
    }

    /**
     * This method is used to update the current text edit and trigger the onTextChange callback
     * if one is attached to the object.
     */
    public final void sendTextChanged()
    {
        // The listener is called only when a listener, a box and its text are all present.
        if ( mTextUpdateListener != null && mTextBox != null && mTextBox.getText() != null )
        {
            mTextUpdateListener.onTextChange( mTextBox.getText().toString() );
        }
    }

    /**
     * A method to set the size of the font within the edittext
     *
     * @param size The new fontt height
     */
    public void setFontSize( float size )
    {
        if ( mTextBox != null )
        {
            // The size is in raw pixels, so it is not scaled by the user's font preference.
            mTextBox.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );
        }
    }

    /**
     * Sets the maximum amount of characters that the edittext will accept as
     * input
     *
     * @param maxLength The maximum amount of characters that this edittext
     *                  can support
     */
    public void setMaxCharLength( int maxLength )
    {
        // Only replaces the array entry. A box gets the array when addViewListeners runs.
        mInputFilters[ EditTextController.INPUT_FILTER_TEXT_LENGTH_FILTER_LOCATION ] =
                new InputFilter.LengthFilter( maxLength );
    }

    /**
     * Sets the text change listener for this EditTextController that will be called whenever the
     * text in the edittext is changed.
     *
     * @param textUpdateListener The EditTextChangeListener that will be called whenever the
     *                           text is changed
     */
    public void setOnTextChangeListener( EditTextChangeListener textUpdateListener )
    {
        mTextUpdateListener = textUpdateListener;
    }

    /**
     * Sets the listener that will be triggered whenever the selected text in the edittext is changed
     *
     * @param listener
     */
    public void setOnTextSelectedListener( EditTextSelectionListener listener )
    {
        // Ignored when no box is attached. A box created later does not get the listener, so set
        // it after attaching.
        if ( mTextBox != null )
        {
            mTextBox.setSelectionListener( listener );
        }
    }

    /**
     * Sets the origin location for this EditText. The EditText will be moved to the given origin
     * location. This method handles all matrix translation under the hood, and delegates the move
     * to setViewLocationInScreenCoordinates, the user does not have to worry about converting
     * their point into screen coordinates
     *
     * @param origin    The new location for the EditText, must be in model coordinates
     * @param modMatrix The latest complete matrix that maps model coordinates to screen coordinates
     */
    public void setOriginLocation( SkitchDomPoint origin,
                                   SkitchDomAdjustedMatrix modMatrix )
    {
        //Translates the point into screen coordinates
        SkitchDomPoint translatedPoint = new SkitchDomPoint( origin );
        // Maps the copy in place, so the caller's origin keeps its model coordinates.
        modMatrix.mapSkitchDomPoint( translatedPoint );

        //Moves the edittext, (this is all the user should need to worry about/know about
        setViewLocationInScreenCoordinates( translatedPoint.getX(), translatedPoint.getY() );
    }

    /**
     * This method sets whether or not the EditText will be single line
     *
     * @param paramBoolean A boolean which represents whether or not
     *                     the underlying EditText dominated by this EditTextController
     *                     is single line. If true will be single, if false multi line
     */
    public void setSingleLine( boolean paramBoolean )
    {
        // Requires an attached box.
        mTextBox.setSingleLine( paramBoolean );
    }

    /**
     * Sets the stroke color of the EditText (text color)
     *
     * @param paramSkitchDomColor the SkitchDomColor to set the text color to
     */
    public void setStrokeColor( SkitchDomColor paramSkitchDomColor )
    {

        // Requires an attached box.
        mTextBox.setStrokeColor( paramSkitchDomColor );
    }

    /**
     * This method is used to set the text in the edittext to the string specified
     *
     * @param editedText The string that the edittext will be assigned
     */
    public void setText( final String editedText )
    {
        // Needs a box at call time to post to. The box is checked again when the runnable runs,
        // and null text is ignored.
        mTextBox.post( new Runnable()
        {
            @Override
            public void run()
            {
                if ( (mTextBox != null) && (editedText != null) )
                {
                    mTextBox.setText( editedText );
                }
            }
        } );
    }

    /**
     * Set the TypeFace of the EditText (font type/ text style)
     *
     * @param paramTextStyle the TypeFace to set the text to
     */
    public void setTypeFace( SkitchDomText.TextStyle paramTextStyle )
    {
        // A null style leaves the current typeface in place.
        if ( mTextBox != null && paramTextStyle != null )
        {
            mTextBox.setTypeface( paramTextStyle.toTypeFace() );
        }
    }

    /**
     * This is the central point for view movement, this will move the view to the provided
     * x y coordinates
     *
     * @param xCoor The x coordinate to move the view to
     * @param yCoor The x coordinate to move the view to
     */
    public void setViewLocationInScreenCoordinates( float xCoor, float yCoor )
    {
        //sets the current x and y values
        this.x = xCoor;
        // Stored even with no box, so a later attach uses this position.
        this.y = yCoor;

        if ( mTextBox != null )
        {
            //sets strict x and y locations for the text box
            mTextBox.setX( xCoor );
            mTextBox.setY( yCoor );
        }
    }

    /**
     * This view moves the view in screen coordinates based on the values provided
     *
     * @param xDiff The amount that the x value should change
     * @param yDiff the amount that the y value should change
     */
    public void shiftViewScreenCoordinates( float xDiff, float yDiff )
    {
        // Subtracts the differences: x = 100 with xDiff = 10 moves the box to 90.
        setViewLocationInScreenCoordinates( x - xDiff, y - yDiff );
    }

    /**
     * Triggers the adjust pan mode of the view. This is ncessary so that the edit text will
     * move with the view when motion is applied to the view. Also sets correct cursor location
     * start the focus on the text field, this is necessary as the application will only reload
     * the text field and reset the cursor if the text IS novel
     */
    public void triggerAdjustPan()
    {
        // Runs 1000 ms after attaching. An empty box gets a single space so that setText changes
        // content. That space reaches the text listener through onTextChanged and stays until
        // onFinish trims it.
        mTextBox.postDelayed( new Runnable()
        {
            @Override
            public void run()
            {
                if ( mTextBox != null )
                {
                    if ( TextUtils.isEmpty( mTextBox.getText() ) )
                    {
                        mTextBox.setText( " " );
                    }
                    else
                    {
                        // Hack to reset soft input so it pans up with the view
                        mTextBox.setText( mTextBox.getText() );
                    }

                    //triggers the flaky cursor fix
                    moveTextCursorToBack();
                }
            }
        }, 1000 );
    }

    /**
     * Nothing to do before a change; onTextChanged does the reporting.
     */
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
    }
}
