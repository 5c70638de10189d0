/*
 * Defines a basic preference row that uses the app's preference layout, can show an optional badge
 * in its widget area, and styles itself by where it sits in the list. A badge has to be set
 * through enableUpsellBadge or enableBadge before onCreateView runs, because only then is it
 * inflated and wired up. getView picks the row position from the CategoryPosition that a parent
 * EvernotePreferenceCategory assigned, or from a scan of the list adapter when there is none.
 * onBindView keeps the title and summary views so that later calls can change their visibility or
 * text size.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.obnevio.everconnection.R;

public class EvernotePreference extends Preference implements EvernotePreferenceCategory.CategoryChild
{
    public TextView mSummary;
    public TextView mTitle;
    public EvernotePreferenceBadge mBadge;
    public EvernotePreferenceCategory.CategoryPosition mCategoryPosition;
    
    public EvernotePreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public EvernotePreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EvernotePreference(Context context)
    {
        super(context);
    }

    /**
     * Enables the upsell badge for this preference.
     *
     * @param callingActivity The activity that owns this preference.
     * @param targetServiceLevel The ServiceLevel that the user will be upgraded to.
     * @param offerCode A code passed along when starting the upgrade.
     * @param featureName The feature name passed along when starting the upgrade.
     */
    public void enableUpsellBadge(final EvernotePreferenceActivity callingActivity,
                                     final ServiceLevel targetServiceLevel,
                                     final String offerCode,
                                     final String featureName) {
        // The anonymous subclass supplies getActivity by returning the activity passed in here,
        // which the badge needs to look up its text and start the upgrade.
        mBadge = new EvernotePreferenceBadge.UpsellBadge(targetServiceLevel, offerCode, featureName) {
            @Override
            public EvernotePreferenceActivity getActivity() {
                return callingActivity;
            }
        };
    }

    /**
     * Disables the upsell badge.
     */
    public void disableUpsellBadge() {
        mBadge = null;
    }

    public void enableBadge(EvernotePreferenceBadge badge) {
        mBadge = badge;
    }

    @Override
    public View onCreateView(ViewGroup parent)
    {
        setLayoutResource(R.layout.evernote_preference);
        View view = super.onCreateView(parent);

        // A badge set or cleared after the view was created has no effect until the view is
        // created again.
        if (mBadge != null) {
            addBadge(view);
        }
        return view;
    }

    private void addBadge(View prefView) {
        LinearLayout badgeLayout =
                (LinearLayout) prefView.findViewById(R.id.widget_frame);
        if (badgeLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // When inflate is given a non-null root, it attaches the layout to that root and
            // returns the root, so badge here is the widget_frame itself and not the inflated
            // badge layout.
            View badge = inflater.inflate(mBadge.getBadgeResId(), badgeLayout);
            final TextView badgeTextView = (TextView) badge.findViewById(mBadge.getBadgeTextViewId());
            mBadge.populateBadgeText(badgeTextView);
            // restrict how much space the badge can take
            ViewGroup badgeContainer = (ViewGroup) badge;
            // The first child of the frame is the inflated badge; if it is a
            // MaxWidthRelativeLayout, its width is capped at a third of the display width, for
            // example 360 px on a 1080 px display.
            if (badgeContainer.getChildCount() > 0 &&
                    badgeContainer.getChildAt(0) instanceof MaxWidthRelativeLayout)
            {
                MaxWidthRelativeLayout badgeBubble =
                        (MaxWidthRelativeLayout) badgeContainer.getChildAt(0);
                badgeBubble.setMaxWidth(Utils.getDisplayWidth() / 3);
                badgeBubble.setMinimumWidth((int) getContext().getResources().getDimension(R.dimen.pref_badge_min_width));
            }

            mBadge.onBadgeCreated(badge);

            // Badges whose getOnClickListener returns null, which is the default in
            // EvernotePreferenceBadge, get no click handler.
            View.OnClickListener badgeListener = mBadge.getOnClickListener();
            if (badgeListener != null) {
                badge.setOnClickListener(badgeListener);
            }
        }
    }

    @Override
    public View getView(View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = onCreateView(parent);
        }

        // Find the position of this preference in the list or its category.
        final String key = this.getKey();

        // A position assigned by a parent category takes priority, so the row is styled by its
        // index and count within that category rather than within the whole list.
        if (mCategoryPosition != null) {
            convertView = EvernotePreferenceActivity.customView(getContext(), convertView, mCategoryPosition.getCategoryIndex(), mCategoryPosition.getCategoryCount());
        } else {
            int position = -1;
            final ListView listView = (ListView) parent;
            final ListAdapter adapter = listView.getAdapter();

            // Without category information the list's dividers are removed before the row is
            // styled.
            listView.setDivider(null);

            // Finds the first EvernotePreference in the adapter whose key equals this key;
            // position stays -1 when none matches.
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                Object o = adapter.getItem(i);
                if (o instanceof EvernotePreference) {
                    if (((EvernotePreference) o).getKey().equals(key)) {
                        position = i;
                        break;
                    }
                }
            }

            convertView = EvernotePreferenceActivity.customView(getContext(), convertView, position, count);
        }
        onBindView(convertView);
        return convertView;
    }

    /**
     * Change the visibility of the view. Valid visibility types are View.VISIBLE, View.INVISIBLE
     * and View.GONE
     */
    public void setSummaryVisibility(int visibility) {
        // mSummary is only set once onBindView has run, so before that this call does nothing.
        if (mSummary != null) {
            mSummary.setVisibility(visibility);
        }
    }

    //Scale preference title size
    public void setTitleTextSize(float textSize){
        if(mTitle != null){
            // The size is taken in pixels, not in scaled points.
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }
    }

    @Override
    public void onBindView(View view)
    {
        super.onBindView(view);

        // These lookups take place on every bind, so the fields always refer to the most recently
        // bound view.
        mSummary = (TextView) view.findViewById(android.R.id.summary);
        mTitle = (TextView) view.findViewById(android.R.id.title);
    }

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition position) {
        // Called by EvernotePreferenceCategory when it is attached to the activity.
        mCategoryPosition = position;
    }

}
