// Stand-in for the tap target prompt library in the older, customised form the app calls
// (uk.co.samuelwall.materialtaptargetprompt; no served version has this API: resource setters, hide
// listener, view finder, text replacement layout, background centre offsets, dismiss(boolean)).
package uk.co.samuelwall.materialtaptargetprompt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * A tap target prompt: a coloured circle around a target view with a focal circle on the target and
 * text beside it, drawn over the Activity. Tapping the focal finishes the prompt, tapping elsewhere
 * dismisses it; the hide listener hears the tap at once and the completion once the prompt is gone.
 */
public class MaterialTapTargetPrompt {

    /** Told when the prompt is tapped (tappedTarget: the tap was on the focal) and once it is removed. */
    public interface OnHidePromptListener {
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        void onHidePromptComplete();
    }

    /** Told which view the prompt targets once it has been found. */
    public interface OnViewFoundListener {
        void onViewFound(View view);
    }

    /** Finds the target view when the prompt is shown. */
    public interface ViewFinder {
        View findView();
    }

    private static final long ANIMATION_MS = 225;

    final Builder mOptions;
    final PromptView mView;
    View mTarget;
    ValueAnimator mAnimation;
    boolean mHiding;

    MaterialTapTargetPrompt(Builder options) {
        mOptions = options;
        mView = new PromptView(options.mActivity);
    }

    /** Finds the target and adds the prompt over the Activity; nothing is shown when there is no target. */
    public void show() {
        if (mView.getParent() != null || mHiding) {
            return;
        }
        mTarget = mOptions.findTarget();
        if (mTarget == null) {
            return;
        }
        if (mOptions.mViewFoundListener != null) {
            mOptions.mViewFoundListener.onViewFound(mTarget);
        }
        ViewGroup parent = promptParent();
        parent.addView(mView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the reveal runs in this stub; the library then keeps the focal pulsing in an idle
        // animation until the prompt is hidden, unless that is turned off on its builder.
        animate(0f, 1f, null);
    }

    /** Removes the prompt with its hide animation, as a tap outside the focal does. */
    public void dismiss() {
        dismiss(true);
    }

    /** Removes the prompt; without animation it goes at once. A prompt never shown is only marked hidden. */
    public void dismiss(boolean animate) {
        hide(animate);
    }

    /** Removes the prompt with its hide animation, as a tap on the focal does. */
    public void finish() {
        hide(true);
    }

    private void hide(boolean animate) {
        if (mHiding) {
            return;
        }
        mHiding = true;
        if (mView.getParent() == null) {
            return;
        }
        if (!animate) {
            if (mAnimation != null) {
                mAnimation.removeAllListeners();
                mAnimation.cancel();
            }
            onHidden();
            return;
        }
        animate(mView.mProgress, 0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onHidden();
            }
        });
    }

    private void onHidden() {
        ViewParent parent = mView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mView);
        }
        if (mOptions.mHideListener != null) {
            mOptions.mHideListener.onHidePromptComplete();
        }
    }

    private void animate(float from, float to, Animator.AnimatorListener listener) {
        if (mAnimation != null) {
            mAnimation.removeAllListeners();
            mAnimation.cancel();
        }
        mAnimation = ValueAnimator.ofFloat(from, to);
        mAnimation.setDuration(ANIMATION_MS);
        mAnimation.setInterpolator(mOptions.mInterpolator);
        mAnimation.addUpdateListener(animation -> mView.setProgress((Float) animation.getAnimatedValue()));
        if (listener != null) {
            mAnimation.addListener(listener);
        }
        mAnimation.start();
    }

    /**
     * The window's decor view, so the prompt covers everything. When the content sits in a drawer layout
     * the prompt goes into the content area instead, under an open drawer, unless it must show on top.
     */
    private ViewGroup promptParent() {
        ViewGroup decor = (ViewGroup) mOptions.mActivity.getWindow().getDecorView();
        if (!mOptions.mShowOnTopEvenIfDrawerIsParent && isInDrawerLayout(mTarget)) {
            ViewGroup content = mOptions.mActivity.findViewById(android.R.id.content);
            if (content != null) {
                return content;
            }
        }
        return decor;
    }

    private static boolean isInDrawerLayout(View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent.getClass().getSimpleName().equals("DrawerLayout")) {
                return true;
            }
        }
        return false;
    }

    /** Builds a prompt for an Activity; sizes given as resource ids are dimension resources. */
    public static class Builder {
        final Activity mActivity;
        final Resources mResources;
        View mTargetView;
        int mTargetId;
        ViewFinder mTargetFinder;
        CharSequence mPrimaryText;
        CharSequence mSecondaryText;
        int mTextReplacementLayoutId;
        int mBackgroundColour = 0xF43F51B5;
        int mFocalColour = 0xFFFFFFFF;
        int mPrimaryTextColour = 0xFFFFFFFF;
        int mSecondaryTextColour = 0xB3FFFFFF;
        float mPrimaryTextSize;
        float mSecondaryTextSize;
        float mFocalRadius;
        float mFocalToTextPadding;
        float mTextPadding;
        float mTextSeparation;
        float mMaxTextWidth;
        int mBackgroundCenterHorizontalExtraOffset;
        int mBackgroundCenterVerticalExtraOffset;
        boolean mCaptureTouchEventOutsidePrompt;
        boolean mCaptureTouchEventOnFocal;
        boolean mShowOnTopEvenIfDrawerIsParent;
        Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
        OnHidePromptListener mHideListener;
        OnViewFoundListener mViewFoundListener;

        public Builder(Activity activity) {
            mActivity = activity;
            mResources = activity.getResources();
            // These defaults are fixed in this stub; the library's builder reads its defaults from
            // the MaterialTapTargetPromptTheme attribute of the Activity's theme, so a styled app
            // would get other values there.
            mPrimaryTextSize = dp(22);
            mSecondaryTextSize = dp(18);
            mFocalRadius = dp(44);
            mFocalToTextPadding = dp(20);
            mTextPadding = dp(40);
            mTextSeparation = dp(16);
            mMaxTextWidth = dp(280);
        }

        private float dp(float value) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mResources.getDisplayMetrics());
        }

        private int colour(int colourRes) {
            return mResources.getColor(colourRes, mActivity.getTheme());
        }

        public Builder setTarget(View target) {
            mTargetView = target;
            return this;
        }

        public Builder setTarget(int targetId) {
            mTargetId = targetId;
            return this;
        }

        public Builder setTargetFinder(ViewFinder finder) {
            mTargetFinder = finder;
            return this;
        }

        public Builder setPrimaryText(int textRes) {
            return setPrimaryText(mResources.getString(textRes));
        }

        public Builder setPrimaryText(String text) {
            mPrimaryText = text;
            return this;
        }

        public Builder setSecondaryText(int textRes) {
            return setSecondaryText(mResources.getString(textRes));
        }

        public Builder setSecondaryText(String text) {
            mSecondaryText = text;
            return this;
        }

        /** A layout shown in place of the primary and secondary text. */
        public Builder setTextReplacementLayoutId(int layoutRes) {
            mTextReplacementLayoutId = layoutRes;
            return this;
        }

        public Builder setBackgroundColour(int colour) {
            mBackgroundColour = colour;
            return this;
        }

        public Builder setBackgroundColourFromRes(int colourRes) {
            return setBackgroundColour(colour(colourRes));
        }

        public Builder setPrimaryTextColourFromRes(int colourRes) {
            mPrimaryTextColour = colour(colourRes);
            return this;
        }

        public Builder setSecondaryTextColourFromRes(int colourRes) {
            mSecondaryTextColour = colour(colourRes);
            return this;
        }

        public Builder setPrimaryTextSize(int dimenRes) {
            mPrimaryTextSize = mResources.getDimension(dimenRes);
            return this;
        }

        public Builder setFocalRadius(int dimenRes) {
            return setFocalRadius(mResources.getDimension(dimenRes));
        }

        public Builder setFocalRadius(float radius) {
            mFocalRadius = radius;
            return this;
        }

        public Builder setFocalToTextPadding(int dimenRes) {
            mFocalToTextPadding = mResources.getDimension(dimenRes);
            return this;
        }

        public Builder setMaxTextWidth(int dimenRes) {
            mMaxTextWidth = mResources.getDimension(dimenRes);
            return this;
        }

        /** Moves the background circle's centre sideways from the target's centre, in pixels. */
        public Builder setBackgroundCenterHorizontalExtraOffset(int offset) {
            mBackgroundCenterHorizontalExtraOffset = offset;
            return this;
        }

        /** Moves the background circle's centre up or down from the target's centre, in pixels. */
        public Builder setBackgroundCenterVerticalExtraOffset(int offset) {
            mBackgroundCenterVerticalExtraOffset = offset;
            return this;
        }

        /** Whether a tap outside the background circle is kept from the views underneath. */
        public Builder setCaptureTouchEventOutsidePrompt(boolean capture) {
            mCaptureTouchEventOutsidePrompt = capture;
            return this;
        }

        /** Whether a tap on the focal is kept from the target underneath. */
        public Builder setCaptureTouchEventOnFocal(boolean capture) {
            mCaptureTouchEventOnFocal = capture;
            return this;
        }

        /** Whether the prompt covers an open drawer when the target sits in a drawer layout. */
        public Builder setShowOnTopEvenIfDrawerIsParent(boolean showOnTop) {
            mShowOnTopEvenIfDrawerIsParent = showOnTop;
            return this;
        }

        public Builder setAnimationInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            mHideListener = listener;
            return this;
        }

        public Builder setOnViewFroundListener(OnViewFoundListener listener) {
            mViewFoundListener = listener;
            return this;
        }

        View findTarget() {
            if (mTargetFinder != null) {
                return mTargetFinder.findView();
            }
            if (mTargetView != null) {
                return mTargetView;
            }
            return mTargetId != 0 ? mActivity.findViewById(mTargetId) : null;
        }

        /** The prompt, or null when no target is set or there is nothing to show beside it. */
        public MaterialTapTargetPrompt create() {
            boolean hasTarget = mTargetView != null || mTargetId != 0 || mTargetFinder != null;
            boolean hasText = mPrimaryText != null || mSecondaryText != null || mTextReplacementLayoutId != 0;
            return hasTarget && hasText ? new MaterialTapTargetPrompt(this) : null;
        }

        /** Creates the prompt and shows it; null as for {@link #create()}. */
        public MaterialTapTargetPrompt show() {
            MaterialTapTargetPrompt prompt = create();
            if (prompt != null) {
                prompt.show();
            }
            return prompt;
        }
    }

    /** Draws the prompt and turns taps into finish or dismiss. */
    @SuppressLint("ViewConstructor")
    class PromptView extends FrameLayout {
        final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint mFocalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final PointF mFocalCentre = new PointF();
        final PointF mBackgroundCentre = new PointF();
        final RectF mTextBounds = new RectF();
        final int[] mLocation = new int[2];
        StaticLayout mPrimaryLayout;
        StaticLayout mSecondaryLayout;
        View mReplacement;
        float mBackgroundRadius;
        float mProgress;

        PromptView(Context context) {
            super(context);
            setWillNotDraw(false);
            setClickable(false);
            Builder options = mOptions;
            mBackgroundPaint.setColor(options.mBackgroundColour);
            mFocalPaint.setColor(options.mFocalColour);
            if (options.mTextReplacementLayoutId != 0) {
                mReplacement = LayoutInflater.from(context).inflate(options.mTextReplacementLayoutId, this, false);
                addView(mReplacement);
            }
        }

        void setProgress(float progress) {
            mProgress = progress;
            invalidate();
        }

        private float textWidth() {
            float available = getWidth() - 2 * mOptions.mTextPadding;
            return Math.max(0, Math.min(mOptions.mMaxTextWidth, available));
        }

        private StaticLayout layout(CharSequence text, int colour, float size, int width) {
            if (text == null || width <= 0) {
                return null;
            }
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(colour);
            paint.setTextSize(size);
            return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (mReplacement != null) {
                int width = (int) Math.max(0, Math.min(mOptions.mMaxTextWidth,
                        MeasureSpec.getSize(widthMeasureSpec) - 2 * mOptions.mTextPadding));
                mReplacement.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = (int) textWidth();
            mPrimaryLayout = layout(mOptions.mPrimaryText, mOptions.mPrimaryTextColour, mOptions.mPrimaryTextSize, width);
            mSecondaryLayout = layout(mOptions.mSecondaryText, mOptions.mSecondaryTextColour, mOptions.mSecondaryTextSize, width);
            updatePositions();
            if (mReplacement != null) {
                mReplacement.layout((int) mTextBounds.left, (int) mTextBounds.top,
                        (int) mTextBounds.left + mReplacement.getMeasuredWidth(),
                        (int) mTextBounds.top + mReplacement.getMeasuredHeight());
            }
        }

        /**
         * Focal on the target's centre; the text below the focal when the target is in the upper half,
         * above it otherwise; the background circle around both, moved by the extra offsets.
         */
        void updatePositions() {
            View target = mTarget;
            if (target == null) {
                return;
            }
            target.getLocationInWindow(mLocation);
            float targetLeft = mLocation[0];
            float targetTop = mLocation[1];
            getLocationInWindow(mLocation);
            float cx = targetLeft - mLocation[0] + target.getWidth() / 2f;
            float cy = targetTop - mLocation[1] + target.getHeight() / 2f;
            mFocalCentre.set(cx, cy);

            float textWidth;
            float textHeight;
            if (mReplacement != null) {
                textWidth = mReplacement.getMeasuredWidth();
                textHeight = mReplacement.getMeasuredHeight();
            } else {
                textWidth = 0;
                textHeight = 0;
                if (mPrimaryLayout != null) {
                    textWidth = lineWidth(mPrimaryLayout);
                    textHeight = mPrimaryLayout.getHeight();
                }
                if (mSecondaryLayout != null) {
                    textWidth = Math.max(textWidth, lineWidth(mSecondaryLayout));
                    textHeight += mSecondaryLayout.getHeight() + (mPrimaryLayout != null ? mOptions.mTextSeparation : 0);
                }
            }
            float padding = mOptions.mTextPadding;
            float textLeft = Math.max(padding, Math.min(cx - textWidth / 2f, getWidth() - padding - textWidth));
            float gap = mOptions.mFocalRadius + mOptions.mFocalToTextPadding;
            float textTop = cy < getHeight() / 2f ? cy + gap : cy - gap - textHeight;
            mTextBounds.set(textLeft, textTop, textLeft + textWidth, textTop + textHeight);

            float bx = cx + mOptions.mBackgroundCenterHorizontalExtraOffset;
            float by = cy + mOptions.mBackgroundCenterVerticalExtraOffset;
            mBackgroundCentre.set(bx, by);
            float radius = distance(bx, by, cx, cy) + mOptions.mFocalRadius;
            radius = Math.max(radius, distance(bx, by, mTextBounds.left, mTextBounds.top));
            radius = Math.max(radius, distance(bx, by, mTextBounds.right, mTextBounds.top));
            radius = Math.max(radius, distance(bx, by, mTextBounds.left, mTextBounds.bottom));
            radius = Math.max(radius, distance(bx, by, mTextBounds.right, mTextBounds.bottom));
            mBackgroundRadius = radius + padding;
        }

        private float lineWidth(StaticLayout layout) {
            float width = 0;
            for (int i = 0; i < layout.getLineCount(); i++) {
                width = Math.max(width, layout.getLineWidth(i));
            }
            return width;
        }

        private float distance(float x1, float y1, float x2, float y2) {
            return (float) Math.hypot(x1 - x2, y1 - y2);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            updatePositions();
            int alpha = (int) (255 * Math.max(0f, Math.min(1f, mProgress)));
            mBackgroundPaint.setAlpha(Color.alpha(mOptions.mBackgroundColour) * alpha / 255);
            canvas.drawCircle(mBackgroundCentre.x, mBackgroundCentre.y, mBackgroundRadius * mProgress, mBackgroundPaint);
            mFocalPaint.setAlpha(alpha);
            canvas.drawCircle(mFocalCentre.x, mFocalCentre.y, mOptions.mFocalRadius * mProgress, mFocalPaint);
            if (mTarget != null) {
                int save = canvas.save();
                canvas.translate(mFocalCentre.x - mTarget.getWidth() / 2f, mFocalCentre.y - mTarget.getHeight() / 2f);
                mTarget.draw(canvas);
                canvas.restoreToCount(save);
            }
            if (mReplacement != null) {
                mReplacement.setAlpha(mProgress);
                super.dispatchDraw(canvas);
                return;
            }
            int save = canvas.save();
            canvas.translate(mTextBounds.left, mTextBounds.top);
            if (mPrimaryLayout != null) {
                mPrimaryLayout.getPaint().setAlpha(Color.alpha(mOptions.mPrimaryTextColour) * alpha / 255);
                mPrimaryLayout.draw(canvas);
                canvas.translate(0, mPrimaryLayout.getHeight() + mOptions.mTextSeparation);
            }
            if (mSecondaryLayout != null) {
                mSecondaryLayout.getPaint().setAlpha(Color.alpha(mOptions.mSecondaryTextColour) * alpha / 255);
                mSecondaryLayout.draw(canvas);
            }
            canvas.restoreToCount(save);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return mHiding ? false : true;
            }
            if (mHiding) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            boolean onFocal = distance(x, y, mFocalCentre.x, mFocalCentre.y) <= mOptions.mFocalRadius;
            boolean inBackground = distance(x, y, mBackgroundCentre.x, mBackgroundCentre.y) <= mBackgroundRadius;
            if (mOptions.mHideListener != null) {
                mOptions.mHideListener.onHidePrompt(event, onFocal);
            }
            if (onFocal) {
                finish();
                return mOptions.mCaptureTouchEventOnFocal;
            }
            dismiss();
            return inBackground || mOptions.mCaptureTouchEventOutsidePrompt;
        }
    }
}
