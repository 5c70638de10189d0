/*
 * Draws a round clock face and turns touches on it into an hour of the day and then a minute.
 * initialize sets the time and shows the hour face. onTouchEvent maps each touch's angle
 * (positionFor) and, for hours, its distance from the centre (hourFor) into mHourOfDay or mMinute.
 * It reports changes through notifyValue and, when the finger lifts over the hour face, switches
 * to the minute face. onDraw reads the same fields to place the labels and the selector hand,
 * which is why every change of state is followed by invalidate.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obnevio.everconnection.R;

import java.util.Locale;

/**
 * A clock face for picking a time: first the hour, then the minute. The hour face shows 12 hours
 * (or, in 24-hour format, 0-11 outside and 12-23 inside); the minute face shows every fifth minute
 * but any minute can be picked. Values are reported to the {@link OnValueSelectedListener}: index
 * {@link #HOUR_INDEX} with the hour of the day (0-23), {@link #MINUTE_INDEX} with the minute.
 */
public class MaterialTimePickerView extends View {

    /**
     * These are both the values of mCurrentItemShowing and the pickerIndex passed to the listener.
     */
    public static final int HOUR_INDEX = 0;
    public static final int MINUTE_INDEX = 1;
    /**
     * These are only input to setAmOrPm, which compares against PM, so any other value acts as AM.
     */
    public static final int AM = 0;
    public static final int PM = 1;
    /** Touches nearer the centre than this part of the radius pick the inner (12-23) hour ring. */
    public static final float INNER_RING_LIMIT = 0.62f;

    public interface OnValueSelectedListener {
        /**
         * autoAdvance is true only for the hour reported when the finger lifts, by which time the
         * view has already switched to the minute face; minute reports always pass false.
         */
        void onValueSelected(int pickerIndex, int newValue, boolean autoAdvance);
    }

    public final Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its stroke width also sets the centre dot's radius (twice the width), and onDraw lowers its
     * alpha for a moment.
     */
    public final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OnValueSelectedListener mListener;
    public int mHourOfDay;
    public int mMinute;
    public boolean mIs24HourMode;
    /**
     * Decides both which face onDraw draws and how onTouchEvent reads a touch.
     */
    public int mCurrentItemShowing = HOUR_INDEX;

    public MaterialTimePickerView(Context context) {
        this(context, null);
    }

    public MaterialTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFacePaint.setColor(Color.rgb(238, 238, 238));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.DKGRAY);
        mSelectorPaint.setColor(ContextCompat.getColor(context, R.color.new_evernote_green));
        // The hand is 2 dp wide: at density 3 the line is 6 px and the centre dot has a radius of
        // 12 px.
        mSelectorPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
    }

    /**
     * Shows the hour face with this time.
     *
     * @param hourOfDay 0-23
     */
    public void initialize(int hourOfDay, int minute, boolean is24HourMode) {
        // Values are stored as given, without range checks.
        mHourOfDay = hourOfDay;
        mMinute = minute;
        mIs24HourMode = is24HourMode;
        mCurrentItemShowing = HOUR_INDEX;
        invalidate();
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        mListener = listener;
    }

    /**
     * @param amOrPm {@link #AM} (0) or {@link #PM} (1); moves the hour into that half of the day.
     */
    public void setAmOrPm(int amOrPm) {
        // Example: hour 15 with AM gives 15 % 12 = 3; hour 3 with PM gives 3 + 12 = 15. The minute
        // is untouched.
        mHourOfDay = mHourOfDay % 12 + (amOrPm == PM ? 12 : 0);
        invalidate();
    }

    /**
     * Moves the hour to the other half of the day, e.g. 3 (AM) becomes 15.
     */
    public void toggleAmOrPm() {
        // This stays within 0-23: 23 becomes 11 and 11 becomes 23.
        mHourOfDay = (mHourOfDay + 12) % 24;
        invalidate();
    }

    /**
     * @return the hour of the day, 0-23.
     */
    public int getCurrentHour() {
        return mHourOfDay;
    }

    /**
     * @return {@link #HOUR_INDEX} or {@link #MINUTE_INDEX}.
     */
    public int getCurrentItemShowing() {
        return mCurrentItemShowing;
    }

    /**
     * Switches between the hour and the minute face.
     */
    public void toggleCurrentItemShowing(boolean animate) {
        // Only the face changes; the hour and minute are kept and no listener is called.
        mCurrentItemShowing = mCurrentItemShowing == HOUR_INDEX ? MINUTE_INDEX : HOUR_INDEX;
        invalidate();
    }

    /**
     * The hour of the day picked by a touch on the hour face.
     *
     * @param position   0-11: the twelfth of the circle clockwise from the top
     * @param innerRing  whether the touch was on the inner ring (24-hour format only)
     * @param currentHour the hour before the touch, whose half of the day a 12-hour face keeps
     */
    public static int hourFor(int position, boolean innerRing, boolean is24HourMode, int currentHour) {
        if (is24HourMode) {
            // In 24-hour mode the ring alone picks the half of the day: position 0 gives 12 on the
            // inner ring and 0 on the outer ring.
            return innerRing ? position + 12 : position;
        }
        // In 12-hour mode the current hour keeps its half: position 3 while at 14 gives 15.
        // Position 0, labelled 12, gives 12 in the afternoon and 0 in the morning.
        return position + (currentHour >= 12 ? 12 : 0);
    }

    /**
     * The twelfth (0-11) or sixtieth (0-59) of the circle clockwise from the top where a point lies.
     */
    public static int positionFor(float dx, float dy, int steps) {
        // Swapping the atan2 arguments and negating dy measures clockwise from straight up,
        // because screen y grows downward: a point right of centre (dx > 0, dy = 0) gives 90.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        // atan2 returns -180 to 180, so the left half comes out negative; this shifts the result
        // into 0-360.
        if (degrees < 0) {
            degrees += 360;
        }
        // Rounding lets each label catch touches up to half a step either side. With 12 steps, 355
        // degrees rounds to 12, and % steps wraps it to 0.
        return (int) Math.round(degrees * steps / 360.0) % steps;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Down, move and up are handled alike so the selection follows the finger; only
                // the lift commits it.
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                if (mCurrentItemShowing == HOUR_INDEX) {
                    // This is the same radius onDraw uses. The 0.62 limit lies between the label
                    // rings at 0.52 and 0.82; in 12-hour mode hourFor ignores the result.
                    float radius = Math.min(centerX, centerY);
                    boolean inner = Math.hypot(dx, dy) < radius * INNER_RING_LIMIT;
                    int hour = hourFor(positionFor(dx, dy, 12), inner, mIs24HourMode, mHourOfDay);
                    // Compared before the assignment so that moves within one hour send nothing. A
                    // lift always notifies, so the listener gets the final hour even when it is
                    // unchanged.
                    boolean changed = hour != mHourOfDay;
                    mHourOfDay = hour;
                    if (up) {
                        // The hour is picked: go on to the minutes, as the header shows.
                        mCurrentItemShowing = MINUTE_INDEX;
                    }
                    if (changed || up) {
                        notifyValue(HOUR_INDEX, hour, up);
                    }
                } else {
                    // Any of 60 minutes can be picked, although only every fifth one is labelled.
                    int minute = positionFor(dx, dy, 60);
                    // As with hours, a notification is sent on a change or on the lift; the face
                    // stays on minutes.
                    if (minute != mMinute || up) {
                        mMinute = minute;
                        notifyValue(MINUTE_INDEX, minute, false);
                    }
                }
                invalidate();
                // Returning true keeps the rest of the gesture coming to this view.
                return true;
            default:
                // Other actions, such as cancel, go to the default View handling.
                return super.onTouchEvent(event);
        }
    }

    public void notifyValue(int index, int value, boolean autoAdvance) {
        if (mListener != null) {
            mListener.onValueSelected(index, value, autoAdvance);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY);
        // Width and height are 0 before layout, and there is nothing to draw then.
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(centerX, centerY, radius, mFacePaint);
        // Text scales with the face: a radius of 350 px gives 50 px text.
        mTextPaint.setTextSize(radius / 7f);
        float outer = radius * 0.82f;
        float inner = radius * 0.52f;

        float selectedRadius;
        double selectedAngle;
        if (mCurrentItemShowing == HOUR_INDEX) {
            for (int i = 0; i < 12; i++) {
                // 24-hour outer labels read 00-11; 12-hour labels read 12, 1 … 11, with 12 at the
                // top.
                String label = mIs24HourMode ? String.format(Locale.getDefault(), "%02d", i) : String.valueOf(i == 0 ? 12 : i);
                drawLabel(canvas, label, centerX, centerY, outer, i / 12.0);
                if (mIs24HourMode) {
                    drawLabel(canvas, String.valueOf(i + 12), centerX, centerY, inner, i / 12.0);
                }
            }
            // In 12-hour mode, hour 15 draws on the outer ring at the 3 label.
            boolean onInner = mIs24HourMode && mHourOfDay >= 12;
            selectedRadius = onInner ? inner : outer;
            // Example: hour 15 gives 3/12, a quarter turn, so the hand points right.
            selectedAngle = (mHourOfDay % 12) / 12.0;
        } else {
            for (int i = 0; i < 12; i++) {
                drawLabel(canvas, String.format(Locale.getDefault(), "%02d", i * 5), centerX, centerY, outer, i / 12.0);
            }
            selectedRadius = outer;
            // The exact minute is used, so 37 points to 37/60 of a turn, between two labels.
            selectedAngle = mMinute / 60.0;
        }
        // sin for x and minus cos for y put 0 at the top with angles growing clockwise, matching
        // positionFor.
        double radians = selectedAngle * 2 * Math.PI;
        float x = centerX + (float) (Math.sin(radians) * selectedRadius);
        float y = centerY - (float) (Math.cos(radians) * selectedRadius);
        canvas.drawLine(centerX, centerY, x, y, mSelectorPaint);
        canvas.drawCircle(centerX, centerY, mSelectorPaint.getStrokeWidth() * 2, mSelectorPaint);
        // The bubble at the hand's end is translucent; alpha is restored to 255 so the next onDraw
        // draws the line and dot opaque.
        mSelectorPaint.setAlpha(96);
        canvas.drawCircle(x, y, radius / 8f, mSelectorPaint);
        mSelectorPaint.setAlpha(255);
    }

    public void drawLabel(Canvas canvas, String label, float centerX, float centerY, float distance, double turn) {
        double radians = turn * 2 * Math.PI;
        float x = centerX + (float) (Math.sin(radians) * distance);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the text is centred vertically on the point.
        float y = centerY - (float) (Math.cos(radians) * distance) - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(label, x, y, mTextPaint);
    }
}
