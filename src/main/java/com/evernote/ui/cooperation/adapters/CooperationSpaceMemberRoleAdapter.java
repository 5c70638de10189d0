/*
 * Supplies cooperation-space role names, descriptions and icons, all read from resources, to the
 * permission picker adapter it extends.
 */
package com.evernote.ui.cooperation.adapters;

import android.content.Context;
import android.content.res.TypedArray;

import com.evernote.sharing.PermissionsAdapter;
import com.obnevio.everconnection.R;

public class CooperationSpaceMemberRoleAdapter extends PermissionsAdapter {
    public CooperationSpaceMemberRoleAdapter(Context context, boolean allowKick) {
        super(context, allowKick);
    }

    @Override
    public void initPermissionIcon(Context context) {
        TypedArray typedArray = context.getResources()
                .obtainTypedArray(R.array.cooperation_space_identity_icon);
        for (int i = 0; i < typedArray.length(); i++) {
            // Writes into mPermissionsIcon in place, so that array needs at least as many slots as
            // the typed array, as the copy of the same resource made in initPermissonsContent has.
            // Entries that are not resources become -1.
            mPermissionsIcon[i] = typedArray.getResourceId(i, -1);
        }
        typedArray.recycle();
    }

    @Override
    public void initPermissonsContent(Context context) {
        mPermissionsText = context.getResources().getStringArray(R.array.cooperation_space_identity);
        mPermissionsDescText = context.getResources().getStringArray(R.array.cooperation_space_identity_desc);
        mPermissionsIcon = context.getResources().getIntArray(R.array.cooperation_space_identity_icon);
    }

}
