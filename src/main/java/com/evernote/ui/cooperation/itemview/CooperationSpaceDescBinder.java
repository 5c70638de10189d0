/*
 * Shows a list header with an optional title and an optional sort control, as a binder for a
 * multitype adapter. When the item asks for a sort button, the row shows the label for
 * item.sortWay. Clicking the row opens a popup menu. Picking an entry changes the label at once
 * and passes the choice to the one OnSortMenuClick listener set on the binder. The menu handler
 * never writes sortWay back to the item, so a later rebind shows whatever sortWay holds at that
 * time.
 */
package com.evernote.ui.cooperation.itemview;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.ui.cooperation.model.CooperationSpaceDescInfo;
import com.obnevio.everconnection.R;

import me.drakeet.multitype.ItemViewBinder;

public class CooperationSpaceDescBinder extends ItemViewBinder<CooperationSpaceDescInfo, CooperationSpaceDescBinder.ItemHolder> {
    public OnSortMenuClick mOnSortMenuClick;

    public interface OnSortMenuClick {
        void onSortByUpdateTime();
        void onSortByCreateTime();
        void onSortByName();
    }

    public void setOnSortMenuClick(OnSortMenuClick listener) {
        mOnSortMenuClick = listener;
    }

    @Override
    public long getItemId(CooperationSpaceDescInfo item) {
        // Zero means "not yet computed". The first call stores item.hashCode() in the item's
        // field, and later calls return that stored value even if hashCode() would now give
        // another. An item whose real hash is 0 is recomputed on every call.
        if (item.hashCode == 0) {
            item.hashCode = item.hashCode();
        }
        return item.hashCode;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, @NonNull CooperationSpaceDescInfo item) {
        // TextUtils.isEmpty covers both null and "". Either one hides the title rather than
        // showing an empty line.
        if (TextUtils.isEmpty(item.title)) {
            holder.mDesc.setVisibility(View.GONE);
        } else {
            holder.mDesc.setVisibility(View.VISIBLE);
            holder.mDesc.setText(item.title);
        }
        if (item.hasSortBtn) {
            holder.mSortGroup.setVisibility(View.VISIBLE);
            // The values map as 0 = update time, 1 = creation time, 2 = name. Any other value
            // leaves the label as a recycled holder last had it.
            switch (item.sortWay) {
                case 0:
                    holder.mSortDesc.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_update_time));
                    break;
                case 1:
                    holder.mSortDesc.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_creation_time));
                    break;
                case 2:
                    holder.mSortDesc.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_name));
                    break;
                default:
                    break;
            }
            // The listener is replaced on each bind and captures this holder, so the menu updates
            // the row it was opened from. A new PopupMenu is built on every click.
            holder.mSortClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.inflate(R.menu.cooperation_space_list_sort_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The label is set before the listener is called. With no listener
                            // set, a pick still changes the label but triggers no sorting.
                            switch (item.getItemId()) {
                                case R.id.by_update_time:
                                    holder.mSortDesc.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_update_time));
                                    if (mOnSortMenuClick != null) {
                                        mOnSortMenuClick.onSortByUpdateTime();
                                    }
                                    break;
                                case R.id.by_create_time:
                                    holder.mSortDesc.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_creation_time));
                                    if (mOnSortMenuClick != null) {
                                        mOnSortMenuClick.onSortByCreateTime();
                                    }
                                    break;
                                case R.id.by_name:
                                    holder.mSortDesc.setText(holder.itemView.getContext().getString(R.string.co_space_sort_desc_by_name));
                                    if (mOnSortMenuClick != null) {
                                        mOnSortMenuClick.onSortByName();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Returning false tells PopupMenu the click was not consumed. The
                            // label change and the callback have already happened regardless.
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
        } else {
            // Hides every view the layout places in this group, so a recycled holder that once had
            // a sort button drops it.
            holder.mSortGroup.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates from the parent's context instead of the supplied inflater. attachToRoot is
        // false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cooperation_space_sort_item, parent, false);
        return new ItemHolder(view);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView mDesc;
        public TextView mSortDesc;
        public View mSortClickArea;
        public Group mSortGroup;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            mDesc = itemView.findViewById(R.id.desc);
            mSortDesc = itemView.findViewById(R.id.sort_desc);
            mSortClickArea = itemView.findViewById(R.id.sort_click_area);
            mSortGroup = itemView.findViewById(R.id.sort_group);
        }
    }
}
