/*
 * Feeds a permission-level Spinner from three parallel resource arrays: labels, descriptions and
 * icons. getView draws the collapsed selection as an icon and a caret, and getDropDownView draws
 * each option with its label, a description for the first three positions, an enabled state taken
 * from the current Restrictions, and an activated state for the row that matches the Spinner's
 * selection. The Restrictions also set the count: with unshare disabled, the final array entry is
 * left out. setRestrictions and allowModificationAccess notify observers only when the value
 * actually changes, so the Spinner redraws.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.util.Global;
import com.evernote.util.Objects;
import com.evernote.util.SystemService;
import com.obnevio.everconnection.R;

public class PermissionsAdapter extends BaseAdapter
{
    public Context mContext;
    public String[] mPermissionsText;
    public String[] mPermissionsDescText;
    /**
     * getIntArray first allocates this array, and initPermissionIcon then overwrites it with
     * resolved drawable ids, so initPermissonsContent must run first.
     */
    public int[] mPermissionsIcon;
    /**
     * 0 selects the default dropdown row layout; a custom layout must contain the same view ids.
     */
    public int mItemLayout;
    public Spinner mSpinner;
    public NewSharingPresenter.Restrictions mRestrictions;
    public boolean mAllowModification;
    /**
     * Hides the icon and caret in the collapsed view; setIsNoteOwner does not notify, so the
     * change shows on the next redraw.
     */
    public boolean mIsRecipientNoteOwner;

    /**
     * Positions 0 to 2 show a description line, and later positions hide it.
     */
    public static final int PERMISSION_COUNT_WITH_DESCRIPTION = 3;

    /**
     * Behaves like the three-argument constructor with modification allowed. Internal builds throw
     * when the label and icon arrays differ in length.
     */
    public PermissionsAdapter(Context context, boolean allowUnshare)
    {
        mContext = context;
        initPermissonsContent(context);
        initPermissionIcon(context);
        if (Global.features().isInternalBuild() && mPermissionsText.length != mPermissionsIcon.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        this.allowModificationAccess(true);

        initRestrictions(allowUnshare);
    }

    public PermissionsAdapter(Context context, boolean allowUnshare, boolean allowModification)
    {
        mContext = context;
        initPermissonsContent(context);
        initPermissionIcon(context);
        if (Global.features().isInternalBuild() && mPermissionsText.length != mPermissionsIcon.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        this.allowModificationAccess(allowModification);

        initRestrictions(allowUnshare);
    }

    /**
     * Replaces any restrictions set earlier: no restrictions when unshare is allowed, or else the
     * unshare-disabled preset.
     */
    public void initRestrictions(boolean allowUnshare){
        mRestrictions = allowUnshare ? NewSharingPresenter.Restrictions.createNoRestrictions()
                                     : NewSharingPresenter.Restrictions.createUnshareDisabledRestrictions();
    }

    public void allowModificationAccess(boolean allow){
        if(mAllowModification != allow){
            mAllowModification = allow;
            notifyDataSetChanged();
        }
    }

    public void initPermissonsContent(Context context)
    {
        mPermissionsText = context.getResources().getStringArray(R.array.permissions);
        mPermissionsDescText = context.getResources().getStringArray(R.array.permissions_description);
        mPermissionsIcon = context.getResources().getIntArray(R.array.permissions_icon);
    }

    /**
     * Entries that do not resolve to a resource map to -1; the TypedArray is recycled once read.
     */
    public void initPermissionIcon(Context context)
    {
        // resolve the drawable resource ids of the icon array
        TypedArray ta = context.getResources().obtainTypedArray(R.array.permissions_icon);
        for(int i = 0 ; i < ta.length(); i++) {
            mPermissionsIcon[i] = ta.getResourceId(i, -1);
        }

        ta.recycle();
    }

    /**
     * Recycles convertView when one is given. The icon is hidden while the restrictions are
     * pending or the recipient owns the note, and for the owner the caret becomes INVISIBLE, so it
     * keeps its space.
     */
    @Override public View getView(final int position, View convertView, ViewGroup parent)
    {

        if(convertView ==null) {
            LayoutInflater layoutInflater = SystemService.layoutInflater(mContext);
            convertView = layoutInflater.inflate(R.layout.new_sharing_permissions_row, parent, false);
        }

        final ImageView permissionIconImageView = (ImageView) convertView.findViewById(R.id.permissions_icon);
        permissionIconImageView.setImageResource(mPermissionsIcon[position]);
        //hide the icon while pending or for the note owner
        permissionIconImageView.setVisibility(mRestrictions.mIsPending || (mIsRecipientNoteOwner) ? View.GONE : View.VISIBLE);

        final View caratImageView = convertView.findViewById(R.id.permissions_caret);
        caratImageView.setVisibility(mIsRecipientNoteOwner ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView ==null) {

            LayoutInflater layoutInflater = SystemService.layoutInflater(mContext);

            // A recycled convertView keeps whichever layout it was inflated with.
            int resId = mItemLayout == 0 ? R.layout.new_sharing_permissions_dropdown_row : mItemLayout;
            convertView = layoutInflater.inflate(resId, parent, false);
        }

        TextView textView = ((TextView) convertView.findViewById(R.id.permissions_text));
        textView.setText(mPermissionsText[position]);


        TextView descriptionTextView = (TextView) convertView.findViewById(R.id.permissions_description);
        if(descriptionTextView != null && position < PERMISSION_COUNT_WITH_DESCRIPTION){
            descriptionTextView.setVisibility(View.VISIBLE);
            descriptionTextView.setText(mPermissionsDescText[position]);
        } else if(descriptionTextView != null){
            descriptionTextView.setVisibility(View.GONE);
        }

        ImageView permissionsIconImageView = ((ImageView) convertView.findViewById(R.id.permissions_icon));
        permissionsIconImageView.setImageResource(mPermissionsIcon[position]);

        textView.setEnabled(isEnabled(position));

        if(descriptionTextView != null)
            descriptionTextView.setEnabled(isEnabled(position));
        permissionsIconImageView.setImageResource(mPermissionsIcon[position]);

        boolean isEnabled = false;

        //disable per restrictions
        switch(position){
            case 0:
                convertView.setEnabled(mRestrictions.mFullAccessEnabled);
                break;
            case 1:
                convertView.setEnabled(mRestrictions.mEditEnabled);
                break;
            case 2:
                convertView.setEnabled(mRestrictions.mViewEnabled);
                break;
            case 3:
                convertView.setEnabled(mRestrictions.mUnshareEnabled);
                break;
        }

        // With no Spinner set, no row is activated.
        isEnabled = mSpinner != null && mSpinner.getSelectedItemPosition() == position;
        convertView.setActivated(isEnabled);

        return convertView;

    }

    @Override public int getCount()
    {
        // For example, four labels with unshare disabled give three entries, hiding the last.
        return mPermissionsText.length - ((mRestrictions.mUnshareEnabled) ? 0 : 1);
    }

    @Override public Object getItem(int position)
    {
        // Returns null for every position, so callers work from the position or the item id, which
        // is the position itself.
        return null;
    }

    @Override public long getItemId(int position)
    {
        return position;
    }

    public void setItemLayout(int itemLayout)
    {
        mItemLayout = itemLayout;
    }

    public void setSpinner(Spinner spinner){
        mSpinner = spinner;
    }

    public void setRestrictions(NewSharingPresenter.Restrictions restrictions){
        // Compared with Objects.equals, so an equal Restrictions object does not trigger a redraw.
        if(!Objects.equals(mRestrictions, restrictions)){
            mRestrictions = restrictions;
            notifyDataSetChanged();
        }
    }

    public void setIsNoteOwner(boolean mIsRecipientNoteOwner) {
        this.mIsRecipientNoteOwner = mIsRecipientNoteOwner;
    }

}
