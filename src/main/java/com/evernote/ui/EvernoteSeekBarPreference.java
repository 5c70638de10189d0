/*
 * Defines a preference row with a seek bar that edits an integer Pref found by this preference's
 * key. The range and a title format string come from XML attributes. The title shows the minimum
 * plus the current progress, and the raw progress is saved when the user lets go of the bar.
 * getView styles the row by its category position, or by a scan of the list adapter when no
 * category has set one.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.obnevio.everconnection.R;

public class EvernoteSeekBarPreference extends Preference implements EvernotePreferenceCategory.CategoryChild {

    public static final Logger LOGGER = Logger.getLogger(EvernoteSeekBarPreference.class);
    public EvernotePreferenceCategory.CategoryPosition mCategoryPosition;
    public int mMin;
    public int mMax;
    @StringRes
    public int mTitleRes;
    public Pref.IntPref mPref;

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public EvernoteSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public EvernoteSeekBarPreference(Context context) {
        super(context);
        init(context, null);
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // The attributes are read by index in the styleable's order: index 0 is the maximum, 1
            // the minimum and 2 the title string resource; any that are missing default to 0.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EvernoteSeekBarPreference, 0, 0);
            mMax = a.getInt(0, 0);
            mMin = a.getInt(1, 0);
            mTitleRes = a.getResourceId(2, 0);
            a.recycle();
        }
        // getKey already holds the XML key here, because the super constructor has read the
        // attributes before init runs.
        mPref = (Pref.IntPref) Pref.findPrefByKey(this.getKey());
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        setLayoutResource(R.layout.preference_seekbar);
        return super.onCreateView(parent);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        final TextView title = view.findViewById(android.R.id.title);
        SeekBar seekbar  = view.findViewById(R.id.seekbar);
        seekbar.setMax(mMax);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar runs from 0 to mMax, and the title shows that value shifted by mMin. For
                // example, with mMin 2 and progress 3 the string is formatted with 5.
                title.setText(getContext().getString(mTitleRes, mMin + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The stored value is the raw progress, without mMin added, and it is only saved
                // once the drag ends.
                mPref.setValue(seekBar.getProgress());
            }
        });
        // SeekBar only notifies its listener when the progress actually changes. Jumping to mMax
        // first means that setting the stored value afterwards also fires onProgressChanged and
        // fills in the title. For example, with mMax 10 and a stored 0, the progress goes 0 to 10
        // and then back to 0.
        seekbar.setProgress(mMax);
        seekbar.setProgress(mPref.getValue());
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {

        if (convertView == null)
        {
            convertView = onCreateView(parent);
        }

        // Find the position of this preference in the list or its category.
        final String key = this.getKey();

        // A position given by a parent category is used first. Otherwise the adapter scan below
        // gives a position, which stays -1 when nothing matches.
        if (mCategoryPosition != null) {
            convertView = EvernotePreferenceActivity.customView(getContext(), convertView, mCategoryPosition.getCategoryIndex(), mCategoryPosition.getCategoryCount());
        } else {
            int position = -1;
            final ListView listView = (ListView) parent;
            final ListAdapter adapter = listView.getAdapter();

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

    @Override
    public void setCategoryPosition(EvernotePreferenceCategory.CategoryPosition position) {
        mCategoryPosition = position;
    }
}
