/*
 * Shows a dialog for picking one of four sharing options: full access, edit, view or stop sharing.
 * Each option is a clickable row whose radio view is marked selected. The constructor inflates the
 * layout, sets the title, drops the window title and wires the four rows to one shared click
 * listener. A click records the row's view id in mActiveId and selects the matching radio. Callers
 * can preset the radios from a note, notebook or share-relationship privilege level, attach OK and
 * Cancel listeners, and read the choice back with getPermissionId.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evernote.edam.notestore.ShareRelationshipPrivilegeLevel;
import com.evernote.edam.type.SharedNotePrivilegeLevel;
import com.evernote.edam.type.SharedNotebookPrivilegeLevel;
import com.obnevio.everconnection.R;

public class SharePermissionPickerDialog extends Dialog {

    public View mLayout;
    public View mFullAccessRadio;
    public View mCanViewRadio;
    public View mCanEditRadio;
    public View mStopSharingRadio;
    public View mOkButton;
    public View mCancelButton;
    /**
     * View id of the last clicked option row; it stays 0 until a row is clicked, since presetting
     * a privilege level changes only the radios.
     */
    public int mActiveId;

    public View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row's id is stored, not the radio's, so getPermissionId returns ids such as
            // can_edit or stop_sharing.
            mActiveId = v.getId();
            switch (mActiveId) {
                case R.id.can_edit_n_invite:
                    setActiveState(true, false, false, false);
                    break;

                case R.id.can_edit:
                    setActiveState(false, true, false, false);
                    break;

                case R.id.can_view:
                    setActiveState(false, false, true, false);
                    break;

                case R.id.stop_sharing:
                    setActiveState(false, false, false, true);
                    break;

            }
        }
    };

    public SharePermissionPickerDialog(Context context, String title) {
        super(context);

        final LayoutInflater layoutInflater = getLayoutInflater();
        mLayout = layoutInflater.inflate(R.layout.share_permission_dialog, null);
        TextView titleLabel = (TextView) mLayout.findViewById(com.radaee.R.id.title);
        titleLabel.setText(title);

        // Android requires window features to be requested before setContentView, or it throws, so
        // this line must stay above the content call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(mLayout);

        mFullAccessRadio = mLayout.findViewById(R.id.full_access_radio);
        mCanEditRadio = mLayout.findViewById(R.id.can_edit_radio);
        mCanViewRadio = mLayout.findViewById(R.id.can_view_radio);
        mStopSharingRadio = mLayout.findViewById(R.id.stop_sharing_radio);
        mOkButton = mLayout.findViewById(R.id.ok);
        mCancelButton = mLayout.findViewById(R.id.cancel);
        // Row listeners are attached only after the content view and fields exist.
        setInternalClickListener();
    }

    public int getPermissionId() {
        return mActiveId;
    }

    /**
     * Only these three note levels change the radios; any other level leaves the current selection
     * as it is.
     */
    public void setActiveNoteSharePermission(SharedNotePrivilegeLevel pl) {
        switch (pl) {
            case READ_NOTE:
                setActiveState(false, false, true, false);
                break;

            case MODIFY_NOTE:
                setActiveState(false, true, false, false);
                break;

            case FULL_ACCESS:
                setActiveState(true, false, false, false);
                break;

            default:
                break;
        }
    }

    /**
     * Both read levels show as view, and business full access shows the same as full access;
     * unlisted levels leave the radios unchanged.
     */
    public void setActivePermission(SharedNotebookPrivilegeLevel pl) {
        switch (pl) {
            case READ_NOTEBOOK:
            case READ_NOTEBOOK_PLUS_ACTIVITY:
                setActiveState(false, false, true, false);
                break;

            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                setActiveState(false, true, false, false);
                break;

            case BUSINESS_FULL_ACCESS:
            case FULL_ACCESS:
                setActiveState(true, false, false, false);
                break;

            default:
                break;
        }
    }

    public void setActivePermission(ShareRelationshipPrivilegeLevel pl) {
        switch (pl) {
            case READ_NOTEBOOK:
            case READ_NOTEBOOK_PLUS_ACTIVITY:
                setActiveState(false, false, true, false);
                break;

            case MODIFY_NOTEBOOK_PLUS_ACTIVITY:
                setActiveState(false, true, false, false);
                break;

            case FULL_ACCESS:
                setActiveState(true, false, false, false);
                break;

            default:
                break;
        }
    }


    /**
     * All four radios are written on every call, which clears the previous selection; single
     * choice holds only while callers pass exactly one true.
     */
    public void setActiveState(boolean full, boolean modify, boolean readGuids, boolean stopSharing) {
        mFullAccessRadio.setSelected(full);
        mCanEditRadio.setSelected(modify);
        mCanViewRadio.setSelected(readGuids);
        mStopSharingRadio.setSelected(stopSharing);
    }

    /**
     * Declared final because the constructor calls it, so a subclass cannot override it and run
     * before its own fields are set.
     */
    public final void setInternalClickListener() {
        mLayout.findViewById(R.id.can_edit_n_invite).setOnClickListener(mClickListener);
        mLayout.findViewById(R.id.can_edit).setOnClickListener(mClickListener);
        mLayout.findViewById(R.id.can_view).setOnClickListener(mClickListener);
        mLayout.findViewById(R.id.stop_sharing).setOnClickListener(mClickListener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        mOkButton.setOnClickListener(listener);
    }


    public void setVisibility(int id, int visibility) {
        // The id is looked up in the inflated layout; an id missing from it makes findViewById
        // return null and this call throw.
        mLayout.findViewById(id).setVisibility(visibility);
    }
}
