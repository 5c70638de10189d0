/*
 * Android spinner for choosing a sharing permission level, built from a string array of labels and
 * a parallel array of icon resources loaded in init. The collapsed view shows only the icon, while
 * each dropdown row shows the icon and label from the same position of both arrays. Positions map
 * to privilege pairs in both directions: setSelectedPermission turns a notebook or note privilege
 * into a row index, and the item-selected listener installed by setOnPermissionSelectedListener
 * turns a row index back into a notebook and note privilege pair for the Listener. Row 0 is read,
 * row 1 modify and row 2 full access.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.evernote.ui.widget.ENSpinner;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

public class PermissionsSpinner extends ENSpinner
{
    /**
     * Labels for each row, indexed by adapter position together with mPermissionsIcon, so both
     * arrays must have the same length.
     */
    public String[] mPermissionsText;
    public int[] mPermissionsIcon;
    public Listener mListener;
    /**
     * When true, the adapter reports one fewer row, so the last entry of both arrays is never
     * offered. It is read from the first attribute of the PermissionsSpinner styleable and
     * defaults to false.
     */
    public boolean mHideUnshare;

    public PermissionsSpinner(Context context) {
        super(context);
    }

    public PermissionsSpinner(Context context, int mode) {
        super(context, mode);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode) {
        super(context, attrs, defStyleAttr, defStyleRes, mode);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int mode, Resources.Theme popupTheme) {
        super(context, attrs, defStyleAttr, defStyleRes, mode, popupTheme);
    }

    //***********************************************************************************************
    // Overrides
    //***********************************************************************************************
    @Override
    public void init(Context context, AttributeSet attrs)
    {
        super.init(context, attrs);

        // Anchors the dropdown popup to the right edge of the spinner.
        setDropDownGravity(Gravity.RIGHT);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PermissionsSpinner);
            mHideUnshare = a.getBoolean(0, false);
            a.recycle();
        }

        mPermissionsText = getResources().getStringArray(R.array.permissions);
        // getIntArray only supplies an array of the right length here. The loop below overwrites
        // every slot with the entry's resource id, or -1 when the entry holds no resource, which
        // is the form setImageResource needs.
        mPermissionsIcon = getResources().getIntArray(R.array.permissions_icon);

        TypedArray ab = getResources().obtainTypedArray(R.array.permissions_icon);
        for (int i = 0; i < ab.length(); i++) {
            int id = ab.getResourceId(i, -1);
            mPermissionsIcon[i] = id;
        }

        ab.recycle();

        // The length check runs only in internal builds, where a mismatch fails at construction
        // rather than when a row is drawn.
        if (Global.features().isInternalBuild() && mPermissionsText.length != mPermissionsIcon.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Example: with four labels and mHideUnshare true, the spinner offers rows 0 to 2.
                return mPermissionsText.length - (mHideUnshare ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is passed; otherwise it inflates the compact
                // row, which is filled with the icon alone.
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.new_sharing_permissions_row, parent, false);
                }

                ((ImageView)v.findViewById(R.id.permissions_icon)).setImageResource(mPermissionsIcon[position]);

                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.new_sharing_permissions_dropdown_row, parent, false);
                }

                ((TextView)v.findViewById(R.id.permissions_text)).setText(mPermissionsText[position]);
                ((ImageView)v.findViewById(R.id.permissions_icon)).setImageResource(mPermissionsIcon[position]);

                return v;
            }
        });
    }

    //***********************************************************************************************
    // Public API
    //***********************************************************************************************
    public void setOnPermissionSelectedListener(Listener listener)
    {
        // The field is read on each selection, so passing null leaves the item listener installed
        // but silences callbacks.
        mListener = listener;

        // Replaces any item-selected listener already on the spinner.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // Row 0 and any position outside 0 to 2 report read access; row 1 reports
                    // modify and row 2 full access, each as a matching notebook and note level.
                    switch (position) {
                        case 0:
                            mListener.onItemSelected(SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY, SharedNotePrivilegeLevel.READ_NOTE);
                            break;

                        case 1:
                            mListener.onItemSelected(SharedNotebookPrivilegeLevel.MODIFY_NOTEBOOK_PLUS_ACTIVITY, SharedNotePrivilegeLevel.MODIFY_NOTE);
                            break;

                        case 2:
                            mListener.onItemSelected(SharedNotebookPrivilegeLevel.FULL_ACCESS, SharedNotePrivilegeLevel.FULL_ACCESS);
                            break;

                        default:
                            mListener.onItemSelected(SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY, SharedNotePrivilegeLevel.READ_NOTE);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
               // With no selection the listener is told read access, the same pair as row 0.
               if (mListener != null) {
                   mListener.onItemSelected(SharedNotebookPrivilegeLevel.READ_NOTEBOOK_PLUS_ACTIVITY, SharedNotePrivilegeLevel.READ_NOTE);
               }
            }
        });
    }

    public void setSelectedPermission(SharedNotebookPrivilegeLevel privilege)
    {
        // privilege must not be null, since switching on a null enum throws NullPointerException.
        // Both read levels select row 0, and any level not listed also falls back to row 0.
        switch (privilege) {
            case READ_NOTEBOOK_PLUS_ACTIVITY:
            case READ_NOTEBOOK:         setSelection(0); break;
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:   setSelection(1); break;
            case FULL_ACCESS:           setSelection(2); break;
            default:                    setSelection(0); break;
        }
    }

    public void setSelectedPermission(SharedNotePrivilegeLevel privilege)
    {
        // Mirrors the notebook overload for note levels: FULL_ACCESS selects row 2 and unlisted
        // levels select row 0.
        switch (privilege) {
            case READ_NOTE:       setSelection(0); break;
            case MODIFY_NOTE: setSelection(1); break;
            case FULL_ACCESS:          setSelection(2); break;
            default:                   setSelection(0); break;
        }
    }

    //***********************************************************************************************
    // Listener
    //***********************************************************************************************
    public interface Listener
    {
        /**
         * Receives the notebook and note privileges that correspond to the chosen row.
         */
        void onItemSelected(SharedNotebookPrivilegeLevel notebookPrivilege, SharedNotePrivilegeLevel notePrivilege);
    }
}
