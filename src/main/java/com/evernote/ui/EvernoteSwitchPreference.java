/*
 * Switch preference whose row comes from a shared preference layout and is styled by its position
 * in the list. getView finds this preference's index in the parent list's adapter by key, passes
 * index and item count to EvernotePreferenceActivity.customView to style the row, then binds the
 * row.
 */
package com.evernote.ui;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

/**
 * EN's custom implementation of SwitchPreference
 */
public class EvernoteSwitchPreference extends SwitchPreference {

    public EvernoteSwitchPreference(Context context) {
        super(context);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EvernoteSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parent is cast to ListView, so the row must be shown in one; position is the first
     * adapter item of this class with an equal key, or -1 when none matches.
     */
    @Override
    public View getView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = onCreateView(parent);
        }
        String key = getKey();
        ListView lv = (ListView) parent;
        ListAdapter la = lv.getAdapter();
        final int adapterCount = la.getCount();

        int position = -1;
        for (int i = 0; i < adapterCount; i++) {
            if (la.getItem(i) instanceof EvernoteSwitchPreference && ((EvernoteSwitchPreference) la.getItem(i)).getKey().equals(key)) {
                position = i;
                break;
            }
        }

        View view = EvernotePreferenceActivity.customView(getContext(), convertView, position, adapterCount);
        onBindView(view);
        return view;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // Sets the row layout before the superclass inflates it; the widget frame is filled from
        // the widget layout when one is set, and hidden when that id is 0 so no empty space is
        // kept for it.
        setLayoutResource(R.layout.evernote_preference);
        View superView = super.onCreateView(parent);
        ViewGroup vg = (ViewGroup) superView.findViewById(R.id.widget_frame);
        if (vg != null) {
            if (getWidgetLayoutResource() != 0) {
                LayoutInflater layoutInflater = SystemService.layoutInflater(getContext());
                layoutInflater.inflate(getWidgetLayoutResource(), vg);
            } else {
                vg.setVisibility(View.GONE);
            }
        }
        return superView;
    }
}
