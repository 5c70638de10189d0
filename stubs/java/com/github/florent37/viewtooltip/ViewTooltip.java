// Stand-in for florent37's ViewTooltip (com.github.florent37.viewtooltip, not served): a text bubble next to a view.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Builds a tooltip for a view; {@link #show()} adds it to the Activity's window next to the view. */
public class ViewTooltip {

    public enum Position {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private final Activity activity;
    private final View target;
    private final TooltipView tooltipView;
    private Position position = Position.TOP;
    private boolean autoHide = true;
    private long autoHideDuration = 4000;

    private ViewTooltip(Activity activity, View target) {
        this.activity = activity;
        this.target = target;
        this.tooltipView = new TooltipView(activity);
    }

    public static ViewTooltip on(Activity activity, View view) {
        return new ViewTooltip(activity, view);
    }

    public ViewTooltip corner(int corner) {
        tooltipView.background.setCornerRadius(corner);
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip textColor(int color) {
        tooltipView.setTextColor(color);
        return this;
    }

    public ViewTooltip color(int color) {
        tooltipView.background.setColor(color);
        return this;
    }

    public ViewTooltip text(String text) {
        tooltipView.setText(text);
        return this;
    }

    /** With {@code autoHide} the tooltip closes itself after {@code duration} ms. */
    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.autoHideDuration = duration;
        return this;
    }

    public TooltipView show() {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(tooltipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltipView.post(new Runnable() {
            @Override
            public void run() {
                place(decorView);
            }
        });
        if (autoHide) {
            tooltipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tooltipView.close();
                }
            }, autoHideDuration);
        }
        return tooltipView;
    }

    private void place(ViewGroup decorView) {
        int[] targetLocation = new int[2];
        int[] decorLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        decorView.getLocationInWindow(decorLocation);
        float targetX = targetLocation[0] - decorLocation[0];
        float targetY = targetLocation[1] - decorLocation[1];
        float x;
        float y;
        switch (position) {
            case LEFT:
                x = targetX - tooltipView.getWidth();
                y = targetY + (target.getHeight() - tooltipView.getHeight()) / 2f;
                break;
            case RIGHT:
                x = targetX + target.getWidth();
                y = targetY + (target.getHeight() - tooltipView.getHeight()) / 2f;
                break;
            case BOTTOM:
                x = targetX + (target.getWidth() - tooltipView.getWidth()) / 2f;
                y = targetY + target.getHeight();
                break;
            case TOP:
            default:
                x = targetX + (target.getWidth() - tooltipView.getWidth()) / 2f;
                y = targetY - tooltipView.getHeight();
                break;
        }
        tooltipView.setX(Math.max(0, Math.min(x, decorView.getWidth() - tooltipView.getWidth())));
        tooltipView.setY(Math.max(0, y));
    }

    /** The shown tooltip. */
    public static class TooltipView extends TextView {
        /**
         * The bubble is only this rounded rectangle behind the text, where the library's tooltip
         * also draws an arrow pointing at the target view.
         */
        final GradientDrawable background = new GradientDrawable();

        TooltipView(Activity activity) {
            super(activity);
            int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            setTextColor(Color.WHITE);
            background.setColor(Color.BLACK);
            setBackground(background);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }

        /** Removes the tooltip from the window. */
        public void close() {
            // Removal here is immediate, where the library fades the tooltip out first and removes
            // it when the fade ends.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }
}
