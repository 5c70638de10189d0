/*
 * Shows an inline survey panel in which the user picks topic tags from a grid and sends them to
 * the service. The constructors all run init, which inflates the layout, builds a grid whose
 * adapter takes its option list from the config manager, and sets the column count and margins for
 * the current orientation. Confirm builds a body of the form {"tag":[...]} from the adapter's
 * selection list, posts it with the account auth token and detaches the panel straight away,
 * before any response arrives. On success the registered listener is asked to refresh only if at
 * least one tag was picked. Cancel only detaches the panel.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.obnevio.discoveryinxiang.EverhubConfigManager;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EverhubUserSurveyDialog extends ConstraintLayout {

    public static final Logger LOGGER = Logger.getLogger(EverhubUserSurveyDialog.class);

    public RecyclerView mNoteTagsRv;
    public GridLayoutManager mGridLayoutManager;
    public NoteTagAdapter mNoteTagAdapter;
    public TextView mTitle;
    public TextView mConfirm;
    public TextView mCancel;
    public LinearLayout mBtmPannel;
    /**
     * Optional; when unset, a successful post triggers nothing beyond logging.
     */
    public EverhubUserSurveyDialog.OnRefreshNotifyListener mOnRefreshNotifyListener;


    public EverhubUserSurveyDialog(Context context) {
        super(context);
        init();
    }

    public EverhubUserSurveyDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EverhubUserSurveyDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Must finish before refreshByOrientation runs, because that method reads the views and layout
     * manager found here.
     */
    public final void init() {

        // Inflating with this view as root attaches the layout's children directly to it, so the
        // lookups below find them through the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.everhub_user_survey_dialog, this);
        mTitle = view.findViewById(R.id.title);
        mNoteTagsRv = view.findViewById(R.id.note_tags);
        mConfirm = view.findViewById(R.id.confirm);
        mCancel = view.findViewById(R.id.cancel);
        mBtmPannel = view.findViewById(R.id.btm_panel);

        // Starts at two columns; refreshByOrientation may switch it to four.
        mGridLayoutManager = new GridLayoutManager(getContext(), 2);
        mNoteTagsRv.setLayoutManager(mGridLayoutManager);
        mNoteTagAdapter = new NoteTagAdapter();
        mNoteTagsRv.setAdapter(mNoteTagAdapter);

        mNoteTagsRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Gives each tag cell 10dp of space above and below, with no horizontal offset.
                int top = DpUtil.dip2px(getContext(), 10);
                outRect.top = top;
                outRect.bottom = top;
            }
        });

        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If reading the token throws, the exception is ignored and the request still goes
                // out with an empty auth header.
                String authStr = "";
                try {
                    authStr = Global.accountManager().getAccount().info().getAuthToken();
                } catch (Exception e) {
                }
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                try {
                    // The selection is read when the button is pressed; with nothing picked the
                    // body is {"tag":[]} and is still posted.
                    for (String tag : mNoteTagAdapter.getSelectedTags()) {
                        jsonArray.put(tag);
                    }
                    jsonObject.put("tag", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Enqueues the request asynchronously; the panel is detached right after this
                // call, so the callbacks below run while it is already out of the hierarchy.
                HttpRequest.getInstance().post().json(jsonObject)
                        .header("auth", authStr)
                        .url(Global.accountManager().getAccount().info().getServiceUrl()
                                + "/third/discovery/client/restful/public/blog-user/tags-of-interest")
                        .enqueue(new HttpRequestResponse() {
                            @Override
                            public void onFailure(int code, String resultData) {
                                LOGGER.d("everhub user tags : onFailure " + resultData);
                            }

                            @Override
                            public void onSuccess(int code, String resultData) {
                                LOGGER.d("everhub user tags : onSuccess " + resultData);
                                // Reads the same selection list again when the response arrives,
                                // so an empty selection suppresses the refresh.
                                if (mOnRefreshNotifyListener != null
                                        && !mNoteTagAdapter.getSelectedTags().isEmpty()) {
                                    mOnRefreshNotifyListener.onRefresh();
                                }
                            }
                        });
                ((ViewGroup) getParent()).removeView(EverhubUserSurveyDialog.this);
            }
        });

        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(EverhubUserSurveyDialog.this);
            }
        });

        // Applies the layout for the orientation current at creation; the method is public so it
        // can be called again later.
        refreshByOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Portrait gives two columns, ties the title's right edge to the grid, and uses a 38dp title
     * margin and a 70dp panel; landscape gives four columns, clears that constraint with -1, and
     * uses 15dp margins and a 90dp panel. Any other orientation value leaves the params unchanged,
     * though the title and grid params are still reapplied.
     */
    public void refreshByOrientation(int orientation) {

        LayoutParams titleParam = (LayoutParams) mTitle.getLayoutParams();
        LayoutParams rvParam = (LayoutParams) mNoteTagsRv.getLayoutParams();
        LayoutParams pannelParam = (LayoutParams) mBtmPannel.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mGridLayoutManager.setSpanCount(2);
            titleParam.rightToRight = mNoteTagsRv.getId();
            titleParam.topMargin = DpUtil.dip2px(getContext(), 38);

            rvParam.height = LayoutParams.WRAP_CONTENT;
            rvParam.topMargin = DpUtil.dip2px(getContext(), 23);

            pannelParam.height = DpUtil.dip2px(getContext(), 70);

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridLayoutManager.setSpanCount(4);
            titleParam.rightToRight = -1;
            titleParam.topMargin = DpUtil.dip2px(getContext(), 15);

            rvParam.height = LayoutParams.WRAP_CONTENT;
            rvParam.topMargin = DpUtil.dip2px(getContext(), 15);

            pannelParam.height = DpUtil.dip2px(getContext(), 90);
        }

        mTitle.setLayoutParams(titleParam);
        mNoteTagsRv.setLayoutParams(rvParam);
    }

    public void setOnDialogClickListener(EverhubUserSurveyDialog.OnRefreshNotifyListener onRefreshNotifyListener){
        this.mOnRefreshNotifyListener = onRefreshNotifyListener;
    }

    /**
     * Keeps the selection as tag strings rather than positions, so a rebound or recycled holder
     * can look up its state by text.
     */
    public static class NoteTagAdapter extends RecyclerView.Adapter {

        public List<String> selectedTags = new ArrayList<>();
        /**
         * Captured once when the adapter is built; a null list makes the grid show zero items.
         */
        public List<String> tags = EverhubConfigManager.getInstance().getEverhubConfig().tagOfInterestOption;

        @Override
        public int getItemCount() {
            return tags == null ? 0 : tags.size();
        }

        public List<String> getSelectedTags() {
            return selectedTags;
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            if (tags == null || position >= tags.size()) {
                return;
            }
            final NoteTagHolder noteTagHolder = (NoteTagHolder) holder;
            noteTagHolder.noteTag.setText(tags.get(position));
            noteTagHolder.noteTag.setSelected(selectedTags.contains(tags.get(position)));

            noteTagHolder.noteTag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles by the view's current state: a selected tag is removed, an
                    // unselected one is added only if absent, which keeps duplicates out of the
                    // list.
                    boolean isSelected = noteTagHolder.noteTag.isSelected();
                    if (isSelected) {
                        selectedTags.remove(tags.get(position));
                    } else {
                        if (!selectedTags.contains(tags.get(position))) {
                            selectedTags.add(tags.get(position));
                        }
                    }
                    noteTagHolder.noteTag.setSelected(!isSelected);
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so layout attributes on the item's root element are not
            // applied.
            return new NoteTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_tag_item, null, false));
        }
    }

    /**
     * Caches the tag text view of one grid cell.
     */
    public static class NoteTagHolder extends RecyclerView.ViewHolder {

        public TextView noteTag;

        public NoteTagHolder(@NonNull View itemView) {
            super(itemView);
            noteTag = itemView.findViewById(R.id.tag);
        }
    }

    /**
     * Called after a successful post in which at least one tag was selected.
     */
    public interface OnRefreshNotifyListener{
        void onRefresh();
    }
}
