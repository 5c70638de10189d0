/*
 * List adapter for a three-row privilege picker, where each row shows an icon, a title and a
 * description taken from the same position. The constructor turns the selected privilege's ordinal
 * into a row index, and getView paints that row with the selected background color and every other
 * row with the unselected one.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.everconnection.R;

public class EditPrivilegeAdapter extends BaseAdapter {
    public int[] icons;
    public String[] titles;
    public String[] desc;
    public Context context;
    /**
     * Row to highlight: PRIVATE maps to row 2, REQUEST to row 1, and any other ordinal to row 0.
     */
    public int selectPosition;

    public EditPrivilegeAdapter(Context context, int selectPrivilege) {
        this.context = context;
        if (selectPrivilege == EditPrivilegeFragment.PRIVILEGE.PRIVATE.ordinal()) {
            selectPosition = 2;
        } else if (selectPrivilege == EditPrivilegeFragment.PRIVILEGE.REQUEST.ordinal()) {
            selectPosition = 1;
        } else {
            selectPosition = 0;
        }
        titles = context.getResources().getStringArray(R.array.edit_privilege_title);
        desc = context.getResources().getStringArray(R.array.edit_privilege_desc);
        // The icon array fixes the row count at three, so the title and description arrays must
        // hold at least three entries.
        icons = new int[]{
                R.drawable.ic_profile_edit_invitation,
                R.drawable.ic_profile_edit_editable,
                R.drawable.ic_profile_edit_read_only};
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's drawable resource id as a boxed Integer.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and caches its child views in a ViewHolder tag on first use; recycled
        // rows reuse the cached references.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_privilege_popup, parent, false);
            holder = new ViewHolder();
            holder.profile_edit_privilege_container = (LinearLayout) convertView.findViewById(R.id.profile_edit_privilege_container);
            holder.profile_edit_privilege_icon = (ImageView) convertView.findViewById(R.id.profile_edit_privilege_icon);
            holder.profile_edit_privilege_title = (TextView) convertView.findViewById(R.id.profile_edit_privilege_title);
            holder.profile_edit_privilege_desc = (TextView) convertView.findViewById(R.id.profile_edit_privilege_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.profile_edit_privilege_icon.setImageResource(icons[position]);
        holder.profile_edit_privilege_title.setText(titles[position]);
        holder.profile_edit_privilege_desc.setText(desc[position]);
        // The background is set in both branches so a recycled row never keeps the previous row's
        // highlight.
        if (selectPosition == position) {
            holder.profile_edit_privilege_container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_select));
        } else {
            holder.profile_edit_privilege_container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_un_select));
        }
        return convertView;
    }

    public static class ViewHolder {
        public LinearLayout profile_edit_privilege_container;
        public ImageView profile_edit_privilege_icon;
        public TextView profile_edit_privilege_title;
        public TextView profile_edit_privilege_desc;
    }
}
