/*
 * Static helpers for Android views: moving views between parents, searching view trees by class,
 * reading on-screen position and visibility, editing margins, padding and size, and building
 * rounded-corner backgrounds and bitmaps. Before Lollipop, shadows are drawn by a separate view
 * stored as a tag on the shadowed view's parent. setShadowOnView creates that view, and getShadow
 * and setVisibility read the same tag to keep it in step with the view. A global layout listener
 * is also stored as a tag by addOnGlobalLayoutListener, so removeOnGlobalLayoutListener(View) can
 * find it later. Account lookup picks an account from the context a view belongs to.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.EvernoteBanner;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.List;

public class ViewUtil {

    public static final Logger LOGGER = Logger.getLogger(ViewUtil.class);

    /**
     * Shared output buffer returned by getLocationOnScreen. Each call overwrites both entries, so
     * a caller must copy the values before calling again.
     */
    public static final int[] LOCATION = new int[2];

    /**
     * Adds a global layout listener and remembers it on the view so it can be removed later
     */
    public static void addOnGlobalLayoutListener(View viewToListen, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        final ViewTreeObserver observer = viewToListen.getViewTreeObserver();
        // The tag slot holds one listener, so a second call on the same view replaces the stored
        // one, and removeOnGlobalLayoutListener(View) will then only find the most recent
        // listener.
        viewToListen.setTag(R.id.tag_view_tree_observer_on_global_layout_listener, listener);
        observer.addOnGlobalLayoutListener(listener);
    }

    /**
     * Debounces text edits: every change cancels any pending run and posts it again, so run
     * executes once on workerHandler 600 ms after the last keystroke. Typing at 0, 300 and 500 ms
     * fires it at 1100 ms.
     */
    public static void addTextChangedListener(EditText et, final Runnable run, final Handler workerHandler) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both onTextChanged and afterTextChanged reschedule, so a single edit reposts
                // twice, but removeCallbacks keeps at most one pending run.
                workerHandler.removeCallbacks(run);
                workerHandler.postDelayed(run, 600);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                workerHandler.removeCallbacks(run);
                workerHandler.postDelayed(run, 600);
            }
        };

        et.addTextChangedListener(watcher);
    }

    /**
     * Does nothing when the child is already directly in parent. Otherwise it detaches the child
     * from any current parent first, because ViewGroup.addView throws IllegalStateException for a
     * child that still has a parent.
     */
    public static void addView(@NonNull ViewGroup parent, @NonNull View child) {
        if (child.getParent() != parent) {
            ViewUtil.removeViewFromParent(child);
            parent.addView(child);
        }
    }

    /**
     * Same as the two-argument form, but inserts at index. The index refers to parent's children
     * after the child was detached from its old parent.
     */
    public static void addView(@NonNull ViewGroup parent, @NonNull View child, int index) {
        if (child.getParent() != parent) {
            ViewUtil.removeViewFromParent(child);
            parent.addView(child, index);
        }
    }

    /**
     * Same as the two-argument form, but the child is added with layout params of width w and
     * height h.
     */
    public static void addView(@NonNull ViewGroup parent, @NonNull View child, int w, int h) {
        if (child.getParent() != parent) {
            ViewUtil.removeViewFromParent(child);
            parent.addView(child, w, h);
        }
    }

    /**
     * Destroying the cache first makes buildDrawingCache render the view's current state rather
     * than return a stale bitmap. The returned cached bitmap belongs to the view's drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        view.destroyDrawingCache();
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // Fallback when no drawing cache is produced: the view is drawn into a new RGB_565 bitmap,
        // which has no alpha channel, sized to the measured dimensions. Those dimensions must be
        // positive or Bitmap.createBitmap throws.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns the first VISIBLE view after this one among the same parent's children. It returns
     * null when the view itself is null or not VISIBLE, has no ViewGroup parent, or only INVISIBLE
     * or GONE siblings follow it.
     */
    public static View findNextVisibleSibling(@Nullable View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        final ViewParent parent = view.getParent();
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        final ViewGroup viewGroup = (ViewGroup) parent;
        int nextIdx = viewGroup.indexOfChild(view) + 1;
        while (nextIdx < viewGroup.getChildCount()) {
            View next = viewGroup.getChildAt(nextIdx++);
            if (next.getVisibility() == View.VISIBLE) {
                return next;
            }
        }
        return null;
    }

    /**
     * @param parent The parent view group that needs recursive search
     * @param clazz The class to be searched inside the given parent view
     * @return List of all views with class type of {@code clazz} OR one of it's children
     */
    public static <T extends View> List<T> findViewsByClass(final ViewGroup parent, final Class<T> clazz) {
        // Non-strict search, so subclasses of clazz match as well.
        return ViewUtil.findViewsByClass(parent, clazz, false);
    }

    /**
     * @param parent The parent view group that needs recursive search
     * @param clazz The class to be searched inside the given parent view
     * @param strict If this is true, all children views must be of the class type of {@code clazz} (strictly), otherwise, the
     *            match can be a subclass instead
     * @return If {@code strict} is false, list of all views with class type of {@code clazz} OR one of it's children. If
     *         {@code strict} is true, list of all views with class type of and ONLY of {@code clazz}
     */
    public static <T extends View> List<T> findViewsByClass(final ViewGroup parent, final Class<T> clazz, final boolean strict) {
        // Collects into one shared list that the four-argument overload fills recursively.
        final List<T> views = new ArrayList<>();
        ViewUtil.findViewsByClass(parent, clazz, views, strict);
        return views;
    }

    /**
     * Returns the account belonging to the view's context.
     *
     * @return The account in the view and shouldn't return null
     */
    @NonNull
    public static AppAccount getAccountInView(@NonNull View view) {
        // Delegates with the view's own context, which the three-argument form also falls back to.
        return getAccountInView(view, view.getContext());
    }

    /**
     * The order of checks matters: a context that implements AccountDependent supplies its own
     * account even when it is also an Activity. A plain Activity resolves the account from its
     * launching intent, and any other context uses the account manager's default account.
     */
    public static AppAccount getAccountInView(@NonNull Context context) {
        if (context instanceof AppAccountProviderPlugin.AccountDependent) {
            return ((AppAccountProviderPlugin.AccountDependent) context).getAccount();
        } else if (context instanceof Activity) {
            return Global.accountManager().getAccountOrActive(((Activity) context).getIntent());
        } else {
            return Global.accountManager().getAccount();
        }
    }

    @NonNull
    public static AppAccount getAccountInView(@NonNull View view, @Nullable Context context) {
        // An explicit context takes precedence over the view's context. If both are null, the
        // default account is returned after logging, so the method still never returns null.
        if (context == null) {
            context = view.getContext();
        }
        if (context == null) {
            LOGGER.error("The view doesn't have a context, that shouldn't happen");
            return Global.accountManager().getAccount();
        }
        return ViewUtil.getAccountInView(context);
    }

    /**
     * Returns the child fragment manager if the fragment is added and neither detached nor being removed, otherwise null.
     */
    @Nullable
    public static FragmentManager getChildFragmentManagerSafe(@Nullable Fragment fragment) {
        // A fragment that is not attached, or is detached or being removed, yields null without
        // touching its child manager.
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return null;
        }

        FragmentManager fm = null;
        try {
            // Any exception from getChildFragmentManager is logged and turns into a null result,
            // so callers must handle null in both cases.
            fm = fragment.getChildFragmentManager();
        } catch (Exception e) {
            LOGGER.error("Error while getting child fragment manager", e);
        }
        return fm;
    }

    /**
     * Fills and returns the shared LOCATION array with the view's x at index 0 and y at index 1 in
     * screen pixels. No new array is allocated.
     */
    @MainThread
    public static int[] getLocationOnScreen(@NonNull View view) {
        view.getLocationOnScreen(ViewUtil.LOCATION); // misbehaviour can happen if multiple threads use this array
        return ViewUtil.LOCATION;
    }

    /**
     * Apply conditionally rounded corners to the corners of a {@link Bitmap}
     *
     * @return a new bitmap with rounded corners, occupying the same space as the input
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, boolean topCorners, boolean bottomCorners) {

        // With neither pair rounded, the input bitmap itself is returned, not a copy.
        if (!topCorners && !bottomCorners) {
            return bitmap;
        }

        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();

        final Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // The paint colour only forms a mask. Under SRC_IN, just the mask's coverage decides where
        // source pixels are kept.
        final int kColor = 0xFF424242;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final RectF rectF = new RectF(0, 0, bitmapWidth, bitmapHeight);

        paint.setColor(kColor);
        // Draws a mask with all four corners rounded. The fills below square off the corners that
        // should stay sharp.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        if (!bottomCorners) {
            // Covers from y = pixels to the bottom, filling the rounded bottom corners. For a
            // 100x50 bitmap with pixels 8 and top corners only, this fills rows 8 to 50, so only
            // the top two corners stay rounded.
            canvas.drawRect(0, pixels, bitmapWidth, bitmapHeight, paint);
        }

        if (!topCorners) {
            // Covers from the top down to height - pixels, which squares the top corners and
            // leaves only the bottom corners rounded.
            canvas.drawRect(0, 0, bitmapWidth, bitmapHeight - pixels, paint);
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the bitmap's pixels only where the mask was drawn, so the clipped corners
        // become transparent in the ARGB_8888 output. Source and destination are the same size, so
        // no scaling happens.
        canvas.drawBitmap(bitmap, null, rectF, paint);

        return output;
    }

    /**
     * Looks up the pre-Lollipop shadow view that setShadowOnView stored on the parent. Parents
     * other than RelativeLayout or LinearLayout, and parents without a stored shadow, give null.
     */
    public static View getShadow(View v) {
        ViewParent parent = v.getParent();
        View shadowView = null;
        if (parent instanceof RelativeLayout) {
            RelativeLayout r = (RelativeLayout) parent;
            shadowView = (View) r.getTag(R.id.tag_prelollipop_shadow);
        } else if (parent instanceof LinearLayout) {
            LinearLayout l = (LinearLayout) parent;
            shadowView = (View) l.getTag(R.id.tag_prelollipop_shadow);
        }
        return shadowView;
    }

    /**
     * @return The height of the visible global region, or 0 if the view is null, not visible or doesn't have a global
     *         visible rect
     */
    public static int getVisibleHeight(View v) {

        if (v == null || (v.getVisibility() != View.VISIBLE)) {
            return 0;
        }

        final Rect rect = new Rect();
        if (v.getGlobalVisibleRect(rect)) {
            return rect.height();
        } else {
            return 0;
        }
    }

    /**
     * Screen x of the view's top-left corner, or -1 for null. Unlike getLocationOnScreen, each
     * call uses a fresh array.
     */
    public static int getX(final View v) {
        if (v == null) {
            return -1;
        }
        final int[] pts = new int[2];
        v.getLocationOnScreen(pts);
        return pts[0];
    }

    /**
     * Screen y of the view's top-left corner, or -1 for null. Each call uses a fresh array.
     */
    public static int getY(final View v) {
        if (v == null) {
            return -1;
        }
        final int[] pts = new int[2];
        v.getLocationOnScreen(pts);
        return pts[1];
    }

    /**
     * True only if some part is visible and the visible rect matches the full width and height. A
     * view clipped by even one pixel returns false.
     */
    public static boolean isCompletelyVisible(@NonNull View view) {
        Rect target = new Rect();
        boolean visible = view.getGlobalVisibleRect(target);
        return visible && view.getHeight() == target.height() && view.getWidth() == target.width();
    }

    /**
     * Returns false for a null parent or child. Otherwise the result is getLocalVisibleRect's
     * answer to whether any part of the child is visible on screen.
     */
    public static boolean isChildVisible(final View parent, final View child) {
        if (parent == null || child == null) {
            return false;
        }
        final Rect scrollBounds = new Rect();
        parent.getHitRect(scrollBounds);
        if (child.getLocalVisibleRect(scrollBounds)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Utility method to return orientation of device
     */
    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isParentOf(@NonNull ViewGroup viewGroup, @Nullable View view) {
        // Checks only the direct parent, not ancestors further up.
        return view != null && view.getParent() == viewGroup;
    }

    /**
     * Utility method to return orientation of device
     */
    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Prints a view hierarchy as debug
     *
     * @param viewGroup the root view
     * @param prefix the prefix for each line. Must be initially set to ""
     */
    public static void printViewHierarchy(final ViewGroup viewGroup, String prefix) {
        // Depth-first and pre-order: each child's line becomes the prefix for its own children, so
        // nested lines grow with the full path. For example, a TextView inside the second child of
        // a three-child root logs " | [1/2] LinearLayout ... | [0/0] TextView ...".
        String msg;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            msg = prefix + " | [" + i + "/" + (viewGroup.getChildCount() - 1) + "] " + child.getClass().getSimpleName();

            String simpleIdOrId = null;
            try {
                // getResourceName throws for ids without a resource name, such as views with no
                // id. The catch falls back to logging the numeric id.
                simpleIdOrId = child.getResources().getResourceName(child.getId());
            } catch (Exception e) {
            }

            msg += " " + (simpleIdOrId != null ? simpleIdOrId : child.getId());
            LOGGER.debug(msg);
            if (child instanceof ViewGroup) {
                ViewUtil.printViewHierarchy((ViewGroup) child, msg);
            }
        }
    }

    /**
     * findViewById searches all descendants, so matches at any depth are detached from their own
     * direct parents.
     */
    public static void removeChildrenWithId(ViewGroup parentView, int childId) {
        if (parentView == null) {
            return;
        }
        View child;
        // Repeats the lookup until no view with this id is found, or the lookup returns the parent itself.
        while ((child = parentView.findViewById(childId)) != null && child != parentView) {
            ViewUtil.removeFromParent(child);
        }
    }

    /**
     * Does nothing when the view has no parent or its parent is not a ViewGroup.
     */
    public static void removeFromParent(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /**
     * Removes the listener that addOnGlobalLayoutListener stored in the view's tag. The tag is
     * left in place.
     */
    public static void removeOnGlobalLayoutListener(View viewToListen) {
        if (viewToListen == null) {
            ViewUtil.LOGGER.warn("removeOnGlobalLayoutListener - view is null; aborting");
            return;
        }
        final ViewTreeObserver vto = viewToListen.getViewTreeObserver();
        final ViewTreeObserver.OnGlobalLayoutListener listener = (ViewTreeObserver.OnGlobalLayoutListener) viewToListen.getTag(R.id.tag_view_tree_observer_on_global_layout_listener);
        ViewUtil.removeOnGlobalLayoutListener(vto, listener);
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver vto, ViewTreeObserver.OnGlobalLayoutListener listener) {
        vto.removeOnGlobalLayoutListener(listener);
    }

    public static void removeRelativeLayoutRule(RelativeLayout.LayoutParams layoutParams, int rule) {
        // removeRule exists from API 17. Older versions fall back to addRule with subject 0.
        if (SystemUtils.isJellyBeanMR1OrGreater()) {
            layoutParams.removeRule(rule);
        } else {
            // a subject of 0 clears the rule
            layoutParams.addRule(rule, 0);
        }
    }

    /**
     * Clears the rule on every API level by setting its subject to 0.
     */
    public static void removeRule(RelativeLayout.LayoutParams layoutParams, int rule) {
        layoutParams.addRule(rule, 0);
    }

    /**
     * Returns the index the child had in its parent before removal, or -1 when the child is null
     * or has no parent. The parent must be a ViewGroup, or the cast throws ClassCastException.
     */
    public static int removeViewFromParent(View child) {
        if (child == null) {
            return -1;
        }
        ViewGroup parent = (ViewGroup) child.getParent();
        int index = -1;
        if (parent != null) {
            index = parent.indexOfChild(child);
            parent.removeView(child);
        }
        return index;
    }

    /**
     * A null view is logged and skipped. A null drawable clears the background.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view == null) {
            ViewUtil.LOGGER.error("setBackground - view is null; aborting!");
        } else {
            view.setBackground(drawable);
        }
    }

    public static void setBackgroundWithBottomRoundedCorners(View view, int color, int cornerRadiusPx) {
        setBackgroundWithSomeRoundedCorners(view, color, cornerRadiusPx, false, false, true, true);
    }

    /**
     * colorId is passed to GradientDrawable.setColor, so it must be a resolved ARGB colour value,
     * not a resource id.
     */
    public static void setBackgroundWithRoundedCorners(View view, int colorId, int radius) {
        if (view == null) {
            LOGGER.warn("setBackgroundWithRoundedCorners - view param is null; aborting");
            return;
        }

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(colorId);
        bg.setCornerRadius(radius);
        ViewUtil.setBackground(view, bg);
    }

    public static void setBackgroundWithRoundedCorners4DP(View view, int colorId) {
        // The 4 dp radius is converted to pixels for the current display density.
        setBackgroundWithRoundedCorners(view, colorId, Utils.convertToPx(4.0F));
    }

    /**
     * Corner flags run clockwise from top-left, matching the corner order
     * GradientDrawable.setCornerRadii expects.
     */
    public static void setBackgroundWithSomeRoundedCorners(final View view,
                                                           final int colorId,
                                                           final int radius,
                                                           final boolean roundTopLeft,
                                                           final boolean roundTopRight,
                                                           final boolean roundBottomRight,
                                                           final boolean roundBottomLeft) {

        if (view == null) {
            LOGGER.warn("setBackgroundWithSomeRoundedCorners - view param is null; aborting");
            return;
        }

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(colorId);

        // setCornerRadii takes an x and a y radius per corner, so 8 floats cover 4 corners.
        float[] radii = new float[8];
        boolean[] roundable = new boolean[4];

        roundable[0] = roundTopLeft;
        roundable[1] = roundTopRight;
        roundable[2] = roundBottomRight;
        roundable[3] = roundBottomLeft;

        for (int i = 0; i < radii.length; i += 2) {
            // Each step fills one corner's pair. At i = 4, roundable[2] (bottom-right) sets
            // radii[4] and radii[5] to radius, or to 0 for a square corner.
            radii[i] = radii[i + 1] = roundable[i / 2] ? radius : 0;
        }
        bg.setCornerRadii(radii);

        ViewUtil.setBackground(view, bg);
    }

    public static void setBackgroundWithTopRoundedCorners(View view, int color, int cornerRadiusPx) {
        setBackgroundWithSomeRoundedCorners(view, color, cornerRadiusPx, true, true, false, false);
    }

    /**
     * Writes width or height into the view's existing layout params. A null view or null params
     * logs an error with a toast and changes nothing.
     */
    public static void setDimension(View v, int dimen, boolean isWidth) {
        if (v == null) {
            LogUtil.logErrorAndToast(LOGGER, "View is null in setDimension()");
            return;
        }
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            LogUtil.logErrorAndToast(LOGGER, "LayoutParams is null in setDimension()");
            return;
        }
        if (isWidth) {
            params.width = dimen;
        } else {
            params.height = dimen;
        }
    }

    /**
     * Abbreviation method to set height of a view
     */
    public static void setHeight(View view, int height) {
        setDimension(view, height, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @TargetApi(21)
    public static void setLollipopHotspotTouchListener(final View lollipopView) {
        if (SystemUtils.isLollipopOrGreater() && lollipopView != null) {
            lollipopView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The background is read on every touch, so a background replaced later is
                    // still handled. Only a RippleDrawable gets its hotspot moved to the touch
                    // point.
                    Drawable d = lollipopView.getBackground();
                    try {
                        if (d instanceof RippleDrawable) {
                            d.setHotspot(motionEvent.getX(), motionEvent.getY());
                        }
                    } catch (Throwable ignore) {
                    }
                    // Returning false leaves the event unconsumed, so normal click and press
                    // handling still run.
                    return false;
                }
            });
        }
    }

    /**
     * The single-side margin setters pass -1 for the sides that setMargins should leave unchanged.
     */
    public static void setMarginBottom(View view, int marginBottom) {
        setMargins(view, -1, -1, -1, marginBottom);
    }

    public static void setMarginLeft(View view, int marginLeft) {
        setMargins(view, marginLeft, -1, -1, -1);
    }

    public static void setMarginRight(View view, int marginRight) {
        setMargins(view, -1, -1, marginRight, -1);
    }

    public static void setMarginTop(View view, int marginTop) {
        setMargins(view, -1, marginTop, -1, -1);
    }

    /**
     * -1 means keep the current margin for that side, so a margin of exactly -1 can't be set
     * through this method. The layout params must be MarginLayoutParams, or the cast throws
     * ClassCastException.
     */
    public static void setMargins(View v, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (v == null) {
            LogUtil.logErrorAndToast(LOGGER, "View is null in setMarginTop()");
            return;
        }

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        if (margins == null) {
            LogUtil.logErrorAndToast(LOGGER, "LayoutParams is null in setMarginTop()");
            return;
        }

        margins.setMargins(marginLeft != -1 ? marginLeft : margins.leftMargin,
                marginTop != -1 ? marginTop : margins.topMargin,
                marginRight != -1 ? marginRight : margins.rightMargin,
                marginBottom != -1 ? marginBottom : margins.bottomMargin);
    }

    /**
     * The setPadding helpers replace the named side or sides and read the current values back for
     * the others.
     */
    public static void setPaddingBottom(View view, int paddingBottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
    }

    public static void setPaddingLeft(View view, int paddingLeft) {
        view.setPadding(paddingLeft, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingLeftRight(View view, int paddingLeftRight) {
        // Sets left and right to the same value and keeps top and bottom.
        view.setPadding(paddingLeftRight, view.getPaddingTop(), paddingLeftRight, view.getPaddingBottom());
    }

    public static void setPaddingRight(View view, int paddingRight) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), paddingRight, view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, int paddingTop) {
        view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setShadowOnView(Activity context, View v, boolean showShadow) {
        // shadows
        if (v == null) {
            return;
        }

        boolean error = false;
        String errorMsg = "";

        // On Lollipop and later, elevation draws the shadow. The view needs a background for it to
        // appear, so a missing background is reported below, but the elevation is still applied.
        if (shouldUseLollipopShadows()) {
            if (showShadow) {
                ViewCompat.setElevation(v, ActionBarUtil.DEFAULT_ELEVATION);
            } else {
                ViewCompat.setElevation(v, 0);
            }
            if (v.getBackground() == null) {
                error = true;
                errorMsg = "setShadowOnView(): For Lollipop versions, Without a proper background, shadows may not show. Offending view:" + v;
            }
        } else {
            View shadow = null;
            ViewParent parent = v.getParent();
            if (parent instanceof RelativeLayout) {
                RelativeLayout r = (RelativeLayout) parent;
                // One shadow view per parent is kept in the parent's tag, so the first view
                // shadowed in a given parent owns it, and later calls for that parent reuse it.
                shadow = (View) r.getTag(R.id.tag_prelollipop_shadow);

                if (shadow == null) {
                    shadow = new View(context);
                    setBackground(shadow, context.getResources().getDrawable(R.drawable.material_actionbar_shadow));

                    // Width 0 with ALIGN_LEFT and ALIGN_RIGHT makes the shadow span exactly the
                    // view's width. BELOW places it under the view, and the negative bottom margin
                    // keeps it from adding height to the layout. This relies on v having an id.
                    RelativeLayout.LayoutParams shadowlp = new RelativeLayout.LayoutParams(0, ActionBarUtil.DEFAULT_ELEVATION);
                    shadowlp.bottomMargin = -1 * ActionBarUtil.DEFAULT_ELEVATION;
                    shadowlp.addRule(RelativeLayout.ALIGN_LEFT, v.getId());
                    shadowlp.addRule(RelativeLayout.ALIGN_RIGHT, v.getId());
                    shadowlp.addRule(RelativeLayout.BELOW, v.getId());
                    shadow.setLayoutParams(shadowlp);

                    // Inserting right after v keeps the shadow drawn above v's later siblings that
                    // come before it in z-order.
                    r.addView(shadow, r.indexOfChild(v) + 1, shadowlp);

                    r.setTag(R.id.tag_prelollipop_shadow, shadow);

                } else if (shadow.getParent() != parent) {
                    LOGGER.debug("setShadowOnView(): wrong parent");
                }
            } else if (parent instanceof LinearLayout) {
                LinearLayout l = (LinearLayout) parent;
                shadow = (View) l.getTag(R.id.tag_prelollipop_shadow);

                if (shadow == null) {
                    shadow = new View(context);
                    setBackground(shadow, context.getResources().getDrawable(R.drawable.material_actionbar_shadow));

                    // In a LinearLayout the shadow takes the full width and a real row of height
                    // DEFAULT_ELEVATION just after the view.
                    LinearLayout.LayoutParams shadowlp = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, ActionBarUtil.DEFAULT_ELEVATION);
                    shadow.setLayoutParams(shadowlp);

                    l.addView(shadow, l.indexOfChild(v) + 1, shadowlp);

                    l.setTag(R.id.tag_prelollipop_shadow, shadow);

                } else if (shadow.getParent() != parent) {
                    LOGGER.debug("wrong parent " + shadow.getParent() + " " + v);
                }
            } else {
                error = true;
                errorMsg = "setShadowOnView(): For Prelollipop versions, we require a RelativeLayout OR LinearLayout parent to add shadows. Offending view:" + v;
            }
            if (shadow != null) {
                if (parent instanceof RelativeLayout) {
                    // Hiding uses GONE in a RelativeLayout. In a LinearLayout the shadow becomes
                    // INVISIBLE, so its row keeps its space and the layout below does not shift.
                    if (showShadow) {
                        shadow.setVisibility(View.VISIBLE);
                    } else {
                        shadow.setVisibility(View.GONE);
                    }
                } else {
                    if (showShadow) {
                        shadow.setVisibility(View.VISIBLE);
                    } else {
                        shadow.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        if (error) {
            // Misuse is reported as a dialog only on automation builds with the test preference
            // on. Otherwise it is logged only when ActionBarUtil.DEBUG is set, and is silent in
            // all other cases.
            if (Global.features().isAutomationBuild() && Pref.Test.SHADOW_SHOW_POPUP_DIALOG_WHEN_INVALID.getValue()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Shadow Wrong Usage Detected").setMessage(errorMsg).setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            } else if (ActionBarUtil.DEBUG) {
                LOGGER.error(errorMsg);
            }
        }
    }

    /**
     * Before Lollipop, the tagged shadow follows the view: VISIBLE shows it, and both INVISIBLE
     * and GONE make it GONE.
     */
    public static void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
        if (!SystemUtils.isLollipopOrGreater()) {
            View shadow = getShadow(view);
            if (shadow != null) {
                if (visibility == View.VISIBLE) {
                    shadow.setVisibility(visibility);
                } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
                    shadow.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Abbreviation method to set width of a view
     */
    public static void setWidth(View view, int width) {
        setDimension(view, width, true);
    }

    public static boolean shouldUseLollipopShadows() {
        if (SystemUtils.isLollipopOrGreater()) {
            return true;
        }
        return false;
    }

    /**
     * Adds the banner, if any, to the container and shows the container on top
     */
    public static void showBanner(ViewGroup bannerContainer, EvernoteBanner banner) {
        // The container is shown and raised even when banner is null. The banner is added as a
        // full-width, wrap-content child.
        if (banner != null) {
            bannerContainer.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        bannerContainer.setVisibility(View.VISIBLE);
        bannerContainer.bringToFront();
    }

    /**
     * Both groups must be of exactly the same class, not merely related ones, or nothing moves.
     */
    public static void transferChildren(ViewGroup source, ViewGroup destination) {
        if (!source.getClass().equals(destination.getClass())) {
            LOGGER.warn("cannot transfer children from different class types");
            return;
        }

        View childToTransfer;
        int sourceIndex;
        int destinationIndex = 0;
        while (source.getChildCount() > 0) {
            // Always taking index 0 while the destination index counts up keeps the original order
            // at the front of the destination. Source [A, B] into destination [X] gives [A, B, X].
            sourceIndex = 0; // remove from the first index each time
            childToTransfer = source.getChildAt(sourceIndex);
            source.removeViewAt(sourceIndex);
            destination.addView(childToTransfer, destinationIndex++);
        }
    }

    /**
     * Utility method to determine if a view contains an (x,y) value on-screen. The (x,y) value should be an onscreen value
     * such as that from a {@link MotionEvent#getX()} call and in pixels
     */
    public static boolean viewContains(View view, int x, int y) {
        boolean contains = false;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            int[] vXY = new int[2];
            view.getLocationOnScreen(vXY);

            int width = view.getWidth();
            int height = view.getHeight();

            // The bounds are exclusive on all sides. For a view at screen x 10 with width 100, x =
            // 10 and x = 110 are outside, and 11 to 109 are inside.
            if (x > vXY[0] && x < vXY[0] + width && y > vXY[1] && y < vXY[1] + height) {
                contains = true;
            }
        }
        return contains;
    }

    /**
     * Depth-first pre-order walk over descendants only; parent itself is never tested. A matching
     * ViewGroup is both added and searched further. With strict, only the exact class matches, so
     * searching for TextView skips an EditText, while non-strict search includes it.
     */
    public static <T extends View> void findViewsByClass(final ViewGroup parent, final Class<T> clazz, List<T> views, boolean strict) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View childView = parent.getChildAt(i);
            if ((strict && childView.getClass().equals(clazz)) || (!strict && clazz.isInstance(childView))) {
                views.add(clazz.cast(childView));
            }
            if (childView instanceof ViewGroup) {
                ViewUtil.findViewsByClass((ViewGroup) childView, clazz, views, strict);
            }
        }
    }
}
