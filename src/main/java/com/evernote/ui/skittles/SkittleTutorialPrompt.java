/*
 * Covers the activity with a background colour, then redraws one note-type item on top of it with
 * a pulsing circle around its icon. A description, and optionally a step counter and skip button,
 * sit above the icon. show() copies its arguments into fields before attaching the view, because
 * onAttachedToWindow reads them. While the view is attached, a pre-draw listener recomputes the
 * item's position before each frame. dismiss() fades the overlay out, removes it and passes its
 * two flags to the listener.
 */
package com.evernote.ui.skittles;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

public class SkittleTutorialPrompt extends FrameLayout {

    public static final long DEFAULT_START_DELAY = 30;

    /**
     * Shows a single prompt with no skip button: step 0 of 0 makes onAttachedToWindow hide the
     * counter.
     */
    @NonNull
    public static SkittleTutorialPrompt show(BetterFragmentActivity activity, @NonNull NoteType skittle, @StringRes int descriptionId, boolean isFeatureHighlight) {
        return show(activity, skittle, 0, 0, false, descriptionId, DEFAULT_START_DELAY, isFeatureHighlight);
    }

    @NonNull
    public static SkittleTutorialPrompt show(BetterFragmentActivity activity, @NonNull NoteType skittle, int step, int numberOfSteps, boolean showSkip, @StringRes int descriptionId) {
        return show(activity, skittle, step, numberOfSteps, showSkip, descriptionId, DEFAULT_START_DELAY, false);
    }

    @NonNull
    public static SkittleTutorialPrompt show(BetterFragmentActivity activity,
                                             @NonNull NoteType skittle,
                                             int step, int numberOfSteps,
                                             boolean showSkip,
                                             @StringRes int descriptionId,
                                             long startDelay, boolean isFeatureHighlight) {
        // Inflates against the content root only to get its layout params; the prompt joins the
        // hierarchy at addView below, once every field is set.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.skittle_tutorial_prompt, root, false);

        final SkittleTutorialPrompt prompt = viewGroup.findViewById(R.id.skittle_tutorial_prompt);

        prompt.mNoteType = skittle;
        prompt.mStep = step;
        prompt.mNumberOfSteps = numberOfSteps;
        prompt.mShowSkip = showSkip;
        prompt.mDescriptionId = descriptionId;
        prompt.mIsFeatureHighlightMode = isFeatureHighlight;
        // Starts transparent and fades in over 200 ms after startDelay milliseconds, on a hardware
        // layer while it animates.
        prompt.setAlpha(0.0f);
        prompt.animate().withLayer().setStartDelay(startDelay).setDuration(200).alpha(1.0f);

        root.addView(prompt);

        return prompt;
    }

    @Nullable
    public static SkittleTutorialPrompt find(@NonNull Activity activity) {
        return (SkittleTutorialPrompt) activity.findViewById(R.id.skittle_tutorial_prompt);
    }

    /**
     * Runs before every frame so the highlight follows the item if it moves; returning true lets
     * the frame draw.
     */
    public final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            checkForSizeAndPositionChanges();
            return true;
        }
    };

    public NoteType mNoteType;
    public Activity mActivity;
    public Plurr mPlurr;

    public Paint mPaintCircle;
    public int mIconViewWidth;
    public int mIconCenterX;
    public int mIconCenterY;

    public int mSkittleX;
    public int mSkittleY;

    public boolean mDismissed;

    public View mSkipButton;
    public TextView mStepView;
    public TextView mDescriptionView;
    public View mSkittleItem;
    public View mIconView;

    public ObjectAnimator mPulseAnimator;
    public float mPulseProgress;

    public OnHidePromptListener mHidePromptListener;
    /**
     * Holds the item's bounds in this view's coordinates and stays empty until the first
     * successful position check.
     */
    public RectF mTouchRect;

    public int mBackgroundColor;

    public int mStep;
    public int mNumberOfSteps;
    @StringRes
    public int mDescriptionId;
    public boolean mShowSkip;
    public boolean mIsFeatureHighlightMode;

    public SkittleTutorialPrompt(Context context) {
        super(context);
        constructor(context);
    }

    public SkittleTutorialPrompt(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context);
    }

    public SkittleTutorialPrompt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context);
    }

    public SkittleTutorialPrompt(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        constructor(context);
    }

    @CallSuper
    public void constructor(@NonNull Context context) {
        mActivity = (Activity) context;
        mPlurr = Components.INSTANCE.find(context, PlurrComponent.class).plurr();

        setWillNotDraw(false);

        mBackgroundColor = ContextCompat.getColor(context, R.color.skittle_tutorial_prompt_background);

        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle.setColor(ContextCompat.getColor(context, R.color.new_evernote_green));
        mPaintCircle.setStrokeWidth(com.evernote.android.multishotcamera.util.ViewUtil.dpToPixels(context, 2));

        mTouchRect = new RectF();

        mPulseAnimator = ObjectAnimator.ofFloat(this, "pulseProgress", 0, 1);
        mPulseAnimator.setDuration(2000);
        mPulseAnimator.setStartDelay(1000);
        mPulseAnimator.setRepeatMode(ValueAnimator.RESTART);
        mPulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mPulseAnimator.setInterpolator(new DecelerateInterpolator(2));
    }

    @Keep
    public float getPulseProgress() {
        return mPulseProgress;
    }

    @Keep
    public void setPulseProgress(float progress) {
        mPulseProgress = progress;
        invalidate();
    }

    public void setOnHidePromptListener(OnHidePromptListener listener) {
        mHidePromptListener = listener;
    }

    public OnHidePromptListener getOnHidePromptListener() {
        return mHidePromptListener;
    }

    /**
     * Clearing the item makes viewsInitialized false, so the next position check looks the item up
     * again.
     */
    public void resetSkittleViews() {
        mSkittleItem = null;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The counter is hidden for feature highlights or when there is at most one step; otherwise
     * step 2 of 3 fills X = 2 and N = 3 in the plural string. The skip button uses INVISIBLE, so
     * it keeps its space, and tapping it dismisses with tappedSkip true.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        mSkipButton = findViewById(R.id.skittle_tutorial_skip);
        mSkipButton.setVisibility(mShowSkip ? View.VISIBLE : View.INVISIBLE);
        mSkipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(false, true);
            }
        });

        mStepView = (TextView) findViewById(R.id.skittle_tutorial_step);
        mDescriptionView = (TextView) findViewById(R.id.skittle_tutorial_description);

        if (isInEditMode()) {
            mStepView.setText(R.string.x_of_n_plurr);
            mDescriptionView.setText(R.string.skittle_tutorial_description_camera);
        } else {
            if (mIsFeatureHighlightMode || mNumberOfSteps <= 1) {
                mStepView.setVisibility(GONE);
            } else {
                mStepView.setText(mPlurr.format(R.string.x_of_n_plurr, "X", String.valueOf(mStep), "N", String.valueOf(mNumberOfSteps)));
            }
            mDescriptionView.setText(mDescriptionId);
        }

        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);

        // This guard stops a re-attach from restarting a pulse that is already running.
        if (!mPulseAnimator.isStarted()) {
            mPulseAnimator.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // end() stops the infinite pulse at its final value, and removing the listener stops frame
        // callbacks to a detached view.
        if (mPulseAnimator.isStarted()) {
            mPulseAnimator.end();
        }

        getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);

        super.onDetachedFromWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resetSkittleViews();
    }

    // Consumes touches outside the highlighted skittle
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(@NonNull MotionEvent me) {
        // Inside the item, the default view handling decides. Before the first position check
        // mTouchRect is empty, and RectF.contains is false for an empty rect, so every touch is
        // consumed.
        return !mTouchRect.contains(me.getX(), me.getY()) || super.onTouchEvent(me);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        resetSkittleViews();
        checkForSizeAndPositionChanges();
    }

    /**
     * Finds the item lazily and does nothing until both the item and its icon exist. Positions are
     * screen coordinates minus this view's own location: with the view at (0, 72) and a 48 px icon
     * at (900, 1600), the centre is (924, 1552). A change in top inset or in the item's offset
     * alone also counts as a move.
     */
    public void checkForSizeAndPositionChanges() {
        if (!viewsInitialized()) {
            initViews();
        }

        if (!viewsInitialized()) {
            return;
        }

        boolean viewSizeChanged = false;

        if (mActivity instanceof BetterFragmentActivity) {
            int topClearance = ((BetterFragmentActivity) mActivity).getTopInset();
            if (topClearance != getPaddingTop()) {
                ViewUtil.setPaddingTop(this, topClearance);
                viewSizeChanged = true;
            }
        }

        int[] ourLocationOnScreen = ViewUtil.getLocationOnScreen(this);

        int x = ourLocationOnScreen[0];
        int y = ourLocationOnScreen[1];

        int[] locationOnScreen = ViewUtil.getLocationOnScreen(mIconView);
        int newIconCenterX = locationOnScreen[0] + mIconView.getWidth() / 2 - x;
        int newIconCenterY = locationOnScreen[1] + mIconView.getHeight() / 2 - y;

        if (newIconCenterX != mIconCenterX || newIconCenterY != mIconCenterY) {
            mIconCenterX = newIconCenterX;
            mIconCenterY = newIconCenterY;
            mIconViewWidth = mIconView.getWidth();
            viewSizeChanged = true;
        } else if (mSkittleX != locationOnScreen[0] - x || mSkittleY != locationOnScreen[1] - y) {
            viewSizeChanged = true;
        }

        // Puts the description's bottom 24 dp above the icon: a centre at 1552, half width 24, 24
        // dp at density 3 (72 px) and a text height of 100 give a top margin of 1356. The right
        // margin lines the text's right edge up with the icon's centre.
        int topMarginTarget = mIconCenterY - mIconViewWidth / 2
                - com.evernote.android.multishotcamera.util.ViewUtil.dpToPixels(mActivity, 24)
                - mDescriptionView.getHeight();
        int rightMarginTarget = getWidth() - mIconCenterX;

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDescriptionView.getLayoutParams();
        // The layout params are reset only when they change, since this runs before every frame
        // and setLayoutParams requests a new layout.
        if (params.topMargin != topMarginTarget || params.rightMargin != rightMarginTarget) {
            params.topMargin = topMarginTarget;
            params.rightMargin = rightMarginTarget;
            mDescriptionView.setLayoutParams(params);
        }

        if (viewSizeChanged) {
            int[] locationOnScreenOfSkittle = ViewUtil.getLocationOnScreen(mSkittleItem);
            mSkittleX = locationOnScreenOfSkittle[0] - x;
            mSkittleY = locationOnScreenOfSkittle[1] - y;

            mTouchRect.set(mSkittleX, mSkittleY, mSkittleX + mSkittleItem.getWidth(), mSkittleY + mSkittleItem.getHeight());

            invalidate();
        }
    }

    /**
     * The radius grows from half the icon size to half plus 1.4 times it, while alpha falls from
     * 120 to 0. An icon of 48 at progress 0.5 gives radius 57.6 and alpha 60.
     */
    public void drawAnimation(Canvas canvas, float circleX, float circleY, int iconSize) {
        float radius = iconSize / 2.0f + iconSize * mPulseProgress * 1.4f;

        mPaintCircle.setAlpha((int) (120 * (1.0f - mPulseProgress)));
        mPaintCircle.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(circleX, circleY, radius, mPaintCircle);

        mPaintCircle.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(circleX, circleY, radius, mPaintCircle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!viewsInitialized()) {
            return;
        }

        // Order matters here: the background comes first, then the pulse, then the item translated
        // to its offset so it appears above both.
        canvas.drawColor(mBackgroundColor);

        drawAnimation(canvas, mIconCenterX, mIconCenterY, mIconViewWidth);

        canvas.save();
        canvas.translate(mSkittleX, mSkittleY);
        mSkittleItem.draw(canvas);
        canvas.restore();
    }

    /**
     * Looks up the item for mNoteType among the activity's views, using the id that
     * SkittlesController maps it to, then looks up the icon inside it. Either one stays null if
     * not found.
     */
    public final void initViews() {
        int skittleItemViewId = SkittlesController.getViewIdForNoteType(mNoteType);
        mSkittleItem = mActivity.findViewById(skittleItemViewId);

        if (mSkittleItem != null) {
            mIconView = mSkittleItem.findViewById(R.id.msl_icon);
        }
    }

    public final boolean viewsInitialized() {
        return mSkittleItem != null && mIconView != null;
    }

    /**
     * Runs only once. After a 200 ms fade the view removes itself from its parent, and only then
     * calls the listener with the flags unchanged.
     */
    public void dismiss(final boolean tappedTarget, final boolean tappedSkip) {
        if (mDismissed) {
            return;
        }
        mDismissed = true;

        animate().withLayer().setStartDelay(0).setDuration(200).alpha(0.0f).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) getParent()).removeView(SkittleTutorialPrompt.this);

                if (mHidePromptListener != null) {
                    mHidePromptListener.onHidePrompt(tappedTarget, tappedSkip);
                }
            }
        });
    }

    public interface OnHidePromptListener {
        void onHidePrompt(boolean tappedTarget, boolean tappedSkip);
    }

    public boolean isFeatureHighlightMode() {
        return mIsFeatureHighlightMode;
    }
}
