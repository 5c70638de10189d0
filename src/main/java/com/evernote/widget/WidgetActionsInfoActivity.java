/*
 * Shows a read-only help screen listing nine widget actions, each as a row with an icon, a title
 * and a description. onCreate wires a RecyclerView to ActionBarIconAdapter over the fixed
 * mActionItems list. It also builds a toolbar with a title and a tinted close icon that finishes
 * the activity. Each row's view holder binds the resource ids carried by one ActionBarIconType.
 */
package com.evernote.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.commonsware.ChoiceCapableAdapter;
import com.commonsware.MultiChoiceMode;
import com.evernote.ui.ENActivity;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.ColorUtil;
import com.evernote.widget.WidgetActionsSettingsActivity.ActionBarIconType;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WidgetActionsInfoActivity extends ENActivity {

    /**
     * The list order is the display order; wrapping it as unmodifiable means setData is the only
     * way to show different rows.
     */
    public final List<ActionBarIconType> mActionItems = Collections.unmodifiableList(
            new ArrayList<ActionBarIconType>() {{
                this.add(ActionBarIconType.QUICK_NOTE);
                this.add(ActionBarIconType.TEXT_NOTE);
                this.add(ActionBarIconType.CAMERA);
                this.add(ActionBarIconType.AUDIO);
                this.add(ActionBarIconType.HANDWRITING);
                this.add(ActionBarIconType.REMINDER);
                this.add(ActionBarIconType.SEARCH);
                this.add(ActionBarIconType.ATTACHMENT);
                this.add(ActionBarIconType.OCR);
            }}
    );

    public ActionBarIconAdapter mAdapter;
    public LinearLayoutManager mLayoutManager;
    public Toolbar mToolbar;
    public RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_action_bar_information);

        mRecyclerView = (RecyclerView) findViewById(R.id.information_view);
        mAdapter = new ActionBarIconAdapter(mActionItems);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The toolbar id and the title colour come from a different R class than the layout
        // resources.
        mToolbar = (Toolbar) findViewById(com.obnevio.album.R.id.toolbar);
        // The title is a separately inflated TextView added as a child of the toolbar, with white
        // text set here.
        TextView textView = (TextView) View.inflate(this, R.layout.ab_title, null);

        Resources resources = getResources();
        textView.setTextColor(resources.getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
        textView.setText(R.string.widget_evernote_widget_actions);
        mToolbar.addView(textView);

        mToolbar.setBackgroundColor(resources.getColor(R.color.gray_46));
        // The close icon is tinted gray_aa before it is installed; pressing it simply finishes the
        // screen.
        Drawable drawable = resources.getDrawable(R.drawable.vd_close_white);
        ColorUtil.applyColorFilter(drawable, resources.getColor(R.color.gray_aa));
        mToolbar.setNavigationIcon(drawable);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the gray status bar comes back when the user returns to the
        // screen.
        ActionBarUtil.setStatusBarColor(this, getResources().getColor(R.color.gray_2e));
    }

    /**
     * Maps list positions to rows: the item count is the list size, and each bind looks up the
     * type at that position.
     */
    public class ActionBarIconAdapter extends ChoiceCapableAdapter<ActionBarIconViewHolder> {
        public List<ActionBarIconType> mList;

        public ActionBarIconAdapter(List<ActionBarIconType> list) {
            super(new MultiChoiceMode());
            mList = list;
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Replaces the whole list and redraws every row, with no per-item change notifications.
         */
        public void setData(List<ActionBarIconType> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ActionBarIconViewHolder holder, int position) {
            ActionBarIconType type = mList.get(position);
            holder.bindModel(type);
        }

        @Override
        public ActionBarIconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ActionBarIconViewHolder(getLayoutInflater().inflate(R.layout.widget_information_row_layout, parent, false));
        }

    }

    public class ActionBarIconViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIconView;
        public TextView mTitleView;
        public TextView mDescView;

        /**
         * Looks up the three child views once per row view so that rebinding needs no further
         * lookups.
         */
        public ActionBarIconViewHolder(View itemView) {
            super(itemView);
            mIconView = (ImageView) itemView.findViewById(R.id.widget_icon_text_view);
            mTitleView = (TextView) itemView.findViewById(R.id.widget_title_text_view);
            mDescView = (TextView) itemView.findViewById(R.id.widget_description_text_view);
        }

        /**
         * Sets all three views from resource ids held by the enum constant, so each type needs a
         * valid name, drawable and description id.
         */
        public void bindModel(ActionBarIconType iconType) {
            mTitleView.setText(iconType.mNameResId);
            mIconView.setImageResource(iconType.mDrawableId);
            mDescView.setText(iconType.mDescResId);
        }
    }
}
