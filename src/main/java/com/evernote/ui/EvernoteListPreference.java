/*
 * Defines a list preference that draws its row with the app's preference layout plus a small
 * triangle marker, and shows its choices in a single-choice dialog. When the list asks for a row,
 * getView finds this preference's position among the adapter's items and hands the view to
 * EvernotePreferenceActivity.customView before binding it. The dialog builder is set up here; if
 * that setup throws, the standard ListPreference dialog setup is used instead.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class EvernoteListPreference extends ListPreference
{
    public static final Logger LOGGER = Logger.getLogger(EvernoteListPreference.class);

    public EvernoteListPreference(Context context)
    {
        super(context);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
    }

    @Override
    public View onCreateView(ViewGroup parent)
    {
        // The layout must be set before calling super, because super.onCreateView inflates
        // whichever layout resource is set at that moment.
        setLayoutResource(R.layout.evernote_preference);
        View view = super.onCreateView(parent);
        ViewGroup widgetFrame = (ViewGroup) view.findViewById(R.id.widget_frame);
        
        // The triangle is only added when the inflated layout has a widget_frame container;
        // otherwise the row is returned without it.
        if (widgetFrame != null) {
            SystemService.layoutInflater(getContext()).inflate(R.layout.list_preference_triangle, widgetFrame);
        }
        
        return view;
    }

    @Override
    public View getView(View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = onCreateView(parent);
        }
        
        // Find the position of this preference in the list.
        int position = -1;
        // Scans the adapter's items in order and stops at the first EvernoteListPreference whose
        // key equals this one. For example, if it sits third among five rows, position is 2 and
        // count is 5; if no item matches, position stays -1.
        final String key = this.getKey();
        final ListView listView = (ListView) parent;
        final ListAdapter adapter = listView.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; ++i)
        {
            Object o = adapter.getItem(i);
            if (o instanceof EvernoteListPreference)
            {
                if (((EvernoteListPreference) o).getKey().equals(key))
                {
                    position = i;
                    break;
                }
            }
        }
        
        // customView gets the view together with its position and the row count, and its return
        // value replaces convertView before binding.
        convertView = EvernotePreferenceActivity.customView(getContext(), convertView, position, count);
        onBindView(convertView);
        return convertView;
    }
    
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
        boolean hd = false;
        
        try {
            // findIndexOfValue returns -1 when the current value is not among the entry values,
            // and then no item starts out checked.
            int selected = findIndexOfValue(getValue());
            builder.setSingleChoiceItems(getEntries(), selected, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Tapping an item stores its value at once; the dialog stays open until OK is
                    // pressed.
                    setValueIndex(which);
                }
            });
            
            // OK only dismisses the dialog, because the value was already saved when the item was
            // tapped.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
            
        } catch (Exception e) {
            LOGGER.error("Exception caught: ", e);
            hd = true;
        }
        
        // hd is only set when the custom setup threw, so the parent's default item setup runs just
        // in that case.
        if (hd) {
            super.onPrepareDialogBuilder(builder);
        }
    }
}
